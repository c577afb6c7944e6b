/*
 * The outcome of one authentication, with a readable form.
 */
package biometric;

/** The answer to an authenticate call: error is null on success. */
public final class AuthResult {
    public final AuthError error;
    public final String errorMessage;

    public AuthResult(AuthError error, String errorMessage) {
        this.error = error;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        // PROMPT_ERROR with message "x" prints "PROMPT_ERROR: x"; a null message prints just the
        // error name.
        return error == null ? "success" : error + (errorMessage == null ? "" : ": " + errorMessage);
    }
}
