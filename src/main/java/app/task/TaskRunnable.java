/*
 * Packs many small deferred actions into one Runnable. The constructor stores an integer kind and
 * two untyped objects. run() switches on the kind, casts target and argument to the types that
 * branch expects, and performs the action. Kinds 18 to 28 delegate to private helpers, kinds 0 to
 * 17 are handled inline, and any other value falls to the surface-attachment branch. Instances
 * share no state with each other, so the caller must pair each kind with objects of matching
 * types, or the cast in run() throws ClassCastException. The largest branch, kind 5, handles one
 * message received on an RTSP connection.
 */
package app.task;

import android.app.job.JobParameters;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.net.Uri;
import android.os.StrictMode;
import android.util.Log;
import android.util.SparseArray;
import android.view.Surface;

import aggregation.FutureCollector;
import appcheck.StoredToken;
import apps.AppHandle;
import builders.HeaderBuilder;
import callbacks.SurfaceCallback;
import capture.CaptureCallbackAdapter;
import common.Envelope;
import common.Logs;
import components.DeferredHandler;
import components.DeferredProvider;
import components.LazyProviderSet;
import components.LazyValue;
import events.Event;
import events.EventHandler;
import executors.FlaggedExecutor;
import holders.Holder;
import holders.ValueSource;
import intents.IntentHandler;
import jobs.Job;
import jobs.JobGroup;
import jobs.JobQueue;
import jobs.JobRunner;
import jobs.JobStep;
import listeners.SessionListener;
import loading.ProgressiveLoader;
import media.LatchedTask;
import media.MediaUtil;
import media.ValueConsumer;
import outputs.OutputManager;
import outputs.SurfaceOutput;
import parsing.ParseFailure;
import preview.SurfaceRequestConsumer;
import provision.ValueProvider;
import responses.ResponseDispatcher;
import results.ResultHolder;
import rtsp.Credentials;
import rtsp.KeepAliveTimer;
import rtsp.PendingRequest;
import rtsp.PlaybackRange;
import rtsp.RtpInfoParser;
import rtsp.RtspConnection;
import rtsp.RtspHeaderSet;
import rtsp.RtspMessages;
import rtsp.RtspPlaybackException;
import rtsp.SdpParser;
import rtsp.UdpTransportException;
import sessions.SessionEntry;
import sessions.SessionRegistry;
import surfaces.SurfaceOrder;
import threads.SerialExecutor;
import threads.ThreadSettings;
import tokens.TokenManager;
import tokens.TokenStorage;
import tokens.TokenType;
import values.PositionMap;
import values.TimedValue;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.util.concurrent.ListenableFuture;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;

/**
 * Runnable that performs one of several small tasks, chosen by its kind code.
 */
public final class TaskRunnable implements Runnable {
    /**
     * Selects the branch in run(). Values 0 to 28 have their own case, and every other value,
     * negative ones included, reaches the default branch.
     */
    public final int kind;
    /**
     * First object the branch works on, cast to that branch's type only when run() executes, so a
     * mismatch is not detected at construction.
     */
    public final Object target;
    /**
     * Second object for the branch, also cast at run time. Some branches pass it straight on, and
     * others treat it as a completer, latch or parameter.
     */
    public final Object argument;

    /**
     * General constructor. The three values are stored unchecked, so matching the kind to the
     * object types is left to the caller.
     */
    public TaskRunnable(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    /**
     * Shortcut for kind 12. The int parameter is ignored, and run() later calls onFutureCompleted
     * on the collector with this future.
     */
    public TaskRunnable(FutureCollector aggregator, int ignored, ListenableFuture<?> listenableFuture) {
        this.kind = 12;
        this.target = aggregator;
        this.argument = listenableFuture;
    }

    /**
     * Runs the command with the executor's thread-local flag set to true. remove() in finally
     * clears the entry even if the command throws, so a reused thread does not still carry true
     * into a later task.
     */
    private void runWithFlag() {
        FlaggedExecutor executor = (FlaggedExecutor) this.target;
        Runnable command = (Runnable) this.argument;
        ThreadLocal<Boolean> threadState = executor.insideTask;
        threadState.set(true);
        try {
            command.run();
        } finally {
            threadState.remove();
        }
    }

    /**
     * Releases the Surface first and then the SurfaceTexture; if surface.release() throws, the
     * texture release is not reached.
     */
    private void releaseSurfaces() {
        Surface surface = (Surface) this.target;
        SurfaceTexture surfaceTexture = (SurfaceTexture) this.argument;
        surface.release();
        surfaceTexture.release();
    }

    /**
     * Forwards the closed entry to the registry's onSessionClosed.
     */
    private void notifySessionClosed() {
        SessionRegistry registry = (SessionRegistry) this.target;
        SessionEntry entry = (SessionEntry) this.argument;
        registry.onSessionClosed(entry);
    }

    /**
     * Reports an aborted capture sequence for this session to the wrapped callback, with -1 passed
     * as the sequence id.
     */
    private void notifyCaptureAborted() {
        CaptureCallbackAdapter callback = (CaptureCallbackAdapter) this.target;
        CameraCaptureSession session = (CameraCaptureSession) this.argument;
        callback.delegate.onCaptureSequenceAborted(session, -1);
    }

    /**
     * Deletes the named app and settles the completion source. A failure from getInstance goes to
     * setException, while an IllegalStateException from delete() is swallowed, so the source still
     * completes with a null result.
     */
    private void deleteApp() {
        String appName = (String) this.target;
        TaskCompletionSource<Void> completionSource = (TaskCompletionSource<Void>) this.argument;
        try {
            AppHandle app = AppHandle.getInstance(appName);
            try {
                app.delete();
            } catch (IllegalStateException e) {
                // ignored; the result is set either way
            }
            completionSource.setResult(null);
        } catch (Exception e) {
            completionSource.setException(e);
        }
    }

    /**
     * Runs the task and, in finally, decrements the runner's running count and notifies it about
     * the group under countLock. The count therefore drops by one even when the task throws, and
     * both updates happen inside one hold of the lock.
     */
    private void runAndDecrement() {
        Runnable task = (Runnable) this.target;
        JobGroup group = (JobGroup) this.argument;
        try {
            task.run();
        } finally {
            synchronized (JobRunner.countLock) {
                JobRunner.runningCount--;
                JobRunner.onJobFinished(group);
            }
        }
    }

    /**
     * Marks a job finished and re-evaluates it and every job that had finished earlier. All of it
     * runs under the queue's monitor, and nothing is changed once the queue is shut down.
     */
    private void finishJob() {
        JobQueue queue = (JobQueue) this.target;
        Job job = (Job) this.argument;
        synchronized (queue) {
            if (queue.shutdown) {
                return;
            }
            // Snapshot taken before the job is added, so the later loop covers only earlier
            // finished jobs. E.g. finished {A, B} plus job C gives finishedBefore {A, B}; C is
            // re-evaluated first, then A and B.
            HashSet<Job> finishedBefore = new HashSet<>(queue.finished);
            queue.pending.remove(job);
            queue.finished.add(job);
            JobStep step = job.step;
            Holder owner;
            // The step's id is dropped from activeById unless the step has an owner whose JobGroup
            // is still running. With no step, stepId stays null and nothing is removed; with a
            // null owner or a stopped group, the id is removed.
            if (step == null || (owner = step.owner) == null || !((JobGroup) owner.value).isRunning()) {
                Integer stepId = null;
                if (step != null) {
                    stepId = step.id();
                }
                if (stepId != null) {
                    queue.activeById.remove(stepId);
                }
            }
            queue.reevaluate(job);
            for (Job finished : finishedBefore) {
                queue.reevaluate(finished);
            }
        }
    }

    /**
     * Checks the job for null, runs the step body, records the step on the job, and then calls the
     * job's completion. If the body throws, job.step is not updated and completion does not run.
     */
    private void runStep() {
        Job job = (Job) this.target;
        JobStep step = (JobStep) this.argument;
        Objects.requireNonNull(job);
        step.body.run();
        job.step = step;
        job.completion.run();
    }

    /**
     * Runs one task of the serial executor. The finally block returns the task's permit and asks
     * the executor to schedule the next task, so a task that throws does not leave the executor
     * without that permit.
     */
    private void runAndRelease() {
        SerialExecutor executor = (SerialExecutor) this.target;
        Runnable task = (Runnable) this.argument;
        try {
            task.run();
        } finally {
            executor.permits.release();
            executor.scheduleNext();
        }
    }

    /**
     * Stores the Callable's value in the ResultHolder kept in the Holder argument. Any Exception
     * from call() is recorded as a failure instead of propagating, though an Error still
     * propagates.
     */
    private void callAndSetResult() {
        Callable<?> callable = (Callable<?>) this.target;
        ResultHolder completer = (ResultHolder) ((Holder) this.argument).value;
        try {
            Object result = callable.call();
            completer.setValue(result);
        } catch (Exception e) {
            completer.setFailure(e);
        }
    }

    /**
     * Applies the configured priority to the current thread, and the StrictMode thread policy only
     * when one is set, before running the runnable. A null policy leaves the thread's existing
     * policy in place. Both settings remain on the thread after the runnable returns.
     */
    private void runWithPriority() {
        ThreadSettings settings = (ThreadSettings) this.target;
        Runnable runnable = (Runnable) this.argument;
        int priority = settings.priority;
        StrictMode.ThreadPolicy threadPolicy = settings.threadPolicy;
        android.os.Process.setThreadPriority(priority);
        if (threadPolicy != null) {
            StrictMode.setThreadPolicy(threadPolicy);
        }
        runnable.run();
    }

    @Override
    public void run() {
        // Every case returns right after its action, so no kind falls through into the next.
        switch (this.kind) {
            case 0: {
                // Kind 0: removes one use from the tracker under usersLock. The removal that
                // empties the set completes the release completer with null and then clears both
                // the completer and its future.
                ReleaseTracker tracker = (ReleaseTracker) this.target;
                TrackedUse use = (TrackedUse) this.argument;
                synchronized (tracker.usersLock) {
                    tracker.users.remove(use);
                    if (tracker.users.isEmpty()) {
                        // complete() throws NullPointerException if the set becomes empty while no
                        // completer is held.
                        tracker.releaseCompleter.complete(null);
                        tracker.releaseCompleter = null;
                        tracker.releaseFuture = null;
                    }
                }
                return;
            }
            case 1: {
                // Kind 1: blocks this thread until the surface's termination future completes,
                // then decrements the active count and logs it with the total. The argument is a
                // stack trace string supplied by the creator and is used only if the future fails.
                TrackedSurface surface = (TrackedSurface) this.target;
                String stackTrace = (String) this.argument;
                try {
                    surface.terminationFuture.get();
                    surface.logCounts(TrackedSurface.activeCount.decrementAndGet(), TrackedSurface.totalCount.get(), "Surface terminated");
                } catch (Exception e) {
                    // On any failure of the future, the error is logged with that stack trace and
                    // rethrown as IllegalArgumentException. The closed flag and use count in the
                    // message are read under stateLock.
                    Logs.logError("DeferrableSurface", "Unexpected surface termination for " + surface + "\nStack Trace:\n" + stackTrace);
                    synchronized (surface.stateLock) {
                        throw new IllegalArgumentException(String.format("DeferrableSurface %s [closed: %b, use_count: %s] terminated with unexpected exception.", surface, surface.closed, surface.useCount), e);
                    }
                }
                return;
            }
            case 2:
                ((IntentHandler) this.target).onIntent((Intent) this.argument);
                return;
            case 3: {
                // Kind 3: runs compute() and settles the completion source with its value, or with
                // the Exception it threw.
                ValueSource source = (ValueSource) this.target;
                TaskCompletionSource<Object> completer = (TaskCompletionSource<Object>) this.argument;
                try {
                    final Object resultValue = source.compute();
                    completer.setResult(resultValue);
                } catch (Exception exception) {
                    completer.setException(exception);
                }
                return;
            }
            case 4:
                ((JobInfoSchedulerService) this.target).jobFinished((JobParameters) this.argument, false);
                return;
            case 5: {
                // Kind 5: handles one received RTSP message, given as its lines. A first line that
                // matches the status-line pattern is a reply to an earlier request and is matched
                // to it by CSeq. Anything else is treated as a request from the server and
                // answered with 405.
                ResponseDispatcher dispatcher = (ResponseDispatcher) this.target;
                List<String> responseLines = (ImmutableList) this.argument;
                RtspConnection rtspClient = (RtspConnection) dispatcher.client;
                Envelope sender = rtspClient.sender;
                SparseArray pendingRequests = rtspClient.pendingRequests;
                if (RtspMessages.statusLinePattern.matcher(responseLines.get(0)).matches()) {
                    // a response to one of our own requests
                    Matcher statusMatcher = RtspMessages.statusLinePattern.matcher(responseLines.get(0));
                    // The pattern is matched a second time so that its first group can be read as
                    // the numeric status code.
                    Preconditions.checkArgument(statusMatcher.matches());
                    String statusCodeStr = statusMatcher.group(1);
                    int statusCode = Integer.parseInt(statusCodeStr);
                    int blankIndex = responseLines.indexOf("");
                    Preconditions.checkArgument(blankIndex > 0);
                    List<String> headerLines = responseLines.subList(1, blankIndex);
                    HeaderBuilder headerBuilder = new HeaderBuilder(7, false);
                    headerBuilder.addLines(headerLines);
                    RtspHeaderSet headers = new RtspHeaderSet(headerBuilder);
                    String separator = RtspMessages.lineSeparator;
                    List<String> bodyLines = responseLines.subList(blankIndex + 1, responseLines.size());
                    String body = Joiner.on(separator).join(bodyLines);
                    // CSeq ties the reply to the request stored under the same number. These
                    // parses run before the try below, so a missing or non-numeric CSeq throws out
                    // of run().
                    String cseqHeader = headers.firstValue("CSeq");
                    Objects.requireNonNull(cseqHeader);
                    int sequenceNumber = Integer.parseInt(cseqHeader);
                    SessionListener listener = rtspClient.listener;
                    PendingRequest pendingRequest = (PendingRequest) pendingRequests.get(sequenceNumber);
                    // A reply whose CSeq has no pending request is dropped. Otherwise the entry is
                    // removed, so a repeated reply with the same CSeq is dropped as well.
                    if (pendingRequest == null) {
                        return;
                    }
                    pendingRequests.remove(sequenceNumber);
                    int requestMethod = pendingRequest.method;
                    try {
                        // For status 200, the pending request's method code decides the follow-up.
                        // Codes 1, 3, 7, 8, 9, 11 and 12 need none, and a code outside 1 to 12
                        // throws IllegalStateException.
                        if (statusCode == 200) {
                            switch (requestMethod) {
                                case 1:
                                case 3:
                                case 7:
                                case 8:
                                case 9:
                                case 11:
                                case 12:
                                    break;
                                case 2:
                                    // Code 2: the body is parsed as SDP and passed, with the
                                    // headers, to onDescribeResponse.
                                    dispatcher.onDescribeResponse(new ResponseDispatcher(2, headers, SdpParser.parseSdp(body)));
                                    break;
                                case 4:
                                    // Code 4: once keep-alive is running, nothing more is sent. If
                                    // the Public header lists methods but not code 2, the listener
                                    // gets the failure; an empty list counts as no restriction.
                                    // Otherwise a code-2 request asking for application/sdp goes
                                    // to the current URI with the current session id.
                                    String methodsHeader = headers.firstValue("Public");
                                    List<Integer> publicMethods = ImmutableList.copyOf(RtspMessages.parsePublicMethods(methodsHeader));
                                    if (rtspClient.keepAlive != null) {
                                        break;
                                    }
                                    if (!publicMethods.isEmpty() && !publicMethods.contains(2)) {
                                        listener.onRequestFailed("DESCRIBE not supported.", null);
                                        break;
                                    }
                                    Uri uri = rtspClient.uri;
                                    String sessionId = rtspClient.sessionId;
                                    sender.send(sender.buildRequest(2, sessionId, ImmutableMap.of("Accept", "application/sdp"), uri));
                                    break;
                                case 5:
                                    dispatcher.onPauseResponse();
                                    break;
                                case 6:
                                    // Code 6: a missing Range header falls back to
                                    // PlaybackRange.defaultRange. A missing or unparsable RTP-Info
                                    // header gives an empty entry list instead of failing the
                                    // reply.
                                    PlaybackRange playbackRange;
                                    String rangeHeader = headers.firstValue("Range");
                                    if (rangeHeader == null) {
                                        playbackRange = PlaybackRange.defaultRange;
                                    } else {
                                        playbackRange = PlaybackRange.fromHeader(rangeHeader);
                                    }
                                    ImmutableList rtpInfoEntries;
                                    try {
                                        String rtpInfoHeader = headers.firstValue("RTP-Info");
                                        if (rtpInfoHeader == null) {
                                            rtpInfoEntries = ImmutableList.of();
                                        } else {
                                            rtpInfoEntries = RtpInfoParser.parseRtpInfo(rtspClient.uri, rtpInfoHeader);
                                        }
                                    } catch (ParseFailure e) {
                                        rtpInfoEntries = ImmutableList.of();
                                    }
                                    ImmutableList rtpDescriptions = ImmutableList.copyOf(rtpInfoEntries);
                                    // Playback start is accepted only from state 1 or 2, else
                                    // checkState throws; the state then becomes 2.
                                    boolean playable = (rtspClient.state == 1 || rtspClient.state == 2);
                                    Preconditions.checkState(playable);
                                    rtspClient.state = 2;
                                    // The keep-alive timer is created once per connection and
                                    // first fires after half the session timeout; e.g. timeoutMs
                                    // 60000 posts it 30000 ms later. The started flag keeps it
                                    // from being posted twice.
                                    if (rtspClient.keepAlive == null) {
                                        long keepAliveInterval = rtspClient.timeoutMs / 2;
                                        KeepAliveTimer poller = new KeepAliveTimer(rtspClient, keepAliveInterval);
                                        rtspClient.keepAlive = poller;
                                        if (!poller.started) {
                                            poller.started = true;
                                            poller.handler.postDelayed(poller, keepAliveInterval);
                                        }
                                    }
                                    rtspClient.pendingSeekPositionUs = -9223372036854775807L;
                                    // The listener receives the range start converted from
                                    // milliseconds to microseconds together with the RTP entries,
                                    // after the pending seek position has been overwritten.
                                    rtspClient.playbackListener.onPlaybackStarted(MediaUtil.msToUs(playbackRange.startMs), rtpDescriptions);
                                    break;
                                case 10:
                                    // Code 10: Session and Transport are both mandatory. The
                                    // parsed session header supplies the session id and the
                                    // timeoutMs that the code-6 branch halves for keep-alive. The
                                    // state must not be -1, and it becomes 1 before
                                    // continueSetup() runs.
                                    String sessionHeader = headers.firstValue("Session");
                                    String transportHeader = headers.firstValue("Transport");
                                    if (sessionHeader == null || transportHeader == null) {
                                        throw ParseFailure.malformed("Missing mandatory session or transport header", null);
                                    }
                                    TimedValue sessionInfo = RtspMessages.parseSessionHeader(sessionHeader);
                                    boolean awaitingSetup = (rtspClient.state != -1);
                                    Preconditions.checkState(awaitingSetup);
                                    rtspClient.state = 1;
                                    rtspClient.sessionId = (String) sessionInfo.item;
                                    rtspClient.timeoutMs = sessionInfo.durationMs;
                                    rtspClient.continueSetup();
                                    break;
                                default:
                                    throw new IllegalStateException();
                            }
                        } else if (statusCode == 401) {
                            // Status 401: with credentials and no earlier retry, the challenges
                            // are parsed in order and the first with scheme 2 is kept. If none has
                            // scheme 2, authInfo ends as the last one parsed. The request is
                            // resent once, and authRetried sends a second 401 to the error path.
                            if (rtspClient.credentials != null && !rtspClient.authRetried) {
                                ImmutableList<String> challenges = headers.multimap.get(RtspHeaderSet.canonicalName("WWW-Authenticate"));
                                if (challenges.isEmpty()) {
                                    throw ParseFailure.malformed("Missing WWW-Authenticate header in a 401 response.", null);
                                }
                                int index = 0;
                                while (index < challenges.size()) {
                                    String nextChallenge = challenges.get(index);
                                    rtspClient.authInfo = RtspMessages.parseAuthChallenge(nextChallenge);
                                    if (rtspClient.authInfo.scheme == 2) {
                                        break;
                                    }
                                    index++;
                                }
                                sender.resendWithAuth();
                                rtspClient.authRetried = true;
                            } else {
                                String message = RtspMessages.methodName(requestMethod) + " " + statusCode;
                                RtspConnection.reportError(rtspClient, new RtspPlaybackException(message));
                            }
                        } else if (statusCode == 461) {
                            // Status 461: a method-10 request whose own Transport header lacks
                            // "TCP" is reported as UdpTransportException. Any other method, or a
                            // TCP transport, gives RtspPlaybackException.
                            String message = RtspMessages.methodName(requestMethod) + " " + statusCode;
                            String transportHeader = pendingRequest.headers.firstValue("Transport");
                            // requireNonNull throws NullPointerException when the request had no
                            // Transport header, and that exception is not caught below.
                            Objects.requireNonNull(transportHeader);
                            RtspConnection.reportError(rtspClient,
                                    requestMethod == 10 && !transportHeader.contains("TCP") ? new UdpTransportException(message)
                                    : new RtspPlaybackException(message));
                        } else if (statusCode == 301 || statusCode == 302) {
                            // Status 301 or 302: the state drops to 0 unless it is -1, and the URI
                            // is replaced by Location. Credentials embedded in the new URI replace
                            // the old ones only when present, and a code-2 request is sent to the
                            // new URI.
                            if (rtspClient.state != -1) {
                                rtspClient.state = 0;
                            }
                            String location = headers.firstValue("Location");
                            if (location == null) {
                                listener.onRequestFailed("Redirection without new location.", null);
                            } else {
                                Credentials credentials = RtspMessages.parseCredentials(rtspClient.uri = Uri.parse(location));
                                if (credentials != null) {
                                    rtspClient.credentials = credentials;
                                }
                                Uri uri = rtspClient.uri;
                                String sessionId = rtspClient.sessionId;
                                sender.send(sender.buildRequest(2, sessionId, ImmutableMap.of("Accept", "application/sdp"), uri));
                            }
                        } else {
                            // Every other status is reported as an RtspPlaybackException whose
                            // message is the method name, a space and the status code.
                            String methodName = RtspMessages.methodName(requestMethod);
                            StringBuilder messageBuilder = new StringBuilder();
                            messageBuilder.append(methodName);
                            messageBuilder.append(" ");
                            messageBuilder.append(statusCode);
                            String message = messageBuilder.toString();
                            RtspConnection.reportError(rtspClient, new RtspPlaybackException(message));
                        }
                    } catch (ParseFailure e) {
                        // A ParseFailure or IllegalArgumentException thrown while acting on the
                        // reply is wrapped in RtspPlaybackException and reported, instead of
                        // escaping run().
                        RtspConnection.reportError(rtspClient, new RtspPlaybackException(e));
                    } catch (IllegalArgumentException e) {
                        RtspConnection.reportError(rtspClient, new RtspPlaybackException(e));
                    }
                } else {
                    // a request from the server, answered with 405
                    Matcher requestMatcher = RtspMessages.requestLinePattern.matcher(responseLines.get(0));
                    Preconditions.checkArgument(requestMatcher.matches());
                    String methodToken = requestMatcher.group(1);
                    RtspMessages.parseMethod(methodToken);
                    String requestUri = requestMatcher.group(2);
                    Uri.parse(requestUri);
                    int blankIndex = responseLines.indexOf("");
                    Preconditions.checkArgument(blankIndex > 0);
                    List<String> headerOnlyLines = responseLines.subList(1, blankIndex);
                    HeaderBuilder headerBuilder = new HeaderBuilder(7, false);
                    headerBuilder.addLines(headerOnlyLines);
                    RtspHeaderSet headers = new RtspHeaderSet(headerBuilder);
                    String separator = RtspMessages.lineSeparator;
                    List<String> bodyLines = responseLines.subList(blankIndex + 1, responseLines.size());
                    Joiner.on(separator).join(bodyLines);
                    String cseqHeader = headers.firstValue("CSeq");
                    Objects.requireNonNull(cseqHeader);
                    int sequenceNumber = Integer.parseInt(cseqHeader);
                    RtspConnection rtspSession = (RtspConnection) sender.extra;
                    String userAgent = rtspSession.userAgent;
                    String sessionId = rtspSession.sessionId;
                    // Reply headers are built from the connection's user agent, session id and the
                    // server's CSeq, and checkArgument requires the built set to contain CSeq.
                    HeaderBuilder requestBuilder = new HeaderBuilder(userAgent, sessionId, sequenceNumber);
                    RtspHeaderSet responseHeaders = new RtspHeaderSet(requestBuilder);
                    Envelope responseMessage = new Envelope(405, responseHeaders, "");
                    RtspHeaderSet responseMeta = (RtspHeaderSet) responseMessage.payload;
                    int statusResponse = responseMessage.number;
                    String responseBody = (String) responseMessage.extra;
                    boolean validResponse = (responseMeta.firstValue("CSeq") != null);
                    Preconditions.checkArgument(validResponse);
                    String reasonPhrase;
                    ImmutableList.Builder<String> lineBuilder = ImmutableList.builderWithExpectedSize(4);
                    // Maps the reply status to its RTSP reason phrase; a code missing from this
                    // table leaves the phrase null.
                    switch (statusResponse) {
                        case 200:
                            reasonPhrase = "OK";
                            break;
                        case 301:
                            reasonPhrase = "Move Permanently";
                            break;
                        case 302:
                            reasonPhrase = "Move Temporarily";
                            break;
                        case 400:
                            reasonPhrase = "Bad Request";
                            break;
                        case 401:
                            reasonPhrase = "Unauthorized";
                            break;
                        case 404:
                            reasonPhrase = "Not Found";
                            break;
                        case 405:
                            reasonPhrase = "Method Not Allowed";
                            break;
                        case 454:
                            reasonPhrase = "Session Not Found";
                            break;
                        case 455:
                            reasonPhrase = "Method Not Valid In This State";
                            break;
                        case 456:
                            reasonPhrase = "Header Field Not Valid";
                            break;
                        case 457:
                            reasonPhrase = "Invalid Range";
                            break;
                        case 461:
                            reasonPhrase = "Unsupported Transport";
                            break;
                        case 500:
                            reasonPhrase = "Internal Server Error";
                            break;
                        case 505:
                            reasonPhrase = "RTSP Version Not Supported";
                            break;
                        default:
                            reasonPhrase = null;
                            break;
                    }
                    ImmutableList<String> replyLines = null;
                    // Reply layout: the status line, one "key: value" line per header value in
                    // multimap order, an empty line, then the body. For status 405 the first line
                    // is "RTSP/1.0 405 Method Not Allowed". Without a phrase, replyLines stays
                    // null and null is written.
                    if (reasonPhrase != null) {
                        String statusLine = "RTSP/1.0 " + statusResponse + " " + reasonPhrase;
                        lineBuilder.add(statusLine);
                        ImmutableListMultimap<String, String> headersStore = responseMeta.multimap;
                        Iterator<String> iterator = headersStore.keySet().iterator();
                        while (iterator.hasNext()) {
                            String headerKey = iterator.next();
                            ImmutableList<String> headerValues = headersStore.get(headerKey);
                            int valueIndex = 0;
                            while (valueIndex < headerValues.size()) {
                                lineBuilder.add(String.format(Locale.US, "%s: %s", headerKey, headerValues.get(valueIndex)));
                                valueIndex++;
                            }
                        }
                        lineBuilder.add("");
                        lineBuilder.add(responseBody);
                        replyLines = lineBuilder.build();
                    }
                    rtspSession.writer.write(replyLines);
                    // sender.number is raised to at least one above the server's CSeq. E.g.
                    // current 5 and server CSeq 7 give 8, while current 9 stays 9.
                    int currentCSeq = sender.number;
                    sender.number = Math.max(currentCSeq, 1 + sequenceNumber);
                }
                return;
            }
            case 6: {
                // Kind 6: loads a token saved in SharedPreferences into the manager's cache. Both
                // the type name and the token string must be present, and the type name selects
                // the StoredToken factory that reads the token.
                TokenManager tokenManager = (TokenManager) this.target;
                TaskCompletionSource<Void> completer = (TaskCompletionSource<Void>) this.argument;
                TokenStorage storage = tokenManager.storage;
                String tag = TokenStorage.logger.tag;
                LazyValue prefsSupplier = storage.preferences;
                String storedTypeName = ((SharedPreferences) prefsSupplier.get()).getString("com.google.firebase.appcheck.TOKEN_TYPE", null);
                String storedJwt = ((SharedPreferences) prefsSupplier.get()).getString("com.google.firebase.appcheck.APP_CHECK_TOKEN", null);
                StoredToken storedToken = null;
                if (storedTypeName != null && storedJwt != null) {
                    try {
                        TokenType tokenType = TokenType.valueOf(storedTypeName);

                        switch (tokenType) {
                            case DEFAULT_APP_CHECK_TOKEN:
                                storedToken = StoredToken.fromDefault(storedJwt);
                                break;
                            case UNKNOWN_APP_CHECK_TOKEN:
                                storedToken = StoredToken.fromUnknown(storedJwt);
                                break;
                            default:
                                Log.e(tag, "Reached unreachable section in #retrieveAppCheckToken()", null);
                                break;
                        }

                    } catch (IllegalArgumentException e) {
                        // Any IllegalArgumentException in the try, such as valueOf on an unknown
                        // type name, is logged. Both stored keys are then removed with apply(),
                        // which commits in memory and writes to disk asynchronously.
                        String message = "Failed to parse TokenType of stored token  with type [" + storedTypeName
                                + "] with exception: " + e.getMessage();
                        Log.e(tag, message, null);
                        ((SharedPreferences) prefsSupplier.get()).edit().remove("com.google.firebase.appcheck.APP_CHECK_TOKEN")
                        .remove("com.google.firebase.appcheck.TOKEN_TYPE").apply();
                    }
                }
                // The cache is replaced only when a token was loaded. The completion source gets a
                // null result on every path that reaches here, whether or not a token was found.
                if (storedToken != null) {
                    tokenManager.cachedToken = storedToken;
                }
                completer.setResult(null);
                return;
            }
            case 7: {
                // Kind 7: the latch is counted down in finally, so a thread awaiting it is
                // released even when the task throws.
                LatchedTask waiter = (LatchedTask) this.target;
                CountDownLatch latch = (CountDownLatch) this.argument;
                try {
                    waiter.run();
                } finally {
                    latch.countDown();
                }
                return;
            }
            case 8:
                ((MethodChannel.Result) this.target).success(this.argument);
                return;
            case 9: {
                // Kind 9: passes the surface request to its consumer.
                SurfaceRequestConsumer consumer = (SurfaceRequestConsumer) this.target;
                SurfaceOrder surfaceRequest = (SurfaceOrder) this.argument;
                consumer.accept(surfaceRequest);
                return;
            }
            case 10: {
                // Kind 10: passes the argument to the consumer without a cast.
                ValueConsumer callback = (ValueConsumer) this.target;
                callback.accept(this.argument);
                return;
            }
            case 11:
                ((ProgressiveLoader) this.target).setPositionMap((PositionMap) this.argument);
                return;
            case 12:
                ((FutureCollector) this.target).onFutureCompleted((ListenableFuture) this.argument);
                return;
            case 13:
                ((FutureCollector) this.target).onCollection((ImmutableCollection) this.argument);
                return;
            case 14: {
                // Kind 14: a provider can be supplied once. The first call swaps out the waiting
                // handler and stores the provider under the object's lock, then calls the handler
                // outside that lock. Once provided no longer equals unset, a further call throws
                // IllegalStateException.
                DeferredProvider deferred = (DeferredProvider) this.target;
                ValueProvider provider = (ValueProvider) this.argument;
                if (deferred.provided == DeferredProvider.unset) {
                    DeferredHandler handler;
                    synchronized (deferred) {
                        handler = deferred.pendingHandler;
                        deferred.pendingHandler = null;
                        deferred.provided = provider;
                    }
                    // The pending handler is handed the provider; a null one throws
                    // NullPointerException.
                    handler.handle(provider);
                } else {
                    throw new IllegalStateException("provide() can be called only once.");
                }
                return;
            }
            case 15: {
                // Kind 15: while resolvedValues is null, the provider is queued in
                // pendingProviders. Once resolvedValues exists, the provider's value is fetched
                // immediately and added. Both the check and the add happen under the set's lock.
                LazyProviderSet providerSet = (LazyProviderSet) this.target;
                ValueProvider provider = (ValueProvider) this.argument;
                synchronized (providerSet) {
                    if (providerSet.resolvedValues == null) {
                        providerSet.pendingProviders.add(provider);
                    } else {
                        providerSet.resolvedValues.add(provider.get());
                    }
                }
                return;
            }
            case 16: {
                // Kind 16: the entry's key is the handler that receives the event; the entry's
                // value is never read.
                Map.Entry dispatchEntry = (Map.Entry) this.target;
                Event event = (Event) this.argument;
                EventHandler listener = (EventHandler) dispatchEntry.getKey();
                listener.handle(event);
                return;
            }
            case 17:
                ((MethodChannel.Result) this.target).error("IllegalStateException", "Caught IllegalStateException: " + ((IllegalStateException) this.argument).getMessage(), null);
                return;
            case 18:
                runWithPriority();
                return;
            case 19:
                callAndSetResult();
                return;
            case 20:
                runAndRelease();
                return;
            case 21:
                runStep();
                return;
            case 22:
                finishJob();
                return;
            case 23:
                runAndDecrement();
                return;
            case 24:
                deleteApp();
                return;
            case 25:
                notifyCaptureAborted();
                return;
            case 26:
                notifySessionClosed();
                return;
            case 27:
                releaseSurfaces();
                return;
            case 28:
                runWithFlag();
                return;
            default: {
                // Any kind without its own case: creates a surface for the output on the manager's
                // executor, with a SurfaceCallback built from 2, the manager and the output. The
                // surface is attached to the renderer and stored in surfaces under the output.
                OutputManager outputManager = (OutputManager) this.target;
                SurfaceOutput output = (SurfaceOutput) this.argument;
                SurfaceCallback callback = new SurfaceCallback(2, outputManager, output);
                Surface surface = output.createSurface(outputManager.executor, callback);
                outputManager.renderer.attachSurface(surface);
                outputManager.surfaces.put(output, surface);
            }
        }
    }
}
