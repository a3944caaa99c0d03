/*
 * Empties a storage folder under target, points Robolectric's external storage at it, starts
 * MainActivity and drives it as the page would. MainActivityTest reuses launch and send: send
 * finds the bridge on the activity's current beldaroWebView and idles the main looper, so work the
 * activity posted is done before results are read.
 */
package com.beldaro.beldaro;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * The start: plays Android's part (launches MainActivity) and the page's part (calls the web view's
 * beldaro bridge) for each tab-separated line of the file named by -Dmessages.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {
    // External storage and its public folders on one root, as on a device.
    static final Path STORAGE = Paths.get("target", "storage").toAbsolutePath();

    static MainActivity launch() throws IOException {
        if (Files.exists(STORAGE)) {
            // Reverse path order puts each child before its folder, which matters because
            // File.delete removes only empty folders.
            try (Stream<Path> files = Files.walk(STORAGE)) {
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        Files.createDirectories(STORAGE);
        // With both set to one root, the public Download folder comes out as STORAGE/Download,
        // where the download tests read.
        ShadowEnvironment.setExternalStorageDirectory(STORAGE);
        ShadowEnvironment.setExternalStoragePublicDirectory(STORAGE);
        return Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
    }

    static void send(MainActivity activity, String... message) {
        // Pads with null to five fields or cuts extra ones, so send(a, "toast", "hi") gives para2
        // to para4 as null.
        String[] m = Arrays.copyOf(message, 5);
        MyWebView page = (MyWebView) shadowOf(activity.beldaroWebView).getJavascriptInterface("beldaro");
        page.sendMessage(m[0], m[1], m[2], m[3], m[4]);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() throws IOException {
        MainActivity activity = launch();
        System.out.println("loaded: " + shadowOf(activity.beldaroWebView).getLastLoadedUrl());
        // String.split drops trailing empty fields, so a line "loadAd\t배너\t" sends two fields and
        // nulls for the rest.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("messages")))) {
            // Counting before the message lets only a toast this line caused be printed.
            int toasts = ShadowToast.shownToastCount();
            send(activity, line.split("\t"));
            System.out.println(line.replace('\t', ' '));
            System.out.println("  page: " + shadowOf(activity.beldaroWebView).getLastEvaluatedJavascript());
            if (ShadowToast.shownToastCount() > toasts) {
                System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
            }
        }
    }
}
