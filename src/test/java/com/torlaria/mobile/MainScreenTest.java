/*
 * Tests the main screen through Robolectric against a stub server whose seed and tables each test
 * edits before the activity starts. start stores the config and signs in before building
 * MainActivity, so server changes made after it only reach later requests. The helpers loadedHome,
 * row and refresh wait through TestSupport.waitUntil for asynchronous loads and layouts.
 * Assertions then read the intents, dialogs and toasts that Robolectric shadows record, and read
 * server tables back to confirm that app actions reached the server.
 */
package com.torlaria.mobile;

import static com.torlaria.mobile.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.adult.AdultContentFragment;
import app.adult.AnimeGridFragment;
import app.adult.CheckInFragment;
import app.adult.ContentGridFragment;
import app.adult.GenreFragment;
import app.adult.HomeFragment;
import app.adult.MoviesFragment;
import app.adult.TvSeriesFragment;
import app.database.DatabaseHelper;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private StubServer server;
    private Context context;
    /**
     * Points into the server's seed, because Gson's getAsJsonObject returns the nested object
     * itself, so addProperty here changes the config that start stores.
     */
    private JsonObject appConfig;

    @Before
    public void setUp() throws Exception {
        // Set up again before every test; tests change its seed, tables and endpoints freely.
        server = TestSupport.server();
        context = RuntimeEnvironment.getApplication();
        appConfig = server.seed.getAsJsonObject("config").getAsJsonObject("app_config");
    }

    @Test
    public void aPinProfileIsAskedItsPinBeforeHomeAndTheDeepLinkOpens() throws Exception {
        // start signs in with the first profile, so giving it a PIN makes the request_pin launch
        // ask for it before Home opens.
        server.table("profiles").get(0).getAsJsonObject().addProperty("pin", "1234");
        // The vtype and id extras form a deep link that may only open once the PIN is accepted.
        MainActivity activity = start(new Intent(context, MainActivity.class).putExtra("request_pin", true)
                .putExtra("vtype", "movie").putExtra("id", "2"));
        // The PIN prompt is the last dialog shown during setup, so the latest dialog is taken as
        // that prompt.
        AlertDialog pin = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = pin.findViewById(R.id.pin_input);

        input.setText("0000");
        pin.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any posted work, so the checks below prove a wrong PIN adds
        // no Home and starts nothing, rather than catching it too early.
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(pin.isShowing());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("home"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        input.setText("1234");
        pin.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // No idle is needed here: the right PIN dismisses the prompt within the click itself.
        assertFalse(pin.isShowing());
        loadedHome(activity);
        // The deep link reaches DetailsActivity with its key renamed: "vtype" on the way in,
        // "vType" on the way out.
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("movie", details.getStringExtra("vType"));
        assertEquals("2", details.getStringExtra("id"));
    }

    @Test
    public void homeShowsTheServersSectionsOfflineMessageAndRoutesBannerTaps() throws Exception {
        // Popup on with all three slots off: Home must still open.
        appConfig.addProperty("popup_enable", true);
        // Each slot flag is the string "0" while popup_enable is true, so the popup has no plan to
        // offer and must not hold back Home.
        for (String slot : new String[]{"ads", "plus", "premium"}) {
            appConfig.addProperty("popup_plan_" + slot + "_enable", "0");
        }
        MainActivity activity = start(new Intent(context, MainActivity.class));
        View root = loadedHome(activity);

        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that the network can be restored after the offline check.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes the refresh see no connection: the error layout shows
        // no_internet and the content scroll is hidden.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        refresh(root);
        assertEquals(context.getString(R.string.no_internet), ((TextView) root.findViewById(R.id.errorText)).getText().toString());
        assertEquals(View.VISIBLE, root.findViewById(R.id.errorLayout).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.contentScroll).getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        refresh(root);
        // The second refresh is back online, and the content only shows once the stub's answer has
        // been applied.
        waitUntil(() -> root.findViewById(R.id.contentScroll).getVisibility() == View.VISIBLE);

        // These counts come from the stub's seed: 3 slides, one genre row per genre table entry, 6
        // banners and 2 featured items.
        assertEquals(3, ((ViewPager2) root.findViewById(R.id.topSlider)).getAdapter().getItemCount());
        assertEquals(server.table("genres").size(), list(root, R.id.genreList).getAdapter().getItemCount());
        assertEquals(6, list(root, R.id.bannerList).getAdapter().getItemCount());
        assertEquals(2, ((ViewPager2) root.findViewById(R.id.featuredSlider)).getAdapter().getItemCount());
        // The paid channel needs extra content.
        assertEquals(3, list(root, R.id.tvRowList).getAdapter().getItemCount());
        assertEquals(3, list(root, R.id.categoryList).getAdapter().getItemCount());
        assertEquals("Filmes", rowTitle(list(root, R.id.categoryList), 0));
        assertEquals("Drama", rowTitle(list(root, R.id.channelRowList), 0));

        // Each entry is an expected class and extra value for banners 0 to 4. A null class means
        // an ACTION_VIEW intent whose data is the URL. Banner 3 carries its URL in "url", the
        // others their id in "id", and banner 4 carries no id.
        String[][] expected = {
                {ItemMovieActivity.class.getName(), "2"}, {ItemTVActivity.class.getName(), "2"}, {null, server.base + "/site/novidades"},
                {TermsActivity.class.getName(), server.base + "/site/termos"}, {PurchasePlanActivity.class.getName(), null}};
        RecyclerView banners = list(root, R.id.bannerList);
        for (int i = 0; i < expected.length; i++) {
            row(banners, i).performClick();
            // getNextStartedActivity removes the intent it returns, so each click's intent is read
            // on its own.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (expected[i][0] == null) {
                assertEquals(Intent.ACTION_VIEW, intent.getAction());
                assertEquals(expected[i][1], intent.getDataString());
            } else {
                assertEquals(expected[i][0], intent.getComponent().getClassName());
                assertEquals(expected[i][1], intent.getStringExtra(i == 3 ? "url" : "id"));
            }
        }
        // findViewById returns the first bannerImage under root; it opens the category with id "1"
        // and type "custom".
        root.findViewById(R.id.bannerImage).performClick();
        Intent category = shadowOf(activity).getNextStartedActivity();
        assertEquals("1", category.getStringExtra("id"));
        assertEquals("custom", category.getStringExtra("type"));

        // Banner 5 adds a fragment tagged "redeem" rather than starting an activity, so the looper
        // is idled to commit the transaction.
        row(banners, 5).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("redeem") instanceof CheckInFragment);
    }

    @Test
    public void aRefreshEmptiesTheRowsAtOnceAndAnUnreadableAnswerEndsInTheErrorLayout() throws Exception {
        View root = loadedHome(start(new Intent(context, MainActivity.class)));
        RecyclerView channels = list(root, R.id.tvRowList);
        // Waiting for all 3 channel views first means a later count of zero proves they were
        // removed.
        waitUntil(() -> channels.getChildCount() == 3);
        // The home endpoint is made to fail, with 200 passed to fail, so the refresh's answer
        // cannot be used as content.
        server.fail("home_content_for_android", 200);
        refresh(root);
        // Scrolled while the answer is on its way, the row shows none of the old channels.
        channels.scrollBy(100, 0);
        // Checked before any wait lets the answer arrive, so the refresh itself must have cleared
        // the row.
        assertEquals(0, channels.getChildCount());
        waitUntil(() -> root.findViewById(R.id.errorLayout).getVisibility() == View.VISIBLE);
        // An error must stop both the progress bar and the swipe spinner, or the screen would keep
        // loading forever.
        assertEquals(View.GONE, root.findViewById(R.id.progressBar).getVisibility());
        assertFalse(((SwipeRefreshLayout) root.findViewById(R.id.swipeRefresh)).isRefreshing());
    }

    @Test
    public void theMenuReachesEveryScreenNothingElseStarts() throws Exception {
        MainActivity activity = start(new Intent(context, MainActivity.class));
        loadedHome(activity);
        // Each entry holds a menu id, the fragment tag and the exact class expected. getClass must
        // match exactly, so a subclass fails. Home comes last, which returns the screen to where
        // it started.
        Object[][] fragments = {{R.id.menu_movies, "movies", MoviesFragment.class}, {R.id.menu_tvseries, "tvseries", TvSeriesFragment.class},
                {R.id.menu_animes, "animes", AnimeGridFragment.class}, {R.id.menu_favorites, "favorites", ContentGridFragment.class},
                {R.id.menu_genres, "genres", GenreFragment.class}, {R.id.menu_adult, "adult", AdultContentFragment.class},
                {R.id.menu_home, "home", HomeFragment.class}};
        for (Object[] entry : fragments) {
            shadowOf(activity).clickMenuItem((Integer) entry[0]);
            shadowOf(activity.getMainLooper()).idle();
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag((String) entry[1]);
            // A missing tag gives a null fragment, and the test then fails with a
            // NullPointerException.
            assertEquals(entry[2], fragment.getClass());
        }
        // Live TV opens, and its plan gate sends a free user to the plans.
        shadowOf(activity).clickMenuItem(R.id.menu_livetv);
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(PurchasePlanActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        Object[][] screens = {{R.id.menu_downloads, DownloadsActivity.class}, {R.id.menu_account, AccountActivity.class},
                {R.id.menu_devices, DevicesActivity.class}, {R.id.menu_settings, SettingsActivity.class},
                {R.id.menu_subscription, SubscriptionActivity.class}};
        // These items start activities during the click itself, so no idle is needed before
        // reading the intent.
        for (Object[] entry : screens) {
            shadowOf(activity).clickMenuItem((Integer) entry[0]);
            assertEquals(((Class<?>) entry[1]).getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }

        shadowOf(activity).clickMenuItem(R.id.menu_search);
        // Search opens a dialog rather than a screen; the check only proves that its input exists.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.search_input) != null);

        JsonObject request = new JsonObject();
        for (String[] field : new String[][]{{"id", "90"}, {"tmdb_id", "770001"}, {"type", "0"}, {"title", "Maré Alta"},
                {"original_title", "High Tide"}, {"release", "2023"}, {"sinopse", "Uma vila enfrenta a maior maré."},
                {"thumbnail_url", server.base + "/media/poster4.png"}, {"is_adult", "0"}, {"user_id", "1"}, {"status", "1"}}) {
            request.addProperty(field[0], field[1]);
        }
        // The request is added before the menu is clicked, so the list fetched for the dialog
        // already includes it.
        server.table("requests").add(request);
        shadowOf(activity).clickMenuItem(R.id.menu_requests);
        RecyclerView requests = ShadowDialog.getLatestDialog().findViewById(R.id.requests_list);
        // The dialog's list must end up holding every row of the server's requests table.
        waitUntil(() -> requests.getAdapter().getItemCount() == server.table("requests").size());
    }

    @Test
    public void searchCountsFiltersOpensAndShowsZero() throws Exception {
        MainActivity activity = start(new Intent(context, MainActivity.class));
        loadedHome(activity);
        shadowOf(activity).clickMenuItem(R.id.menu_search);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.search_input);
        RecyclerView results = dialog.findViewById(R.id.results_list);
        TextView header = dialog.findViewById(R.id.header_text);

        // A refused answer (the session ended on the server) must not block later searches.
        JsonObject user = server.table("users").get(0).getAsJsonObject();
        // The real token is saved so that it can be restored after the server has refused one
        // search.
        String token = user.get("token").getAsString();
        user.addProperty("token", "revogado");
        search(dialog, "da");
        // The loading bar hiding means the refused search has finished; the token is restored only
        // after that.
        waitUntil(() -> dialog.findViewById(R.id.loading_bar).getVisibility() == View.GONE);
        user.addProperty("token", token);

        // The same query, repeated with the restored token, must still load, proving that the
        // refusal left search usable.
        search(dialog, "da");
        waitUntil(() -> results.getAdapter().getItemCount() == 2);
        // "da" matches two seeded titles, and the header shows the count followed by "Resultados".
        assertEquals("2 Resultados", header.getText().toString());

        // The movie filter narrows the same results to one title, and tapping it opens
        // DetailsActivity for movie 2.
        dialog.findViewById(R.id.movie_filter).performClick();
        waitUntil(() -> results.getAdapter().getItemCount() == 1);
        assertEquals("1 Resultados", header.getText().toString());
        row(results, 0).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("movie", details.getStringExtra("vType"));
        assertEquals("2", details.getStringExtra("id"));

        input.setText("zzz");
        search(dialog, "zzz");
        // A query with no match leaves the adapter empty and shows empty_text, whose text starts
        // with the zero count.
        waitUntil(() -> dialog.findViewById(R.id.empty_text).getVisibility() == View.VISIBLE);
        assertEquals(0, results.getAdapter().getItemCount());
        assertTrue(((TextView) dialog.findViewById(R.id.empty_text)).getText().toString().startsWith("0 Resultados"));
    }

    @Test
    public void clearingTheContinueRowAsksAndClearsItOnTheServer() throws Exception {
        // One watching row per profile, profile_id 1 and 2, so clearing can be checked to touch
        // only one of them.
        for (String[] watched : new String[][]{{"1", "4"}, {"2", "1"}}) {
            JsonObject row = new JsonObject();
            row.addProperty("profile_id", watched[0]);
            row.addProperty("video_id", watched[1]);
            row.addProperty("position", 1200);
            row.addProperty("duration", 2700);
            server.table("watching").add(row);
        }
        // The last section comes without a type.
        java.util.Map<String, StubServer.Endpoint> endpoints = ReflectionHelpers.getField(server, "endpoints");
        StubServer.Endpoint home = endpoints.get("home_content_for_android");
        server.on("home_content_for_android", request -> {
            JsonObject reply = (JsonObject) home.handle(request);
            JsonArray sections = reply.getAsJsonArray("features_home_content");
            // Removes "type" from the last section, making that row untyped.
            sections.get(sections.size() - 1).getAsJsonObject().remove("type");
            return reply;
        });
        MainActivity activity = start(new Intent(context, MainActivity.class));
        RecyclerView rows = list(loadedHome(activity), R.id.categoryList);
        // Four rows: the continue row first, then the three home sections.
        assertEquals(4, rows.getAdapter().getItemCount());
        assertEquals("Continuar assistindo", rowTitle(rows, 0));
        TextView clear = row(rows, 0).findViewById(R.id.clear_button);
        // On the continue row the button reads "Limpar" instead of the usual see-more label.
        assertEquals("Limpar", clear.getText().toString());

        clear.performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the confirmation, the continue row is gone, leaving the three sections.
        waitUntil(() -> rows.getAdapter().getItemCount() == 3);
        assertEquals(context.getString(R.string.home_see_more), ((TextView) row(rows, 0).findViewById(R.id.clear_button)).getText().toString());
        JsonArray watching = server.table("watching");
        // The row with profile_id 2 is the one left, so only the row with profile_id 1 was
        // cleared.
        assertEquals(1, watching.size());
        assertEquals("2", watching.get(0).getAsJsonObject().get("profile_id").getAsString());
        // The untyped section's button opens its list.
        row(rows, 2).findViewById(R.id.clear_button).performClick();
        assertEquals("Animes", shadowOf(activity).getNextStartedActivity().getStringExtra("title"));
    }

    @Test
    public void aSlideLinkThatNoAppOpensShowsANotice() throws Exception {
        // The third slide is given the external_browser type, so tapping it starts an outside app.
        server.seed.getAsJsonObject("home").getAsJsonArray("slides").get(2).getAsJsonObject().addProperty("type", "external_browser");
        MainActivity activity = start(new Intent(context, MainActivity.class));
        ViewPager2 slider = loadedHome(activity).findViewById(R.id.topSlider);
        // No app on the device handles the link.
        shadowOf(activity.getApplication()).checkActivities(true);
        // Jumping straight to page 2, without animation, lets that page be bound.
        slider.setCurrentItem(2, false);
        // ViewPager2's first child is its inner RecyclerView, and row 2 in it is the third slide.
        row((RecyclerView) slider.getChildAt(0), 2).findViewById(R.id.cardView).performClick();
        // The toast uses its own layout, so its text is read from toast_text in the toast's view.
        assertEquals("Nenhum aplicativo encontrado para abrir este link",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());
    }

    @Test
    public void aContinueRowCardResumesTheTitleWhereItWasLeft() throws Exception {
        String clip = server.base + "/media/clip.mp3";
        // The first link of video 2 points at a clip the stub serves, so the player has media it
        // can load.
        server.find("videos", "videos_id", "2").getAsJsonArray("links").get(0).getAsJsonObject().addProperty("url", clip);
        JsonObject watched = new JsonObject();
        watched.addProperty("profile_id", "1");
        watched.addProperty("video_id", "2");
        watched.addProperty("episode_id", "2");
        watched.addProperty("link_id", "4");
        // The saved position is 500 of 1000, which the player is expected to resume from.
        watched.addProperty("position", 500);
        watched.addProperty("duration", 1000);
        server.table("watching").add(watched);
        MainActivity activity = start(new Intent(context, MainActivity.class));
        RecyclerView rows = list(loadedHome(activity), R.id.categoryList);
        assertEquals("Continuar assistindo", rowTitle(rows, 0));
        // Each row holds its own recycler_view; the first card of the continue row is clicked.
        row(row(rows, 0).findViewById(R.id.recycler_view), 0).findViewById(R.id.card_view).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("continueMovie", false));

        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        PlayerView player = details.findViewById(R.id.playerView);
        // A position of at least 500 proves the player sought to the saved point and did not start
        // from zero.
        waitUntil(() -> player.getPlayer() != null && player.getPlayer().getCurrentPosition() >= 500);
        // Cards of the other rows open their title from the start.
        row(row(rows, 1).findViewById(R.id.recycler_view), 0).findViewById(R.id.card_view).performClick();
        // The default is true, so this passes only if the other rows set continueMovie to false
        // explicitly.
        assertFalse(shadowOf(activity).getNextStartedActivity().getBooleanExtra("continueMovie", true));
    }

    @Test
    public void verificationCodesAreCheckedOnTheServer() throws Exception {
        // Both verifications are switched on, and both flags are false on the user, so two code
        // dialogs open.
        appConfig.addProperty("verify_phone", true);
        appConfig.addProperty("verify_email", true);
        JsonObject user = server.table("users").get(0).getAsJsonObject();
        user.addProperty("phone_verify", false);
        user.addProperty("email_verify", false);
        start(new Intent(context, MainActivity.class));
        // Both codes existing on the server means both channels asked for a code at startup.
        waitUntil(() -> code("email") != null && code("phone") != null);

        for (String channel : new String[]{"email", "phone"}) {
            Dialog dialog = shown(channel.equals("email") ? R.id.email : R.id.phone);
            EditText code = dialog.findViewById(R.id.code);
            // The toast count before the try, so that a new toast can be detected after the wrong
            // code.
            int toasts = ShadowToast.shownToastCount();
            code.setText("000000");
            dialog.findViewById(R.id.btnConfirm).performClick();
            waitUntil(() -> ShadowToast.shownToastCount() > toasts);
            assertTrue(dialog.isShowing());
            // A wrong code keeps the dialog open and leaves the server flag false.
            assertFalse(user.get(channel + "_verify").getAsBoolean());

            // The code the server holds closes the dialog and sets the flag.
            code.setText(code(channel));
            dialog.findViewById(R.id.btnConfirm).performClick();
            waitUntil(() -> !dialog.isShowing());
            assertTrue(user.get(channel + "_verify").getAsBoolean());
        }
        // The local database must show both verifications as well, not only the server.
        DatabaseHelper db = new DatabaseHelper(context);
        assertTrue(db.getUser().isEmailVerified());
        assertTrue(db.getUser().isPhoneVerified());
    }

    @Test
    public void closingTheVerificationSignsOut() throws Exception {
        appConfig.addProperty("verify_email", true);
        server.table("users").get(0).getAsJsonObject().addProperty("email_verify", false);
        MainActivity activity = start(new Intent(context, MainActivity.class));
        // Closing the email dialog asks for a confirmation, and the positive button signs out.
        shown(R.id.email).findViewById(R.id.btnClose).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the posted sign-out steps before the results are checked.
        shadowOf(activity.getMainLooper()).idle();

        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals(0, new DatabaseHelper(context).getUserCount());
        // The default is true, so a missing key fails; the flag must be stored as false.
        assertFalse(context.getSharedPreferences("login_status", Context.MODE_PRIVATE).getBoolean("login_status", true));
    }

    /** Signs in with the server's config and first profile, then opens the main screen. */
    private MainActivity start(Intent intent) {
        // The config and sign-in are stored before the build, because setup drives the activity
        // through create and resume, which read them.
        TestSupport.storeConfig(context, server);
        TestSupport.signIn(context, server);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** The home fragment's view once its content has loaded. */
    private static View loadedHome(MainActivity activity) throws InterruptedException {
        // First waits for the fragment and its view to exist, and only then for the content to
        // show, since the view appears before the data.
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("home") != null
                && activity.getSupportFragmentManager().findFragmentByTag("home").getView() != null);
        View root = activity.getSupportFragmentManager().findFragmentByTag("home").getView();
        waitUntil(() -> root.findViewById(R.id.contentScroll).getVisibility() == View.VISIBLE);
        return root;
    }

    /** Pulls to refresh: the spinner shows and the listener the pull gesture calls runs. */
    private static void refresh(View root) {
        SwipeRefreshLayout swipe = root.findViewById(R.id.swipeRefresh);
        // The spinner is shown by hand, and then the listener is called directly. It is read from
        // the private mListener field because SwipeRefreshLayout offers no getter.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
    }

    private static RecyclerView list(View root, int id) {
        return root.findViewById(id);
    }

    /** The laid-out view of a list's row. */
    private static View row(RecyclerView list, int position) throws InterruptedException {
        // A view holder exists only once the row is bound and laid out, so this waits; a row that
        // never lays out ends in waitUntil's failure.
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowTitle(RecyclerView sections, int position) throws InterruptedException {
        return ((TextView) row(sections, position).findViewById(R.id.title_view)).getText().toString();
    }

    private static void search(Dialog dialog, String query) {
        ((EditText) dialog.findViewById(R.id.search_input)).setText(query);
        // The search runs on the button click, so setting the text alone does not search.
        dialog.findViewById(R.id.search_button).performClick();
    }

    /** The shown dialog holding the view. */
    private static Dialog shown(int viewId) {
        // Dismissed dialogs stay in the shown list, so isShowing filters them out; the first match
        // wins.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(viewId) != null) {
                return dialog;
            }
        }
        throw new AssertionError("no dialog shows view " + viewId);
    }

    /** The verification code the server holds for the first user on the channel, or null. */
    private String code(String channel) {
        // Rows are scanned in table order, and the first with a matching channel is returned.
        for (JsonElement row : server.table("verification_codes")) {
            if (channel.equals(row.getAsJsonObject().get("channel").getAsString())) {
                return row.getAsJsonObject().get("code").getAsString();
            }
        }
        return null;
    }
}
