/*
 * Lists the two token types that can be recorded alongside a stored token.
 */
package tokens;

public enum TokenType {
    DEFAULT_APP_CHECK_TOKEN,
    UNKNOWN_APP_CHECK_TOKEN
}
