/*
 * Binds content items into poster cards of a RecyclerView and opens the details screen for the
 * clicked item. Each bind sets genre, title, a level badge, a star rating parsed from a string and
 * a movie or series label. It then loads the poster through Picasso, blurred or not depending on a
 * config flag and a stored preference. Clicks go through startDetails, except that a premium
 * account that is not logged in is sent to the login screen instead.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.torlaria.mobile.AppConfig;
import com.torlaria.mobile.DetailsActivity;
import com.torlaria.mobile.LoginActivity;
import com.torlaria.mobile.R;

import app.model.ContentItem;
import jp.wasabeef.picasso.transformations.BlurTransformation;
import app.ui.AccountHelper;
import app.ui.AppUtils;

import java.util.List;

import per.wsj.library.AndRatingBar;

public class MediaAdapter extends RecyclerView.Adapter {
    private final Context context;
    private final int columns = 2;
    private int selectedPosition = -1;
    private boolean animated = true;
    private List items;

    public MediaAdapter(Context context, List items) {
        this.items = items;
        this.context = context;
    }

    public void bindMedia(MediaViewHolder holder, int position) {
        ContentItem video = (ContentItem) items.get(position);
        holder.genreText.setText(video.getGenre());
        holder.titleText.setText(video.getTitle());
        // A null level is passed as an empty string.
        AppUtils.setLevelBadge(context, holder.ratingCard, holder.subtitleText, video.getLevel() != null ? video.getLevel() : "");
        // A null, empty or unparseable rating shows 0 stars, while "4.5" shows 4.5.
        try {
            if (video.getRating() != null && !video.getRating().equalsIgnoreCase("")) {
                holder.ratingBar.setRating(Float.parseFloat(video.getRating()));
            } else {
                holder.ratingBar.setRating(Float.parseFloat("0.0"));
            }
        } catch (Exception e) {
            holder.ratingBar.setRating(Float.parseFloat("0.0"));
        }

        // getType() is called directly, so it must not be null. Types other than movie and
        // tvseries leave typeContainer and audioText as the recycled holder had them.
        if (video.getType().equalsIgnoreCase("movie")) {
            holder.typeContainer.setVisibility(View.VISIBLE);
            // A movie that is neither dubbed nor subtitled keeps the previous audio text.
            if (video.isDubbed() && video.isSubtitled()) {
                holder.audioText.setText("DUB/LEG");
            } else if (video.isDubbed() && !video.isSubtitled()) {
                holder.audioText.setText("Dublado");
            } else if (!video.isDubbed() && video.isSubtitled()) {
                holder.audioText.setText("Legendado");
            }
        } else if (video.getType().equalsIgnoreCase("tvseries")) {
            holder.typeContainer.setVisibility(View.VISIBLE);
            // The singular form is used for counts of 1 or less: 3 gives "3 Temporadas", 1 gives
            // "1 Temporada" and 0 gives "0 Temporada".
            holder.audioText.setText(video.getSeasonCount() > 1 ? video.getSeasonCount()+" Temporadas" : video.getSeasonCount()+" Temporada");
        }
        // The flag is read on every bind, so a change applies to cards bound afterwards.
        SharedPreferences prefs = context.getSharedPreferences("push", Context.MODE_PRIVATE);
        // the poster is shown blurred unless the flag is on and "copyright" is not set
        if (AppConfig.adsEnabled && !prefs.getBoolean("copyright", false)) {
            Picasso.get().load(video.getPosterUrl()).fit().error(R.drawable.placeholder).placeholder(R.drawable.placeholder).into(holder.posterImage);
        } else {
            Picasso.get().load(video.getPosterUrl()).fit().transform(new BlurTransformation(context, 25, 3)).error(R.drawable.placeholder).placeholder(R.drawable.placeholder).into(holder.posterImage);
        }
        // setFillAfter keeps the card at the animation's end state once it finishes, so the
        // focused look holds until focus changes.
        holder.rootView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Animation animation;
                if (hasFocus) {
                    animation = AnimationUtils.loadAnimation(context, R.anim.scale_in);
                } else {
                    animation = AnimationUtils.loadAnimation(context, R.anim.scale_out);
                }
                holder.rootView.startAnimation(animation);
                animation.setFillAfter(true);
            }
        });

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only premium accounts are checked for login. Non-premium accounts always go
                // straight to details.
                if (AccountHelper.isPremiumUser(context)) {
                    if (AccountHelper.isLoggedIn(context)) {
                        startDetails(video);
                    } else {
                        context.startActivity(new Intent(context, LoginActivity.class));
                    }
                } else {
                    startDetails(video);
                }
            }
        });
        holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Toast.makeText(context, video.getTitle(), Toast.LENGTH_LONG).show();
                return true;
            }
        });
    }

    /**
     * The details screen gets the type and id, plus a flag saying whether the item has a continue
     * id.
     */
    private void startDetails(ContentItem video) {
        Intent intent = new Intent(context, DetailsActivity.class);
        intent.putExtra("vType", video.getType());
        intent.putExtra("id", video.getId());
        // Any non-null continue id, whatever its value, sets continueMovie to true.
        intent.putExtra("continueMovie", video.getContinueId() != null);
        context.startActivity(intent);
    }


    @Override
    public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_medialist, parent, false);
        return new MediaViewHolder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMedia((MediaViewHolder) holder, position);
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Ids are plain positions, so they change if the items list is reordered.
     */
    public long getItemId(int position) {
        return position;
    }

    public class MediaViewHolder extends RecyclerView.ViewHolder {
        public CardView posterCard;
        public ImageView posterImage;
        public TextView titleText;
        public View rootView;
        public View typeContainer;

        public CardView ratingCard;
        public TextView subtitleText;
        public TextView genreText;

        public AndRatingBar ratingBar;
        public TextView audioText;

        public MediaViewHolder(View view) {
            super(view);
            this.rootView = view;
            this.posterCard = view.findViewById(R.id.card_view);
            this.posterImage = view.findViewById(R.id.image);
            this.titleText = view.findViewById(R.id.title_text);
            this.typeContainer = view.findViewById(R.id.type_container);
            this.ratingCard = view.findViewById(R.id.rating_card);
            this.subtitleText = view.findViewById(R.id.subtitle_text);
            this.genreText = view.findViewById(R.id.genre_text);
            this.ratingBar = view.findViewById(R.id.rating_bar);
            this.audioText = view.findViewById(R.id.audio_text);
        }
    }
}
