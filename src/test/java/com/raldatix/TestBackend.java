package com.raldatix;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/** Starts the backend stand-in (stubs/src/backend) once per test run, reads its outbox, waits for answers. */
public final class TestBackend {

    static final int PORT = 8089;
    private static final File LOG = new File("target/backend.log");

    private TestBackend() {
    }

    public static synchronized void start() throws Exception {
        if (answers()) {
            return;
        }
        String java = ProcessHandle.current().info().command().orElse("java");
        final Process process = new ProcessBuilder(java, "-cp", "target/classes", "-Dbackend.port=" + PORT,
                "backend.BackendServer").redirectErrorStream(true).redirectOutput(LOG).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        for (int i = 0; i < 100 && !answers(); i++) {
            Thread.sleep(100);
        }
    }

    private static boolean answers() {
        try (Socket ignored = new Socket("127.0.0.1", PORT)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The last one-time code that the backend mailed to this address. */
    public static String lastCode(String email) throws IOException {
        List<String> lines = Files.readAllLines(LOG.toPath(), StandardCharsets.UTF_8);
        Pattern pattern = Pattern.compile("OUTBOX to=" + Pattern.quote(email) + " .*code=(\\S+)");
        String code = null;
        for (String line : lines) {
            Matcher m = pattern.matcher(line);
            if (m.find()) {
                code = m.group(1);
            }
        }
        return code;
    }

    /** Runs the main looper until the condition holds (network answers come back through it). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }
}
