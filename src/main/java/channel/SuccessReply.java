package channel;

/** Receives the value of a call that succeeded. */
public interface SuccessReply {
    void success(Object result);
}
