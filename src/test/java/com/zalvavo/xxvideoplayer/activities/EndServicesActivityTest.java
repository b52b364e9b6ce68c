/*
 * Robolectric tests of the exit screen and of the back path from the launcher into it. The
 * screen's app list comes from JSON written to a temporary file and served by ServicesServer,
 * whose URL goes into the services.url system property. The static AdItem list is emptied before
 * each test and the property cleared after, so no test sees another's apps.
 */
package com.zalvavo.xxvideoplayer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zalvavo.xxvideoplayer.MediaStoreHelper;
import com.zalvavo.xxvideoplayer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import servicehost.ServicesServer;

@RunWith(RobolectricTestRunner.class)
public class EndServicesActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set only by openExitScreen. stopServer checks for null because the back test never starts a
     * server.
     */
    private ServicesServer server;

    @Before
    public void emptyExitList() {
        // The AdItem list is static and lives on between tests in one process. The reuse test
        // depends on it, so each test starts from an empty list.
        XX_FolderListActivity_Player.AdItem.setArrAdDataExit(new ArrayList<XX_FolderListActivity_Player.AdItem>());
    }

    @After
    public void stopServer() {
        // Clearing the property keeps later tests from pointing at a stopped server.
        System.clearProperty("services.url");
        if (server != null) {
            server.stop();
        }
    }

    private EndServicesActivity openExitScreen(String apps) throws Exception {
        File file = tmp.newFile();
        // The apps text goes as UTF-8 into a fresh temporary file, which the server then serves.
        Files.write(file.toPath(), apps.getBytes(StandardCharsets.UTF_8));
        server = new ServicesServer(file);
        System.setProperty("services.url", server.getUrl());
        // Any AsyncTask the screen starts runs on the calling thread, so its work happens inside
        // setupActivity.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        EndServicesActivity activity = Robolectric.setupActivity(EndServicesActivity.class);
        // Idling the main looper lets posted results reach the views before the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void backAsksToLeaveAndYesClosesTheApp() {
        MediaStoreHelper.registerMediaStore("/sdcard/Movies/a.mp4");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        XX_FolderListActivity_Player launcher = Robolectric.setupActivity(XX_FolderListActivity_Player.class);
        // Back on the launcher must start the exit screen rather than finish.
        launcher.onBackPressed();
        Intent exit = shadowOf(launcher).getNextStartedActivity();
        assertEquals(EndServicesActivity.class.getName(), exit.getComponent().getClassName());

        EndServicesActivity no = Robolectric.buildActivity(EndServicesActivity.class, exit).setup().get();
        // Back on the exit screen is expected to do nothing, and No to close only the exit screen
        // and leave the launcher running.
        no.onBackPressed();
        assertFalse(no.isFinishing());
        no.findViewById(R.id.btn_no).performClick();
        assertTrue(no.isFinishing());
        assertFalse(launcher.isFinishing());

        EndServicesActivity yes = Robolectric.buildActivity(EndServicesActivity.class, exit).setup().get();
        yes.findViewById(R.id.btn_yes).performClick();
        // Yes is expected to reach the launcher through its close broadcast, which is delivered
        // once the main looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(yes.isFinishing());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void theGridShowsTheServicesAppsAndOpensTheirStorePage() throws Exception {
        EndServicesActivity activity = openExitScreen("[{\"app_name\":\"Alpha\",\"package_name\":\"com.example.alpha\",\"app_icon\":\"http://127.0.0.1:9/a.png\"},"
                + "{\"app_name\":\"Beta\",\"package_name\":\"com.example.beta\",\"app_icon\":\"http://127.0.0.1:9/b.png\"}]");
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.rv_local_ads_services);
        // Two apps in the JSON give two items in a four-column grid, in JSON order.
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals("Beta", ((TextView) grid.getChildAt(1).findViewById(R.id.appname)).getText().toString());

        // checkActivities makes startActivity fail for intents nothing resolves. Alpha resolves
        // only its market-scheme link and Beta only its web link, so each click must use whichever
        // link can be opened.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        addHandler(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.alpha")));
        addHandler(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.example.beta")));
        grid.getChildAt(0).performClick();
        assertEquals("market://details?id=com.example.alpha", shadowOf(activity).getNextStartedActivity().getDataString());
        grid.getChildAt(1).performClick();
        assertEquals("http://play.google.com/store/apps/details?id=com.example.beta", shadowOf(activity).getNextStartedActivity().getDataString());

        // With the server stopped, a second exit screen still shows both apps, so the list loaded
        // once is reused from the static AdItem list.
        server.stop();
        EndServicesActivity again = Robolectric.setupActivity(EndServicesActivity.class);
        assertEquals(2, ((RecyclerView) again.findViewById(R.id.rv_local_ads_services)).getAdapter().getItemCount());
    }

    private void addHandler(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        // Any package and class name will do; the entry only makes the intent resolve.
        info.activityInfo.packageName = "com.example.store";
        info.activityInfo.name = "Store";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void anAnswerWithoutAppsLeavesTheGridEmpty() throws Exception {
        // An empty JSON array is expected to leave the grid without an adapter and the static list
        // empty, while No still closes the screen.
        EndServicesActivity activity = openExitScreen("[]");
        assertNull(((RecyclerView) activity.findViewById(R.id.rv_local_ads_services)).getAdapter());
        assertTrue(XX_FolderListActivity_Player.AdItem.getArrAdDataExit().isEmpty());
        activity.findViewById(R.id.btn_no).performClick();
        assertTrue(activity.isFinishing());
    }
}
