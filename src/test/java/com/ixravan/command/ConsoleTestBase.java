package com.ixravan.command;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixravan.command.constant.ConstantValue;
import com.ixravan.command.ui.activity.LoginActivity;
import com.ixravan.command.ui.activity.MainActivity;
import com.ixravan.command.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import stubserver.CommandServer;

/**
 * Starts the command-server stand-in on a free port and the app from its launcher, as a user
 * would; helpers type, click and wait for the answers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class ConsoleTestBase {
    protected static final long WAIT_MS = 10000;

    protected CommandServer server;
    protected AppHost host;

    @Before
    public void startServerAndHost() throws Exception {
        server = CommandServer.start(0);
        host = new AppHost();
        // the app's double-click guard keeps its last click time across tests, while each test starts the clock anew
        java.lang.reflect.Field lastClick = com.ixravan.command.utils.FastClickUtils.class.getDeclaredField("sLastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0);
    }

    @After
    public void closeAppAndServer() {
        host.close();
        server.stop();
    }

    /** Restarts the server stand-in from an edited copy of the seed. */
    protected void restartServer(Consumer<JsonObject> edit) throws Exception {
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(CommandServer.DEFAULT_SEED)),
                StandardCharsets.UTF_8)).getAsJsonObject();
        edit.accept(seed);
        Path file = Files.createTempFile("seed", ".json");
        Files.write(file, seed.toString().getBytes(StandardCharsets.UTF_8));
        server.stop();
        System.setProperty(CommandServer.SEED_PROPERTY, file.toString());
        try {
            server = CommandServer.start(0);
        } finally {
            System.clearProperty(CommandServer.SEED_PROPERTY);
        }
    }

    protected String serverAddress() {
        return "127.0.0.1:" + server.port();
    }

    /** The server's current calls, as call_status answers them. */
    protected String serverCalls() throws Exception {
        return serverPost("call_status", new FormBody.Builder().add("method", "extension"));
    }

    /** A request to the server beside the app, with the console's token. */
    protected String serverPost(String path, FormBody.Builder form) throws Exception {
        Request request = new Request.Builder().url("http://" + serverAddress() + "/mobile/index/" + path)
                .header(ConstantValue.TOKEN, SPUtils.getInstance().getString(ConstantValue.TOKEN))
                .post(form.build()).build();
        return new OkHttpClient().newCall(request).execute().body().string();
    }

    /** Launches the app, waits out the splash and returns the login screen. */
    protected LoginActivity openLogin() {
        host.launch();
        host.run(3100);
        LoginActivity login = host.top(LoginActivity.class);
        assertNotNull("login screen expected, top is " + host.top(), login);
        return login;
    }

    /** Types the three fields and presses 登录. */
    protected void submitLogin(LoginActivity login, String account, String password, String address) {
        type(login, R.id.et_account, account);
        type(login, R.id.et_pwd, password);
        type(login, R.id.et_server_ip, address);
        click(login, R.id.btn_login);
    }

    /** Logs in as admin and returns the main screen once it is up. */
    protected MainActivity loginAsAdmin() {
        submitLogin(openLogin(), "admin", "123456", serverAddress());
        waitFor(() -> host.top() instanceof MainActivity);
        host.run(200);
        return host.top(MainActivity.class);
    }

    /** Clicks a tab button and returns the fragment shown in the content area. */
    @SuppressWarnings("unchecked")
    protected <F extends Fragment> F openTab(MainActivity main, int buttonId) {
        click(main, buttonId);
        host.run(100);
        host.settle();
        return (F) main.getSupportFragmentManager().findFragmentById(R.id.fl_middle_content);
    }

    protected void type(Activity activity, int id, String text) {
        type(activity.findViewById(id), text);
    }

    protected void type(View field, String text) {
        ((EditText) field).setText(text);
    }

    /** Clicks a view, after the app's global double-click guard has passed. */
    protected void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    protected void click(View view) {
        assertNotNull(view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void waitFor(java.util.function.BooleanSupplier condition) {
        if (!host.runUntil(condition, WAIT_MS)) {
            throw new AssertionError("condition not met in time; top: " + host.top() + ", last toast: " + lastToast());
        }
    }

    /** Taps the row or cell at this position of a list or grid. */
    protected void clickItem(AbsListView list, int position) {
        host.run(100);
        View child = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(child, position, list.getItemIdAtPosition(position));
        host.run(100);
    }

    /** The texts of the rows or cells on screen, read from the view with this id in each. */
    protected List<String> cells(AbsListView list, int textId) {
        host.run(100);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return out;
    }

    /** How many broadcast receivers declared in owner are registered now. */
    protected static long receiversOf(Class<?> owner) {
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(w -> w.broadcastReceiver.getClass().getEnclosingClass() == owner).count();
    }

    protected static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ShadowToast.getTextOfLatestToast();
    }
}
