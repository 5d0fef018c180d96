/*
 * Robolectric tests of the video tab of MainActivity, driven through its real views: cameras are
 * picked from the area tree into grid tiles, tiles are tapped, layouts and rotation are switched,
 * and each check waits until an IjkVideoView reports the expected RTSP URL as playing. Every test
 * starts through openVideo or openVideoWithTwoCameras, and the helpers rely on main being set
 * there. Time moves by two clocks: shadowOf(main looper).idleFor covers the long rotation delays,
 * and host.run or host.settle covers the shorter work of the app and its server. A failing stream
 * is simulated through the static IjkMediaPlayer.FAILING_SOURCES set, which is emptied after each
 * test.
 */
package com.ixravan.command.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixravan.command.AppHost;
import com.ixravan.command.ConsoleTestBase;
import com.ixravan.command.R;
import com.ixravan.command.player.ijkplayer.widget.media.IjkVideoView;
import com.ixravan.command.ui.activity.MainActivity;
import com.ixravan.command.ui.fragment.VideoFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class VideoJobTest extends ConsoleTestBase {

    /**
     * All cameras stream from the loopback address on port 554, the RTSP default; each expected
     * URL is this base plus the camera's path.
     */
    private static final String RTSP = "rtsp://127.0.0.1:554/";
    /** The seed's cameras in the order of the tree and of all_url (大厅枪机 first, 指挥中心全景 fourth). */
    private static final String[] URLS = {
            RTSP + "rtp/34020000001320000001_34020000001310000001?1",
            RTSP + "rtp/34020000001320000002_34020000001310000002?0",
            RTSP + "rtp/34020000001320000003_34020000001310000003?0",
            RTSP + "live/command_hall?1",
            RTSP + "rtp/34020000001320000005_34020000001310000005?1",
            RTSP + "rtp/34020000001320000008_34020000001310000008?0",
            RTSP + "live/south_gate?1",
            RTSP + "rtp/gate_barrier?0"};

    /**
     * Set by openVideo and replaced after a restart; tile, assertGone and chooseCamera all look up
     * their views in it, so none of them may run before it is set.
     */
    private MainActivity main;

    /**
     * FAILING_SOURCES is static, so a URL one test adds would otherwise keep failing for every
     * later test in the same run.
     */
    @After
    public void streamsUp() {
        IjkMediaPlayer.FAILING_SOURCES.clear();
    }

    @Test
    public void chosenCamerasPlayInTheSelectedTilesAndAreKeptForTheNextStart() {
        openVideoWithTwoCameras();
        assertPlays(URLS[0], tile(R.id.wlsurfaceview1));

        // Closing the host and launching a fresh one checks that both picks survive a restart of
        // the app, not just a switch of tabs.
        host.close();
        host = new AppHost();
        host.launch();
        host.run(3100);
        waitFor(() -> host.top() instanceof MainActivity);
        main = host.top(MainActivity.class);
        videoTab();
        assertPlays(URLS[0], tile(R.id.wlsurfaceview1));
        assertPlays(URLS[3], tile(R.id.wlsurfaceview2));
        // the kept tag names the camera for the broadcast dialog
        tap(tile(R.id.wlsurfaceview2), false);
        // With tile 2 selected by the single tap, the broadcast button opens its dialog instead of
        // the 参数为空！ toast it gives when no camera is chosen.
        click(main, R.id.btn_audio_broadcast);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void splitScreensShowTheKeptTilesAndADoubleTapShowsOneLarge() {
        openVideoWithTwoCameras();

        // The four layout hides tiles 3 and 6, so its four places are tiles 1, 2, 4 and 5.
        click(main, R.id.iv_split_screen_four);
        assertGone(R.id.wlsurfaceview3, R.id.wlsurfaceview6);
        assertPlays(URLS[0], tile(R.id.wlsurfaceview1));
        assertPlays(URLS[3], tile(R.id.wlsurfaceview2));
        // the third tile here shows slot 3: a camera picked into it is kept there, with its tag
        tap(tile(R.id.wlsurfaceview4), false);
        chooseCamera(0, 2);
        assertPlays(URLS[2], tile(R.id.wlsurfaceview4));

        // The one layout keeps only tile 1; tile 2 is hidden along with its whole second row, and
        // it stops playing.
        click(main, R.id.iv_split_screen_one);
        assertGone(R.id.wlsurfaceview2, R.id.ll_video_row2);
        assertPlays(URLS[0], tile(R.id.wlsurfaceview1));
        assertFalse(tile(R.id.wlsurfaceview2).isPlaying());

        // The other six layout swaps in the ijk_videoView row and shows the kept slots 1, 2 and 3
        // there, which hold cameras 0, 3 and 2.
        click(main, R.id.iv_split_screen_six_other);
        assertGone(R.id.ll_video_row1);
        assertPlays(URLS[0], tile(R.id.ijk_videoView1));
        assertPlays(URLS[3], tile(R.id.ijk_videoView2));
        assertPlays(URLS[2], tile(R.id.ijk_videoView3));

        click(main, R.id.iv_split_screen_six);
        assertGone(R.id.ll_video_row1_other);
        assertPlays(URLS[0], tile(R.id.wlsurfaceview1));
        assertPlays(URLS[3], tile(R.id.wlsurfaceview2));
        assertPlays(URLS[2], tile(R.id.wlsurfaceview3));
        // The tag is the camera's two ids from the URL path joined by a hyphen:
        // 34020000001320000003_34020000001310000003 becomes
        // 34020000001320000003-34020000001310000003. Slot 4 was never picked, so its tag stays
        // null.
        assertEquals("34020000001320000003-34020000001310000003", tile(R.id.wlsurfaceview3).getTag());
        assertNull(tile(R.id.wlsurfaceview4).getTag());

        // A single tap moves the selection to the tapped tile and leaves tile 2 unselected.
        tap(tile(R.id.wlsurfaceview3), false);
        assertTrue(tile(R.id.wlsurfaceview3).isSelected());
        assertFalse(tile(R.id.wlsurfaceview2).isSelected());

        // A double tap shows the tapped camera alone in video_preview, hides the grid and stops
        // the grid's tiles.
        tap(tile(R.id.wlsurfaceview2), true);
        assertGone(R.id.ll_middle_content);
        assertPlays(URLS[3], tile(R.id.video_preview));
        assertFalse(tile(R.id.wlsurfaceview1).isPlaying());

        // The zoom button undoes the double tap: the grid comes back, the preview stops, and the
        // kept cameras resume in their tiles.
        click(main, R.id.iv_video_preview_zoom);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_middle_content).getVisibility());
        assertFalse(tile(R.id.video_preview).isPlaying());
        assertPlays(URLS[0], tile(R.id.wlsurfaceview1));
        assertPlays(URLS[3], tile(R.id.wlsurfaceview2));
    }

    @Test
    public void rotationPagesAllCamerasAndAFailedStreamIsRetriedAfterFiveSeconds() {
        openVideo();
        // Marking camera 0's URL as failing before the pick makes the first open of tile 1 fail.
        IjkMediaPlayer.FAILING_SOURCES.add(URLS[0]);
        chooseCamera(0, 0);
        waitFor(() -> tile(R.id.wlsurfaceview1).getVideoUri() != null);
        host.run(300);
        assertFalse(tile(R.id.wlsurfaceview1).isPlaying());
        IjkMediaPlayer.FAILING_SOURCES.clear();
        // Retry timing: the failure comes within the 300 ms above. At 4300 ms the tile is
        // therefore still down, and by 5800 ms a retry five seconds after the failure must have
        // played it.
        host.run(4000);
        assertFalse(tile(R.id.wlsurfaceview1).isPlaying());
        host.run(1500);
        assertTrue(tile(R.id.wlsurfaceview1).isPlaying());

        // Turns rotation on. tv_play_loop then opens the interval popup, whose list has rows only
        // after host.run(100) has laid it out.
        click(main, R.id.cb_play_loop);
        click(main, R.id.tv_play_loop);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView intervals = pop.getContentView().findViewById(R.id.lv_date);
        host.run(100);
        assertEquals(4, intervals.getCount());
        assertEquals("10分钟", ((TextView) intervals.getChildAt(2).findViewById(R.id.tv_date)).getText().toString());
        // Row 1 is the 5 minute interval, and the label shows it at once.
        intervals.performItemClick(intervals.getChildAt(1), 1, 1);
        assertEquals("轮询间隔: 5分钟", ((TextView) main.findViewById(R.id.tv_play_loop)).getText().toString());

        // The first tick comes one interval after rotation is set, not at once. At 4:59 tile 1
        // still has its pick and tile 3 is empty; at 5:01 the first page, cameras 0 to 5, fills
        // the six tiles.
        idle(Duration.ofMinutes(5).minusSeconds(1));
        assertPlays(URLS[0], tile(R.id.wlsurfaceview1));
        assertEquals(null, tile(R.id.wlsurfaceview3).getVideoUri());
        idle(Duration.ofSeconds(2));
        int[] ids = {R.id.wlsurfaceview1, R.id.wlsurfaceview2, R.id.wlsurfaceview3,
                R.id.wlsurfaceview4, R.id.wlsurfaceview5, R.id.wlsurfaceview6};
        for (int i = 0; i < 6; i++) {
            assertPlays(URLS[i], tile(ids[i]));
        }
        idle(Duration.ofMinutes(5));
        // the second page wraps: the last three cameras, then the first three
        int[] next = {5, 6, 7, 0, 1, 2};
        for (int i = 0; i < 6; i++) {
            assertPlays(URLS[next[i]], tile(ids[i]));
        }
        // switched off: the tiles stay
        click(main, R.id.cb_play_loop);
        // Six minutes is more than one interval, so a tick would have come if rotation were still
        // running.
        idle(Duration.ofMinutes(6));
        assertPlays(URLS[5], tile(R.id.wlsurfaceview1));

        // the 4 layout takes its pages of four in turn
        click(main, R.id.iv_split_screen_four);
        click(main, R.id.cb_play_loop);
        // With eight cameras the four layout alternates two pages, 0 to 3 and 4 to 7. Tile 1 shows
        // the first camera of a page and tile 5, its fourth place, shows first + 3, so first 4
        // gives camera 7.
        for (int first : new int[]{0, 4, 0, 4, 0}) {
            idle(Duration.ofMinutes(5));
            assertPlays(URLS[first], tile(R.id.wlsurfaceview1));
            assertPlays(URLS[first + 3], tile(R.id.wlsurfaceview5));
        }
        // the six-grid goes on from the index 4 the 4 layout left; 8 % 4 = 0 starts again at the first six
        click(main, R.id.iv_split_screen_six);
        idle(Duration.ofMinutes(5));
        for (int i = 0; i < 6; i++) {
            assertPlays(URLS[i], tile(ids[i]));
        }
    }

    @Test
    public void sixGridRotationShowsTheLastSixOfElevenCamerasOnItsSecondPage() throws Exception {
        // Adds cameras 9, 10 and 11 to the server's seed, making eleven. Their expected URLs
        // follow each entry's app, stream and audio, so live, extra9 and 0 give live/extra9?0.
        restartServer(seed -> {
            for (int n = 9; n <= 11; n++) {
                JsonObject camera = new JsonObject();
                camera.addProperty("id", String.valueOf(n));
                camera.addProperty("group", "南门岗亭");
                camera.addProperty("name", "岗亭补充" + n);
                camera.addProperty("type", "stream");
                camera.addProperty("app", "live");
                camera.addProperty("stream", "extra" + n);
                camera.addProperty("audio", 0);
                seed.getAsJsonArray("cameras").add(camera);
            }
        });
        openVideo();
        click(main, R.id.cb_play_loop);
        click(main, R.id.tv_play_loop);
        ListView intervals = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.lv_date);
        host.run(100);
        intervals.performItemClick(intervals.getChildAt(1), 1, 1); // 5 minutes
        // Ten minutes are two ticks: the first shows cameras 0 to 5, and the second shows cameras
        // 5 to 10, the last six of the eleven.
        idle(Duration.ofMinutes(10));
        String[] page = {URLS[5], URLS[6], URLS[7], RTSP + "live/extra9?0", RTSP + "live/extra10?0", RTSP + "live/extra11?0"};
        int[] ids = {R.id.wlsurfaceview1, R.id.wlsurfaceview2, R.id.wlsurfaceview3,
                R.id.wlsurfaceview4, R.id.wlsurfaceview5, R.id.wlsurfaceview6};
        for (int i = 0; i < 6; i++) {
            assertPlays(page[i], tile(ids[i]));
        }
    }

    @Test
    public void broadcastDialogPlaysAndStopsAudioAndShouts() {
        openVideo();
        click(main, R.id.btn_audio_broadcast);
        // Before any camera is chosen, the dialog does not open and a toast reports the empty
        // parameter.
        assertEquals("参数为空！", lastToast());

        chooseCamera(0, 0);
        waitFor(() -> tile(R.id.wlsurfaceview1).isPlaying());
        click(main, R.id.btn_audio_broadcast);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        host.shoot("video-broadcast");

        click(dialog.findViewById(R.id.btn_stop));
        // A stop with nothing playing names the selected camera, 大厅枪机, in its toast.
        waitFor(() -> "当前没有播放音乐: 大厅枪机".equals(lastToast()));
        ListView audios = dialog.findViewById(R.id.lv_audio);
        assertEquals(5, audios.getCount());
        click(audios.getChildAt(0).findViewById(R.id.btn_play_audio));
        waitFor(() -> "执行成功！".equals(lastToast()));
        click(dialog.findViewById(R.id.btn_stop));
        // The play already left 执行成功！ as the last toast, so waitFor alone would pass at once;
        // settling first lets the stop's reply arrive.
        host.settle();
        waitFor(() -> "执行成功！".equals(lastToast()));

        Button shout = dialog.findViewById(R.id.btn_shout_start);
        click(shout);
        waitFor(() -> "停止喊话".contentEquals(shout.getText()));
        click(shout);
        waitFor(() -> "开始喊话".contentEquals(shout.getText()));
        assertEquals("执行成功！", lastToast());

        click(dialog.findViewById(R.id.iv_close));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void linkageStopsTheTilesAndItsEndRestartsThem() {
        openVideo();
        chooseCamera(0, 0);
        IjkVideoView tile1 = tile(R.id.wlsurfaceview1);
        waitFor(tile1::isPlaying);

        // The server reports a device call; the tiles stop for the linkage and its dialog opens.
        server.deviceCalls("8101", "8001");
        waitFor(() -> !tile1.isPlaying());
        Dialog linkage = ShadowDialog.getLatestDialog();
        assertTrue(linkage.isShowing());

        // Closing the linkage dialog restarts the tile on the same URL.
        click(linkage.findViewById(R.id.iv_close));
        host.run(300);
        assertPlays(URLS[0], tile1);
    }

    @Test
    public void previewStopsForALinkageAndWhenTheTabIsLeft() {
        openVideo();
        chooseCamera(0, 0);
        IjkVideoView tile1 = tile(R.id.wlsurfaceview1);
        waitFor(tile1::isPlaying);
        tap(tile1, true);
        IjkVideoView preview = tile(R.id.video_preview);
        assertPlays(URLS[0], preview);

        server.deviceCalls("8101", "8001");
        waitFor(() -> !preview.isPlaying());
        click(ShadowDialog.getLatestDialog().findViewById(R.id.iv_close));
        assertPlays(URLS[0], preview);

        // One receiver is registered while the video tab is shown, and none once another tab
        // opens, at which point the preview stops too.
        assertEquals(1, receiversOf(VideoFragment.class));
        openTab(main, R.id.btn_alarm);
        assertFalse(preview.isPlaying());
        assertEquals(0, receiversOf(VideoFragment.class));
    }

    /** Opens the tab and picks 大厅枪机 into tile 1 and 指挥中心全景 into tile 2. */
    private void openVideoWithTwoCameras() {
        openVideo();
        chooseCamera(0, 0);
        assertPlays(URLS[0], tile(R.id.wlsurfaceview1));
        tap(tile(R.id.wlsurfaceview2), false);
        chooseCamera(0, 3);
        assertPlays(URLS[3], tile(R.id.wlsurfaceview2));
    }

    private void openVideo() {
        main = loginAsAdmin();
        videoTab();
    }

    private void videoTab() {
        openTab(main, R.id.btn_video);
        ExpandableListView tree = main.findViewById(R.id.lv_video_area);
        // The tree's adapter is set only once its data has loaded, so picking must wait for it.
        waitFor(() -> tree.getExpandableListAdapter() != null);
        // the audio list for the broadcast dialog comes with the tree; nothing shows it
        host.settle();
    }

    private IjkVideoView tile(int id) {
        // findViewById is generic, so an id whose view is not an IjkVideoView fails here with a
        // ClassCastException.
        return main.findViewById(id);
    }

    private void assertPlays(String url, IjkVideoView tile) {
        // Waits for both a URI and playback, then checks the exact URL and visibility, so a tile
        // that is hidden but still playing fails.
        waitFor(() -> tile.getVideoUri() != null && tile.isPlaying());
        assertEquals(url, tile.getVideoUri().toString());
        assertEquals(View.VISIBLE, tile.getVisibility());
    }

    private void assertGone(int... ids) {
        for (int id : ids) {
            assertEquals(View.GONE, main.findViewById(id).getVisibility());
        }
    }

    private void idle(Duration time) {
        // idleFor moves the main looper's clock and runs every task due in that span, which is how
        // five minute delays pass at once; host.run(100) then gives the work those tasks started
        // time to finish.
        shadowOf(Looper.getMainLooper()).idleFor(time);
        host.run(100);
    }

    /** Opens the group and clicks the camera, as a finger on the tree does. */
    private void chooseCamera(int group, int child) {
        ExpandableListView tree = main.findViewById(R.id.lv_video_area);
        tree.expandGroup(group);
        host.run(100);
        // The child is packed into a position and turned into a flat list position. getChildAt
        // takes an index among the rows on screen, so the first visible position is subtracted,
        // and the row must be on screen.
        int flat = tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        View row = tree.getChildAt(flat - tree.getFirstVisiblePosition());
        tree.performItemClick(row, flat, tree.getItemIdAtPosition(flat));
        host.run(100);
    }

    /** One tap (or two quick ones) in the middle of a tile. */
    private void tap(View view, boolean twice) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        if (twice) {
            // The second tap starts 100 ms later, inside Android's default 300 ms double-tap
            // timeout.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            long t2 = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(t2, t2, MotionEvent.ACTION_DOWN, x, y, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t2, t2 + 50, MotionEvent.ACTION_UP, x, y, 0));
        }
        // 400 ms is past that timeout, so by the time the caller checks, a single tap has been
        // settled as single.
        host.run(400);
    }
}
