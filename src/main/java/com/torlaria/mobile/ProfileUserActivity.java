/*
 * Shows one profile's page: name, username, four stat values, like state, a cover image, up to
 * five thumbnails and a list of ratings. onCreate reads user_id, profile_id and owner from the
 * intent and shows or hides the owner and visitor views. It then sets up the ratings list and
 * calls loadUserProfile when a connection exists, at start and again on pull-to-refresh.
 * loadUserProfile encrypts the two ids, requests the public profile, decrypts and parses the
 * reply, and on success fills the views and refills the ratings list that the adapter shares.
 */
package com.torlaria.mobile;

import api.service.ProfileApi;

import app.adapters.RatingAdapter;
import app.database.DatabaseHelper;
import items.RatingItem;

import app.api.model.ApiResponse;
import model.ProfileDetailsResponse;
import network.ApiClient;
import app.ui.ApiResult;
import app.ui.AppUtils;
import app.ui.NetworkChecker;
import app.ui.WindowInsetsHelper;
import app.ui.ToastHelper;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.view.WindowCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class ProfileUserActivity extends AppCompatActivity {

    private LinearLayout contentLayout;
    private ImageButton backButton, followButton, editButton, settingsButton;
    private TextView displayNameText, usernameText, statOneText, statTwoText, statThreeText, statFourText, likeButtonText;
    private ImageView coverImage, thumbnail1, thumbnail2, thumbnail3, thumbnail4, thumbnail5, likeIcon;
    private CardView lockedCard;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView contentList;
    /**
     * RatingAdapter is given this same list instance, so every load refills it in place instead of
     * replacing it.
     */
    private final List<RatingItem> ratings = new ArrayList<>();
    private RatingAdapter ratingAdapter;

    /**
     * Must run after setContentView. In this layout the ratings list is the view with the id
     * profileList.
     */
    private void bindViews() {
        contentLayout = findViewById(R.id.contentLayout);

        refreshLayout = findViewById(R.id.refreshLayout);
        displayNameText = findViewById(R.id.displayName);
        usernameText = findViewById(R.id.usernameText);
        statOneText = findViewById(R.id.statOneCount);
        coverImage = findViewById(R.id.coverImage);
        backButton = findViewById(R.id.backBtn);
        lockedCard = findViewById(R.id.lockedCard);
        likeButtonText = findViewById(R.id.likeBtn);
        likeIcon = findViewById(R.id.likeIcon);
        followButton = findViewById(R.id.followBtn);
        editButton = findViewById(R.id.editBtn);
        settingsButton = findViewById(R.id.settingsBtn);
        statTwoText = findViewById(R.id.statTwoCount);
        statThreeText = findViewById(R.id.statThreeCount);
        statFourText = findViewById(R.id.statFourCount);
        thumbnail1 = findViewById(R.id.thumb1);
        thumbnail2 = findViewById(R.id.thumb2);
        thumbnail3 = findViewById(R.id.thumb3);
        thumbnail4 = findViewById(R.id.thumb4);
        thumbnail5 = findViewById(R.id.thumb5);
        contentList = findViewById(R.id.profileList);
    }

    /**
     * Packs user_id and profile_id into one JSON object, encrypts it and sends it with
     * getPublicProfile. The reply is applied to the views on the main thread through the Retrofit
     * callback.
     */
    private void loadUserProfile(String user, String profile) {
        ProfileApi service = ApiClient.getInstance(this).create(ProfileApi.class);

        // If building the JSON throws, data stays empty and the request still goes out with it. If
        // encryption reports an error, the method returns before any request is made.
        String data = "";
        try {
            JSONObject json = new JSONObject();
            json.put("user_id", user);
            json.put("profile_id", profile);

            ApiResult result = ApiResult.encrypt(AppConfig.ivKey, json.toString());
            if (result.hasError()) return;

            data = result.getValue();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Call<ApiResponse> call = service.getPublicProfile(AppConfig.apiKey, data);
        call.enqueue(new Callback<>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                // Three checks each end in an error toast: a code other than 200, an outer status
                // other than success (its message is shown), and an inner parsed status other than
                // success. Both status checks ignore case.
                if (response.code() == 200) {
                    if (response.body().getStatus().equalsIgnoreCase("success")) {
                        ApiResult result = ApiResult.decrypt(AppConfig.ivKey, response.body().getData());
                        if (result.hasError()) {
                            new ToastHelper(ProfileUserActivity.this).showError(result.getError());
                            return;
                        }
                        // The decrypted text is parsed into ProfileDetailsResponse, and the fields
                        // below come straight from it.
                        ProfileDetailsResponse resp = new Gson().fromJson(result.getValue(), ProfileDetailsResponse.class);
                        if (resp.getStatus().equalsIgnoreCase("success")) {

                            displayNameText.setText(resp.getName());
                            usernameText.setText(resp.getUsername());
                            statOneText.setText(resp.getStatOne());
                            statTwoText.setText(resp.getStatTwo());
                            statThreeText.setText(resp.getStatThree());
                            statFourText.setText(resp.getStatFour());

                            // The like state sets the label and the icon together. A liked profile
                            // gets the unlike label with the dislike icon; otherwise it gets the
                            // like label with the like icon.
                            if (resp.isLiked()) {
                                likeButtonText.setText("Descurtir");
                                likeIcon.setImageResource(R.drawable.ic_dislike);
                            } else {
                                likeButtonText.setText("Curtir");
                                likeIcon.setImageResource(R.drawable.ic_like);
                            }

                            // A cover whose URL contains .gif loads as an animated GIF, and any
                            // other cover loads as a bitmap. On Android 7.0 (N) and earlier the
                            // GIF is also decoded at 130 by 80 pixels before the center crop.
                            if (resp.getCoverUrl().contains(".gif")) {
                                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                                    // The application context ties the Glide load to the app
                                    // rather than this activity. The same drawable serves as
                                    // placeholder and as error image.
                                    Glide.with(ProfileUserActivity.this.getApplicationContext()).asGif().load(Uri.parse(resp.getCoverUrl())).diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .placeholder(R.drawable.placeholder_iso).error(R.drawable.placeholder_iso)
                                            .centerCrop().override(130, 80).into(coverImage);
                                } else {
                                    Glide.with(ProfileUserActivity.this.getApplicationContext()).asGif().load(Uri.parse(resp.getCoverUrl())).diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .placeholder(R.drawable.placeholder_iso).error(R.drawable.placeholder_iso)
                                            .centerCrop().into(coverImage);
                                }
                            } else {
                                Glide.with(ProfileUserActivity.this.getApplicationContext()).asBitmap().load(Uri.parse(resp.getCoverUrl())).diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .placeholder(R.drawable.placeholder_iso).error(R.drawable.placeholder_iso)
                                        .centerCrop().into(coverImage);
                            }

                            // A thumbnail is filled only when its name is not empty. Its image URL
                            // then loads as a GIF and the name becomes its content description.
                            // When the name is empty, that thumbnail keeps whatever it showed
                            // before, including an image from an earlier load.
                            if (!resp.getThumbOneName().isEmpty()) {
                                Glide.with(ProfileUserActivity.this.getApplicationContext()).asGif().load(Uri.parse(resp.getThumbOneImage())).diskCacheStrategy(DiskCacheStrategy.ALL).into(thumbnail1);
                                thumbnail1.setContentDescription(resp.getThumbOneName().toString());
                            }
                            if (!resp.getThumbTwoName().isEmpty()) {
                                Glide.with(ProfileUserActivity.this.getApplicationContext()).asGif().load(Uri.parse(resp.getThumbTwoImage())).diskCacheStrategy(DiskCacheStrategy.ALL).into(thumbnail2);
                                thumbnail2.setContentDescription(resp.getThumbTwoName().toString());
                            }
                            if (!resp.getThumbThreeName().isEmpty()) {
                                Glide.with(ProfileUserActivity.this.getApplicationContext()).asGif().load(Uri.parse(resp.getThumbThreeImage())).diskCacheStrategy(DiskCacheStrategy.ALL).into(thumbnail3);
                                thumbnail3.setContentDescription(resp.getThumbThreeName().toString());
                            }
                            if (!resp.getThumbFourName().isEmpty()) {
                                Glide.with(ProfileUserActivity.this.getApplicationContext()).asGif().load(Uri.parse(resp.getThumbFourImage())).diskCacheStrategy(DiskCacheStrategy.ALL).into(thumbnail4);
                                thumbnail4.setContentDescription(resp.getThumbFourName().toString());
                            }
                            if (!resp.getThumbFiveName().isEmpty()) {
                                Glide.with(ProfileUserActivity.this.getApplicationContext()).asGif().load(Uri.parse(resp.getThumbFiveImage())).diskCacheStrategy(DiskCacheStrategy.ALL).into(thumbnail5);
                                thumbnail5.setContentDescription(resp.getThumbFiveName().toString());
                            }
                            // The ratings are replaced rather than appended, so a refresh cannot
                            // duplicate rows.
                            ratings.clear();
                            ratings.addAll(resp.getRatings());
                            ratingAdapter.notifyDataSetChanged();
                        } else {
                            new ToastHelper(ProfileUserActivity.this).showError(resp.getMessage());
                        }
                    } else {
                        new ToastHelper(ProfileUserActivity.this).showError(response.body().getMessage());
                    }
                } else {
                    new ToastHelper(ProfileUserActivity.this).showError("Erro Código: " + response.code());
                }
                // Runs after the non-200 branch and after every branch of the 200 case that does
                // not return early, and stops the pull-to-refresh animation.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                // Called for network or conversion failures. It prints the stack trace, shows the
                // message and stops the refresh animation.
                t.printStackTrace();
                new ToastHelper(ProfileUserActivity.this).showError(t.getMessage());
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so that the layout inflates with it.
        AppUtils.applyTheme(this);
        super.onCreate(savedInstanceState);

        // Content draws behind the system bars, and applyInsets on contentLayout then handles the
        // insets.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(R.layout.activity_user_profile);
        // Must come after setContentView, because bindViews looks up views in the inflated layout.
        bindViews();

        WindowInsetsHelper.applyInsets(contentLayout);

        // Logs a select_content event that names this screen.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "id");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "profile_user_activity");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "activity");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        // Missing extras give null ids and owner false, so the screen falls back to the visitor
        // layout.
        final String user = getIntent().getStringExtra("user_id");
        final String profile = getIntent().getStringExtra("profile_id");
        final boolean owner = getIntent().getBooleanExtra("owner", false);

        // Owners see the edit button, while visitors see the locked card and the follow button
        // instead. The settings button is not changed here.
        lockedCard.setVisibility(owner ? View.GONE : View.VISIBLE);
        followButton.setVisibility(owner ? View.GONE : View.VISIBLE);
        editButton.setVisibility(owner ? View.VISIBLE : View.GONE);

        // The list under the thumbnails holds the profile's ratings; a row opens its rater's
        // profile, as on the details screen.
        DatabaseHelper session = new DatabaseHelper(this);
        contentList.setLayoutManager(new LinearLayoutManager(this));
        // Besides the list, the adapter gets the current profile id and user id from the local
        // database. Both a stored profile and a stored user must exist before this screen opens.
        ratingAdapter = new RatingAdapter(this, getApplicationContext(), ratings, session.getProfile().getId(), session.getUser().getUserId());
        contentList.setAdapter(ratingAdapter);

        // Pull-to-refresh clears the list's child views first, then reloads only when a connection
        // is available; offline it stops and shows the no-connection message.
        refreshLayout.setOnRefreshListener(() -> {
            contentList.removeAllViews();
            if (new NetworkChecker(ProfileUserActivity.this).isConnected()) {
                loadUserProfile(user, profile);
            } else {
                refreshLayout.setRefreshing(false);
                new ToastHelper(ProfileUserActivity.this).showError(getString(R.string.no_connection));
            }
        });

        // Back closes only this screen and returns to whatever opened it.
        backButton.setOnClickListener(v -> finish());

        // The first load also needs a connection; when offline, the no-connection message is shown
        // and the views keep their layout defaults.
        if (new NetworkChecker(this).isConnected()) {
            loadUserProfile(user, profile);
        } else {
            new ToastHelper(this).showError(getString(R.string.no_connection));
        }

        thumbnail1.setOnClickListener(view -> {
        });

        thumbnail2.setOnClickListener(view -> {
        });

        thumbnail3.setOnClickListener(view -> {
        });

        thumbnail4.setOnClickListener(view -> {
        });

        thumbnail5.setOnClickListener(view -> {
        });

        editButton.setOnClickListener(view -> Toast.makeText(ProfileUserActivity.this, "EM BREVE...", Toast.LENGTH_SHORT).show());

        lockedCard.setOnClickListener(view -> Toast.makeText(ProfileUserActivity.this, "EM BREVE...", Toast.LENGTH_SHORT).show());

        followButton.setOnClickListener(view -> Toast.makeText(ProfileUserActivity.this, "EM BREVE...", Toast.LENGTH_SHORT).show());

        settingsButton.setOnClickListener(view -> Toast.makeText(ProfileUserActivity.this, "EM BREVE...", Toast.LENGTH_SHORT).show());
    }
}
