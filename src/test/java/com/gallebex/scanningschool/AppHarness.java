package com.gallebex.scanningschool;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gallebex.scanningschool.activity.login.LoginActivity;
import com.gallebex.scanningschool.activity.main.MainActivity;
import com.squareup.picasso.Picasso;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import server.Server;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as a person would: a fresh server stand-in for each test, the JVM's proxy pointed at
 * it, the launcher activity started as Android starts it, each started screen followed, and the main
 * looper idled while the server answers.
 */
public abstract class AppHarness {

    protected Server server;
    private HttpServer own;
    /** How many answers the test's own server has sent. */
    protected final AtomicInteger ownAnswers = new AtomicInteger();

    @Before
    public void startServer() throws Exception {
        // each test is a new process: no image loader left over from an earlier one, whose pending work ended with it
        Field picasso = Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        picasso.set(null, null);
        // a person who has allowed what the app asks for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        server = Server.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        online();
    }

    @After
    public void stopServer() {
        idle(500);   // answers still on their way are handled while this test's app stands, not in the next test's start
        server.stop();
        if (own != null) own.stop(0);
    }

    /** From here on every request gets this answer, one the stand-in never gives, from a small server of the test's own. */
    protected void replyToAll(int code, String body) throws IOException {
        reply("/", code, body);
    }

    /** As replyToAll, for the paths that start with this one; the test's server hands the rest on to the stand-in. */
    protected void reply(String path, int code, String body) throws IOException {
        proxy(x -> {
            if (x.getRequestURI().getPath().startsWith(path)) answer(x, code, body.getBytes(StandardCharsets.UTF_8));
            else forward(x);
            ownAnswers.incrementAndGet();
        });
    }

    /** From here on requests go to a small server of the test's own, which hands each to this handler on a thread of its own. */
    protected void proxy(HttpHandler handler) throws IOException {
        if (own != null) own.stop(0);
        own = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        own.setExecutor(Executors.newCachedThreadPool());
        own.createContext("/", handler);
        own.start();
        System.setProperty("http.proxyPort", String.valueOf(own.getAddress().getPort()));
    }

    /** Hands a request that came to a server of the test's own on to the stand-in, and its answer back. */
    protected void forward(HttpExchange x) throws IOException {
        String query = x.getRequestURI().getRawQuery();
        HttpURLConnection s = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + x.getRequestURI().getRawPath()
                + (query == null ? "" : "?" + query)).openConnection(Proxy.NO_PROXY);
        s.setRequestMethod(x.getRequestMethod());
        s.setRequestProperty("Content-Type", x.getRequestHeaders().getFirst("Content-Type"));
        byte[] b = x.getRequestBody().readAllBytes();
        if (b.length > 0) {
            s.setDoOutput(true);
            s.getOutputStream().write(b);
        }
        int code = s.getResponseCode();
        answer(x, code, (code < 400 ? s.getInputStream() : s.getErrorStream()).readAllBytes());
    }

    private static void answer(HttpExchange x, int code, byte[] b) throws IOException {
        x.getResponseHeaders().set("Connection", "close");
        x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        x.getResponseBody().write(b);
        x.close();
    }

    /** Requests reach the server stand-in again. */
    protected void online() {
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    /** From here on no request gets through: the proxy setting points at a port where nothing listens. */
    protected static void noNetwork() throws IOException {
        try (ServerSocket free = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(free.getLocalPort()));
        }
    }

    /** Starts the manifest's launcher activity, as the home screen does. */
    protected Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull("no launcher activity", intent);
        return start(intent);
    }

    /** A launch after the first one: the guide has been seen. */
    protected Activity laterLaunch() {
        RuntimeEnvironment.getApplication().getSharedPreferences("sp_guide", Context.MODE_PRIVATE)
                .edit().putInt("first", 1).commit();
        return launch();
    }

    /** Logs in from the launcher as a person does (seed users: see stubs/server/seed.json); returns the home screen. */
    protected MainActivity signIn(String phone, String password) {
        laterLaunch();
        LoginActivity login = followTo(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_pass)).setText(password);
        login.findViewById(R.id.bt_login).performClick();
        return followTo(MainActivity.class);
    }

    /** Goes in from the launcher as a guest; returns the home screen. */
    protected MainActivity asGuest() {
        laterLaunch();
        followTo(LoginActivity.class).findViewById(R.id.login_tourist).performClick();
        return followTo(MainActivity.class);
    }

    /** Creates, starts, resumes and shows the activity that the intent names. */
    protected Activity start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the next screen that the app starts, and starts it. */
    protected Activity follow() {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return start(next[0]);
    }

    /** Follows started screens until one of the given type comes. */
    protected <T extends Activity> T followTo(Class<T> type) {
        for (int i = 0; i < 10; i++) {
            Activity a = follow();
            if (type.isInstance(a)) return type.cast(a);
        }
        throw new AssertionError("never reached " + type.getSimpleName());
    }

    /** Idles the main looper (and lets the server's answers and timers arrive) until the condition holds. */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Idles a moment for answers on their way to arrive and be handled, where nothing on screen shows that they have. */
    protected void settle() {
        idle(1500);
    }

    private void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Waits for a toast with this text. */
    protected void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Posts to the server as another phone would; returns its answer. */
    protected static String call(String path, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://203.0.113.10:80/api/" + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The same account logs in on another phone (with the login this phone saved), which ends this phone's session. */
    protected static void loginElsewhere() throws IOException {
        SharedPreferences saved = RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE);
        assertTrue(call("users/login/", "phone_number=" + saved.getString("phone_number", null) + "&crypt_password="
                + saved.getString("crypt_password", null)).contains("\"status\":\"0\""));
    }

    /** Draws the screen into a PNG file (real pixels under graphics mode NATIVE). */
    protected static Bitmap screenshot(Activity activity, File png) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return bitmap;
    }
}
