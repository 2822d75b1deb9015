/*
 * Checks the download manager end to end against a local HttpServer that serves a 200 KB block of
 * seeded random bytes and records the Range header of each request. The handler for "/" shapes
 * each case by path and by request order: the first plain request stalls half way until the done
 * latch opens, the first /drop.apk request breaks off after 10000 bytes, later requests get the
 * rest from the asked offset, and /gone.apk answers 404. EventBus subscribers collect task states
 * and open the progress latch. Tests can therefore wait for the first progress event before they
 * save, reload and resume a task.
 */
package dalmeno.download.newdownload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TKDownloadManagerTest {

    private final byte[] file = new byte[200 * 1024];
    private final List<String> ranges = new CopyOnWriteArrayList<>();
    private final List<TKDownloadTaskState> states = new CopyOnWriteArrayList<>();
    /**
     * Opened by the first progress event; the resume test waits on it so the task is mid-download
     * before its state is saved.
     */
    private final CountDownLatch progress = new CountDownLatch(1);
    /**
     * No test counts it down: it holds the stalled first response open until stopServer opens it
     * or 20 seconds pass.
     */
    private final CountDownLatch done = new CountDownLatch(1);
    private HttpServer server;

    @Subscribe
    public void onState(TKDownloadMessages.TKDownloadMessageTaskStateChanged msg) {
        if (msg.task != null) states.add(msg.task.getState());
    }

    @Subscribe
    public void onProgress(TKDownloadMessages.TKDownloadMessageTaskProgress msg) {
        progress.countDown();
    }

    @Before
    public void startServer() throws Exception {
        // Seed 3 gives the same content on every run, and nextBytes fills the whole array.
        new Random(3).nextBytes(file);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            ranges.add(range);
            // Takes the text between "bytes=" and the last character, so it expects the open-ended
            // form: "bytes=102400-" gives 102400 and "bytes=0-" gives 0.
            int from = Integer.parseInt(range.substring("bytes=".length(), range.length() - 1));
            if (from > 0) {
                ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (file.length - 1) + "/" + file.length);
            }
            // 206 for a resume and 200 from the start; the length counts only the bytes from the
            // offset on, for example 204800 - 102400 = 102400.
            ex.sendResponseHeaders(from > 0 ? 206 : 200, file.length - from);
            OutputStream out = ex.getResponseBody();
            boolean drop = ex.getRequestURI().getPath().equals("/drop.apk");
            // ranges holds every request of the current test, so only the very first request in
            // the drop test breaks off; its retry falls through to the last branch and gets the
            // bytes from its offset.
            if (drop && ranges.size() == 1) {
                // the line drops early, before the app has written anything to the file
                out.write(file, 0, 10000);
                out.flush();
                throw new java.io.IOException("dropped");
            } else if (from == 0 && !drop) {
                // the first answer stops half way and stays open, as on a slow line
                out.write(file, 0, file.length / 2);
                out.flush();
                try {
                    // Keeps the response unfinished, so the task is still downloading while the
                    // test saves and reloads it.
                    done.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
            } else {
                out.write(file, from, file.length - from);
            }
            ex.close();
        });
        // The longer context path wins over "/", so requests for /gone.apk never reach the handler
        // above.
        server.createContext("/gone.apk", ex -> {
            // A length of -1 sends no body.
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        server.start();
        TKDownloadDB.SetApplicationContext(RuntimeEnvironment.getApplication());
        EventBus.getDefault().register(this);
    }

    @After
    public void stopServer() {
        EventBus.getDefault().unregister(this);
        // Opened before the server stops, so a handler still waiting on the latch can return.
        done.countDown();
        server.stop(0);
    }

    @Test
    public void downloadsSavesMidwayRestoresAsPausedAndResumesWithRange() throws Exception {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk";
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "app.apk");
        TKDownloadManager manager = TKDownloadManager.Instance();
        manager.AddTask(new TKDownloadTask("7", url, apk.getPath(), 0, TKAppInfo.createApp("app", "", url, "pkg", "7", 0)));

        assertTrue(progress.await(10, TimeUnit.SECONDS));
        assertEquals("bytes=0-", ranges.get(0));
        assertTrue(states.contains(TKDownloadTaskState.Downloading));

        // the app stops mid-download and later loads its saved tasks
        manager.SaveState(true);
        manager.LoadState();
        TKDownloadTask task = manager.getTaskById("7");
        assertEquals(TKDownloadTaskState.Paused, task.getState());
        long saved = task.getCompletedSize();
        // The server sent only the first half, so the kept size can't exceed 102400 bytes.
        assertTrue(saved > 0 && saved <= file.length / 2);

        manager.StartTask(task);
        for (int i = 0; i < 200 && task.getState() != TKDownloadTaskState.Complete; i++) {
            Thread.sleep(50);
        }
        assertEquals(TKDownloadTaskState.Complete, states.get(states.size() - 1));
        // The resumed request must ask from exactly the byte count that was restored.
        assertEquals("bytes=" + saved + "-", ranges.get(1));
        assertArrayEquals(file, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void aTaskRetriedAfterTheLineDropsGetsTheWholeFileOnce() throws Exception {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/drop.apk";
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "drop.apk");
        TKDownloadManager manager = TKDownloadManager.Instance();
        TKDownloadTask task = new TKDownloadTask("10", url, apk.getPath(), 0, TKAppInfo.createApp("drop", "", url, "pkg", "10", 0));
        manager.AddTask(task);
        // Polls up to 200 × 50 ms, about 10 seconds.
        for (int i = 0; i < 200 && task.getState() != TKDownloadTaskState.Failed; i++) {
            Thread.sleep(50);
        }
        assertEquals(TKDownloadTaskState.Failed, task.getState());

        manager.StartTask(task);
        for (int i = 0; i < 200 && task.getState() != TKDownloadTaskState.Complete; i++) {
            Thread.sleep(50);
        }
        assertArrayEquals(file, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void cancelledTasksStayGoneAfterSaveAndLoad() {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/gone.apk";
        TKDownloadManager manager = TKDownloadManager.Instance();
        manager.AddTask(new TKDownloadTask("9", url, new File(RuntimeEnvironment.getApplication().getCacheDir(), "9.apk").getPath(), 0, TKAppInfo.createApp("nine", "", url, "pkg", "9", 0)));
        manager.SaveState(false);

        manager.CancelAll();
        manager.SaveState(true);
        manager.LoadState();
        // Cancelled tasks must not come back from the saved state.
        assertEquals(0, manager.AllTaskCount());
    }

    @Test
    public void aFailedBatchSaveLeavesNoOpenTransaction() {
        TKDownloadDB db = new TKDownloadDB();
        ArrayList<TKDownloadTask> tasks = new ArrayList<>();
        tasks.add(new TKDownloadTask("11", null, "x.apk", 0, TKAppInfo.createApp("x", "", null, "pkg", "11", 0)));
        try {
            // The null URL is expected to make the insert throw; a call that doesn't throw also
            // passes, since the check after it is only about the transaction.
            db.InsertTasks(tasks, "default");
        } catch (IllegalArgumentException expected) {
        }
        assertFalse(db.getWritableDatabase().inTransaction());
    }

    @Test
    public void anErrorAnswerFailsTheTask() throws Exception {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/gone.apk";
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.apk");
        TKDownloadTask task = new TKDownloadTask("8", url, apk.getPath(), 0, TKAppInfo.createApp("gone", "", url, "pkg", "8", 0));
        // The callbacks are empty because this test starts the task directly, not through the
        // manager.
        task.delegate(new TKDownloadTask.Delegate() {
            public void OnStateChanged(TKDownloadTask task) {
            }

            public void OnTaskCanceled(TKDownloadTask task) {
            }
        });

        task.Start();
        // Waits only while the task is still Connecting, then requires that the 404 left it
        // Failed.
        for (int i = 0; i < 200 && task.getState() == TKDownloadTaskState.Connecting; i++) {
            Thread.sleep(50);
        }
        assertEquals(TKDownloadTaskState.Failed, task.getState());
    }
}
