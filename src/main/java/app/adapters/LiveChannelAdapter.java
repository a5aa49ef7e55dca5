/*
 * Lists ChannelEntry names and starts playback when a row is tapped. The tap looks up the fragment
 * tagged "livetv" in the MainActivity's fragment manager and hands it the channel's stream URL,
 * headers, name and type. If no such fragment is attached, the tap does nothing. The context
 * passed in must therefore be a MainActivity.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.torlaria.mobile.MainActivity;
import com.torlaria.mobile.R;

import java.util.ArrayList;
import java.util.List;

import app.adult.LiveTvFragment;
import channel.ChannelEntry;

public class LiveChannelAdapter extends RecyclerView.Adapter {
    private final Context context;
    /**
     * The empty list is replaced by the constructor's argument, whose elements must be
     * ChannelEntry.
     */
    private List items = new ArrayList<>();

    public LiveChannelAdapter(Context context, List items) {
        this.items = items;
        this.context = context;
    }


    public class LiveChannelViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;

        public CardView card;

        public LiveChannelViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id._title);
            card = itemView.findViewById(R.id.itemCard);
        }
    }


    public void bindItem(LiveChannelViewHolder holder, int position) {
        ChannelEntry model = (ChannelEntry) items.get(position);
        holder.titleView.setText(model.getName());
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment is looked up at tap time, not at bind time. A row bound before the
                // fragment was added therefore works once it is there.
                LiveTvFragment fragment = (LiveTvFragment) ((MainActivity) context).getSupportFragmentManager().findFragmentByTag("livetv");
                if (fragment != null) {
                    fragment.playStream(model.getStreamUrl(), model.getHeaders(), context, "",
                            model.getName(), model.getType(), "");
                }
            }
        });
    }


    @Override
    public LiveChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // The layout must contain _title and itemCard, which the holder looks up.
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_video_season, parent, false);

        return new LiveChannelViewHolder(view);
    }


    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((LiveChannelViewHolder) holder, position);
    }
}
