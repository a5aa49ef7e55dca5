/*
 * Shows a web page in a WebView under a toolbar, falling back to the terms URL from stored
 * settings when no "url" extra is given. Three intent extras control the screen: "url" picks the
 * page, "title" sets the toolbar title (default "Termos") and "browser" picks the client. With no
 * "browser" extra, TermsWebViewClient keeps http links inside the view, follows intent links only
 * through their web fallback, and toggles the progress bar. A "browser" value containing "chrome"
 * installs a plain WebChromeClient instead. The menu opens the current page in an external app.
 */
package com.torlaria.mobile;

import app.database.DatabaseHelper;
import app.ui.AppUtils;
import app.ui.ToastHelper;
import app.ui.WindowInsetsHelper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.WindowCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.net.URISyntaxException;

public class TermsActivity extends AppCompatActivity {

    private RelativeLayout containerLayout;

    private ProgressBar progressBar;

    private WebView webView;

    private String pageUrl, pageTitle, browserMode;

    /**
     * Drives the activity's progressBar from page events and decides which navigations the WebView
     * may load.
     */
    public class TermsWebViewClient extends WebViewClient {

        /**
         * Holds the last URL passed to shouldOverrideUrlLoading; it is set before any scheme
         * check.
         */
        String lastUrl;

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Esconde a barra de progresso quando a página terminar de carregar
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Exibe a barra de progresso quando a página começar a carregar
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);

            // Hides the bar on any resource error so a failed page does not leave it spinning.
            progressBar.setVisibility(View.GONE);
        }

        /**
         * Returning false lets the WebView load the URL itself; returning true cancels it. An
         * intent link loads only its http or https browser_fallback_url, and any other scheme is
         * dropped with no action.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            lastUrl = url;

            // A página é aberta pela própria WebView
            if (url.startsWith("http") || url.startsWith("https")) {
                return false;
            }

            // Links "intent" carregam a URL alternativa, se houver
            else if (url.startsWith("intent")) {
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    String fallback = intent.getStringExtra("browser_fallback_url");
                    if (fallback != null) {
                        String scheme = Uri.parse(fallback).getScheme();
                        // A fallback with any other scheme is ignored.
                        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                            webView.loadUrl(fallback);
                        }
                    }
                } catch (URISyntaxException e) {
                }
                // Intent links are always consumed, whether or not a fallback was loaded or the
                // URI parsed.
                return true;
            }
            return true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Used only to supply the default terms URL when no "url" extra is given.
        DatabaseHelper session = new DatabaseHelper(getBaseContext());

        AppUtils.applyPlanTheme(this);
        super.onCreate(savedInstanceState);

        // Configuração da janela
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(R.layout.activity_terms);

        Toolbar toolbar = findViewById(R.id.toolbar_terms);
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorBackground));

        containerLayout = findViewById(R.id.container);

        // Inicializa os insets de janela
        WindowInsetsHelper.applyAllInsets(containerLayout);

        pageUrl = getIntent().getStringExtra("url");
        pageTitle = getIntent().getStringExtra("title");
        browserMode = getIntent().getStringExtra("browser");

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(pageTitle != null ? pageTitle : "Termos");

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "id");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "terms_activity");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "activity");
        // Logs a SELECT_CONTENT event named terms_activity each time the screen is created.
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        progressBar = findViewById(R.id.progress_terms);

        webView = findViewById(R.id.webView);
        // An empty or missing "browser" extra selects TermsWebViewClient. A value without "chrome"
        // sets neither client.
        if(browserMode == null || browserMode.isEmpty()) {
            webView.setWebViewClient(new TermsWebViewClient());
        }else {
            if (browserMode.toString().contains("chrome")) {
                webView.setWebChromeClient(new WebChromeClient());
            }
        }

        webView.getSettings().setJavaScriptEnabled(true);
        // The "url" extra wins; otherwise the terms URL comes from the stored settings.
        webView.loadUrl(pageUrl != null ? pageUrl : session.getSettings().getConfig().getTermsUrl());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Infla o menu na barra de ferramentas
        getMenuInflater().inflate(R.menu.terms_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_browse_terms:

                try {

                    // Abre a página no navegador
                    Intent launcher = new Intent(Intent.ACTION_VIEW);
                    // Opens whatever page the WebView currently shows, which may differ from the
                    // starting URL after navigation.
                    launcher.setData(Uri.parse(webView.getUrl()));
                    startActivity(launcher);

                }catch (Exception e){
                    ToastHelper helper = new ToastHelper(this);
                    helper.showErrorToast("Não foi possivel iniciar o navegador");
                }

                return true;

            case android.R.id.home:
                // Lógica para ação de navegação para trás
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
