/*
 * Drives the control panel tab, where a device grid shows the chosen area's extensions, and checks
 * what each tool does to the grid, the call log and the server's calls. openPanel logs in and
 * waits for the first grid page, setting main, panel and grid, which find, text, press, tick and
 * status all read. Tools act on the ticked grid cells, so a test ticks cells with tick and then
 * fires a tool with press, which returns the toast that tool leads to. Choosers open popup lists
 * picked through choose, areas come from the tree through tapArea, and dialogs are found by a view
 * they hold with dialogWith.
 */
package com.ixravan.command.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixravan.command.ConsoleTestBase;
import com.ixravan.command.R;
import com.ixravan.command.constant.ConstantValue;
import com.ixravan.command.player.ijkplayer.widget.media.IjkVideoView;
import com.ixravan.command.ui.activity.MainActivity;
import com.ixravan.command.ui.fragment.ControlPanelFragment;
import com.ixravan.command.voip.ZHPhoneManager;

import org.junit.Test;
import org.linphone.core.Call;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.FormBody;

public class ControlPanelJobTest extends ConsoleTestBase {

    /**
     * Set by openPanel; the call log list is read from this activity.
     */
    private MainActivity main;
    private ControlPanelFragment panel;
    private GridView grid;

    /** Logs in as admin (seat 8001 checked) and waits for area 0's first page of devices. */
    private void openPanel() {
        main = loginAsAdmin();
        panel = openTab(main, R.id.btn_control_panel);
        grid = panel.getView().findViewById(R.id.gv_functions);
        // The first page of area 0 shows 15 devices.
        waitFor(() -> grid.getCount() == 15);
        host.run(200);
    }

    /**
     * The generic return lets callers assign to any view type without a cast.
     */
    private <V extends View> V find(int id) {
        return panel.getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    /** Presses a tool and waits for the toast it leads to. */
    private String press(int id) {
        // Clearing first means the toast waited for is the one this press leads to, not one left
        // by an earlier step.
        ShadowToast.reset();
        click(find(id));
        waitFor(() -> lastToast() != null);
        return lastToast();
    }

    /** Ticks or unticks the grid cell at pos (all 15 cells fit on the screen). */
    private void tick(int pos) {
        // Ticking goes through the grid's item click, so the grid's own checked state changes as a
        // user's tap would.
        grid.performItemClick(grid.getChildAt(pos), pos, grid.getItemIdAtPosition(pos));
        host.run(100);
    }

    private String status(int pos) {
        return ((TextView) grid.getChildAt(pos).findViewById(R.id.tv_device_status)).getText().toString();
    }

    private void tapArea(int flatPos) {
        ExpandableListView areas = find(R.id.lv_area);
        // getChildAt only returns rows already laid out, so the tree is given time before its row
        // is fetched.
        host.run(100);
        areas.performItemClick(areas.getChildAt(flatPos), flatPos, areas.getItemIdAtPosition(flatPos));
    }

    /**
     * Opens a chooser, takes the newest popup window and picks one of its rows.
     */
    private void choose(int chooserId, int row) {
        click(find(chooserId));
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = pop.getContentView().findViewById(R.id.lv_date);
        host.run(100);
        list.performItemClick(list.getChildAt(row), row, row);
    }

    /**
     * A drag from y 500 up to y 100 in ten 40-pixel moves over 200 ms, enough to page the grid.
     */
    private void swipeUp(View v) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 500, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 500 - i * 40, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, 100, 0));
    }

    /** The shown dialog that holds the given view. */
    private static Dialog dialogWith(int id) {
        // Gives the first dialog still showing that holds the view, or null when none does.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) {
                return d;
            }
        }
        return null;
    }

    /**
     * The call log sits on the main activity, outside the panel fragment.
     */
    private void waitForCallLog(int rows) {
        ListView logs = main.findViewById(R.id.lv_call_logs);
        waitFor(() -> logs.getCount() == rows);
        host.run(100);
    }

    @Test
    public void areaTreeChoosersSearchAndPaging() {
        openPanel();
        assertEquals("当前区域: 总部大楼", text(R.id.tv_current_area));
        swipeUp(grid);
        // Swiping up loads the next page: 15 plus 2 makes 17.
        waitFor(() -> grid.getCount() == 17);

        // Flat position 1 in the tree is the area 东区厂房, with 4 devices.
        tapArea(1);
        waitFor(() -> grid.getCount() == 4);
        assertEquals("当前区域: 东区厂房", text(R.id.tv_current_area));
        tick(3);
        tapArea(2);
        waitFor(() -> grid.getCount() == 2);
        assertEquals("当前区域: 仓库", text(R.id.tv_current_area));
        // a replaced grid keeps no ticks of the old one: 对讲 acts on the device ticked here
        assertEquals(0, grid.getCheckedItemCount());
        tick(0);
        assertEquals("执行成功！", press(R.id.iv_talk_back));

        tapArea(0);
        waitFor(() -> grid.getCount() == 15);
        // Row 1 of each chooser filters to extensions that are online.
        choose(R.id.fl_chose_operation, 1);
        choose(R.id.fl_chose_status, 1);
        assertEquals("分机", text(R.id.tv_operation));
        assertEquals("在线", text(R.id.tv_status));
        click(find(R.id.btn_search));
        // The search answer replaces the grid with the 4 matching devices.
        waitFor(() -> grid.getCount() == 4);
        host.run(100);
        assertEquals("设备号码: 8121", ((TextView) grid.getChildAt(3).findViewById(R.id.tv_device_number)).getText());
        host.shoot("panel-filtered");
    }

    @Test
    public void talkbackThenListenBargeInWhisperSplitAndHangUp() throws Exception {
        openPanel();
        // With nothing ticked the tool asks for a device.
        assertEquals("请选择区域分机！", press(R.id.iv_talk_back));
        tick(1);
        // Cell 1 (8102) is ticked but has no call yet.
        assertEquals("当前没有通话！", press(R.id.iv_listen));

        // 8102 and 8111 with seat 8001; the actions below work on the first checked, 8102
        tick(6);
        assertEquals("执行成功！", press(R.id.iv_talk_back));
        // One call log row for each ticked extension in the talkback.
        waitForCallLog(2);
        assertEquals("主叫: 8102, 被叫: 8001", ((TextView) ((ListView) main.findViewById(R.id.lv_call_logs))
                .getChildAt(0).findViewById(R.id.tv_sip_number)).getText());
        assertEquals("繁忙", status(1));
        assertEquals("繁忙", status(6));
        host.shoot("panel-talkback");

        int[] tools = {R.id.iv_listen, R.id.iv_join, R.id.iv_miyu};
        String[] methods = {"monitor", "StrongPlug", "cryptolalia"};
        for (int i = 0; i < tools.length; i++) {
            assertEquals("执行成功！", press(tools[i]));
            // The server's call list must hold 8102's entry with this tool's method joined to seat
            // 8001.
            assertTrue(serverCalls().matches(".*\"cid_num\":\"8102\"[^}]*\"presence_data\":\"" + methods[i] + ":8001\".*"));
        }

        // 8111 alone: split ends its call, then hang-up finds no call of 8111
        tick(1);
        // Split ends 8111's call only, so one log row stays.
        assertEquals("执行成功！", press(R.id.iv_chaijiang));
        assertFalse(serverCalls().contains("\"cid_num\":\"8111\""));
        waitForCallLog(1);
        assertEquals("当前没有通话！", press(R.id.iv_hang_up));

        // Ticks 8102 again so hang-up finds its call.
        tick(1);
        assertEquals("执行成功！", press(R.id.iv_hang_up));
        waitForCallLog(0);
        assertEquals("在线", status(1));
        // With both calls ended the server reports an empty call list.
        assertTrue(serverCalls().contains("The list is empty"));

        // 8102 calls 8101 from beside the console: hang-up also finds the call of a checked callee
        serverPost("index", new FormBody.Builder().add("method", "talkback").add("call", "8101").add("destination", "8102"));
        waitForCallLog(1);
        tick(0);
        assertEquals("执行成功！", press(R.id.iv_hang_up));
        waitForCallLog(0);
    }

    @Test
    public void doNotDisturbFlipsTheCheckedDevices() {
        openPanel();
        tick(0);
        // The tool switches do-not-disturb on for the ticked device, and the cell's status shows
        // it.
        assertEquals("执行成功！", press(R.id.iv_no_disturb));
        host.run(100);
        assertEquals("在线（免打扰）", status(0));
        // the online devices, as the server now holds them
        choose(R.id.fl_chose_status, 1);
        click(find(R.id.btn_search));
        // The online filter gives 13 devices, the one in do-not-disturb still among them.
        waitFor(() -> grid.getCount() == 13);
        host.run(100);
        assertEquals("在线（免打扰）", status(0));
        // The new grid keeps no ticks, so the device is ticked again before switching it back off.
        tick(0);
        assertEquals("执行成功！", press(R.id.iv_no_disturb));
        host.run(100);
        assertEquals("在线", status(0));
    }

    @Test
    public void oneKeyMonitorOpensTheLinkedVideo() {
        openPanel();
        tick(1);
        // Device 1 has no linked camera, so no video dialog opens.
        assertEquals("没有监控数据！", press(R.id.iv_monitor));
        assertEquals(null, dialogWith(R.id.ijk_videoView1));
        tick(0);
        click(find(R.id.iv_monitor));
        Dialog video = dialogWith(R.id.ijk_videoView1);
        assertNotNull(video);
        IjkVideoView first = video.findViewById(R.id.ijk_videoView1);
        waitFor(first::isPlaying);
        assertEquals("rtsp://127.0.0.1:554/rtp/34020000001320000001_34020000001310000001", first.getVideoUri().toString());
        // Only one linked stream plays; the second tile stays idle.
        assertFalse(((IjkVideoView) video.findViewById(R.id.ijk_videoView2)).isPlaying());
    }

    @Test
    public void audioDialogPlaysShoutsStopsAndCloses() {
        openPanel();
        // Cell 3 is 8104, the caller shown in the call log below.
        tick(3);
        click(find(R.id.iv_control_play));
        Dialog dialog = dialogWith(R.id.lv_audio);
        assertNotNull(dialog);
        ListView audios = dialog.findViewById(R.id.lv_audio);
        // The audio list holds five files; row 1 is work_bell.mp3.
        waitFor(() -> audios.getChildCount() == 5);
        ShadowToast.reset();
        click(audios.getChildAt(1).findViewById(R.id.btn_play_audio));
        waitFor(() -> "执行成功！".equals(lastToast()));
        waitForCallLog(1);
        assertEquals("主叫: 8104, 被叫: work_bell.mp3", ((TextView) ((ListView) main.findViewById(R.id.lv_call_logs))
                .getChildAt(0).findViewById(R.id.tv_sip_number)).getText());

        ShadowToast.reset();
        // Stop ends the audio call, emptying the call log.
        click(dialog.findViewById(R.id.btn_stop));
        waitFor(() -> "执行成功！".equals(lastToast()));
        waitForCallLog(0);

        Button shout = dialog.findViewById(R.id.btn_shout_start);
        View ripple = dialog.findViewById(R.id.ripple_view);
        // The ripple stays blank until a shout starts.
        assertFalse(draws(ripple));
        click(shout);
        // The button label switching to 停止喊话 shows the shout has begun.
        waitFor(() -> "停止喊话".equals(shout.getText().toString()));
        // Lets the ripple animation draw frames before it is sampled.
        host.run(300);
        assertTrue(draws(ripple));
        host.shoot("panel-shouting");
        // A running shout shows as one call log row until it is stopped.
        waitForCallLog(1);
        click(shout);
        waitFor(() -> "开始喊话".equals(shout.getText().toString()));
        assertFalse(draws(ripple));
        waitForCallLog(0);

        click(dialog.findViewById(R.id.iv_close));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void dialBoxNeedsARegisteredLocalSeat() {
        openPanel();
        type(find(R.id.et_control_panel_input_call), "8102");
        // With no SIP settings saved there is no local seat to dial from.
        assertEquals("未注册本地坐席！", press(R.id.btn_control_panel_call));
    }

    @Test
    public void dialBoxCallsTheNumberThroughThePhoneCore() {
        // Saving the SIP server, seat number and passwords before the panel opens lets the phone
        // core register the seat.
        RuntimeEnvironment.getApplication().getSharedPreferences("command_config", 0).edit()
                .putString(ConstantValue.SIP_SERVER, "127.0.0.1").putString(ConstantValue.SERVER_PWD, "sip")
                .putString(ConstantValue.SIP_NUM, "8001").putString(ConstantValue.SIP_PWD, "8001").commit();
        openPanel();
        // Gives the phone core time to start before its core is read.
        host.run(2500);
        waitFor(() -> ZHPhoneManager.getCore() != null);
        // An empty dial box is refused before any call is made.
        assertEquals("请输入号码！", press(R.id.btn_control_panel_call));
        type(find(R.id.et_control_panel_input_call), "8102");
        click(find(R.id.btn_control_panel_call));
        // The dialled number becomes the current call's remote user.
        Call call = ZHPhoneManager.getCore().getCurrentCall();
        assertNotNull(call);
        assertEquals("8102", call.getRemoteAddress().getUsername());
    }

    /** Whether the view paints anything (the ripple draws only while it runs). */
    private static boolean draws(View v) {
        // Paints the view into a bitmap of its own size and checks every fourth pixel both ways;
        // any non-zero pixel counts as drawn.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        for (int x = 0; x < b.getWidth(); x += 4) {
            for (int y = 0; y < b.getHeight(); y += 4) {
                if (b.getPixel(x, y) != 0) {
                    return true;
                }
            }
        }
        return false;
    }
}
