package components;

/** A value provided later, once; pendingHandler waits for it. */
public final class DeferredProvider {
    public static final Object unset = new Object();

    public Object provided = unset;
    public org.webrtc.s_2 pendingHandler;

    public DeferredProvider(org.webrtc.s_2 pendingHandler) {
        this.pendingHandler = pendingHandler;
    }
}
