/*
 * Keeps the storage and the token last loaded from it; cachedToken is null until something loads
 * one.
 */
package tokens;

import appcheck.StoredToken;

/** Holds the token in use, loaded from its storage. */
public final class TokenManager {
    public final TokenStorage storage;
    public StoredToken cachedToken;

    public TokenManager(TokenStorage storage) {
        this.storage = storage;
    }
}
