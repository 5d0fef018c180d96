/*
 * Drives the broadcast-task screen end to end through its UI and checks both the list rows and the
 * rows the server stores. Each test logs in as admin and opens the task tab with openTasks, which
 * sets the panel and list fields that every other helper reads, so it must run first. Adding goes
 * through openAdd, a filled dialog, then submit, which waits for the success toast, the dialog
 * closing and the task's name reaching row 0. Toolbar actions act on the row picked with choose,
 * and serverRow reads the stored task back by a field and value.
 */
package com.ixravan.command.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.google.gson.JsonObject;
import com.ixravan.command.R;
import com.ixravan.command.ui.fragment.BroadcastTaskFragment;

import org.junit.Test;

public class BroadcastTaskJobTest extends BroadcastJobSteps {
    /**
     * Table name handed to serverRow when a test reads a stored task back.
     */
    private static final String TASKS = "broadcast";

    /**
     * Set by openTasks; every helper below that touches the panel or list expects it already set.
     */
    private View panel;
    private ListView list;

    private void openTasks() {
        BroadcastTaskFragment fragment = openTab(loginAsAdmin(), R.id.btn_broadcast_task);
        panel = fragment.getView();
        list = panel.findViewById(R.id.lv_task_info);
        // The first page holds ten rows; loadNextPage later counts on this, e.g. 10 plus 2 gives
        // 12.
        waitFor(() -> list.getCount() == 10);
        host.run(200);
    }

    private void choose(int position) {
        click(row(list, position).findViewById(R.id.cb_task));
        // Choosing is tracked by the list's checked position, not by the row's checkbox, which
        // stays unticked (see the test below).
        assertEquals(position, list.getCheckedItemPosition());
    }

    private Dialog openAdd() {
        click(panel.findViewById(R.id.iv_broadcast_task_add));
        host.run(200);
        return dialog();
    }

    private void chooseCycle(Dialog d, String label) {
        click(d.findViewById(R.id.tv_chose_execution_cycle));
        pick(label);
    }

    private void tick(Dialog d, int gridId, String label) {
        // SIP cells are matched by their number text and audio cells by their file name, so one
        // helper serves both grids.
        clickItem((GridView) d.findViewById(gridId), label,
                gridId == R.id.gv_sip ? R.id.tv_sip_number : R.id.tv_audio_file_name);
    }

    private void submit(Dialog d, String name) {
        clickAndWaitToast(d.findViewById(R.id.btn_confirm), "提交成功！");
        assertFalse(d.isShowing());
        // A newly added task is expected in the top row once the list reloads; waiting for it also
        // keeps later reads from seeing the old list.
        waitFor(() -> name.equals(text(list, 0, R.id.tv_name)));
    }

    @Test
    public void listLoadsPageByPageAndRowIsChosen() {
        openTasks();
        assertEquals("周日静默测试", text(list, 0, R.id.tv_name));
        // Row 0 starts out chosen before any tap.
        assertEquals(0, list.getCheckedItemPosition());
        // Ten rows from the first page plus the two left on the next make 12.
        loadNextPage(list, 12);
        assertEquals("早间上班铃", text(list, 11, R.id.tv_name));
        choose(3);
        // The row is chosen in the list while its checkbox stays unticked.
        assertFalse(((CheckBox) row(list, 3).findViewById(R.id.cb_task)).isChecked());
        host.shoot("bt-chosen");
    }

    @Test
    public void addStoresTaskWithEachCycleAndListShowsIt() {
        openTasks();
        Dialog d = openAdd();
        type(d.findViewById(R.id.et_task_name), "周三晨会");
        type(d.findViewById(R.id.et_play_duration), "120");
        type(d.findViewById(R.id.et_play_interval), "10");
        tick(d, R.id.gv_sip, "8104");
        tick(d, R.id.gv_sip, "8113");
        tick(d, R.id.gv_audio, "work_bell.mp3");
        tick(d, R.id.gv_audio, "background.mp3");
        // Random play shows as 随机播放 in the list row once saved.
        click(d.findViewById(R.id.rbtn_play_random));
        click(d.findViewById(R.id.rbtn_sound_channel_double));
        click(d.findViewById(R.id.cb_continuous_play));
        ((SeekBar) d.findViewById(R.id.seek_bar_volume)).setProgress(80);
        // A weekly cycle needs the weekday chooser; 周三 is then stored as week 3.
        chooseCycle(d, "每周");
        click(d.findViewById(R.id.tv_chose_execution_cycle_week));
        pick("周三");
        type(d.findViewById(R.id.et_execution_cycle_hour), "9");
        type(d.findViewById(R.id.et_execution_cycle_minute), "5");
        click(d.findViewById(R.id.rbtn_status_close));
        host.shoot("bt-add-filled");
        submit(d, "周三晨会");
        assertEquals("[8104, 8113]", text(list, 0, R.id.tv_sip_number));
        assertEquals("随机播放", text(list, 0, R.id.tv_play_mode));
        assertEquals("work_bell.mp3,background.mp3", text(list, 0, R.id.tv_audio_file_name));
        assertEquals("停用", text(list, 0, R.id.tv_task_status));
        JsonObject t = serverRow(TASKS, "name", "周三晨会");
        // Each dialog choice as the server stores it: weekly as week, 周三 as 3, the time as 9:5
        // with no zero padding, the volume bar at 80 as 3, the double channel as 2.
        assertEquals("week 3 9:5 vol 3 ch 2 shoot 1 dur 120 int 10",
                t.get("cycle").getAsString() + " " + t.get("week") + " " + t.get("hours") + ":" + t.get("minutes")
                        + " vol " + t.get("volume") + " ch " + t.get("channels") + " shoot " + t.get("shoot")
                        + " dur " + t.get("duration") + " int " + t.get("interval"));

        // the other cycles, each with the fields it shows: label, code, day field, hour, minute
        String[][] cycles = {{"每天", "day", null, "8", "30"}, {"N天", "day-n", "2", "7", "0"},
                {"每小时", "hour", null, null, "15"}, {"N小时", "hour-n", null, "3", "10"},
                {"N分钟", "minute-n", null, null, "20"}, {"每月", "month", "15", "10", "0"}};
        // Each other cycle gets a fresh add dialog, so no field carries over from the last one.
        for (String[] c : cycles) {
            d = openAdd();
            type(d.findViewById(R.id.et_task_name), "周期" + c[1]);
            type(d.findViewById(R.id.et_play_duration), "60");
            type(d.findViewById(R.id.et_play_interval), "0");
            tick(d, R.id.gv_sip, "8101");
            tick(d, R.id.gv_audio, "evacuation.mp3");
            chooseCycle(d, c[0]);
            // Day, hour and minute fields, in the order of columns 2 to 4 of each cycle row.
            int[] fields = {R.id.et_execution_cycle_day, R.id.et_execution_cycle_hour, R.id.et_execution_cycle_minute};
            for (int i = 0; i < 3; i++) {
                // A field must be visible exactly when the cycle row gives it a value; for 每小时
                // only the minute field shows.
                assertEquals(c[0] + " field " + i, c[i + 2] != null, d.findViewById(fields[i]).getVisibility() == View.VISIBLE);
                if (c[i + 2] != null) {
                    type(d.findViewById(fields[i]), c[i + 2]);
                }
            }
            submit(d, "周期" + c[1]);
            t = serverRow(TASKS, "name", "周期" + c[1]);
            // A monthly task keeps its day under "day", every other cycle under "days".
            String dayField = c[1].equals("month") ? "day" : "days";
            // An absent day or hour is expected back as 0; for example 每小时 is stored as "hour 0 0
            // 15".
            assertEquals(c[1] + " " + (c[2] == null ? "0" : c[2]) + " " + (c[3] == null ? "0" : c[3]) + " " + c[4],
                    t.get("cycle").getAsString() + " " + t.get(dayField) + " " + t.get("hours") + " " + t.get("minutes"));
        }
    }

    @Test
    public void editOpensFilledFromChosenTaskAndSaves() {
        openTasks();
        choose(4); // 疏散演练: monthly on day 1 at 15:30, volume 4, four extensions
        // Edit opens with the chosen row's values filled in.
        click(panel.findViewById(R.id.iv_broadcast_task_edit));
        host.run(200);
        Dialog d = dialog();
        host.shoot("bt-edit");
        assertEquals("编辑", text(d, R.id.tv_title));
        assertEquals("疏散演练", text(d, R.id.et_task_name));
        // Label, day, hour, minute, duration and interval, read from the filled fields.
        assertEquals("每月 1 15 30 300 0", text(d, R.id.tv_chose_execution_cycle) + " " + text(d, R.id.et_execution_cycle_day)
                + " " + text(d, R.id.et_execution_cycle_hour) + " " + text(d, R.id.et_execution_cycle_minute)
                + " " + text(d, R.id.et_play_duration) + " " + text(d, R.id.et_play_interval));
        // The stored volume 4 fills the bar to 100.
        assertEquals(100, ((SeekBar) d.findViewById(R.id.seek_bar_volume)).getProgress());
        for (int id : new int[]{R.id.cb_continuous_play, R.id.rbtn_play_in_oder, R.id.rbtn_sound_channel_single, R.id.rbtn_status_open}) {
            assertTrue(((Checkable) d.findViewById(id)).isChecked());
        }
        GridView sips = d.findViewById(R.id.gv_sip);
        // Only the task's own extensions and audio come ticked.
        assertTrue(((Checkable) row(sips, 3).findViewById(R.id.cb_sip_number)).isChecked()); // 8104
        assertFalse(((Checkable) row(sips, 0).findViewById(R.id.cb_sip_number)).isChecked()); // 8101
        GridView audios = d.findViewById(R.id.gv_audio);
        assertTrue(((Checkable) row(audios, 0).findViewById(R.id.cb_audio_file)).isChecked()); // evacuation.mp3

        type(d.findViewById(R.id.et_task_name), "疏散演练二");
        type(d.findViewById(R.id.et_execution_cycle_minute), "45");
        clickAndWaitToast(d.findViewById(R.id.btn_confirm), "提交成功！");
        // An edited task keeps its row, 4, rather than moving to the top as a new one does.
        waitFor(() -> "疏散演练二".equals(text(list, 4, R.id.tv_name)));
        // Id 8 is the task chosen at row 4.
        JsonObject t = serverRow(TASKS, "id", "8");
        // Extensions and audio files are stored as comma-joined strings; only the name and minute
        // changed, so the rest must match what the edit dialog showed.
        assertEquals("疏散演练二 month 1 15:45 vol 4 8104,8113,8124,8202 evacuation.mp3",
                t.get("name").getAsString() + " " + t.get("cycle").getAsString() + " " + t.get("day") + " " + t.get("hours")
                        + ":" + t.get("minutes") + " vol " + t.get("volume") + " " + t.get("u_id").getAsString()
                        + " " + t.get("audio").getAsString());
    }

    @Test
    public void rowActionsActOnChosenTask() {
        openTasks();
        choose(3); // 下班提醒 (id 9): enabled, volume 0
        clickAndWaitToast(panel.findViewById(R.id.iv_start_task), "执行成功！");
        // Start sets the stored playing flag to 1, and stop puts it back to 0.
        assertEquals(1, serverRow(TASKS, "id", "9").get("playing").getAsInt());
        clickAndWaitToast(panel.findViewById(R.id.iv_stop_task), "执行成功！");
        assertEquals(0, serverRow(TASKS, "id", "9").get("playing").getAsInt());
        clickAndWaitToast(panel.findViewById(R.id.iv_volume_add), "执行成功！");
        assertEquals(1, serverRow(TASKS, "id", "9").get("volume").getAsInt());
        for (int i = 0; i < 3; i++) {
            clickAndWaitToast(panel.findViewById(R.id.iv_volume_reduce), "执行成功！");
        }
        // Volume 0 plus one, then minus three, ends at -2; the stored value is not held at 0.
        assertEquals(-2, serverRow(TASKS, "id", "9").get("volume").getAsInt());
        // The enable toggle flips the enabled task to 停用 and stores status 0.
        clickAndWaitToast(panel.findViewById(R.id.iv_task_open_or_close), "执行成功！");
        waitFor(() -> "停用".equals(text(list, 3, R.id.tv_task_status)));
        assertEquals(0, serverRow(TASKS, "id", "9").get("status").getAsInt());
        clickAndWaitToast(panel.findViewById(R.id.iv_broadcast_task_delete), "刪除成功！");
        // After the delete the next task moves up into row 3.
        assertEquals("疏散演练", text(list, 3, R.id.tv_name));
        assertNull(serverRow(TASKS, "id", "9"));
        clickAndWaitToast(panel.findViewById(R.id.iv_start_task), "请选择任务！"); // the chosen task is gone
        // the next page follows on from the rows left: 午间背景音乐 moved up into page 1
        host.settle();
        // Eleven tasks remain, so the next page adds only one row to the ten loaded.
        loadNextPage(list, 11);
        assertEquals("午间背景音乐 早间上班铃", text(list, 9, R.id.tv_name) + " " + text(list, 10, R.id.tv_name));
    }

    @Test
    public void mistakesAreRefusedWithATip() {
        openTasks();
        Dialog d = openAdd();
        // Checks come in order: name first, then the weekday for a weekly cycle, then an
        // extension.
        clickAndWaitToast(d.findViewById(R.id.btn_confirm), "请填写任务名称！");
        type(d.findViewById(R.id.et_task_name), "无分机任务");
        type(d.findViewById(R.id.et_play_duration), "60");
        type(d.findViewById(R.id.et_play_interval), "0");
        chooseCycle(d, "每周");
        clickAndWaitToast(d.findViewById(R.id.btn_confirm), "请选择星期！");
        // Switching to N分钟 clears the weekday check so the extension check is reached.
        chooseCycle(d, "N分钟");
        type(d.findViewById(R.id.et_execution_cycle_minute), "5");
        clickAndWaitToast(d.findViewById(R.id.btn_confirm), "请选择分机号码！");
        // A refused submit leaves the dialog open for corrections.
        assertTrue(d.isShowing());
        click(d.findViewById(R.id.iv_close));
        assertFalse(d.isShowing());
        // 周日静默测试 is disabled and not playing
        clickAndWaitToast(panel.findViewById(R.id.iv_start_task), "任务未启用: 周日静默测试");
        // Row 0 stays chosen after opening the tab, so both tools act on it and name it in the
        // tip.
        clickAndWaitToast(panel.findViewById(R.id.iv_stop_task), "任务未在播放: 周日静默测试");
    }
}
