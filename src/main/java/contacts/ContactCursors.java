/*
 * Reads string columns from a cursor row.
 */
package contacts;

import android.database.Cursor;

/** Reads contact rows from cursors. */
public final class ContactCursors {
    private ContactCursors() {
    }

    /** The named column of the cursor's row, as a string. */
    public static String getColumnValue(Cursor cursor, String column) {
        // The cursor must be on a row; a missing column throws IllegalArgumentException instead of
        // returning null.
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }
}
