package contacts;

import android.database.Cursor;

import java.util.WeakHashMap;

/** Reads contact rows from cursors. */
public final class ContactCursors {
    public static final WeakHashMap<Object, Object> cache = new WeakHashMap<>();

    private ContactCursors() {
    }

    /** The named column of the cursor's row, as a string. */
    public static String getColumnValue(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }
}
