/*
 * Binds the fragment's list of check-in records into rows of title, description and earned coins.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torlaria.mobile.R;

import java.util.List;

import app.api.model.CheckInResponse;

/**
 * Rows of the check-in screen: the user's check-ins of redeem_info, each with the coins it earned.
 * The check-in itself is the screen's button (CheckInFragment.checkIn).
 */
public class CheckInAdapter extends RecyclerView.Adapter<CheckInAdapter.CheckInViewHolder> {

    private final Context context;
    /**
     * Untyped list kept by reference; each element is cast to CheckInResponse.Item when bound.
     */
    private final List items;

    /**
     * The list is kept by reference; the fragment fills it and notifies. The user id and token the
     * fragment passes are not needed by the rows.
     */
    public CheckInAdapter(Context context, List items, String userId, String userToken) {
        this.context = context;
        this.items = items;
    }

    /**
     * Caches the row's three text views so each bind only sets their text.
     */
    public class CheckInViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public TextView descriptionText;
        public TextView coinsText;

        public CheckInViewHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.checkInItemTitle);
            descriptionText = view.findViewById(R.id.checkInItemDescription);
            coinsText = view.findViewById(R.id.checkInItemCoins);
        }
    }

    @NonNull
    @Override
    public CheckInViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params but not attached, as RecyclerView
        // requires.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_checkin, parent, false);
        return new CheckInViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CheckInViewHolder holder, int position) {
        CheckInResponse.Item item = (CheckInResponse.Item) items.get(position);
        holder.titleText.setText(item.getTitle());
        holder.descriptionText.setText(item.getDescription());
        // The coins value is passed as the format argument of browsing_checkin_coins, so the
        // resource decides how it reads.
        holder.coinsText.setText(context.getString(R.string.browsing_checkin_coins, item.getCoins()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
