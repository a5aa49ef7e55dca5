/*
 * Shows the page named by the launching intent's "url" extra in a full-screen WebView with
 * JavaScript enabled and a default WebChromeClient. The layout draws edge to edge, and insets are
 * applied to the container.
 */
package com.torlaria.mobile;

import app.ui.WindowInsetsHelper;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;

public class WebViewActivity extends AppCompatActivity {

    private RelativeLayout containerLayout;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Configuração da janela
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(R.layout.activity_web_view);

        containerLayout = findViewById(R.id.container);
        webView = findViewById(R.id.webView);

        // Inicializa os insets de janela
        WindowInsetsHelper.applyAllInsets(containerLayout);

        // Obter a URL personalizada do Intent
        String customUrl = getIntent().getStringExtra("url");

        // Configurar o WebView
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // Definir um WebChromeClient para o WebView
        webView.setWebChromeClient(new WebChromeClient());

        // Loads the extra exactly as passed; unlike TermsActivity, there is no default page.
        webView.loadUrl(customUrl);
    }
}
