/*
 * Robolectric UI tests that drive the app's browsing screens against a stub server: grids and
 * paging, sorting and filters, failed pages and refreshes, genres, favourites, the adult area,
 * check-in, channels and title requests. Each test signs in first, opens a screen through the main
 * menu or by building its activity, then changes the server's tables or handlers and waits with
 * waitUntil until the views reach the expected state. The helpers read row titles from laid-out
 * view holders, trigger the pull-to-refresh listener directly and read toasts and dialogs from
 * Robolectric's shadows. Started activities are popped one at a time, so each expected start is
 * checked exactly once.
 */
package com.torlaria.mobile;

import static com.torlaria.mobile.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonArray;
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

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.adult.CheckInFragment;
import app.api.model.PackageInfo2;
import app.database.DatabaseHelper;
import network.ApiClient;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BrowsingTest {

    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        app = RuntimeEnvironment.getApplication();
        TestSupport.storeConfig(app, server);
        TestSupport.signIn(app, server);
        // A static flag outlives a single test in the same process; clearing it here makes the
        // adult area ask for the age every time.
        AppConfig.ageConfirmed = false;
    }

    private MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Picks the menu entry and returns the fragment it shows. */
    private static Fragment menu(MainActivity main, int item, String tag) {
        // Idling the main looper lets the fragment transaction commit; the lookup returns null if
        // no fragment carries that tag.
        shadowOf(main).clickMenuItem(item);
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The texts (view textId) of the list's rows, in order; null for a row not laid out yet. */
    private static List<String> titles(RecyclerView list, int textId) {
        List<String> titles = new ArrayList<>();
        // The adapter is re-read on every pass; with no adapter the result is an empty list.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            // Null for rows that are off screen or not laid out yet, which keeps an equality check
            // in waitForTitles failing until they are.
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            titles.add(row == null ? null : ((TextView) row.itemView.findViewById(textId)).getText().toString());
        }
        return titles;
    }

    private static void waitForTitles(RecyclerView list, int textId, String... expected) throws InterruptedException {
        // Exact list equality: a missing, extra or not yet laid-out row keeps the wait going. For
        // example, expecting two titles while a third page row exists never matches.
        waitUntil(() -> titles(list, textId).equals(Arrays.asList(expected)));
    }

    /** Pulls the list down: the spinner shows and the listener the pull gesture calls runs. */
    private static void refresh(View view, int swipeId) {
        SwipeRefreshLayout swipe = view.findViewById(swipeId);
        // setRefreshing only shows the spinner and does not notify the listener, so the listener
        // is read from the layout's private field and called by hand, just as a real pull would.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
    }

    private static void tapRow(RecyclerView list, int position) {
        // Throws if the row is not laid out. Idling afterwards runs the work the click posts, such
        // as starting an activity.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Reads the text from the toast's own layout (R.id.toast_text), so it only works for
        // toasts built with that view; null when no toast has been shown.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
    }

    private static Dialog shownWith(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = dialog.findViewById(android.R.id.message);
            // Only a dialog still on screen whose message matches exactly counts; dismissed
            // dialogs remain in the shadow's list.
            if (dialog.isShowing() && text != null && message.equals(text.getText().toString())) {
                return dialog;
            }
        }
        return null;
    }

    private Intent started() {
        // Each call consumes one started intent, so a second call returns the next start or null.
        return shadowOf(app).getNextStartedActivity();
    }

    private static void assertDetails(Intent intent, String vType, String id) {
        assertEquals(DetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(vType, intent.getStringExtra("vType"));
        assertEquals(id, intent.getStringExtra("id"));
    }

    @Test
    public void gridsPageSortAndOpenTheDetails() throws Exception {
        MainActivity main = main();
        // Two titles a page: the second page comes when the grid's end is on screen.
        RecyclerView grid = menu(main, R.id.menu_movies, "movies").getView().findViewById(R.id.recyclerView);
        // Three titles span two pages, so this also proves the second page was fetched.
        waitForTitles(grid, R.id.title_text, "Riso Garantido", "Corrida Noturna", "O Último Farol");

        // The sort is applied while a refresh is still loading: only the sorted titles show.
        refresh(main.getSupportFragmentManager().findFragmentByTag("movies").getView(), R.id.refresh);
        // The card opens the sort dialog, which becomes the latest dialog.
        main.getSupportFragmentManager().findFragmentByTag("movies").getView().findViewById(R.id.card).performClick();
        Dialog sort = ShadowDialog.getLatestDialog();
        ((Spinner) sort.findViewById(R.id.spinner)).setSelection(4);
        sort.findViewById(R.id.applyButton).performClick();
        waitForTitles(grid, R.id.title_text, "Corrida Noturna", "O Último Farol", "Riso Garantido");
        tapRow(grid, 0);
        // The row now first after sorting is the one the details screen gets as movie id 2.
        assertDetails(started(), "movie", "2");

        RecyclerView series = menu(main, R.id.menu_tvseries, "tvseries").getView().findViewById(R.id.recyclerView);
        waitForTitles(series, R.id.title_text, "Cidade Submersa");
        tapRow(series, 0);
        assertDetails(started(), "tvseries", "4");
        RecyclerView animes = menu(main, R.id.menu_animes, "animes").getView().findViewById(R.id.recycler_forYou);
        waitForTitles(animes, R.id.title_text, "Guardiões do Vento");
    }

    @Test
    public void seriesAndAnimesShowOnlyTheNewOrderWhenItIsAppliedWhileARefreshLoads() throws Exception {
        // A second series and anime: the newest, but last by title.
        for (String id : new String[]{"4", "5"}) {
            JsonObject copy = server.find("videos", "videos_id", id).deepCopy();
            // Ids 94 and 95 and titles "Zona 4" and "Zona 5" make each copy a separate row that
            // sorts after the original by title.
            copy.addProperty("videos_id", "9" + id);
            copy.addProperty("title", "Zona " + id);
            server.table("videos").add(copy);
        }
        MainActivity main = main();
        String[][] screens = {{"tvseries", "Cidade Submersa"}, {"animes", "Guardiões do Vento"}};
        // Per screen: menu item, grid, swipe layout, sort opener, sort spinner, apply button.
        int[][] ids = {{R.id.menu_tvseries, R.id.recyclerView, R.id.swipeRefresh, R.id.card_sort, R.id.spinner_orderby, R.id.apply},
                {R.id.menu_animes, R.id.recycler_forYou, R.id.swipeRefresh, R.id.showOrder, R.id.spinnerSrt, R.id.btnApplyFilters}};
        for (int i = 0; i < screens.length; i++) {
            View view = menu(main, ids[i][0], screens[i][0]).getView();
            RecyclerView grid = view.findViewById(ids[i][1]);
            // i = 0 expects "Zona 4" before the series seed; i = 1 expects "Zona 5" before the
            // anime seed.
            waitForTitles(grid, R.id.title_text, "Zona " + (4 + i), screens[i][1]);
            refresh(view, ids[i][2]);
            view.findViewById(ids[i][3]).performClick();
            Dialog sort = ShadowDialog.getLatestDialog();
            ((Spinner) sort.findViewById(ids[i][4])).setSelection(4);
            sort.findViewById(ids[i][5]).performClick();
            waitForTitles(grid, R.id.title_text, screens[i][1], "Zona " + (4 + i));
        }
    }

    /**
     * Each grid's first page answered with HTTP 500, then with data that can't be read: the
     * spinner stops and the empty view shows.
     */
    @Test
    public void gridsEndAFirstPageTheServerFails() throws Exception {
        MainActivity main = main();
        // Per grid: menu item, fragment tag, endpoint made to fail, loading spinner, empty view.
        // Favourites load from "favorite"; the others from "movies".
        Object[][] grids = {{R.id.menu_movies, "movies", "movies", R.id.progress_bar_categories, R.id.coordinatorLayout},
                {R.id.menu_tvseries, "tvseries", "movies", R.id.progressBar, R.id.coordinatorLayout},
                {R.id.menu_animes, "animes", "movies", R.id.pageLoader, R.id.warningLayout},
                {R.id.menu_favorites, "favorites", "favorite", R.id.pageLoader, R.id.warningLayout}};
        for (int code : new int[]{500, 200}) {
            for (Object[] grid : grids) {
                // Armed before the screen opens, so its first page request is the one that fails.
                server.fail((String) grid[2], code);
                View view = menu(main, (int) grid[0], (String) grid[1]).getView();
                waitUntil(() -> view.findViewById((int) grid[4]).getVisibility() == View.VISIBLE
                        && view.findViewById((int) grid[3]).getVisibility() == View.GONE);
            }
        }
    }

    @Test
    public void aFailedLaterPageIsAskedForAgain() throws Exception {
        // The stock handler, read from the server's private map, so the wrapper below can hand
        // every other request back to it.
        Map<String, StubServer.Endpoint> endpoints = ReflectionHelpers.getField(server, "endpoints");
        StubServer.Endpoint movies = endpoints.get("movies");
        int[] refusals = {1};
        // The counter lives in an array so the lambda can change it. First page-2 request: 1 > 0,
        // so it is refused and the counter becomes 0. The next one: 0 > 0 is false, so the stock
        // handler answers.
        server.on("movies", request -> request.get("page").getAsInt() == 2 && refusals[0]-- > 0
                ? StubServer.refuse("Tente novamente") : movies.handle(request));
        View view = menu(main(), R.id.menu_movies, "movies").getView();
        RecyclerView grid = view.findViewById(R.id.recyclerView);
        waitForTitles(grid, R.id.title_text, "Riso Garantido", "Corrida Noturna");
        // Waits until the refusal has happened and the bottom spinner has stopped, so the retry
        // below can only come from the next scroll.
        waitUntil(() -> refusals[0] == 0 && view.findViewById(R.id.more_progress_bar).getVisibility() == View.GONE);

        // The next scroll at the grid's end asks for page 2 again.
        ReflectionHelpers.callInstanceMethod(grid, "dispatchOnScrolled",
                ReflectionHelpers.ClassParameter.from(int.class, 0), ReflectionHelpers.ClassParameter.from(int.class, 1));
        // Calls the grid's scroll listeners with dy = 1 without moving the grid.
        waitForTitles(grid, R.id.title_text, "Riso Garantido", "Corrida Noturna", "O Último Farol");
    }

    /**
     * The page after the first answers HTTP 500 once: the grid's spinner stops. The next scroll asks
     * for that page again, and a pull to refresh made before its answer comes drops that answer:
     * each title is listed once, in order.
     */
    private void failedPageIsAskedAgainAndARefreshDropsIt(Class<? extends Activity> screenClass, String path, int gridId,
            int moreId, int swipeId, int textId, String... expected) throws Exception {
        Map<String, StubServer.Endpoint> endpoints = ReflectionHelpers.getField(server, "endpoints");
        StubServer.Endpoint endpoint = endpoints.get(path);
        int[] failures = {1};
        server.on(path, request -> {
            // Only the first page-1 request arms the failure before delegating, so only that
            // answer comes back as HTTP 500; later page-1 requests pass straight through.
            if (request.get("page").getAsInt() == 1 && failures[0]-- > 0) {
                server.fail(path, 500);
            }
            return endpoint.handle(request);
        });
        Activity screen = Robolectric.buildActivity(screenClass, new Intent(app, screenClass).putExtra("type", "movies")).setup().get();
        RecyclerView grid = screen.findViewById(gridId);
        waitForTitles(grid, textId, expected[0], expected[1]);
        // Two requests means the first page plus the failed one.
        waitUntil(() -> server.requests(path) == 2 && screen.findViewById(moreId).getVisibility() == View.GONE);

        server.reset();
        // The scroll and the refresh run back to back without idling, so the refresh starts while
        // the retried page may still be loading.
        ReflectionHelpers.callInstanceMethod(grid, "dispatchOnScrolled",
                ReflectionHelpers.ClassParameter.from(int.class, 0), ReflectionHelpers.ClassParameter.from(int.class, 1));
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(screen.findViewById(swipeId), "mListener")).onRefresh();
        waitForTitles(grid, textId, expected);
        // Waits until no HTTP call is running and then drains the main looper, so a late answer
        // from the dropped page would have been added before the final check.
        waitUntil(() -> ApiClient.getHttpClient(app).dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Checked again after everything has settled: a stale page would show up as repeated or
        // out-of-order titles.
        assertEquals(Arrays.asList(expected), titles(grid, textId));
    }

    @Test
    public void categoryAndChannelGridsAskAgainForAFailedPageAndARefreshDropsIt() throws Exception {
        failedPageIsAskedAgainAndARefreshDropsIt(ItemMovieActivity.class, "movies", R.id.recyclerView, R.id.bottomProgressBar,
                R.id.swipeRefresh, R.id.title_text, "Riso Garantido", "Corrida Noturna", "O Último Farol");
        // The channel screen uses its own ids for the grid, the bottom spinner, the swipe layout
        // and the row title.
        failedPageIsAskedAgainAndARefreshDropsIt(ItemTVActivity.class, "featured_tv_channel", R.id.recycler_view, R.id.moreProgressBar,
                R.id.swiperefresh, R.id.titleView, "Jornal Agora", "Notícias 24", "Esporte Total");
    }

    @Test
    public void genresOpenTheirTitlesWhichTheFilterNarrows() throws Exception {
        RecyclerView genres = menu(main(), R.id.menu_genres, "genres").getView().findViewById(R.id.recycler_view);
        waitForTitles(genres, R.id.movie_title, "Drama", "Ação", "Comédia", "Animação", "Romance");
        // The first genre row opens the category grid with type "genre".
        tapRow(genres, 0);
        Intent intent = started();
        assertEquals(ItemMovieActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("genre", intent.getStringExtra("type"));

        // Built from the started intent so it receives that genre's extras.
        ItemMovieActivity screen = Robolectric.buildActivity(ItemMovieActivity.class, intent).setup().get();
        RecyclerView grid = screen.findViewById(R.id.recyclerView);
        waitForTitles(grid, R.id.title_text, "Cidade Submersa", "O Último Farol");
        screen.findViewById(R.id.filter_card).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        // The series tab narrows the grid to series, leaving one title.
        filter.findViewById(R.id.tvSeriesTab).performClick();
        filter.findViewById(R.id.apply).performClick();
        waitForTitles(grid, R.id.title_text, "Cidade Submersa");
    }

    @Test
    public void genresStopLoadingAndShowTheEmptyStateWhenTheServerFails() throws Exception {
        // The genre screen uses its coordinator layout as the empty view.
        server.fail("all_genre", 500);
        View view = menu(main(), R.id.menu_genres, "genres").getView();
        waitUntil(() -> view.findViewById(R.id.coordinatorLayout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void favouritesListTheProfilesTitlesOrSayThereAreNone() throws Exception {
        server.find("videos", "videos_id", "4").remove("level");
        MainActivity main = main();
        RecyclerView grid = menu(main, R.id.menu_favorites, "favorites").getView().findViewById(R.id.recycler_forYou);
        waitForTitles(grid, R.id.title_text, "Cidade Submersa", "O Último Farol");

        // Index 1 is removed before index 0 so the first removal does not shift the second row.
        server.table("favorites").remove(1);
        server.table("favorites").remove(0);
        // Opening the menu entry again reloads favourites from the now-empty table.
        View view = menu(main, R.id.menu_favorites, "favorites").getView();
        waitUntil(() -> view.findViewById(R.id.warningLayout).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.no_favorite_found), ((TextView) view.findViewById(R.id.loadText)).getText().toString());
    }

    @Test
    public void adultAreaAsksTheAgeAndItsFiltersChangeTheTitles() throws Exception {
        MainActivity main = main();
        menu(main, R.id.menu_adult, "adult");
        // Leaving the age dialog sends the user back to home.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_leave_dialog).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("home").isAdded());

        menu(main, R.id.menu_adult, "adult");
        Dialog age = ShadowDialog.getLatestDialog();
        ((CheckBox) age.findViewById(R.id.check_box_age)).setChecked(true);
        age.findViewById(R.id.button_continue_dialog).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View adult = main.getSupportFragmentManager().findFragmentByTag("adult").getView();
        RecyclerView grid = adult.findViewById(R.id.recyclerView);
        waitForTitles(grid, R.id.title_text, "Encontros");
        // The filter card is tapped while a refresh is still loading: only its titles show.
        refresh(adult, R.id.swipeRefresh);
        adult.findViewById(R.id.cardFilterMovies).performClick();
        waitForTitles(grid, R.id.title_text, "Noite Reservada");
        // Once the next (empty) page is in, the dialog's series filter leaves no title.
        waitUntil(() -> adult.findViewById(R.id.progressPageBottom).getVisibility() == View.GONE);

        // Opens the filter dialog; choosing series there empties the grid.
        adult.findViewById(R.id.cardButtonFilter).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        filter.findViewById(R.id.cardTvSeries).performClick();
        filter.findViewById(R.id.buttonFilter).performClick();
        // The cl view stands as the empty state while the adapter has no rows.
        waitUntil(() -> adult.findViewById(R.id.cl).getVisibility() == View.VISIBLE);
        assertEquals(0, grid.getAdapter().getItemCount());
    }

    @Test
    public void freeUserChecksInOnceADay() throws Exception {
        MainActivity main = main();
        main.openFragment(new CheckInFragment(), "redeem");
        shadowOf(Looper.getMainLooper()).idle();
        View screen = main.getSupportFragmentManager().findFragmentByTag("redeem").getView();
        TextView title = screen.findViewById(R.id.title);
        RecyclerView list = screen.findViewById(R.id.checkInList);
        // The balance starts at 0 coins.
        waitUntil(() -> title.getText().toString().equals("Você tem 0 moedas"));

        screen.findViewById(R.id.checkInButton).performClick();
        waitUntil(() -> title.getText().toString().equals("Você tem 10 moedas"));
        assertEquals("Check-in feito! Você ganhou 10 moedas", toast());
        // The list shows dates as dd/MM/yyyy, while rows stored on the server use ISO dates (see
        // the next test).
        String today = LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
        waitForTitles(list, R.id.checkInItemTitle, "Check-in de " + today);

        // A second tap on the same day is refused on the device: the toast names tomorrow, and the
        // server still holds a single row.
        screen.findViewById(R.id.checkInButton).performClick();
        String tomorrow = LocalDate.now().plusDays(1).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
        assertEquals("Você já fez o Check-in hoje, volte: " + tomorrow, toast());
        assertEquals(1, server.table("check_ins").size());

        // A reload the server fails: the spinner stops and the list keeps the row it shows.
        server.fail("redeem_info", 500);
        refresh(screen, R.id.refresh);
        waitUntil(() -> !((SwipeRefreshLayout) screen.findViewById(R.id.refresh)).isRefreshing());
        // The failed reload shows its HTTP code in a toast.
        assertEquals("Erro Código: 500", toast());
        waitForTitles(list, R.id.checkInItemTitle, "Check-in de " + today);
        // One laid-out child: the failed reload added no row.
        assertEquals(1, list.getChildCount());
    }

    @Test
    public void theServerRefusesASecondCheckInAndSubscribersAreSentHome() throws Exception {
        MainActivity main = main();
        main.openFragment(new CheckInFragment(), "redeem");
        shadowOf(Looper.getMainLooper()).idle();
        View screen = main.getSupportFragmentManager().findFragmentByTag("redeem").getView();
        waitUntil(() -> ((TextView) screen.findViewById(R.id.title)).getText().toString().equals("Você tem 0 moedas"));
        // Checked in meanwhile elsewhere: the screen still offers the check-in.
        JsonObject row = new JsonObject();
        row.addProperty("id", "1");
        row.addProperty("user_id", "1");
        // ISO yyyy-MM-dd for today, so the server sees today's check-in while the screen still
        // offers the button.
        row.addProperty("date", LocalDate.now().toString());
        row.addProperty("coins", 10);
        server.table("check_ins").add(row);
        screen.findViewById(R.id.checkInButton).performClick();
        // This wording ("volte amanhã") differs from the device-side refusal, which names the
        // date, so it shows the server answered.
        waitUntil(() -> "Você já fez o Check-in hoje, volte amanhã".equals(toast()));
        assertEquals(1, server.table("check_ins").size());

        server.subscribe("1", "3", 30);
        PackageInfo2 plan = new PackageInfo2();
        plan.setStatus("active");
        plan.setPackageType("premium");
        plan.setDisplays("premium");
        DatabaseHelper db = new DatabaseHelper(app);
        // Replaces the stored plans with one active premium plan, so the screen treats the user as
        // a subscriber.
        db.clearPlans();
        db.insertPlan(plan);
        main.openFragment(new CheckInFragment(), "redeem");
        shadowOf(Looper.getMainLooper()).idle();
        // Reopening the screen as a subscriber refuses access with a toast and returns to home.
        assertEquals("Você não tem permissão para acessar essa pagina", toast());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("home").isAdded());
    }

    @Test
    public void featuredChannelsPageAndEachRowShowsAndOpensItsChannelAfterScrollingBack() throws Exception {
        // The free seed channels (the paid one needs extra content), then forty more.
        List<String> ids = new ArrayList<>(Arrays.asList("1", "2", "3"));
        List<String> names = new ArrayList<>(Arrays.asList("Jornal Agora", "Notícias 24", "Esporte Total"));
        JsonArray channels = server.table("channels");
        // Ids 5 to 44 give forty copies; id 4 is left out, as noted above.
        for (int i = 5; i <= 44; i++) {
            // Copies the first channel so every added row has all its fields.
            JsonObject channel = channels.get(0).getAsJsonObject().deepCopy();
            channel.addProperty("live_tv_id", String.valueOf(i));
            channel.addProperty("tv_name", "Canal " + i);
            channels.add(channel);
            ids.add(String.valueOf(i));
            names.add("Canal " + i);
        }
        Intent intent = new Intent(app, ItemTVActivity.class).putExtra("title", "Canais");
        ItemTVActivity screen = Robolectric.buildActivity(ItemTVActivity.class, intent).setup().get();
        RecyclerView grid = screen.findViewById(R.id.recycler_view);
        // Two channels a page: the next one comes when the grid's end is on screen.
        waitUntil(() -> {
            // Scrolls 300 px per check until all 43 channels are in the adapter.
            grid.scrollBy(0, 300);
            return grid.getAdapter().getItemCount() == names.size();
        });
        waitUntil(() -> {
            // Then scrolls back up until the top is reached, so rows are bound again after
            // scrolling back.
            grid.scrollBy(0, -100);
            return !grid.canScrollVertically(-1);
        });
        List<String> shown = titles(grid, R.id.titleView);
        for (int i = 0; i < names.size(); i++) {
            // Only rows laid out at the top can be checked; null entries are skipped.
            if (shown.get(i) != null) {
                assertEquals(names.get(i), shown.get(i));
                // Each tap consumes one started intent, which must open that row's channel.
                tapRow(grid, i);
                assertDetails(started(), "tv", ids.get(i));
            }
        }
    }

    @Test
    public void requestsOpenKnownTitlesAskForNewOnesAndShowTheirState() throws Exception {
        MainActivity main = main();
        // No idle here: the requests dialog is shown at once and becomes the latest dialog.
        shadowOf(main).clickMenuItem(R.id.menu_requests);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.requests_list);
        dialog.findViewById(R.id.requests_new).performClick();
        EditText query = dialog.findViewById(R.id.requests_query);

        query.setText("farol");
        dialog.findViewById(R.id.requests_search).performClick();
        waitForTitles(list, R.id.titleView, "O Último Farol");
        tapRow(list, 0);
        Dialog[] known = new Dialog[1];
        // A title already in the catalogue asks before opening it; the array lets the lambda hand
        // the dialog out.
        waitUntil(() -> (known[0] = shownWith("Já temos esse conteúdo em nosso catalogo, você deseja assistir agora?")) != null);
        ((AlertDialog) known[0]).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertDetails(started(), "movie", "1");

        query.setText("horizonte");
        dialog.findViewById(R.id.requests_search).performClick();
        waitForTitles(list, R.id.titleView, "Horizonte Partido");
        tapRow(list, 0);
        waitUntil(() -> "Pedido enviado! Avisaremos quando for adicionado.".equals(toast()));
        JsonArray requests = server.table("requests");
        // The newest row, the one this request appended.
        JsonObject request = requests.get(requests.size() - 1).getAsJsonObject();
        assertEquals("810101", request.get("tmdb_id").getAsString());
        assertEquals("1", request.get("status").getAsString());

        // The "mine" tab lists this user's requests, newest first by what is shown.
        dialog.findViewById(R.id.requests_mine).performClick();
        waitForTitles(list, R.id.titleView, "Horizonte Partido", "Ecos do Sertão", "Cidade Submersa");
        // Two pending (clock) and one done (check), compared by the resource the drawable was
        // created from.
        int[] icons = {R.drawable.ic_clock, R.drawable.ic_clock, R.drawable.ic_check};
        for (int i = 0; i < icons.length; i++) {
            ImageView icon = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.statusIcon);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }
}
