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
import channel.ErrorReply;
import channel.SuccessReply;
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
import instances.InstanceRegistry;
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
import threads.TaskResult;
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

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.regex.Matcher;

/**
 * Runnable that performs one of several small tasks, chosen by its kind code.
 */
public final class TaskRunnable implements Runnable {
    /**
     * Selects the branch in run(). target and argument must have the types that branch casts them
     * to, or run() throws ClassCastException.
     */
    public final int kind;
    public final Object target;
    public final Object argument;

    public TaskRunnable(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    /**
     * Always uses kind 12; the int parameter is ignored.
     */
    public TaskRunnable(FutureCollector aggregator, int t, ListenableFuture<?> listenableFuture) {
        this.kind = 12;
        this.target = aggregator;
        this.argument = listenableFuture;
    }

    /**
     * Marks the current thread as inside a task while the command runs. remove() in finally clears
     * the mark even when the command throws, so a pooled thread does not keep it.
     */
    private void runWithFlag() {
        FlaggedExecutor th = (FlaggedExecutor) this.target;
        Runnable command = (Runnable) this.argument;
        ThreadLocal<Boolean> threadState = th.insideTask;
        threadState.set(true);
        try {
            command.run();
        } finally {
            threadState.remove();
        }
    }

    /**
     * The surface is released before the texture.
     */
    private void releaseSurfaces() {
        Surface surfaceParam = (Surface) this.target;
        SurfaceTexture surfaceTextureParam = (SurfaceTexture) this.argument;
        surfaceParam.release();
        surfaceTextureParam.release();
    }

    private void invokeCallback() {
        SessionRegistry surfaceTool = (SessionRegistry) this.target;
        SessionEntry callback = (SessionEntry) this.argument;
        surfaceTool.onSessionClosed(callback);
    }

    private void notifyCaptureAborted() {
        CaptureCallbackAdapter callback = (CaptureCallbackAdapter) this.target;
        CameraCaptureSession session = (CameraCaptureSession) this.argument;
        callback.delegate.onCaptureSequenceAborted(session, -1);
    }

    /**
     * An IllegalStateException from delete() is ignored and still counts as success. Any other
     * exception, including one from getInstance, fails the task.
     */
    private void runFileTask() {
        String fileName = (String) this.target;
        TaskCompletionSource<Void> completionSource = (TaskCompletionSource<Void>) this.argument;
        HashMap registry = InstanceRegistry.instances;
        try {
            AppHandle app = AppHandle.getInstance(fileName);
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
     * The running count is decremented and the group notified under one lock, even when the task
     * throws.
     */
    private void runAndDecrement() {
        Runnable task = (Runnable) this.target;
        JobGroup group = (JobGroup) this.argument;
        HashMap registry = JobRunner.runners;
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
     * Does nothing after shutdown. The jobs finished earlier are copied before this job is added,
     * and each of them is reevaluated after this job.
     */
    private void updateState() {
        JobQueue manager = (JobQueue) this.target;
        Job event = (Job) this.argument;
        synchronized (manager) {
            if (manager.shutdown) {
                return;
            }
            HashSet previousReady = new HashSet(manager.finished);
            manager.pending.remove(event);
            manager.finished.add(event);
            JobStep parent = event.step;
            Holder parentTask;
            // The active entry is dropped only when the job has a step whose owner is missing or
            // whose group is no longer running. A job without a step removes nothing.
            if (parent == null || (parentTask = parent.owner) == null || !((JobGroup) parentTask.value).isRunning()) {
                Integer parentId = null;
                JobStep parentDispatcher = event.step;
                if (parentDispatcher != null) {
                    parentId = parentDispatcher.id();
                }
                if (parentId != null) {
                    HashMap progressMap = manager.activeById;
                    JobStep parentDispatcher2 = event.step;
                    Integer id2 = null;
                    if (parentDispatcher2 != null) {
                        id2 = parentDispatcher2.id();
                    }
                    progressMap.remove(id2);
                }
            }
            manager.reevaluate(event);
            for (Job child : (HashSet<Job>) previousReady) {
                manager.reevaluate(child);
            }
        }
    }

    /**
     * The step is stored and completion runs only after the body returns. If the body throws,
     * neither happens.
     */
    private void dispatchPending() {
        Job coordinator = (Job) this.target;
        JobStep dispatcher = (JobStep) this.argument;
        coordinator.getClass();
        dispatcher.body.run();
        coordinator.step = dispatcher;
        coordinator.completion.run();
    }

    /**
     * The permit is released and the next task scheduled in finally, so a throwing task cannot
     * stall the queue. Release comes first so the next task can obtain the permit.
     */
    private void runAndRelease() {
        SerialExecutor v = (SerialExecutor) this.target;
        Runnable r = (Runnable) this.argument;
        Semaphore s = v.permits;
        try {
            r.run();
        } finally {
            s.release();
            v.scheduleNext();
        }
    }

    /**
     * Any Exception from the callable becomes the holder's failure. An Error leaves the holder
     * unset and propagates.
     */
    private void callAndSetResult() {
        Callable<?> callable = (Callable<?>) this.target;
        ResultHolder completer = (TaskResult) ((Holder) this.argument).value;
        try {
            Object result = callable.call();
            completer.setValue(result);
        } catch (Exception e) {
            completer.setFailure(e);
        }
    }

    /**
     * Priority and policy are applied to the current thread and not restored, so they stay in
     * effect for whatever runs on it next. A null policy leaves the current one in place.
     */
    private void runWithPriority() {
        ThreadSettings handler = (ThreadSettings) this.target;
        Runnable runnable = (Runnable) this.argument;
        int priority = handler.priority;
        StrictMode.ThreadPolicy threadPolicy = handler.threadPolicy;
        android.os.Process.setThreadPriority(priority);
        if (threadPolicy != null) {
            StrictMode.setThreadPolicy(threadPolicy);
        }
        runnable.run();
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0: {
                ReleaseTracker mapper = (ReleaseTracker) this.target;
                TrackedUse key = (TrackedUse) this.argument;
                synchronized (mapper.usersLock) {
                    mapper.users.remove(key);
                    // The release completes only when the last user leaves. Both fields are then
                    // cleared, so a later use needs a new future.
                    if (mapper.users.isEmpty()) {
                        // getClass() throws NullPointerException if the set becomes empty while no
                        // completer is held.
                        mapper.releaseCompleter.getClass();
                        mapper.releaseCompleter.complete(null);
                        mapper.releaseCompleter = null;
                        mapper.releaseFuture = null;
                    }
                }
                return;
            }
            case 1: {
                TrackedSurface surface = (TrackedSurface) this.target;
                String stackTrace = (String) this.argument;
                try {
                    // Blocks until the surface terminates, so this must not run on a thread that
                    // completes that future. A normal termination decrements the active count
                    // once.
                    surface.terminationFuture.get();
                    surface.logCounts(TrackedSurface.activeCount.decrementAndGet(), TrackedSurface.totalCount.get(), "Surface terminated");
                } catch (Exception e) {
                    Logs.logError("DeferrableSurface", "Unexpected surface termination for " + surface + "\nStack Trace:\n" + stackTrace);
                    // The state lock is held while closed and use count are read for the message.
                    // The exception keeps the original failure as its cause.
                    synchronized (surface.stateLock) {
                        throw new IllegalArgumentException(String.format("DeferrableSurface %s [closed: %b, use_count: %s] terminated with unexpected exception.", surface, surface.closed, Integer.valueOf(surface.useCount)), e);
                    }
                }
                return;
            }
            case 2:
                ((IntentHandler) this.target).onIntent((Intent) this.argument);
                return;
            case 3: {
                ValueSource process = (ValueSource) this.target;
                TaskCompletionSource<Object> completer = (TaskCompletionSource<Object>) this.argument;
                try {
                    final Object resultValue = process.compute();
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
                ResponseDispatcher rtspResponseProcessor = (ResponseDispatcher) this.target;
                List<String> responseLines = (ImmutableList) this.argument;
                RtspConnection rtspClient = (RtspConnection) rtspResponseProcessor.client;
                rtspClient.getClass();
                Envelope transport = rtspClient.sender;
                SparseArray pendingRequests = rtspClient.pendingRequests;
                // The status line is tested first. Anything that fails to match is treated as a
                // request from the server and must match the request-line pattern instead.
                if (RtspMessages.statusLinePattern.matcher(responseLines.get(0)).matches()) {
                    // a response to one of our own requests
                    Matcher statusMatcher = RtspMessages.statusLinePattern.matcher(responseLines.get(0));
                    Preconditions.checkArgument(statusMatcher.matches());
                    String statusCodeStr = statusMatcher.group(1);
                    statusCodeStr.getClass();
                    // This parsing happens outside the try below, so a malformed status code or
                    // CSeq throws out of run() instead of being reported on the connection.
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
                    String cseqHeader = headers.firstValue("CSeq");
                    cseqHeader.getClass();
                    int sequenceNumber = Integer.parseInt(cseqHeader);
                    SessionListener logger = rtspClient.listener;
                    // A response whose CSeq matches no pending request is dropped. The entry is
                    // removed before handling, so a repeated response to the same CSeq is dropped
                    // as well.
                    PendingRequest pendingRequest = (PendingRequest) pendingRequests.get(sequenceNumber);
                    if (pendingRequest == null) {
                        return;
                    }
                    pendingRequests.remove(sequenceNumber);
                    int requestMethod = pendingRequest.method;
                    // Only ParseFailure and IllegalArgumentException are turned into reported
                    // errors below. Any other exception, such as the IllegalStateException for an
                    // unexpected method, leaves run().
                    try {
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
                                    rtspResponseProcessor.onDescribeResponse(new ResponseDispatcher(2, headers, SdpParser.parseSdp(body)));
                                    break;
                                case 4:
                                    String methodsHeader = headers.firstValue("Public");
                                    List<Integer> publicMethods = ImmutableList.copyOf(RtspMessages.parsePublicMethods(methodsHeader));
                                    // Once a keep-alive exists this response is ignored, so the
                                    // follow-up request goes out only before that point.
                                    if (rtspClient.keepAlive != null) {
                                        break;
                                    }
                                    // An empty method list is taken as supporting everything. The
                                    // follow-up request is skipped only when the list is non-empty
                                    // and lacks 2.
                                    if (!publicMethods.isEmpty() && !publicMethods.contains(2)) {
                                        logger.onRequestFailed("DESCRIBE not supported.", null);
                                        break;
                                    }
                                    Uri uri = rtspClient.uri;
                                    String sessionId = rtspClient.sessionId;
                                    transport.getClass();
                                    transport.send(transport.buildRequest(2, sessionId, ImmutableMap.of("Accept", "application/sdp"), uri));
                                    break;
                                case 5:
                                    rtspResponseProcessor.onPauseResponse();
                                    break;
                                case 6:
                                    PlaybackRange playbackRange;
                                    String rangeHeader = headers.firstValue("Range");
                                    // Without a Range header the default range supplies the start
                                    // position.
                                    if (rangeHeader == null) {
                                        playbackRange = PlaybackRange.defaultRange;
                                    } else {
                                        playbackRange = PlaybackRange.fromHeader(rangeHeader);
                                    }
                                    ImmutableList rtpInfoEntries;
                                    try {
                                        String rtpInfoHeader = headers.firstValue("RTP-Info");
                                        // A missing or unparsable RTP-Info header yields an empty
                                        // list rather than an error, so playback still starts.
                                        if (rtpInfoHeader == null) {
                                            rtpInfoEntries = ImmutableList.of();
                                        } else {
                                            rtpInfoEntries = RtpInfoParser.parseRtpInfo(rtspClient.uri, rtpInfoHeader);
                                        }
                                    } catch (ParseFailure e) {
                                        rtpInfoEntries = ImmutableList.of();
                                    }
                                    ImmutableList rtpDescriptions = ImmutableList.copyOf(rtpInfoEntries);
                                    // Only states 1 and 2 may move to 2 here; checkState rejects
                                    // any other state before the session is marked.
                                    boolean playable = (rtspClient.state == 1 || rtspClient.state == 2);
                                    Preconditions.checkState(playable);
                                    rtspClient.state = 2;
                                    if (rtspClient.keepAlive == null) {
                                        // The keep-alive fires at half the session timeout, so a
                                        // timeout of 60000 ms gives a request every 30000 ms. It
                                        // is created only once, and later responses of this kind
                                        // reuse the running timer.
                                        long keepAliveInterval = rtspClient.timeoutMs / 2;
                                        KeepAliveTimer poller = new KeepAliveTimer(rtspClient, keepAliveInterval);
                                        rtspClient.keepAlive = poller;
                                        if (!poller.started) {
                                            poller.started = true;
                                            poller.handler.postDelayed((Runnable) poller, keepAliveInterval);
                                        }
                                    }
                                    rtspClient.pendingSeekPositionUs = -9223372036854775807L;
                                    rtspClient.playbackListener.onPlaybackStarted(MediaUtil.msToUs(playbackRange.startMs), rtpDescriptions);
                                    break;
                                case 10:
                                    String sessionHeader = headers.firstValue("Session");
                                    String transportHeader = headers.firstValue("Transport");
                                    if (sessionHeader == null || transportHeader == null) {
                                        throw ParseFailure.malformed("Missing mandatory session or transport header", null);
                                    }
                                    TimedValue sessionInfo = RtspMessages.parseSessionHeader(sessionHeader);
                                    // Setup is accepted in any state except -1 and always leaves
                                    // the connection in state 1 with the new session id and
                                    // timeout.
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
                            // Authentication is retried at most once per connection. Without
                            // credentials, or after one retry, the 401 is reported as an error.
                            if (rtspClient.credentials != null && !rtspClient.authRetried) {
                                ImmutableList<String> challenges = headers.multimap.get(RtspHeaderSet.canonicalName("WWW-Authenticate"));
                                if (challenges.isEmpty()) {
                                    throw ParseFailure.malformed("Missing WWW-Authenticate header in a 401 response.", null);
                                }
                                int index = 0;
                                // Picks the first challenge with scheme 2. If none has it, the
                                // last challenge parsed stays in authInfo and is still used for
                                // the retry.
                                while (index < challenges.size()) {
                                    String nextChallenge = challenges.get(index);
                                    rtspClient.authInfo = RtspMessages.parseAuthChallenge(nextChallenge);
                                    if (rtspClient.authInfo.scheme == 2) {
                                        break;
                                    }
                                    index++;
                                }
                                transport.resendWithAuth();
                                rtspClient.authRetried = true;
                            } else {
                                String message = RtspMessages.methodName(requestMethod) + " " + statusCode;
                                RtspConnection.reportError(rtspClient, new RtspPlaybackException(message));
                            }
                        } else if (statusCode == 461) {
                            String message = RtspMessages.methodName(requestMethod) + " " + statusCode;
                            String transportHeader = pendingRequest.headers.firstValue("Transport");
                            // getClass() throws NullPointerException when the original request had
                            // no Transport header, and that exception is not caught below.
                            transportHeader.getClass();
                            // Only a failed request of method 10 over a transport without "TCP" is
                            // reported as a UdpTransportException; everything else gets the
                            // generic error.
                            RtspConnection.reportError(rtspClient,
                                    requestMethod == 10 && !transportHeader.contains("TCP") ? new UdpTransportException(message)
                                    : new RtspPlaybackException(message));
                        } else if (statusCode == 301 || statusCode == 302) {
                            // State -1 is kept across a redirect. Any other state goes back to 0
                            // before the request is resent to the new location.
                            if (rtspClient.state != -1) {
                                rtspClient.state = 0;
                            }
                            String location = headers.firstValue("Location");
                            if (location == null) {
                                logger.onRequestFailed("Redirection without new location.", null);
                            } else {
                                // The URI is replaced by the Location value before its credentials
                                // are read. Credentials already held are kept when the new URI
                                // carries none.
                                Credentials credentials = RtspMessages.parseCredentials(rtspClient.uri = Uri.parse(location));
                                if (credentials != null) {
                                    rtspClient.credentials = credentials;
                                }
                                Uri uri = rtspClient.uri;
                                String sessionId = rtspClient.sessionId;
                                transport.getClass();
                                transport.send(transport.buildRequest(2, sessionId, ImmutableMap.of("Accept", "application/sdp"), uri));
                            }
                        } else {
                            String headerName = RtspMessages.methodName(requestMethod);
                            StringBuilder messageBuilder = new StringBuilder();
                            messageBuilder.append(headerName);
                            messageBuilder.append(" ");
                            messageBuilder.append(statusCode);
                            String message = messageBuilder.toString();
                            RtspConnection.reportError(rtspClient, new RtspPlaybackException(message));
                        }
                    } catch (ParseFailure e) {
                        RtspConnection.reportError(rtspClient, new RtspPlaybackException(e));
                    } catch (IllegalArgumentException e) {
                        RtspConnection.reportError(rtspClient, new RtspPlaybackException(e));
                    }
                } else {
                    // a request from the server, answered with 405
                    Matcher requestMatcher = RtspMessages.requestLinePattern.matcher(responseLines.get(0));
                    Preconditions.checkArgument(requestMatcher.matches());
                    String methodToken = requestMatcher.group(1);
                    methodToken.getClass();
                    // The method, URI and body of the server's request are parsed only to validate
                    // them. Their results are not used, and every such request is answered with
                    // 405.
                    RtspMessages.parseMethod(methodToken);
                    String requestUri = requestMatcher.group(2);
                    requestUri.getClass();
                    Uri.parse(requestUri);
                    int blankIndex = responseLines.indexOf("");
                    Preconditions.checkArgument(blankIndex > 0);
                    List<String> headerOnlyLines = responseLines.subList(1, blankIndex);
                    HeaderBuilder headerBuilder = new HeaderBuilder(7, false);
                    headerBuilder.addLines(headerOnlyLines);
                    RtspHeaderSet headers = new RtspHeaderSet(headerBuilder);
                    String separator = RtspMessages.lineSeparator;
                    List<String> bodyLines = responseLines.subList(blankIndex + 1, responseLines.size());
                    Joiner bodyParser = Joiner.on(separator);
                    bodyParser.join(bodyLines);
                    String cseqHeader = headers.firstValue("CSeq");
                    cseqHeader.getClass();
                    int sequenceNumber = Integer.parseInt(cseqHeader);
                    RtspConnection rtspSession = (RtspConnection) transport.extra;
                    String header1 = rtspSession.userAgent;
                    String header2 = rtspSession.sessionId;
                    // The reply carries the server's own CSeq so the server can match it to its
                    // request.
                    HeaderBuilder requestBuilder = new HeaderBuilder(header1, header2, sequenceNumber);
                    RtspHeaderSet responseHeaders = new RtspHeaderSet(requestBuilder);
                    Envelope responseMessage = new Envelope(405, responseHeaders, "");
                    RtspHeaderSet responseMeta = (RtspHeaderSet) responseMessage.payload;
                    int statusResponse = responseMessage.number;
                    String responseBody = (String) responseMessage.extra;
                    // A reply without a CSeq header is rejected before anything is written.
                    boolean validResponse = (responseMeta.firstValue("CSeq") != null);
                    Preconditions.checkArgument(validResponse);
                    String reasonPhrase;
                    ImmutableList.Builder<String> reasonHeap = ImmutableList.builderWithExpectedSize(4);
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
                    // Stays null when the status has no reason phrase in the table; 405 always has
                    // one here.
                    ImmutableList<String> responseLines2 = null;
                    if (reasonPhrase != null) {
                        String deviceInfo = MediaUtil.deviceInfo;
                        Locale locale = Locale.US;
                        // Builds, for example, "RTSP/1.0 405 Method Not Allowed", then one "Name:
                        // value" line per header value, a blank line, and the body, which is empty
                        // here.
                        String statusLine = "RTSP/1.0 " + statusResponse + " " + reasonPhrase;
                        reasonHeap.add(statusLine);
                        ImmutableListMultimap<String, String> headersStore = responseMeta.multimap;
                        Iterator<String> iterator = headersStore.keySet().iterator();
                        while (iterator.hasNext()) {
                            String headerKey = iterator.next();
                            ImmutableList<String> headerValues = headersStore.get(headerKey);
                            int valueIndex = 0;
                            while (valueIndex < headerValues.size()) {
                                Object[] formatArgs = new Object[]{headerKey, headerValues.get(valueIndex)};
                                Locale formatLocale = Locale.US;
                                String headerLine = String.format(formatLocale, "%s: %s", formatArgs);
                                reasonHeap.add(headerLine);
                                valueIndex++;
                            }
                        }
                        reasonHeap.add("");
                        reasonHeap.add(responseBody);
                        responseLines2 = reasonHeap.build();
                    }
                    rtspSession.writer.write(responseLines2);
                    int currentCSeq = transport.number;
                    // Keeps the own request counter above every CSeq the server has used. With a
                    // counter of 5 and a server CSeq of 9, the next own request gets 10; a server
                    // CSeq of 3 leaves 5 unchanged.
                    transport.number = Math.max(currentCSeq, 1 + sequenceNumber);
                }
                return;
            }
            case 6: {
                TokenManager firebaseApp = (TokenManager) this.target;
                TaskCompletionSource<Void> completer = (TaskCompletionSource<Void>) this.argument;
                TokenStorage tokenProvider = firebaseApp.storage;
                String tag = TokenStorage.logger.tag;
                LazyValue prefsSupplier = tokenProvider.preferences;
                String storedTypeName = ((SharedPreferences) prefsSupplier.get()).getString("com.google.firebase.appcheck.TOKEN_TYPE", null);
                String storedJwt = ((SharedPreferences) prefsSupplier.get()).getString("com.google.firebase.appcheck.APP_CHECK_TOKEN", null);
                StoredToken storedToken = null;
                // Both the type and the token must be stored. If either is missing, nothing is
                // loaded and the cache stays as it was.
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
                        // An unknown type name makes valueOf throw. Both stored keys are then
                        // removed so the bad entry is not read again.
                        String message = "Failed to parse TokenType of stored token  with type [" + storedTypeName
                                + "] with exception: " + e.getMessage();
                        Log.e(tag, message, null);
                        ((SharedPreferences) prefsSupplier.get()).edit().remove("com.google.firebase.appcheck.APP_CHECK_TOKEN")
                        .remove("com.google.firebase.appcheck.TOKEN_TYPE").apply();
                    }
                }
                // The cached token is replaced only when one was loaded.
                if (storedToken != null) {
                    firebaseApp.cachedToken = storedToken;
                }
                // The task completes with a null result even when no token was found or parsing
                // failed.
                completer.setResult((Void) null);
                return;
            }
            case 7: {
                LatchedTask waiter = (LatchedTask) this.target;
                CountDownLatch latch = (CountDownLatch) this.argument;
                // The latch counts down even when the task throws, so a waiting thread is never
                // left blocked.
                try {
                    waiter.run();
                } finally {
                    latch.countDown();
                }
                return;
            }
            case 8:
                ((SuccessReply) this.target).success(this.argument);
                return;
            case 9: {
                SurfaceRequestConsumer surfaceSupplier = (SurfaceRequestConsumer) this.target;
                SurfaceOrder surfaceRequest = (SurfaceOrder) this.argument;
                surfaceSupplier.accept(surfaceRequest);
                return;
            }
            case 10: {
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
                DeferredProvider session = (DeferredProvider) this.target;
                ValueProvider provider = (ValueProvider) this.argument;
                // provide() may succeed only once. The pending handler is taken and the provider
                // stored under one lock, so no other thread sees one change without the other.
                if (session.provided == DeferredProvider.unset) {
                    DeferredHandler handler;
                    synchronized (session) {
                        handler = session.pendingHandler;
                        session.pendingHandler = null;
                        session.provided = provider;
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
                LazyProviderSet providerMap = (LazyProviderSet) this.target;
                ValueProvider provider = (ValueProvider) this.argument;
                // Before resolution, providers are queued. Afterwards they are resolved at once,
                // and provider.get() runs while the set's lock is held.
                synchronized (providerMap) {
                    if (providerMap.resolvedValues == null) {
                        providerMap.pendingProviders.add(provider);
                    } else {
                        providerMap.resolvedValues.add(provider.get());
                    }
                }
                return;
            }
            case 16: {
                Map.Entry dispatchEntry = (Map.Entry) this.target;
                Event event = (Event) this.argument;
                // The handler is the entry's key; its value plays no part here.
                EventHandler listener = (EventHandler) dispatchEntry.getKey();
                listener.handle(event);
                return;
            }
            case 17:
                ((ErrorReply) this.target).error("IllegalStateException", "Caught IllegalStateException: " + ((IllegalStateException) this.argument).getMessage(), (Object) null);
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
                dispatchPending();
                return;
            case 22:
                updateState();
                return;
            case 23:
                runAndDecrement();
                return;
            case 24:
                runFileTask();
                return;
            case 25:
                notifyCaptureAborted();
                return;
            case 26:
                invokeCallback();
                return;
            case 27:
                releaseSurfaces();
                return;
            case 28:
                runWithFlag();
                return;
            // Every kind outside 0 to 28 lands here.
            default: {
                OutputManager surfaceProvider = (OutputManager) this.target;
                SurfaceOutput socketReadiness = (SurfaceOutput) this.argument;
                SurfaceCallback socketHandle = new SurfaceCallback(2, surfaceProvider, socketReadiness);
                Surface socketSurface = socketReadiness.createSurface(surfaceProvider.executor, socketHandle);
                surfaceProvider.renderer.attachSurface(socketSurface);
                // The surface is recorded only after it is attached. If createSurface or
                // attachSurface throws, the map stays unchanged.
                surfaceProvider.surfaces.put(socketReadiness, socketSurface);
            }
        }
    }
}
