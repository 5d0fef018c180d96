package com.ixravan.command.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixravan.command.ConsoleTestBase;
import com.ixravan.command.R;
import com.ixravan.command.constant.ConstantValue;
import com.ixravan.command.utils.SPUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Steps shared by the broadcast-task, line-up-notice and pre-plan job tests. */
abstract class BroadcastJobSteps extends ConsoleTestBase {

    protected static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog;
    }

    /** Clicks the entry with this text in the pop-up list that is open now. */
    protected void pick(String label) {
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = pop.getContentView().findViewById(R.id.lv_date);
        host.run(100);
        clickItem(list, label, R.id.tv_date);
    }

    /** Taps the row or cell whose text view shows label. */
    protected void clickItem(AbsListView list, String label, int textId) {
        for (int shown = -1; shown != list.getLastVisiblePosition(); ) {
            for (int i = 0; i < list.getChildCount(); i++) {
                View cell = list.getChildAt(i);
                if (label.equals(((TextView) cell.findViewById(textId)).getText().toString())) {
                    int position = list.getFirstVisiblePosition() + i;
                    list.performItemClick(cell, position, list.getItemIdAtPosition(position));
                    host.run(100);
                    return;
                }
            }
            shown = list.getLastVisiblePosition();
            list.setSelection(shown); // scrolls further down
            host.run(100);
        }
        throw new AssertionError("no entry " + label);
    }

    protected static View row(AbsListView list, int position) {
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    protected static String text(AbsListView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    protected static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Drags the list up by a finger and lets go, as when scrolling to its end. */
    protected void dragUp(ListView list) {
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        float from = list.getHeight() * 0.8f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, from - i * 40, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, from - 400, 0));
        host.run(500);
    }

    /** Drags the list to its end, waits until it holds count rows and shows the last of them. */
    protected void loadNextPage(ListView list, int count) {
        dragUp(list);
        waitFor(() -> list.getCount() == count);
        list.setSelection(count - 1);
        host.run(200);
    }

    /** Clicks the view and waits for the toast that tells how it went. */
    protected void clickAndWaitToast(View view, String toast) {
        ShadowToast.reset();
        click(view);
        waitFor(() -> lastToast() != null);
        assertEquals(toast, lastToast());
    }

    /** Asks the server stand-in directly for the rows it now holds (the first 100). */
    protected JsonArray serverRows(String path) {
        try {
            HttpURLConnection http = (HttpURLConnection) new URL("http://" + serverAddress() + "/mobile/index/" + path).openConnection();
            http.setRequestMethod("POST");
            http.setDoOutput(true);
            http.setRequestProperty("AVG-Token", SPUtils.getInstance().getString(ConstantValue.TOKEN));
            try (OutputStream out = http.getOutputStream()) {
                out.write("method=list&page=1&limit=100".getBytes(StandardCharsets.UTF_8));
            }
            try (InputStreamReader in = new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("data").getAsJsonArray("list");
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The server's row whose field key has this value, or null. */
    protected JsonObject serverRow(String path, String key, String value) {
        JsonArray rows = serverRows(path);
        for (int i = 0; i < rows.size(); i++) {
            JsonObject row = rows.get(i).getAsJsonObject();
            if (value.equals(row.get(key).getAsString())) {
                return row;
            }
        }
        return null;
    }
}
