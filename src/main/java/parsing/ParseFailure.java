/*
 * An IOException for malformed input, built only through the malformed factory because the
 * constructor is private.
 */
package parsing;

import java.io.IOException;

/** Input that could not be parsed. */
public final class ParseFailure extends IOException {
    private ParseFailure(String message, Throwable cause) {
        super(message, cause);
    }

    public static ParseFailure malformed(String message, Throwable cause) {
        return new ParseFailure(message, cause);
    }
}
