/*
 * Drives the group and contacts tabs of the main screen under Robolectric after an admin login,
 * and checks list contents, searches, toasts and the shared call-log list against the seeded
 * server data. Each test opens a tab with openTab and reads the fragment's view. Lists fill
 * asynchronously, so every assertion first waits with waitFor for a known row count or toast. Some
 * tests restart the server with an edited seed before logging in. callLogPopup finds the call-log
 * pop-up through Robolectric's latest popup window, and dragUp pulls the contacts grid past its
 * end so the next page loads.
 */
package com.ixravan.command.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.ixravan.command.ConsoleTestBase;
import com.ixravan.command.R;
import com.ixravan.command.ui.activity.MainActivity;
import com.ixravan.command.ui.fragment.ContactsFragment;
import com.ixravan.command.ui.fragment.GroupFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

public class GroupContactsJobTest extends ConsoleTestBase {

    @Test
    public void groupListExtensionsAndSearch() {
        MainActivity main = loginAsAdmin();
        View root = this.<GroupFragment>openTab(main, R.id.btn_group).getView();
        AbsListView groups = root.findViewById(R.id.lv_group);
        AbsListView extensions = root.findViewById(R.id.gv_ip_extension);
        // The extension grid fills after a server reply, so the test waits for its 5 cells before
        // checking that the first group is checked by default.
        waitFor(() -> extensions.getCount() == 5);
        assertEquals(0, groups.getCheckedItemPosition());
        assertEquals("大楼全员", text(root, R.id.tv_contacts_current_area));

        // Picking the second group reloads the grid with only that group's 4 extensions, and the
        // area label follows the choice.
        clickItem(groups, 1);
        waitFor(() -> extensions.getCount() == 4);
        assertEquals("安保组", text(root, R.id.tv_contacts_current_area));
        assertEquals(Arrays.asList("8105", "8106", "8301", "8302"), cells(extensions, R.id.tv_sip_number));

        // Search filters the current group's extensions by the typed text, so only 2 of the 4
        // remain.
        type(root.findViewById(R.id.et_input_contacts), "门禁");
        click(root.findViewById(R.id.btn_search_contact));
        waitFor(() -> extensions.getCount() == 2);
        assertEquals(Arrays.asList("主门禁", "岗亭门禁"), cells(extensions, R.id.tv_contacts_name));

        // Clearing the box brings back all 4 without another press of search, as the wait for 4
        // shows.
        type(root.findViewById(R.id.et_input_contacts), "");
        waitFor(() -> extensions.getCount() == 4);
        host.shoot("group");
    }

    @Test
    public void groupCallAndHangUp() {
        MainActivity main = loginAsAdmin();
        View root = this.<GroupFragment>openTab(main, R.id.btn_group).getView();
        AbsListView extensions = root.findViewById(R.id.gv_ip_extension);
        ListView calls = main.findViewById(R.id.lv_call_logs);
        waitFor(() -> extensions.getCount() == 5);

        // With no call in progress, hang-up answers with a toast at once, so it is read without
        // waiting.
        click(root.findViewById(R.id.iv_group_hang_up));
        assertEquals("当前没有通话！", lastToast());

        click(root.findViewById(R.id.iv_group_call_out));
        waitFor(() -> "执行成功！".equals(lastToast()));
        // The 5-second poll shows the group's online members called from seat 8001.
        waitFor(() -> calls.getCount() == 4);
        host.shoot("group-call");

        // A second call-out while the group is busy is refused with a toast naming the group.
        // Waiting for the toast to differ from the success text keeps the test from reading the
        // earlier toast.
        click(root.findViewById(R.id.iv_group_call_out));
        waitFor(() -> !"执行成功！".equals(lastToast()));
        assertEquals("没有可呼叫的号码: 6001", lastToast());

        click(root.findViewById(R.id.iv_group_hang_up));
        waitFor(() -> "执行成功！".equals(lastToast()));
        // After hang-up succeeds, the next poll empties the call-log list.
        waitFor(() -> calls.getCount() == 0);
    }

    @Test
    public void hangUpWithNoGroupWhileADeviceIsInACall() throws Exception {
        // The seed gets an empty groups array, so the tab starts with no group.
        restartServer(seed -> seed.add("groups", new JsonArray()));
        MainActivity main = loginAsAdmin();
        View root = this.<GroupFragment>openTab(main, R.id.btn_group).getView();
        ListView calls = main.findViewById(R.id.lv_call_logs);
        // A device call puts one row in the call-log list, yet hang-up with no group still gives
        // the no-call toast.
        server.deviceCalls("8102", "8001");
        waitFor(() -> calls.getCount() == 1);
        click(root.findViewById(R.id.iv_group_hang_up));
        assertEquals("当前没有通话！", lastToast());
    }

    @Test
    public void contactsTreePagesAndSearch() {
        MainActivity main = loginAsAdmin();
        View root = this.<ContactsFragment>openTab(main, R.id.btn_contacts).getView();
        ExpandableListView departments = root.findViewById(R.id.lv_department);
        AbsListView contacts = root.findViewById(R.id.gv_contacts);
        // The first page of contacts holds 15, and the department tree shows 3 rows.
        waitFor(() -> contacts.getCount() == 15);
        assertEquals(3, departments.getCount());
        assertEquals("总部大楼", text(root, R.id.tv_contacts_current_area));

        // Dragging past the end of the grid loads the next page, which takes the count from 15 to
        // 19.
        dragUp(contacts);
        waitFor(() -> contacts.getCount() == 19);
        host.shoot("contacts");

        // Searching by the typed text leaves a single contact.
        type(root.findViewById(R.id.et_input_contacts), "王");
        click(root.findViewById(R.id.btn_search_contact));
        waitFor(() -> contacts.getCount() == 1);
        assertEquals(Arrays.asList("王芳"), cells(contacts, R.id.tv_contacts_name));
        // An empty box restores the first page of 15 without pressing search.
        type(root.findViewById(R.id.et_input_contacts), "");
        waitFor(() -> contacts.getCount() == 15);

        // Choosing the second department row replaces the grid with its 4 contacts and changes the
        // area label.
        clickItem(departments, 1);
        waitFor(() -> contacts.getCount() == 4);
        assertEquals("东区厂房", text(root, R.id.tv_contacts_current_area));
    }

    @Test
    public void contactsCallLogCallBackAndIntercom() {
        MainActivity main = loginAsAdmin();
        View root = this.<ContactsFragment>openTab(main, R.id.btn_contacts).getView();
        ExpandableListView departments = root.findViewById(R.id.lv_department);
        AbsListView contacts = root.findViewById(R.id.gv_contacts);
        ListView calls = main.findViewById(R.id.lv_call_logs);
        waitFor(() -> contacts.getCount() == 15);

        // Both buttons need a chosen contact, and no request is sent without one, so the toasts
        // are read at once.
        click(root.findViewById(R.id.iv_contacts_call_logs));
        assertEquals("请选择联系人！", lastToast());
        click(root.findViewById(R.id.iv_contacts_call_out));
        assertEquals("请选择联系人！", lastToast());

        clickItem(contacts, 1); // 王芳 8102 has no calls
        // The no-record toast comes after the server answers, hence the wait.
        click(root.findViewById(R.id.iv_contacts_call_logs));
        waitFor(() -> "该号码没有通话记录！".equals(lastToast()));

        clickItem(contacts, 0); // 张伟 8101
        click(root.findViewById(R.id.iv_contacts_call_logs));
        // callLogPopup stays null until the pop-up shows, so this waits for the call-log reply.
        waitFor(() -> callLogPopup() != null);
        host.shoot("call-log");
        ListView rows = callLogPopup().findViewById(R.id.lv_call_logs);
        // Rows come newest first, and the dates, times, directions and durations line up row by
        // row across the four lists.
        assertEquals(Arrays.asList("2021-10-28", "2021-10-27"), cells(rows, R.id.tv_call_logs_date));
        assertEquals(Arrays.asList("09:12:44", "14:51:07"), cells(rows, R.id.tv_call_logs_time));
        assertEquals(Arrays.asList("去电", "来电"), cells(rows, R.id.tv_call_logs_status));
        assertEquals(Arrays.asList("0", "35"), cells(rows, R.id.tv_call_duration));
        click(callLogPopup().findViewById(R.id.iv_close));

        // A check made in another department does not carry over. 罗刚 8201 was called by group
        // 6003; 回拨 calls the group's online members from seat 8001.
        clickItem(departments, 1);
        waitFor(() -> contacts.getCount() == 4);
        click(root.findViewById(R.id.iv_contacts_call_logs));
        assertEquals("请选择联系人！", lastToast());
        clickItem(contacts, 0);
        click(root.findViewById(R.id.iv_contacts_call_logs));
        waitFor(() -> callLogPopup() != null);
        rows = callLogPopup().findViewById(R.id.lv_call_logs);
        // Pressing the first row's call-back button sends the call; success shows as a toast.
        click(rows.getChildAt(0).findViewById(R.id.btn_call_back));
        waitFor(() -> "执行成功！".equals(lastToast()));
        click(callLogPopup().findViewById(R.id.iv_close));
        // The two group members reached by the call-back show in the call-log list once it polls.
        waitFor(() -> calls.getCount() == 2);

        clickItem(contacts, 1); // 梁红 13900000001
        click(root.findViewById(R.id.iv_contacts_call_out));
        // host.settle lets queued work end, so the toast read next is the one for this call.
        waitFor(() -> calls.getCount() == 3);
        host.settle();
        assertEquals("执行成功！", lastToast());
        // Each row shows caller and callee, in the order the calls were made in this test.
        assertEquals(Arrays.asList("主叫: 8201, 被叫: 8001", "主叫: 8202, 被叫: 8001", "主叫: 13900000001, 被叫: 8001"),
                cells(calls, R.id.tv_sip_number));

        clickItem(departments, 0);
        waitFor(() -> contacts.getCount() == 15);
        clickItem(contacts, 2); // 李娜 8103 is offline
        click(root.findViewById(R.id.iv_contacts_call_out));
        // Calling an offline contact is refused with a toast that names its number.
        waitFor(() -> "8103 离线，无法呼叫".equals(lastToast()));
    }

    @Test
    public void callBackWithNoSeatAsksForOne() throws Exception {
        // The first seeded user's seats are emptied, so the admin account logs in with no call
        // seat.
        restartServer(seed -> seed.getAsJsonArray("users").get(0).getAsJsonObject().add("seats", new JsonArray()));
        MainActivity main = loginAsAdmin();
        View root = this.<ContactsFragment>openTab(main, R.id.btn_contacts).getView();
        AbsListView contacts = root.findViewById(R.id.gv_contacts);
        waitFor(() -> contacts.getCount() == 15);
        clickItem(contacts, 0); // 张伟 8101
        click(root.findViewById(R.id.iv_contacts_call_logs));
        waitFor(() -> callLogPopup() != null);
        ListView rows = callLogPopup().findViewById(R.id.lv_call_logs);
        click(rows.getChildAt(0).findViewById(R.id.btn_call_back));
        // With no seat, call-back is refused before anything is sent, so the toast is checked
        // without waiting.
        assertEquals("电话坐席为空，请注册本地坐席后再试！", lastToast());
    }

    /** The call-log pop-up's content while it shows, else null. */
    private View callLogPopup() {
        // The shadow application keeps the latest popup window even after it closes. A closed one
        // counts as absent, so waits go on until a pop-up is showing.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return pop != null && pop.isShowing() ? pop.getContentView() : null;
    }

    /** A slow upward drag that stops before the finger lifts, as a user pulls the list to its end. */
    private void dragUp(AbsListView list) {
        // Lets layout finish, so the list has child views to aim at.
        host.run(100);
        long t = SystemClock.uptimeMillis();
        // The drag starts at the centre of the last visible child.
        View last = list.getChildAt(list.getChildCount() - 1);
        float x = (last.getLeft() + last.getRight()) / 2f;
        float y = (last.getTop() + last.getBottom()) / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves, 20 ms apart, raise the finger 30 px each: 300 px in all by t+200.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y - i * 30, 0));
        }
        // Ten more moves hold the finger still for another 300 ms. The velocity at lift is then
        // near zero, so the drag ends without a fling, as a slow pull does.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200 + i * 30, MotionEvent.ACTION_MOVE, x, y - 300, 0));
        }
        // The lift comes at t+520, 20 ms after the last move at t+500.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 520, MotionEvent.ACTION_UP, x, y - 300, 0));
        // Gives the next page time to load.
        host.run(300);
    }


    /**
     * Reads the text of the TextView with that id under root. Any other kind of view fails the
     * cast.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
