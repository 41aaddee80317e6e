package com.quaveren.nicelock3.downloadercompanion;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: plays the device's part (installed packages, a browser, a store app when
 * com.android.vending is installed), starts MainActivity, then plays the user's taps and prints
 * what the screen shows after each, with a screenshot under target/. Settings:
 * -Dinstalled=package:versionName,... -Dtaps=tap,... -Dfirestore.dir=folder (see README).
 * The tests use its device and start helpers too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    ActivityController<MainActivity> controller;
    int toasts, shots;

    @Test
    public void start() throws Exception {
        setUpDevice(System.getProperty("installed", ""));
        controller = launch();
        show("start");
        String taps = System.getProperty("taps", "");
        for (String tap : taps.isEmpty() ? new String[0] : taps.split(",")) {
            tap(tap.trim());
            show(tap.trim());
        }
    }

    /** Installs each package:versionName of the list, and a browser for http and https links. */
    static void setUpDevice(String installed) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).checkActivities(true);
        IntentFilter browser = new IntentFilter(Intent.ACTION_VIEW);
        browser.addCategory(Intent.CATEGORY_DEFAULT);
        browser.addDataScheme("http");
        browser.addDataScheme("https");
        addApp("com.android.browser", "1.0", browser);
        for (String entry : installed.split(",")) {
            if (!entry.trim().isEmpty()) {
                install(entry.trim());
            }
        }
    }

    /** Installs package:versionName with a launcher activity; the store app also takes market: links. */
    static void install(String entry) {
        String[] parts = entry.split(":", 2);
        IntentFilter filter = null;
        if (parts[0].equals("com.android.vending")) {
            filter = new IntentFilter(Intent.ACTION_VIEW);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataScheme("market");
        }
        addApp(parts[0], parts.length > 1 ? parts[1] : "1.0", filter);
    }

    static void addApp(String packageName, String versionName, IntentFilter filter) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = versionName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        pm.installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
        if (filter != null) {
            pm.addIntentFilterForActivity(main, filter);
        }
    }

    /** Starts the manifest's PicassoProvider, then MainActivity, and lets the main looper settle. */
    static ActivityController<MainActivity> launch() {
        Robolectric.setupContentProvider(PicassoProvider.class,
                "com.quaveren.nicelock3.downloadercompanion.com.squareup.picasso");
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        return controller;
    }

    /** The app closed and started again in a new process, where no night mode is set yet. */
    static ActivityController<MainActivity> restart(ActivityController<MainActivity> controller) {
        controller.pause().stop().destroy();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        return launch();
    }

    /** Runs the main looper until the Firestore callback and Picasso's delayed results are done. */
    static void settle() {
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row view that ListAdapter2 binds for row n (0 is the first row). */
    static View row(MainActivity activity, int n) {
        ListView list = activity.findViewById(R.id.listview);
        return list.getAdapter().getView(n, null, list);
    }

    static boolean isNight(MainActivity activity) {
        return (activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    void tap(String tap) {
        MainActivity activity = controller.get();
        String[] parts = tap.split(":");
        if (tap.startsWith("menu:")) {
            shadowOf(activity).clickMenuItem(id(parts[1]));
        } else if (tap.startsWith("choose:")) {
            ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
            int n = Integer.parseInt(parts[1]);
            list.performItemClick(list.getAdapter().getView(n, null, list), n, n);
        } else if (tap.equals("ok")) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else if (tap.startsWith("install:")) {
            install(tap.substring("install:".length()));
        } else if (tap.startsWith("remove:")) {
            shadowOf(activity.getPackageManager()).removePackage(parts[1]);
        } else if (tap.equals("resume")) {
            controller.pause().resume();
        } else if (tap.equals("restart")) {
            controller = restart(controller);
        } else {
            String[] at = tap.split("@");
            View view = at.length > 1 ? row(activity, Integer.parseInt(at[1])).findViewById(id(at[0]))
                    : activity.findViewById(id(tap));
            // A row view made for the tap is not attached to the window; other views must show.
            if (view.isEnabled() && (at.length > 1 || view.isShown())) {
                view.performClick();
            } else {
                System.out.println("not tapped: " + tap + " is disabled or hidden");
            }
        }
        settle();
    }

    int id(String name) {
        return RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(name, "id", "com.quaveren.nicelock3.downloadercompanion");
    }

    void show(String step) throws Exception {
        MainActivity activity = controller.get();
        System.out.println("== " + step);
        ListView list = activity.findViewById(R.id.listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(activity, i);
            TextView status = row.findViewById(R.id.aIsInstalled);
            System.out.printf("row %d: %s | %s (#%06X) | [%s] | Download %s%n", i,
                    ((TextView) row.findViewById(R.id.aNametxt)).getText(), status.getText(),
                    status.getCurrentTextColor() & 0xFFFFFF,
                    ((Button) row.findViewById(R.id.buttonApk)).getText(),
                    row.findViewById(R.id.buttonDown).isEnabled() ? "enabled" : "disabled");
        }
        if (activity.findViewById(R.id.const_layout_main).getVisibility() == View.VISIBLE) {
            System.out.println("panel: store images imageViewfree, imageViewpaid");
        } else {
            Button free = activity.findViewById(R.id.buttonFree);
            System.out.println("panel: " + (free.getVisibility() == View.VISIBLE ? "[" + free.getText() + "] " : "")
                    + "[" + ((Button) activity.findViewById(R.id.buttonPaid)).getText() + "]");
        }
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("started: " + (started.getData() != null
                    ? started.getAction() + " " + started.getData() : started.getComponent().getPackageName()));
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            ShadowAlertDialog shadow = shadowOf(dialog);
            System.out.println("dialog: " + shadow.getTitle() + " " + String.join(" / ", shadow.getItems())
                    + ", checked " + dialog.getListView().getCheckedItemPosition());
        }
        System.out.println("night mode: setting " + AppCompatDelegate.getDefaultNightMode()
                + ", screen " + (isNight(activity) ? "night" : "day"));
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target", "screen-" + shots++ + "-" + step.replaceAll("[^A-Za-z0-9_@.-]", "_") + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }
}
