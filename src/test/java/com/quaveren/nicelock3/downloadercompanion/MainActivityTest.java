package com.quaveren.nicelock3.downloadercompanion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Jobs 1 to 9 of the app, then the rules they rest on, run as StartApp runs the app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    private static final String MULTISTAR = "com.samsung.android.multistar";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ActivityController<MainActivity> controller;

    @Before
    public void pointFirestoreAtFolder() {
        System.setProperty("firestore.dir", folder.getRoot().getPath());
    }

    /** The 15 built-in modules and two cloud-only ones, all at version 100, with download URLs. */
    private static JSONObject doc() throws Exception {
        JSONObject doc = new JSONObject();
        for (String field : new String[]{"AppNames", "PackageNames", "Versions", "Drawables", "URLdirect"}) {
            doc.put(field, new JSONArray());
        }
        for (int i = 0; i < 17; i++) {
            doc.getJSONArray("AppNames").put("Module " + i);
            doc.getJSONArray("PackageNames").put("cloud.module" + i);
            doc.getJSONArray("Versions").put(100);
            doc.getJSONArray("Drawables").put("");
            doc.getJSONArray("URLdirect").put("https://dl.test/" + i + ".apk");
        }
        return doc;
    }

    private void write(String json) throws Exception {
        File file = new File(folder.getRoot(), "NiceLockJediDownloader/VersionsDB.json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes("UTF-8"));
    }

    private MainActivity start(String installed) {
        StartApp.setUpDevice(installed);
        controller = StartApp.launch();
        return controller.get();
    }

    private View row(int n) {
        return StartApp.row(controller.get(), n);
    }

    private static String status(View row) {
        return ((TextView) row.findViewById(R.id.aIsInstalled)).getText().toString();
    }

    private static boolean downloadEnabled(View row) {
        return row.findViewById(R.id.buttonDown).isEnabled();
    }

    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void click(View view) {
        view.performClick();
        StartApp.settle();
    }

    private void resume() {
        controller.pause().resume();
        StartApp.settle();
    }

    // Job 1

    @Test
    public void listShowsBuiltInModulesWithIconStatusAndPageButton() {
        MainActivity activity = start("");
        ListView list = activity.findViewById(R.id.listview);
        assertEquals(15, list.getAdapter().getCount());
        View first = row(0);
        assertEquals("Multistar", ((TextView) first.findViewById(R.id.aNametxt)).getText().toString());
        ImageView icon = first.findViewById(R.id.appIconIV);
        assertEquals(R.drawable.multi, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(activity.getString(R.string.module_is_not_installed), status(first));
        assertEquals(Color.RED, ((TextView) first.findViewById(R.id.aIsInstalled)).getCurrentTextColor());
        assertEquals(activity.getString(R.string.open_on_apkmirror),
                ((TextView) first.findViewById(R.id.buttonApk)).getText().toString());
        // The companion itself is installed on the device that runs it.
        View companion = row(14);
        assertEquals(activity.getString(R.string.module_is_installed), status(companion));
        assertEquals(Color.parseColor("#0091EA"), ((TextView) companion.findViewById(R.id.aIsInstalled)).getCurrentTextColor());
        assertEquals("Open XDA Thread", ((TextView) companion.findViewById(R.id.buttonApk)).getText().toString());
    }

    // Job 2

    @Test
    public void pageButtonOpensDefaultUrlAndToastsWhenRowHasNone() throws Exception {
        write(doc().toString());
        start("");
        click(row(0).findViewById(R.id.buttonApk));
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.apkmirror.com/apk/samsung-electronics-co-ltd/samsung-multistar/", intent.getDataString());
        // A cloud-only row has no page URL.
        click(row(15).findViewById(R.id.buttonApk));
        assertNull(started());
        assertEquals("Error opening URL", ShadowToast.getTextOfLatestToast());
    }

    // Job 3

    @Test
    public void downloadButtonOpensTheRowsDownloadUrl() throws Exception {
        write(doc().toString());
        start("");
        View row = row(1);
        assertTrue(downloadEnabled(row));
        click(row.findViewById(R.id.buttonDown));
        assertEquals("https://dl.test/1.apk", started().getDataString());
    }

    @Test
    public void downloadIsDisabledWithoutAnOpenableUrlOrWhenInstalled() throws Exception {
        JSONObject doc = doc();
        doc.getJSONArray("URLdirect").put(1, "").put(2, "nosuchscheme://dl.test/2.apk");
        write(doc.toString());
        start(MULTISTAR + ":1.0.0");
        assertFalse(downloadEnabled(row(0)));
        assertFalse(downloadEnabled(row(1)));
        assertFalse(downloadEnabled(row(2)));
        assertTrue(downloadEnabled(row(3)));
    }

    // Job 4

    @Test
    public void cloudOnlyModulesAreAppendedWithTheirOwnIconAndUrl() throws Exception {
        JSONObject doc = doc();
        doc.getJSONArray("Drawables").put(16,
                "android.resource://com.quaveren.nicelock3.downloadercompanion/drawable/routine");
        write(doc.toString());
        MainActivity activity = start("");
        ListView list = activity.findViewById(R.id.listview);
        assertEquals(17, list.getAdapter().getCount());
        // A row whose image is still loading, recycled for a built-in module, keeps that module's icon.
        View recycled = list.getAdapter().getView(0, row(16), list);
        StartApp.settle();
        assertEquals(R.drawable.multi,
                shadowOf(((ImageView) recycled.findViewById(R.id.appIconIV)).getDrawable()).getCreatedFromResId());
        View cloud = row(15);
        assertEquals("Module 15", ((TextView) cloud.findViewById(R.id.aNametxt)).getText().toString());
        ImageView icon = cloud.findViewById(R.id.appIconIV);
        assertEquals(R.drawable.cloud, shadowOf(icon.getDrawable()).getCreatedFromResId());
        View loaded = row(16);
        StartApp.settle();
        ImageView image = loaded.findViewById(R.id.appIconIV);
        // Picasso put the routine image in place of the cloud placeholder.
        assertEquals(0xFFFDD835, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(24, 24));
        click(loaded.findViewById(R.id.buttonDown));
        assertEquals("https://dl.test/16.apk", started().getDataString());
    }

    @Test
    public void noDocumentOrABrokenOneLeavesTheBuiltInRows() throws Exception {
        start("");
        assertEquals(15, ((ListView) controller.get().findViewById(R.id.listview)).getAdapter().getCount());
        assertFalse(downloadEnabled(row(0)));
        write("{\"AppNames\": [");
        controller = StartApp.restart(controller);
        assertEquals(15, ((ListView) controller.get().findViewById(R.id.listview)).getAdapter().getCount());
    }

    // Job 5

    @Test
    public void lowerInstalledVersionShowsUpdateNoticeAndKeepsDownload() throws Exception {
        JSONObject doc = doc();
        doc.getJSONArray("PackageNames").put(16, "cloud.installed");
        doc.getJSONArray("Versions").put(16, 205);
        write(doc.toString());
        MainActivity activity = start(MULTISTAR + ":0.9.9,com.samsung.systemui.lockstar:1.0.0,cloud.installed:2.0.4");
        View row = row(0);
        assertEquals(activity.getString(R.string.update_available_cloud), status(row));
        assertEquals(ContextCompat.getColor(activity, R.color.update_available),
                ((TextView) row.findViewById(R.id.aIsInstalled)).getCurrentTextColor());
        assertTrue(downloadEnabled(row));
        assertEquals(activity.getString(R.string.module_is_installed), status(row(1)));
        // A cloud-only row is compared with the version at its own index.
        assertEquals(activity.getString(R.string.update_available_cloud), status(row(16)));
    }

    @Test
    public void noticeGoesWhenUpToDate() throws Exception {
        write(doc().toString());
        MainActivity activity = start(MULTISTAR + ":0.9.9");
        assertEquals(activity.getString(R.string.update_available_cloud), status(row(0)));
        StartApp.install(MULTISTAR + ":1.0.0");
        resume();
        assertEquals(activity.getString(R.string.module_is_installed), status(row(0)));
        assertFalse(downloadEnabled(row(0)));
    }

    // Job 6

    @Test
    public void storeImagesOpenTheStoreOrElseTheWebPage() {
        MainActivity activity = start("");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.const_layout_main).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.const_layout).getVisibility());
        click(activity.findViewById(R.id.imageViewpaid));
        assertEquals("https://play.google.com/store/apps/details?id=com.quaveren.nicelock3Paid", started().getDataString());
        StartApp.install("com.android.vending:1.0");
        click(activity.findViewById(R.id.imageViewfree));
        assertEquals("market://details?id=com.quaveren.nicelock3", started().getDataString());
    }

    @Test
    public void freeAppInstalledOffersLaunchAndThePaidAppsStorePage() {
        MainActivity activity = start("com.quaveren.nicelock3:1.0,com.android.vending:1.0");
        assertEquals(View.GONE, activity.findViewById(R.id.const_layout_main).getVisibility());
        click(activity.findViewById(R.id.buttonFree));
        assertEquals("com.quaveren.nicelock3", started().getComponent().getPackageName());
        click(activity.findViewById(R.id.buttonPaid));
        assertEquals("market://details?id=com.quaveren.nicelock3Paid", started().getDataString());
    }

    @Test
    public void paidAppInstalledOffersOneButtonThatLaunchesIt() {
        MainActivity activity = start("com.quaveren.nicelock3:1.0,com.quaveren.nicelock3Paid:1.0");
        assertEquals(View.GONE, activity.findViewById(R.id.buttonFree).getVisibility());
        TextView paid = activity.findViewById(R.id.buttonPaid);
        assertEquals("Open NiceLock (Ad-Free)", paid.getText().toString());
        click(paid);
        assertEquals("com.quaveren.nicelock3Paid", started().getComponent().getPackageName());
    }

    // Job 7

    @Test
    public void nightModeChoiceIsSavedAppliedAndKeptAtNextStart() {
        MainActivity activity = start("");
        shadowOf(activity).clickMenuItem(R.id.nightMode_select);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Select Night Mode Preference", shadowOf(dialog).getTitle().toString());
        assertEquals(0, dialog.getListView().getCheckedItemPosition());
        ListView choices = dialog.getListView();
        choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(StartApp.isNight(controller.get()));
        // A new process starts with no mode set: the stored choice applies it again.
        controller = StartApp.restart(controller);
        activity = controller.get();
        assertTrue(StartApp.isNight(activity));
        shadowOf(activity).clickMenuItem(R.id.nightMode_select);
        assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
    }

    // Job 8

    @Test
    public void xdaMenuItemOpensTheForumThread() {
        MainActivity activity = start("");
        shadowOf(activity).clickMenuItem(R.id.XDA_button);
        assertEquals("https://forum.xda-developers.com/galaxy-note-9/themes/nicelock-module-download-links-module-t3923844/",
                started().getDataString());
    }

    // Job 9

    @Test
    public void resumeFollowsInstallsAndRemovals() throws Exception {
        write(doc().toString());
        MainActivity activity = start("");
        StartApp.install(MULTISTAR + ":0.9.9");
        StartApp.install("com.quaveren.nicelock3:1.0");
        resume();
        assertEquals(activity.getString(R.string.update_available_cloud), status(row(0)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.const_layout).getVisibility());
        shadowOf(activity.getPackageManager()).removePackage(MULTISTAR);
        shadowOf(activity.getPackageManager()).removePackage("com.quaveren.nicelock3");
        resume();
        assertEquals(activity.getString(R.string.module_is_not_installed), status(row(0)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.const_layout_main).getVisibility());
    }
}
