/*
 * Robolectric tests drive the profile screens (choosing, creating, editing and the public user
 * page) against a StubServer whose tables the tests fill beforehand and read back afterwards. Each
 * test checks what a screen shows, what it writes to DatabaseHelper and the shared preferences,
 * and which rows the server ends up holding. setUp leaves every test signed in with the app
 * pointed at that test's server, so each screen loads the seeded data. Loads are asynchronous, so
 * the helpers poll with waitUntil: row waits for a bound view holder and profiles waits for the
 * adapter's row count. Image views are checked through the string form of the tag Glide leaves on
 * them, which must contain the expected photo URL.
 */
package com.torlaria.mobile;

import static com.torlaria.mobile.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.database.DatabaseHelper;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {

    /**
     * A fresh stub server for each test; tests add rows, force failures and count requests on it.
     */
    private StubServer server;
    private Application app;
    /**
     * Reads back what the screens store locally, such as the chosen profile, user and plan.
     */
    private DatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        // storeConfig and signIn both take this server, so every test starts signed in against its
        // own stub rather than shared state.
        server = TestSupport.server();
        app = RuntimeEnvironment.getApplication();
        db = new DatabaseHelper(app);
        TestSupport.storeConfig(app, server);
        TestSupport.signIn(app, server);
    }

    private Intent nextStarted() {
        // Robolectric removes the intent it returns, so each call yields the next start in order
        // and null once none is left.
        return shadowOf(app).getNextStartedActivity();
    }

    private static String toast() {
        // Reads the text from the custom toast layout's toast_text view, so it only serves toasts
        // the app built with that layout.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    /** The row of the list at the position, once the list holds that many rows. */
    private static View row(RecyclerView list, int position) throws InterruptedException {
        // Rows are bound after the adapter is filled, so polling until a holder exists keeps the
        // dereference below from meeting null; a position past the last row waits as long as
        // waitUntil allows.
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String name(RecyclerView profiles, int position) throws InterruptedException {
        // The profile_name text of the row at that position, once that row is bound.
        return ((TextView) row(profiles, position).findViewById(R.id.profile_name)).getText().toString();
    }

    /** The profile screen with the server's list loaded (the given number of rows). */
    private ProfileSelectActivity profiles(Intent intent, int rows) throws InterruptedException {
        // setup() runs the activity through create, start, resume and visible, but the server list
        // arrives later, hence the wait on the adapter count. With one seeded profile the count is
        // 2 (the profile plus the add slot); with three profiles it is 3 because the add slot is
        // dropped.
        ProfileSelectActivity screen = Robolectric.buildActivity(ProfileSelectActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.profileList);
        waitUntil(() -> list.getAdapter().getItemCount() == rows);
        return screen;
    }

    /**
     * Appends a profile owned by user 1 to the server's profiles table, with the PIN passed as
     * given, photo id 2 and type 1.
     */
    private void addProfile(String id, String name, String pin) {
        JsonObject row = new JsonObject();
        row.addProperty("id", id);
        row.addProperty("user_id", "1");
        row.addProperty("name", name);
        row.addProperty("pin", pin);
        row.addProperty("photo", server.base + "/media/avatar-azul.png");
        row.addProperty("photo_id", "2");
        row.addProperty("type", "1");
        server.table("profiles").add(row);
    }

    private static String glideModel(View view) {
        // String.valueOf turns a missing tag into the text "null" instead of throwing, and callers
        // only test whether the result contains a photo file name.
        return String.valueOf(view.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag));
    }

    /** The second avatar category gets more photos than its grid shows at once. */
    private void addPhotosToTheSecondCategory() {
        // Twelve photos with ids 10 to 21 go into the photos array of the photos table's second
        // entry; the grid shows only a few rows at once, so they make it scroll.
        for (int i = 0; i < 12; i++) {
            JsonObject photo = new JsonObject();
            photo.addProperty("photo_id", String.valueOf(10 + i));
            photo.addProperty("photo", server.base + "/media/avatar-roxo.png");
            server.table("photos").get(1).getAsJsonObject().getAsJsonArray("photos").add(photo);
        }
    }

    /**
     * Taps the second category's chip, scrolls its grid, then taps the first one: the grid shows
     * the first category's own photos, none kept from the rows scrolled away.
     */
    private static void chipsSwapTheGridsPhotos(Dialog dialog, RecyclerView grid) throws InterruptedException {
        RecyclerView chips = dialog.findViewById(R.id.categoryRecycler);
        row(chips, 1).findViewById(R.id.profile_category_card).performClick();
        // More than four bound children means the grid now holds the larger category's photos
        // rather than the first one's three.
        waitUntil(() -> grid.getChildCount() > 4);
        // Scrolling recycles view holders, which is the case where a photo bound for a
        // scrolled-away row could show up again in the first category.
        grid.scrollBy(0, 120);
        row(chips, 0).findViewById(R.id.profile_category_card).performClick();
        // Row 0 must carry the first category's own image file after the swap back.
        assertTrue(glideModel(row(grid, 0).findViewById(R.id.photoview_placeholder)).contains("/media/avatar.png"));
    }

    @Test
    public void choosingAPinProfileStoresItAndOpensMainAndLogoutClearsTheSession() throws Exception {
        // Clears the locally stored profiles and resets profile_status so that the selection's
        // writes below can be seen.
        db.clearProfiles();
        app.getSharedPreferences("profile_status", Context.MODE_PRIVATE).edit().putBoolean("profile_status", false).commit();
        // Together with the seeded profile these make three, which is the limit that hides the add
        // slot.
        addProfile("4", "Kids", "1234");
        addProfile("5", "Bia", "");

        // At the limit of 3 profiles the add slot is left out.
        ProfileSelectActivity screen = profiles(new Intent(app, ProfileSelectActivity.class), 3);
        RecyclerView list = screen.findViewById(R.id.profileList);
        assertEquals("Ana", name(list, 0));
        assertEquals("Bia", name(list, 2));

        // Row 1 is the profile with id 4 and PIN 1234, so MainActivity must be asked to request
        // the PIN and must clear the task; the chosen profile is stored and profile_status is set.
        row(list, 1).performClick();
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("request_pin", false));
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("4", db.getProfile().getId());
        assertTrue(app.getSharedPreferences("profile_status", Context.MODE_PRIVATE).getBoolean("profile_status", false));

        // Logging out must empty the user, plan and profile tables, set both status preferences to
        // false and open the login screen.
        screen.findViewById(R.id.btn_logout).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // This and the next assertions read local storage right after the click, so the sign-out
        // work must finish before the login screen is started.
        assertEquals(0, db.getUserCount());
        assertEquals(0, db.getPlanCount());
        assertNull(db.getProfile().getId());
        assertFalse(app.getSharedPreferences("profile_status", Context.MODE_PRIVATE).getBoolean("profile_status", true));
        assertFalse(app.getSharedPreferences("login_status", Context.MODE_PRIVATE).getBoolean("login_status", true));
    }

    @Test
    public void refreshShowsEachProfileOnceAndAFailedOneLeavesNoStaleRows() throws Exception {
        // Refresh tapped while the first load is still on its way.
        ActivityController<ProfileSelectActivity> controller = Robolectric.buildActivity(ProfileSelectActivity.class).create();
        ProfileSelectActivity screen = controller.get();
        // The tap comes after create but before start, so the refresh and the first load both
        // reach the server.
        screen.findViewById(R.id.btn_refresh).performClick();
        controller.start().postCreate(null).resume().visible();
        RecyclerView list = screen.findViewById(R.id.profileList);
        // Waits for both all_profiles requests and at least two rows, then a further second so a
        // late second answer can add rows before the count is checked.
        waitUntil(() -> server.requests("all_profiles") == 2 && list.getAdapter().getItemCount() >= 2);
        long later = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > later);
        // Exactly two rows (the seeded profile and the add slot) means the two loads did not stack
        // their results.
        assertEquals(2, list.getAdapter().getItemCount());

        ProfileSelectActivity again = profiles(new Intent(app, ProfileSelectActivity.class), 2);
        RecyclerView rows = again.findViewById(R.id.profileList);
        waitUntil(() -> rows.getChildCount() == 2);
        // Every later all_profiles request answers HTTP 500, so the refresh below fails.
        server.fail("all_profiles", 500);
        again.findViewById(R.id.btn_refresh).performClick();
        waitUntil(() -> "Erro Código: 500".equals(toast()));
        // After the failed refresh the list must hold no rows, not the ones loaded before.
        waitUntil(() -> rows.getChildCount() == 0);
    }

    @Test
    public void createsAProfileWithAnAvatarFromTheServerAndItAppearsInTheList() throws Exception {
        // Two rows: the seeded profile and the add slot, whose label is the profile_add string.
        ProfileSelectActivity select = profiles(new Intent(app, ProfileSelectActivity.class), 2);
        RecyclerView list = select.findViewById(R.id.profileList);
        assertEquals(app.getString(R.string.profile_add), name(list, 1));
        row(list, 1).performClick();
        ProfileCreateActivity create = Robolectric.buildActivity(ProfileCreateActivity.class, nextStarted()).setup().get();

        // Submitting with no avatar chosen is refused before any other check.
        create.findViewById(R.id.createButton).performClick();
        assertEquals("Selecione um personagem para seu Perfil", toast());

        // The picker: categories from the server, the second one's photos after a tap on its chip.
        create.findViewById(R.id.avatarPickerArea).performClick();
        // avatarDialog and characterRecycler are read straight from the activity's fields.
        RecyclerView categories = create.avatarDialog.findViewById(R.id.categoryRecycler);
        // The server gives two categories, and the first one's grid shows three photos.
        waitUntil(() -> categories.getAdapter().getItemCount() == 2 && create.characterRecycler.getChildCount() == 3);
        row(categories, 1).findViewById(R.id.profile_category_card).performClick();
        // The second category holds two photos, so its grid has two children.
        waitUntil(() -> create.characterRecycler.getChildCount() == 2);
        row(create.characterRecycler, 0).findViewById(R.id.profile_photo_card).performClick();
        // Tapping a photo previews it in the dialog before anything is confirmed.
        assertTrue(glideModel(create.dialogAvatarImage).contains("avatar-laranja.png"));
        create.avatarDialog.findViewById(R.id.confirmButton).performClick();
        assertFalse(create.avatarDialog.isShowing());
        // Confirming closes the dialog and keeps the chosen photo's id, 4.
        assertEquals(4, create.selectedAvatarId);

        create.findViewById(R.id.createButton).performClick();
        // With an avatar chosen, the next check is the name's minimum length of three characters.
        assertEquals("Seu nome de Perfil deve ter no minimo 3 caracteres", toast());
        ((EditText) create.findViewById(R.id.nameInput)).setText("Kids");
        create.findViewById(R.id.typeOneCard).performClick();
        ((SwitchCompat) create.findViewById(R.id.pinSwitch)).setChecked(true);
        ((EditText) create.findViewById(R.id.pinInput)).setText("12");
        create.findViewById(R.id.createButton).performClick();
        // A two-digit PIN is refused because it must have four digits.
        assertEquals("Seu Pin deve ter 4 digitos", toast());

        ((EditText) create.findViewById(R.id.pinInput)).setText("1234");
        create.findViewById(R.id.createButton).performClick();
        // A one-element array lets the lambda store the intent it polls for, since a lambda can
        // only use effectively final locals.
        Intent[] next = new Intent[1];
        // Creation answers asynchronously, so the next start is polled for instead of read once.
        waitUntil(() -> (next[0] = nextStarted()) != null);
        assertEquals(ProfileSelectActivity.class.getName(), next[0].getComponent().getClassName());
        JsonObject stored = server.find("profiles", "name", "Kids");
        // The stored row carries the confirmed photo id and the type set by typeOneCard.
        assertEquals("4", StubServer.text(stored, "photo_id"));
        assertEquals("1", StubServer.text(stored, "type"));

        // Three rows now: the seeded profile, the new one at row 1 and the add slot.
        ProfileSelectActivity again = profiles(next[0], 3);
        // The latest dialog's pinLabel shows the new profile's PIN, 1234.
        assertEquals("1234", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.pinLabel)).getText().toString());
        assertEquals("Kids", name(again.findViewById(R.id.profileList), 1));
    }

    @Test
    public void theCreateScreensAvatarCategoriesShowTheirOwnPhotos() throws Exception {
        addPhotosToTheSecondCategory();
        // Opens the create screen with the enlarged second category from
        // addPhotosToTheSecondCategory.
        ProfileCreateActivity create = Robolectric.buildActivity(ProfileCreateActivity.class).setup().get();
        create.findViewById(R.id.avatarPickerArea).performClick();
        waitUntil(() -> create.characterRecycler.getChildCount() == 3);
        chipsSwapTheGridsPhotos(create.avatarDialog, create.characterRecycler);
    }

    @Test
    public void editsAProfileInManageMode() throws Exception {
        addPhotosToTheSecondCategory();
        ProfileSelectActivity select = profiles(new Intent(app, ProfileSelectActivity.class), 2);
        // In manage mode a tap on a row opens the edit screen for that profile instead of choosing
        // it.
        select.findViewById(R.id.btn_manage).performClick();
        row(select.findViewById(R.id.profileList), 0).performClick();
        ProfileEditActivity edit = Robolectric.buildActivity(ProfileEditActivity.class, nextStarted()).setup().get();
        assertEquals("Ana", ((EditText) edit.findViewById(R.id.nameInput)).getText().toString());

        edit.findViewById(R.id.changePhotoView).performClick();
        waitUntil(() -> edit.photoRecycler.getChildCount() == 3);
        // Runs the same category swap check on the edit screen's dialog and grid.
        chipsSwapTheGridsPhotos(edit.avatarDialog, edit.photoRecycler);
        // The third photo of the first category has id 3, which btnApply then keeps as
        // selectedPhotoId.
        row(edit.photoRecycler, 2).findViewById(R.id.profile_photo_card).performClick();
        edit.avatarDialog.findViewById(R.id.btnApply).performClick();
        assertEquals(3, edit.selectedPhotoId);

        // Reopened, the dialog shows the applied photo and the server's categories once.
        server.table("photos").add(server.table("photos").get(1).deepCopy());
        edit.findViewById(R.id.changePhotoView).performClick();
        RecyclerView categories = edit.avatarDialog.findViewById(R.id.categoryRecycler);
        // Waiting for at least three and then asserting exactly three catches categories appended
        // again on top of the ones from the first opening.
        waitUntil(() -> categories.getAdapter().getItemCount() >= 3);
        assertEquals(3, categories.getAdapter().getItemCount());
        // The reopened dialog previews the photo applied earlier, not the first photo of the grid.
        assertTrue(glideModel(edit.dialogPhotoView).contains("avatar-verde.png"));
        edit.avatarDialog.findViewById(R.id.btnClose).performClick();

        ((EditText) edit.findViewById(R.id.nameInput)).setText("Ana Maria");
        ((SwitchCompat) edit.findViewById(R.id.pinSwitch)).setChecked(true);
        ((EditText) edit.findViewById(R.id.pinInput)).setText("4321");
        edit.findViewById(R.id.saveButton).performClick();
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = nextStarted()) != null);
        // Saving writes the applied photo id and the new PIN to the profile row with id 1.
        JsonObject stored = server.find("profiles", "id", "1");
        assertEquals("3", StubServer.text(stored, "photo_id"));
        assertEquals("4321", StubServer.text(stored, "pin"));

        ProfileSelectActivity again = profiles(next[0], 2);
        // The latest dialog's pinLabel shows the changed PIN, 4321.
        assertEquals("4321", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.pinLabel)).getText().toString());
        assertEquals("Ana Maria", name(again.findViewById(R.id.profileList), 0));
    }

    @Test
    public void showsAPublicProfileFromTheServerAndTheMessageOffline() throws Exception {
        // One rating by profile 1 is added so the profile page has a comment to show.
        JsonObject rating = new JsonObject();
        rating.addProperty("rating_id", "9");
        rating.addProperty("video_id", "1");
        rating.addProperty("user_id", "1");
        rating.addProperty("profile_id", "1");
        rating.addProperty("name", "Ana");
        rating.addProperty("image_url", server.base + "/media/avatar.png");
        rating.addProperty("rating", 4.0);
        rating.addProperty("comment", "Ótimo filme");
        rating.addProperty("date", "2026-12-01");
        server.table("ratings").add(rating);

        // user_id and profile_id say whose page to open, and owner is set to true.
        Intent intent = new Intent(app, ProfileUserActivity.class).putExtra("user_id", "1").putExtra("profile_id", "1").putExtra("owner", true);
        ProfileUserActivity screen = Robolectric.buildActivity(ProfileUserActivity.class, intent).setup().get();
        TextView name = screen.findViewById(R.id.displayName);
        // The page fills asynchronously, so the name is polled for before anything is checked.
        waitUntil(() -> name.getText().length() > 0);
        assertEquals("Ana", name.getText().toString());
        assertEquals("@anasouza", ((TextView) screen.findViewById(R.id.usernameText)).getText().toString());
        assertEquals("1", ((TextView) screen.findViewById(R.id.statOneCount)).getText().toString());
        assertEquals("O Último Farol", screen.findViewById(R.id.thumb1).getContentDescription());
        assertEquals(View.GONE, screen.findViewById(R.id.lockedCard).getVisibility());
        RecyclerView ratings = screen.findViewById(R.id.profileList);
        // The ratings list shares the profileList id and shows the added comment in its first row.
        assertEquals("Ótimo filme", ((TextView) row(ratings, 0).findViewById(R.id.comment_text)).getText().toString());

        // Clearing the active network makes the next screen start without a connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // A second page started offline shows the no_connection toast.
        Robolectric.buildActivity(ProfileUserActivity.class, intent).setup();
        assertEquals(app.getString(R.string.no_connection), toast());
        // A pull offline stops its spinner.
        SwipeRefreshLayout swipe = screen.findViewById(R.id.refreshLayout);
        swipe.setRefreshing(true);
        // SwipeRefreshLayout has no public getter for its listener, so the mListener field is read
        // reflectively and called just as a pull would call it on the first page, now offline.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        assertFalse(swipe.isRefreshing());
    }
}
