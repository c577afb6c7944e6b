/*
 * Holds the user name and password that parseCredentials splits from a URI's user info at its
 * first colon.
 */
package rtsp;

/** A user name and password, from the user info of a URI. */
public final class Credentials {
    public final String username;
    public final String password;

    public Credentials(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
