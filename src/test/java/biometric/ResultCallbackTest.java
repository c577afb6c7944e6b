package biometric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;

import async.SettableJob;
import capture.ContextCaptureEngine;
import capture.DirectCaptureEngine;
import dispatch.HandlerDispatcher;
import futures.FutureCompleter;
import kotlin.Unit;
import menus.MenuState;
import nodes.NodeContext;
import observation.ChangeObserver;
import observation.ObserverOwner;
import pairs.ValuePair;
import recording.RecordingSession;
import runtime.AwaitRegistry;
import runtime.JobCoordinator;
import scheduling.ScheduledTask;
import settings.RecordSettings;
import shared.ValueFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class ResultCallbackTest {
    private static Object invoke(int kind, Object first, Object second, Object argument) {
        return new ResultCallback(kind, first, second).invoke(argument);
    }

    @Test
    public void kind1PicksTheEngineByRequiresContext() {
        RecordingSession session = new RecordingSession(new Handler(Looper.getMainLooper()));
        ContextCaptureEngine withContext = (ContextCaptureEngine) invoke(1, RuntimeEnvironment.getApplication(), session, new RecordSettings(true));
        assertSame(session, withContext.onEvent.receiver);
        assertSame(session.handler, withContext.handler);
        DirectCaptureEngine direct = (DirectCaptureEngine) invoke(1, RuntimeEnvironment.getApplication(), session, new RecordSettings(false));
        assertEquals("onCaptureEvent", direct.onEvent.name);
        assertSame(session, direct.relay.session);
    }

    @Test
    public void kind2RemovesTheScheduledTask() {
        HandlerDispatcher dispatcher = new HandlerDispatcher(new Handler(Looper.getMainLooper()));
        ScheduledTask task = () -> { };
        dispatcher.handler.postDelayed(task, 1000);
        invoke(2, dispatcher, task, null);
        assertFalse(dispatcher.handler.hasCallbacks(task));
    }

    @Test
    public void kind3ForcesTwoWhileAMenuIsActive() {
        List<Object> seen = new ArrayList<>();
        MenuState menus = new MenuState();
        invoke(3, (kotlin.jvm.functions.Function1<Object, Object>) seen::add, menus, 0);
        menus.activeMenu = "menu";
        invoke(3, (kotlin.jvm.functions.Function1<Object, Object>) seen::add, menus, 0);
        assertEquals(List.of(0, 2), seen);
    }

    @Test
    public void kind4ForwardsValueFailureAndCancel() {
        SettableJob deferred = new SettableJob();
        deferred.completeWith("done");
        SettableJob valued = new SettableJob();
        invoke(4, deferred, valued, null);
        assertEquals("done", valued.completedValue());
        SettableJob failed = new SettableJob();
        IllegalStateException failure = new IllegalStateException("broken");
        invoke(4, deferred, failed, failure);
        assertSame(failure, assertThrows(CompletionException.class, failed::completedValue).getCause());
        SettableJob cancelled = new SettableJob();
        invoke(4, deferred, cancelled, new CancellationException("stop"));
        assertThrows(CancellationException.class, cancelled::getCompleted);
    }

    @Test
    public void kind5CompletesTheFutureLikeTheJob() throws Exception {
        SettableJob job = new SettableJob();
        job.completeWith(7);
        FutureCompleter valued = new FutureCompleter();
        invoke(5, valued, job, null);
        assertEquals(7, valued.future.get());
        FutureCompleter failed = new FutureCompleter();
        IllegalStateException failure = new IllegalStateException("broken");
        invoke(5, failed, job, failure);
        assertSame(failure, assertThrows(ExecutionException.class, failed.future::get).getCause());
        FutureCompleter cancelled = new FutureCompleter();
        invoke(5, cancelled, job, new CancellationException());
        assertTrue(cancelled.future.isCancelled());
    }

    @Test
    public void kind6UnregistersTheObserver() {
        ObserverOwner owner = new ObserverOwner();
        ChangeObserver observer = new ChangeObserver() { };
        owner.registry.observers.add(observer);
        invoke(6, owner, observer, null);
        assertEquals(List.of(), owner.registry.observers);
    }

    @Test
    public void kind7CreatesFromTheFactorysPairOrThrows() {
        ValueFactory factory = (context, first, second) -> first + "+" + second;
        HashMap<Object, Object> pairs = new HashMap<>();
        pairs.put(factory, new ValuePair("a", "b"));
        assertEquals("a+b", invoke(7, pairs, new NodeContext(), factory));
        assertThrows(IllegalStateException.class, () -> invoke(7, new HashMap<>(), new NodeContext(), factory));
    }

    @Test
    public void kind8ResumesEveryWaiterAndRemovesThem() {
        AwaitRegistry registry = new AwaitRegistry();
        SettableJob first = new SettableJob();
        SettableJob second = new SettableJob();
        registry.waiters.addAll(List.of(first, second));
        invoke(8, List.of(first), registry, null);
        assertSame(Unit.INSTANCE, first.completedValue());
        invoke(8, List.of(second), registry, new IllegalStateException());
        assertThrows(CompletionException.class, second::completedValue);
        assertEquals(List.of(), registry.waiters);
    }

    @Test
    public void kind9DropsTheFinishedJob() {
        JobCoordinator coordinator = new JobCoordinator();
        SettableJob job = new SettableJob();
        coordinator.activeJobs.add(job);
        invoke(9, coordinator, job, null);
        assertTrue(coordinator.activeJobs.isEmpty());
    }

    /** A contacts provider that answers with the rows given, a null cursor, or a failure. */
    public static final class Contacts extends ContentProvider {
        String[] rows;
        boolean fail;
        String selection;
        String[] arguments;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] arguments, String sortOrder) {
            this.selection = selection;
            this.arguments = arguments;
            if (fail) {
                throw new IllegalStateException("provider failed");
            }
            if (rows == null) {
                return null;
            }
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id"});
            for (String row : rows) {
                cursor.addRow(new Object[]{row});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int delete(Uri uri, String selection, String[] arguments) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] arguments) {
            throw new UnsupportedOperationException();
        }
    }

    @Test
    public void defaultAddsTheReadOnlyIdsOnceInOrder() {
        Contacts contacts = new Contacts();
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, contacts);
        LinkedHashSet<Object> readOnly = new LinkedHashSet<>(List.of("9"));
        contacts.rows = new String[]{"3", "9", "1"};
        invoke(10, RuntimeEnvironment.getApplication().getContentResolver(), readOnly, List.of("1", "3", "9"));
        assertEquals(List.of("9", "3", "1"), new ArrayList<>(readOnly));
        assertEquals("_id IN (?,?,?) AND is_read_only = 1", contacts.selection);
        assertEquals(List.of("1", "3", "9"), List.of(contacts.arguments));

        contacts.rows = null;
        invoke(10, RuntimeEnvironment.getApplication().getContentResolver(), readOnly, List.of("4"));
        contacts.fail = true;
        invoke(10, RuntimeEnvironment.getApplication().getContentResolver(), readOnly, List.of("4"));
        assertEquals(List.of("9", "3", "1"), new ArrayList<>(readOnly));
    }
}
