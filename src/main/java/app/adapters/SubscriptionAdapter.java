/*
 * Shows a numbered row for each ActiveSubscription, with its plan title, dates, status and a
 * cancel button. A tap on cancel sends the subscription id and the row's current position to the
 * OnCancelClickListener given through setListener. Nothing is sent while no listener is set. The
 * constructor keeps the caller's list itself, so a caller that removes an entry after a cancel
 * must also notify the adapter.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torlaria.mobile.R;

import java.util.List;

import app.api.model.ActiveSubscription;

public class SubscriptionAdapter extends RecyclerView.Adapter {
    /**
     * Elements must be ActiveSubscription. A null entry is allowed, and binding it sets none of
     * the row's views.
     */
    private final List items;
    private OnCancelClickListener listener;
    private final Context context;

    public SubscriptionAdapter(List items, Context context) {
        this.items = items;
        this.context = context;
    }

    public interface OnCancelClickListener {
        /**
         * subId comes from getSubscriptionId, and position is the adapter position at tap time.
         */
        void onCancelClick(String subId, int position);
    }

    public class SubscriptionViewHolder extends RecyclerView.ViewHolder {
        TextView numberLabel, nameLabel, dateLabel, planLabel, priceLabel, statusLabel;
        Button cancelButton;

        public SubscriptionViewHolder(View itemView) {
            super(itemView);
            numberLabel = itemView.findViewById(R.id._number);
            nameLabel = itemView.findViewById(R.id._name);
            dateLabel = itemView.findViewById(R.id._date);
            planLabel = itemView.findViewById(R.id._plan);
            priceLabel = itemView.findViewById(R.id._price);
            statusLabel = itemView.findViewById(R.id._status);
            cancelButton = itemView.findViewById(R.id.btnCancel);

            // The handler is set once per holder and reads getAdapterPosition at click time. It
            // therefore uses the row's current position, not the one it had when bound, and does
            // nothing while the row has none (being removed, or before the next layout).
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        ActiveSubscription model = (ActiveSubscription) items.get(getAdapterPosition());
                        listener.onCancelClick(model.getSubscriptionId(), getAdapterPosition());
                    }
                }
            });
        }
    }

    @Override
    public SubscriptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout must contain all seven ids the holder looks up, including btnCancel.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_my_subscription, parent, false);
        return new SubscriptionViewHolder(view);
    }

    public void bindItem(SubscriptionViewHolder holder, int position) {
        ActiveSubscription model = (ActiveSubscription) items.get(position);
        if (model != null) {
            // Rows are numbered from 1, so position 0 shows "1".
            holder.numberLabel.setText("" + (position + 1));
            holder.nameLabel.setText(model.getPlanTitle());
            // _date shows the payment timestamp, _plan the start date and _price the expiry date.
            holder.dateLabel.setText(model.getPaymentTimestamp());
            holder.planLabel.setText(model.getStartDate());
            holder.priceLabel.setText(model.getExpireDate());
            // Only status "1", ignoring case, shows "Ativado"; any other value shows "Cancelado".
            // getStatus must not be null.
            holder.statusLabel.setText(model.getStatus().equalsIgnoreCase("1") ? "Ativado" : "Cancelado");
        }
    }

    public void setListener(OnCancelClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((SubscriptionViewHolder) holder, position);
    }
}
