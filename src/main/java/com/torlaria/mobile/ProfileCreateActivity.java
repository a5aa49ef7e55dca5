/*
 * Collects a new profile's name, avatar, type and optional PIN, then sends them to the server as
 * an encrypted request. onCreate binds the views and wires every listener. The avatar area opens a
 * modal that fetches the available characters into a list shared with the modal's adapter. A
 * choice made in the modal is held in dialogAvatarId and dialogAvatarUrl and copied to
 * selectedAvatarId only on confirm. The create button checks the form, then createProfile posts
 * the data, decrypts the reply and, on success, replaces the task with ProfileSelectActivity.
 */
package com.torlaria.mobile;

import api.service.ProfileApi;

import app.api.model.ConfigResponse;
import app.api.model.ApiResponse;
import app.api.model.ProfileItem;

import app.ui.ApiResult;
import app.ui.AppUtils;
import app.ui.ToastHelper;
import app.ui.WindowInsetsHelper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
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

import app.adapters.CategoryAdapter;
import app.database.DatabaseHelper;

import network.ApiClient;
import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Form state lives in fields shared by the modal, the listeners and the network callbacks. Several
 * fields are public, so code outside this class can read or replace them.
 */
public class ProfileCreateActivity extends AppCompatActivity {

    private RelativeLayout rootLayout;   // CONTÊINER PRINCIPAL

    private ImageButton backButton;      // BOTÃO VOLTAR

    private ImageView headerImage;       // IMAGEM DO CABEÇALHO

    /**
     * Visible until an avatar is confirmed in the modal, then hidden in favour of
     * selectedAvatarImage.
     */
    public LinearLayout avatarPlaceholder; // PLACEHOLDER DO AVATAR
    public ImageView selectedAvatarImage;             // AVATAR SELECIONADO

    private EditText nameInput;          // NOME DO PERFIL
    private EditText pinInput;           // PIN DO PERFIL

    private CardView typeZeroCard;       // TIPO 0
    private CardView typeOneCard;        // TIPO 1

    private SwitchCompat pinSwitch;      // CHAVE PARA PIN
    public LinearLayout pinContainer;    // CONTAINER DO PIN

    private View avatarPickerArea;       // ÁREA PARA ABRIR seletor de AVATAR

    private Button createButton;         // BOTÃO CRIAR PERFIL

    // MODAL AVATAR
    public AlertDialog avatarDialog;     // DIÁLOGO DE SELEÇÃO DE AVATAR

    public TextView dialogNameText;      // NOME DO PERFIL DENTRO DO MODAL

    public ImageView dialogAvatarImage;  // AVATAR ATUAL DENTRO DO MODAL

    public RecyclerView characterRecycler;    // LISTA DE PERSONAGENS

    /**
     * Supplies the user id and token placed in both requests. It is created first in onCreate,
     * before any listener can fire.
     */
    private DatabaseHelper session;

    /**
     * Raw list instance shared with characterAdapter. loadCharacters clears and refills this same
     * object, so the adapter always sees its current contents.
     */
    private final List characterList = new ArrayList<>(); // LISTA DE PERSONAGENS
    public CategoryAdapter characterAdapter;                   // ADAPTADOR DA LISTA DE PERSONAGENS

    /**
     * Zero means no avatar is chosen yet, and the create button refuses to continue in that case.
     * It changes only when the modal's confirm button copies dialogAvatarId into it.
     */
    public int selectedAvatarId = 0;  // AVATAR SELECIONADO PELO USUÁRIO

    /**
     * Either "0" or "1", set by the two type cards. The default "0" matches the card that onCreate
     * highlights at start.
     */
    private String selectedType = "0";  // TIPO SELECIONADO PELO USUÁRIO

    /**
     * Pending choice inside the modal. Close and cancel reset it to 0, and confirm copies it to
     * selectedAvatarId.
     */
    public int dialogAvatarId = 0;            // AVATAR SELECIONADO DENTRO DO MODAL

    /**
     * An empty string means nothing is picked, so confirm does nothing. If the value contains
     * ".gif", the avatar is loaded as an animated image instead of a bitmap.
     */
    public String dialogAvatarUrl = "";       // URL DO AVATAR SELECIONADO DENTRO DO MODAL

    /**
     * Must run after setContentView, because the ids are looked up in the layout that call
     * inflated.
     */
    private void bindViews() {

        rootLayout = findViewById(R.id.rootLayout);

        backButton = findViewById(R.id.backButton);

        headerImage = findViewById(R.id.headerImage);

        avatarPlaceholder = findViewById(R.id.avatarPlaceholder);
        selectedAvatarImage = findViewById(R.id.selectedAvatarImage);

        nameInput = findViewById(R.id.nameInput);
        pinInput = findViewById(R.id.pinInput);

        typeZeroCard = findViewById(R.id.typeZeroCard);
        typeOneCard = findViewById(R.id.typeOneCard);

        pinSwitch = findViewById(R.id.pinSwitch);
        pinContainer = findViewById(R.id.pinContainer);

        avatarPickerArea = findViewById(R.id.avatarPickerArea);

        createButton = findViewById(R.id.createButton);
    }

    /**
     * Builds a JSON object with the user id, token, name, photo, type and pin, then encrypts it
     * and posts it. The photo is the avatar id as text, for example 7 becomes "7". If encryption
     * reports an error, the method returns before any request is made.
     */
    private void createProfile(String name, String photo, String type, String pin) {

        String jsonBody = "";

        // PREPARA A API
        ProfileApi api = ApiClient.getInstance(this).create(ProfileApi.class);

        try {

            JSONObject jsonObject = new JSONObject();

            jsonObject.put("user_id", session.getUser().getUserId());

            jsonObject.put("user_token", session.getUser().getUserToken());

            jsonObject.put("name", name);

            jsonObject.put("photo", photo);

            jsonObject.put("type", type);

            jsonObject.put("pin", pin);

            // The encrypted payload, not the plain JSON, becomes the request body sent below.
            ApiResult enc = ApiResult.encrypt(AppConfig.ivKey, jsonObject.toString());

            // VALIDAÇÃO
            if (enc.hasError()) return;

            jsonBody = enc.getData();

        } catch (Exception e) {

            e.printStackTrace();

        }

        // The call runs asynchronously. Retrofit on Android delivers these callbacks on the main
        // thread, so they may touch views directly.
        api.createProfile(AppConfig.apiKey, jsonBody).enqueue(new Callback() {

            @Override

            public void onFailure(Call call, Throwable t) {

                // Reached on transport failures such as no network, where there is no HTTP status
                // to show.
                new ToastHelper(ProfileCreateActivity.this).showError(getString(R.string.no_connection));

            }

            @Override
            public void onResponse(Call call, Response response) {

                // VERIFICA SE A RESPOSTA FOI BEM SUCEDIDA
                if (response.code() == 200) {

                    // SE A RESPOSTA FOI BEM SUCEDIDA
                    if (((ApiResponse)response.body()).getStatus().equalsIgnoreCase("success")) {

                        // The reply has two layers, each with its own status. The outer
                        // ApiResponse status must be "success" (case ignored). Then its data is
                        // decrypted and parsed as a ConfigResponse, whose own status must also be
                        // "success".
                        ApiResult result =
                                ApiResult.decrypt(AppConfig.ivKey, ((ApiResponse)response.body()).getData());

                        // DEU ERRO
                        if (result.hasError()) {

                            new ToastHelper(ProfileCreateActivity.this).showError(result.getMessage());

                            return;
                        }

                        // The decrypted text is expected to be JSON with a status and a message.
                        // That message is shown on either outcome.
                        ConfigResponse loginResponse =
                                new Gson()
                                        .fromJson(result.getData(), ConfigResponse.class);

                        // DEU TUDO CERTO
                        if (loginResponse.getStatus().equalsIgnoreCase("success")) {


                            // MOSTRA A MENSAGEM DE SUCESSO
                            new ToastHelper(ProfileCreateActivity.this).showSuccess(loginResponse.getMessage());

                            // The PIN sent here is the same string the user typed. When the switch
                            // is off, the field has been cleared, so the string is empty.
                            Intent intent = new Intent(ProfileCreateActivity.this, ProfileSelectActivity.class);

                            // The PIN extras are attached only when a PIN was given. For example,
                            // "1234" has length 4 and adds show_pin, while an empty PIN has length
                            // 0 and skips it.
                            if(pin.length() >= 4) {

                                intent.putExtra("show_pin", true);

                                intent.putExtra("pin", pin);

                            }

                            // NEW_TASK with CLEAR_TASK makes ProfileSelectActivity the root of a
                            // fresh task. This removes this screen and earlier ones from the back
                            // stack, and finish closes this instance as well.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                            startActivity(intent);

                            finish();

                        } else {

                            // MOSTRA A MENSAGEM DE ERRO
                            new ToastHelper(ProfileCreateActivity.this).showError(loginResponse.getMessage());

                        }

                    } else {

                        // The outer status was not success, so the outer message is shown and no
                        // decryption is tried.
                        new ToastHelper(ProfileCreateActivity.this).showError(((ApiResponse)response.body()).getMessage());

                    }

                } else {

                    // Any status other than 200 lands here with its number, for example "Erro
                    // Código: 500".
                    new ToastHelper(ProfileCreateActivity.this).showError("Erro Código: " + response.code());

                }

            }
        });

    }

    /**
     * Fetches the selectable characters with an encrypted body holding only the user id. On
     * success it decrypts the data, parses it as an ArrayList of ProfileItem through a TypeToken,
     * appends the items to characterList and tells the adapter to redraw.
     */
    private void loadCharacters() {

        // The list is cleared before each request, so opening the modal again does not stack
        // duplicates.
        characterList.clear();

        String jsonBody = "";

        // PREPARA A API
        ProfileApi api = ApiClient.getInstance(this).create(ProfileApi.class);

        try {

            JSONObject jsonObject = new JSONObject();

            jsonObject.put("user_id", session.getUser().getUserId());

            ApiResult enc = ApiResult.encrypt(AppConfig.ivKey, jsonObject.toString());

            // VALIDAÇÃO
            if (enc.hasError()) return;

            jsonBody = enc.getData();

        } catch (Exception e) {

            e.printStackTrace();

        }

        api.fetchPhotos(AppConfig.apiKey, jsonBody)
                .enqueue(new Callback() {

                    // FALHA
                    @Override
                    public void onFailure(Call call, Throwable t) {

                        new ToastHelper(ProfileCreateActivity.this).showError(getString(R.string.no_connection));

                    }

                    // RESPOSTA
                    @Override
                    public void onResponse(Call call, Response response) {

                        // SUCESSO
                        if (response.code() == 200 && ((ApiResponse)response.body()).getStatus().equalsIgnoreCase("success")) {

                            // Decryption errors show their message and leave the list empty. A
                            // non-200 status or a non-success status is ignored without a message.
                            ApiResult result =
                                    ApiResult.decrypt(AppConfig.ivKey, ((ApiResponse)response.body()).getData());

                            // DEU ERRO
                            if (result.hasError()) {

                                new ToastHelper(ProfileCreateActivity.this).showError(result.getMessage());

                                return;
                            }

                            // CONVERTE A RESPOSTA EM LISTA
                            List charList =
                                    new Gson().fromJson(result.getData(), TypeToken.getParameterized(ArrayList.class, ProfileItem.class).getType());

                            // ADICIONA OS PERSONAGENS
                            characterList.addAll(charList);

                            // characterAdapter is assigned by showAvatarDialog after it calls this
                            // method. The callback is posted to the main thread and cannot run
                            // until showAvatarDialog returns, so the adapter exists by then.
                            characterAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * Builds a new full-screen modal on every call, with fresh views, a new adapter over the
     * shared list, and listeners for close, confirm and cancel.
     */
    private void showAvatarDialog() {

        // Started before the adapter is created. Its result is delivered later on the main thread,
        // once the adapter set below is attached.
        loadCharacters();

        // CRIA O DIÁLOGO
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // INFLA O LAYOUT
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_avatar_picker, null);

        builder.setView(dialogView);

        avatarDialog = builder.create();

        avatarDialog.setCancelable(true);

        // PARÂMETROS DA JANELA
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

        // The dialog's own attributes are copied and then widened to fill the screen. These
        // parameters take effect only when they are set on the window after show at the end.
        layoutParams.copyFrom(avatarDialog.getWindow().getAttributes());

        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;

        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        avatarDialog.getWindow()
                .setBackgroundDrawableResource(R.color.dialog_rounded_bg);

        // BOTÃO DE FECHAR
        ImageButton closeButton = dialogView.findViewById(R.id.closeButton);

        CardView addButton = dialogView.findViewById(R.id.addButton);
        CardView addButton2 = dialogView.findViewById(R.id.addButton2);

        // The first card is tinted with the colour that AppUtils returns for the current plan.
        addButton.setCardBackgroundColor(AppUtils.getPlanColor(this));

        // The second card only shows a short "Em Breve" toast and selects nothing.
        addButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Toast.makeText(ProfileCreateActivity.this, "Em Breve",  Toast.LENGTH_SHORT).show();

            }
        });

        // NOME DO PERFIL
        dialogNameText = dialogView.findViewById(R.id.dialogNameText);

        // AVATAR ATUAL
        dialogAvatarImage = dialogView.findViewById(R.id.dialogAvatarImage);

        // COLOCA O NOME DO PERFIL
        dialogNameText.setText(nameInput.getText().toString());

        // BOTÃO CONFIRMAR
        Button selectButton = dialogView.findViewById(R.id.confirmButton);

        // LISTA DE PERSONAGENS
        RecyclerView categoryRecycler = dialogView.findViewById(R.id.categoryRecycler);

        // Characters scroll in a single horizontal row.
        categoryRecycler.setLayoutManager(
                new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

        categoryRecycler.setHasFixedSize(false);

        categoryRecycler.setNestedScrollingEnabled(false);

        // Removing the item animator makes notifyDataSetChanged redraw at once, without change
        // animations.
        categoryRecycler.setItemAnimator(null);

        // The adapter receives this activity and the same characterList instance that
        // loadCharacters refills.
        characterAdapter = new CategoryAdapter(this, characterList, "");

        // RecyclerView rejects setHasStableIds once the adapter has observers, so this must stay
        // before setAdapter.
        characterAdapter.setHasStableIds(true);

        categoryRecycler.setAdapter(characterAdapter);

        // LISTA DE PERSONAGENS
        characterRecycler = dialogView.findViewById(R.id.characterRecycler);

        // FECHAR O MODAL
        closeButton.setOnClickListener(new View.OnClickListener() {
            // Resets the pending choice so that a reopened modal does not confirm a stale pick.
            // The already confirmed selectedAvatarId is kept.
            @Override
            public void onClick(View view) {

                // LIMPA A SELEÇÃO DO MODAL
                dialogAvatarId = 0;
                dialogAvatarUrl = "";

                avatarDialog.dismiss();

            }
        });

        // CONFIRMAR A SELEÇÃO
        selectButton.setOnClickListener(new View.OnClickListener() {
            // Returns without closing when nothing is picked. Otherwise it loads the URL into the
            // main avatar view, as a GIF when the URL contains ".gif" and as a bitmap otherwise,
            // with a profile icon as placeholder and on error. It then copies the pending id and
            // swaps the placeholder for the image.
            @Override
            public void onClick(View view) {

                // NENHUM AVATAR SELECIONADO
                if (dialogAvatarUrl.isEmpty()) return;

                // AVATAR SELECIONADO É UM GIF
                if (dialogAvatarUrl.contains(".gif")) {

                    // CARREGA O AVATAR SELECIONADO
                    Glide.with(ProfileCreateActivity.this)
                            .asGif()
                            .load(Uri.parse(dialogAvatarUrl))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.ic_profile)
                            .error(R.drawable.ic_profile)
                            .centerCrop()
                            .into(selectedAvatarImage);

                } else {

                    // AVATAR SELECIONADO NÃO É UM GIF
                    // CARREGA O AVATAR SELECIONADO
                    Glide.with(ProfileCreateActivity.this)
                            .asBitmap()
                            .load(Uri.parse(dialogAvatarUrl))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.ic_profile)
                            .error(R.drawable.ic_profile)
                            .centerCrop()
                            .into(selectedAvatarImage);

                }

                // AVATAR SELECIONADO
                selectedAvatarId = dialogAvatarId;

                // MOSTRA O AVATAR E ESCONDE O PLACEHOLDER
                selectedAvatarImage.setVisibility(View.VISIBLE);
                // Hiding the placeholder with GONE lets the avatar image take its place in the
                // layout.
                avatarPlaceholder.setVisibility(View.GONE);

                avatarDialog.dismiss();

            }
        });

        // LIMPA A SELEÇÃO AO CANCELAR
        avatarDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            // Because the dialog is cancelable, the back key or a touch outside lands here. This
            // clears the pending choice in the same way as the close button.
            @Override
            public void onCancel(DialogInterface dialog) {

                dialogAvatarId = 0;
                dialogAvatarUrl = "";

                dialog.dismiss();
            }
        });

        // MOSTRA O DIÁLOGO
        avatarDialog.show();

        // AJUSTA OS PARÂMETROS
        avatarDialog.getWindow().setAttributes(layoutParams);

    }

    /**
     * Order matters here: the session first, then the theme, then super.onCreate, the layout, the
     * view lookups and the insets. Every listener below depends on the fields that bindViews has
     * filled.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        session = new DatabaseHelper(this);

        // Aplica o tema ANTES de qualquer setContentView
        AppUtils.applyPlanTheme(this);

        // super.onCreate runs after the plan theme is applied, so the theme is in place before the
        // layout is inflated.
        super.onCreate(savedInstanceState);

        // With decor fitting turned off, content draws behind the system bars. The insets helper
        // below then hands those bar sizes to rootLayout.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        // CARREGA O LAYOUT
        setContentView(R.layout.activity_profile_create);

        // INICIALIZA TODAS AS VIEWS
        bindViews();

        // Needs rootLayout, so it can only follow bindViews.
        WindowInsetsHelper.applyAllInsets(rootLayout);

        AppUtils.setPlanIcon(headerImage, ProfileCreateActivity.this);

        // REGISTRA A ABERTURA DA TELA NO ANALYTICS
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        Bundle bundle = new Bundle();

        // A fixed SELECT_CONTENT event marks each opening of this screen with the name
        // profile_create_activity.
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "id");

        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "profile_create_activity");

        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "activity");

        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        // VOLTAR PRA TRAS
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();

            }
        });

        // ABRIR O MODAL DE SELEÇÃO DE AVATAR
        avatarPickerArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showAvatarDialog();

            }
        });

        // TIPO 0 SELECIONADO POR PADRÃO
        typeZeroCard.setCardBackgroundColor(getResources().getColor(R.color.success));

        // The two cards act as an exclusive pair: each click sets the type and paints its own card
        // with the success colour and the other with card_dark.
        typeZeroCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedType = "0";

                typeZeroCard.setCardBackgroundColor(getResources().getColor(R.color.success));
                typeOneCard.setCardBackgroundColor(getResources().getColor(R.color.card_dark));
            }
        });

        typeOneCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedType = "1";

                typeZeroCard.setCardBackgroundColor(getResources().getColor(R.color.card_dark));
                typeOneCard.setCardBackgroundColor(getResources().getColor(R.color.success));
            }
        });

        // CHAVE PIN
        pinSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Showing or hiding the container is what the create button later checks to decide
                // whether a PIN is required.
                if(isChecked) {

                    pinContainer.setVisibility(View.VISIBLE);

                } else {

                    pinContainer.setVisibility(View.GONE);

                    // The typed PIN is cleared when the switch turns off, so createProfile
                    // receives an empty PIN and adds no PIN extras.
                    pinInput.setText("");

                }

            }
        });

        // BOTÃO PARA CRIAR PERFIL
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // AVATAR NÃO SELECIONADO
                if(selectedAvatarId == 0) {

                    // The avatar is checked first, so a missing avatar is reported before any name
                    // or PIN problem.
                    new ToastHelper(ProfileCreateActivity.this).showError("Selecione um personagem para seu Perfil");

                    return;
                }

                // NOME INVÁLIDO
                if(nameInput.getText().length() <= 0) {

                    // Any name with at least one character passes this check.
                    new ToastHelper(ProfileCreateActivity.this).showError("Seu nome de Perfil deve ter no minimo 3 caracteres");

                    return;
                }

                // PIN VAZIO
                if(pinContainer.getVisibility() == View.VISIBLE && pinInput.getText().length() <= 0) {

                    // The PIN is checked only while its container is visible, that is, while the
                    // switch is on.
                    new ToastHelper(ProfileCreateActivity.this).showError("Informe um pin de 4 Digitos para Continuar");

                    return;
                }

                // PIN EXISTE MAS SEM 4 DÍGITOS
                if(pinContainer.getVisibility() == View.VISIBLE && pinInput.getText().length() <= 3) {

                    // Lengths one to three are rejected here. For example, "12" fails and "1234"
                    // passes, after which the form goes to createProfile with the avatar id as
                    // text.
                    new ToastHelper(ProfileCreateActivity.this).showError("Seu Pin deve ter 4 digitos");

                    return;
                }

                // TUDO CERTO, CHAMA A FUNÇÃO PARA CRIAR PERFIL
                createProfile(nameInput.getText().toString(), selectedAvatarId + "", selectedType, pinInput.getText().toString());

            }
        });

    }

}
