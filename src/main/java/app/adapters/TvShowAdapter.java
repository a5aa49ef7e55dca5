/*
 * Shows ContentItem titles as TV cards. Each bind sets the title, a zoom on focus and a click that
 * opens DetailsActivity for that item's id with vType "tv".
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torlaria.mobile.DetailsActivity;
import com.torlaria.mobile.R;

import java.util.List;

import app.model.ContentItem;

public class TvShowAdapter extends RecyclerView.Adapter {

    private final Context context;
    private List items;
    private int selectedPosition = -1;
    private boolean focusEnabled = true;
    private final int spanCount = 2;


    public TvShowAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }


    public class TvShowViewHolder extends RecyclerView.ViewHolder {

        public View root;
        public TextView titleView;

        public TvShowViewHolder(View view) {
            super(view);
            root = view;
            titleView = view.findViewById(R.id.titleView);
        }
    }

    public void bindTvItem(TvShowViewHolder holder, int pos) {

        // Elements must be ContentItem; there is no null check, so a null element throws when its
        // title is read.
        final ContentItem item = (ContentItem) items.get(pos);

        holder.titleView.setText(item.getTitle());

        // Zooms in on focus and out when focus is lost; fill-after holds the zoomed size between
        // changes.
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

        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, DetailsActivity.class);
                intent.putExtra("vType", "tv");
                intent.putExtra("id", item.getId());
                // NEW_TASK lets the start work from a non-activity context, and CLEAR_TOP closes
                // any activities above an existing DetailsActivity in the task rather than
                // stacking another one on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public TvShowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_tv_list_card, parent, false);
        return new TvShowViewHolder(itemView);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it follows the slot rather than the item.
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTvItem((TvShowViewHolder) holder, position);
    }
}
