/*
 * Builds the Authorization header that answers a server's Basic or Digest challenge from the
 * parsed challenge fields and the user's credentials. RtspMessages.parseAuthChallenge creates it
 * from a WWW-Authenticate header. A Digest header is tied to one method and URI, so authorization
 * works it out again for each request.
 */
package rtsp;

import android.net.Uri;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Locale;

/** A server's authentication challenge: scheme 1 is Basic, 2 is Digest. */
public final class AuthInfo {
    public final int scheme;
    public final String realm;
    /**
     * parseAuthChallenge stores an empty string here when the challenge gives no nonce, never
     * null.
     */
    public final String nonce;
    /**
     * Also empty rather than null when absent, which the opaque.isEmpty() check in authorization
     * depends on.
     */
    public final String opaque;

    public AuthInfo(int scheme, String realm, String nonce, String opaque) {
        this.scheme = scheme;
        this.realm = realm;
        this.nonce = nonce;
        this.opaque = opaque;
    }

    /** The Authorization header that answers this challenge for a request (RFC 2617). */
    public String authorization(Credentials credentials, int method, Uri uri) {
        if (scheme == 1) {
            String userPass = credentials.username + ":" + credentials.password;
            return "Basic " + Base64.getEncoder().encodeToString(userPass.getBytes(StandardCharsets.UTF_8));
        }
        // In Digest, HA1 hashes user, realm and password, and HA2 hashes the method name with the
        // URI as written in the header. The response hashes HA1, nonce and HA2 with no qop part.
        String ha1 = md5Hex(credentials.username + ":" + realm + ":" + credentials.password);
        String ha2 = md5Hex(RtspMessages.methodName(method) + ":" + uri);
        String response = md5Hex(ha1 + ":" + nonce + ":" + ha2);
        String header = String.format(Locale.US, "Digest username=\"%s\", realm=\"%s\", nonce=\"%s\", uri=\"%s\", response=\"%s\"",
                credentials.username, realm, nonce, uri, response);
        // An empty opaque is left out of the header entirely.
        return opaque.isEmpty() ? header : header + ", opaque=\"" + opaque + "\"";
    }

    private static String md5Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // Signum 1 keeps the digest positive, and %032x pads with leading zeros to all 32 hex
            // digits, which a hash starting with a zero byte would otherwise lose.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
