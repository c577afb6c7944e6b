package biometric;

/** Receives the AuthResult of an authenticate call that waits for the user. */
public interface AuthContinuation extends kotlin.coroutines.Continuation<Object> {
}
