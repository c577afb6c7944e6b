/*
 * Supplies a value on demand and may throw any Exception.
 */
package holders;

/** Computes a value once it is asked for. */
public interface ValueSource {
    Object compute() throws Exception;
}
