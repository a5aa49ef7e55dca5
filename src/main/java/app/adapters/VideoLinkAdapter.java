/*
 * Binds VideoLink entries in one of two modes chosen by vType. With "tv", each row shows only its
 * title. Binding row 0 highlights it, passes its format to DetailsActivity and reports its link
 * through onVideoSelected, and a tap greys the highlighted title and reports the tap. Any other
 * vType uses a server layout with numbered titles, badges and a format label. There a tap is
 * passed on only if the server type is open or the active account's plan allows it; otherwise
 * PurchasePlanActivity opens.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.AccountHelper;

import com.torlaria.mobile.DetailsActivity;
import com.torlaria.mobile.PurchasePlanActivity;
import com.torlaria.mobile.R;

import java.util.ArrayList;
import java.util.List;

import media.VideoLink;

public class VideoLinkAdapter extends RecyclerView.Adapter {

    /**
     * Replaced by the constructor's list; elements must be VideoLink.
     */
    private List items = new ArrayList<>();
    private final Context context;
    /**
     * Holder whose title is highlighted. Only a tv-mode bind of row 0 assigns it, and taps grey
     * it. Recolouring the tapped row is left to the listener, which receives that row's holder.
     */
    private LinkViewHolder selectedHolder;
    private OnLinkClickListener listener;
    /**
     * Must not be null. Being final, it makes onCreateViewHolder and bindHolder always take the
     * same branch, so a holder's layout matches its binding.
     */
    private final String vType;

    public VideoLinkAdapter(Context context, List items, String vType) {
        this.items = items;
        this.context = context;
        this.vType = vType;
    }


    public class LinkViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public CardView itemCard;

        public CardView premiumBadge;
        public TextView serverLabel;
        public LinearLayout serverBackground;

        public CardView freeBadge;

        public CardView hlsBadge;
        public TextView qualityLabel;

        public TextView formatLabel;

        public LinkViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id._title);
            itemCard = itemView.findViewById(R.id.itemCard);

            freeBadge = itemView.findViewById(R.id.freeBadge);

            premiumBadge = itemView.findViewById(R.id.premiumBadge);
            serverLabel = itemView.findViewById(R.id.serverLabel);
            serverBackground = itemView.findViewById(R.id.serverBackground);

            hlsBadge = itemView.findViewById(R.id.hlsBadge);
            qualityLabel = itemView.findViewById(R.id.qualityLabel);

            formatLabel = itemView.findViewById(R.id.formatLabel);
        }
    }

    /**
     * Greys the title of the given holder; a null holder is ignored.
     */
    public void deselectHolder(LinkViewHolder holder, int position ) {
        if (holder != null) {
            holder.titleView.setTextColor(context.getResources().getColor(R.color.grey));
        }
    }


    public void bindHolder(LinkViewHolder holder, int position) {
        VideoLink model = (VideoLink) items.get(position);
        if (vType.equals("tv")) {
            holder.titleView.setText(model.getTitle());
            // Runs on every bind of row 0, including rebinds after scrolling, so setVideoFormat
            // and onVideoSelected can fire more than once. A listener set after the first bind
            // misses the first report.
            if (position == 0) {
                this.selectedHolder = holder;
                this.selectedHolder.titleView.setTextColor(context.getResources().getColor(R.color.colorAccent ));
                ((DetailsActivity) context).setVideoFormat(model.getFormat());
                if (listener != null) {
                    listener.onVideoSelected(model.getLink() );
                }
            }
            holder.itemCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The old highlight is greyed before the listener runs.
                    if (selectedHolder != null) {
                        selectedHolder.titleView.setTextColor(context.getResources().getColor(R.color.grey));
                    }
                    if (listener != null) {
                        // The item is read again at tap time, using the position captured at bind
                        // time.
                        listener.onLinkClick(v, (VideoLink) items.get(position), position, holder );
                        listener.onLinkRequested();
                    }

                }
            });
        } else {
            if (position == 0) {
                holder.itemCard.requestFocus();
            }

            // "1" is the receiver, so a null server type gives false instead of throwing. Type "1"
            // gives "Title N"; any other type, null included, gives "Link GRÁTIS 1" for the title
            // "Link" at position 0.
            if ("1".equalsIgnoreCase(model.getServerType())) {
                holder.titleView.setText(model.getTitle() + " " + (position + 1));
            } else {
                holder.titleView.setText(model.getTitle() + " GRÁTIS " + (position + 1));
            }

            // The badge shows when a subtitle is present or the title contains "legendado" in any
            // case; getSubtitle must not be null.
            if (!model.getSubtitle().isEmpty() || (model.getTitle().toLowerCase().contains("legendado"))) {
                holder.freeBadge.setVisibility(View.VISIBLE);
            } else {
                holder.freeBadge.setVisibility(View.GONE);
            }

            // A null server type hides the premium badge, like any unknown type.
            if (model.getServerType() != null) {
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
            } else {
                holder.premiumBadge.setVisibility(View.GONE);
            }

            if (model.getFormat().equalsIgnoreCase("hls")) {
                holder.hlsBadge.setVisibility(View.VISIBLE);
                holder.qualityLabel.setText("Multi Qualidade");
            } else {
                holder.hlsBadge.setVisibility(View.GONE);
            }

            // getFormat must not be null; "mp4" shows as "MP4".
            holder.formatLabel.setText(model.getFormat().toUpperCase());

            holder.itemCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedHolder != null) {
                        selectedHolder.titleView.setTextColor(context.getResources().getColor(R.color.grey));
                    }
                    // Gating happens only when a listener is set. Without one, a tap does nothing,
                    // not even opening the purchase screen.
                    if (listener != null) {
                        // Paid servers open the purchase screen unless the account's plan allows them
                        if (model.getServerType() != null) {
                            // Type "2" needs an active account on the premium or plus plan,
                            // compared ignoring case. Otherwise the purchase screen is offered
                            // both packages.
                            if (model.getServerType().equalsIgnoreCase("2")) {
                                if ((AccountHelper.isActive ((Activity) context))
                                 && ((AccountHelper.getPlanName(context).equalsIgnoreCase("premium"))
                                 || (AccountHelper.getPlanName(context).equalsIgnoreCase("plus")))) {
                                    listener.onLinkClick(v, (VideoLink) items.get(position), position, holder);
                                    listener.onLinkRequested();
                                } else {
                                    // No NEW_TASK flag is needed here because the context was
                                    // already cast to an Activity in the check above.
                                    Intent intent = new Intent(context, PurchasePlanActivity.class);
                                    intent.putExtra("packages", "PREMIUM,PLUS");
                                    context.startActivity(intent);
                                }
                            } else if (model.getServerType().equalsIgnoreCase("1")) {
                                if ((AccountHelper.isActive ((Activity) context))
                                 && (AccountHelper.getPlanName(context).equalsIgnoreCase("premium"))) {
                                    listener.onLinkClick(v, (VideoLink) items.get(position), position, holder);
                                    listener.onLinkRequested();
                                } else {
                                    Intent intent = new Intent(context, PurchasePlanActivity.class);
                                    intent.putExtra("packages", "PREMIUM");
                                    context.startActivity(intent);
                                }
                            } else {
                                // Any other non-null type is passed through without a plan check.
                                listener.onLinkClick(v, (VideoLink) items.get(position), position, holder);
                                listener.onLinkRequested();
                            }
                        } else {
                            // A null server type is also passed through without a plan check.
                            listener.onLinkClick(v, (VideoLink) items.get(position), position, holder);
                            listener.onLinkRequested();
                        }
                    }

                }
            });
        }
    }

    @Override
    public LinkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // tv mode only touches _title and itemCard, so its layout needs just those ids. Other
        // modes use every holder view, so row_item_5_server must contain them all.
        if (vType.equals("tv")) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_video_season, parent, false);

        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_5_server, parent, false);
        }
        return new LinkViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public void setListener(OnLinkClickListener listener) {
        this.listener = listener;
    }

    /**
     * For accepted taps, onLinkClick always comes before onLinkRequested. onVideoSelected comes
     * only from binding row 0 in tv mode.
     */
    public interface OnLinkClickListener {
        void onVideoSelected(String url);

        void onLinkClick(View view, VideoLink item, int position, LinkViewHolder holder);

        void onLinkRequested();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((LinkViewHolder) holder, position);
    }
}
