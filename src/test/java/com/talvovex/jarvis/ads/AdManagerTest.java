package com.talvovex.jarvis.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.files.FileHandle;
import com.sun.net.httpserver.HttpServer;
import com.talvovex.jarvis.core.ExecutorTask;
import com.talvovex.jarvis.core.TaskExecutor;

import org.junit.Test;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Checks that AdManager keeps going when the ad server fails, and when the show calls come before
 * anything has loaded.
 */
public class AdManagerTest {

    @Test
    public void aBrokenAnswerIsAskedForAgainOnlyOnce() throws Exception {
        final AtomicInteger asked = new AtomicInteger();
        // Port 0 lets the system pick a free port. The handler counts each request and answers
        // with an HTML page, which is not the answer the manager asks for.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            asked.incrementAndGet();
            byte[] body = "<html>maintenance</html>".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            TaskExecutor core = new TaskExecutor();
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ads";
            // Runnable::run makes the work run on the calling thread, so every request is done
            // before the next executor tick.
            new AdManager(url, Runnable::run, core, null, null, null, null).init();
            for (int i = 0; i < 5; i++) {
                core.update(0f);
            }
            // Five ticks give room for more retries, yet only two requests arrive: the first one
            // and a single retry.
            assertEquals(2, asked.get());
        } finally {
            server.stop(0);
        }
    }

    /**
     * Builds a task that sets ran[0] when the executor runs it, so each test can see that the
     * follow-up was reached.
     */
    private static ExecutorTask after(TaskExecutor core, final boolean[] ran) {
        return new ExecutorTask(core) {
            @Override
            protected void execute() {
                ran[0] = true;
            }
        };
    }

    @Test
    public void showBeforeAnyAdHasLoadedStillGoesOn() {
        TaskExecutor core = new TaskExecutor();
        boolean[] ran = new boolean[1];
        // Nothing answers at this address, so no ad can have loaded; show must still pass control
        // on to the follow-up task.
        new AdManager("http://127.0.0.1:9/ads", Runnable::run, core, null, null, null, null).show(null, after(core, ran));
        for (int i = 0; i < 5; i++) {
            core.update(0f);
        }
        assertTrue(ran[0]);
    }

    @Test
    public void anImageNotYetDownloadedStillGoesOn() {
        TaskExecutor core = new TaskExecutor();
        boolean[] ran = new boolean[1];
        AdManager ads = new AdManager("http://127.0.0.1:9/ads", Runnable::run, core, null, null, null, null);
        File missing = new File(System.getProperty("java.io.tmpdir"), "no-such-ads-image");
        // The image file does not exist, and the loader must still schedule its follow-up rather
        // than stopping.
        new AdImageLoader(ads, new FileHandle(missing), null, null, "http://127.0.0.1:9/link", after(core, ran)).run();
        core.update(0f);
        assertTrue(ran[0]);
    }
}
