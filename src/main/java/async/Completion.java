package async;

/** Something that a result completes. */
public interface Completion {
}
