/*
 * Binds a season's EpisodeItems into rows whose labels are built from the digits of the title and
 * episode number, with playback progress, a watched icon and a selection highlight. items is the
 * live list that binding, filtering, reversing and getItemCount read, while allItems is the fixed
 * source the Filter starts from each time. Watched state changes only through toggleWatched, which
 * posts an encrypted request and updates the row when the server replies. The host moves the
 * selection through updateSelection and receives row clicks through the listener set with
 * setActionListener. In layout mode 1 binding also shows or hides the host DetailsActivity's
 * load-more button.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.torlaria.mobile.AppConfig;
import com.torlaria.mobile.DetailsActivity;
import com.torlaria.mobile.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import network.ApiClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import api.service.EpisodeApi;
import app.api.model.ApiResponse;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import app.model.EpisodeItem;
import app.playback.PlaybackState;
import app.ui.ApiResult;
import app.ui.AppUtils;
import app.ui.ToastHelper;

/**
 * Lists one season's episodes in one of two layouts. Layout mode 1 uses the tall row, pages the
 * row count, toggles watched state by tapping the card and shows or hides the host's load-more
 * button. Any other mode uses the compact row and toggles watched state on long press.
 */
public class SeasonEpisodeAdapter extends RecyclerView.Adapter<SeasonEpisodeAdapter.EpisodeViewHolder> implements Filterable {

    /**
     * The caller's list is kept by reference, so filtering, reversing and watched or playback
     * updates also change the caller's list. allItems is a copy taken once here; filtering always
     * starts from it.
     */
    public final List<EpisodeItem> items;
    public final List<EpisodeItem> allItems;
    private final Context context;
    public int seasonNumber;

    private int visibleLimit = 30;
    private int layoutMode = 1;
    private final String profileId;
    /**
     * profileId and userToken are sent with every watched toggle.
     */
    private final String userToken;
    final EpisodeViewHolder[] holderRef = {null};

    public SeasonEpisodeAdapter(Context context, List<EpisodeItem> items,
                            int seasonNumber,
                           int pageSize, int layoutMode,
                           String profileId, String userToken,
                           int page) {
        this.items = items;
        this.allItems = new ArrayList<>(items);
        this.context = context;
        this.seasonNumber = seasonNumber;
        this.layoutMode = layoutMode;
        this.profileId = profileId;
        this.userToken = userToken;

        // Only layout mode 1 pages. For example, pageSize 10 and page 3 allow at most 30 rows, and
        // getItemCount lowers that to the list size when fewer items exist.
        if(this.layoutMode == 1) {
            // The product is an int, so pageSize 0 or page 0 gives no visible rows in mode 1.
            // Other modes ignore visibleLimit.
            visibleLimit =  pageSize * page;
        }
    }

    /**
     * Sends the season, episode, profile and token as encrypted JSON. Icon and item flag change
     * only after the server answers, never ahead of it.
     */
    private void toggleWatched(String seasonID, String contentID,String title, EpisodeViewHolder holder){
        // A client is created for each toggle. The request runs asynchronously through enqueue, so
        // this method returns before the server answers.
        EpisodeApi api = ApiClient.getClient(context).create(EpisodeApi.class);
        String pinData = "";
        try {
            JSONObject data = new JSONObject();
            data.put("video_id",0);
            data.put("season_id", seasonID);
            data.put("episode_id", contentID);
            data.put("profile_id",profileId);
            data.put("user_token", userToken);

            // The request is encrypted with AppConfig.ivKey, and the response data below is
            // decrypted with the same key.
            ApiResult result = ApiResult.encrypt(AppConfig.ivKey, data.toString());

            // Verifica erro na criptografia
            if (result.isError()) {
                // On an encryption error nothing is sent and no toast is shown, so the tap has no
                // visible effect.
                return;
            }
            pinData = result.getData();
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The callback is raw, so the body is cast to ApiResponse wherever it is read. Retrofit
        // delivers these callbacks on the Android main thread, which lets them change views
        // directly.
        api.updateEpisodePin(AppConfig.apiKey, pinData).enqueue(new Callback() {

            @Override
            public void onResponse(Call call, Response response) {
                // Only HTTP 200 is handled; any other code gives no toast and changes nothing.
                if(response.code() == 200){
                    // When the status is anything other than success, in any case, the body's
                    // message is shown as an error toast and nothing else changes.
                    if(((ApiResponse) response.body()).getStatus().equalsIgnoreCase("success")) {

                        ApiResult result = ApiResult.decrypt(AppConfig.ivKey, ((ApiResponse) response.body()).getData());

                        // Erro na descriptografia
                        if (result.isError()) {
                            new ToastHelper(context)
                                    .showErrorToast(result.getMessage());
                            return;
                        }

                        // The decrypted text is itself ApiResponse JSON, and only its message is
                        // read.
                        ApiResponse res = new Gson().fromJson(result.getData(), ApiResponse.class);


                        // The decrypted message alone sets the new state: "add" in any case means
                        // watched, and anything else means not watched.
                        if (res.getMessage().equalsIgnoreCase("add")) {
                            new ToastHelper(context)
                                    .showInfoToast(
                                        title + " Marcado como visto!");
                            holder.visibilityIcon.setImageResource(R.drawable.ic_visible);
                            // Both the icon and the stored flag change, so a later rebind of this
                            // row keeps the new state.
                            items.get((int) holder.getItemId()).setWatched(true);
                        } else {
                            new ToastHelper(context)
                                    .showInfoToast(
                                        title + " Marcado como não visto!");
                            holder.visibilityIcon.setImageResource(R.drawable.ic_visible_off);
                            items.get((int) holder.getItemId()).setWatched(false);
                        }
                    } else {
                        new ToastHelper(context)
                                .showErrorToast(((ApiResponse) response.body()).getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // A network failure prints the trace and shows the throwable's message; neither
                // the icon nor the item changes.
                t.printStackTrace();
                new ToastHelper(context)
                        .showErrorToast(t.getMessage());
            }
        });
    }

    public EpisodeItem getItem(int position){
        // Reads the live list, so a position refers to the current filtered and ordered items.
        return items.get(position);
    }

    /**
     * Row labels keep only digits from the title and episode number. For example, title "Ep 1 - Ep
     * 2" with episode number "E05" in mode 1 gives title "1-2" and label "Episódio 05 x 1-2".
     */
    public void bindItem(EpisodeViewHolder holder, int position) {
        EpisodeItem item = items.get(position);

        // Selection is by position, so after filtering or reversing the highlight stays on the
        // same row index, not on the same episode.
        boolean isSelected = position == selectedPosition;

        // A hyphen marks a range, and only the parts before and after the first hyphen are used.
        // "1-2-3" shows as "1-2", and a title ending in a hyphen, "Ep 1-", shows as "1-".
        if(item.getTitle().contains("-")){
            // The limit -1 keeps trailing empty strings, so "Ep 1-" still splits into two parts
            // and index 1 exists. With the default limit the empty part would be dropped and index
            // 1 would throw.
            holder.titleText.setText(
                    item.getTitle().split("-", -1)[0].replaceAll("\\D+","")+"-"+
                    item.getTitle().split("-", -1)[1].replaceAll("\\D+","")
            );
            // Both branches build the same "number x range" text; only mode 1 adds the "Episódio "
            // prefix.
            holder.episodeLabel.setText(layoutMode == 1?
                    "Episódio "+item.getEpisodeNumber()
                            .replaceAll("\\D+","") +" x "+ item.getTitle()
                            .split("-", -1)[0].replaceAll("\\D+","")+"-"+
                            item.getTitle()
                                    .split("-", -1)[1].replaceAll("\\D+",""):
                    item.getEpisodeNumber()
                            .replaceAll("\\D+","") +" x "+ item.getTitle()
                            .split("-", -1)[0].replaceAll("\\D+","")+"-"+
                            item.getTitle()
                                    .split("-", -1)[1].replaceAll("\\D+","")
            );
        } else {
            // Without a hyphen, all digits of the title are joined, so "Parte 12" becomes "12". A
            // title with no digits gives an empty text.
            holder.episodeLabel.setText(layoutMode == 1?
                    "Episódio "+item.getEpisodeNumber().replaceAll("\\D+","") +" x "
                            + item.getTitle().replaceAll("\\D+",""):
                    item.getEpisodeNumber().replaceAll("\\D+","") +" x "
                            + item.getTitle().replaceAll("\\D+","")
            );

            holder.titleText.setText(item.getTitle().replaceAll("\\D+",""));

        }

        // Mode 1 puts "Públicado dia " before the date, and other modes show the date as is.
        holder.publishedText.setText(
                layoutMode == 1? "Públicado dia "+item.getPublishDate() :
                item.getPublishDate()
        );

        // The play icon is loaded on every bind; selection below decides whether it shows.
        Glide.with(context)
                .asGif()
                .load(R.drawable.ic_button_play)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .into(holder.watchedIcon);

        // No playback state hides the bar. Otherwise the percent is truncated toward zero, so 47.9
        // shows as 47, and the bar is tinted with the plan colour.
        if(item.getPlaybackState() == null){
            // GONE also removes the bar's space. It is set explicitly because a recycled holder
            // may still show an earlier item's bar.
            holder.progressBar.setVisibility(View.GONE);
        } else {
            float progress = item.getPlaybackState().getPercent();
            holder.progressBar.setProgress((int)progress);
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.setProgressTintList(
                    ColorStateList.valueOf(AppUtils.getPlanColor(context))
            );
        }

        // Icon and content description are both set on every bind, so a recycled holder never
        // shows the previous item's watched state.
        if (item.isWatched()) {
            holder.visibilityIcon.setImageResource(R.drawable.ic_visible);
            holder.visibilityIcon.setContentDescription("ic_visible");
        } else {
            holder.visibilityIcon.setImageResource(R.drawable.ic_visible_off);
            holder.visibilityIcon.setContentDescription("ic_visible_off");
        }

        // 🔥 seletor manual
        holder.watchedIcon.setVisibility(isSelected ? View.VISIBLE : View.GONE);

        // Selection is tracked by selectedPosition, not by RecyclerView. Every bind sets both the
        // selected and unselected look, so a recycled holder never keeps an old highlight.
        holder.titleText.setTextColor(isSelected
                ? AppUtils.getPlanColor(context)
                : ContextCompat.getColor(context, R.color.color_on_surface));

        // Listeners are set again on every bind because holders are recycled, and each call
        // replaces the previous listener.
        holder.rootView.setOnFocusChangeListener((v, hasFocus) -> {
            // Each focus change loads a fresh animation and plays it on the whole row.
            if(hasFocus){
                // With fill-after set, the view stays at the animation's end state after it
                // finishes.
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.a_focus_in_tv);
                holder.rootView.startAnimation(animation);
                animation.setFillAfter(true);

            } else {
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.a_focus_out_tv);
                holder.rootView.startAnimation(animation);
                animation.setFillAfter(true);
            }
        });

        // item and position are captured when the row is bound and reach the listener as they were
        // then.
        holder.rootView.setOnClickListener(v -> {
            // With no listener set, the click does nothing. The field is read at click time, so a
            // listener set after binding still receives clicks. The action type from here is
            // always "normal".
            if(actionListener != null)
                actionListener.onItemAction("normal", v, item, position, holder);
        });

        // In mode 1, context must be a DetailsActivity, or the casts below throw
        // ClassCastException.
        if (layoutMode == 1) {
            // In mode 1 the card is always plan-coloured and tapping it toggles watched state,
            // while a tap elsewhere on the row still goes to the action listener.
            holder.cardView.setCardBackgroundColor(AppUtils.getPlanColor(context));
            holder.cardView.setOnClickListener(v -> {
                toggleWatched(item.getSeasonId(), item.getEpisodeId(), item.getTitle(), holder);
            });
            // The button shows only while the list holds more items than visibleLimit.
            if (items.size() > visibleLimit) {
                ((DetailsActivity)context).loadMoreButton.setVisibility(View.VISIBLE);
            } else {
                ((DetailsActivity)context).loadMoreButton.setVisibility(View.GONE);
            }
        } else {
            // Returning true consumes the long press, so no click follows it.
            holder.rootView.setOnLongClickListener(v -> {
                // Compact rows get no card listener, so a long press on the whole row is their
                // only way to toggle watched state.
                toggleWatched(item.getSeasonId(), item.getEpisodeId(), item.getTitle(), holder);
                return true;
            });
        }

    }

    @NonNull
    @Override
    public EpisodeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout depends only on layoutMode. viewType is not used, so all rows of one adapter
        // share a layout.
        View view = layoutMode == 1 ? LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_episode_tall, parent, false) :
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_episode, parent, false);
        return new EpisodeViewHolder(view);
    }

    /**
     * Only items is reversed. allItems keeps its original order, so the next filter result comes
     * back in that order.
     */
    public void reverseItems() {
        // selectedPosition is not adjusted, so after reversing the highlight stays on the same
        // index and therefore marks a different episode.
        Collections.reverse(this.items);
        notifyDataSetChanged();
    }

    /**
     * Matches a case-insensitive substring of the title against allItems. A null or empty
     * constraint restores every item. The constraint is trimmed first, so "  ep " matches "EP".
     */
    private Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Filter runs this method on a worker thread and publishResults on the main thread. So
            // this method only builds the new list, and only publishResults touches items.
            List<EpisodeItem> filteredList = new ArrayList<>();

            if (constraint == null || constraint.length() == 0) {
                filteredList.addAll(allItems);
            } else {
                // The pattern and each title are lowercased with the default locale before the
                // substring test.
                String filterPattern = constraint.toString().toLowerCase().trim();

                for (EpisodeItem item : allItems) {
                    if(item.getTitle().toLowerCase()
                            .contains(filterPattern.toLowerCase()))
                        filteredList.add(item);
                }
            }

            FilterResults results = new FilterResults();
            results.values = filteredList;
            results.count = filteredList.size();

            return results;
        }

        @SuppressLint("NotifyDataSetChanged")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // items is final and may be the caller's list, so it is refilled in place rather than
            // replaced.
            items.clear();
            items.addAll((List) results.values);
            // A full rebind is needed because the row count and every position may have changed.
            notifyDataSetChanged();
        }
    };

    @Override
    public Filter getFilter() {
        // The same Filter instance is returned each time, so a new filter request replaces any
        // earlier one still pending.
        return this.filter;
    }

    /**
     * In mode 1, while a filter has narrowed the list, every filtered row shows. Otherwise the
     * count is visibleLimit capped at the list size, so a limit of 30 with 12 items gives 12. The
     * capped value is written back to visibleLimit, which bindItem also reads.
     */
    @Override
    public int getItemCount() {
        if(layoutMode == 1) {
            // For example, with 50 episodes and a filter that leaves 8, all 8 rows show regardless
            // of visibleLimit.
            if (allItems.size() > items.size())
                return items.size();

            // Within this class visibleLimit is only lowered after the constructor sets it. So
            // once it is capped at 12, it stays 12 when the list later holds more items.
            if(visibleLimit > items.size())
                visibleLimit = items.size();

            return visibleLimit;
        }
        // Other modes always show every item in the list.
        return items.size();
    }

    /**
     * Ids follow position, not episode identity, so they change after reversing or filtering.
     */
    @Override
    public long getItemId(int position) {
        return position;

    }

    /**
     * A field whose id is missing from the inflated layout stays null.
     */
    public class EpisodeViewHolder extends RecyclerView.ViewHolder {

        /**
         * The whole row view. It takes focus changes, clicks and, outside mode 1, long presses.
         */
        public View rootView;
        public CardView cardContainer;
        public TextView titleText, dateText, episodeLabel;
        public ImageView iconImage;
        public ImageView watchedIcon;
        public ImageView visibilityIcon, posterImage;
        public ProgressBar progressBar;
        /**
         * Read only in mode 1, where it carries the plan colour and the watched-toggle tap.
         */
        public CardView cardView;

        public TextView publishedText;


        public EpisodeViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            cardContainer = itemView.findViewById(R.id.card_thumbnail);
            episodeLabel = itemView.findViewById(R.id.tv_episode_label);
            titleText = itemView.findViewById(R.id.tv_title);
            iconImage = itemView.findViewById(R.id.iv_thumbnail);
            dateText = itemView.findViewById(R.id.tv_episode_date);
            publishedText = itemView.findViewById(R.id.tv_published_date);
            cardView = itemView.findViewById(R.id.sv_icon);
            posterImage = itemView.findViewById(R.id.iv_poster);
            watchedIcon = itemView.findViewById(R.id.iv_watched_icon);
            visibilityIcon = itemView.findViewById(R.id.iv_visibility_icon);
            progressBar = itemView.findViewById(R.id.progressView);
        }
    }

    public interface EpisodeActionListener {
        /**
         * pos and holder are the ones captured at bind time, and actionType is "normal" for every
         * call made by this adapter.
         */
        void onItemAction(String actionType, View view, EpisodeItem item, int pos, EpisodeViewHolder holder);
    }

    private EpisodeActionListener actionListener;
    /**
     * Starts with no row selected. Only updateSelection changes it, and bindItem compares it with
     * each position.
     */
    private int selectedPosition = -1; // -1 = nenhum selecionado


    public void setActionListener(EpisodeActionListener listener) {
        // Replaces any earlier listener; passing null stops click delivery.
        this.actionListener = listener;
    }

    /**
     * Type "view", in any case, only marks the item watched and rebinds it; selection is left
     * alone. Any other type moves the selection, stores lastPlayback on the previously selected
     * item and rebinds both rows. With no earlier selection (-1, equal to NO_POSITION), nothing is
     * stored and no old row is rebound.
     */
    public void updateSelection(int newPosition, PlaybackState lastPlayback, String type) {

        // type must be non-null, because equalsIgnoreCase is called on it.
        if(type.equalsIgnoreCase("view")){
            // The item is marked watched only locally; no server request is made from here.
            items.get(newPosition).setWatched(true);
            if (newPosition != RecyclerView.NO_POSITION) {
                notifyItemChanged(newPosition);
            }
        } else {
            int oldPosition = selectedPosition;
            selectedPosition = newPosition;

            if (oldPosition >= 0) {
                // lastPlayback, which may be null, goes to the old row's item, so a null value
                // hides that row's progress bar on rebind.
                items.get(oldPosition).setPlaybackState(lastPlayback);
            }

            if (oldPosition != RecyclerView.NO_POSITION) {
                // Both rows are rebound: the old one loses its highlight and play icon, and the
                // new one gains them.
                notifyItemChanged(oldPosition);
            }

            if (newPosition != RecyclerView.NO_POSITION) {
                notifyItemChanged(newPosition);
            }
        }

    }

    @Override
    public void onBindViewHolder(@NonNull EpisodeViewHolder holder, int position) {
        bindItem(holder, position);
    }

}
