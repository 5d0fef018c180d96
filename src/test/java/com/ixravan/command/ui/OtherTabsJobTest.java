/*
 * Robolectric tests for the alarm, unattended-operation and system-management tabs, each run after
 * logging in as admin. The alarm test checks list sizes and the date chooser, whose entries run
 * from 1 January to today. The unattended tests compare the UI with the number the server holds:
 * serverIlom posts a fresh admin login over OkHttp and reads data.ilom from the reply. The system
 * test dismisses the update offer shown after login, registers seat 8003 and then clicks the
 * management rows through clickRow.
 */
package com.ixravan.command.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonParser;
import com.ixravan.command.ConsoleTestBase;
import com.ixravan.command.R;
import com.ixravan.command.constant.ConstantValue;
import com.ixravan.command.ui.activity.MainActivity;
import com.ixravan.command.ui.fragment.AlarmFragment;
import com.ixravan.command.ui.fragment.UnattendedOperationFragment;
import com.ixravan.command.ui.fragment.VideoFragment;
import com.ixravan.command.utils.SPUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Alarm, unattended mode and system management tabs. */
public class OtherTabsJobTest extends ConsoleTestBase {

    @Test
    public void alarmShowsItsListsAndTheDateChoosersOfferThisYearsDays() {
        MainActivity main = loginAsAdmin();
        View alarm = openTab(main, R.id.btn_alarm).requireView();
        // The test server's seed gives 50 alarm rows, 50 call-log rows and 4 telephone seats.
        assertEquals(50, ((ListView) alarm.findViewById(R.id.lv_alarm_info)).getCount());
        assertEquals(50, ((ListView) alarm.findViewById(R.id.lv_call_logs)).getCount());
        assertEquals(4, ((ListView) alarm.findViewById(R.id.lv_tel_seats)).getCount());

        // The chooser lists one entry per day of this year up to today. For example, on the 45th
        // day there are 45 entries, item 0 is yyyy/01/01 and item 44 is today, in the same
        // yyyy/MM/dd form.
        String today = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(new Date());
        int days = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        ListView dates = chooseDates(alarm, R.id.fl_start_time_chose);
        assertEquals(days, dates.getCount());
        assertEquals(today.substring(0, 4) + "/01/01", dates.getAdapter().getItem(0));
        host.shoot("alarm-dates");
        // Position 1 is 2 January, and choosing it writes that date into the start-time field.
        dates.performItemClick(null, 1, 1);
        assertEquals(today.substring(0, 4) + "/01/02", text(alarm, R.id.tv_start_time_value));

        dates = chooseDates(alarm, R.id.fl_end_time_chose);
        // The last position, days - 1, is today's date.
        dates.performItemClick(null, days - 1, days - 1);
        assertEquals(today, text(alarm, R.id.tv_end_time_value));
    }

    @Test
    public void unattendedModeBlocksTheOtherTabsUntilCancelled() throws Exception {
        MainActivity main = loginAsAdmin();
        View screen = openTab(main, R.id.btn_unattended_operation).requireView();
        // An empty number is refused with a toast before any request is made.
        click(screen.findViewById(R.id.btn_start));
        assertEquals("请输入值守号码", lastToast());
        type(screen.findViewById(R.id.et_number), "8002");
        click(screen.findViewById(R.id.btn_start));
        // A number that is a telephone seat is refused; the empty server value proves nothing was
        // sent.
        assertEquals("值守号码不能是电话坐席！", lastToast());
        assertEquals("", serverIlom());

        type(screen.findViewById(R.id.et_number), "13800000009");
        click(screen.findViewById(R.id.btn_start));
        // Starting succeeds only after the server replies, so the test waits for the
        // under-operation layout to show.
        waitFor(() -> screen.findViewById(R.id.ll_under_unattended_operation).isShown());
        assertEquals("无人值守中，来电转接号码：13800000009", text(screen, R.id.tv_unattended_operation_tip));
        assertEquals("13800000009", serverIlom());
        // While the mode is on, opening any other tab yields the unattended fragment instead.
        assertTrue(openTab(main, R.id.btn_video) instanceof UnattendedOperationFragment);
        assertTrue(openTab(main, R.id.btn_alarm) instanceof UnattendedOperationFragment);

        // Cancelling clears the server's number and switches the content to the alarm fragment.
        click(screen.findViewById(R.id.btn_cancel));
        waitFor(() -> current(main) instanceof AlarmFragment);
        assertEquals("", serverIlom());
        assertTrue(openTab(main, R.id.btn_video) instanceof VideoFragment);
    }

    @Test
    public void unattendedModeStartedJustBeforeLeavingTheTabIsKept() throws Exception {
        MainActivity main = loginAsAdmin();
        View screen = openTab(main, R.id.btn_unattended_operation).requireView();
        type(screen.findViewById(R.id.et_number), "13800000009");
        click(screen.findViewById(R.id.btn_start));
        // another tab replaces this one before the answer is handed on
        main.findViewById(R.id.btn_alarm).performClick();
        // The fragment swap is forced at once, and settle then lets the pending start reply arrive
        // after the unattended fragment has been replaced.
        main.getSupportFragmentManager().executePendingTransactions();
        host.settle();
        assertEquals("13800000009", serverIlom());
        // The reply is still applied: the server keeps the number and the local flag is stored.
        assertTrue(SPUtils.getInstance().getBoolean(ConstantValue.UNATTENDED_OPERATION_FLAG));
        // With the flag set, the video tab does not open and the alarm fragment stays in the
        // content area.
        assertTrue(openTab(main, R.id.btn_video) instanceof AlarmFragment); // the other tabs are blocked
        View again = openTab(main, R.id.btn_unattended_operation).requireView();
        // Coming back to the tab restores the under-operation layout from the stored state.
        assertTrue(again.findViewById(R.id.ll_under_unattended_operation).isShown());
    }

    @Test
    public void systemManagementRowsShowTheSeatCheckForUpdatesAndToggleAutoAnswer() {
        MainActivity main = loginAsAdmin();
        // the update offered at the start is put off
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
        first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.run(2500);
        View system = openTab(main, R.id.btn_manage_system).requireView();
        // Registering seat 8003 here is what row 0 later reports in the top indicator.
        type(system.findViewById(R.id.et_server_ip), "127.0.0.1");
        type(system.findViewById(R.id.et_server_pwd), "sippass");
        type(system.findViewById(R.id.et_sip_number), "8003");
        type(system.findViewById(R.id.et_sip_pwd), "pw8003");
        click(system.findViewById(R.id.btn_confirm_change));
        host.run(200);

        ListView rows = system.findViewById(R.id.lv_system_manage);
        // Row 1 is 检查更新; clicking it must open a new dialog, which is why the wait excludes the
        // first one.
        assertEquals("检查更新", rows.getAdapter().getItem(1));
        clickRow(rows, 1);
        waitFor(() -> ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // Row 2 toggles auto answer; each click flips the label between 开 and 关 and shows the
        // matching toast.
        assertEquals("来电免摘(开)", rows.getAdapter().getItem(2));
        clickRow(rows, 2);
        assertEquals("已关闭免摘！", lastToast());
        assertEquals("来电免摘(关)", text(rows.getChildAt(2), R.id.tv_operation));
        clickRow(rows, 2);
        assertEquals("已开启免摘！", lastToast());
        assertEquals("来电免摘(开)", text(rows.getChildAt(2), R.id.tv_operation));

        // Row 0 shows the current position, with the locally registered seat number in
        // parentheses.
        clickRow(rows, 0);
        assertEquals("当前位置：本地坐席(8003)", text(system, R.id.tv_top_indicator));
        host.shoot("system");
    }

    private void clickRow(ListView rows, int position) {
        // Running the looper first lets the list lay out its children, so getChildAt returns the
        // row; the short run afterwards lets the click's work finish.
        host.run(600);
        rows.performItemClick(rows.getChildAt(position), position, position);
        host.run(100);
    }

    private ListView chooseDates(View alarm, int chooser) {
        click(alarm.findViewById(chooser));
        // The date list lives in the latest popup, and the assertion fails fast if the chooser did
        // not open it.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        return pop.getContentView().findViewById(R.id.lv_date);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * The tab shown is whichever fragment currently sits in the fl_middle_content container.
     */
    private static Object current(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fl_middle_content);
    }

    /** The unattended number the server now holds for admin, as a new login of admin reads it. */
    private String serverIlom() throws Exception {
        // the app sends the password's lowercase MD5 ("123456")
        Request login = new Request.Builder().url("http://" + serverAddress() + "/mobile/common/login")
                .post(new FormBody.Builder().add("username", "admin")
                        .add("password", "e14fcd72fc01736928c70c08a0328de5").build()).build();
        // The call runs synchronously outside the app, so it sees only what the app has already
        // sent to the server.
        String body = new OkHttpClient().newCall(login).execute().body().string();
        // ilom is read from the login reply's data object; the tests expect an empty string when
        // no unattended number is set.
        return JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("data").get("ilom").getAsString();
    }
}
