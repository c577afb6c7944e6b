/*
 * A job that can be cancelled with a cause and read once complete.
 */
package async;

import java.util.concurrent.CancellationException;

public interface JobState {
    void cancel(CancellationException cause);

    /** The value the job completed with; throws for a failed or cancelled job. */
    Object completedValue();
}
