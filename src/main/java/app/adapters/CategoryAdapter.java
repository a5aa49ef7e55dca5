/*
 * Shows a list of category cards and, when one is chosen, points the hosting screen's photo grid
 * at a new adapter over that category's photos. The context must be a ProfileEditActivity when
 * mode equals "edit" in any letter case, and a ProfileCreateActivity otherwise; the matching grid
 * is reached through a cast. The first time position 0 is bound, the grid gets that holder's
 * layout manager and an initial adapter, and category 0 is marked selected. A click records the
 * new selection, swaps the grid's adapter and rebinds every card, so only the selected card gets
 * the plan color.
 */
package app.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torlaria.mobile.ProfileCreateActivity;
import com.torlaria.mobile.ProfileEditActivity;
import com.torlaria.mobile.R;

import app.api.model.ProfileItem;
import app.ui.AppUtils;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter {
    private final Context context;
    /**
     * Raw list whose elements are cast to ProfileItem when bound; a null element is skipped and
     * its card keeps whatever it showed before.
     */
    private List items;
    /**
     * Stays -1 (no card highlighted) until position 0 is first bound, and is then set to each
     * clicked position.
     */
    private int selectedPosition = -1;
    /**
     * Makes the grid setup run once for this adapter, on the first bind of position 0; later
     * rebinds of position 0 skip it.
     */
    private boolean firstBind = true;

    private final String mode;

    public CategoryAdapter(Context context, List items, String mode) {
        this.context = context;
        this.items = items;
        this.mode = mode;

    }

    @Override
    public long getItemId(int position) {
        // Each row's id is its position in the list.
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        bindCategory((CategoryViewHolder) holder, position);
    }

    public void bindCategory(final CategoryViewHolder holder, final int position) {

        final ProfileItem item = (ProfileItem) items.get(position);
        if (item != null) {
            holder.title.setText(item.getName());
            // The card color set in this branch is set again by the selection check below, because
            // selectedPosition becomes 0 here.
            if (position == 0 && firstBind) {
                if (mode.equalsIgnoreCase("edit")) {
                    holder.card.setCardBackgroundColor(AppUtils.getPlanColor(context));
                    ((ProfileEditActivity) context).photoRecycler.setHasFixedSize(false);
                    ((ProfileEditActivity) context).photoRecycler.setNestedScrollingEnabled(false);
                    ((ProfileEditActivity) context).photoRecycler.setItemAnimator(null);
                    ((ProfileEditActivity) context).photoRecycler.setLayoutManager(holder.layoutManager);
                    // The grid shows this category's photos before anything is clicked.
                    holder.editAdapter = new ProfileMediaAdapter(context, item.getPhotos());
                    holder.editAdapter.setHasStableIds(true);
                    ((ProfileEditActivity) context).photoRecycler.setAdapter(holder.editAdapter);
                } else {
                    ((ProfileCreateActivity) context).characterRecycler.setHasFixedSize(false);
                    ((ProfileCreateActivity) context).characterRecycler.setNestedScrollingEnabled(false);
                    ((ProfileCreateActivity) context).characterRecycler.setItemAnimator(null);
                    ((ProfileCreateActivity) context).characterRecycler.setLayoutManager(holder.layoutManager);
                    holder.createAdapter = new ProfileCreateAdapter(context, item.getPhotos());
                    holder.createAdapter.setHasStableIds(true);
                    ((ProfileCreateActivity) context).characterRecycler.setAdapter(holder.createAdapter);
                }
                selectedPosition = position;
                firstBind = false;
            }

            // A new listener is set on every bind, so it holds the item and position of the latest
            // bind of this holder.
            holder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPosition = position;
                    if (mode.equalsIgnoreCase("edit")) {
                        ((ProfileEditActivity) context).photoRecycler.removeAllViews();
                        // The grid takes a new adapter over this category's photos.
                        holder.editAdapter = new ProfileMediaAdapter(context, item.getPhotos());
                        holder.editAdapter.setHasStableIds(true);
                        ((ProfileEditActivity) context).photoRecycler.setAdapter(holder.editAdapter);
                    } else {
                        ((ProfileCreateActivity) context).characterRecycler.removeAllViews();
                        holder.createAdapter = new ProfileCreateAdapter(context, item.getPhotos());
                        holder.createAdapter.setHasStableIds(true);
                        ((ProfileCreateActivity) context).characterRecycler.setAdapter(holder.createAdapter);
                    }
                    // Rebinding all cards lets the selection check recolor them, which moves the
                    // highlight from the old card to the clicked one.
                    notifyDataSetChanged();
                }
            });

            // The card whose position equals selectedPosition gets the plan color, and every other
            // card gets the unselected color.
            if (selectedPosition == position) {
                holder.card.setCardBackgroundColor(AppUtils.getPlanColor(context));
            } else {
                holder.card.setCardBackgroundColor(context.getResources().getColor(R.color.cardBgUnselected));
            }
        }
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the view itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.profile_category_view, viewGroup, false);

        return new CategoryViewHolder(view);
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        CardView card;
        TextView title;

        /**
         * Each holder builds its own manager, but only the holder bound at position 0 on the first
         * bind gives it to the grid; later clicks keep the grid's current manager.
         */
        GridLayoutManager layoutManager;

        ProfileMediaAdapter editAdapter;

        ProfileCreateAdapter createAdapter;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.profile_category_title);
            card = itemView.findViewById(R.id.profile_category_card);

            // The span count is fixed when the holder is created: 8 columns in landscape and 4
            // otherwise.
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                layoutManager = new GridLayoutManager(context, 8);
            } else {
                layoutManager = new GridLayoutManager(context, 4);
            }


        }
    }

}
