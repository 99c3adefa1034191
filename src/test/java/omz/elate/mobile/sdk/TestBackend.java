package omz.elate.mobile.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import omz.elate.mobile.sdk.services.MyTaskService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The SDK's backend for tests: a server on 127.0.0.1 at the port that elate.server names. It
 * answers GET with {@link #config} and records each POST as "path body".
 */
public class TestBackend implements AutoCloseable {

    /**
     * If the property is unset, URL is null and URI.create fails in the constructor.
     */
    public static final String URL = System.getProperty("elate.server");
    /**
     * Fetched configs name this as trackingHost, so uploads after a fetch land under /host.
     */
    public static final String TRACKING_HOST = URL + "/host";

    public final BlockingQueue<String> posts = new LinkedBlockingQueue<>();
    /**
     * volatile because the server's handler thread writes these fields while the test thread reads
     * or sets them.
     */
    public volatile String configQuery;
    public volatile String config = config(0, 0, 1);

    private final HttpServer server;

    public TestBackend() throws IOException {
        // An elate.server URL with no explicit port makes getPort return -1, which
        // InetSocketAddress rejects.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(URL).getPort()), 0);
        server.createContext("/", exchange -> {
            byte[] answer = new byte[0];
            if ("GET".equals(exchange.getRequestMethod())) {
                configQuery = exchange.getRequestURI().getQuery();
                answer = config.getBytes(StandardCharsets.UTF_8);
            } else {
                posts.add(exchange.getRequestURI().getPath() + " "
                        + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            }
            // A length of -1 sends no body, which is what a POST gets; a GET gets the config's
            // exact UTF-8 byte length.
            exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }

    /**
     * For example, config(1, 500, 1) gives status 1, timeDelay 500 and minTime 1, plus both
     * messages, isTraining 0 and trackingHost TRACKING_HOST.
     */
    public static String config(int status, long timeDelay, int minTimeDays) {
        return "{\"messageInternal\":\"Rate us here\",\"messageExternal\":\"Rate us in the store\","
                + "\"minTime\":" + minTimeDays + ",\"status\":" + status + ",\"timeDelay\":" + timeDelay
                + ",\"isTraining\":0,\"trackingHost\":\"" + TRACKING_HOST + "\"}";
    }

    /**
     * Plays the host: starts the next service that the SDK asked for as MyTaskService, and returns
     * the POST that reached this server.
     */
    public String runNextTask() throws InterruptedException {
        // Whatever component the intent names, it runs as MyTaskService. poll returns null if no
        // POST arrives within five seconds.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(MyTaskService.class, intent).create().startCommand(0, 1);
        return posts.poll(5, TimeUnit.SECONDS);
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
