/*
 * Shows user ratings as RecyclerView rows with avatar, name, stars, comment and date. A row click
 * opens the rater's profile, and tapping its delete card sends an encrypted request for that
 * rating. Two contexts are kept: viewContext scopes the Glide image loads, while context starts
 * the profile activity, builds the API client and shows toasts. The reply is checked in layers:
 * first the HTTP code, then the outer status, then the status inside the decrypted data. Each
 * layer ends in a toast.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.torlaria.mobile.AppConfig;
import com.torlaria.mobile.ProfileUserActivity;
import com.torlaria.mobile.R;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import network.ApiClient;
import com.bumptech.glide.request.RequestOptions;
import items.RatingItem;
import app.api.model.ApiResponse;
import api.service.RatingApi;
import app.ui.ApiResult;
import app.ui.ToastHelper;

import java.util.List;

import org.json.JSONObject;

import per.wsj.library.AndRatingBar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RatingAdapter extends RecyclerView.Adapter {

    private final String profileId;
    private final String currentUserId;
    public List items;
    private final Context context;
    /**
     * Glide.with ties the avatar loads to this context, so they follow its lifecycle when it is an
     * activity or fragment.
     */
    public Context viewContext;

    /**
     * context and viewContext may be different objects; see the overview for which one each job
     * uses.
     */
    public RatingAdapter(Context context, Context viewContext, List items, String profileId, String currentUserId) {
        this.context = context;
        this.viewContext = viewContext;
        this.items = items;
        this.profileId = profileId;
        this.currentUserId = currentUserId;
    }

    public void bindRating(RatingViewHolder holder, int position) {
        RatingItem item = (RatingItem) items.get(position);
        if (item == null) return;
        // The check is a plain substring match, so ".gif" anywhere in the URL (a query string too)
        // selects the GIF chain. Other URLs load a bitmap.
        if (item.getImageUrl().contains(".gif")) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                Glide.with(viewContext).asGif().load(Uri.parse(item.getImageUrl())).apply(RequestOptions.centerCropTransform()).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).placeholder(R.drawable.ic_account).error(R.drawable.ic_account).centerCrop().into(holder.avatarImage);
            } else {
                Glide.with(viewContext).asGif().load(Uri.parse(item.getImageUrl())).apply(RequestOptions.centerCropTransform()).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).placeholder(R.drawable.ic_account).error(R.drawable.ic_account).centerCrop().into(holder.avatarImage);
            }
        } else {
            // Both chains show ic_account while loading and on error. getImageUrl() is
            // dereferenced by contains first, so a null URL throws before Glide is reached.
            Glide.with(viewContext).asBitmap().load(Uri.parse(item.getImageUrl())).apply(RequestOptions.centerCropTransform()).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).placeholder(R.drawable.ic_account).error(R.drawable.ic_account).centerCrop().into(holder.avatarImage);
        }
        // The "#" label shows the rater's user id, so user id 42 shows "#42".
        holder.rankText.setText("#"+item.getUserId());
        holder.nameText.setText(item.getName());
        holder.ratingBar.setRating(item.getRating());
        holder.commentText.setText(item.getComment());
        holder.dateText.setText(item.getDate());
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, ProfileUserActivity.class);
                i.putExtra("user_id", item.getUserId());
                i.putExtra("profile_id", item.getProfileId());
                // owner is true when the rater's user id equals the current user id, ignoring
                // case.
                i.putExtra("owner", item.getUserId().equalsIgnoreCase(currentUserId));
                context.startActivity(i);
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the rating id is captured. The row stays in items after the request,
                // because the callback only shows toasts.
                deleteRating(item.getRatingId());
            }
        });
    }

    /**
     * Sends the rating id together with this adapter's profileId through reportRating.
     */
    private void deleteRating(String ratingId) {
        RatingApi api = ApiClient.getInstance(context).create(RatingApi.class);
        String body;
        try {
            JSONObject json = new JSONObject();
            json.put("rating_id", ratingId);
            json.put("profile_id", profileId);
            // the request body is sent encrypted
            ApiResult encrypted = ApiResult.encrypt(AppConfig.ivKey, json.toString());
            // If encryption reports an error, no request is sent. If building the JSON or
            // encrypting throws, the request is still sent with an empty body.
            if (encrypted.isError()) return;
            body = encrypted.getData();
        } catch (Exception e) {
            e.printStackTrace();
            body = "";
        }
        api.reportRating(AppConfig.apiKey, body).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                t.printStackTrace();
                ToastHelper toast = new ToastHelper(context);
                toast.showErrorToast(t.getMessage());
            }

            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                // Only HTTP 200 is read further. Any other code shows "Erro Código: " followed by
                // the number.
                if (response.code() == 200) {
                    if (response.body().getStatus().equalsIgnoreCase("success")) {
                        // The outer status only says the call went through. The data field is then
                        // decrypted to reach the real outcome.
                        ApiResult decrypted = ApiResult.decrypt(AppConfig.ivKey, response.body().getData());
                        if (decrypted.isError()) {
                            ToastHelper toast = new ToastHelper(context);
                            toast.showErrorToast(decrypted.getErrorMessage());
                        } else {
                            Gson gson = new Gson();
                            // The decrypted payload is parsed into the same ApiResponse shape. Its
                            // own status picks a warning toast for success and an error toast for
                            // anything else.
                            ApiResponse apiResponse = gson.fromJson(decrypted.getData(), ApiResponse.class);
                            if (apiResponse.getStatus().equalsIgnoreCase("success")) {
                                ToastHelper toast = new ToastHelper(context);
                                toast.showWarningToast(apiResponse.getMessage());
                            } else {
                                ToastHelper toast = new ToastHelper(context);
                                toast.showErrorToast(apiResponse.getMessage());
                            }
                        }
                    } else {
                        ToastHelper toast = new ToastHelper(context);
                        toast.showErrorToast(response.body().getMessage());
                    }
                } else {
                    ToastHelper toast = new ToastHelper(context);
                    toast.showErrorToast("Erro C\u00f3digo: " + response.code());
                }
            }

        });
    }

    @Override
    public RatingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rating, parent, false);
        return new RatingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRating((RatingViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Views are looked up once per inflated row and reused each time the holder is rebound.
     */
    public class RatingViewHolder extends RecyclerView.ViewHolder {

        LinearLayout itemLayout;
        CardView cardView;
        ImageView avatarImage;
        TextView rankText;
        TextView nameText;
        TextView infoText;
        AndRatingBar ratingBar;
        TextView commentText;
        TextView dateText;

        CardView deleteButton;

        public RatingViewHolder(View view) {
            super(view);
            itemLayout = view.findViewById(R.id.item_layout);
            cardView = view.findViewById(R.id.card_view);
            avatarImage = view.findViewById(R.id.image);
            rankText = view.findViewById(R.id.rank_text);
            nameText = view.findViewById(R.id.name_text);
            infoText = view.findViewById(R.id.info_text);
            ratingBar = view.findViewById(R.id.rating_bar);
            commentText = view.findViewById(R.id.comment_text);
            dateText = view.findViewById(R.id.date_text);

            deleteButton = view.findViewById(R.id.delete_rating);
        }
    }

    /**
     * Ids are plain positions, so they change when items is reordered.
     */
    public long getItemId(int position) {
        return position;
    }
}
