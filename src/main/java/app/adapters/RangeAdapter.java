/*
 * Shows count labels, each a block of 50 items, and scrolls DetailsActivity's episodeList to the
 * start of the tapped block. The context must be a DetailsActivity, since taps cast it to reach
 * its episodeList field.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torlaria.mobile.DetailsActivity;
import com.torlaria.mobile.R;

public class RangeAdapter extends RecyclerView.Adapter {
    private final Context context;
    /**
     * Number of range rows, not of items. A count of 3 gives "1 - 50", "51 - 100" and "101 - 150",
     * whatever the real item total.
     */
    private int count;


    public class RangeViewHolder extends RecyclerView.ViewHolder {
        TextView rangeLabel;

        public RangeViewHolder(View itemView) {
            super(itemView);
            rangeLabel = itemView.findViewById(R.id._title);
        }
    }

    public void bindRange(RangeViewHolder holder, int position) {
        // Each page covers 50 items
        if (position == 0) {
            holder.rangeLabel.setText("1 - 50");
        } else {
            // Evaluated left to right, so (position*50) + 1 is added as numbers before the string
            // is joined: position 2 gives "101 - 150". Putting the string first would concatenate
            // digits instead.
            holder.rangeLabel.setText((position*50) + 1 + " - " + ((position*50) + 50));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Block 0 scrolls straight to index 0 without reading the label.
                if (position == 0) {
                    ((DetailsActivity) context).episodeList.scrollToPosition(0);
                } else {
                    // The click parses the first number back out of the label, so the label must
                    // keep the "start - end" form. Position 1 scrolls to index 50, the 51st item.
                    int pos = Integer.parseInt(holder.rangeLabel.getText().toString().split("-")[0].trim());
                    ((DetailsActivity) context).episodeList.scrollToPosition(pos - 1);
                }
            }
        });
    }

    @Override
    public RangeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rangeView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_q, parent, false);
        return new RangeViewHolder(rangeView);
    }

    public RangeAdapter(Context context, int count) {
        this.context = context;
        this.count = count;
    }

    @Override
    public int getItemCount() {
        // Returns count directly; a count of zero shows no rows.
        return this.count;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRange((RangeViewHolder) holder, position);
    }
}
