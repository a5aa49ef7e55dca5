/*
 * Lets the user edit one existing profile (name, avatar, one of two types and an optional PIN),
 * starting from values passed as intent extras, then sends the changes to the server. onCreate
 * fills the form from those extras and wires the listeners. Changing the photo opens a full-screen
 * dialog: loadAvatars refills the shared profileList for it, the choice is held in pendingPhotoId
 * and pendingPhotoUrl, and it is copied into selectedPhotoId only when applied. The save button
 * checks the form and calls saveProfile, which builds a JSON body, encrypts it with ApiResult,
 * posts it through ProfileApi and decrypts the reply. On success the app restarts at
 * ProfileSelectActivity in a cleared task.
 */
package com.torlaria.mobile;

import network.ApiClient;

import api.service.ProfileApi;

import app.adapters.CategoryAdapter;

import app.api.model.ApiResponse;
import app.api.model.ConfigResponse;
import app.api.model.ProfileItem;

import app.database.DatabaseHelper;

import app.ui.ApiResult;
import app.ui.AppUtils;
import app.ui.ToastHelper;
import app.ui.WindowInsetsHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.view.WindowCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Form state lives in fields. selectedPhotoId and selectedType are what save sends, while the
 * dialog fields are reassigned every time the avatar dialog opens.
 */
public class ProfileEditActivity extends AppCompatActivity {

    //BIND XML
    private RelativeLayout rootLayout;
    private ImageButton backButton;
    private ImageView headerImage;
    public LinearLayout progressLayout;
    public ImageView photoView;
    private EditText nameInput;
    private SwitchCompat pinSwitch;
    public LinearLayout pinLayout;
    private EditText pinInput;
    private CardView firstTypeCard, secondTypeCard;
    private View changePhotoView;
    private Button saveButton;

    //SETTINGS
    private DatabaseHelper session;
    /**
     * Avatar entries from the last successful fetch; it is cleared and refilled in place and is
     * the same object handed to each new CategoryAdapter.
     */
    private final List<ProfileItem> profileList = new ArrayList<>();
    /**
     * Id of the chosen avatar, first read from the profile_photo_id extra; 0 means none is chosen,
     * and save refuses to proceed with it.
     */
    public int selectedPhotoId = 0;
    /**
     * Profile type sent on save; the code only ever sets it to "0" or "1", matching the type card
     * last highlighted.
     */
    private String selectedType = "0";

    //MODAL AVATAR
    public AlertDialog avatarDialog;
    public ImageView dialogPhotoView;
    /**
     * Avatar id picked in the open dialog but not yet applied; it starts as selectedPhotoId when
     * the dialog opens and is reset to 0 on close or cancel.
     */
    public int pendingPhotoId = 0;
    /**
     * URL of the pending avatar; Apply is ignored while it is empty, and a ".gif" anywhere in it
     * selects GIF decoding.
     */
    public String pendingPhotoUrl = "";
    public TextView dialogNameText;
    public CategoryAdapter avatarAdapter;
    public RecyclerView photoRecycler;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The session exists before any listener can fire a request that reads the stored user's
        // id and token from it.
        session = new DatabaseHelper(this);

        //MODE
        AppUtils.applyPlanTheme(this);
        // The plan theme is applied before super.onCreate so that it is already in place when the
        // layout is inflated.
        super.onCreate(savedInstanceState);
        // Content is drawn behind the system bars, so the insets are applied to rootLayout below,
        // once bindViews has looked it up.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(R.layout.activity_profile_edit);

        //BIND XML
        bindViews();
        WindowInsetsHelper.applyAllInsets(rootLayout);

        //SETTINGS
        AppUtils.setPlanIcon(headerImage, this);
        // Logs a select_content analytics event each time this screen is created.
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle event = new Bundle();
        event.putString(FirebaseAnalytics.Param.ITEM_ID, "id");
        event.putString(FirebaseAnalytics.Param.ITEM_NAME, "profile_edit_activity");
        event.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "activity");
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, event);

        //VARS
        final String profileId = getIntent().getStringExtra("profile_id");

        //SETTINGS
        nameInput.setText(getIntent().getStringExtra("profile_name"));
        // The extras profile_photo_id, profile_photo_url, profile_type and profile_pin must all be
        // present, because a missing one throws on the calls below. A non-numeric photo id makes
        // parseInt throw NumberFormatException.
        selectedPhotoId = Integer.parseInt(getIntent().getStringExtra("profile_photo_id"));
        progressLayout.setVisibility(View.GONE);
        // A ".gif" anywhere in the URL selects animated decoding. Any other URL loads as a still
        // bitmap. Both are centre-cropped and show the placeholder while loading and on error.
        if (getIntent().getStringExtra("profile_photo_url").contains(".gif")) {
            if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.N) {
                Glide.with(this)
                        .asGif()
                        .load(Uri.parse(getIntent().getStringExtra("profile_photo_url")))
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .placeholder(R.drawable.profile_placeholder)
                        .error(R.drawable.profile_placeholder)
                        .centerCrop()
                        .into(photoView);
            } else {
                Glide.with(this)
                        .asGif()
                        .load(Uri.parse(getIntent().getStringExtra("profile_photo_url")))
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .placeholder(R.drawable.profile_placeholder)
                        .error(R.drawable.profile_placeholder)
                        .centerCrop()
                        .into(photoView);
            }
            photoView.setVisibility(View.VISIBLE);
        } else {
            Glide.with(this)
                    .asBitmap()
                    .load(Uri.parse(getIntent().getStringExtra("profile_photo_url")))
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .placeholder(R.drawable.profile_placeholder)
                    .error(R.drawable.profile_placeholder)
                    .centerCrop()
                    .into(photoView);
            photoView.setVisibility(View.VISIBLE);
        }

        //LISTENERS
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        changePhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAvatarDialog();
            }
        });

        // The card matching the profile_type extra is tinted with the plan colour. Any value other
        // than "0" (compared ignoring case) counts as type "1".
        if (getIntent().getStringExtra("profile_type").equalsIgnoreCase("0")) {
            firstTypeCard.setCardBackgroundColor(AppUtils.getPlanColor(this));
            selectedType = "0";
        } else {
            secondTypeCard.setCardBackgroundColor(AppUtils.getPlanColor(this));
            selectedType = "1";
        }
        // Tapping either type card records its type and tints one card green and the other faint,
        // so after any tap exactly one card looks selected.
        firstTypeCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedType = "0";
                firstTypeCard.setCardBackgroundColor(getResources().getColor(R.color.mobile_green));
                secondTypeCard.setCardBackgroundColor(getResources().getColor(R.color.white10));
            }
        });
        secondTypeCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedType = "1";
                firstTypeCard.setCardBackgroundColor(getResources().getColor(R.color.white10));
                secondTypeCard.setCardBackgroundColor(getResources().getColor(R.color.mobile_green));
            }
        });

        // A stored PIN of at least four characters turns the switch on and pre-fills the input.
        // The change listener is attached only afterwards, so the section is made visible here
        // directly.
        if (getIntent().getStringExtra("profile_pin").length() >= 4) {
            pinSwitch.setChecked(true);
            pinInput.setText(getIntent().getStringExtra("profile_pin"));
            pinLayout.setVisibility(View.VISIBLE);
        }

        pinSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    pinLayout.setVisibility(View.VISIBLE);
                } else {
                    // Turning the PIN off also clears its text, so save then sends an empty pin.
                    pinLayout.setVisibility(View.GONE);
                    pinInput.setText("");
                }
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order, and the first one that fails shows its error toast and
                // stops the save.
                if (selectedPhotoId == 0) {
                    new ToastHelper(ProfileEditActivity.this).showErrorToast("Você precisa Selecionar um Avatar");
                    return;
                }
                if (nameInput.getText().length() <= 0) {
                    new ToastHelper(ProfileEditActivity.this).showErrorToast("Seu nome de Perfil deve ter no minimo 3 caracteres");
                    return;
                }
                // With the PIN section visible, an empty PIN and a PIN of one to three characters
                // get different messages. For example, "12" passes this check and fails the next
                // one, while "1234" passes both.
                if (pinLayout.getVisibility() == View.VISIBLE && pinInput.getText().length() <= 0) {
                    new ToastHelper(ProfileEditActivity.this).showErrorToast("Informe um pin de 4 Digitos para Continuar");
                    return;
                }
                if (pinLayout.getVisibility() == View.VISIBLE && pinInput.getText().length() <= 3) {
                    new ToastHelper(ProfileEditActivity.this).showErrorToast("Seu Pin deve ter 4 digitos");
                    return;
                }
                // The photo id is sent as a string, so 17 becomes "17". profileId is the extra
                // read once when the screen was created.
                saveProfile(nameInput.getText().toString(), profileId, "" + selectedPhotoId, selectedType, pinInput.getText().toString());
            }
        });

    }

    /**
     * Must run after setContentView, since every lookup searches the inflated activity layout.
     */
    private void bindViews() {
        rootLayout = findViewById(R.id.rootLayout);
        backButton = findViewById(R.id.backButton);
        headerImage = findViewById(R.id.headerImage);
        progressLayout = findViewById(R.id.progressLayout);
        photoView = findViewById(R.id.photoView);
        nameInput = findViewById(R.id.nameInput);
        pinInput = findViewById(R.id.pinInput);
        firstTypeCard = findViewById(R.id.firstTypeCard);
        secondTypeCard = findViewById(R.id.secondTypeCard);
        pinSwitch = findViewById(R.id.pinSwitch);
        pinLayout = findViewById(R.id.pinLayout);
        changePhotoView = findViewById(R.id.changePhotoView);
        saveButton = findViewById(R.id.saveButton);
    }

    /**
     * Fetches the avatar list and puts it in profileList, the list the dialog's adapter shows.
     * If encryption reports an error, no request is made.
     */
    private void loadAvatars() {
        // The request body carries only the user id and is encrypted with the IV key from
        // AppConfig before being sent with the api key.
        ProfileApi profileApi = ApiClient.getClient(this).create(ProfileApi.class);
        String data = "";
        try {
            JSONObject json = new JSONObject();
            json.put("user_id", session.getUser().getId());

            // the request body is sent encrypted
            ApiResult apiResult = ApiResult.encrypt(AppConfig.ivKey, json.toString());
            if (apiResult.isError()) {
                return;
            }
            data = apiResult.getData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        profileApi.fetchPhotos(AppConfig.apiKey, data).enqueue(new Callback() {

            @Override
            public void onResponse(Call call, Response response) {
                // Only an HTTP 200 whose status is "success" is handled. Any other reply leaves
                // profileList unchanged and shows nothing.
                if (response.code() == 200) {
                    if (((ApiResponse) response.body()).getStatus().equalsIgnoreCase("success")) {
                        ApiResult apiResult = ApiResult.decrypt(AppConfig.ivKey, ((ApiResponse) response.body()).getData());
                        if (apiResult.isError()) {
                            new ToastHelper(ProfileEditActivity.this).showErrorToast(apiResult.getError());
                            return;
                        }

                        Gson gson = new Gson();
                        // Gson needs the parameterized ArrayList<ProfileItem> type to build
                        // ProfileItem objects; with a raw list type it would produce generic maps.
                        TypeToken<?> typeToken = TypeToken.getParameterized(ArrayList.class, ProfileItem.class);

                        List<ProfileItem> result = gson.fromJson(apiResult.getData(), typeToken.getType());
                        // The list is cleared and refilled rather than replaced, because the
                        // adapter was built around this very object.
                        profileList.clear();
                        profileList.addAll(result);
                        avatarAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // A network failure (no reply at all) shows the generic server-connection error.
                new ToastHelper(ProfileEditActivity.this).showErrorToast(getString(R.string.err_server_connect));
            }
        });
    }

    /**
     * Each call starts a fresh fetch and builds a new dialog, adapter and view references, so the
     * public dialog fields always point at the newest ones.
     */
    private void showAvatarDialog() {
        if (!profileList.isEmpty()) {
            avatarAdapter.notifyDataSetChanged();
        }
        // The fetch is asynchronous. Retrofit delivers its reply on a later main-thread callback,
        // after this method has created the new adapter, so that callback notifies the current
        // adapter.
        loadAvatars();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.fragment_main_modal_avatar, null);

        builder.setView(dialogView);
        avatarDialog = builder.create();

        avatarDialog.setCancelable(true);

        // The full-screen size is prepared here from a copy of the dialog's window attributes, but
        // it is applied only after show().
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(avatarDialog.getWindow().getAttributes());
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        avatarDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);

        ImageButton btnClose = dialogView.findViewById(R.id.btnClose);
        CardView cardDialog = dialogView.findViewById(R.id.cardDialog);
        cardDialog.setCardBackgroundColor(AppUtils.getPlanColor(this));

        CardView cardEdit = dialogView.findViewById(R.id.CardEdit);
        cardEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(ProfileEditActivity.this, "Em Breve", Toast.LENGTH_SHORT).show();
            }
        });

        dialogNameText = dialogView.findViewById(R.id.dialogNameText);
        dialogPhotoView = dialogView.findViewById(R.id.dialogPhotoView);

        dialogNameText.setText(nameInput.getText().toString());
        // The pending choice starts as the current avatar. The preview uses the intent's photo
        // URL, which Apply keeps up to date.
        pendingPhotoId = selectedPhotoId;
        if (getIntent().getStringExtra("profile_photo_url").contains(".gif")) {
            if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.N) {
                Glide.with(this).asGif()
                        .load(Uri.parse(getIntent().getStringExtra("profile_photo_url")))
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .placeholder(R.drawable.profile_placeholder)
                        .error(R.drawable.profile_placeholder)
                        .centerCrop()
                        .into(dialogPhotoView);
            } else {
                Glide.with(this).asGif()
                        .load(Uri.parse(getIntent().getStringExtra("profile_photo_url")))
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .placeholder(R.drawable.profile_placeholder)
                        .error(R.drawable.profile_placeholder)
                        .centerCrop()
                        .into(dialogPhotoView);
            }
        } else {
            Glide.with(this).asBitmap()
                    .load(Uri.parse(getIntent().getStringExtra("profile_photo_url")))
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .placeholder(R.drawable.profile_placeholder)
                    .error(R.drawable.profile_placeholder)
                    .centerCrop()
                    .into(dialogPhotoView);
        }

        Button btnApply = dialogView.findViewById(R.id.btnApply);

        // The category list scrolls horizontally, with stable ids and no item animator, so a
        // refill redraws items in place without animation.
        RecyclerView categoryRecycler = dialogView.findViewById(R.id.categoryRecycler);
        categoryRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        categoryRecycler.setHasFixedSize(false);
        categoryRecycler.setNestedScrollingEnabled(false);
        categoryRecycler.setItemAnimator(null);
        avatarAdapter = new CategoryAdapter(this, profileList, "edit");
        avatarAdapter.setHasStableIds(true);
        categoryRecycler.setAdapter(avatarAdapter);

        photoRecycler = dialogView.findViewById(R.id.photoRecycler);

        // Close discards the pending choice. dismiss() does not fire the cancel listener, so the
        // reset is done here too.
        btnClose.setOnClickListener(v -> {
            pendingPhotoId = 0;
            pendingPhotoUrl = "";
            avatarDialog.dismiss();
        });

        // Apply copies the pending avatar into the main photo and into selectedPhotoId, which is
        // the value save reads.
        btnApply.setOnClickListener(v -> {
            if (pendingPhotoUrl.isEmpty()) {
                return;
            }

            if (pendingPhotoUrl.contains(".gif")) {
                Glide.with(this).asGif()
                        .load(Uri.parse(pendingPhotoUrl))
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .placeholder(R.drawable.profile_placeholder)
                        .error(R.drawable.profile_placeholder)
                        .centerCrop()
                        .into(photoView);
            } else {
                Glide.with(this).asBitmap()
                        .load(Uri.parse(pendingPhotoUrl))
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .placeholder(R.drawable.profile_placeholder)
                        .error(R.drawable.profile_placeholder)
                        .centerCrop()
                        .into(photoView);
            }
            // Only here does the dialog's pending id become the one that save will send.
            selectedPhotoId = pendingPhotoId;
            // The dialog opens on the photo URL of the intent, so it follows the applied photo.
            getIntent().putExtra("profile_photo_url", pendingPhotoUrl);
            photoView.setVisibility(View.VISIBLE);
            avatarDialog.dismiss();
        });

        // A cancel, such as the back button on this cancelable dialog, discards the pending choice
        // the same way the close button does.
        avatarDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingPhotoId = 0;
                pendingPhotoUrl = "";
                dialog.dismiss();
            }
        });
        avatarDialog.show();
        // Set after show(), once the dialog's window has been created and sized, so the dialog
        // fills the screen.
        avatarDialog.getWindow().setAttributes(params);
    }

    /**
     * Sends the edited fields together with the stored user id and token. The caller has already
     * checked the name, photo id and PIN.
     */
    private void saveProfile(final String name, final String profileId, final String photo, final String type, final String pin) {
        ProfileApi profileApi = ApiClient.getClient(this).create(ProfileApi.class);
        String data = "";
        try {
            JSONObject json = new JSONObject();
            json.put("user_id", session.getUser().getId());
            json.put("user_token", session.getUser().getToken());
            json.put("profile_id", profileId);
            json.put("name", name);
            json.put("photo", photo);
            json.put("type", type);
            json.put("pin", pin);

            // the request body is sent encrypted
            // If encryption reports an error, save stops here with no request and no message.
            ApiResult apiResult = ApiResult.encrypt(AppConfig.ivKey, json.toString());
            if (apiResult.isError()) {
                return;
            }
            data = apiResult.getData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Uses the same api key and encryption as the avatar fetch. The reply is unwrapped in two
        // layers: the outer ApiResponse status, then the status of the decrypted ConfigResponse.
        profileApi.updateProfileSettings(AppConfig.apiKey, data).enqueue(new Callback() {

            @Override
            public void onResponse(Call call, Response response) {
                if (response.code() == 200) {
                    if (((ApiResponse) response.body()).getStatus().equalsIgnoreCase("success")) {
                        ApiResult apiResult = ApiResult.decrypt(AppConfig.ivKey, ((ApiResponse) response.body()).getData());
                        if (apiResult.isError()) {
                            new ToastHelper(ProfileEditActivity.this).showErrorToast(apiResult.getError());
                            return;
                        }

                        Gson gson = new Gson();

                        ConfigResponse configResponse = gson.fromJson(apiResult.getData(), ConfigResponse.class);
                        // Only a "success" inside the decrypted payload counts as saved. Otherwise
                        // the server's message is shown as an error and the form stays open.
                        if (configResponse.getStatus().equalsIgnoreCase("success")) {
                            new ToastHelper(ProfileEditActivity.this).showWarningToast(configResponse.getMessage());
                            Intent i = new Intent(ProfileEditActivity.this, ProfileSelectActivity.class);
                            // A PIN of four or more characters is passed on along with show_pin
                            // set to true. An empty pin adds neither extra.
                            if (pin.length() >= 4) {
                                i.putExtra("show_pin", true);
                                i.putExtra("pin", pin);
                            }
                            // NEW_TASK together with CLEAR_TASK removes every activity already in
                            // the task, so back cannot return to this form. finish() then ends
                            // this activity as well.
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(i);
                            finish();
                        } else {
                            new ToastHelper(ProfileEditActivity.this).showErrorToast(configResponse.getMessage());
                        }
                    } else {
                        new ToastHelper(ProfileEditActivity.this).showErrorToast(((ApiResponse) response.body()).getMessage());
                    }
                } else {
                    // Any non-200 HTTP code is shown as a number; for example, a 500 reply gives
                    // an error toast ending in 500.
                    new ToastHelper(ProfileEditActivity.this).showErrorToast("Erro Código: " + response.code());
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // As in the avatar fetch, a call that gets no reply shows the generic connection
                // error, and the form stays filled so the user can retry.
                new ToastHelper(ProfileEditActivity.this).showErrorToast(getString(R.string.err_server_connect));
            }
        });
    }
}
