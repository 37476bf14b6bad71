/*
 * Boots the app under Robolectric through AppHost, lets the main looper run for two seconds, then
 * prints the visible views with their ids and texts and reports whether the activity got the
 * service and how many notifications were posted. In native graphics mode it also draws the root
 * view into a PNG. main runs this single test in-process through JUnitCore and turns the result
 * into the process exit code.
 */
package com.dalrevan.diamante;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as its host (mvn -q test-compile exec:exec@run-app): WarningActivity, then
 * DiamanteActivity with DiamanteService bound; prints the view tree and, where native graphics load, saves a PNG.
 * Not matched by Surefire's includes, so `mvn test` does not run it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        View root = host.start().getWindow().getDecorView().getRootView();
        // Runs tasks posted to the main looper, including delayed ones due within two seconds, so
        // the dump shows the screen after its first updates rather than straight after setup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        dump(root, 0);
        android.app.NotificationManager nm = host.app.getSystemService(android.app.NotificationManager.class);
        // AppHost.start clears this static field before building the activity, so a non-null value
        // here means this run's activity received the service.
        System.out.println("DiamanteService bound: " + (com.dalrevan.diamante.hmi.android.ui.activity.DiamanteActivity.service != null)
                + ", notifications posted: " + shadowOf(nm).getAllNotifications().size());
        // In any other graphics mode the test ends here, after the text output, and still passes.
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) return;
        // Math.max keeps both sizes at least 1, because createBitmap throws for a zero width or
        // height, as a root that was never laid out would have.
        Bitmap bmp = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File("target/screenshots/diamante.png");
        // The folder is relative to the working directory. The result of mkdirs is not checked, so
        // if the folder cannot be made, the FileOutputStream below throws instead.
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("screenshot -> " + out.getAbsolutePath());
    }

    private static void dump(View v, int depth) {
        String id = "";
        // getResourceEntryName throws for ids that are not resource entries. The catch then leaves
        // the id part empty rather than aborting the dump.
        try { if (v.getId() != View.NO_ID) id = " #" + v.getResources().getResourceEntryName(v.getId()); } catch (Exception ignored) { }
        String text = v instanceof android.widget.TextView t && t.getText().length() > 0 ? " \"" + t.getText() + "\"" : "";
        if (v.getVisibility() == View.VISIBLE) System.out.println("  ".repeat(depth) + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup g && v.getVisibility() == View.VISIBLE) for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1);
    }

    public static void main(String[] args) {
        String arch = System.getProperty("os.arch");
        // An explicit -Drobolectric.graphicsMode always wins. Otherwise native graphics are chosen
        // only on x86-64 names of os.arch, and any other architecture keeps Robolectric's default.
        if (System.getProperty("robolectric.graphicsMode") == null && ("amd64".equals(arch) || "x86_64".equals(arch))) {
            System.setProperty("robolectric.graphicsMode", "NATIVE");
        }
        // runClasses runs the @Test method through its RobolectricTestRunner, which main cannot do
        // by calling start() directly.
        Result r = JUnitCore.runClasses(AppLauncher.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.out.println(r.wasSuccessful() ? "app started OK" : "app start FAILED");
        // System.exit makes the exit status match the test result. It also ends the JVM even if
        // threads started by the app are still running.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
