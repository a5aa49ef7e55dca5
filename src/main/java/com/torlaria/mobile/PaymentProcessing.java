/*
 * Opens the payment page whose address comes in the intent's url extra in a Custom Tab, and stays
 * beneath it as a holding screen. When the user comes back, either the continue button or Back
 * starts MainActivity in a new, cleared task without animation and closes this screen, so no
 * screen of the payment flow is left to return to.
 */
package com.torlaria.mobile;

import app.ui.WindowInsetsHelper;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.view.WindowCompat;

public class PaymentProcessing extends AppCompatActivity {
    private RelativeLayout rootLayout;
    private Button continueButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_BaseApp);
        super.onCreate(savedInstanceState);

        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        setContentView(R.layout.activity_payment_processing);

        rootLayout = findViewById(R.id.root_layout);
        WindowInsetsHelper.applyAllInsets(rootLayout);

        // The tab is launched straight from onCreate, so it opens on top of this screen as soon as
        // the screen is created.
        String url = getIntent().getStringExtra("url");
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        // The tab hides its URL bar on scroll, shows the page title, offers no share action and
        // does not hand links to Instant Apps.
        builder.setUrlBarHidingEnabled(true);
        builder.setShowTitle(true);
        builder.setShareState(CustomTabsIntent.SHARE_STATE_OFF);
        builder.setInstantAppsEnabled(false);
        // The bookmarks/download button toggles exist only in newer browser releases than the one used.
        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.launchUrl(this, Uri.parse(url));

        continueButton = findViewById(R.id.continueButton);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PaymentProcessing.this, MainActivity.class);
                // NEW_TASK with CLEAR_TASK removes every activity in MainActivity's task before it
                // starts, so Back from MainActivity does not come back here.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back does the same as the continue button: after the default handling, MainActivity
        // starts in a cleared task and this screen finishes.
        super.onBackPressed();
        Intent intent = new Intent(PaymentProcessing.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
    }
}
