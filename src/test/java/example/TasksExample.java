package example;

import android.net.Uri;

import app.task.TaskRunnable;
import com.google.common.collect.ImmutableList;
import listeners.SessionListener;
import responses.ResponseDispatcher;
import rtsp.RtspConnection;
import threads.SerialExecutor;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Two tasks run in order by a SerialExecutor (kind 20) on a pool, then an RTSP connection started
 * and fed a server's answers (kind 5), printing what it writes and reports.
 */
@RunWith(RobolectricTestRunner.class)
public class TasksExample {
    @Test
    public void run() throws InterruptedException {
        ExecutorService pool = Executors.newFixedThreadPool(2);
        SerialExecutor serial = new SerialExecutor(pool);
        serial.execute(() -> System.out.println("first task, on " + Thread.currentThread().getName()));
        CountDownLatch done = new CountDownLatch(1);
        serial.execute(() -> {
            System.out.println("second task, after the first, on " + Thread.currentThread().getName());
            done.countDown();
        });
        done.await(5, TimeUnit.SECONDS);
        pool.shutdown();

        OutputStream server = new OutputStream() {
            @Override
            public void write(int b) {
            }

            @Override
            public void write(byte[] bytes, int offset, int length) {
                System.out.println("client writes:\n  " + new String(bytes, offset, length, StandardCharsets.UTF_8).trim().replace("\r\n", "\n  "));
            }
        };
        SessionListener listener = new SessionListener() {
            @Override
            public void onRequestFailed(String message, Throwable error) {
                System.out.println("request failed: " + message);
            }

            @Override
            public void onPlaybackStarted(long startUs, List<?> rtpInfo) {
                System.out.println("playback started at " + startUs + " us, RTP-Info " + rtpInfo.size() + " stream(s)");
            }
        };
        RtspConnection connection = new RtspConnection(Uri.parse("rtsp://camera.test/live"), listener, listener, server);
        ResponseDispatcher dispatcher = new ResponseDispatcher(1, connection, null);
        connection.start();
        String[][] answers = {
            {"RTSP/1.0 200 OK", "CSeq: 0", "Public: OPTIONS, DESCRIBE, SETUP, PLAY, TEARDOWN", ""},
            {"RTSP/1.0 200 OK", "CSeq: 1", "", "v=0", "s=Camera", "m=video 0 RTP/AVP 96", "a=control:track1"},
            {"GET_PARAMETER rtsp://camera.test/live RTSP/1.0", "CSeq: 7", ""},
            {"RTSP/1.0 200 OK", "CSeq: 2", "Session: 12345678;timeout=60", "Transport: RTP/AVP;unicast", ""},
            {"RTSP/1.0 200 OK", "CSeq: 8", "Range: npt=0.000-", "RTP-Info: url=track1;seq=1", ""},
        };
        for (String[] answer : answers) {
            System.out.println("server sends: " + answer[0]);
            new TaskRunnable(5, dispatcher, ImmutableList.copyOf(answer)).run();
        }
        System.out.println("state " + connection.state + ", keep-alive started: " + connection.keepAlive.started);
    }
}
