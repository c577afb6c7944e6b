/*
 * Packs many unrelated one-argument callbacks into a single Function1 type: the constructor stores
 * a kind number and two captured values, and invoke switches on the kind to cast them and act on
 * the argument. The kinds deliver a biometric AuthResult to a waiting coroutine, build a recording
 * capture engine, remove a scheduled task, adjust a menu visibility value, pass a job's outcome to
 * a completion or a future, unregister an observer, create a value from a factory map, resume and
 * drop waiters, remove a finished job, and collect read-only contact data ids. Each kind expects
 * particular runtime types in first, second and the argument, and any other type throws
 * ClassCastException at the casts.
 */
package biometric;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;

import references.MethodReference;

import async.DeferredTask;
import async.JobState;

import shared.ValueFactory;
import shared.ContextTask;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CancellationException;

import kotlin.Result;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function1;

import menus.MenuState;

import nodes.NodeContext;

import runtime.AwaitRegistry;
import runtime.JobCoordinator;

/**
 * Single-argument callback whose behaviour is selected by {@code kind}; {@code first} and
 * {@code second} hold the values captured for that behaviour.
 */
public final class ResultCallback implements Function1<Object, Object> {
    /**
     * Picks the branch in invoke; any value other than 0 to 9 falls through to the contacts query.
     */
    public final int kind;

    /**
     * The captured values are not checked here; they are only cast when invoke runs the matching
     * branch.
     */
    public ResultCallback(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    public final Object first;

    @Override // Function1
    public final Object invoke(Object argument) {
        switch (this.kind) {
            case 0:
                BiometricPromptPlugin plugin = (BiometricPromptPlugin) this.first;
                kotlin.coroutines.SafeContinuation continuation = (kotlin.coroutines.SafeContinuation) this.second;
                AuthResult result = (AuthResult) argument;
                // A null result throws here before the flag is touched, so inProgress stays set.
                Objects.requireNonNull(result);
                // Only the first result after a prompt starts gets through; a later one finds the
                // flag false and is dropped, because a continuation may be resumed only once.
                if (plugin.inProgress.compareAndSet(true, false)) {
                    continuation.resumeWith(result);
                }
                return Unit.INSTANCE;
            case 1:
                Context context = (Context) this.first;
                recording.RecordingSession session = (recording.RecordingSession) this.second;
                Handler uiNotifier = session.handler;
                settings.RecordSettings eventConfig = (settings.RecordSettings) argument;
                events.EventRelay callback = new events.EventRelay(6, context, session);
                ContextTask errorHandler = new ContextTask(context, 1);
                // A config that requires a context gets ContextCaptureEngine, built with that
                // context; otherwise DirectCaptureEngine is built without it. Both pass capture
                // events to the session's onCaptureEvent and share the same relay, handler and
                // error task.
                if (eventConfig.requiresContext) {
                    return new capture.ContextCaptureEngine(context, eventConfig, new MethodReference(2, session, recording.RecordingSession.class, "onCaptureEvent", "onCaptureEvent(Lcom/llfbandit/record/record/recorder/engine/CaptureEngine;Lcom/llfbandit/record/record/recorder/engine/CaptureEvent;)V", 0, 1), callback, uiNotifier, errorHandler);
                }
                return new capture.DirectCaptureEngine(eventConfig, new MethodReference(2, session, recording.RecordingSession.class, "onCaptureEvent", "onCaptureEvent(Lcom/llfbandit/record/record/recorder/engine/CaptureEngine;Lcom/llfbandit/record/record/recorder/engine/CaptureEvent;)V", 0, 2), callback, uiNotifier, errorHandler);
            case 2:
                dispatch.HandlerDispatcher dispatcher = (dispatch.HandlerDispatcher) this.first;
                scheduling.ScheduledTask task = (scheduling.ScheduledTask) this.second;
                // Removes the task if it is still pending on the dispatcher's handler; a task that
                // has already run or was never posted is not affected.
                dispatcher.handler.removeCallbacks(task);
                return Unit.INSTANCE;
            case 3:
                Function1 onMenuVisibilityChanged = (Function1) this.first;
                MenuState menuState = (MenuState) this.second;
                int value = (Integer) argument;
                // An active menu overrides the incoming value: an argument of 0 with activeMenu
                // set is passed on as 2, while with no active menu 0 is passed on unchanged.
                if (menuState.activeMenu != null) {
                    value = 2;
                }
                onMenuVisibilityChanged.invoke(value);
                return Unit.INSTANCE;
            case 4:
                DeferredTask deferred = (DeferredTask) this.first;
                async.Completion completion = (async.Completion) this.second;
                Throwable failure = (Throwable) argument;
                Objects.requireNonNull(deferred);
                Objects.requireNonNull(completion);
                // A null throwable means success. Cancellation is passed on as cancellation and
                // any other throwable as a failure, so the completion takes the same outcome as
                // the deferred.
                if (failure != null) {
                    if (failure instanceof CancellationException) {
                        ((JobState) completion).cancel((CancellationException) failure);
                    } else {
                        ((async.SettableJob) completion).failWith(failure);
                    }
                } else {
                    // Read only on the success path, where the deferred finished without a
                    // failure.
                    Object completed = deferred.getCompleted();
                    ((async.SettableJob) completion).completeWith(completed);
                }
                return Unit.INSTANCE;
            case 5:
                futures.FutureCompleter completer = (futures.FutureCompleter) this.first;
                JobState job = (JobState) this.second;
                Throwable completionCause = (Throwable) argument;
                // Same three-way mapping as kind 4, except that the success value is taken from
                // the job itself.
                if (completionCause != null) {
                    if (completionCause instanceof CancellationException) {
                        completer.cancel();
                    } else {
                        completer.fail(completionCause);
                    }
                } else {
                    completer.complete(job.completedValue());
                }
                return Unit.INSTANCE;
            case 6:
                observation.ObserverOwner owner = (observation.ObserverOwner) this.first;
                observation.ChangeObserver observer = (observation.ChangeObserver) this.second;
                owner.registry.unregister(observer);
                return Unit.INSTANCE;
            case 7:
                HashMap map = (HashMap) this.first;
                NodeContext nodeContext = (NodeContext) this.second;
                ValueFactory factory = (ValueFactory) argument;
                Objects.requireNonNull(factory);
                Object created = null;
                // The map must hold a ValuePair for this factory. Its two parts are passed with
                // the node context to create the value, and a null result from create throws
                // NullPointerException.
                Object entry = map.get(factory);
                if (entry != null) {
                    pairs.ValuePair pair = (pairs.ValuePair) entry;
                    created = factory.create(nodeContext, pair.first, pair.second);
                    Objects.requireNonNull(created);
                } else {
                    // With no entry for the factory, nothing is created and an IllegalStateException
                    // is thrown.
                    throw new IllegalStateException("Required value was null.");
                }
                return created;
            case 8:
                List waiters = (List) this.first;
                AwaitRegistry registry = (AwaitRegistry) this.second;
                Throwable resumeError = (Throwable) argument;
                // Every waiter in the list gets the same outcome: the error when one is given,
                // otherwise Unit.
                if (resumeError != null) {
                    Iterator iterator = waiters.iterator();
                    while (iterator.hasNext()) {
                        ((async.SettableJob) iterator.next()).failWith(resumeError);
                    }
                } else {
                    Iterator remaining = waiters.iterator();
                    while (remaining.hasNext()) {
                        ((async.SettableJob) remaining.next()).completeWith(Unit.INSTANCE);
                    }
                }
                // Waiters are taken out of the registry only after all of them have been resumed,
                // and the removal holds the registry lock.
                synchronized (registry.lock) {
                    registry.waiters.removeAll(waiters);
                }
                return Unit.INSTANCE;
            case 9:
                JobCoordinator coordinator = (JobCoordinator) this.first;
                JobState finishedJob = (JobState) this.second;
                // Removal holds the coordinator's state lock; a job that is not in activeJobs
                // leaves the set unchanged.
                synchronized (coordinator.stateLock) {
                    coordinator.activeJobs.remove(finishedJob);
                }
                return Unit.INSTANCE;
            default:
                // Adds the ids among the given ones whose contact data rows are read-only.
                ContentResolver resolver = (ContentResolver) this.first;
                Set targetSet = (Set) this.second;
                final List rawContactIds = (List) argument;
                // Starts as an empty list, so a null cursor yields no ids.
                Iterable iterable = CollectionsKt.emptyList();
                Objects.requireNonNull(rawContactIds);
                Object outcome;
                List readOnlyIds;
                try {
                    Uri uri = ContactsContract.Data.CONTENT_URI;
                    // The ids are both joined into the selection text and passed as selection
                    // arguments, so the mapped text must supply exactly one placeholder per id;
                    // otherwise the query fails and the set is left unchanged.
                    Cursor cursor = resolver.query(uri, new String[]{"_id"}, "_id IN (" + CollectionsKt.joinToString(rawContactIds, ",", "", "", -1, "...", new mapping.ItemMapper(16)) + ") AND is_read_only = 1", (String[]) rawContactIds.toArray(new String[0]), null);
                    if (cursor != null) {
                        try {
                            // An empty cursor gives an empty list; otherwise the _id of every row
                            // is collected in cursor order.
                            if (!cursor.moveToFirst()) {
                                iterable = CollectionsKt.emptyList();
                            } else {
                                List builder = CollectionsKt.createListBuilder();
                                do {
                                    builder.add(contacts.ContactCursors.getColumnValue(cursor, "_id"));
                                } while (cursor.moveToNext());
                                iterable = CollectionsKt.build(builder);
                            }
                            readOnlyIds = CollectionsKt.toList(iterable);
                        } catch (Throwable readError) {
                            // Closes the cursor with the error attached, then rethrows it to the
                            // outer catch, which turns it into a failed Result.
                            CloseableKt.closeFinally(cursor, readError);
                            throw readError;
                        }
                        // Closed here on the success path only; the error path closes the cursor
                        // through closeFinally instead.
                        cursor.close();
                    } else {
                        readOnlyIds = null;
                    }
                    // readOnlyIds is null only when the cursor was null, and then the empty
                    // iterable is used.
                    outcome = readOnlyIds != null ? readOnlyIds : iterable;
                } catch (Throwable queryError) {
                    outcome = kotlin.ResultKt.createFailure(queryError);
                }
                // A failed query adds nothing. For example, if only the row of the second given id
                // is read-only, only that id is added to the set.
                if (!(outcome instanceof Result.Failure)) {
                    targetSet.addAll((List) outcome);
                }
                return Unit.INSTANCE;
        }
    }

    public final Object second;
}
