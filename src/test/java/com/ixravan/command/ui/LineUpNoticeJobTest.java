/*
 * Tests the queued-notice tab: the list, the add and edit dialog, the play, enable/disable and
 * delete buttons for a chosen notice, paging after a delete, and the tips for incomplete input.
 * openNotices logs in, opens the tab and waits for the five seeded notices. It sets the panel and
 * list fields that openDialog and the tests use afterwards. Each outcome is checked twice: in the
 * list rows, and in the stored rows that serverRow reads back under the line_notice key. Clicks,
 * picks and toast waits use inherited step helpers.
 */
package com.ixravan.command.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.Checkable;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.ixravan.command.R;
import com.ixravan.command.ui.activity.MainActivity;
import com.ixravan.command.ui.fragment.LineUpNoticeFragment;

import org.junit.Test;

import okhttp3.FormBody;

public class LineUpNoticeJobTest extends BroadcastJobSteps {
    /**
     * Key that serverRow and serverPost use to find the notices on the server.
     */
    private static final String NOTICES = "line_notice";

    /**
     * Set by openNotices, or set directly in the paging test, before any step reads them.
     */
    private View panel;
    private ListView list;

    private void openNotices() {
        LineUpNoticeFragment fragment = openTab(loginAsAdmin(), R.id.btn_line_up_notice);
        panel = fragment.getView();
        list = panel.findViewById(R.id.lv_notice_info);
        waitFor(() -> list.getCount() == 5);
        // Once the five rows are in, 200 ms more lets pending UI work finish before rows are
        // clicked.
        host.run(200);
    }

    /**
     * Clicks a panel button and returns the dialog it opened. The 200 ms run lets the dialog show
     * before dialog() looks for it.
     */
    private Dialog openDialog(int buttonId) {
        click(panel.findViewById(buttonId));
        host.run(200);
        return dialog();
    }

    /**
     * Joins a stored cycle's type, week, hours and minutes. A weekly Friday 16:00 cycle reads
     * "week 5 16:0", since minutes stay as stored.
     */
    private static String cycleOf(JsonObject notice) {
        JsonObject c = notice.getAsJsonObject("cycle");
        return c.get("type").getAsString() + " " + c.get("week").getAsString() + " "
                + c.get("hours").getAsString() + ":" + c.get("minutes").getAsString();
    }

    @Test
    public void listLoadsAndDialogAddsAndEditsNotices() {
        openNotices();
        // Row 0 joins the name, the device numbers in brackets and the execution status.
        assertEquals("隔日设备自检 [8111, 8112] 未执行", text(list, 0, R.id.tv_name) + " "
                + text(list, 0, R.id.tv_device_number) + " " + text(list, 0, R.id.tv_execution_status));
        assertEquals("停用", text(list, 2, R.id.tv_execution_status));

        Dialog d = openDialog(R.id.iv_line_notice_add);
        type(d.findViewById(R.id.et_plan_name), "周五消防广播");
        GridView sips = d.findViewById(R.id.gv_ip_sip);
        // Cells are chosen by the number shown in their text view, not by position.
        clickItem(sips, "8101", R.id.tv_sip_number);
        clickItem(sips, "8102", R.id.tv_sip_number);
        click(d.findViewById(R.id.tv_chose_play_audio));
        pick("fire_drill.wav");
        click(d.findViewById(R.id.tv_chose_execution_cycle));
        pick("每周");
        click(d.findViewById(R.id.tv_chose_execution_cycle_week));
        pick("周五");
        type(d.findViewById(R.id.et_execution_cycle_hour), "16");
        type(d.findViewById(R.id.et_execution_cycle_minute), "0");
        host.shoot("lu-add");
        // A successful confirm closes the dialog. The new notice then tops the list, and the list
        // grows to 6.
        clickAndWaitToast(d.findViewById(R.id.btn_confirm), "提交成功！");
        assertFalse(d.isShowing());
        waitFor(() -> list.getCount() == 6);
        assertEquals("周五消防广播 [8101, 8102] fire_drill.wav 未执行", text(list, 0, R.id.tv_name) + " "
                + text(list, 0, R.id.tv_device_number) + " " + text(list, 0, R.id.tv_audio_file_name)
                + " " + text(list, 0, R.id.tv_execution_status));
        // The stored cycle holds week 5 for the picked Friday, hour 16 and minute 0.
        assertEquals("week 5 16:0", cycleOf(serverRow(NOTICES, "name", "周五消防广播")));

        click(row(list, 4).findViewById(R.id.cb_task)); // 周一例会通知: Mondays 8:30
        // The edit dialog is filled from the checked notice, as the title and each field show.
        d = openDialog(R.id.iv_line_notice_edit);
        host.shoot("lu-edit");
        assertEquals("编辑 周一例会通知 work_bell.mp3 每周 周一 8 30", text(d, R.id.tv_title) + " "
                + text(d, R.id.et_plan_name) + " " + text(d, R.id.tv_chose_play_audio) + " "
                + text(d, R.id.tv_chose_execution_cycle) + " " + text(d, R.id.tv_chose_execution_cycle_week) + " "
                + text(d, R.id.et_execution_cycle_hour) + " " + text(d, R.id.et_execution_cycle_minute));
        sips = d.findViewById(R.id.gv_ip_sip);
        // The SIP grid's check boxes follow the notice's device list: cell 6 is ticked and cell 7
        // is not.
        assertTrue(((Checkable) row(sips, 6).findViewById(R.id.cb_sip_number)).isChecked()); // 8111
        assertFalse(((Checkable) row(sips, 7).findViewById(R.id.cb_sip_number)).isChecked()); // 8112
        type(d.findViewById(R.id.et_plan_name), "周二例会通知");
        click(d.findViewById(R.id.tv_chose_execution_cycle_week));
        pick("周二");
        clickAndWaitToast(d.findViewById(R.id.btn_confirm), "提交成功！");
        waitFor(() -> "周二例会通知".equals(text(list, 4, R.id.tv_name)));
        // After the edit, the stored notice keeps its devices and time and takes week 2 from the
        // new weekday.
        JsonObject n = serverRow(NOTICES, "id", "2");
        assertEquals("周二例会通知 8111,8121,8201 week 2 8:30", n.get("name").getAsString() + " "
                + n.get("u_id").getAsString() + " " + cycleOf(n));
    }

    @Test
    public void deletePlayAndEnableActOnChosenNotice() {
        openNotices();
        click(row(list, 1).findViewById(R.id.cb_task)); // 岗亭巡查提醒: enabled, run 5 times
        clickAndWaitToast(panel.findViewById(R.id.iv_line_notice_play), "执行成功！");
        // Play raises the stored run count from 5 to 6.
        assertEquals(6, serverRow(NOTICES, "id", "4").get("ES").getAsInt());
        // The open/close button turns an enabled notice off, which shows in the row and as status
        // 0 on the server.
        clickAndWaitToast(panel.findViewById(R.id.iv_line_notice_open_close), "执行成功！");
        waitFor(() -> "停用".equals(text(list, 1, R.id.tv_execution_status)));
        assertEquals(0, serverRow(NOTICES, "id", "4").get("status").getAsInt());
        clickAndWaitToast(panel.findViewById(R.id.iv_line_notice_delete), "刪除成功！");
        // After the delete, the next notice moves up into row 1.
        assertEquals("月度消防检查", text(list, 1, R.id.tv_name));
        assertNull(serverRow(NOTICES, "id", "4"));
        clickAndWaitToast(panel.findViewById(R.id.iv_line_notice_play), "请选择任务！"); // the chosen notice is gone
    }

    @Test
    public void pagingAfterADeleteFollowsTheServer() throws Exception {
        MainActivity main = loginAsAdmin();
        for (int i = 1; i <= 7; i++) { // twelve notices: a page of ten and one of two
            serverPost(NOTICES, new FormBody.Builder().add("method", "form").add("name", "加开通知" + i).add("u_id", "1")
                    .add("content", "work_bell.mp3").add("type", "day").add("hours", "8").add("minutes", "0").add("status", "1"));
        }
        panel = this.<LineUpNoticeFragment>openTab(main, R.id.btn_line_up_notice).getView();
        list = panel.findViewById(R.id.lv_notice_info);
        // Only the first page of ten loads at first.
        waitFor(() -> list.getCount() == 10);
        host.run(200);
        click(row(list, 1).findViewById(R.id.cb_task));
        clickAndWaitToast(panel.findViewById(R.id.iv_line_notice_delete), "刪除成功！");
        // Deleting one leaves eleven on the server. Settling lets the list reload before the next
        // page is asked for.
        host.settle();
        // Exactly 11 rows means that, across the page boundary, no notice shows twice and none is
        // skipped after the delete.
        loadNextPage(list, 11);
        // 周一例会通知 moved up into page 1
        assertEquals("周一例会通知 夜间值班点名", text(list, 9, R.id.tv_name) + " " + text(list, 10, R.id.tv_name));
    }

    @Test
    public void mistakesAreRefusedWithATip() {
        openNotices();
        Dialog d = openDialog(R.id.iv_line_notice_add);
        // An empty name is refused first.
        clickAndWaitToast(d.findViewById(R.id.btn_confirm), "请填写任务名称！");
        type(d.findViewById(R.id.et_plan_name), "无语音通知");
        click(d.findViewById(R.id.tv_chose_execution_cycle));
        pick("N分钟");
        type(d.findViewById(R.id.et_execution_cycle_minute), "10");
        // Without audio the confirm is refused, and the dialog stays open for correction.
        clickAndWaitToast(d.findViewById(R.id.btn_confirm), "请选择播放语音！");
        assertTrue(d.isShowing());
        click(d.findViewById(R.id.iv_close));
        click(row(list, 2).findViewById(R.id.cb_task)); // 月度消防检查 is disabled
        // Play on a disabled notice is refused with a tip that names the notice.
        clickAndWaitToast(panel.findViewById(R.id.iv_line_notice_play), "任务已停用: 月度消防检查");
    }
}
