/*
 * Robolectric test helper that plays the system's part for the app. launch resolves the
 * MAIN/LAUNCHER activity from the manifest and starts it. Each activity start pauses and stops the
 * current top and pushes a fully set-up controller. dispatch drains ShadowApplication's queues of
 * started and stopped services and started activities, drops finished activities from the stack,
 * and resumes the new top when the old one went away. run, runUntil and settle drive the main
 * looper and call dispatch after each step, so requests made inside callbacks are carried out.
 * shoot composes the activity and every open window into a numbered PNG.
 */
package com.ixravan.command;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.IBinder;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.zhy.http.okhttp.OkHttpUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;

/**
 * Plays Android's part for the app under Robolectric: it resolves the launcher activity from the
 * manifest, starts the activities and services the app asks for, destroys what finishes or is
 * stopped, keeps the main looper running and saves pictures of the screen.
 */
public final class AppHost {
    /**
     * run advances the looper clock in 50 ms slices; for example run(120) loops at t = 0, 50 and
     * 100, giving three steps and 150 ms of looper time.
     */
    private static final long STEP_MS = 50;

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    /**
     * Ordered bottom to top; the last element is the visible activity.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Keyed by class name, so starting the same service again reuses its controller and only
     * delivers another start command.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Relative to the test's working directory.
     */
    private final File screens = new File("target/screens");
    /**
     * Never reset, so file names sort in the order the shots were taken within one host.
     */
    private int shots;

    /** Starts the activity that the manifest names as MAIN/LAUNCHER, as a tap on the app's icon does. */
    public Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        // A manifest with no launcher entry fails the test here.
        if (found.isEmpty()) {
            throw new IllegalStateException("no launcher activity in the manifest");
        }
        // The first match is used. The component is set explicitly so startActivity's package
        // check accepts the intent.
        main.setComponent(new ComponentName(app, found.get(0).activityInfo.name)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(main);
        // Activities started during setup wait in the shadow queue until dispatch, so this is the
        // launcher activity.
        return top();
    }

    public Activity top() {
        // Null when no activity is on the stack.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top(Class<T> type) {
        Activity top = top();
        // Null, not an exception, when the top is missing or of another type.
        return type.isInstance(top) ? (T) top : null;
    }

    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> controller = services.get(type.getName());
        // Null when the service was never started or has since been stopped.
        return controller == null ? null : (T) controller.get();
    }

    /** Runs the main looper for the given time of the app's clock, with background threads going on meanwhile. */
    public void run(long millis) {
        for (long t = 0; t < millis; t += STEP_MS) {
            // A short real sleep lets background threads, such as HTTP callbacks, make progress,
            // since the looper clock moves only when told to.
            pause(2);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
            // Dispatching after every slice makes activities and services started by delayed tasks
            // appear during the run rather than at its end.
            dispatch();
        }
    }

    /** Runs the looper until the condition holds (background HTTP answers arrive), at most the given real time. */
    public boolean runUntil(BooleanSupplier condition, long timeoutMillis) {
        // The deadline is on the real wall clock, unlike run, which counts looper time.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            // idle() runs the tasks due now without moving the looper clock, so delayed posts
            // don't fire here.
            shadowOf(Looper.getMainLooper()).idle();
            dispatch();
            if (condition.getAsBoolean()) {
                return true;
            }
            // The condition is checked before the deadline, so a condition that has become true
            // still returns true after the time is up.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // Sleeping gives background threads real time to post their results to the main
            // looper.
            pause(10);
        }
    }

    /** Runs the looper until none of the app's HTTP requests is under way and their answers are handed on. */
    public void settle() {
        Dispatcher http = OkHttpUtils.getOkHttpClient().dispatcher();
        // Quiet means OkHttp's dispatcher has no call running and none queued.
        BooleanSupplier quiet = () -> http.runningCallsCount() == 0 && http.queuedCallsCount() == 0;
        do {
            // Repeats because a response handled on the main thread may start another request.
            // There is no overall time limit; a 10 s timeout just starts another round.
            runUntil(quiet, 10000);
            // Runs the handlers of the last responses, which may still be posted on the main
            // looper.
            shadowOf(Looper.getMainLooper()).idle();
        } while (!quiet.getAsBoolean());
    }

    /** Hands on what the app asked of the system since the last call: activities and services to start or stop. */
    public void dispatch() {
        Intent intent;
        // Starts are handled before stops, so a service started and stopped in the same batch ends
        // up destroyed.
        while ((intent = shadowApp.getNextStartedService()) != null) {
            startService(intent);
        }
        while ((intent = shadowApp.getNextStoppedService()) != null) {
            // Keyed by the stop intent's class name; a name that isn't running is ignored by
            // stopService.
            stopService(intent.getComponent().getClassName());
        }
        // The keys are copied because stopService removes entries while the loop runs.
        for (String name : new ArrayList<>(services.keySet())) {
            // The shadow only records a service's stopSelf, so the host destroys such services
            // itself.
            if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
                stopService(name);
            }
        }
        while ((intent = shadowApp.getNextStartedActivity()) != null) {
            startActivity(intent);
        }
        boolean topFinished = false;
        // Walking from the top down means removing by index never shifts entries still to be
        // visited.
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (controller.get().isFinishing() || controller.get().isDestroyed()) {
                // Only the top activity is resumed, so only it needs pausing; the others were
                // paused and stopped when something was started over them.
                if (i == stack.size() - 1) {
                    topFinished = true;
                    controller.pause();
                }
                // An activity that is already destroyed is not driven through stop and destroy
                // again.
                if (!controller.get().isDestroyed()) {
                    controller.stop().destroy();
                }
                stack.remove(i);
            }
        }
        // Example: with stack A, B, when B finishes it is paused, stopped, destroyed and removed,
        // and A, stopped when B covered it, goes through restart, start and resume again.
        if (topFinished && !stack.isEmpty()) {
            stack.get(stack.size() - 1).restart().start().resume().visible().topActivityResumed(true);
        }
    }

    /** Destroys every activity and service, as when the process ends. */
    public void close() {
        // Tears down from the top, and activities already destroyed are skipped.
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        stack.clear();
        for (String name : new ArrayList<>(services.keySet())) {
            stopService(name);
        }
        // Runs tasks posted during teardown before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Saves target/screens/NN-name.png: the activity and every window open over it (dialogs, pop-ups, floating views). */
    public File shoot(String name) {
        // Pending main-thread work, such as posted UI updates, runs before anything is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        Activity top = top();
        View decor = top.getWindow().getDecorView();
        // Falls back to 1920 × 1080 when the decor view hasn't been laid out.
        int width = decor.getWidth() > 0 ? decor.getWidth() : 1920;
        int height = decor.getHeight() > 0 ? decor.getHeight() : 1080;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Areas that no window covers come out black.
        canvas.drawColor(Color.BLACK);
        // Roots and params are read as separate copies and matched by index; a root with no
        // matching params gets no layout offset and is drawn at 0, 0.
        List<View> roots = windowRoots();
        List<WindowManager.LayoutParams> params = windowParams();
        Map<IBinder, int[]> origins = new HashMap<>();
        for (int i = 0; i < roots.size(); i++) {
            View root = roots.get(i);
            // Hidden windows and windows with zero width are not drawn.
            if (root.getVisibility() != View.VISIBLE || root.getWidth() == 0) {
                continue;
            }
            int x = 0;
            int y = 0;
            WindowManager.LayoutParams lp = i < params.size() ? params.get(i) : null;
            // The activity's decor view is always drawn at the origin.
            if (root != decor && lp != null) {
                int gravity = lp.gravity;
                // Example: centered horizontally on a 1920-wide screen with an 800-wide window and
                // lp.x 0 gives x = 560. Any other horizontal gravity uses lp.x as a left offset.
                x = (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL ? (width - root.getWidth()) / 2 + lp.x : lp.x;
                y = (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL ? (height - root.getHeight()) / 2 + lp.y : lp.y;
                // For sub-window types, lp.token is looked up in the origins recorded by window
                // token; a parent not drawn earlier in this loop isn't found and adds nothing.
                int[] parent = lp.type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW
                        && lp.type <= WindowManager.LayoutParams.LAST_SUB_WINDOW ? origins.get(lp.token) : null;
                if (parent != null) {
                    // a pop-up's position is relative to the window it drops from (a dialog)
                    x += parent[0];
                    y += parent[1];
                }
                // the window manager keeps a window that fits on the screen
                x = root.getWidth() <= width ? Math.max(0, Math.min(x, width - root.getWidth())) : x;
                y = root.getHeight() <= height ? Math.max(0, Math.min(y, height - root.getHeight())) : y;
                // The dim is painted over everything drawn so far and under this window; dimAmount
                // 0.6 gives alpha 153.
                if (lp.dimAmount > 0 && (lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                    canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
                }
            }
            // Recorded under this window's token so sub-windows drawn later can offset from it.
            origins.put(root.getWindowToken(), new int[] {x, y});
            // Save and restore keep this window's translation from carrying over to the next one.
            canvas.save();
            canvas.translate(x, y);
            root.draw(canvas);
            canvas.restore();
        }
        // a TextureView (call video) clears its area here; on a device it shows black when it has no picture
        Bitmap opaque = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas back = new Canvas(opaque);
        back.drawColor(Color.BLACK);
        // Drawing the result over black turns every transparent pixel black in the saved image.
        back.drawBitmap(bitmap, 0, 0, null);
        bitmap = opaque;
        screens.mkdirs();
        // Example: the third shot named "login" is saved as 03-login.png; the name is used as
        // given.
        File file = new File(screens, String.format("%02d-%s.png", ++shots, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            // Any write failure becomes an unchecked exception that fails the test.
            throw new IllegalStateException(e);
        }
        return file;
    }

    /** Intents for activities outside the app (system settings, the package installer), which the host does not show. */
    public final List<Intent> externalIntents = new ArrayList<>();

    private void startActivity(Intent intent) {
        // Implicit intents and intents for other packages are only recorded, never started.
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
            externalIntents.add(intent);
            return;
        }
        try {
            // The class is loaded by name; a class that isn't an Activity makes asSubclass throw.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            if (!stack.isEmpty()) {
                // The covered top is paused and stopped so dispatch can later bring it back with
                // restart.
                stack.get(stack.size() - 1).pause().stop();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            stack.add(controller);
            // setup() takes the new activity through creation to resumed and visible.
            controller.setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void startService(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> controller = services.get(name);
        if (controller == null) {
            try {
                // A service is created once per class name; every start, first or repeated,
                // delivers startCommand with flags 0 and start id 1.
                controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.put(name, controller);
        }
        controller.withIntent(intent).startCommand(0, 1);
    }

    private void stopService(String name) {
        // Removed before destroy, so a name that isn't running is simply ignored.
        ServiceController<? extends Service> controller = services.remove(name);
        if (controller != null) {
            controller.destroy();
        }
    }

    @SuppressWarnings("unchecked")
    private static List<View> windowRoots() {
        return (List<View>) globalField("mViews");
    }

    @SuppressWarnings("unchecked")
    private static List<WindowManager.LayoutParams> windowParams() {
        return (List<WindowManager.LayoutParams>) globalField("mParams");
    }

    /**
     * Reads WindowManagerGlobal's private list fields (mViews or mParams, named by the caller) by
     * reflection and returns a copy, so windows added or removed while drawing don't disturb the
     * loop. Any reflection failure becomes an IllegalStateException.
     */
    private static Object globalField(String name) {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field field = global.getDeclaredField(name);
            field.setAccessible(true);
            return new ArrayList<>((List<?>) field.get(instance));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that sleep cleared.
            Thread.currentThread().interrupt();
        }
    }
}
