/*
 * State of a shared resource: its current users, an object to lock around that set, and the
 * completer and future that signal its release.
 */
package app.task;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.HashSet;
import java.util.Set;

import futures.FutureCompleter;

/** A resource released when its last user leaves; releaseFuture completes then. */
public final class ReleaseTracker {
    public final Object usersLock = new Object();
    public final Set<TrackedUse> users = new HashSet<>();
    public FutureCompleter releaseCompleter;
    public ListenableFuture<Object> releaseFuture;
}
