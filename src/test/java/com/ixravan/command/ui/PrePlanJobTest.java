/*
 * Robolectric tests for the pre-plan tab, which reuse the steps inherited from BroadcastJobSteps
 * for picking, dragging, toasts and reading server rows. openPlans logs in, opens the tab and
 * waits for the first page of ten plans. openAdd opens the add dialog and waits until its
 * extension grid has loaded. rowText joins a row's five columns so that one assertion checks a
 * whole plan. Results are checked both in the list and, through serverRow on the plan table, in
 * the server's stored data.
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
import com.ixravan.command.ui.fragment.PrePlanFragment;

import org.junit.Test;

public class PrePlanJobTest extends BroadcastJobSteps {
    /**
     * Table name given to serverRow when a plan is read back from the server.
     */
    private static final String PLANS = "plan";

    private View panel;
    private ListView list;

    private void openPlans() {
        PrePlanFragment fragment = openTab(loginAsAdmin(), R.id.btn_pre_plan);
        panel = fragment.getView();
        list = panel.findViewById(R.id.lv_pre_plan);
        // The first page holds ten plans; the short run after the wait lets the rows lay out
        // before cells are read.
        waitFor(() -> list.getCount() == 10);
        host.run(200);
    }

    private Dialog openAdd() {
        click(panel.findViewById(R.id.btn_add_pre_plan));
        host.settle(); // the dialog asks for its extension list
        Dialog d = dialog();
        GridView sips = d.findViewById(R.id.gv_sip);
        // The grid is filled by a separate request, so its first rows must be present before the
        // dialog is handed to the test.
        waitFor(() -> sips.getCount() > 0);
        host.run(200);
        return d;
    }

    private String rowText(int position) {
        // Columns are joined with single spaces in the order name, trigger, triggered extensions,
        // close type and plan type, for example "全员疏散预案 8101 [8104, 8113, 8124, 8202] 自动 音频".
        return text(list, position, R.id.tv_plan_name) + " " + text(list, position, R.id.tv_trigger_sip) + " "
                + text(list, position, R.id.tv_triggered_sip) + " " + text(list, position, R.id.tv_close_type) + " "
                + text(list, position, R.id.tv_plan_type);
    }

    @Test
    public void listLoadsPageByPageAndTypeAndSearchFilterIt() {
        openPlans();
        assertEquals("全员疏散预案 8101 [8104, 8113, 8124, 8202] 自动 音频", rowText(0));
        // Dragging the list up loads the second page, which brings the total from 10 to 12.
        dragUp(list);
        waitFor(() -> list.getCount() == 12);
        click(panel.findViewById(R.id.fl_chose_plan_type));
        pick("喊话");
        assertEquals("喊话", text(panel, R.id.tv_plan_type_value));
        // Searching with type 喊话 leaves four plans, and every row is checked for that type.
        click(panel.findViewById(R.id.btn_search_plan));
        waitFor(() -> list.getCount() == 4);
        host.run(200);
        for (int i = 0; i < 4; i++) {
            assertEquals("喊话", text(list, i, R.id.tv_plan_type));
        }
        // a type picked in the add dialog leaves the search's type as it is
        Dialog d = openAdd();
        click(d.findViewById(R.id.tv_chose_plan_type));
        pick("短信");
        click(d.findViewById(R.id.iv_close));
        click(panel.findViewById(R.id.btn_search_plan));
        host.settle();
        // The list still holds four 喊话 rows, so the type picked in the dialog did not change the
        // panel's filter.
        assertEquals("4 喊话", list.getCount() + " " + text(list, 0, R.id.tv_plan_type));
        // A name fragment narrows the typed search to the one matching plan.
        type(panel.findViewById(R.id.et_search_plan), "岗亭");
        click(panel.findViewById(R.id.btn_search_plan));
        waitFor(() -> list.getCount() == 1);
        host.run(200);
        assertEquals("岗亭求助预案 8301 [8121, 8122] 手动 喊话", rowText(0));
        host.shoot("pp-search");
    }

    @Test
    public void dialogAddsAndEditsPlansAndRowsDeleteAndExecute() {
        openPlans();
        Dialog d = openAdd();
        type(d.findViewById(R.id.et_plan_name), "仓库火警预案");
        type(d.findViewById(R.id.et_plan_trigger_num), "8203");
        click(d.findViewById(R.id.tv_chose_plan_type));
        pick("音频");
        click(d.findViewById(R.id.tv_chose_plan_content));
        pick("fire_drill.wav");
        GridView sips = d.findViewById(R.id.gv_sip);
        host.settle(); // 音频 reloads the extension grid
        host.run(300);
        // Extensions are ticked by the number label shown in each cell, and the submitted plan
        // lists their numbers, 8104 and 8113.
        clickItem(sips, "大厅广播", R.id.tv_sip_number);
        clickItem(sips, "一层广播", R.id.tv_sip_number);
        type(d.findViewById(R.id.et_execution_duration), "90");
        click(d.findViewById(R.id.rbtn_close));
        click(d.findViewById(R.id.rbt_manual));
        host.shoot("pp-add");
        // A successful submit closes the dialog and puts the new plan at the top of the list.
        clickAndWaitToast(d.findViewById(R.id.btn_confirm), "提交成功！");
        assertFalse(d.isShowing());
        waitFor(() -> "仓库火警预案".equals(text(list, 0, R.id.tv_plan_name)));
        assertEquals("仓库火警预案 8203 [8104, 8113] 手动 音频", rowText(0));
        JsonObject p = serverRow(PLANS, "name", "仓库火警预案");
        // play_content, play_time and free_pick are read from the stored row and joined with
        // spaces for a single comparison.
        assertEquals("fire_drill.wav 90 0", p.get("play_content").getAsString() + " " + p.get("play_time") + " " + p.get("free_pick"));

        click(row(list, 5).findViewById(R.id.btn_pre_plan_edit)); // 领导短信通知: a message to 张伟, 王芳, 陈静
        d = dialog();
        GridView contacts = d.findViewById(R.id.gv_sip);
        // For a message plan the grid shows the 25-entry address book instead of extensions.
        waitFor(() -> contacts.getCount() == 25);
        host.run(300);
        host.shoot("pp-edit");
        // The edit dialog is titled 编辑 and its fields are filled from the chosen plan.
        assertEquals("编辑 领导短信通知 8001 短信 0", text(d, R.id.tv_title) + " " + text(d, R.id.et_plan_name) + " "
                + text(d, R.id.et_plan_trigger_num) + " " + text(d, R.id.tv_chose_plan_type) + " "
                + text(d, R.id.et_execution_duration));
        assertTrue(((Checkable) d.findViewById(R.id.rbt_auto)).isChecked());
        assertTrue(((Checkable) d.findViewById(R.id.rbtn_close)).isChecked());
        assertTrue(((Checkable) row(contacts, 4).findViewById(R.id.cb_sip_number)).isChecked()); // 陈静
        type(d.findViewById(R.id.et_plan_name), "领导短信通知二");
        clickItem(contacts, "李娜", R.id.tv_sip_number);
        clickAndWaitToast(d.findViewById(R.id.btn_confirm), "提交成功！");
        waitFor(() -> "领导短信通知二".equals(text(list, 5, R.id.tv_plan_name)));
        // The stored list is comma-joined in grid order, not click order: 李娜, ticked last, comes
        // before 陈静.
        assertEquals("张伟,王芳,李娜,陈静", serverRow(PLANS, "id", "8").get("triggered").getAsString());
        d = openAdd(); // a new plan starts with no one ticked, also after an edit
        click(d.findViewById(R.id.tv_chose_plan_type));
        pick("短信");
        GridView book = d.findViewById(R.id.gv_sip);
        waitFor(() -> book.getCount() == 25);
        host.run(300);
        // Position 4, ticked during the edit, starts unticked in a new dialog.
        assertFalse(((Checkable) row(book, 4).findViewById(R.id.cb_sip_number)).isChecked());
        click(d.findViewById(R.id.iv_close));

        clickAndWaitToast(row(list, 1).findViewById(R.id.btn_pre_plan_start), "执行成功！"); // 全员疏散预案
        // Deleting the top row removes the plan added above, so 全员疏散预案 moves back to position 0
        // and the server no longer has the row.
        clickAndWaitToast(row(list, 0).findViewById(R.id.btn_pre_plan_delete), "刪除成功！");
        assertEquals("全员疏散预案", text(list, 0, R.id.tv_plan_name));
        assertNull(serverRow(PLANS, "name", "仓库火警预案"));
        // the next page follows on from the rows left: 岗亭求助预案 moved up into page 1
        host.settle();
        loadNextPage(list, 12);
        // After the delete the first page ends one row later, so 岗亭求助预案 now sits at position 9.
        assertEquals("岗亭求助预案", text(list, 9, R.id.tv_plan_name));
    }

    @Test
    public void messagePlanWithOneContactOpensWithItTicked() throws Exception {
        // The server restarts with a seed that adds a 26th contact with only a number and makes
        // the plan at index 3 message 罗刚 alone.
        restartServer(seed -> {
            JsonObject nameless = new JsonObject(); // an address-book entry with a number only
            nameless.addProperty("id", 26);
            nameless.addProperty("number", "13700000002");
            nameless.addProperty("d_id", 3);
            seed.getAsJsonArray("contacts").add(nameless);
            seed.getAsJsonArray("plans").get(3).getAsJsonObject().addProperty("triggered", "罗刚");
        });
        openPlans();
        click(row(list, 8).findViewById(R.id.btn_pre_plan_edit)); // 厂房停电通知: a message to 罗刚
        Dialog d = dialog();
        GridView book = d.findViewById(R.id.gv_sip);
        // The extra contact raises the address book to 26 entries.
        waitFor(() -> book.getCount() == 26);
        host.run(300);
        // Only the single contact named in the plan is ticked; the next entry stays unticked.
        assertTrue(((Checkable) row(book, 19).findViewById(R.id.cb_sip_number)).isChecked()); // 罗刚
        assertFalse(((Checkable) row(book, 20).findViewById(R.id.cb_sip_number)).isChecked());
        // Scrolling to the end lays out the last cell, which shows the number because the entry
        // has no name.
        book.setSelection(25);
        host.run(200);
        assertEquals("13700000002", text(book, 25, R.id.tv_sip_number));
    }

    @Test
    public void mistakesAreRefusedWithATip() {
        openPlans();
        // Searching without choosing a type is refused with a toast.
        clickAndWaitToast(panel.findViewById(R.id.btn_search_plan), "请选择类型！");
        Dialog d = openAdd();
        // The dialog's checks run in order: name first, then the extensions, and the content
        // chooser reports 无内容！ when the chosen type has nothing to offer.
        clickAndWaitToast(d.findViewById(R.id.btn_confirm), "请输入任务名称！");
        type(d.findViewById(R.id.et_plan_name), "无分机预案");
        type(d.findViewById(R.id.et_plan_trigger_num), "8101");
        clickAndWaitToast(d.findViewById(R.id.btn_confirm), "请选择响应分机！");
        click(d.findViewById(R.id.tv_chose_plan_type));
        pick("喊话");
        clickAndWaitToast(d.findViewById(R.id.tv_chose_plan_content), "无内容！");
        // A refused submit leaves the dialog open.
        assertTrue(d.isShowing());
    }
}
