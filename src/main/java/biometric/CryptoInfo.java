package biometric;

/** The caller's crypto request; nothing of it is read. */
public final class CryptoInfo {
}
