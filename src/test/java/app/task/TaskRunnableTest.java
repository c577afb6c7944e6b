/*
 * Tests TaskRunnable, which runs one of many behaviours chosen by an integer kind, on a target
 * object with an argument. Each test builds real or stubbed targets, runs a TaskRunnable
 * synchronously through run, and checks the side effects, including those that must still happen
 * when the work throws. Robolectric supplies the Android parts: services, shared preferences,
 * surfaces, thread priority and StrictMode. Some tests touch static state such as the
 * TrackedSurface counters, JobRunner.runningCount and InstanceRegistry.instances, so they compare
 * differences or set values first instead of assuming a clean start.
 */
package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.os.Process;
import android.os.StrictMode;
import android.view.Surface;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.MoreExecutors;

import io.flutter.plugin.common.MethodChannel;

import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import apps.AppHandle;
import capture.CaptureCallbackAdapter;
import components.DeferredProvider;
import components.LazyProviderSet;
import executors.FlaggedExecutor;
import futures.FutureCompleter;
import holders.Holder;
import instances.InstanceRegistry;
import jobs.Job;
import jobs.JobGroup;
import jobs.JobQueue;
import jobs.JobRunner;
import jobs.JobStep;
import outputs.OutputManager;
import outputs.SurfaceOutput;
import sessions.SessionEntry;
import sessions.SessionRegistry;
import threads.SerialExecutor;
import threads.TaskResult;
import threads.ThreadSettings;
import tokens.TokenManager;
import tokens.TokenStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class TaskRunnableTest {
    /**
     * Builds and runs one TaskRunnable on the calling thread, so every effect and exception is
     * visible as soon as it returns.
     */
    private static void run(int kind, Object target, Object argument) {
        new TaskRunnable(kind, target, argument).run();
    }

    @Test
    public void kind0CompletesTheReleaseWhenTheLastUserLeaves() {
        ReleaseTracker tracker = new ReleaseTracker();
        TrackedUse first = new TrackedUse();
        TrackedUse second = new TrackedUse();
        tracker.users.addAll(List.of(first, second));
        tracker.releaseCompleter = new FutureCompleter();
        tracker.releaseFuture = tracker.releaseCompleter.future;
        // Kept in a local so the future can still be checked after kind 0 clears the tracker's
        // releaseFuture.
        FutureCompleter completer = tracker.releaseCompleter;
        // With two users registered, releasing the first leaves the release pending; only the last
        // one completes the future and clears releaseFuture.
        run(0, tracker, first);
        assertFalse(completer.future.isDone());
        run(0, tracker, second);
        assertTrue(completer.future.isDone());
        assertNull(tracker.releaseFuture);
    }

    @Test
    public void kind1CountsATerminationAndRethrowsAnUnexpectedOne() {
        // The counts are static and shared, so the test records them first and checks differences:
        // construction adds one to both, and a normal termination removes one from active only.
        int active = TrackedSurface.activeCount.get(), total = TrackedSurface.totalCount.get();
        TrackedSurface surface = new TrackedSurface(Futures.immediateFuture(null));
        assertEquals(List.of(active + 1, total + 1), List.of(TrackedSurface.activeCount.get(), TrackedSurface.totalCount.get()));
        run(1, surface, "trace");
        assertEquals(List.of(active, total + 1), List.of(TrackedSurface.activeCount.get(), TrackedSurface.totalCount.get()));
        // A termination future that failed, on a surface with three uses, must throw
        // IllegalArgumentException whose message ends with the closed flag and the use count.
        TrackedSurface failed = new TrackedSurface(Futures.immediateFailedFuture(new IllegalStateException()));
        failed.useCount = 3;
        String message = assertThrows(IllegalArgumentException.class, () -> run(1, failed, "trace")).getMessage();
        assertTrue(message, message.endsWith("[closed: false, use_count: 3] terminated with unexpected exception."));
    }

    @Test
    public void kinds3And19TurnAnExceptionIntoAFailure() {
        TaskCompletionSource<Object> computed = new TaskCompletionSource<>();
        // Kind 3 completes the TaskCompletionSource with the computed value, or with the exception
        // the source threw.
        run(3, (holders.ValueSource) () -> "value", computed);
        assertEquals("value", computed.result);
        TaskCompletionSource<Object> failed = new TaskCompletionSource<>();
        run(3, (holders.ValueSource) () -> { throw new java.io.IOException("no"); }, failed);
        assertEquals("no", failed.exception.getMessage());

        TaskResult result = new TaskResult();
        // Kind 19 calls the Callable and sends its result or exception to the Holder's TaskResult.
        // After the failure, the same TaskResult still holds 5, since setFailure leaves value
        // alone.
        run(19, (Callable<Object>) () -> 5, new Holder(result));
        assertEquals(5, result.value);
        run(19, (Callable<Object>) () -> { throw new java.io.IOException("no"); }, new Holder(result));
        assertEquals("no", result.failure.getMessage());
    }

    @Test
    public void kind4FinishesTheJob() {
        // Robolectric creates the service, and kind 4 must mark its job finished, which the
        // service shadow records.
        JobInfoSchedulerService service = Robolectric.setupService(JobInfoSchedulerService.class);
        run(4, service, null);
        assertTrue(Shadows.shadowOf(service).getIsJobFinished());
    }

    @Test
    public void kind6LoadsTheStoredToken() {
        TokenManager manager = new TokenManager(new TokenStorage(RuntimeEnvironment.getApplication(), "tokens"));
        // The manager reads the preferences named "tokens", which the test fills directly through
        // the same application Context.
        SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences("tokens", Context.MODE_PRIVATE);
        // The stored token has three dot-separated parts, and its middle part is URL-safe Base64
        // JSON with exp 2000000000 seconds. Kind 6 must give expiresAtMillis 2000000000000, the
        // seconds times 1000.
        String payload = Base64.getUrlEncoder().encodeToString("{\"exp\":2000000000}".getBytes(StandardCharsets.UTF_8));
        preferences.edit().putString("com.google.firebase.appcheck.TOKEN_TYPE", "DEFAULT_APP_CHECK_TOKEN")
                .putString("com.google.firebase.appcheck.APP_CHECK_TOKEN", "e30." + payload + ".sig").commit();
        TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        run(6, manager, done);
        // Loading completes the source it was given.
        assertTrue(done.complete);
        assertEquals(2000000000000L, manager.cachedToken.expiresAtMillis);

        // An unknown token type gives an expiry of -1.
        preferences.edit().putString("com.google.firebase.appcheck.TOKEN_TYPE", "UNKNOWN_APP_CHECK_TOKEN").commit();
        run(6, manager, new TaskCompletionSource<Void>());
        assertEquals(-1, manager.cachedToken.expiresAtMillis);

        // With no stored type at all, the result is the same -1.
        preferences.edit().remove("com.google.firebase.appcheck.TOKEN_TYPE").commit();
        run(6, manager, new TaskCompletionSource<Void>());
        assertEquals(-1, manager.cachedToken.expiresAtMillis);

        // An unrecognised type name makes kind 6 clear every stored preference.
        preferences.edit().putString("com.google.firebase.appcheck.TOKEN_TYPE", "OTHER").commit();
        run(6, manager, new TaskCompletionSource<Void>());
        assertTrue(preferences.getAll().isEmpty());
    }

    @Test
    public void singleCallTargetsGetTheirArgument() {
        // Each call below hands its argument to a different single-method target that adds to
        // seen. The final list proves each kind delivered exactly its argument, once, in call
        // order.
        List<Object> seen = new ArrayList<>();
        Intent intent = new Intent("go");
        run(2, (intents.IntentHandler) seen::add, intent);
        CountDownLatch latch = new CountDownLatch(1);
        // Kind 7 must count the latch down even when the task throws, and still let the exception
        // out.
        assertThrows(IllegalStateException.class, () -> run(7, (media.LatchedTask) () -> { throw new IllegalStateException(); }, latch));
        assertEquals(0, latch.getCount());
        MethodChannel.Result result = new MethodChannel.Result() {
            @Override
            public void success(Object value) {
                seen.add(value);
            }

            @Override
            public void error(String code, String message, Object details) {
                seen.add(code + ": " + message);
            }

            @Override
            public void notImplemented() {
            }
        };
        run(8, result, "ok");
        surfaces.SurfaceOrder order = new surfaces.SurfaceOrder();
        run(9, (preview.SurfaceRequestConsumer) seen::add, order);
        run(10, (media.ValueConsumer) seen::add, "value");
        values.PositionMap positions = new values.PositionMap();
        run(11, (loading.ProgressiveLoader) seen::add, positions);
        aggregation.FutureCollector collector = new aggregation.FutureCollector() {
            @Override
            public void onFutureCompleted(com.google.common.util.concurrent.ListenableFuture<?> future) {
                seen.add(future);
            }

            @Override
            public void onCollection(com.google.common.collect.ImmutableCollection<?> futures) {
                seen.add(futures);
            }
        };
        com.google.common.util.concurrent.ListenableFuture<Object> future = Futures.immediateFuture(null);
        // This constructor takes the target first and kind 0 in the middle; with a FutureCollector
        // it reports the single future through onFutureCompleted.
        new TaskRunnable(collector, 0, future).run();
        com.google.common.collect.ImmutableList<Object> futures = com.google.common.collect.ImmutableList.of(future);
        // Kind 13 passes the whole collection to onCollection.
        run(13, collector, futures);
        events.Event event = new events.Event();
        // Kind 16 takes the handler as the key of a map entry whose value is null.
        run(16, new AbstractMap.SimpleEntry<>((events.EventHandler) seen::add, null), event);
        // Kind 17 reports an exception through result.error, with the simple class name as the
        // code and "Caught" plus the class name and message as the message.
        run(17, result, new IllegalStateException("closed"));
        assertEquals(List.of(intent, "ok", order, "value", positions, future, futures, event,
                "IllegalStateException: Caught IllegalStateException: closed"), seen);
    }

    @Test
    public void kinds14And15Provide() {
        List<provision.ValueProvider> handed = new ArrayList<>();
        DeferredProvider deferred = new DeferredProvider(handed::add);
        provision.ValueProvider provider = () -> "provided";
        // Kind 14 provides only once: the provider is stored and passed to the waiting handler,
        // the handler is cleared, and a second provide throws.
        run(14, deferred, provider);
        assertSame(provider, deferred.provided);
        assertEquals(List.of(provider), handed);
        assertNull(deferred.pendingHandler);
        assertThrows(IllegalStateException.class, () -> run(14, deferred, provider));

        LazyProviderSet set = new LazyProviderSet();
        // Kind 15 queues providers while resolvedValues is null; once the list exists, it resolves
        // a provider straight into it.
        run(15, set, provider);
        assertEquals(List.of(provider), set.pendingProviders);
        set.resolvedValues = new ArrayList<>();
        run(15, set, provider);
        assertEquals(List.of("provided"), set.resolvedValues);
    }

    @Test
    public void kind18AppliesPriorityAndPolicy() {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().build();
        boolean[] ran = {false};
        // Kind 18 applies the priority and policy to the current thread and then runs the task.
        // The checks read both back after it returns, so they are still in force.
        run(18, new ThreadSettings(Process.THREAD_PRIORITY_BACKGROUND, policy), (Runnable) () -> ran[0] = true);
        assertTrue(ran[0]);
        assertEquals(Process.THREAD_PRIORITY_BACKGROUND, Process.getThreadPriority(Process.myTid()));
        assertEquals(policy.toString(), StrictMode.getThreadPolicy().toString());
    }

    @Test
    public void kind20RunsTheNextTaskAfterOneThrows() {
        SerialExecutor serial = new SerialExecutor(MoreExecutors.directExecutor());
        List<String> ran = new ArrayList<>();
        // The direct executor runs the task inline, so the exception comes out of execute. The
        // permit must still come back, so the second task runs and one permit is free afterwards.
        assertThrows(IllegalStateException.class, () -> serial.execute(() -> { throw new IllegalStateException(); }));
        serial.execute(() -> ran.add("second"));
        assertEquals(List.of("second"), ran);
        assertEquals(1, serial.permits.availablePermits());
    }

    @Test
    public void jobKinds21To23() {
        JobGroup group = new JobGroup();
        // One running job, so the group counts as running until kind 23 ends it.
        group.running = 1;
        JobStep step = new JobStep(4, () -> { }, new Holder(group));
        boolean[] completed = {false};
        Job job = new Job(() -> completed[0] = true);
        // Kind 21 attaches the step to the job and runs the job's completion.
        run(21, job, step);
        assertSame(step, job.step);
        assertTrue(completed[0]);

        JobQueue queue = new JobQueue();
        queue.pending.add(job);
        queue.activeById.put(4, step);
        // While the queue is shut down, kind 22 records nothing as finished. Once it is open
        // again, kind 22 moves the job to finished and leaves the step for id 4 active.
        queue.shutdown = true;
        run(22, queue, job);
        assertTrue(queue.finished.isEmpty());
        queue.shutdown = false;
        run(22, queue, job);
        assertEquals(List.of(job), new ArrayList<>(queue.finished));
        assertTrue(queue.activeById.containsKey(4));

        // Kind 23 must lower the static runningCount and end the group even when its runnable
        // throws.
        JobRunner.runningCount = 1;
        assertThrows(IllegalStateException.class, () -> run(23, (Runnable) () -> { throw new IllegalStateException(); }, group));
        assertEquals(0, JobRunner.runningCount);
        assertFalse(group.isRunning());
        // With the group no longer running, kind 22 leaves finished empty and removes id 4 from
        // activeById.
        run(22, queue, job);
        assertTrue(queue.finished.isEmpty());
        assertFalse(queue.activeById.containsKey(4));
    }

    @Test
    public void kind24DeletesTheApp() {
        TaskCompletionSource<Void> missing = new TaskCompletionSource<>();
        // A name that was never registered fails the source with IllegalStateException.
        run(24, "missing", missing);
        assertTrue(missing.exception instanceof IllegalStateException);
        AppHandle app = new AppHandle("app");
        InstanceRegistry.instances.put("app", app);
        // The app is deleted and then registered again, so kind 24 finds an already deleted app
        // and must still complete without an exception.
        app.delete();
        InstanceRegistry.instances.put("app", app);
        TaskCompletionSource<Void> deleted = new TaskCompletionSource<>();
        run(24, "app", deleted);
        assertTrue(deleted.complete);
        assertNull(deleted.exception);
    }

    @Test
    public void sessionAndSurfaceKinds() {
        int[] aborted = {0};
        // Kind 25 reports an aborted capture sequence to the wrapped callback with sequence id -1.
        run(25, new CaptureCallbackAdapter(new CameraCaptureSession.CaptureCallback() {
            @Override
            public void onCaptureSequenceAborted(CameraCaptureSession session, int sequenceId) {
                aborted[0] = sequenceId;
            }
        }), null);
        assertEquals(-1, aborted[0]);

        SessionRegistry sessions = new SessionRegistry();
        SessionEntry entry = new SessionEntry();
        sessions.sessions.add(entry);
        // Kind 26 closes the entry through the registry, which removes it.
        run(26, sessions, entry);
        assertTrue(sessions.sessions.isEmpty());

        List<String> released = new ArrayList<>();
        SurfaceTexture texture = new SurfaceTexture(0) {
            @Override
            public void release() {
                released.add("texture");
            }
        };
        // Kind 27 releases the surface before the texture it was made from; the overrides record
        // that order.
        run(27, new Surface(texture) {
            @Override
            public void release() {
                released.add("surface");
            }
        }, texture);
        assertEquals(List.of("surface", "texture"), released);
    }

    @Test
    public void kind28ClearsTheFlagAfterAThrow() {
        FlaggedExecutor executor = new FlaggedExecutor();
        Boolean[] inside = {null};
        // Kind 28 sets insideTask while the task runs and clears it to null afterwards, even when
        // the task throws.
        run(28, executor, (Runnable) () -> inside[0] = executor.insideTask.get());
        assertEquals(true, inside[0]);
        assertThrows(IllegalStateException.class, () -> run(28, executor, (Runnable) () -> { throw new IllegalStateException(); }));
        assertNull(executor.insideTask.get());
    }

    @Test
    public void defaultAttachesTheSurfaceAndRecordsItOnlyAfterwards() {
        List<Surface> attached = new ArrayList<>();
        // The direct executor makes attaching synchronous, and attached collects each surface
        // handed to the attach callback.
        OutputManager manager = new OutputManager(MoreExecutors.directExecutor(), attached::add);
        Surface surface = new Surface(new SurfaceTexture(0));
        SurfaceOutput output = (executor, callback) -> surface;
        // Kind 29 gets the surface from the output, attaches it, and then maps the output to that
        // surface.
        run(29, manager, output);
        assertEquals(List.of(surface), attached);
        assertSame(surface, manager.surfaces.get(output));
        SurfaceOutput failing = (executor, callback) -> { throw new IllegalStateException(); };
        // Kind -1 takes the default branch. When the output throws, nothing new is recorded, so
        // the map keeps its single entry.
        assertThrows(IllegalStateException.class, () -> run(-1, manager, failing));
        assertEquals(1, manager.surfaces.size());
    }
}
