package closing;

import java.io.Closeable;

public final class Closeables {
    private Closeables() {
    }

    /** Closes the resource after cause was thrown; a failure to close is kept on cause. */
    public static void closeFinally(Closeable closeable, Throwable cause) {
        try {
            closeable.close();
        } catch (Throwable closeError) {
            cause.addSuppressed(closeError);
        }
    }
}
