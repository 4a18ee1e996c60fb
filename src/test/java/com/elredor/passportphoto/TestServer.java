package com.elredor.passportphoto;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the server stand-in the way the README does (java stubs/server/ApiServer.java PORT), on
 * the port of the app's base_url setting, once per JVM; it is stopped when the JVM ends. Also
 * idles the main looper until a condition holds, for work posted back from other threads, and
 * sends requests to the server directly.
 */
public final class TestServer {
    private TestServer() {
    }

    public static int port() throws Exception {
        return new URL(RuntimeEnvironment.getApplication().getString(R.string.base_url)).getPort();
    }

    public static synchronized void start() throws Exception {
        int port = port();
        if (open(port)) {
            return;
        }
        Process process = new ProcessBuilder("java", "stubs/server/ApiServer.java", String.valueOf(port))
                .redirectErrorStream(true).redirectOutput(new File("target/server.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        long end = System.currentTimeMillis() + 60000;
        while (!open(port)) {
            if (System.currentTimeMillis() > end || !process.isAlive()) {
                throw new IllegalStateException("server stand-in did not start, see target/server.log");
            }
            Thread.sleep(100);
        }
    }

    /** Sends one request straight to the server stand-in, as the payment provider or a test would. */
    public static String call(String method, String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port() + "/" + path).openConnection();
        connection.setRequestMethod(method);
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static boolean open(int port) {
        try (Socket ignored = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Runs the main looper until the condition holds, for at most 20 s. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }
}
