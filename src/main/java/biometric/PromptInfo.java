/*
 * The prompt's title and a biometric-only flag; Authenticator reads only the title.
 */
package biometric;

/** What the caller asks the prompt to show and allow. */
public final class PromptInfo {
    public final String title;
    public final boolean biometricOnly;

    public PromptInfo(String title, boolean biometricOnly) {
        this.title = title;
        this.biometricOnly = biometricOnly;
    }
}
