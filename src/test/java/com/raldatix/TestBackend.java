package com.raldatix;

import android.content.Context;
import android.os.Looper;

import com.raldatix.preference.AppPreference;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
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

    /** Posts a form to the backend as the app would and returns its JSON answer. */
    public static JSONObject post(String path, String token, String... pairs) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        HttpURLConnection c = connect(path, token);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        return answer(c);
    }

    /** A GET to the backend as the app makes it (path with its query); its JSON answer. */
    public static JSONObject get(String pathAndQuery, String token) {
        try {
            return answer(connect(pathAndQuery, token));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static HttpURLConnection connect(String path, String token) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + "/" + path).openConnection();
        if (token != null) {
            c.setRequestProperty("access-token", token);
        }
        return c;
    }

    private static JSONObject answer(HttpURLConnection c) throws Exception {
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Signs up, verifies and logs in a new user of that type; returns the login answer's data. */
    public static JSONObject account(String userType, String email) throws Exception {
        start();
        post("signup", null, "user_type", userType, "firstname", "Test", "lastname", "User", "phone", "5551234567",
                "email", email, "password", "secret1", "password_confirmation", "secret1", "title", "Esq.", "about", "Helps");
        post("verify-account", null, "email", email, "otp", lastCode(email));
        return post("login", null, "email", email, "password", "secret1").getJSONObject("data");
    }

    /** Stores a login answer's data as LoginActivity.parseData does, so a test can start behind the login. */
    public static void storeLogin(Context context, JSONObject data) {
        AppPreference preference = AppPreference.getInstance(context);
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            preference.setString(key, data.optString(key));
        }
        preference.setString("city", data.optString("cityName"));
        preference.setString("state", data.optString("stateName"));
        preference.setString("is_email", data.optString("verified_email"));
    }

    /** Fails if the app wrote this value to the system log since the log was last cleared. */
    public static void assertNotLogged(String value) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (String.valueOf(item.msg).contains(value)) {
                throw new AssertionError("written to the log: " + item.msg);
            }
        }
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
