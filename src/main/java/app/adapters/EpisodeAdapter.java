/*
 * Turns a list of VideoLink entries into episode cards. Each bind sets a position-numbered title,
 * server and HLS badges, a format label, and a badge whose visibility depends on the URL and tier.
 * Taps go to the OnEpisodeClickListener given through setListener, along with the bound item,
 * position and holder. With no listener, a tap does nothing.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.torlaria.mobile.R;

import java.util.List;

import media.VideoLink;

public class EpisodeAdapter extends RecyclerView.Adapter {
    private final Context context;
    private EpisodeAdapter.OnEpisodeClickListener listener;
    /**
     * Untyped list; every element must be a VideoLink or binding throws ClassCastException.
     */
    private List items;

    /**
     * When true, row 0 requests focus on each bind, including rebinds after it scrolls back into
     * view.
     */
    private boolean showFocus;

    public EpisodeAdapter(Context context, List items, boolean showFocus) {
        this.context = context;
        this.items = items;
        this.showFocus = showFocus;
    }


    public class EpisodeViewHolder extends RecyclerView.ViewHolder {

        public CardView itemCard;
        public TextView titleView;

        public CardView freeBadge;

        public CardView premiumBadge;
        public TextView serverLabel;
        public LinearLayout serverBackground;

        public CardView hlsBadge;
        public TextView qualityLabel;

        public TextView formatLabel;


        public EpisodeViewHolder(View itemView) {
            super(itemView);
            itemCard = itemView.findViewById(R.id.card);
            titleView = itemView.findViewById(R.id.name);

            freeBadge = itemView.findViewById(R.id.freeBadge);

            premiumBadge = itemView.findViewById(R.id.premiumBadge);
            serverLabel = itemView.findViewById(R.id.serverLabel);
            serverBackground = itemView.findViewById(R.id.serverBackground);

            hlsBadge = itemView.findViewById(R.id.hlsBadge);
            qualityLabel = itemView.findViewById(R.id.qualityLabel);

            formatLabel = itemView.findViewById(R.id.formatLabel);
        }
    }



    public void bindHolder(EpisodeViewHolder holder, int position) {

        final VideoLink model = (VideoLink) this.items.get(position);

        if ((position == 0) && (showFocus)) {
            holder.itemCard.requestFocus();
        }

        // Titles count from 1: a title "Ep" at position 2 shows "Ep 3".
        holder.titleView.setText(model.getTitle() + " " + (position + 1));

        // Server type is compared ignoring case and must not be null. Only "2" and "1" show the
        // premium badge, each with its own background and label.
        if (model.getServerType().equalsIgnoreCase("2")) {
            holder.serverBackground.setBackgroundResource(R.drawable.bronze_gradient);
            holder.serverLabel.setText("Servidor P&P");
            holder.premiumBadge.setVisibility(View.VISIBLE);
        } else if (model.getServerType().equalsIgnoreCase("1")) {
            holder.serverBackground.setBackgroundResource(R.color.premium_background);
            holder.serverLabel.setText("Servidor Premium");
            holder.premiumBadge.setVisibility(View.VISIBLE);
        } else {
            holder.premiumBadge.setVisibility(View.GONE);
        }

        if (model.getFormat().equalsIgnoreCase("hls")) {
            holder.hlsBadge.setVisibility(View.VISIBLE);
            holder.qualityLabel.setText("Multi Qualidade");
        } else {
            holder.hlsBadge.setVisibility(View.GONE);
        }

        // Shows the format in capitals, so "hls" becomes "HLS"; getFormat must not return null.
        holder.formatLabel.setText(model.getFormat().toUpperCase());

        // The badge is hidden only when the URL is empty and the tier is not "2". An empty URL
        // with tier "2", or any non-empty URL, keeps it visible.
        if ((model.getUrl().isEmpty()) && (!model.getTier().equalsIgnoreCase("2"))) {
            holder.freeBadge.setVisibility(View.GONE);
        } else {
            holder.freeBadge.setVisibility(View.VISIBLE);
        }


        // The listener field is read at tap time, so setListener after binding still takes effect.
        // The model and position are fixed when the row is bound.
        holder.itemCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, model, position, holder );
                }
            }
        });
    }


    @Override
    public EpisodeAdapter.EpisodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. The layout must hold
        // every id the holder looks up.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_video_season2, parent, false);
        return new EpisodeAdapter.EpisodeViewHolder(view);
    }

    public void setListener(EpisodeAdapter.OnEpisodeClickListener listener) {
        this.listener = listener;
    }

    public interface OnEpisodeClickListener {
        void onItemClick(View view, VideoLink item, int position, EpisodeAdapter.EpisodeViewHolder holder);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates EpisodeViewHolder.
        bindHolder((EpisodeAdapter.EpisodeViewHolder) holder, position);
    }
}
