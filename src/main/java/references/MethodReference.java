/*
 * An immutable description of a bound method: receiver, declaring class, name and signature, plus
 * an arity and two int fields stored as given.
 */
package references;

/** A reference to a method of a receiver, described by its owner, name and signature. */
public final class MethodReference {
    public final int arity;
    public final Object receiver;
    public final Class<?> owner;
    public final String name;
    public final String signature;
    public final int flags;
    public final int kind;

    public MethodReference(int arity, Object receiver, Class<?> owner, String name, String signature, int flags, int kind) {
        this.arity = arity;
        this.receiver = receiver;
        this.owner = owner;
        this.name = name;
        this.signature = signature;
        this.flags = flags;
        this.kind = kind;
    }
}
