/*
 * The two calls answered over the messenger: authenticate and cancel.
 */
package biometric;

/** What the plug-in answers on the messenger. */
public interface BiometricApi {
    Companion Companion = new Companion();

    boolean cancelAuthentication();

    /**
     * Returns the AuthResult, or COROUTINE_SUSPENDED when it will come through the continuation.
     */
    Object authenticate(PromptInfo promptInfo, CryptoInfo cryptoInfo, AuthContinuation continuation) throws Throwable;

    /**
     * Holds nothing; setUp takes it as its first argument but never reads it.
     */
    final class Companion {
    }
}
