/*
 * Drives the device map tab, where one marker per device of the chosen area sits at its stored
 * coordinates in an absolute layout. Markers are found by the device number in the
 * ControlPanelDevice.ListBean each carries as its tag, which marker, label and waitForLabel rely
 * on; the layout's first child is skipped as not being a marker. A touch on a marker either drags
 * it, which moves it and uploads the new place, or taps it, which selects or clears it; call tools
 * then act on the selected markers. The tests also cover leaving the tab before its data comes
 * back, and the linked video dialog that a calling device with cameras opens.
 */
package com.ixravan.command.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.core.content.ContextCompat;

import com.ixravan.command.ConsoleTestBase;
import com.ixravan.command.R;
import com.ixravan.command.bean.ControlPanelDevice;
import com.ixravan.command.player.ijkplayer.widget.media.IjkVideoView;
import com.ixravan.command.ui.activity.MainActivity;
import com.ixravan.command.ui.fragment.DeviceMapFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.FormBody;

public class DeviceMapJobTest extends ConsoleTestBase {

    private MainActivity main;
    private DeviceMapFragment map;
    private AbsoluteLayout layout;

    /** Logs in as admin (seat 8001 checked) and waits for the 17 markers of area 0. */
    private void openMap() {
        main = loginAsAdmin();
        map = openTab(main, R.id.btn_device_map);
        layout = map.getView().findViewById(R.id.fl_device_map);
        // 18 children: the first child, which marker skips, and 17 markers.
        waitFor(() -> layout.getChildCount() == 18);
        host.run(300);
    }

    private View marker(String num) {
        for (int i = 1; i < layout.getChildCount(); i++) {
            View v = layout.getChildAt(i);
            // Each marker's tag holds its device bean; the number there is what tests match on.
            if (((ControlPanelDevice.ListBean) v.getTag()).num.equals(num)) {
                return v;
            }
        }
        return null;
    }

    private TextView label(String num) {
        return marker(num).findViewById(R.id.tv_sip);
    }

    private void waitForLabel(String num, String text) {
        // Markers can be rebuilt while waiting, so the marker is looked up again on every check.
        waitFor(() -> marker(num) != null && text.equals(label(num).getText().toString()));
    }

    /** A finger on the marker: down, optionally moved by (dx, dy), and up. */
    private void drag(View v, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        // Starts from a fixed point; only the offset matters to the marker's move.
        float x = 500;
        float y = 500;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // With no offset no move is sent, so the touch counts as a tap.
        if (dx != 0 || dy != 0) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
            host.run(100);
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        host.run(100);
    }

    private boolean orange(View v) {
        // Two drawables sharing one constant state come from the same resource, so this tells
        // whether the marker wears the selected orange background.
        return v.getBackground().getConstantState()
                == ContextCompat.getDrawable(main, R.drawable.shape_round_bg_orange_light_6dp).getConstantState();
    }

    private String press(int id) {
        ShadowToast.reset();
        click(map.getView().findViewById(id));
        waitFor(() -> lastToast() != null);
        return lastToast();
    }

    private void tapArea(int flatPos) {
        ExpandableListView areas = map.getView().findViewById(R.id.lv_area);
        // Unlike the panel test, no host time is given before the row is fetched.
        areas.performItemClick(areas.getChildAt(flatPos), flatPos, areas.getItemIdAtPosition(flatPos));
    }

    @Test
    public void areasMapAndMarkersShowAtTheirCoordsWithStatusAndType() {
        openMap();
        assertEquals("总部大楼", ((TextView) map.getView().findViewById(R.id.tv_current_area)).getText());
        ImageView bg = map.getView().findViewById(R.id.iv_device_map_bg);
        waitFor(() -> bg.getDrawable() != null);
        // Each area's map picture has its own colour, so the colour identifies the area shown.
        assertEquals(0x2E4A3A, mapColour(bg));
        host.shoot("map");

        // 8101 stands at its stored coordinates, x 120 and y 80.
        assertEquals(120f, marker("8101").getX(), 0);
        assertEquals(80f, marker("8101").getY(), 0);
        assertEquals(40f, marker("8103").getX(), 0);
        // A label joins number and status, and its colour follows the status: green online, red
        // offline, orange busy.
        assertEquals("8101在线", label("8101").getText());
        assertEquals(Color.parseColor("#00EE38"), label("8101").getCurrentTextColor());
        assertEquals("8103离线", label("8103").getText());
        assertEquals(Color.parseColor("#F00000"), label("8103").getCurrentTextColor());
        assertEquals("8112繁忙", label("8112").getText());
        assertEquals(Color.parseColor("#F86F00"), label("8112").getCurrentTextColor());
        // 8104's marker uses the radio icon, picked by device type.
        ImageView radio = marker("8104").findViewById(R.id.iv_device);
        assertEquals(ContextCompat.getDrawable(main, R.drawable.ic_device_map_radio).getConstantState(),
                radio.getDrawable().getConstantState());

        tapArea(1);
        // Area 1 has 4 markers, plus the first child.
        waitFor(() -> layout.getChildCount() == 5);
        assertEquals("东区厂房", ((TextView) map.getView().findViewById(R.id.tv_current_area)).getText());
        // the area's own map
        // Glide clears the picture while it loads the next one
        waitFor(() -> bg.getDrawable() != null && mapColour(bg) == 0x4A3A2E);
    }

    /** The colour of the map picture's first grid cell (the stand-in draws each area's map in its own colour). */
    private static int mapColour(ImageView bg) {
        Bitmap b = ((BitmapDrawable) bg.getDrawable()).getBitmap();
        // Samples one pixel near the top left and drops the alpha byte so only RGB is compared.
        return b.getPixel(b.getWidth() / 64, b.getHeight() / 36) & 0xFFFFFF;
    }

    @Test
    public void backBeforeTheAreasArriveLeavesTheClosedScreenAlone() {
        main = loginAsAdmin();
        // Clicks the tab directly rather than through openTab, so nothing waits for the area list
        // to arrive.
        main.findViewById(R.id.btn_device_map).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        // Back is pressed while the area request is still out.
        main.onBackPressed();
        host.dispatch();
        // Passing means the late answer is handled without touching the closed screen.
        assertTrue(main.isDestroyed());
        // the area answer comes to a fragment that has left its activity
        host.settle();
    }

    @Test
    public void draggingMovesAndUploadsTheMarkerAndATapSelectsOrClearsIt() {
        openMap();
        View m = marker("8101");
        assertFalse(orange(m));
        // A drag of (100, 50) moves 8101 from (120, 80) to (220, 130), uploads it and leaves it
        // selected.
        drag(m, 100, 50);
        waitFor(() -> "更新成功！".equals(lastToast()));
        assertEquals(220f, m.getX(), 0);
        assertEquals(130f, m.getY(), 0);
        assertTrue(orange(m));
        // A tap on the selected marker clears it.
        drag(m, 0, 0);
        assertFalse(orange(m));

        // markers made anew from the server's devices
        tapArea(0);
        // A new marker object at the dragged place shows the server kept the coordinates.
        waitFor(() -> marker("8101") != m && marker("8101").getX() == 220f);
        assertEquals(130f, marker("8101").getY(), 0);
    }

    @Test
    public void talkbackAndCallControlsActOnTheSelectedMarkers() throws Exception {
        openMap();
        // With no marker selected the tool asks for one.
        assertEquals("请选中分机！", press(R.id.iv_talk_back));
        // A tap selects 8102.
        drag(marker("8102"), 0, 0);
        assertEquals("当前没有通话！", press(R.id.iv_listen));

        assertEquals("执行成功！", press(R.id.iv_talk_back));
        waitForLabel("8102", "8102繁忙");
        host.shoot("map-talkback");
        int[] tools = {R.id.iv_listen, R.id.iv_join, R.id.iv_miyu};
        String[] methods = {"monitor", "StrongPlug", "cryptolalia"};
        for (int i = 0; i < tools.length; i++) {
            assertEquals("执行成功！", press(tools[i]));
            assertTrue(serverCalls().contains("\"presence_data\":\"" + methods[i] + ":8001\""));
        }
        // Split ends the only call, leaving the server's call list empty.
        assertEquals("执行成功！", press(R.id.iv_chaijiang));
        assertTrue(serverCalls().contains("The list is empty"));
        waitForLabel("8102", "8102在线");

        assertEquals("执行成功！", press(R.id.iv_talk_back));
        waitForLabel("8102", "8102繁忙");
        // A fresh talkback is then ended by hang-up, with the same empty result.
        assertEquals("执行成功！", press(R.id.iv_hang_up));
        assertTrue(serverCalls().contains("The list is empty"));
        waitForLabel("8102", "8102在线");
    }

    @Test
    public void aDeviceWithCamerasCallingThisConsoleOpensTheLinkedVideo() throws Exception {
        main = loginAsAdmin();
        Fragment videoTab = openTab(main, R.id.btn_video);
        ExpandableListView cameras = videoTab.getView().findViewById(R.id.lv_video_area);
        waitFor(() -> cameras.getCount() == 3);
        // Group 0 expands the first camera area; child at flat position 1 is its first camera,
        // played in the first tile.
        cameras.performItemClick(cameras.getChildAt(0), 0, 0);
        host.run(100);
        cameras.performItemClick(cameras.getChildAt(1), 1, 0);
        IjkVideoView tile = videoTab.getView().findViewById(R.id.wlsurfaceview1);
        waitFor(tile::isPlaying);

        // 8302 calling seat 8001 opens the linked video dialog.
        server.deviceCalls("8302", "8001");
        waitFor(() -> dialogWith(R.id.ijk_videoView1) != null);
        Dialog dialog = dialogWith(R.id.ijk_videoView1);
        IjkVideoView v1 = dialog.findViewById(R.id.ijk_videoView1);
        IjkVideoView v2 = dialog.findViewById(R.id.ijk_videoView2);
        IjkVideoView preview = dialog.findViewById(R.id.ijk_preview);
        waitFor(() -> v1.isPlaying() && v2.isPlaying());
        // The video tab's tile stops while the dialog plays.
        assertFalse(tile.isPlaying());
        assertEquals("rtsp://127.0.0.1:554/live/south_gate", v1.getVideoUri().toString());
        assertEquals("rtsp://127.0.0.1:554/rtp/gate_barrier", v2.getVideoUri().toString());
        // 8302 has two linked cameras, so the third tile stays idle.
        assertFalse(((IjkVideoView) dialog.findViewById(R.id.ijk_videoView3)).isPlaying());
        host.shoot("linked-video");

        // A double tap opens that camera alone in the preview and hides the grid row.
        doubleTap(v2);
        waitFor(preview::isPlaying);
        assertEquals(v2.getVideoUri(), preview.getVideoUri());
        assertFalse(v1.isPlaying());
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_video_row1).getVisibility());
        // A double tap on the preview returns to the grid and hides the preview.
        doubleTap(preview);
        waitFor(() -> v1.isPlaying() && v2.isPlaying());
        assertEquals(View.GONE, preview.getVisibility());

        doubleTap(v1);
        waitFor(preview::isPlaying);
        // Closing from the preview stops it and lets the video tab's tile play again.
        click(dialog.findViewById(R.id.iv_close));
        assertFalse(dialog.isShowing());
        assertFalse(preview.isPlaying());
        waitFor(tile::isPlaying);

        // The call goes on, so a later poll opens the dialog again, on the grid.
        waitFor(dialog::isShowing);
        waitFor(() -> v1.isPlaying() && v2.isPlaying());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_video_row1).getVisibility());
        assertEquals(View.GONE, preview.getVisibility());

        // The next linkage, of a device with one camera, shows only that camera, after the preview too.
        serverPost("index", new FormBody.Builder().add("method", "hangup").add("num", "8302"));
        host.settle();
        // the back key closes the dialog as its close icon does
        dialog.onBackPressed();
        host.run(100);
        assertFalse(dialog.isShowing());
        assertFalse(v1.isPlaying());
        // 8101 has a single linked camera.
        server.deviceCalls("8101", "8001");
        waitFor(dialog::isShowing);
        waitFor(v1::isPlaying);
        assertEquals("rtsp://127.0.0.1:554/rtp/34020000001320000001_34020000001310000001", v1.getVideoUri().toString());
        doubleTap(v1);
        waitFor(preview::isPlaying);
        doubleTap(preview);
        waitFor(v1::isPlaying);
        // After leaving the preview only the one camera resumes; the second tile must not start.
        host.run(500);
        assertFalse(v2.isPlaying());
    }

    private void doubleTap(View v) {
        long t = SystemClock.uptimeMillis();
        // Two down-up pairs 100 ms apart, each held 30 ms, at the same point.
        for (int i = 0; i < 2; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t + i * 100, t + i * 100, MotionEvent.ACTION_DOWN, 50, 50, 0));
            v.dispatchTouchEvent(MotionEvent.obtain(t + i * 100, t + i * 100 + 30, MotionEvent.ACTION_UP, 50, 50, 0));
        }
        host.run(100);
    }

    /**
     * Gives the first dialog still showing that holds the view, or null when none does.
     */
    private static Dialog dialogWith(int id) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) {
                return d;
            }
        }
        return null;
    }
}
