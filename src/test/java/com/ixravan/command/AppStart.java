package com.ixravan.command;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android does at launch and keeps it running for app.seconds (default 5) seconds
 * of the app's clock, saving a picture of each activity that comes to the top into target/screens/.
 * Not a test: run it with  mvn -B test -Dtest=AppStart [-Dapp.seconds=N]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class AppStart {

    @Test
    public void start() {
        AppHost host = new AppHost();
        long millis = Long.parseLong(System.getProperty("app.seconds", "5")) * 1000;
        Activity shown = host.launch();
        host.shoot(shown.getClass().getSimpleName());
        for (long t = 0; t < millis; t += 500) {
            host.run(500);
            if (host.top() != shown && host.top() != null) {
                shown = host.top();
                host.run(500);
                t += 500;
                host.shoot(shown.getClass().getSimpleName());
            }
        }
        host.shoot("end-" + shown.getClass().getSimpleName());
        host.close();
    }
}
