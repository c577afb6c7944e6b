// Stand-in for the host's fragment activity (androidx FragmentActivity): an activity that holds
// its fragments and a lifecycle that follows its own start and stop.
package fragments;

import android.app.Activity;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;

public class HostActivity extends Activity implements LifecycleOwner {
    public final FragmentRegistry fragments = new FragmentRegistry();
    private final HostLifecycle lifecycle = new HostLifecycle();

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycle.move(Lifecycle.Event.ON_START);
    }

    @Override
    protected void onStop() {
        super.onStop();
        lifecycle.move(Lifecycle.Event.ON_STOP);
    }

    /** Tells its observers of the host's start and stop. */
    private final class HostLifecycle extends Lifecycle {
        private final ArrayList<LifecycleObserver> observers = new ArrayList<>();
        private State state = State.CREATED;

        @Override
        public void addObserver(LifecycleObserver observer) {
            observers.add(observer);
        }

        @Override
        public void removeObserver(LifecycleObserver observer) {
            observers.remove(observer);
        }

        @Override
        public State getCurrentState() {
            return state;
        }

        void move(Event event) {
            state = event.getTargetState();
            for (LifecycleObserver observer : new ArrayList<>(observers)) {
                // Only DefaultLifecycleObserver gets events here, unlike LifecycleRegistry.
                if (observer instanceof DefaultLifecycleObserver) {
                    if (event == Event.ON_START) {
                        ((DefaultLifecycleObserver) observer).onStart(HostActivity.this);
                    } else {
                        ((DefaultLifecycleObserver) observer).onStop(HostActivity.this);
                    }
                }
            }
        }
    }
}
