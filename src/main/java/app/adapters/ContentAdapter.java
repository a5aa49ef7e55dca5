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
import com.torlaria.mobile.R;

import java.util.List;

import jp.wasabeef.picasso.transformations.BlurTransformation;
import app.api.model.VideoModel;
import app.ui.AppUtils;
import per.wsj.library.AndRatingBar;

public class ContentAdapter extends RecyclerView.Adapter {

    private final Context context;
    /**
     * Raw list: each element is cast to VideoModel when bound, so any other type throws
     * ClassCastException, and a null element skips binding.
     */
    private List items;


    public ContentAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    public class ContentViewHolder extends RecyclerView.ViewHolder {

        public View root;
        public TextView title;
        public TextView overview;
        public TextView releaseDate;
        public TextView statusLabel;
        public ImageView poster;
        public CardView posterCard;
        public CardView backgroundCard;
        public View badgeContainer;
        public TextView badgeText;
        public AndRatingBar ratingBar;
        public ImageView typeIcon;

        /**
         * Looks up each child view once so binding does not repeat findViewById; an id absent from
         * layout_content_list_card leaves its field null.
         */
        public ContentViewHolder(View view) {
            super(view);
            this.root = view;
            posterCard = view.findViewById(R.id.imageCard);
            title = view.findViewById(R.id.titleView);
            backgroundCard = view.findViewById(R.id.card_bg);
            statusLabel = view.findViewById(R.id.statusLabel);
            badgeContainer = view.findViewById(R.id.badge);
            overview = view.findViewById(R.id.plotView);
            releaseDate = view.findViewById(R.id.releaseView);
            poster = view.findViewById(R.id.imageView);
            ratingBar = view.findViewById(R.id.ratingBar);
            typeIcon = view.findViewById(R.id.typeIcon);
            badgeText = view.findViewById(R.id.badgeTextView);
        }
    }


    /**
     * Binds the item at pos; the listeners are created on every bind and capture this item and
     * holder, so a recycled view acts on its latest item.
     */
    public void bindContentItem(ContentViewHolder holder, int pos) {

        final VideoModel item = (VideoModel) items.get(pos);

        if (item != null) {

            holder.title.setText(item.getTitle());
            holder.overview.setText(item.getDescription());
            holder.releaseDate.setText(item.getRelease());

            // Delegates the level badge, drawn in backgroundCard and statusLabel, to AppUtils with
            // the item's rating.
            AppUtils.setLevelBadge(context, holder.backgroundCard, holder.statusLabel, item.getRating());

            // The rating text is parsed as a float, e.g. "4.5" gives 4.5. Null or empty text gives
            // 0.0, and text that fails to parse, such as "abc", reaches the catch and also gives
            // 0.0, so every path sets the bar.
            try {
                if (item.getRateAvaliation() != null && !item.getRateAvaliation().equalsIgnoreCase("")) {
                    holder.ratingBar.setRating(Float.parseFloat(item.getRateAvaliation()));
                } else {
                    holder.ratingBar.setRating(Float.parseFloat("0.0"));
                }
            } catch (Exception e) {
                holder.ratingBar.setRating(Float.parseFloat("0.0"));
            }

            // tvSeries codes: "-1" gets the play icon, "0" the movie icon and "1" the live TV
            // icon, while any other value sets none; getTvSeries must not return null here.
            if (item.getTvSeries().equalsIgnoreCase("-1")) {
                holder.typeIcon.setBackground(context.getResources().getDrawable(R.drawable.ic_play));
            } else if (item.getTvSeries().equalsIgnoreCase("0")) {
                holder.typeIcon.setBackground(context.getResources().getDrawable(R.drawable.ic_movie));
            } else if (item.getTvSeries().equalsIgnoreCase("1")) {
                holder.typeIcon.setBackground(context.getResources().getDrawable(R.drawable.ic_live_tv));
            }

            SharedPreferences pref = context.getSharedPreferences("push", Context.MODE_PRIVATE);

            // the poster is blurred unless enabled in the config and not flagged for copyright
            if (AppConfig.unblurPosters && !pref.getBoolean("copyright", false)) {
                // fit() sizes the image to the ImageView, so Picasso waits until that view is
                // measured; the placeholder also stands in when the load fails.
                Picasso.get().load(item.getThumbnailUrl()).fit().placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(holder.poster);
            } else {
                Picasso.get().load(item.getThumbnailUrl()).fit().transform(new BlurTransformation(context, 25, 3)).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(holder.poster);
            }

            // Only movies ("0") and series ("1") show the badge. Movies name their audio:
            // "DUB/LEG" when both are flagged, "Dublado" for dub only and "Legendado" for
            // subtitles only.
            if (item.getTvSeries().equalsIgnoreCase("0")) {

                holder.badgeContainer.setVisibility(View.VISIBLE);

                if (item.isHasDub() && item.isHasLeg()) {
                    holder.badgeText.setText("DUB/LEG");
                } else if (item.isHasDub() && !item.isHasLeg()) {
                    holder.badgeText.setText("Dublado");
                } else if (!item.isHasDub() && item.isHasLeg()) {
                    holder.badgeText.setText("Legendado");
                }

            } else if (item.getTvSeries().equalsIgnoreCase("1")) {

                holder.badgeContainer.setVisibility(View.VISIBLE);

                // The plural is used only above one: 3 gives "3 Temporadas", while 1 gives "1
                // Temporada" and so does 0 ("0 Temporada").
                if (item.getTotalSeasons() > 1) {
                    holder.badgeText.setText(item.getTotalSeasons() + " Temporadas");
                } else {
                    holder.badgeText.setText(item.getTotalSeasons() + " Temporada");
                }
            }

            // Zooms the card in when it gains focus and out when it loses it; fill-after keeps the
            // last animation frame, so the card stays at that scale until the next change.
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

            // Opens DetailsActivity with the item's id and a vType mapped from tvSeries: "-1" to
            // "tv", "0" to "movie", "1" to "tvseries"; any other code sends no vType extra.
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(context, DetailsActivity.class);

                    if (item.getTvSeries().equalsIgnoreCase("-1")) {
                        intent.putExtra("vType", "tv");
                    } else if (item.getTvSeries().equalsIgnoreCase("0")) {
                        intent.putExtra("vType", "movie");
                    } else if (item.getTvSeries().equalsIgnoreCase("1")) {
                        intent.putExtra("vType", "tvseries");
                    }

                    intent.putExtra("id", item.getVideosId());
                    context.startActivity(intent);
                }
            });

            holder.root.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes the long press, so the click listener does not also
                    // fire.
                    Toast.makeText(context, item.getTitle(), Toast.LENGTH_LONG).show();
                    return true;
                }
            });
        }

    }

    @Override
    public ContentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; the parent is still
        // passed so the layout's params are applied.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_content_list_card, parent, false);
        return new ContentViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so an id follows the slot rather than the item in it.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindContentItem((ContentViewHolder) holder, position);
    }
}
