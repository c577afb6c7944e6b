// Stand-in for androidx.biometric's BiometricManager: hands on to the platform's BiometricManager.
package capability;

import android.hardware.biometrics.BiometricManager;

import injection.ActivityProvider;

public class AuthCapabilityChecker {
    private final ActivityProvider provider;

    public AuthCapabilityChecker(ActivityProvider provider) {
        this.provider = provider;
    }

    /** 0 when the given authenticators can be used. */
    public int canAuthenticate(int authenticators) {
        return provider.activity.getSystemService(BiometricManager.class).canAuthenticate(authenticators);
    }
}
