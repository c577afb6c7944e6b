/*
 * Takes the outcome of a task: either a value or a failure.
 */
package results;

public interface ResultHolder {
    void setValue(Object value);

    void setFailure(Throwable failure);
}
