/*
 * Robolectric tests for the SIP side of the console: saving a seat on the system-management tab,
 * outgoing calls from the control panel, and incoming calls in the floating window. FarEnd acts as
 * the remote party on the linphone Core that ZHPhoneManager holds, answering, hanging up, ringing
 * in and recording DTMF. The overlay permission is switched through ShadowSettings and the
 * AppOpsManager shadow to test both the refused path and the window path. registerSeat fills the
 * SIP form with seat 8003. callWindow finds the floating window by searching the window manager's
 * root views for the call-number field.
 */
package com.ixravan.command.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.os.Process;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixravan.command.ConsoleTestBase;
import com.ixravan.command.R;
import com.ixravan.command.constant.ConstantValue;
import com.ixravan.command.ui.activity.MainActivity;
import com.ixravan.command.ui.fragment.ManageSystemFragment;
import com.ixravan.command.utils.SPUtils;
import com.ixravan.command.voip.ZHPhoneManager;

import org.junit.Test;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.FarEnd;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.util.List;

/** SIP registration on the system management tab, outgoing and incoming calls in the floating window. */
public class SipJobTest extends ConsoleTestBase {

    @Test
    public void sipFormRegistersLocalSeat() {
        MainActivity main = loginAsAdmin();
        // The looper runs for 2.5 seconds after login so that startup work is done before the form
        // is used.
        host.run(2500);
        View form = openTab(main, R.id.btn_manage_system).requireView();

        // a field left empty: a toast, nothing stored
        type(form.findViewById(R.id.et_server_ip), "127.0.0.1");
        // The server password is still empty, so saving stops with a toast and the stored SIP
        // server stays empty.
        click(form.findViewById(R.id.btn_confirm_change));
        assertEquals("请输入服务器密码", lastToast());
        assertEquals("", SPUtils.getInstance().getString(ConstantValue.SIP_SERVER));

        registerSeat(main);
        host.shoot("sip-registered");
        assertEquals("127.0.0.1", SPUtils.getInstance().getString(ConstantValue.SIP_SERVER));
        assertEquals("8003", SPUtils.getInstance().getString(ConstantValue.SIP_NUM));
        // FarEnd reads back the account the core has registered, in number@server form.
        assertEquals("8003@127.0.0.1", FarEnd.registeredAccount(ZHPhoneManager.getCore()));
        assertEquals("当前位置：本地坐席(8003)", text(form, R.id.tv_top_indicator));
        // After registering, the seat list has three entries with 本地坐席 first.
        assertEquals(3, main.getLvTelSeats().getCount());
        assertEquals("本地坐席", main.getLvTelSeats().getAdapter().getItem(0));

        // the seat just saved places the tab's own call
        type(form.findViewById(R.id.et_input_call_num), "8001");
        click(form.findViewById(R.id.btn_local_call_out));
        // The number typed on this tab is dialled through the newly saved seat, so the core has a
        // current call.
        assertNotNull(ZHPhoneManager.getCore().getCurrentCall());
        // the tab listens for registrations only while it is shown
        assertEquals(1, receiversOf(ManageSystemFragment.class));
        openTab(main, R.id.btn_alarm);
        assertEquals(0, receiversOf(ManageSystemFragment.class));
    }

    @Test
    public void outgoingCallAfterReloginShowsWindowUntilHangUp() {
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity main = loginAsAdmin();
        host.run(2500);
        View form = registerSeat(main);
        Core first = ZHPhoneManager.getCore();

        // log out and in again: the new main screen registers the stored seat on a new core
        click(form.findViewById(R.id.btn_exit_login));
        // bt_right confirms logout, and the wait ensures MainActivity has left the top before the
        // next login.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.bt_right));
        waitFor(() -> !(host.top() instanceof MainActivity));
        host.run(3500);
        main = loginAsAdmin();
        host.run(2500);
        Core core = ZHPhoneManager.getCore();
        // A fresh login builds a new core, and the stored seat is registered on it without filling
        // the form again.
        assertNotSame(first, core);
        assertEquals("8003@127.0.0.1", FarEnd.registeredAccount(core));
        assertEquals("本地坐席", main.getLvTelSeats().getAdapter().getItem(0));

        View panel = openTab(main, R.id.btn_control_panel).requireView();
        click(panel.findViewById(R.id.btn_control_panel_call));
        // Calling with an empty number is refused with a toast.
        assertEquals("请输入号码！", lastToast());
        type(panel.findViewById(R.id.et_control_panel_input_call), "8001");

        // without the overlay permission the call is answered and ends with no window
        ShadowSettings.setCanDrawOverlays(false);
        // MODE_DEFAULT combined with canDrawOverlays false leaves the overlay permission
        // ungranted, so the outgoing call proceeds with no window.
        shadowOf(main.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW,
                Process.myUid(), main.getPackageName(), AppOpsManager.MODE_DEFAULT);
        click(panel.findViewById(R.id.btn_control_panel_call));
        Call unseen = core.getCurrentCall();
        // The call is answered and hung up by the remote party; no window appears at any point.
        FarEnd.answer(unseen);
        host.run(200);
        assertNull(callWindow());
        FarEnd.hangUp(unseen);
        host.run(200);
        // The permission is granted again so the next call can show the window.
        ShadowSettings.setCanDrawOverlays(true);

        click(panel.findViewById(R.id.btn_control_panel_call));
        host.run(200);
        View window = callWindow();
        assertNotNull(window);
        assertEquals("8001", text(window, R.id.tv_call_num));
        // An outgoing call is labelled 去电 and shows the dialled number.
        assertEquals("去电", text(window, R.id.tv_call_direction));
        host.shoot("outgoing");
        Call call = core.getCurrentCall();
        FarEnd.answer(call);
        host.run(200);
        // Hanging up from the window releases the call and removes the window.
        click(window.findViewById(R.id.iv_hang_up));
        host.run(200);
        assertEquals(Call.State.Released, call.getState());
        assertNull(callWindow());
    }

    @Test
    public void incomingCallIsAnsweredAndControlled() {
        MainActivity main = loginAsAdmin();
        host.run(2500);
        View form = registerSeat(main);
        Core core = ZHPhoneManager.getCore();

        // without the overlay permission (not granted in system settings): a toast, no window
        AppOpsManager appOps = main.getSystemService(AppOpsManager.class);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(),
                main.getPackageName(), AppOpsManager.MODE_DEFAULT);
        // An incoming call without the permission gives a toast and no window; the caller then
        // hangs up.
        Call refused = FarEnd.callIn(core, "8001");
        host.run(200);
        assertEquals("请前往系统设置开启悬浮窗权限或在应用上层显示的权限！", lastToast());
        assertNull(callWindow());
        FarEnd.hangUp(refused);
        host.run(200);

        // granted: 来电免摘 (on by default) answers after a second; the caller hangs up
        ShadowSettings.setCanDrawOverlays(true);
        Call call = FarEnd.callIn(core, "8001");
        host.run(200);
        View window = callWindow();
        assertNotNull(window);
        assertEquals("8001", text(window, R.id.tv_call_num));
        assertEquals("来电", text(window, R.id.tv_call_direction));
        // Auto answer waits about a second, so 1.2 seconds of looper time finds the call streaming
        // and the open-door button visible.
        host.run(1200);
        assertEquals(Call.State.StreamsRunning, call.getState());
        assertEquals(View.VISIBLE, window.findViewById(R.id.iv_open_door).getVisibility());
        FarEnd.hangUp(call);
        host.run(200);
        assertNull(callWindow());

        // 来电免摘 off: the call waits for the answer button
        ListView rows = form.findViewById(R.id.lv_system_manage);
        host.run(600);
        // Clicking row 2 switches auto answer off; running the looper first lays the row out so
        // getChildAt finds it.
        rows.performItemClick(rows.getChildAt(2), 2, 2);
        call = FarEnd.callIn(core, "8002");
        // After 1.5 seconds, past the auto-answer delay, the call still waits in IncomingReceived
        // until the answer button is pressed.
        host.run(1500);
        window = callWindow();
        assertEquals(Call.State.IncomingReceived, call.getState());
        click(window.findViewById(R.id.iv_answer));
        host.run(200);
        assertEquals(Call.State.StreamsRunning, call.getState());
        host.shoot("answered");

        ImageView mic = window.findViewById(R.id.iv_microphone_toggle);
        // The mic button disables the core's microphone and swaps the icon to the muted drawable.
        click(mic);
        assertFalse(core.micEnabled());
        assertEquals(R.drawable.ic_microphone_mute, shadowOf(mic.getDrawable()).getCreatedFromResId());
        // a second caller rings meanwhile: the window and its buttons stay on the call it shows
        Call second = FarEnd.callIn(core, "8001");
        host.run(200);
        assertEquals("8002", text(window, R.id.tv_call_num));
        click(window.findViewById(R.id.iv_open_door));
        // Open door sends "*" as DTMF only on the call the window shows; the second caller
        // receives nothing.
        assertEquals("*", FarEnd.receivedDtmfs(call));
        assertEquals("", FarEnd.receivedDtmfs(second));
        // Hanging up releases the shown call, and with it the window disappears.
        click(window.findViewById(R.id.iv_hang_up));
        host.run(200);
        assertEquals(Call.State.Released, call.getState());
        assertNull(callWindow());
    }

    /** Fills the SIP form of the system management tab with seat 8003, presses 确认修改 and returns the tab's view. */
    private View registerSeat(MainActivity main) {
        View form = openTab(main, R.id.btn_manage_system).requireView();
        type(form.findViewById(R.id.et_server_ip), "127.0.0.1");
        type(form.findViewById(R.id.et_server_pwd), "sippass");
        type(form.findViewById(R.id.et_sip_number), "8003");
        type(form.findViewById(R.id.et_sip_pwd), "pw8003");
        click(form.findViewById(R.id.btn_confirm_change));
        host.run(200);
        return form;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The floating call window among the window manager's views, or null when none is shown. */
    @SuppressWarnings("unchecked")
    private static View callWindow() {
        try {
            // WindowManagerGlobal's singleton keeps the root view of each added window in mViews.
            // Reflection reads that list, and the call window is the root that contains
            // tv_call_num. A reflection failure becomes an IllegalStateException, so the test
            // fails instead of wrongly seeing no window.
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            for (View root : (List<View>) views.get(global.getMethod("getInstance").invoke(null))) {
                if (root.findViewById(R.id.tv_call_num) != null) {
                    return root;
                }
            }
            return null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
