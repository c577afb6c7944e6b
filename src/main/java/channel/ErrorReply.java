package channel;

/** Receives the error of a call that failed. */
public interface ErrorReply {
    void error(String code, String message, Object details);
}
