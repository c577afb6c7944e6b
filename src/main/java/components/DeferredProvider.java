/*
 * State for a value that arrives later.
 */
package components;

/** A value provided later, once; pendingHandler waits for it. */
public final class DeferredProvider {
    /**
     * A private sentinel, so a provided null is told apart from nothing provided yet.
     */
    public static final Object unset = new Object();

    public Object provided = unset;
    public DeferredHandler pendingHandler;

    public DeferredProvider(DeferredHandler pendingHandler) {
        this.pendingHandler = pendingHandler;
    }
}
