/*
 * Wraps a token string with its expiry in epoch milliseconds, either read from a JWT's payload or
 * left unknown.
 */
package appcheck;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

/** A stored token and when it expires. */
public final class StoredToken {
    /** The expiry of a token whose expiry is not known. */
    public static final long UNKNOWN_EXPIRY = -1;

    public final String token;
    public final long expiresAtMillis;

    private StoredToken(String token, long expiresAtMillis) {
        this.token = token;
        this.expiresAtMillis = expiresAtMillis;
    }

    /** Reads the JWT's payload claims; its expiry is the "exp" claim. Not a JWT: IllegalArgumentException. */
    public static StoredToken fromDefault(String jwt) {
        // split takes a regex, so the dot is escaped; trailing empty parts are dropped, so "a.b."
        // yields two parts and is rejected.
        String[] parts = jwt.split("\\.");
        if (parts.length != 3) {
            throw new IllegalArgumentException("Invalid token (too few subsections):\n" + jwt);
        }
        try {
            // Bad Base64 in the middle part makes the decoder throw IllegalArgumentException
            // itself, outside this catch.
            JSONObject claims = new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
            // exp is in seconds, so an exp of 60 becomes 60000 ms; a missing exp throws
            // JSONException, which is rethrown below.
            return new StoredToken(jwt, claims.getLong("exp") * 1000);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid token claims", e);
        }
    }

    /** Keeps the raw token; its expiry is unknown. */
    public static StoredToken fromUnknown(String token) {
        return new StoredToken(token, UNKNOWN_EXPIRY);
    }
}
