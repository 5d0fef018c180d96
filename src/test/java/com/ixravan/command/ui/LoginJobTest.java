package com.ixravan.command.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.google.gson.JsonParser;
import com.ixravan.command.AppHost;
import com.ixravan.command.ConsoleTestBase;
import com.ixravan.command.R;
import com.ixravan.command.service.ZhphoneService;
import com.ixravan.command.ui.activity.LaunchActivity;
import com.ixravan.command.ui.activity.LoginActivity;
import com.ixravan.command.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.CommandServer;

/**
 * Launch, login, the main screen, session expiry, logout, upgrade and the start-up permission
 * prompts, each run from the launcher against the server stand-in.
 */
public class LoginJobTest extends ConsoleTestBase {

    @Test
    public void splashThenLoginOpensMainWithSeats_nextStartGoesStraightToMain() {
        host.launch();
        host.run(2900);
        assertTrue(host.top() instanceof LaunchActivity);
        host.run(200);
        LoginActivity login = host.top(LoginActivity.class);
        assertNotNull(login);

        submitLogin(login, "admin", "123456", serverAddress());
        waitFor(() -> host.top() instanceof MainActivity);
        MainActivity main = host.top(MainActivity.class);
        assertEquals(Arrays.asList("8001", "8002"), seats(main));
        assertEquals(0, main.getLvTelSeats().getCheckedItemPosition());
        SharedPreferences sp = prefs();
        assertFalse(sp.getString("AVG-Token", "").isEmpty());
        assertTrue(sp.getBoolean("isLogin", false));
        assertEquals("admin", sp.getString("username", null));
        assertEquals(serverAddress(), sp.getString("severIp", null));
        assertEquals("8001#8002", sp.getString("callSeats", null));

        restartApp();
        host.launch();
        host.run(3100);
        main = host.top(MainActivity.class);
        assertNotNull("main screen expected, top is " + host.top(), main);
        assertEquals(Arrays.asList("8001", "8002"), seats(main));
    }

    @Test
    public void loginMistakes_eachGiveTheirToast_andTheWaitDialogCloses() throws Exception {
        LoginActivity login = openLogin();
        submitLogin(login, "", "123456", serverAddress());
        assertEquals("请输入账号！", lastToast());
        submitLogin(login, "admin", "", serverAddress());
        assertEquals("请输入密码！", lastToast());
        submitLogin(login, "admin", "123456", "");
        assertEquals("请输入服务器IP！", lastToast());
        assertNull("nothing is sent, so no wait dialog", ShadowDialog.getLatestDialog());

        submitLogin(login, "admin", "654321", serverAddress());
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(hasText(wait, "登录中..."));
        waitFor(() -> "请求异常：401, 用户名或密码错误".equals(lastToast()));
        assertFalse(wait.isShowing());

        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        submitLogin(login, "admin", "123456", "127.0.0.1:" + closedPort);
        Dialog wait2 = ShadowDialog.getLatestDialog();
        assertTrue(wait2 != wait && hasText(wait2, "登录中..."));
        waitFor(() -> !wait2.isShowing());
        assertTrue(lastToast(), lastToast().startsWith("请求异常：") && lastToast().contains("" + closedPort));
        assertSame(login, host.top());
        assertFalse(prefs().getBoolean("isLogin", false));
    }

    @Test
    public void mainScreenShowsLogosAccountClockSeatsAndCallLog() {
        MainActivity main = loginAsAdmin();
        ImageView left = main.findViewById(R.id.iv_logo_left);
        ImageView right = main.findViewById(R.id.iv_logo_right);
        waitFor(() -> pixel(left.getDrawable()) == 0xFF1E5AA8 && pixel(right.getDrawable()) == 0xFFA8321E);
        assertEquals("账号: admin", text(main, R.id.tv_account));
        assertEquals("融合指挥平台 1.0.0", text(main, R.id.tv_app_version_name));
        waitFor(() -> text(main, R.id.tv_current_time).startsWith("当前时间："));
        assertTrue(text(main, R.id.tv_current_time).matches("当前时间：\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));

        host.settle(); // the control panel's devices are in before the call
        server.deviceCalls("8102", "8001");
        ListView callLogs = main.findViewById(R.id.lv_call_logs);
        waitFor(() -> callLogs.getCount() == 1);
        assertEquals("主叫: 8102, 被叫: 8001", rowText(callLogs, 0, R.id.tv_sip_number));
        GridView devices = main.findViewById(R.id.gv_functions);
        assertEquals("繁忙", deviceStatus(devices, "8102"));

        // A SIP number set in system management adds the local seat in front.
        View form = openTab(main, R.id.btn_manage_system).getView();
        type(form.findViewById(R.id.et_server_ip), "127.0.0.1");
        type(form.findViewById(R.id.et_server_pwd), "sippass");
        type(form.findViewById(R.id.et_sip_number), "8001");
        type(form.findViewById(R.id.et_sip_pwd), "8001pwd");
        click(form.findViewById(R.id.btn_confirm_change));
        waitFor(() -> seats(main).size() == 3);
        assertEquals(Arrays.asList("本地坐席", "8001", "8002"), seats(main));
        assertEquals(0, main.getLvTelSeats().getCheckedItemPosition());
    }

    @Test
    public void sessionExpiry_closesMainAndOpensLogin() throws Exception {
        MainActivity main = loginAsAdmin();
        forgetToken(prefs().getString("AVG-Token", ""));
        waitFor(() -> host.top() instanceof LoginActivity);
        assertTrue(main.isDestroyed());
        LoginActivity login = host.top(LoginActivity.class);
        assertEquals("admin", ((EditText) login.findViewById(R.id.et_account)).getText().toString());
    }

    @Test
    public void logout_forgetsSessionAndStopsPhone_nextStartRefillsFields_newAddressClearsVideoCache()
            throws Exception {
        MainActivity main = loginAsAdmin();
        String token = prefs().getString("AVG-Token", "");
        prefs().edit().putString("videoView1Url", "rtsp://127.0.0.1/1").putString("videoView1Tag", "1-1").commit();
        assertNotNull(host.service(ZhphoneService.class));

        View system = openTab(main, R.id.btn_manage_system).getView();
        click(system.findViewById(R.id.btn_exit_login));
        Dialog confirm = dialogWith("确定要退出登录吗？");
        click(confirm.findViewById(R.id.bt_right));
        waitFor(() -> host.top() instanceof LoginActivity);
        assertTrue(main.isDestroyed());
        assertEquals(1002, forgetToken(token));
        assertNull(host.service(ZhphoneService.class));
        assertEquals("", prefs().getString("AVG-Token", null));
        assertFalse(prefs().getBoolean("isLogin", true));

        restartApp();
        LoginActivity login = openLogin();
        assertEquals("admin", ((EditText) login.findViewById(R.id.et_account)).getText().toString());
        assertEquals("123456", ((EditText) login.findViewById(R.id.et_pwd)).getText().toString());
        assertEquals(serverAddress(), ((EditText) login.findViewById(R.id.et_server_ip)).getText().toString());

        type(login, R.id.et_server_ip, "localhost:" + server.port());
        click(login, R.id.btn_login);
        waitFor(() -> host.top() instanceof MainActivity);
        assertEquals("localhost:" + server.port(), prefs().getString("severIp", null));
        assertFalse(prefs().contains("videoView1Url"));
        assertFalse(prefs().contains("videoView1Tag"));
    }

    @Test
    public void upgradeAtStart_downloadsWithProgress_andDeletesAFileNotSignedLikeTheApp() {
        MainActivity main = loginAsAdmin();
        Dialog update = dialogWith("版本名称：1.0.1");
        assertTrue(hasText(update, "发现新版本"));
        assertTrue(hasText(update, "版本号：2"));
        assertTrue(hasText(update, "1. 修复通话列表刷新问题"));
        click(viewWithText(update.getWindow().getDecorView(), "立即下载"));
        waitFor(() -> "下载失败".equals(lastToast()));
        Dialog progress = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog && hasText(d, "正在下载…")) {
                progress = d;
            }
        }
        assertNotNull("progress dialog", progress);
        assertFalse(progress.isShowing());
        assertFalse(new File(main.getFilesDir(), "FusionCommand.apk").exists());
        for (Intent intent : host.externalIntents) {
            assertFalse(Intent.ACTION_VIEW.equals(intent.getAction()));
        }
    }

    @Test
    public void noNewVersionAndMissingLogos_showNoUpdateAndThePlaceholderArt() throws Exception {
        restartServer(seed -> {
            seed.getAsJsonObject("upgrade").addProperty("versionCode", 1);
            seed.addProperty("left_logo", "/static/none_left.png");
            seed.addProperty("right_logo", "/static/none_right.png");
        });
        MainActivity main = loginAsAdmin();
        ImageView left = main.findViewById(R.id.iv_logo_left);
        ImageView right = main.findViewById(R.id.iv_logo_right);
        int leftArt = pixel(main.getDrawable(R.drawable.ic_system_name));
        int rightArt = pixel(main.getDrawable(R.drawable.ic_ainopol_logo));
        waitFor(() -> left.getDrawable() != null && pixel(left.getDrawable()) == leftArt
                && right.getDrawable() != null && pixel(right.getDrawable()) == rightArt);

        ListView rows = openTab(main, R.id.btn_manage_system).getView().findViewById(R.id.lv_system_manage);
        assertEquals("检查更新", rowText(rows, 1, R.id.tv_operation));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        waitFor(() -> "暂无更新！".equals(lastToast()));
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(hasText(d, "发现新版本"));
        }
    }

    @Test
    public void overlayPromptAndPermissionRequest_atStart_leaveTheScreenUsable() {
        // As on a device where the user has not allowed the overlay yet (Robolectric allows every app-op).
        Application app = RuntimeEnvironment.getApplication();
        app.getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_DEFAULT);
        MainActivity main = loginAsAdmin();
        Dialog prompt = dialogWith("悬浮窗权限");
        click(viewWithText(prompt.getWindow().getDecorView(), "确定"));
        host.run(100);
        Intent settings = host.externalIntents.get(host.externalIntents.size() - 1);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:com.ixravan.command", settings.getDataString());

        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertNotNull(request);
        List<String> asked = Arrays.asList(request.requestedPermissions);
        assertTrue(asked.toString(), asked.containsAll(Arrays.asList(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE)));
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        waitFor(() -> "若不能正常使用，请前往手机设置中开启相应的权限".equals(lastToast()));
        assertSame(main, host.top());
        assertEquals(Lifecycle.State.RESUMED, main.getLifecycle().getCurrentState());
    }

    // ---------------------------------------------------------------- helpers

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("command_config", 0);
    }

    /** Ends the app's activities and services and starts a fresh host, as a new start does. */
    private void restartApp() {
        host.close();
        host = new AppHost();
    }

    /** Logs the token out on the server, as another client of the same session would; returns the reply code. */
    private int forgetToken(String token) throws Exception {
        Request request = new Request.Builder().url("http://" + serverAddress() + "/mobile/index/log_out")
                .header("AVG-Token", token).post(new FormBody.Builder().build()).build();
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject().get("code").getAsInt();
        }
    }

    private static List<String> seats(MainActivity main) {
        List<String> seats = new ArrayList<>();
        for (int i = 0; i < main.getLvTelSeats().getCount(); i++) {
            seats.add(rowText(main.getLvTelSeats(), i, R.id.tv_tel_seat));
        }
        return seats;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String rowText(ListView list, int position, int textId) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(textId)).getText().toString();
    }

    private static String deviceStatus(GridView grid, String num) {
        for (int i = 0; i < grid.getCount(); i++) {
            View card = grid.getAdapter().getView(i, null, grid);
            if (((TextView) card.findViewById(R.id.tv_device_number)).getText().toString().endsWith(" " + num)) {
                return ((TextView) card.findViewById(R.id.tv_device_status)).getText().toString();
            }
        }
        return null;
    }

    /** The colour in the middle of the drawable, drawn at 240x60. */
    private static int pixel(Drawable drawable) {
        if (drawable == null) {
            return 0;
        }
        Bitmap bitmap = Bitmap.createBitmap(240, 60, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 240, 60);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(125, 25);
    }

    /** Waits for a showing dialog that holds the text. */
    private Dialog dialogWith(String text) {
        Dialog[] found = new Dialog[1];
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && hasText(d, text)) {
                    found[0] = d;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static boolean hasText(Dialog dialog, String text) {
        return dialog.getWindow() != null && viewWithText(dialog.getWindow().getDecorView(), text) != null;
    }

    /** The first text view whose text contains the given text. */
    private static View viewWithText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = viewWithText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
