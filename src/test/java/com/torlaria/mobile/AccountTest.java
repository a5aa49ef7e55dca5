/*
 * Runs the account, settings, subscription, plan-purchase and device screens under Robolectric
 * against a stub server, and checks both what each screen shows and what changes in the server's
 * JSON tables. setUp gives every test a new server, prepares and signs in the app through
 * TestSupport, and keeps the first user's row. Tests edit that row before opening a screen to
 * steer the server's replies, then read it afterwards to see the effect. Replies arrive
 * asynchronously, so each step waits with waitUntil for a visible result such as a text, a toast
 * or a started intent.
 */
package com.torlaria.mobile;

import static com.torlaria.mobile.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.api.model.PackageInfo2;
import app.database.DatabaseHelper;
import app.ui.AppUtils;
import network.ApiClient;
import okhttp3.Dns;
import okhttp3.dnsoverhttps.DnsOverHttps;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The user row is the live object in the server's users table, so writes to it change later
     * replies, and the server's own writes show up in it.
     */
    private StubServer server;
    private Application app;
    private JsonObject user;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        app = RuntimeEnvironment.getApplication();
        TestSupport.storeConfig(app, server);
        TestSupport.signIn(app, server);
        user = server.table("users").get(0).getAsJsonObject();
    }

    /**
     * Reads the latest toast's text through the toast_text view of its custom layout, so it
     * assumes the app's toasts use that layout; it returns null when no toast has been shown since
     * the last reset.
     */
    private static String toast() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    /**
     * Turns non-breaking spaces into plain ones, so expected texts such as prices after the
     * currency sign can be written with ordinary spaces.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString().replace('\u00a0', ' ');
    }

    private static String text(Activity screen, int id) {
        return text(screen.findViewById(android.R.id.content), id);
    }

    private static void type(View root, int id, String value) {
        ((EditText) root.findViewById(id)).setText(value);
    }

    /**
     * Each call removes the intent it returns, so started activities must be read in order; it
     * returns null when none is pending.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Clicks a view and waits until the latest toast reads the text. */
    private static void clickUntilToast(View view, String expected) throws InterruptedException {
        // Resetting first stops an older toast with the same text from ending the wait before this
        // click's own reply arrives.
        ShadowToast.reset();
        view.performClick();
        waitUntil(() -> expected.equals(toast()));
    }

    /** The row at the position, once the list has it, laid out on a tall page (the screen is small). */
    private static View row(RecyclerView list, int position) throws InterruptedException {
        // Rows exist only after the asynchronous reply fills the adapter; without this wait,
        // getChildAt would return null.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        return laidOut(list, position);
    }

    private static View laidOut(RecyclerView list, int position) {
        // Measuring at 1080 by 5000 pixels lets the list create a child for every row, so the
        // child index equals the adapter position as long as nothing is scrolled.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list.getChildAt(position);
    }

    @Test
    public void accountShowsTheServersDetailsEditsThemAndDisablesTheAccount() throws Exception {
        // setup drives the activity to resumed; once the username appears, the profile reply has
        // been shown.
        AccountActivity screen = Robolectric.buildActivity(AccountActivity.class).setup().get();
        waitUntil(() -> text(screen, R.id.viewUsername).equals("anasouza"));
        assertEquals("ana@exemplo.com", text(screen, R.id.viewEmail));
        assertEquals("Feminino", text(screen, R.id.viewGender));
        assertEquals("15/04/1992", text(screen, R.id.viewDate));
        // Hidden because this account has a password; the next test removes it.
        assertEquals(View.GONE, screen.findViewById(R.id.layoutCreatePassword).getVisibility());

        screen.findViewById(R.id.layoutUsername).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog.getWindow().getDecorView(), R.id.editUsername, "ana souza");
        type(dialog.getWindow().getDecorView(), R.id.editPassword, "segredo123");
        // A username with a space is refused with a toast even though the password is right.
        clickUntilToast(dialog.findViewById(R.id.confirm), "O Nome de Usuário não pode ter espaços em branco");
        type(dialog.getWindow().getDecorView(), R.id.editUsername, "ana.souza");
        type(dialog.getWindow().getDecorView(), R.id.editPassword, "errada");
        // A valid username with the wrong current password is refused too.
        clickUntilToast(dialog.findViewById(R.id.confirm), "Senha atual incorreta");
        type(dialog.getWindow().getDecorView(), R.id.editPassword, "segredo123");
        // With both fields valid, the server row and the screen take the new name, and the dialog
        // closes.
        dialog.findViewById(R.id.confirm).performClick();
        waitUntil(() -> text(screen, R.id.viewUsername).equals("ana.souza"));
        assertEquals("ana.souza", StubServer.text(user, "username"));
        assertFalse(dialog.isShowing());

        screen.findViewById(R.id.layoutEmail).performClick();
        dialog = ShadowDialog.getLatestDialog();
        type(dialog.getWindow().getDecorView(), R.id.editEmail, "ana@exemplo");
        type(dialog.getWindow().getDecorView(), R.id.editPassword, "segredo123");
        clickUntilToast(dialog.findViewById(R.id.confirm), "E-mail Invalido, tente novamente");
        // The invalid address never reached the server row.
        assertEquals("ana@exemplo.com", StubServer.text(user, "email"));

        screen.findViewById(R.id.layoutPassword).performClick();
        dialog = ShadowDialog.getLatestDialog();
        type(dialog.getWindow().getDecorView(), R.id.editNewPassword, "novaSenha1");
        type(dialog.getWindow().getDecorView(), R.id.editConfirmPassword, "novaSenha1");
        type(dialog.getWindow().getDecorView(), R.id.editPassword, "segredo123");
        clickUntilToast(dialog.findViewById(R.id.confirm), "Senha alterada com sucesso");
        // The server row now holds the new password, which the disable step below must then use.
        assertEquals("novaSenha1", StubServer.text(user, "password"));

        screen.findViewById(R.id.buttonDisableAccount).performClick();
        dialog = ShadowDialog.getLatestDialog();
        type(dialog.getWindow().getDecorView(), R.id.editPassword, "novaSenha1");
        type(dialog.getWindow().getDecorView(), R.id.editComment, "Não uso mais");
        dialog.findViewById(R.id.buttonDisable).performClick();
        // A one-element array lets the lambda keep the intent it polled, since a lambda can only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = nextStarted()) != null);
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        // Disabling marks the server row, empties the local user table, clears the login flag and
        // finishes the screen.
        assertEquals("disabled", StubServer.text(user, "state"));
        assertEquals(0, new DatabaseHelper(app).getUserCount());
        assertFalse(app.getSharedPreferences("login_status", Context.MODE_PRIVATE).getBoolean("login_status", true));
        assertTrue(screen.isFinishing());

        // Signing in again with the right password is refused for a disabled account, and no user
        // is stored.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login.getWindow().getDecorView(), R.id.email, "ana@exemplo.com");
        type(login.getWindow().getDecorView(), R.id.password, "novaSenha1");
        clickUntilToast(login.findViewById(R.id.signin), "Sua conta foi desativada");
        assertEquals(0, new DatabaseHelper(app).getUserCount());
    }

    @Test
    public void anAccountWithoutPasswordMustSetOneBeforeEditing() throws Exception {
        // With no password key and password_available set to false, the server describes an
        // account that has never set a password.
        user.remove("password");
        user.addProperty("password_available", false);
        AccountActivity screen = Robolectric.buildActivity(AccountActivity.class).setup().get();
        waitUntil(() -> screen.findViewById(R.id.layoutCreatePassword).getVisibility() == View.VISIBLE);
        // Until a password is set, editing the e-mail is blocked with a toast.
        clickUntilToast(screen.findViewById(R.id.layoutEmail), "Defina uma senha antes.");

        screen.findViewById(R.id.layoutCreatePassword).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog.getWindow().getDecorView(), R.id.editCreatePassword, "abc");
        type(dialog.getWindow().getDecorView(), R.id.editCreatePasswordConfirm, "abc");
        // Three characters fall below the six-character minimum that the toast names.
        clickUntilToast(dialog.findViewById(R.id.buttonCreatePassword), "A senha deve ter no minimo 6 caracteres");
        type(dialog.getWindow().getDecorView(), R.id.editCreatePassword, "minhaSenha");
        type(dialog.getWindow().getDecorView(), R.id.editCreatePasswordConfirm, "minhaSenha");
        clickUntilToast(dialog.findViewById(R.id.buttonCreatePassword), "Senha definida com sucesso");
        assertEquals("minhaSenha", StubServer.text(user, "password"));
        // Once the password is set, the create-password row hides itself.
        waitUntil(() -> screen.findViewById(R.id.layoutCreatePassword).getVisibility() == View.GONE);
    }

    @Test
    public void aRefusedProfileOrDeviceListStopsTheSpinnersWithTheMessage() throws Exception {
        // A token different from the app's own makes the server refuse the session, and the
        // spinner must still stop.
        user.addProperty("token", "outro-token");
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        waitUntil(() -> account.findViewById(R.id.loadingBar).getVisibility() == View.GONE);
        assertEquals("Sessão inválida, entre novamente", toast());

        user.addProperty("token", "ana-token-123456");
        // Makes device_list answer with HTTP 500, which the screen reports by its code.
        server.fail("device_list", 500);
        DevicesActivity devices = Robolectric.buildActivity(DevicesActivity.class).setup().get();
        waitUntil(() -> devices.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        assertEquals("Erro Código: 500", toast());
        SwipeRefreshLayout swipe = devices.findViewById(R.id.refresh_layout);
        swipe.setRefreshing(true);
        // setRefreshing does not call the listener, so the test takes it from the layout's private
        // mListener field and calls it as a pull would.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        waitUntil(() -> !swipe.isRefreshing());
        // Two requests, the first load and the refresh, show that the pull sent a new request
        // after the failure.
        assertEquals(2, server.requests("device_list"));
    }

    @Test
    public void settingsStoreTheChoicesAndSaveAdultContentOnTheServer() throws Exception {
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SharedPreferences push = app.getSharedPreferences("push", Context.MODE_PRIVATE);
        assertEquals("contato@torlaria.local", text(screen, R.id.email_location));

        screen.findViewById(R.id.ffmpeg).performClick();
        screen.findViewById(R.id.subtitles).performClick();
        // Each getBoolean default is the opposite of the expected value, so an assert fails if the
        // click never wrote the key.
        assertFalse(push.getBoolean("ffmpeg", true));
        assertTrue(push.getBoolean("subtitles", false));
        screen.findViewById(R.id.notification).performClick();
        assertTrue(push.getBoolean("status", false));
        // Turning notifications on also opens the system's notification settings for the app.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, nextStarted().getAction());

        screen.findViewById(R.id.layout_layout).performClick();
        // One tap moves episode_layout to 1, and the label follows.
        assertEquals(1, push.getInt("episode_layout", 2));
        assertEquals("Layout Atual: Vertical", text(screen, R.id.layout_location));
        screen.findViewById(R.id.dns_layout).performClick();
        androidx.appcompat.app.AlertDialog dns = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the third entry, position 2, and that index is what gets stored as dns_id.
        dns.getListView().performItemClick(null, 2, 2);
        dns.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle runs the work that the button posted to the main looper, so the stored choice and
        // the label are in place before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, push.getInt("dns_id", 0));
        assertEquals("DNS Atual: Google (8.8.8.8)", text(screen, R.id.dns_location));
        // The app's client now resolves names through that option's server; the API's address needs none.
        assertEquals("https://dns.google/dns-query", ((DnsOverHttps) ApiClient.getHttpClient(app).dns()).url().toString());

        screen.findViewById(R.id.terms_layout).performClick();
        assertEquals(TermsActivity.class.getName(), nextStarted().getComponent().getClassName());
        screen.findViewById(R.id.dmca_layout).performClick();
        Intent dmca = nextStarted();
        assertEquals(TermsActivity.class.getName(), dmca.getComponent().getClassName());
        // The DMCA page reuses TermsActivity, with a url extra built from the server's base
        // address.
        assertEquals(server.base + "/site/dmca", dmca.getStringExtra("url"));

        screen.findViewById(R.id.adult_content).performClick();
        // The restart dialog appears once the change is saved, and after that both the server row
        // and the local user have adult content turned on.
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnRestart) != null);
        assertTrue(user.get("adult_content").getAsBoolean());
        assertTrue(new DatabaseHelper(app).getUser().isAdultContent());

        screen.findViewById(R.id.dns_layout).performClick();
        dns = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        dns.getListView().performItemClick(null, 0, 0);
        dns.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing entry 0 rebuilds the client without a resolver, so it falls back to OkHttp's
        // system DNS.
        assertSame(Dns.SYSTEM, ApiClient.getHttpClient(app).dns());
    }

    @Test
    public void subscriptionsShowTheHistoryApplyACouponAndCancel() throws Exception {
        // Adds two subscriptions; the test expects the first to be listed as the active Plus and
        // the second as the cancelled Básico.
        server.subscribe("1", "2", 30);
        server.subscribe("1", "1", -5);
        DatabaseHelper db = new DatabaseHelper(app);
        PackageInfo2 plan = new PackageInfo2();
        plan.setPackageTitle("Plus");
        plan.setDisplays("2");
        plan.setPackageType("plus");
        // A local plan titled Plus backs the current-plan card that is checked below.
        db.clearPlans();
        db.insertPlan(plan);
        ActivityController<SubscriptionActivity> controller = Robolectric.buildActivity(SubscriptionActivity.class).setup();
        SubscriptionActivity screen = controller.get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        assertEquals("Ativado", text(row(list, 0), R.id._status));
        assertEquals("Plus", text(row(list, 0), R.id._name));
        assertEquals("Cancelado", text(row(list, 1), R.id._status));
        assertEquals("Básico", text(row(list, 1), R.id._name));
        assertEquals("Plus", text(screen, R.id.textTitle));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.card_plan).getVisibility());

        View cancel = row(list, 0).findViewById(R.id.btnCancel);
        cancel.performClick();
        android.app.AlertDialog confirm = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ShadowToast.reset();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming cancels the subscription on the server, and a toast announces it.
        waitUntil(() -> "Assinatura cancelada".equals(toast()));
        // Tapped again while its row is being removed, the button does nothing.
        int dialogs = ShadowDialog.getShownDialogs().size();
        cancel.performClick();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // The first subscription row on the server is now cancelled.
        assertEquals("cancelled", StubServer.text(server.table("subscriptions").get(0).getAsJsonObject(), "status"));
        // Waiting for a different instance from the controller shows that the screen recreated
        // itself after cancelling.
        waitUntil(() -> controller.get() != screen);
        SubscriptionActivity again = controller.get();
        assertEquals("Cancelado", text(row(again.findViewById(R.id.recyclerView), 0), R.id._status));

        View content = again.findViewById(android.R.id.content);
        type(content, R.id.coupon_input, "NATAL2020");
        // An expired code is refused, while a valid one activates a 10% discount on the next
        // subscription.
        clickUntilToast(again.findViewById(R.id.apply_coupon_button), "Cupom expirado");
        type(content, R.id.coupon_input, "BEMVINDO10");
        clickUntilToast(again.findViewById(R.id.apply_coupon_button), "Cupom ativado: 10% de desconto na próxima assinatura");
        // Exactly one activation is recorded, and the coupon creates no subscription.
        assertEquals(1, server.table("coupon_activations").size());
        assertEquals(2, server.table("subscriptions").size());
    }

    @Test
    public void aFailedHistoryLoadLeavesTheListToPullAgain() throws Exception {
        server.subscribe("1", "3", 30);
        // A wrong token makes the first history load fail.
        user.addProperty("token", "outro-token");
        SubscriptionActivity screen = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        SwipeRefreshLayout swipe = screen.findViewById(R.id.swipe_refresh);
        waitUntil(() -> swipe.getVisibility() == View.VISIBLE);
        // After the failure, the list is left visible with no spinner, so it can be pulled again.
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());

        user.addProperty("token", "ana-token-123456");
        SwipeRefreshLayout.OnRefreshListener refresh = ReflectionHelpers.getField(swipe, "mListener");
        refresh.onRefresh();
        // The spinner shows right after onRefresh, before the reply arrives.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.progressBar).getVisibility());
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // With the token restored, the reload lists the subscription added at the start.
        assertEquals("Premium", text(row(list, 0), R.id._name));
        assertEquals(View.VISIBLE, swipe.getVisibility());
    }

    @Test
    public void plansListTheAskedOnesAndTheirSettingsPriceDurationScreensAndCoupon() throws Exception {
        // The packages extra limits the list to the plans it names, here two.
        Intent open = new Intent(app, PurchasePlanActivity.class).putExtra("packages", "PLUS,PREMIUM");
        PurchasePlanActivity plans = Robolectric.buildActivity(PurchasePlanActivity.class, open).setup().get();
        RecyclerView list = plans.findViewById(R.id.recyclerPayment);
        assertEquals("Plus", text(row(list, 0), R.id.plan_name));
        assertEquals("Premium", text(row(list, 1), R.id.plan_name));
        assertEquals(2, list.getAdapter().getItemCount());
        row(list, 0).performClick();
        Intent settings = nextStarted();
        assertEquals(PurchasePlanSettingsActivity.class.getName(), settings.getComponent().getClassName());
        // Tapping a plan opens its settings, with the plan's id as a string extra.
        assertEquals("2", settings.getStringExtra("id"));

        PurchasePlanSettingsActivity screen = Robolectric.buildActivity(PurchasePlanSettingsActivity.class, settings).setup().get();
        waitUntil(() -> text(screen, R.id.total_price_label).equals("R$ 24,90"));
        assertEquals("O número de telas simultâneas muda o valor do plano", text(screen, R.id.banner_label));
        screen.findViewById(R.id.card_six_months).performClick();
        // Six months gives 6 × 24,90 = 149,40.
        waitUntil(() -> text(screen, R.id.total_price_label).equals("R$ 149,40"));
        screen.findViewById(R.id.card_displays3).performClick();
        // Three screens raise the six-month total to 185,40, an extra 36,00.
        waitUntil(() -> text(screen, R.id.total_price_label).equals("R$ 185,40"));
        // Plus stops at three screens, so the fourth is refused.
        clickUntilToast(screen.findViewById(R.id.card_displays4), "O plano Plus permite no máximo 3 telas");
        // Selects three screens again so the coupon below is applied to a known total, whatever
        // the refused tap did.
        screen.findViewById(R.id.card_displays3).performClick();

        type(screen.findViewById(android.R.id.content), R.id.coupon_input, "PREMIUM50");
        // A coupon limited to another plan is refused.
        clickUntilToast(screen.findViewById(R.id.coupon_button), "Este cupom não vale para o plano Plus");
        type(screen.findViewById(android.R.id.content), R.id.coupon_input, "bemvindo10");
        screen.findViewById(R.id.coupon_button).performClick();
        // The lower-case code is accepted: 10% of 185,40 is 18,54, which leaves 185,40 − 18,54 =
        // 166,86 as the total.
        waitUntil(() -> text(screen, R.id.total_price_label).equals("R$ 166,86"));
        assertEquals("R$ 18,54", text(screen, R.id.discount_price_label));
        assertEquals("R$ 185,40", text(screen, R.id.original_price_label));
    }

    @Test
    public void payingOpensThePaymentPageAndThePlanStaysUnpaid() throws Exception {
        Intent open = new Intent(app, PurchasePlanSettingsActivity.class).putExtra("id", "3");
        PurchasePlanSettingsActivity screen = Robolectric.buildActivity(PurchasePlanSettingsActivity.class, open).setup().get();
        View content = screen.findViewById(android.R.id.content);
        // Plan 3 starts at 34,90 for one screen and one month.
        waitUntil(() -> text(screen, R.id.total_price_label).equals("R$ 34,90"));
        View pay = screen.findViewById(R.id.pay_button);
        // Paying without choosing a method is refused.
        clickUntilToast(pay, "Escolha um Metodo de Pagamento");

        RecyclerView methods = screen.findViewById(R.id.methodList);
        row(methods, 0).performClick();
        assertEquals("Pix", text(screen, R.id.payment_method_label));
        // The first method asks for a CPF, so its field appears.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cpf_layout).getVisibility());
        clickUntilToast(pay, "Informe seu CPF");
        type(content, R.id.cpf_input, "1234567");
        // Seven digits are too few for a CPF.
        clickUntilToast(pay, "CPF Invalido");
        type(content, R.id.email_input, "ana@mail.com");
        type(content, R.id.cpf_input, "12345678901");
        // The eleven digits are masked as they are typed, into three groups of three followed by
        // the two check digits.
        assertEquals("123.456.789-01", text(screen, R.id.cpf_input));
        // An address other than the account's is refused here.
        clickUntilToast(pay, "E-mail invalido");
        type(content, R.id.email_input, "ana@exemplo.com");
        pay.performClick();
        Intent page = nextStarted();
        assertEquals(TermsActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("Pagando Plano: Premium", page.getStringExtra("title"));
        String url = page.getStringExtra("url");
        // The payment page opens in TermsActivity, titled with the plan name, and its URL carries
        // the method, plan, user, e-mail, masked CPF, screens and months.
        assertEquals(server.base + "/api/payment?method=pix&planid=3&userid=1&email=ana@exemplo.com&cpf=123.456.789-01&displays=1&duration=1", url);
        // Fetching that URL from the stub server returns a pending page with the price and records
        // the payment as pending.
        try (InputStream in = new URL(url).openStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html, html.contains("Pagamento pendente") && html.contains("R$ 34,90"));
        }
        assertEquals("pending", StubServer.text(server.table("payments").get(0).getAsJsonObject(), "status"));

        row(methods, 2).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.cpf_layout).getVisibility());
        pay.performClick();
        Intent external = nextStarted();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        // The third method hides the CPF field and opens the site's subscribe page in an outside
        // app, with the e-mail, plan name, screens and duration in the query.
        assertEquals(server.base + "/site/assinar?email=ana@exemplo.com&plano=Premium&telas=1&duracao=1", external.getDataString());

        row(methods, 1).performClick();
        pay.performClick();
        Intent processing = nextStarted();
        assertEquals(PaymentProcessing.class.getName(), processing.getComponent().getClassName());
        // The second method hands over to PaymentProcessing and finishes this screen.
        assertTrue(screen.isFinishing());

        PaymentProcessing tab = Robolectric.buildActivity(PaymentProcessing.class, processing).setup().get();
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // PaymentProcessing opens its url extra in a browser as soon as it starts.
        assertEquals(processing.getStringExtra("url"), browser.getDataString());
        tab.findViewById(R.id.continueButton).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Continuing returns to the main screen, and since nothing was paid, the server still has
        // no subscription.
        assertEquals(0, server.table("subscriptions").size());
    }

    @Test
    public void devicesShowTheTokenAndDisconnectOnlyOtherDevices() throws Exception {
        // The first device row uses this device's own Android ID, so the list marks it as the
        // current one.
        String own = AppUtils.getAndroidId(app);
        for (String[] device : new String[][]{{own, "Moto G"}, {"a1b2c3d4", "Smart TV Sala"}}) {
            JsonObject row = new JsonObject();
            row.addProperty("user_id", "1");
            row.addProperty("device_id", device[0]);
            row.addProperty("device_name", device[1]);
            row.addProperty("details", "Android 14");
            row.addProperty("platform", "android");
            row.addProperty("time", "10:30");
            row.addProperty("date", "01/12/2026");
            server.table("devices").add(row);
        }
        DevicesActivity screen = Robolectric.buildActivity(DevicesActivity.class).setup().get();
        TextView token = screen.findViewById(R.id.token_text);
        waitUntil(() -> token.getText().toString().equals("ana-token-123456"));
        // The token starts masked; the toggle reveals it, and the copy card puts it on the
        // clipboard.
        assertTrue(token.getTransformationMethod() instanceof PasswordTransformationMethod);
        screen.findViewById(R.id.toggle_card).performClick();
        assertFalse(token.getTransformationMethod() instanceof PasswordTransformationMethod);
        screen.findViewById(R.id.copy_card).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ana-token-123456", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        RecyclerView list = screen.findViewById(R.id.devices_list);
        assertEquals("Moto G (Atual)", text(row(list, 0), R.id.top_title));
        // The current device cannot be disconnected from its own list.
        clickUntilToast(row(list, 0), "Você não pode desconectar a si mesmo");
        row(list, 1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Desconectar Smart TV Sala?", text(dialog.getWindow().getDecorView(), R.id.top_title));
        dialog.findViewById(R.id.confirm_button).performClick();
        // After confirming, the row stays but is relabelled as disconnected, while the server
        // deletes the session.
        waitUntil(() -> text(laidOut(list, 1), R.id.top_title).equals("Smart TV Sala (Desconectado)"));
        assertEquals(1, server.table("devices").size());

        RecyclerView again = Robolectric.buildActivity(DevicesActivity.class).setup().get().findViewById(R.id.devices_list);
        // A freshly opened list shows only the remaining device.
        waitUntil(() -> again.getAdapter().getItemCount() == 1);

        // The disconnected device's next start signs it out; a new sign-in there starts anew.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        // The first splash start sends the removed device to login; after signing in again, the
        // second start goes to the main screen.
        for (Class<?> expected : new Class<?>[]{LoginActivity.class, MainActivity.class}) {
            Robolectric.buildActivity(SplashActivity.class).setup();
            Intent[] next = new Intent[1];
            waitUntil(() -> (next[0] = nextStarted()) != null);
            assertEquals(expected.getName(), next[0].getComponent().getClassName());
            TestSupport.signIn(app, server);
        }
    }
}
