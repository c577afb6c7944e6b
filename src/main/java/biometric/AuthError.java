/*
 * The reasons an authentication request is answered with an error.
 */
package biometric;

public enum AuthError {
    NO_ACTIVITY,
    NOT_FRAGMENT_ACTIVITY,
    NO_CREDENTIALS,
    ALREADY_IN_PROGRESS,
    /** The prompt reported an error, such as a cancel. */
    PROMPT_ERROR
}
