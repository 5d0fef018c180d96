/*
 * Robolectric tests that drive the meeting-room tab as admin against the test server. They cover
 * loading fixed and temporary rooms, inviting checked and typed numbers, and the start, mute,
 * remove and close tools. Every test first calls openRooms, which fills the view fields and waits
 * for the first room's participants. control, reload and rightsAfterReload wrap a tool click or a
 * re-selection of the second fixed room. Each then reads the participant grid back, so the
 * assertions see the server's state after every step.
 */
package com.ixravan.command.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AbsListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixravan.command.ConsoleTestBase;
import com.ixravan.command.R;
import com.ixravan.command.bean.MeetingRoomDetail;
import com.ixravan.command.ui.activity.MainActivity;
import com.ixravan.command.ui.fragment.MeetingRoomFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MeetingRoomJobTest extends ConsoleTestBase {

    /**
     * Set by openRooms and null until it runs; every helper below reads these fields, so openRooms
     * must come first in each test.
     */
    private View root;
    private AbsListView fixed;
    private AbsListView temporary;
    private AbsListView members;

    private void openRooms() {
        MainActivity main = loginAsAdmin();
        root = this.<MeetingRoomFragment>openTab(main, R.id.btn_meeting_room).getView();
        fixed = root.findViewById(R.id.lv_fix_conference_room);
        temporary = root.findViewById(R.id.lv_temporary_conference_room);
        members = root.findViewById(R.id.gv_meetings);
        // The first fixed room is checked on load, so its four participants fill the grid; waiting
        // for that count keeps the tests from asserting against an empty adapter.
        waitFor(() -> members.getCount() == 4);
    }

    @Test
    public void roomsLoadAndShowParticipants() {
        openRooms();
        assertEquals(Arrays.asList("指挥中心会议室", "应急会商室"), cells(fixed, R.id.tv_meeting_room_name));
        assertEquals(Arrays.asList("临时会议一"), cells(temporary, R.id.tv_meeting_room_name));
        // With no explicit choice, the first fixed room (position 0) is the checked one.
        assertEquals(0, fixed.getCheckedItemPosition());
        // Of the first room's four participants, two are in the meeting (可移出) and two can be
        // invited (可邀请).
        assertEquals(Arrays.asList("可移出", "可移出", "可邀请", "可邀请"), cells(members, R.id.tv_room_status));
        host.shoot("meeting-room");

        // Choosing the temporary room swaps the grid to that room's two members, and each row
        // carries the room's name.
        clickItem(temporary, 0);
        waitFor(() -> members.getCount() == 2);
        assertEquals(Arrays.asList("一层话机A", "岗亭对讲"), cells(members, R.id.tv_sip_name));
        assertEquals(Arrays.asList("临时会议一", "临时会议一"), cells(members, R.id.tv_meeting_room_name));
    }

    @Test
    public void inviteCheckedAndTypedNumbers() {
        openRooms();
        // With no participant checked, invite is refused with a toast and no popup opens.
        click(root.findViewById(R.id.iv_invite_meeting));
        assertEquals("请选择会议室！", lastToast());

        // Checking grid positions 2 and 3 puts their numbers, in click order, into the invite
        // popup's summary line.
        clickItem(members, 2); // 8123
        clickItem(members, 3); // 8001
        click(root.findViewById(R.id.iv_invite_meeting));
        // The popup lists the checked numbers joined by commas, and the typed number is sent
        // together with them.
        View pop = invitePopup();
        assertEquals("已选择号码: 8123,8001", ((TextView) pop.findViewById(R.id.tv_selected_sip_num)).getText().toString());
        type(pop.findViewById(R.id.et_invite_number), "8101");
        host.shoot("meeting-invite");
        click(pop.findViewById(R.id.btn_invite));
        waitFor(() -> "邀请成功！".equals(lastToast()));

        // Selecting the room again reloads it: the two checked numbers and the typed 8101 have
        // joined, giving five removable members.
        clickItem(fixed, 0);
        waitFor(() -> members.getCount() == 5);
        assertEquals(Arrays.asList("8121", "8122", "8123", "8001", "8101"), cells(members, R.id.tv_sip_number));
        assertEquals(Arrays.asList("可移出", "可移出", "可移出", "可移出", "可移出"), cells(members, R.id.tv_room_status));

        // 8123 leaves and is invited again with nothing typed: 8101, typed before, is not sent again
        clickItem(members, 2);
        // Position 2 is 8123, still checked from the click above; removing it must report success
        // before the re-invite.
        click(root.findViewById(R.id.iv_remove));
        waitFor(() -> "执行成功！".equals(lastToast()));
        click(root.findViewById(R.id.iv_invite_meeting));
        click(invitePopup().findViewById(R.id.btn_invite));
        waitFor(() -> "邀请成功！".equals(lastToast()));

        // A check made in another room does not carry over; the second room has not started.
        clickItem(members, 4);
        // Switching rooms drops the check made on position 4, so invite is refused until a member
        // of the new room is checked.
        clickItem(fixed, 1);
        waitFor(() -> members.getCount() == 3);
        click(root.findViewById(R.id.iv_invite_meeting));
        assertEquals("请选择会议室！", lastToast());
        clickItem(members, 0);
        click(root.findViewById(R.id.iv_invite_meeting));
        click(invitePopup().findViewById(R.id.btn_invite));
        // The second fixed room has not been started, so the server rejects the invite and the
        // toast names the room.
        waitFor(() -> "会议未开始: 应急会商室".equals(lastToast()));
    }

    @Test
    public void startMuteRemoveAndClose() {
        openRooms();
        // The second fixed room has three participants; every later step in this test works on it.
        clickItem(fixed, 1);
        waitFor(() -> members.getCount() == 3);
        // Nothing is checked yet, so start is refused locally with a toast.
        click(root.findViewById(R.id.iv_start_meeting));
        assertEquals("请选择会议室！", lastToast());

        control(R.id.iv_start_meeting);
        assertEquals(Arrays.asList("可移出", "可移出", "可移出"), reload());
        clickItem(members, 0);
        // Starting a meeting already running is rejected, and the toast names the room.
        click(root.findViewById(R.id.iv_start_meeting));
        waitFor(() -> "会议已在进行中: 应急会商室".equals(lastToast()));

        control(R.id.iv_mute_all);
        // jurisdiction holds each participant's speaking right as the server reports it: mute all
        // sets all three to mute, and cancelling it restores speak.
        assertEquals(Arrays.asList("mute", "mute", "mute"), rightsAfterReload());
        control(R.id.iv_mute_all_cancel);
        assertEquals(Arrays.asList("speak", "speak", "speak"), rightsAfterReload());
        // Single mute and unmute affect only the checked first participant; the other two keep
        // speak.
        control(R.id.iv_mute);
        assertEquals(Arrays.asList("mute", "speak", "speak"), rightsAfterReload());
        control(R.id.iv_un_mute);
        assertEquals(Arrays.asList("speak", "speak", "speak"), rightsAfterReload());
        // Removing the first participant turns its state back to 可邀请 while the other two stay in.
        control(R.id.iv_remove);
        assertEquals(Arrays.asList("可邀请", "可移出", "可移出"), reload());
        clickItem(members, 0);
        click(root.findViewById(R.id.iv_mute));
        // Muting a participant who has been removed fails, and the server's toast names the number
        // 8101.
        waitFor(() -> "8101 不在会议中".equals(lastToast()));

        // Closing the meeting makes all three invitable again, and a later mute all is refused
        // because the meeting is no longer started.
        control(R.id.iv_close_meeting);
        assertEquals(Arrays.asList("可邀请", "可邀请", "可邀请"), reload());
        clickItem(members, 0);
        click(root.findViewById(R.id.iv_mute_all));
        waitFor(() -> "会议未开始: 应急会商室".equals(lastToast()));
    }

    /** Checks the first participant (大厅话机 8101), clicks a room tool and waits for its success toast. */
    private void control(int toolId) {
        // The first participant is clicked only when it is not yet checked, so repeated control
        // calls keep it checked instead of clicking it again.
        if (!members.isItemChecked(0)) {
            clickItem(members, 0);
        }
        // Each tool reports the same 执行成功！ text, so clearing earlier toasts makes the wait match
        // this click's reply and not an old one.
        ShadowToast.reset();
        click(root.findViewById(toolId));
        waitFor(() -> "执行成功！".equals(lastToast()));
    }

    /** Chooses the second fixed room again and returns the participants' states once shown. */
    private List<String> reload() {
        // The count stays the same across a reload, so the wait compares object identity: a
        // different item at position 0 shows the new server data has arrived.
        Object before = members.getItemAtPosition(0);
        clickItem(fixed, 1);
        waitFor(() -> members.getItemAtPosition(0) != before);
        return cells(members, R.id.tv_room_status);
    }

    /** The participants' speaking rights the server sends after a reload. */
    private List<String> rightsAfterReload() {
        reload();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < members.getCount(); i++) {
            // Each adapter item is a MeetingRoomDetail, and jurisdiction is read straight from it
            // rather than from a cell view.
            out.add(((MeetingRoomDetail) members.getItemAtPosition(i)).jurisdiction);
        }
        return out;
    }

    private View invitePopup() {
        // Robolectric's application shadow keeps the latest popup; the method returns null when
        // there is none or it is not showing, so a missing popup fails at the caller's
        // findViewById.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return pop != null && pop.isShowing() ? pop.getContentView() : null;
    }
}
