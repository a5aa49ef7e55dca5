/*
 * Landing screen that shows a title, subtitle and background image from the stored intro settings,
 * with buttons that open LoginActivity or SignUpActivity. onCreate reads IntroConfig through
 * DatabaseHelper, keeps separate portrait and landscape image URLs and loads the one that matches
 * the current orientation. onConfigurationChanged chooses again when the orientation changes
 * without the activity being recreated. loadImage sends URLs containing ".gif" to Glide as
 * animations and all other URLs to Picasso.
 */
package com.torlaria.mobile;

import app.ui.WindowInsetsHelper;

import app.database.DatabaseHelper;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class IntroActivity extends AppCompatActivity
{
    private RelativeLayout rootLayout;
    private ImageView backgroundImage;
    private TextView titleText;
    private TextView subtitleText;
    private Button loginButton;
    private Button signUpButton;
    /**
     * Stays null unless the settings provide a URL; a null value means no image is loaded for that
     * orientation.
     */
    private String landscapeImageUrl;
    private String portraitImageUrl;

    private void loadImage(ImageView imageView, String imageUrl)
    {
        // No image configured for this orientation
        if (imageUrl == null)
        {
            // Returning here leaves whatever the ImageView already shows, such as the image from
            // the other orientation.
            return;
        }

        // A substring check anywhere in the URL and case-sensitive. For example, "a.gif?s=2" goes
        // to Glide, while "a.GIF" goes to Picasso.
        if (imageUrl.contains(".gif"))
        {
            // Load GIF with Glide
            Glide.with(this)
                    .asGif()
                    .load(Uri.parse(imageUrl))
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .into(imageView);
        }
        else
        {
            // Load regular images with Picasso
            Picasso.get()
                    .load(Uri.parse(imageUrl))
                    .into(imageView);
        }
    }

    // Bind all views
    public void bindViews()
    {
        rootLayout = findViewById(R.id.root_layout);
        titleText = findViewById(R.id.title_text);
        subtitleText = findViewById(R.id.subtitle_text);
        backgroundImage = findViewById(R.id.background_image);
        loginButton = findViewById(R.id.login_button);
        signUpButton = findViewById(R.id.signup_button);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig)
    {
        // Runs only when the activity handles the change itself instead of being recreated;
        // otherwise onCreate chooses the image.
        super.onConfigurationChanged(newConfig);

        // Load appropriate orientation image when configuration changes
        String imageUrl = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
                ? landscapeImageUrl
                : portraitImageUrl;
        loadImage(backgroundImage, imageUrl);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(R.layout.activity_intro);

        // Bind views
        bindViews();

        WindowInsetsHelper.applyAllInsets(rootLayout);

        DatabaseHelper session = new DatabaseHelper(IntroActivity.this);
        // The fields are assigned only for non-null values, so a missing image keeps the field
        // null and loadImage skips it.
        if (session.getSettings().getIntroConfig().getPortraitImage() != null)
        {
            portraitImageUrl = session.getSettings().getIntroConfig().getPortraitImage();
        }

        if (session.getSettings().getIntroConfig().getLandscapeImage() != null)
        {
            landscapeImageUrl = session.getSettings().getIntroConfig().getLandscapeImage();
        }

        // A null or empty title or subtitle keeps the text from the layout.
        if (session.getSettings().getIntroConfig().getTitle() != null && !session.getSettings().getIntroConfig().getTitle().isEmpty())
        {
            titleText.setText(session.getSettings().getIntroConfig().getTitle());
        }

        if (session.getSettings().getIntroConfig().getSubtitle() != null && !session.getSettings().getIntroConfig().getSubtitle().isEmpty())
        {
            subtitleText.setText(session.getSettings().getIntroConfig().getSubtitle());
        }

        // Load appropriate image based on current orientation
        int orientation = getResources().getConfiguration().orientation;
        String imageUrl = orientation == Configuration.ORIENTATION_LANDSCAPE
                ? landscapeImageUrl
                : portraitImageUrl;
        loadImage(backgroundImage, imageUrl);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // The listeners are attached on every start; each call replaces the previous listener with
        // an equivalent one.
        loginButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent i = new Intent(IntroActivity.this, LoginActivity.class);
                // This activity is not finished, so pressing back on the login or sign-up screen
                // returns here.
                startActivity(i);
            }
        });

        signUpButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent i = new Intent(IntroActivity.this, SignUpActivity.class);
                startActivity(i);
            }
        });
    }
}
