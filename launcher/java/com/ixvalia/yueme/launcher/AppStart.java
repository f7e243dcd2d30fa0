package com.ixvalia.yueme.launcher;

import android.app.Activity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Starts the app as a phone would (YueMeApplication, then the launcher activity) against the backend named by
 * -Dyueme.host, prints the activity shown and its visible texts, and saves the screen as a PNG
 * (-Dyueme.png, default target/screens/start.png). Run through the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @BeforeClass
    public static void backend() {
        System.out.println("backend: " + AppDriver.backend());
    }

    @Test
    public void start() throws Exception {
        AppDriver driver = new AppDriver();
        Activity shown = driver.launch();
        System.out.println("shown: " + (shown == null ? "nothing" : shown.getClass().getName()));
        if (driver.dialog() != null) {
            System.out.println("dialog shown");
        }
        for (String text : driver.texts()) {
            System.out.println("  text: " + text);
        }
        File png = new File(System.getProperty("yueme.png", "target/screens/start.png"));
        if (shown != null) {
            driver.png(png);
            System.out.println("screen: " + png.getAbsolutePath());
        }
    }
}
