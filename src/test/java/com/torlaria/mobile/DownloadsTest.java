/*
 * Runs the download flow end to end with Robolectric, the Aria download library and the stub
 * server. The links dialog on the details screen creates Aria tasks, and DownloadsActivity shows
 * them in its running and completed lists. setUp signs in, grants the storage permissions and
 * registers volume statistics for both the external storage root and the download path, so space
 * checks and the storage bar have numbers to read. Aria keeps its tasks across tests, so tearDown
 * removes them all and waits until nothing is listed or running. Some tests lower Aria's max speed
 * so a task stays running long enough to be seen, paused or cancelled. Others create extra tasks
 * straight through Aria to make copies of a file.
 */
package com.torlaria.mobile;

import static com.torlaria.mobile.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.time.Duration;
import java.util.List;

import app.ui.StoragePaths;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    /**
     * Byte size of the stub server's movie file; a finished download must match it exactly.
     */
    private static final long SAMPLE_SIZE = 98304;

    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        app = RuntimeEnvironment.getApplication();
        TestSupport.storeConfig(app, server);
        TestSupport.signIn(app, server);
        // The host's part: the manifest's permissions granted and a volume with free space, as on a device
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The three figures are block count, free blocks and available blocks; the storage texts
        // and bar weights on the downloads screen come from them.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 600000, 500000);
        ShadowStatFs.registerStats(StoragePaths.getDownloadPath(), 1000000, 600000, 500000);
        // Resets the speed setting for each test, because Aria's config outlives a test and some
        // tests change it.
        Aria.get(app).getDownloadConfig().setMaxSpeed(0);
    }

    /**
     * Aria outlives the test's application and hands its task events to the main looper: leave no
     * task behind, and none in its queue.
     */
    @After
    public void tearDown() throws Exception {
        Aria.download(app).removeAllTask(true);
        // Removal finishes asynchronously, so the wait goes on until both the task list and the
        // running list read empty.
        waitUntil(() -> size(Aria.download(app).getTaskList()) == 0 && size(Aria.download(app).getDRunningTask()) == 0);
    }

    /** Opens the details screen, taps its download button and then the given row of the links. */
    private Dialog openLink(String vType, String id, int row) throws Exception {
        Intent intent = new Intent(app, DetailsActivity.class).putExtra("vType", vType).putExtra("id", id);
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        // A series needs an episode chosen before its download links exist, so the first bound
        // episode row is tapped.
        if (vType.equals("tvseries")) {
            waitUntil(() -> details.episodeList.getChildCount() > 0);
            details.episodeList.getChildAt(0).performClick();
        }
        // Remembers the current dialog so the wait can tell when the download links dialog has
        // replaced it.
        Dialog before = ShadowDialog.getLatestDialog();
        details.findViewById(R.id.downloadButton).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != before);
        Dialog links = ShadowDialog.getLatestDialog();
        RecyclerView list = links.findViewById(R.id.download_links_list);
        waitUntil(() -> list.getChildCount() > row);
        // Picking a row must close the links dialog and open that link's own dialog, which is what
        // the caller gets back.
        list.getChildAt(row).performClick();
        assertFalse(links.isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Aria answers null for no tasks. */
    private static int size(List<?> tasks) {
        return tasks == null ? 0 : tasks.size();
    }

    private static RecyclerView list(DownloadsActivity activity, int id) {
        return activity.findViewById(id);
    }

    private static String rowText(RecyclerView list, int row, int id) {
        // Gives an empty string for a row not yet bound, so a waitUntil can poll it before the
        // list fills without a NullPointerException.
        return list.getChildAt(row) == null ? "" : ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void movieDownloadShowsRunningThenCompleted() throws Exception {
        // A low limit slows the transfer so the running row can be read before the task completes.
        Aria.get(app).getDownloadConfig().setMaxSpeed(32);
        DownloadsActivity downloads = Robolectric.buildActivity(DownloadsActivity.class).setup().get();
        openLink("movie", "1", 0).findViewById(R.id.download_btn).performClick();

        RecyclerView running = list(downloads, R.id.list_running);
        RecyclerView completed = list(downloads, R.id.list_completed);
        // The running row shows the downloading state and a file name built from the link's
        // quality label.
        waitUntil(() -> "Baixando...".equals(rowText(running, 0, R.id.state_view)));
        assertEquals("1080p.mp4", rowText(running, 0, R.id.name_view));
        assertEquals(View.GONE, downloads.findViewById(R.id.empty_running_text).getVisibility());
        // On completion the task moves between lists: the completed adapter gains it and the
        // running adapter empties. The file on disk then equals SAMPLE_SIZE.
        waitUntil(() -> completed.getAdapter().getItemCount() == 1 && running.getAdapter().getItemCount() == 0);
        waitUntil(() -> completed.getChildCount() == 1);
        assertEquals("1080p.mp4", rowText(completed, 0, R.id.tvFileName));
        assertEquals(SAMPLE_SIZE, new File(StoragePaths.getDownloadPath(), "1080p.mp4").length());
    }

    @Test
    public void episodeHlsDownloadIsMergedBesideItsSubtitles() throws Exception {
        // download_subtitle queues the video and its subtitle together, hence two completed tasks.
        openLink("tvseries", "4", 0).findViewById(R.id.download_subtitle).performClick();
        waitUntil(() -> size(Aria.download(app).getAllCompleteTask()) == 2);
        File dir = new File(StoragePaths.getDownloadPath());
        // The merged .ts must be exactly twice the size of segment0.ts. The subtitle is named
        // after the video with its label appended, and its text must match the source byte for
        // byte.
        File video = new File(dir, "720p_1x1.ts");
        assertEquals(new File(getClass().getResource("/media/segment0.ts").toURI()).length() * 2, video.length());
        File subtitle = new File(dir, "720p_1x1 Legenda em Português.srt");
        assertEquals(new String(getClass().getResourceAsStream("/media/legenda.srt").readAllBytes(), "UTF-8"),
                new String(java.nio.file.Files.readAllBytes(subtitle.toPath()), "UTF-8"));
    }

    @Test
    public void runningTaskIsPausedResumedAndCancelled() throws Exception {
        Aria.get(app).getDownloadConfig().setMaxSpeed(16);
        DownloadsActivity downloads = Robolectric.buildActivity(DownloadsActivity.class).setup().get();
        openLink("movie", "1", 0).findViewById(R.id.download_btn).performClick();
        RecyclerView running = list(downloads, R.id.list_running);
        waitUntil(() -> "Baixando...".equals(rowText(running, 0, R.id.state_view)));

        // A tap on a running row toggles pause and resume. The paused progress is below
        // SAMPLE_SIZE, which shows the pause came before completion.
        running.getChildAt(0).performClick();
        waitUntil(() -> "Download Pausado".equals(rowText(running, 0, R.id.state_view)));
        long paused = Aria.download(app).getAllNotCompleteTask().get(0).getCurrentProgress();
        assertTrue(paused < SAMPLE_SIZE);
        running.getChildAt(0).performClick();
        waitUntil(() -> "Baixando...".equals(rowText(running, 0, R.id.state_view)));

        // A long click asks for confirmation. Its positive button cancels the task, removes the
        // partial file and leaves no completed task.
        running.getChildAt(0).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> running.getAdapter().getItemCount() == 0);
        assertFalse(new File(StoragePaths.getDownloadPath(), "1080p.mp4").exists());
        assertEquals(0, size(Aria.download(app).getAllCompleteTask()));
    }

    @Test
    public void clearingRunningRemovesEveryUnfinishedTask() throws Exception {
        Aria.get(app).getDownloadConfig().setMaxSpeed(16);
        DownloadsActivity downloads = Robolectric.buildActivity(DownloadsActivity.class).setup().get();
        openLink("movie", "1", 0).findViewById(R.id.download_btn).performClick();
        waitUntil(() -> size(Aria.download(app).getAllNotCompleteTask()) == 1);
        String url = Aria.download(app).getAllNotCompleteTask().get(0).getUrl();
        // Adds a second unfinished task for the same URL under another file name, so clear_running
        // must remove more than the task the screen started.
        Aria.download(app).load(url).setFilePath(StoragePaths.getDownloadPath() + "/copia.mp4").ignoreCheckPermissions().create();
        waitUntil(() -> size(Aria.download(app).getAllNotCompleteTask()) == 2);

        downloads.findViewById(R.id.clear_running).performClick();
        // Checked without waiting: clearing has already emptied Aria's unfinished tasks and the
        // adapter when performClick returns.
        assertEquals(0, size(Aria.download(app).getAllNotCompleteTask()));
        assertEquals(0, list(downloads, R.id.list_running).getAdapter().getItemCount());
    }

    @Test
    public void completedFilesAreOpenedDeletedAndCleared() throws Exception {
        openLink("movie", "1", 0).findViewById(R.id.download_subtitle).performClick();
        waitUntil(() -> size(Aria.download(app).getAllCompleteTask()) == 2);
        String url = null;
        // Takes the URL of the .mp4 task, skipping the subtitle, so a copy of the video can be
        // made.
        for (DownloadEntity task : Aria.download(app).getAllCompleteTask()) {
            url = task.getFileName().endsWith(".mp4") ? task.getUrl() : url;
        }
        Aria.download(app).load(url).setFilePath(StoragePaths.getDownloadPath() + "/copia.mp4").ignoreCheckPermissions().create();
        waitUntil(() -> Aria.download(app).getAllCompleteTask().size() == 3);

        ActivityController<DownloadsActivity> controller = Robolectric.buildActivity(DownloadsActivity.class).setup();
        DownloadsActivity downloads = controller.get();
        // Storage of the volume: 1,000,000 blocks of 4096 bytes, 500,000 of them available
        assertEquals("Usado: 2.0 GB", ((TextView) downloads.findViewById(R.id.used_text)).getText().toString());
        assertEquals("Livre: 2.0 GB", ((TextView) downloads.findViewById(R.id.free_text)).getText().toString());
        assertEquals("Total: 4.1 GB", ((TextView) downloads.findViewById(R.id.total_text)).getText().toString());
        assertEquals(4.096f, ((LinearLayout.LayoutParams) downloads.findViewById(R.id.total_bar).getLayoutParams()).weight, 0.001f);
        assertEquals(2.048f, ((LinearLayout.LayoutParams) downloads.findViewById(R.id.used_bar).getLayoutParams()).weight, 0.001f);

        RecyclerView completed = list(downloads, R.id.list_completed);
        waitUntil(() -> completed.getChildCount() == 3);
        // Completed rows come in no fixed order, so the copy's row is found by its name.
        int row = rowText(completed, 0, R.id.tvFileName).equals("copia.mp4") ? 0 : rowText(completed, 1, R.id.tvFileName).equals("copia.mp4") ? 1 : 2;
        completed.getChildAt(row).performClick();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The tap opens the file through the app's content provider URI under downloads, with a
        // generic video type.
        assertEquals("content://com.torlaria.mobile.provider/downloads/copia.mp4", view.getData().toString());
        assertEquals("video/*", view.getType());

        // Confirming the prompt deletes the task and its file, leaving two rows.
        completed.getChildAt(row).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> completed.getAdapter().getItemCount() == 2);
        assertFalse(new File(StoragePaths.getDownloadPath(), "copia.mp4").exists());

        // The lists are read again every 3 s while the screen is started, and not after it stops
        controller.pause().stop();
        // Deletes one record directly in Aria. While the activity is stopped, four seconds of
        // looper time leave the list unchanged; after start, the next refresh drops the row.
        DownloadEntity gone = Aria.download(app).getAllCompleteTask().get(0);
        gone.deleteData();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(2, completed.getAdapter().getItemCount());
        controller.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(1, completed.getAdapter().getItemCount());

        // Re-creates the copy so two completed tasks exist, and clear_completed must empty both
        // the list and Aria's records at once.
        Aria.download(app).load(url).setFilePath(StoragePaths.getDownloadPath() + "/copia.mp4").ignoreCheckPermissions().create();
        waitUntil(() -> Aria.download(app).getAllCompleteTask().size() == 2);
        downloads.findViewById(R.id.clear_completed).performClick();
        assertEquals(0, completed.getAdapter().getItemCount());
        assertEquals(0, size(Aria.download(app).getAllCompleteTask()));
    }

    @Test
    public void deletingRemovesTheFileThePromptNamesThoughADownloadCompletedMeanwhile() throws Exception {
        openLink("movie", "1", 0).findViewById(R.id.download_btn).performClick();
        waitUntil(() -> size(Aria.download(app).getAllCompleteTask()) == 1);
        DownloadsActivity downloads = Robolectric.buildActivity(DownloadsActivity.class).setup().get();
        RecyclerView completed = list(downloads, R.id.list_completed);
        waitUntil(() -> completed.getChildCount() == 1);
        // Opens the delete prompt for the only completed file, then adds a second completed task
        // before confirming.
        completed.getChildAt(0).performLongClick();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();

        String url = Aria.download(app).getAllCompleteTask().get(0).getUrl();
        Aria.download(app).load(url).setFilePath(StoragePaths.getDownloadPath() + "/copia.mp4").ignoreCheckPermissions().create();
        waitUntil(() -> completed.getAdapter().getItemCount() == 2);
        // Confirming must delete the file the prompt was raised for, 1080p.mp4, even though the
        // list changed under it; the copy survives.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> completed.getAdapter().getItemCount() == 1);
        assertFalse(new File(StoragePaths.getDownloadPath(), "1080p.mp4").exists());
        assertTrue(new File(StoragePaths.getDownloadPath(), "copia.mp4").exists());
    }

    @Test
    public void externalLinkOpensTheDownloadAppOrItsStorePageAndPremiumLinksNeedThePlan() throws Exception {
        // Link row 1 is premium: its download button sends a free user to plans and creates no
        // task.
        Dialog premium = openLink("movie", "1", 1);
        premium.findViewById(R.id.download_btn).performClick();
        assertEquals(PurchasePlanActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, size(Aria.download(app).getTaskList()));

        // A header value may hold '=' (a cookie); a part without '=' is left out.
        server.find("videos", "videos_id", "1").getAsJsonArray("downloads").get(2).getAsJsonObject()
                .addProperty("headers", "Cookie=sessao=abc; tema=escuro|sem-valor");
        // Worked example: the value splits at '|' into two parts. The first splits at its first
        // '=' into the key Cookie and the value sessao=abc; tema=escuro. The second has no '=' and
        // is dropped, so the bundle holds one header.
        Dialog external = openLink("movie", "1", 2);
        // An external link hides the in-app download button.
        assertEquals(View.GONE, external.findViewById(R.id.download_btn).getVisibility());
        // With checkActivities on, starting an activity that nothing resolves fails, so the app's
        // choice between the downloader and the store is tested against what the package manager
        // reports.
        shadowOf(app).checkActivities(true);
        IntentFilter store = new IntentFilter(Intent.ACTION_VIEW);
        store.addCategory(Intent.CATEGORY_DEFAULT);
        store.addDataScheme("market");
        ComponentName storeApp = new ComponentName("com.android.vending", "com.android.vending.Details");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(storeApp);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(storeApp, store);
        // With only the store registered, the tap falls back to the store page for the
        // downloader's package.
        external.findViewById(R.id.open_on_web_video_player).performClick();
        assertEquals("market://details?id=com.dv.adm", shadowOf(app).getNextStartedActivity().getData().toString());

        IntentFilter video = new IntentFilter(Intent.ACTION_VIEW);
        video.addCategory(Intent.CATEGORY_DEFAULT);
        video.addDataScheme("http");
        video.addDataType("video/*");
        ComponentName adm = new ComponentName("com.dv.adm", "com.dv.adm.AEditor");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(adm);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(adm, video);
        // Once a handler for http video is registered, the tap targets that package directly with
        // the link URL, the link title and the headers bundle, and closes the dialog.
        external.findViewById(R.id.open_on_web_video_player).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("com.dv.adm", opened.getPackage());
        assertEquals(server.base + "/site/download/1", opened.getData().toString());
        assertEquals("Externo", opened.getStringExtra("title"));
        assertEquals("sessao=abc; tema=escuro", opened.getBundleExtra("headers").getString("Cookie"));
        assertEquals(1, opened.getBundleExtra("headers").size());
        assertFalse(external.isShowing());
    }
}
