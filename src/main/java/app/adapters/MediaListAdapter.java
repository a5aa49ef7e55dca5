/*
 * Lists VideoModel items for the search, requests and my-requests screens, with the card layout
 * and tap action picked by the source string. It also runs a two-step request flow against the
 * server. checkContent posts the item, encrypted with ApiResult, to checkTmdb. A "contains" reply
 * offers to open the title already in the catalogue, and a "request" reply passes the item to
 * requestContent, which posts its details to sendNewRequest. Both calls show MainActivity's
 * progress bar while they run, and the click listeners check that bar so they do not start a
 * second check.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.torlaria.mobile.AppConfig;
import com.torlaria.mobile.DetailsActivity;
import com.torlaria.mobile.MainActivity;
import com.torlaria.mobile.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import api.service.RequestApi;
import network.ApiClient;
import app.api.model.VideoModel;
import app.api.model.ApiResponse;
import app.ui.ApiResult;
import app.ui.AccountHelper;
import app.ui.AppUtils;
import app.ui.ToastHelper;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MediaListAdapter extends RecyclerView.Adapter {

    /**
     * Must be a MainActivity: the request methods and click listeners cast it to reach
     * progressBar, and checkContent also casts it to Activity.
     */
    final Context context;
    private List items;
    /**
     * Sent as extra_content after an OR with AccountHelper.isActive, so true here sets the flag
     * whatever the account says.
     */
    private final boolean extraContent;
    /**
     * Holds "search", "requests" or "my_requests", compared without case; it picks the card layout
     * and MediaClickListener's action, and is sent to the server as origin.
     */
    final String source;
    /**
     * userId and userToken go into both request bodies and stay fixed for the adapter's life.
     */
    private final String userId;
    private final String userToken;
    private ArrayList<VideoModel> masterList = new ArrayList<>();

    public MediaListAdapter(Context context, List list, String source, String userId, String userToken, boolean extraContent) {
        this.context = context;
        this.items = list;
        this.source = source;
        this.userId = userId;
        this.userToken = userToken;
        this.extraContent = extraContent;
    }

    /**
     * Asks the server whether the item is already in the catalogue. The JSON body holds id, type,
     * user_id, user_token, extra_content and origin. It is encrypted and sent with
     * AppConfig.apiKey, and the reply's data is decrypted and parsed again as an ApiResponse whose
     * status selects the outcome.
     */
    void checkContent(VideoModel item) {
        String encryptedBody = "";
        ((MainActivity) this.context).progressBar.setVisibility(View.VISIBLE);
        RequestApi service = ApiClient.getInstance(this.context).create(RequestApi.class);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", item.getVideosId());
            jsonObject.put("type", item.getTvSeries());
            jsonObject.put("user_id", this.userId);
            jsonObject.put("user_token", this.userToken);
            jsonObject.put("extra_content", (this.extraContent || AccountHelper.isActive((Activity) this.context)));
            jsonObject.put("origin", this.source);

            ApiResult encrypted = ApiResult.encrypt(AppConfig.ivKey, jsonObject.toString());
            // If encryption fails, no call is made and no callback will run, so the bar has to be
            // hidden here or it would keep blocking later taps.
            if (encrypted.hasError()) {
                ((MainActivity) this.context).progressBar.setVisibility(View.GONE);
                return;
            }
            encryptedBody = encrypted.getData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Call<ApiResponse> call = service.checkTmdb(AppConfig.apiKey, encryptedBody);
        call.enqueue(new Callback<ApiResponse>() {

            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                // Only HTTP 200 is read further; any other code gets a generic error toast.
                if (response.code() == 200) {
                    // There are two status layers: the outer one says the server handled the call,
                    // and the inner one, inside the encrypted data, says what it found.
                    if (response.body().getStatus().equalsIgnoreCase("success")) {
                        ApiResult decrypted = ApiResult.decrypt(AppConfig.ivKey, response.body().getData());
                        if (decrypted.hasError()) {
                            new ToastHelper(context).showError(decrypted.getError());
                            ((MainActivity) context).progressBar.setVisibility(View.GONE);
                            return;
                        }
                        Gson g = new Gson();
                        ApiResponse check = g.fromJson(decrypted.getData(), ApiResponse.class);

                        // "contains" means the title is already in the catalogue: the inner
                        // message carries the id to open, and the item's type picks vType,
                        // "tvseries" for "1" and "movie" otherwise.
                        if (check.getStatus().equalsIgnoreCase("contains")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                                    .setMessage("Já temos esse conteúdo em nosso catalogo, você deseja assistir agora?")
                                    .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            Intent it = new Intent(context, DetailsActivity.class);
                                            it.putExtra("id", check.getMessage());
                                            it.putExtra("vType", item.getTvSeries().equals("1") ? "tvseries" : "movie");
                                            context.startActivity(it);
                                            dialog.dismiss();
                                        }
                                    })
                                    .setNegativeButton("Não", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();

                        } else if (check.getStatus().equalsIgnoreCase("request")) {
                            requestContent(item);
                        } else {
                            new ToastHelper(context).showError(check.getMessage());
                        }
                    } else {
                        new ToastHelper(context).showError(response.body().getMessage());
                    }
                } else {
                    new ToastHelper(context).showError("Erro ao exibir informações");
                }

                ((MainActivity) context).progressBar.setVisibility(View.GONE);
            }

            // Retrofit calls this on network errors or when the response cannot be processed; the
            // bar is hidden so that a new tap can start another check.
            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                t.printStackTrace();
                ((MainActivity) context).progressBar.setVisibility(View.GONE);
                new ToastHelper(context).showError(t.getMessage());
            }
        });
    }

    /**
     * Files a new request for the item through sendNewRequest. The body maps the item's fields to
     * the server's names, e.g. the videos id as tmdb_id, the slug as original_title and the
     * description as sinopse. It is encrypted the same way as in checkContent, and an inner status
     * of "success" gives a success toast while any other status gives an error toast with the
     * server's message.
     */
    void requestContent(VideoModel item) {
        String encryptedBody = "";
        ((MainActivity) this.context).progressBar.setVisibility(View.VISIBLE);
        RequestApi service = ApiClient.getInstance(this.context).create(RequestApi.class);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("tmdb_id", item.getVideosId());
            jsonObject.put("type", item.getTvSeries());
            jsonObject.put("title", item.getTitle());
            jsonObject.put("original_title", item.getSlug());
            jsonObject.put("release", item.getRelease());
            jsonObject.put("sinopse", item.getDescription());
            jsonObject.put("thumbnail_url", item.getThumbnailUrl());
            jsonObject.put("is_adult", item.getPosterUrl());
            jsonObject.put("user_id", this.userId);
            jsonObject.put("user_token", this.userToken);

            ApiResult encrypted = ApiResult.encrypt(AppConfig.ivKey, jsonObject.toString());
            // Same early exit as in checkContent: no callback will run, so the bar is hidden here.
            if (encrypted.hasError()) {
                ((MainActivity) this.context).progressBar.setVisibility(View.GONE);
                return;
            }
            encryptedBody = encrypted.getData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Call<ApiResponse> call = service.sendNewRequest(AppConfig.apiKey, encryptedBody);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (response.code() == 200) {
                    if (response.body().getStatus().equalsIgnoreCase("success")) {
                        ApiResult decrypted = ApiResult.decrypt(AppConfig.ivKey, response.body().getData());
                        if (decrypted.hasError()) {
                            new ToastHelper(context).showError(decrypted.getError());
                            ((MainActivity) context).progressBar.setVisibility(View.GONE);
                            return;
                        }
                        Gson g = new Gson();
                        ApiResponse check = g.fromJson(decrypted.getData(), ApiResponse.class);

                        if (check.getStatus().equalsIgnoreCase("success")) {
                            new ToastHelper(context).showSuccess(check.getMessage());
                        } else {
                            new ToastHelper(context).showError(check.getMessage());
                        }
                    } else {
                        new ToastHelper(context).showError(response.body().getMessage());
                    }
                } else {
                    new ToastHelper(context).showError("Erro ao exibir informações");
                }

                ((MainActivity) context).progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                t.printStackTrace();
                ((MainActivity) context).progressBar.setVisibility(View.GONE);
                new ToastHelper(context).showError(t.getMessage());
            }
        });
    }

    /**
     * Holds the card's views; every layout chosen in onCreateViewHolder must provide these ids,
     * because bindMediaItem calls methods on each of them.
     */
    public class MediaViewHolder extends RecyclerView.ViewHolder {

        public View root;
        public TextView position;
        public TextView title;
        public TextView subtitle;
        public TextView synopsis;
        public TextView releaseDate;
        public ImageView poster;

        public ImageView statusIcon;
        public CardView statusCard;
        public CardView cardView;

        public MediaViewHolder(View view) {
            super(view);
            this.root = view;
            cardView = view.findViewById(R.id.imageCard);
            statusCard = view.findViewById(R.id.cardView2);
            title = view.findViewById(R.id.titleView);
            subtitle = view.findViewById(R.id.subtitleView);
            synopsis = view.findViewById(R.id.synopsisView);
            position = view.findViewById(R.id.positionView);
            releaseDate = view.findViewById(R.id.releaseDateView);
            poster = view.findViewById(R.id.imageView);
            statusIcon = view.findViewById(R.id.statusIcon);
        }
    }


    /**
     * Binds the item at pos and shows its rank, e.g. position 0 reads "1#"; the tap action is
     * handed to MediaClickListener.
     */
    public void bindMediaItem(MediaViewHolder holder, int pos) {
        VideoModel item = (VideoModel) items.get(pos);

        if (item != null) {

            holder.position.setText((pos + 1) + "#");
            holder.title.setText(item.getTitle());

            // The subtitle shows the slug in parentheses and is hidden when the slug is empty;
            // visibility is set in both branches because views are recycled. getSlug must not
            // return null.
            if (item.getSlug().isEmpty()) {
                holder.subtitle.setVisibility(View.GONE);
            } else {
                holder.subtitle.setVisibility(View.VISIBLE);
            }

            holder.subtitle.setText("( " + item.getSlug() + " )");
            holder.synopsis.setText(item.getDescription());
            holder.releaseDate.setText(item.getRelease());

            // An empty thumbnail URL skips the Picasso load, because Picasso rejects an empty
            // path.
            if (!item.getThumbnailUrl().isEmpty()) {
                Picasso.get().load(item.getThumbnailUrl()).fit().placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(holder.poster);
            }

            holder.statusCard.setCardBackgroundColor(AppUtils.getPlanColor(context));

            // Runtime as request status: "0" shows the trending icon, "1" the clock and anything
            // else the check mark, matching MediaClickListener, where "1" means still being added
            // and "2" opens the title.
            if (item.getRuntime().equalsIgnoreCase("0")) {
                holder.statusIcon.setImageResource(R.drawable.ic_trending_up_black_24dp);
            } else if (item.getRuntime().equalsIgnoreCase("1")) {
                holder.statusIcon.setImageResource(R.drawable.ic_clock);
            } else {
                holder.statusIcon.setImageResource(R.drawable.ic_check);
            }

            holder.root.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {

                    if (hasFocus) {
                        Animation anim = AnimationUtils.loadAnimation(context, R.anim.zoom_in_fast);
                        holder.root.startAnimation(anim);
                        anim.setFillAfter(true);
                    } else {
                        Animation anim = AnimationUtils.loadAnimation(context, R.anim.zoom_out_fast);
                        holder.root.startAnimation(anim);
                        anim.setFillAfter(true);
                    }

                }
            });

            // A new MediaClickListener on each bind ties the tap to this item and adapter.
            holder.root.setOnClickListener(new MediaClickListener(this, item));

            holder.root.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Toast.makeText(context, item.getTitle(), Toast.LENGTH_LONG).show();
                    return true;
                }
            });
        }
    }

    /**
     * Picks the card layout from source: "search" and "requests" have their own cards, while
     * "my_requests" and any other value use the media card. viewType is ignored, so one adapter
     * shows one layout.
     */
    public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView;

        if (source.equalsIgnoreCase("search")) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_search_item_card, parent, false);
        } else {
            if (source.equalsIgnoreCase("requests")) {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_request_item_card, parent, false);
            } else {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_media_item_card, parent, false);
            }
        }

        return new MediaViewHolder(itemView);
    }

    public int getItemCount() {
        return this.items.size();
    }

    /**
     * The position doubles as the id, so an id follows the slot rather than the item.
     */
    public long getItemId(int position) {
        return position;
    }

    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindMediaItem((MediaViewHolder) viewHolder, position);
    }
}
