/*
 * Lists ServerItem labels and marks one row as selected with the accent colour, leaving the rest
 * dark grey. When a listener is set, a tap calls the listener, records the tapped position as
 * selected, and rebinds every row so the colours move. Without a listener, taps neither notify nor
 * change the selection.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.torlaria.mobile.R;

import java.util.ArrayList;
import java.util.List;

import servers.ServerItem;

public class ServerAdapter extends RecyclerView.Adapter {

    private final Context context;
    /**
     * Replaced by the constructor's list; elements must be ServerItem.
     */
    List items = new ArrayList();
    /**
     * Starts at 0, so the first row is highlighted before any tap.
     */
    private int selectedPosition = 0;
    private OnServerClickListener listener;

    public ServerAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    public interface OnServerClickListener {
        void onItemClick(View view, ServerItem item, int position, ServerViewHolder holder);
    }

    public class ServerViewHolder extends RecyclerView.ViewHolder {

        public CardView card;
        public TextView label;

        public ServerViewHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.card);
            label = itemView.findViewById(R.id.name);
        }
    }

    public void bindItem(ServerViewHolder holder, int position) {

        ServerItem model = (ServerItem) this.items.get(position);
        holder.label.setText(model.getLabel());

        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener != null) {
                    // The listener runs before the selection is updated, so during the callback
                    // selectedPosition still holds the previous row.
                    listener.onItemClick(v, model, position, holder);
                    selectedPosition = position;
                    // A full rebind is needed because the previously selected row must be
                    // recoloured too.
                    notifyDataSetChanged();
                }
            }
        });

        // Both branches set a colour, so a recycled holder never keeps the colour of its previous
        // row.
        if (selectedPosition == position) {
            holder.card.setCardBackgroundColor(context.getResources().getColor(R.color.colorAccent));
        } else {
            holder.card.setCardBackgroundColor(context.getResources().getColor(R.color.darker_grey));
        }
    }


    @Override
    public ServerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_category, parent, false);
        return new ServerViewHolder(view);
    }

    public void setListener(OnServerClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ServerViewHolder) holder, position);
    }
}
