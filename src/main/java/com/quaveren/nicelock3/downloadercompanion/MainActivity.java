/*
 * Shows the main screen, which lists modules with their install state and links to download them.
 * onCreate builds the built-in entries from parallel arrays, marks which are installed, binds them
 * to ListAdapter2, and asks Firestore for a document of extra modules, versions and direct
 * download URLs. When that answer arrives, entries beyond the built-in ones are appended and
 * version checks set the update notices. onResume repeats the install check, the main-app panel
 * switch and the update check, so changes made outside the app appear when the user returns. The
 * night mode is read from preferences before setContentView and is changed through a dialog that
 * recreates the activity.
 */
package com.quaveren.nicelock3.downloadercompanion;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {

    private FirebaseAnalytics mFirebaseAnalytics;
    public ArrayList<AppDB> apps = new ArrayList<>();

    /**
     * appName, packageNames, images and defaulturl are parallel arrays: index i in each describes
     * one module. The loop in onCreate indexes all of them up to appName.length, so the other
     * arrays must be at least that long.
     */
    String appName[] = {"Multistar", "LockStar", "Task Changer", "Clockface", "NavStar", "QuickStar", "Routines",
            "Edge Lighting+", "One Hand Operation+", "Edge Touch", "Nice Catch", "Sound Assistant","NotiStar","Nice Shot","NiceLock Downloader Companion"};

    String packageNames[] = {"com.samsung.android.multistar", "com.samsung.systemui.lockstar", "com.samsung.android.pluginrecents",
            "com.samsung.android.app.clockface", "com.samsung.systemui.navillera", "com.samsung.android.qstuner", "com.samsung.android.app.routine2",
            "com.samsung.android.edgelightingeffectunit", "com.samsung.android.sidegesturepad", "com.samsung.android.app.edgetouch","com.samsung.android.app.goodcatch",
            "com.samsung.android.soundassistant","com.samsung.systemui.notilus","com.samsung.android.app.captureplugin","com.quaveren.nicelock3.downloadercompanion"};


    int images[] = {R.drawable.multi, R.drawable.lock, R.drawable.task, R.drawable.clockface, R.drawable.navstar, R.drawable.quicktuner,
            R.drawable.routine, R.drawable.edgelight, R.drawable.onehandoperation, R.drawable.edgetouch, R.drawable.nicecatch,
            R.drawable.soundassistant,R.drawable.notistar,R.drawable.niceshot ,R.drawable.companion};




    String defaulturl[] = {"https://www.apkmirror.com/apk/samsung-electronics-co-ltd/samsung-multistar/","https://www.apkmirror.com/apk/samsung-electronics-co-ltd/lockstar/",
            "https://www.apkmirror.com/apk/samsung-electronics-co-ltd/task-changer/",
            "https://www.apkmirror.com/apk/samsung-electronics-co-ltd/samsung-clockface/","https://www.apkmirror.com/apk/samsung-electronics-co-ltd/samsung-navstar/",
            "https://www.apkmirror.com/apk/samsung-electronics-co-ltd/quickstar/","https://www.apkmirror.com/apk/samsung-electronics-co-ltd/routines/",
            "https://www.apkmirror.com/apk/samsung-electronics-co-ltd/edgelighting/","https://www.apkmirror.com/apk/samsung-electronics-co-ltd/one-hand-operation/",
            "https://www.apkmirror.com/apk/samsung-electronics-co-ltd/edge-touch/","https://www.apkmirror.com/apk/samsung-electronics-co-ltd/nice-catch/",
            "https://www.apkmirror.com/apk/samsung-electronics-co-ltd/soundassistant/",
            "https://www.apkmirror.com/apk/samsung-electronics-co-ltd/notistar/","https://www.apkmirror.com/apk/samsung-electronics-co-ltd/nice-shot/",
            "https://forum.xda-developers.com/galaxy-note-9/themes/nicelock-module-download-links-module-t3923844/"};




    /**
     * These lists are filled from the Firestore callback. CheckforUpdates pairs apps.get(k) with
     * appsFromDB.get(k), and DisplayCloudApps appends only from index apps.size() on. So the
     * remote lists must start with the built-in modules in the same order as the arrays above,
     * followed by any extra modules.
     */
    ArrayList<AppDB> appsFromDB = new ArrayList<>();
    ArrayList<String> AppNamesDB = new ArrayList<>();
    ArrayList<String> PackageNamesDB = new ArrayList<>();
    ArrayList<String> drawable_cloudmodule = new ArrayList<>();
    /**
     * Versions are indexed by each entry's casePosition and compared against installed version
     * names with the dots removed.
     */
    ArrayList<Long> versions = new ArrayList<>();
    ArrayList<String> downloadurl = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The stored value goes straight to AppCompatDelegate.setDefaultNightMode, and the default
        // means night mode off.
        SharedPreferences nightModePref = getPreferences(Context.MODE_PRIVATE);
        int nightModeFlags = nightModePref.getInt("nightmode_preference", AppCompatDelegate.MODE_NIGHT_NO);

        // For example, a stored MODE_NIGHT_YES creates the throwaway WebView, while the default
        // MODE_NIGHT_NO skips it.
        if (nightModeFlags!=AppCompatDelegate.MODE_NIGHT_NO){
            // Creating a WebView before applying the night mode works around a night mode issue
            try{
                WebView webView = new WebView(getApplicationContext());
            }
            catch(Exception e){
                Log.e("WebView", "Got exception while trying to instantiate WebView to avoid night mode issue. Ignoring problem.");
            }
        }

        // The mode is set before setContentView so the layout inflates with the chosen theme.
        AppCompatDelegate.setDefaultNightMode(nightModeFlags);
        setContentView(R.layout.activity_main);
            mFirebaseAnalytics=FirebaseAnalytics.getInstance(this);


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);



        // Index i becomes the entry's casePosition, which links it to the matching remote version.
        for (int i = 0; i < appName.length; i++) {

            apps.add(new AppDB(appName[i], packageNames[i], images[i],i));
            apps.get(i).setDefaulturl(defaulturl[i]);

        }

        PackageManager pm = getPackageManager();

        // lAdapter is still null at this point because it is created below, so this call skips its
        // notifyDataSetChanged.
        checkInstall_status(pm);


        final FirebaseFirestore db = FirebaseFirestore.getInstance();
        final DocumentReference docRef = db.collection("NiceLockJediDownloader").document("VersionsDB");
        // The listener runs later on the main thread, after onCreate has returned, so lAdapter is
        // already set when the callback calls CheckforUpdates.
        docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    DocumentSnapshot document = task.getResult();
                    if (document.exists()) {
                        // Each field is cast without a check to a list of the expected element
                        // type. A field missing from the document comes back as null.
                        AppNamesDB = (ArrayList<String>) document.get("AppNames");
                        PackageNamesDB = (ArrayList<String>) document.get("PackageNames");
                        versions = (ArrayList<Long>) document.get("Versions");
                        drawable_cloudmodule = (ArrayList<String>) document.get("Drawables");
                        downloadurl = (ArrayList<String>) document.get("URLdirect");


                        Log.d("FSTOREDOC", "DocumentSnapshot data: " + document.getData());


                        // Each remote entry gets the cloud drawable id as its image, index i as
                        // its casePosition, and its direct download URL. PackageNamesDB and
                        // downloadurl must therefore be at least as long as AppNamesDB.
                        for (int i = 0; i < AppNamesDB.size(); i++) {
                            appsFromDB.add(new AppDB(AppNamesDB.get(i), PackageNamesDB.get(i), getResources().getIdentifier("cloud", "drawable", getPackageName()),i));
                            appsFromDB.get(i).setDownloadurl(downloadurl.get(i));

                            // The Drawables list is optional. An empty string means no remote
                            // icon, so the entry keeps the cloud resource, which the adapter shows
                            // when drawableURL is null.
                            if (drawable_cloudmodule!=null) {
                                if (!"".equals(drawable_cloudmodule.get(i))){
                                    appsFromDB.get(i).setDrawableURL(drawable_cloudmodule.get(i));}

                            }

                        }

                        Log.d("APPDB", "Succesfully updated APPDB");
                        // Extra entries are appended first so that CheckforUpdates also covers
                        // them, and its notifyDataSetChanged redraws the appended rows too.
                        DisplayCloudApps(false);
                        CheckforUpdates();

                    } else {
                        Log.d("FSTOREDOC", "No such document");
                    }
                }
                else {
                    Log.d("FSTOREDOC", "get failed with ", task.getException());
                }
            }

        });

        lView = findViewById(R.id.listview);
        // The adapter receives the same apps list, so later appends and edits reach it directly.
        lAdapter = new ListAdapter2(MainActivity.this, apps);
        lView.setAdapter(lAdapter);


    }


    ListAdapter2 lAdapter;
    ListView lView;

    /**
     * Switches between two panels. If either NiceLock package is installed, buttons to open it
     * appear; otherwise a panel of store links appears. It is called from onResume, so each branch
     * resets the views and listeners the other branch may have changed.
     */
    private void checkMainAppInstall(){
        final PackageManager pm = getPackageManager();

        ConstraintLayout mainlayout = findViewById(R.id.const_layout_main);

        ConstraintLayout innerLayout = findViewById(R.id.const_layout);



        if (isPackageInstalled("com.quaveren.nicelock3",pm) || isPackageInstalled("com.quaveren.nicelock3Paid",pm)){
            mainlayout.setVisibility(View.GONE);
            innerLayout.setVisibility(View.VISIBLE);

            Button buttonFree = findViewById(R.id.buttonFree);
            Button buttonPaid = findViewById(R.id.buttonPaid);


            if (isPackageInstalled("com.quaveren.nicelock3Paid",pm))
            {
                buttonPaid.setText("Open NiceLock (Ad-Free)");
                buttonFree.setVisibility(View.GONE);

                ConstraintSet set= new ConstraintSet();
                set.clone(innerLayout);
                // The free button is hidden, so the paid button is anchored to the start of the
                // parent instead of the free button's end.
                set.connect(buttonPaid.getId(),ConstraintSet.START,R.id.const_layout,ConstraintSet.START,0);
                set.applyTo(innerLayout);
                buttonPaid.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // The launch intent is null when the package has no launcher activity;
                            // the resulting exception is caught and only logged.
                            Intent launchIntent = pm.getLaunchIntentForPackage("com.quaveren.nicelock3Paid");
                            startActivity(launchIntent);

                        } catch (Exception e) {
                            Log.e("TAG", e.getMessage());
                        }
                    }
                });

            } else
            {
                // The ad-free app may have been removed since the last resume: undo the changes above.
                buttonPaid.setText("Get Ad-Free");
                buttonFree.setVisibility(View.VISIBLE);
                ConstraintSet set= new ConstraintSet();
                set.clone(innerLayout);
                set.connect(buttonPaid.getId(),ConstraintSet.START,R.id.buttonFree,ConstraintSet.END,0);
                set.applyTo(innerLayout);
                buttonFree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Intent launchIntent = pm.getLaunchIntentForPackage("com.quaveren.nicelock3");
                            startActivity(launchIntent);

                        } catch (Exception e) {
                            Log.e("TAG", e.getMessage());
                        }
                    }
                });
                buttonPaid.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // The market: URI opens a store app. If none is installed,
                            // ActivityNotFoundException falls back to the same page on the web.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.quaveren.nicelock3Paid")));
                        }
                        catch (ActivityNotFoundException anfe){
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.quaveren.nicelock3Paid")));
                        }
                    }
                });

            }
        }

        else
            {


            mainlayout.setVisibility(View.VISIBLE);



            innerLayout.setVisibility(View.GONE);
            ImageView freeimage=findViewById(R.id.imageViewfree);

            freeimage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.quaveren.nicelock3")));
                    }
                    catch (ActivityNotFoundException anfe){
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.quaveren.nicelock3")));
                    }
                }
            });

            ImageView paidimage=findViewById(R.id.imageViewpaid);
            paidimage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.quaveren.nicelock3Paid")));
                    }
                    catch (ActivityNotFoundException anfe){
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.quaveren.nicelock3Paid")));
                    }
                }
            });

        }
    }



    /**
     * Refreshes each entry's install flag. If a module the flag recorded as installed is now
     * missing, its info text is cleared so a stale update notice disappears. The old flag must be
     * read before the line that overwrites it.
     */
    private void checkInstall_status(PackageManager pm) {


        for (int k = 0; k < apps.size(); k++) {

            if (isPackageInstalled(apps.get(k).getPackageName(), pm)==false){
                if (apps.get(k).getInstall_status()==true){apps.get(k).setInfoText(null);}
            }


            apps.get(k).setInstall_status(isPackageInstalled(apps.get(k).getPackageName(), pm));

        }

        if (lAdapter!=null)
        lAdapter.notifyDataSetChanged();
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is not installed, which becomes
     * false. Flags 0 requests no extra details.
     */
    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Copies each remote download URL onto its entry and sets or clears the update notice.
     */
    private void CheckforUpdates() {


        for (int k = 0; k < apps.size(); k++) {
            try {
                // This runs before the version lookup, so an entry gets its download URL even when
                // its package is not installed. Before Firestore data arrives appsFromDB is empty,
                // this get throws, and the loop only logs.
                apps.get(k).setDownloadurl(appsFromDB.get(k).getDownloadurl());
                // The version name has its dots removed and is parsed as a number; for example,
                // 1.2.3 becomes 123. A package that is not installed, or a version name that is
                // not numeric after this step, throws and is logged, so no notice is set for it.
                long a_version = Long.parseLong(getPackageManager().getPackageInfo(apps.get(k).getPackageName(), 0).versionName.replace(".", ""));
                if (a_version < versions.get(apps.get(k).getCasePosition())) {
                    apps.get(k).setInfoText(getString(R.string.update_available_cloud));
                } else {
                    // Only the notice this method sets is cleared, so any other info text on the
                    // entry is kept.
                    if (apps.get(k).getInfoText()!=null) {
                        if (apps.get(k).getInfoText().equals(getString(R.string.update_available_cloud))) {
                            apps.get(k).setInfoText(null);
                        }
                    }
                }

            } catch (Exception e) {
                Log.d("CheckUpdate", e.toString());


            }
        }


        // lAdapter is assumed non-null here: the callers run after onCreate has created it.
        lAdapter.notifyDataSetChanged();
    }


    /**
     * Appends only remote entries at indices apps.size() and above, so calling it again with the
     * same data adds nothing. Appended entries get their install flag here because
     * checkInstall_status ran before they existed.
     */
    private void DisplayCloudApps(Boolean Update){

        final PackageManager pm = getPackageManager();

        if (appsFromDB.size() > apps.size()) {
            for (int i = apps.size(); i < appsFromDB.size(); i++) {
                apps.add(appsFromDB.get(i));
                apps.get(i).setInstall_status(isPackageInstalled(apps.get(i).getPackageName(), pm));
                // An image of 0 means no resource id was found, so the cloud lookup is tried
                // again.
                if (apps.get(i).getImage() == 0) {
                    apps.get(i).setImage(getResources().getIdentifier("cloud", "drawable", getPackageName()));
                }

            }


        }

    }

    @Override
    public void onResume(){
        super.onResume();

        checkMainAppInstall();
        PackageManager pm = getPackageManager();
        // The install check runs before the update check, so notices for removed modules are
        // cleared before the notices are recomputed.
        checkInstall_status(pm);
        CheckforUpdates();


    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.my_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Dialog rows 0, 1 and 2 map to the stored modes no, yes and follow-system. Any other
        // stored value leaves no row checked (-1).
        int checkedOption =0, id = item.getItemId();
        SharedPreferences nightModePref = getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = nightModePref.edit();


        if (id == R.id.nightMode_select) {
            String[] darkMode = {"Night Mode Off","Night Mode On","Auto (Follow system-wide theme)"};

            // For example, a stored MODE_NIGHT_YES checks row 1 in the dialog.
            if (nightModePref.getInt("nightmode_preference", AppCompatDelegate.MODE_NIGHT_NO) == AppCompatDelegate.MODE_NIGHT_NO) {
                checkedOption = 0;
            } else if (nightModePref.getInt("nightmode_preference", AppCompatDelegate.MODE_NIGHT_NO) == AppCompatDelegate.MODE_NIGHT_YES) {
                checkedOption = 1;
            } else if (nightModePref.getInt("nightmode_preference", AppCompatDelegate.MODE_NIGHT_NO) == AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) {
                checkedOption = 2;
            } else {
                checkedOption = -1;
            }


            AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("Select Night Mode Preference")
                    .setSingleChoiceItems(darkMode, checkedOption, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            switch (item) {

                                case 0:
                                    // Each row commits as soon as it is tapped. The choice takes
                                    // effect on the next onCreate, either from Ok here or the next
                                    // time the activity is created after the dialog is dismissed.
                                    editor.putInt("nightmode_preference", AppCompatDelegate.MODE_NIGHT_NO);
                                    editor.commit(); // commit changes
                                    break;
                                case 1:
                                    editor.putInt("nightmode_preference", AppCompatDelegate.MODE_NIGHT_YES);
                                    editor.commit(); // commit changes
                                    break;
                                case 2:
                                    editor.putInt("nightmode_preference", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                                    editor.commit(); // commit changes
                                    break;
                                default:
                                    break;
                            }
                        }
                    })
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // recreate runs onCreate again, which reads the new preference and
                            // applies it before inflating the layout.
                            MainActivity.this.recreate();
                        }
                    });
            builder.show();

        } else if (id == R.id.XDA_button) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://forum.xda-developers.com/galaxy-note-9/themes/nicelock-module-download-links-module-t3923844/")));
            } catch (ActivityNotFoundException anfe) {

            }
        }

        return super.onOptionsItemSelected(item);
    }
}
