/*
 * Robolectric tests cover the ways into the app against the stub server: e-mail and password
 * login, token login, sign-in through FirebaseUI providers, sign-up, password reset, the terms
 * page and the splash screen's routing. Unlike ProfilesTest, setUp only stores the config, so each
 * test starts signed out. Every successful path ends in assertSignedInAs, which checks the started
 * profile screen, the stored user and plan, login_status and the server's device row. answerSignIn
 * plays FirebaseUI's part by taking the for-result request the screen started and sending back a
 * result, and failures are set up with server.fail or the server's seed flags before the step that
 * meets them.
 */
package com.torlaria.mobile;

import static com.torlaria.mobile.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.ErrorCodes;
import com.firebase.ui.auth.IdpResponse;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.database.DatabaseHelper;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private StubServer server;
    private Application app;
    private DatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own stub server; its tables, seed and failures can be changed between
        // steps.
        server = TestSupport.server();
        app = RuntimeEnvironment.getApplication();
        db = new DatabaseHelper(app);
        // Only the config is stored here, so the app points at the stub but has no signed-in user.
        TestSupport.storeConfig(app, server);
    }

    private Intent started() throws InterruptedException {
        // A one-element array lets the polling lambda keep the intent it took, since lambdas can
        // only use effectively final locals.
        Intent[] next = new Intent[1];
        // Screens start the next activity after an asynchronous answer, so the start is polled
        // for; each poll removes what it reads.
        waitUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    private static String toast() {
        // Returns null when no toast has been shown since the last ShadowToast.reset().
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        TextView text = toast.getView() != null ? toast.getView().findViewById(R.id.toast_text) : null;
        // Toasts built with the custom layout are read from toast_text, and plain ones through
        // Robolectric's recorded text.
        return text != null ? text.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** Clicks the view and waits for the toast with the text. */
    private static void clickForToast(View view, String text) throws InterruptedException {
        // Clearing toasts first keeps an earlier toast with the same text from satisfying the wait
        // before the click has had any effect.
        ShadowToast.reset();
        view.performClick();
        waitUntil(() -> text.equals(toast()));
    }

    private static void type(View parent, int id, String text) {
        ((EditText) parent.findViewById(id)).setText(text);
    }

    /** The state a finished sign-in leaves: the user and the plan stored, then the profile screen. */
    private void assertSignedInAs(String userId) throws InterruptedException {
        // The profile screen is the first activity started after sign-in, and the stored plan is
        // the free, inactive one.
        assertEquals(ProfileSelectActivity.class.getName(), started().getComponent().getClassName());
        assertEquals(userId, db.getUser().getUserId());
        assertEquals("free", db.getPlan().getPackageType());
        assertEquals("inactive", db.getPlan().getStatus());
        assertTrue(app.getSharedPreferences("login_status", Context.MODE_PRIVATE).getBoolean("login_status", false));
        // The stub's devices row under the fixed device id must be bound to the signed-in user.
        assertEquals(userId, StubServer.text(server.find("devices", "device_id", "5f2c9a7d31e04b68"), "user_id"));
    }

    @Test
    public void emailLoginGreetsRefusesAWrongPasswordAndSignsIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View signin = login.findViewById(R.id.signin);

        // Typing an e-mail alone makes the screen look the address up: an unknown one gives a
        // toast.
        type(login.getWindow().getDecorView(), R.id.email, "nova@exemplo.com");
        waitUntil(() -> "E-mail não cadastrado".equals(toast()));
        type(login.getWindow().getDecorView(), R.id.email, "ana@exemplo.com");
        TextView welcome = login.findViewById(R.id.txt_welcome);
        // A known address shows a greeting with the account's full name and its profile image.
        waitUntil(() -> welcome.getText().toString().equals("Bem vindo(a) de volta Ana Souza"));
        assertEquals(View.VISIBLE, login.findViewById(R.id.profile_image).getVisibility());

        type(login.getWindow().getDecorView(), R.id.password, "errada");
        // A wrong password gives the wrong_credentials toast, hides the progress dialog and leaves
        // the button clickable for another try.
        clickForToast(signin, app.getString(R.string.wrong_credentials));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(signin.isClickable());

        type(login.getWindow().getDecorView(), R.id.password, "segredo123");
        // With the right password the sign-in goes on to the state that assertSignedInAs checks.
        signin.performClick();
        assertSignedInAs("1");
    }

    @Test
    public void tokenLoginRefusesAShortTokenAndSignsIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.token_card).performClick();
        // Tapping the token card opens an AlertDialog holding the token field and the confirm
        // button.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View confirm = dialog.findViewById(R.id.btn_confirm);

        // The page link falls back to the page in the app when no browser takes it.
        shadowOf(app).checkActivities(true);
        dialog.findViewById(R.id.txt_links).performClick();
        shadowOf(app).checkActivities(false);
        assertEquals(server.base + "/site/login", started().getStringExtra("url"));

        // Five characters are refused as an invalid token before any request is made.
        type(dialog.getWindow().getDecorView(), R.id.edit_token, "abc12");
        clickForToast(confirm, "Token invalido");
        type(dialog.getWindow().getDecorView(), R.id.edit_token, "nada-disso");
        // A well-formed token the server doesn't know gives "Token não encontrado" and closes the
        // progress dialog.
        clickForToast(confirm, "Token não encontrado");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        type(dialog.getWindow().getDecorView(), R.id.edit_token, "ana-token-123456");
        // A known token signs in as user 1 and closes the token dialog.
        confirm.performClick();
        assertSignedInAs("1");
        assertFalse(dialog.isShowing());
    }

    /** The FirebaseUI screen the button opened, answered with the result. */
    private void answerSignIn(Activity activity, String provider, int resultCode, Intent result) {
        // Takes the request FirebaseUI would have handled and checks it is a sign-in offering the
        // expected provider first.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Also removes the next start recorded on the application, so started() afterwards sees
        // the screen opened after sign-in.
        shadowOf(app).getNextStartedActivity();
        assertEquals(AuthUI.ACTION_SIGN_IN, request.intent.getAction());
        assertEquals(provider, request.intent.getStringArrayListExtra(AuthUI.EXTRA_PROVIDERS).get(0));
        // Delivers the result code and intent as if the FirebaseUI screen had finished.
        shadowOf(activity).receiveResult(request.intent, resultCode, result);
    }

    @Test
    public void phoneSignInThroughFirebaseUiCreatesAndSignsInTheUser() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.phone_card).performClick();
        // A phone sign-in gives only a uid and a phone number, with no e-mail to match an account.
        answerSignIn(login, "phone", Activity.RESULT_OK, new Intent()
                .putExtra(IdpResponse.EXTRA_UID, "uid-phone-1").putExtra(IdpResponse.EXTRA_PHONE, "+5511912345678"));

        // The server creates a new user, id 4, holding that uid and phone number.
        assertSignedInAs("4");
        JsonObject user = server.find("users", "firebase_uid", "uid-phone-1");
        assertEquals("+5511912345678", StubServer.text(user, "phone"));
        assertEquals("4", StubServer.text(user, "user_id"));
        // No Firebase user is left signed in once the app's own sign-in is complete.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void cancelledOrFailedSignInsShowTheMessageGoogleFallsBackToTokenAndFacebookFindsTheAccount() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.facebook_card).performClick();
        // A cancel with no result intent shows "Cancelado".
        answerSignIn(login, "facebook.com", Activity.RESULT_CANCELED, null);
        assertEquals("Cancelado", ShadowToast.getTextOfLatestToast());

        login.findViewById(R.id.phone_card).performClick();
        // A cancel carrying FirebaseUI's NO_NETWORK error code shows the no-internet message
        // instead.
        answerSignIn(login, "phone", Activity.RESULT_CANCELED,
                new Intent().putExtra(IdpResponse.EXTRA_ERROR_CODE, ErrorCodes.NO_NETWORK));
        assertEquals("Sem Internet", ShadowToast.getTextOfLatestToast());

        // Play services answer "invalid" here, so Google goes to the token fallback at once.
        login.findViewById(R.id.google_card).performClick();
        AlertDialog fallback = ShadowAlertDialog.getLatestAlertDialog();
        // btn_continue on the fallback dialog closes it and opens the token dialog.
        fallback.findViewById(R.id.btn_continue).performClick();
        assertFalse(fallback.isShowing());
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.edit_token));

        // A Facebook account with a known e-mail signs into that account.
        login.findViewById(R.id.facebook_card).performClick();
        // The Facebook answer carries an e-mail the server already holds, so no new user is
        // created.
        answerSignIn(login, "facebook.com", Activity.RESULT_OK, new Intent().putExtra(IdpResponse.EXTRA_UID, "uid-fb-1")
                .putExtra(IdpResponse.EXTRA_EMAIL, "ana@exemplo.com").putExtra(IdpResponse.EXTRA_NAME, "Ana"));
        assertSignedInAs("1");
        // The existing user 1 now stores the Facebook uid.
        assertEquals("uid-fb-1", StubServer.text(server.find("users", "user_id", "1"), "firebase_uid"));
    }

    @Test
    public void failedLoginStepsCloseTheDialogAndFreeTheButton() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View signin = login.findViewById(R.id.signin);
        type(login.getWindow().getDecorView(), R.id.email, "ana@exemplo.com");
        type(login.getWindow().getDecorView(), R.id.password, "segredo123");

        // The plan check after the login answers an HTTP error: the user stays here.
        server.fail("check_user_subscription_status", 500);
        signin.performClick();
        // The progress dialog opened by the click is kept so later steps can check it is closed.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitUntil(() -> !progress.isShowing());
        assertTrue(signin.isClickable());
        // Nothing is started, so the user stays on the login screen.
        assertNull(shadowOf(app).getNextStartedActivity());

        // The server asks for a verification, whose integrity token can't be had here.
        server.seed.addProperty("integrity_required", true);
        // Clears the toast left by the first attempt so the wait below only matches this attempt's
        // message.
        ShadowToast.reset();
        signin.performClick();
        // Only the message's start is fixed, since the rest of the error text comes from the
        // failed verification.
        waitUntil(() -> toast() != null && toast().startsWith("Ocorreu um erro"));
        assertFalse(progress.isShowing());
        assertTrue(signin.isClickable());

        server.fail("login", 500);
        // A failing login request gives "Erro: 500" and again leaves the dialog closed and the
        // button clickable.
        clickForToast(signin, "Erro: 500");
        assertFalse(progress.isShowing());
        assertTrue(signin.isClickable());

        // The token path's request fails the same way and must also close the progress dialog.
        server.fail("login_token", 500);
        login.findViewById(R.id.token_card).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        type(dialog.getWindow().getDecorView(), R.id.edit_token, "ana-token-123456");
        clickForToast(dialog.findViewById(R.id.btn_confirm), "Erro: 500");
        assertFalse(progress.isShowing());
    }

    @Test
    public void aSocialSignInWithoutAnswerIsSentOnceAndThePickerOpensAgain() throws Exception {
        // A Facebook account the server answered with an error stays signed in; phone then asks
        // for a phone account.
        server.fail("firebase_auth", 500);
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        signUp.findViewById(R.id.cardFacebook).performClick();
        answerSignIn(signUp, "facebook.com", Activity.RESULT_OK, new Intent().putExtra(IdpResponse.EXTRA_UID, "uid-fb-2")
                .putExtra(IdpResponse.EXTRA_EMAIL, "bia@exemplo.com"));
        // A firebase_auth answer of 500 ends in "Erro Código: 500".
        waitUntil(() -> "Erro Código: 500".equals(toast()));
        signUp.findViewById(R.id.cardPhone).performClick();
        // The phone picker is then answered with a cancel.
        answerSignIn(signUp, "phone", Activity.RESULT_CANCELED, null);

        // This change to the failure setting comes before the firebase_auth requests that the
        // later steps count.
        server.fail("firebase_auth", 0);
        signUp.findViewById(R.id.cardFacebook).performClick();
        // After the Facebook tap, pickerOpensAgain checks the provider screen is started again and
        // no further firebase_auth request follows.
        pickerOpensAgain(signUp, "facebook.com");
        Intent phone = new Intent().putExtra(IdpResponse.EXTRA_UID, "uid-phone-2").putExtra(IdpResponse.EXTRA_PHONE, "+5511987654321");
        signUp.findViewById(R.id.cardPhone).performClick();
        // A successful phone answer must also end with the picker reopened and no request
        // repeated.
        answerSignIn(signUp, "phone", Activity.RESULT_OK, phone);
        pickerOpensAgain(signUp, "phone");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.phone_card).performClick();
        // The login screen's phone path is held to the same rule with the same phone answer.
        answerSignIn(login, "phone", Activity.RESULT_OK, phone);
        pickerOpensAgain(login, "phone");
    }

    /** Waits for the picker to open again, sees that no more requests follow, and backs out. */
    private void pickerOpensAgain(Activity activity, String provider) throws InterruptedException {
        // peekNextStartedActivityForResult leaves the request in place so answerSignIn can take it
        // below.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        // Counts firebase_auth requests, waits half a second and counts again: an equal count
        // means the answer was not sent again.
        int asked = server.requests("firebase_auth");
        long later = System.currentTimeMillis() + 500;
        waitUntil(() -> System.currentTimeMillis() > later);
        assertEquals(asked, server.requests("firebase_auth"));
        // Cancels the reopened picker so it is consumed before the next step.
        answerSignIn(activity, provider, Activity.RESULT_CANCELED, null);
    }

    /** Fills the sign-up form and its second step for the e-mail and submits them. */
    private AlertDialog submitSignUp(SignUpActivity signUp, String email) {
        View form = signUp.getWindow().getDecorView();
        type(form, R.id.inputNome, "Bruno Lima");
        type(form, R.id.inputEmail, email);
        type(form, R.id.inputUsername, "brunolima");
        signUp.findViewById(R.id.btnSubmit).performClick();
        AlertDialog extra = ShadowAlertDialog.getLatestAlertDialog();
        View fields = extra.getWindow().getDecorView();
        // The date goes in as bare digits; the field formats it with slashes.
        type(fields, R.id.inputDate, "15041994");
        extra.findViewById(R.id.cardFemin).performClick();
        type(fields, R.id.inputPassword, "senha123");
        type(fields, R.id.inputRePassword, "senha123");
        extra.findViewById(R.id.btnDialogSubmit).performClick();
        return extra;
    }

    @Test
    public void aSignUpTheServerAsksToVerifyOrWhosePlanCheckFailsEndsWithTheMessage() throws Exception {
        // With integrity_required in the seed the server asks for a verification the test run
        // can't complete.
        server.seed.addProperty("integrity_required", true);
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        AlertDialog extra = submitSignUp(signUp, "bruno@exemplo.com");
        Dialog progress = ShadowDialog.getLatestDialog();
        waitUntil(() -> toast() != null && toast().startsWith("Ocorreu um erro"));
        assertFalse(progress.isShowing());
        // The failed verification leaves no user stored for the address.
        assertNull(server.find("users", "email", "bruno@exemplo.com"));

        // Removes the verification demand and instead fails the plan check that follows sign-up.
        server.seed.remove("integrity_required");
        server.fail("check_user_subscription_status", 500);
        // Resubmits the same second-step dialog and expects "Erro Código: 500" with the progress
        // dialog closed.
        clickForToast(extra.findViewById(R.id.btnDialogSubmit), "Erro Código: 500");
        assertFalse(progress.isShowing());
    }

    @Test
    public void signUpChecksTheFormsRefusesATakenEmailAndSignsInTheNewUser() throws Exception {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        View form = signUp.getWindow().getDecorView();
        type(form, R.id.inputNome, "Bruno Lima");
        type(form, R.id.inputEmail, "ana@exemplo.com");
        type(form, R.id.inputUsername, "bruno lima");
        // A username with a space is refused before the second step opens.
        clickForToast(signUp.findViewById(R.id.btnSubmit), "Nome de Usuário não deve conter espaço");
        type(form, R.id.inputUsername, "brunolima");
        signUp.findViewById(R.id.btnSubmit).performClick();

        AlertDialog extra = ShadowAlertDialog.getLatestAlertDialog();
        View fields = extra.getWindow().getDecorView();
        View submit = extra.findViewById(R.id.btnDialogSubmit);
        type(fields, R.id.inputDate, "15042024");
        // The bare digits come back formatted with slashes.
        assertEquals("15/04/2024", ((EditText) extra.findViewById(R.id.inputDate)).getText().toString());
        // A birth year that makes the user younger than six is refused.
        clickForToast(submit, "Ano de nascimento invalido, você deve ter no minimo 6 anos");
        type(fields, R.id.inputDate, "15041994");
        // Once the date passes, the form asks for a gender.
        clickForToast(submit, "Selecione um Gênero");
        extra.findViewById(R.id.cardFemin).performClick();
        type(fields, R.id.inputPassword, "senha123");
        type(fields, R.id.inputRePassword, "senha124");
        // Differing passwords are refused before anything is sent.
        clickForToast(submit, "As senhas informadas não são iguais");
        type(fields, R.id.inputRePassword, "senha123");
        // The address already taken is only found at the final submit, which then closes the
        // progress dialog.
        clickForToast(submit, "Este e-mail já está cadastrado");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A new address reopens the second step, which is filled in again from the start.
        type(form, R.id.inputEmail, "bruno@exemplo.com");
        signUp.findViewById(R.id.btnSubmit).performClick();
        extra = ShadowAlertDialog.getLatestAlertDialog();
        fields = extra.getWindow().getDecorView();
        type(fields, R.id.inputDate, "15041994");
        extra.findViewById(R.id.cardFemin).performClick();
        type(fields, R.id.inputPassword, "senha123");
        type(fields, R.id.inputRePassword, "senha123");
        extra.findViewById(R.id.btnDialogSubmit).performClick();

        // The new user gets id 4 and is signed in.
        assertSignedInAs("4");
        JsonObject user = server.find("users", "email", "bruno@exemplo.com");
        assertEquals("brunolima", StubServer.text(user, "username"));
        // The stored user keeps the formatted date, gender 1 from the cardFemin card and the
        // password as typed.
        assertEquals("15/04/1994", StubServer.text(user, "date"));
        assertEquals("1", StubServer.text(user, "gender"));
        assertEquals("senha123", StubServer.text(user, "password"));
    }

    @Test
    public void passwordResetRefusesAnInvalidEmailAndShowsTheServersAnswer() throws Exception {
        PassResetActivity reset = Robolectric.buildActivity(PassResetActivity.class).setup().get();
        View button = reset.findViewById(R.id.resetButton);
        type(reset.getWindow().getDecorView(), R.id.emailField, "ana@exemplo");
        // An address without a domain suffix fails the format check before any request is made.
        clickForToast(button, "Por favor insira um e-mail válido");
        type(reset.getWindow().getDecorView(), R.id.emailField, "ninguem@exemplo.com");
        clickForToast(button, "E-mail não cadastrado");
        type(reset.getWindow().getDecorView(), R.id.emailField, "ana@exemplo.com");
        // A known address is answered with a confirmation naming it, and the server's
        // password_resets table gains one row.
        clickForToast(button, "Enviamos para ana@exemplo.com as instruções para criar uma nova senha");
        assertEquals(1, server.table("password_resets").size());
    }

    @Test
    public void termsShowTheGivenOrConfiguredPageAndOpenItInTheBrowser() throws Exception {
        // The url and title extras choose what the page loads and shows as its title.
        Intent intent = new Intent(app, TermsActivity.class).putExtra("url", server.base + "/site/dmca").putExtra("title", "DMCA");
        TermsActivity terms = Robolectric.buildActivity(TermsActivity.class, intent).setup().get();
        assertEquals("DMCA", terms.getSupportActionBar().getTitle());
        assertEquals(server.base + "/site/dmca", shadowOf((WebView) terms.findViewById(R.id.webView)).getLastLoadedUrl());
        // The browse menu item opens the same url in a browser through ACTION_VIEW.
        shadowOf(terms).clickMenuItem(R.id.action_browse_terms);
        Intent browser = started();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(server.base + "/site/dmca", browser.getDataString());

        // With no extras the page falls back to the configured terms page and the "Termos" title.
        terms = Robolectric.buildActivity(TermsActivity.class).setup().get();
        assertEquals("Termos", terms.getSupportActionBar().getTitle());
        assertEquals(server.base + "/site/termos", shadowOf((WebView) terms.findViewById(R.id.webView)).getLastLoadedUrl());
        shadowOf(terms).clickMenuItem(R.id.action_browse_terms);
        assertEquals(server.base + "/site/termos", started().getDataString());
    }

    @Test
    public void routerOpensTheMainScreenAndSignsOutBannedOrLoggedOutUsers() throws Exception {
        // A PIN on the seeded first profile makes the splash screen ask MainActivity for it.
        server.table("profiles").get(0).getAsJsonObject().addProperty("pin", "1234");
        TestSupport.signIn(app, server);
        // The splash screen checks the stored session with the server before choosing a screen.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent main = started();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("request_pin", false));

        // A banned user is signed out: the user is removed, both status preferences are false and
        // the login screen opens.
        server.find("users", "user_id", "1").addProperty("state", "banned");
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        assertEquals(0, db.getUserCount());
        assertFalse(app.getSharedPreferences("login_status", Context.MODE_PRIVATE).getBoolean("login_status", true));
        assertFalse(app.getSharedPreferences("profile_status", Context.MODE_PRIVATE).getBoolean("profile_status", true));

        // The user is reactivated and signed in again before the token is changed.
        server.find("users", "user_id", "1").addProperty("state", "active");
        TestSupport.signIn(app, server);
        // The server now holds a different token from the one stored locally, so the splash screen
        // signs the user out.
        server.find("users", "user_id", "1").addProperty("token", "outro-token");
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        assertEquals(0, db.getUserCount());
    }
}
