package com.ixravan.command.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.ixravan.command.ConsoleTestBase;
import com.ixravan.command.R;
import com.ixravan.command.ui.activity.MainActivity;
import com.ixravan.command.ui.fragment.AlarmFragment;
import com.ixravan.command.ui.fragment.BroadcastTaskFragment;
import com.ixravan.command.ui.fragment.ContactsFragment;
import com.ixravan.command.ui.fragment.ControlPanelFragment;
import com.ixravan.command.ui.fragment.DeviceMapFragment;
import com.ixravan.command.ui.fragment.GroupFragment;
import com.ixravan.command.ui.fragment.LineUpNoticeFragment;
import com.ixravan.command.ui.fragment.ManageSystemFragment;
import com.ixravan.command.ui.fragment.MeetingRoomFragment;
import com.ixravan.command.ui.fragment.PrePlanFragment;
import com.ixravan.command.ui.fragment.UnattendedOperationFragment;
import com.ixravan.command.ui.fragment.VideoFragment;

import org.junit.Test;

public class AllTabsJobTest extends ConsoleTestBase {

    @Test
    public void eachTabButtonShowsItsScreen() {
        MainActivity main = loginAsAdmin();
        // The ids after the fragment class are views expected inside that fragment. Some, such as
        // lv_area, iv_talk_back and lv_task, appear in more than one tab.
        tab(main, R.id.btn_group, GroupFragment.class, R.id.lv_group, R.id.gv_ip_extension, R.id.iv_group_call_out);
        tab(main, R.id.btn_meeting_room, MeetingRoomFragment.class,
                R.id.lv_fix_conference_room, R.id.lv_temporary_conference_room, R.id.gv_meetings, R.id.iv_invite_meeting);
        tab(main, R.id.btn_broadcast_task, BroadcastTaskFragment.class,
                R.id.lv_task, R.id.lv_task_info, R.id.iv_broadcast_task_add, R.id.iv_start_task);
        tab(main, R.id.btn_alarm, AlarmFragment.class, R.id.lv_alarm_info, R.id.fl_start_time_chose, R.id.fl_end_time_chose);
        tab(main, R.id.btn_line_up_notice, LineUpNoticeFragment.class,
                R.id.lv_task, R.id.lv_notice_info, R.id.iv_line_notice_add, R.id.iv_line_notice_play);
        tab(main, R.id.btn_pre_plan, PrePlanFragment.class, R.id.lv_pre_plan, R.id.fl_chose_plan_type, R.id.btn_add_pre_plan);
        tab(main, R.id.btn_contacts, ContactsFragment.class,
                R.id.lv_department, R.id.gv_contacts, R.id.iv_contacts_call_logs, R.id.iv_contacts_call_out);
        tab(main, R.id.btn_video, VideoFragment.class,
                R.id.lv_video_area, R.id.ll_middle_content, R.id.iv_split_screen_four, R.id.btn_audio_broadcast);
        tab(main, R.id.btn_device_map, DeviceMapFragment.class, R.id.lv_area, R.id.fl_device_map, R.id.iv_talk_back);
        tab(main, R.id.btn_unattended_operation, UnattendedOperationFragment.class,
                R.id.ll_unattended_operation_set, R.id.et_number, R.id.btn_start);
        tab(main, R.id.btn_manage_system, ManageSystemFragment.class,
                R.id.lv_system_manage, R.id.btn_exit_login, R.id.et_sip_number);
        tab(main, R.id.btn_control_panel, ControlPanelFragment.class, R.id.lv_area, R.id.gv_functions, R.id.iv_talk_back);
    }

    /** Clicks the tab button; its fragment must fill fl_middle_content with the given views laid out and showing. */
    private void tab(MainActivity main, int buttonId, Class<? extends Fragment> type, int... viewIds) {
        Fragment shown = openTab(main, buttonId);
        // Runs the app's clock 300 ms beyond what openTab already ran, before any view is
        // measured.
        host.run(300);
        String name = type.getSimpleName();
        // isInstance is false for null, so an empty content area fails here with "shown: null" in
        // the message.
        assertTrue(name + " expected, shown: " + shown, type.isInstance(shown));
        for (int id : viewIds) {
            // Searching from the fragment's own view rather than the activity keeps a shared id
            // such as lv_area from matching a view that belongs to another tab's fragment.
            View view = shown.requireView().findViewById(id);
            // The entry name, for example lv_group, makes the failure messages readable.
            String viewName = main.getResources().getResourceEntryName(id);
            assertNotNull(name + " lacks " + viewName, view);
            // isShown needs the view and every ancestor to be visible and attached. The size
            // checks also fail a view that is visible but was laid out with zero width or height.
            assertTrue(name + ": " + viewName + " not shown", view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        }
    }
}
