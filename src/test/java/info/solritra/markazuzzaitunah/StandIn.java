/*
 * Runs as a JUnit rule around each test. before() launches the Python stub server and blocks until
 * it prints a line containing "listening", while a daemon thread copies every output line into a
 * shared list. Tests then read that list through output() and otpFor(), log in with loginAs(),
 * which stores the token and role in the app's preferences, and call waitUntil() to pump the main
 * looper while replies arrive. after() clears the user data singleton and Glide and then stops the
 * process, so the next test starts against a fresh server and fresh app state.
 */
package info.solritra.markazuzzaitunah;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import info.solritra.markazuzzaitunah.Auth.LoginResponse;
import info.solritra.markazuzzaitunah.User.UserDataManager;

import org.junit.rules.ExternalResource;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the school server stand-in (stubs/school_server.py) afresh for each test, where
 * R.string.base_url points, and keeps what it prints (its request log and the OTP lines).
 */
public class StandIn extends ExternalResource {
    /**
     * Created by before() for each test and destroyed by after().
     */
    private Process process;
    /**
     * The reader thread writes this list and test threads read it, so every access locks on the
     * list itself.
     */
    private final List<String> output = new ArrayList<>();

    @Override
    protected void before() throws Exception {
        // Merging stderr into stdout puts Python error traces in the same log, and a single
        // drained pipe keeps the process from blocking on a full buffer.
        process = new ProcessBuilder("python3", "stubs/school_server.py").redirectErrorStream(true).start();
        // The reader counts this down on the first "listening" line; later matching lines change
        // nothing because the count is already zero.
        CountDownLatch ready = new CountDownLatch(1);
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                // Ends at end of stream, which comes when the process exits or is destroyed.
                for (String line; (line = in.readLine()) != null; ) {
                    synchronized (output) {
                        output.add(line);
                    }
                    if (line.contains("listening")) ready.countDown();
                }
            } catch (Exception ignored) {
                // the process ended
            }
        });
        // A daemon thread, so a reader still blocked on the pipe never keeps the JVM alive after
        // the tests.
        reader.setDaemon(true);
        reader.start();
        // Waits at most 15 seconds. On timeout the exception carries everything printed so far, so
        // a startup error shows in the failure.
        if (!ready.await(15, TimeUnit.SECONDS)) throw new IllegalStateException("stand-in did not start: " + output());
    }

    @Override
    protected void after() {
        // The app keeps these across activities; each test starts with a new application.
        try {
            // Sets the static field named instance to null by reflection, so the next test builds
            // UserDataManager anew. If that field is renamed, every test fails here.
            java.lang.reflect.Field instance = UserDataManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Glide also keeps a process-wide instance, and tearing it down lets the next test's
        // application set it up again.
        Glide.tearDown();
        // A bounded wait after destroy(), so teardown takes at most five seconds even if the
        // process lingers, and it usually exits before the next test starts another.
        process.destroy();
        try {
            process.waitFor(5, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
            // Restores the interrupt flag instead of dropping it.
            Thread.currentThread().interrupt();
        }
    }

    /** Everything the stand-in printed so far. */
    public String output() {
        synchronized (output) {
            // Taken under the lock, so it is a consistent snapshot while the reader keeps
            // appending.
            return String.join("\n", output);
        }
    }

    /** The last OTP the stand-in printed for this user, or null. */
    public String otpFor(String username) {
        // Scans the whole log, and each find() overwrites otp. For example, the lines "OTP for a:
        // 111" and then "OTP for a: 222" yield "222". Quoting the username keeps regex characters
        // in it from acting as syntax.
        Matcher m = Pattern.compile("OTP for " + Pattern.quote(username) + ": (\\d+)").matcher(output());
        String otp = null;
        while (m.find()) otp = m.group(1);
        return otp;
    }

    /** Logs in over HTTP and stores the token and role the way MainActivity does. */
    public void loginAs(String username, String password) throws Exception {
        // Posts to the server's port directly instead of going through the app's Retrofit client.
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8000/api/login").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"username\":\"" + username + "\",\"password\":\"" + password + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection throws here for an error status, so a rejected login fails the test
        // instead of storing an empty token.
        String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        LoginResponse login = new Gson().fromJson(body, LoginResponse.class);
        // Uses the same preferences file and keys that the app reads. The token keeps its "Bearer
        // " prefix so it can be sent unchanged as the Authorization header, and commit() writes
        // before returning so the next activity sees it.
        RuntimeEnvironment.getApplication().getSharedPreferences("APP_PREFS", Context.MODE_PRIVATE).edit()
                .putString("TOKEN", "Bearer " + login.getToken())
                .putInt("ROLE_ID", login.getRoleId())
                .commit();
    }

    /** Runs the main looper until the condition holds (replies arrive on other threads). */
    public static void waitUntil(BooleanSupplier done) {
        // A wall-clock deadline of 15 seconds.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Runs work posted to the main thread, such as network callbacks, before each check of
            // the condition.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            try {
                // A short pause so network threads can make progress between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        throw new AssertionError("timed out waiting");
    }
}
