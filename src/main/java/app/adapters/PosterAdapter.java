/*
 * Shows content items as poster cards in a RecyclerView. The layout is picked by layoutType, and
 * each card shows its item's title and a background chosen from the plan stored in DatabaseHelper.
 * Cards scale up when focused and back down when focus leaves. A click opens ItemMovieActivity
 * with the item's id and title and the adapter's type. onBindViewHolder passes each position to
 * bindItem, which reads the shared items list.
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

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.torlaria.mobile.ItemMovieActivity;
import com.torlaria.mobile.R;

import app.database.DatabaseHelper;
import app.model.ContentItem;

import java.util.List;

public class PosterAdapter extends RecyclerView.Adapter {

    private final Context context;
    /**
     * This is the caller's list reference, not a copy. bindItem casts each element to ContentItem,
     * so any other element type throws ClassCastException there.
     */
    private final List items;
    private final int columnCount = 2;
    private int selectedIndex = -1;
    private boolean enabled = true;
    /**
     * This is sent unchanged as the "type" extra for every card, whatever the item is.
     */
    private final String type;
    /**
     * This is compared ignoring case, so a null value throws NullPointerException in
     * onCreateViewHolder.
     */
    private final String layoutType;

    public PosterAdapter(Context context, List items, String type, String layoutType){
        this.context = context;
        this.items = items;
        this.type = type;
        this.layoutType = layoutType;

    }

    @Override
    public PosterViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;
        // For example, "Home" or "HOME" picks item_poster_home and "content" picks
        // item_poster_content. Any other value, "search" included, falls through to
        // item_poster_search.
        if (layoutType.equalsIgnoreCase("home")) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_poster_home, viewGroup, false);
        }else if (layoutType.equalsIgnoreCase("content")) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_poster_content, viewGroup, false);
        }else{
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_poster_search, viewGroup, false);
        }
        return new PosterViewHolder(view);
    }

    public void bindItem(PosterViewHolder holder, int position) {
        // When the element is null, nothing is bound, so a recycled holder keeps its earlier
        // title, background and listeners.
        final ContentItem item = (ContentItem) items.get(position);

        if (item != null){

            holder.titleView.setText(item.getTitle());

            // Background depends on the user's plan
            try{
                // A helper is built on every bind, and getPlan is called once per branch tested.
                // Any exception, such as a null plan or package type, lands in the catch and uses
                // the free background.
                DatabaseHelper db = new DatabaseHelper(context);
                // Matching ignores case, so "Premium", "Plus" and "ADS" map to their drawables and
                // every other value gets ic_blur_free.
                if (db.getPlan().getPackageType().equalsIgnoreCase("premium")){
                    holder.itemView.setBackgroundResource(R.drawable.ic_blur_premium);
                }else if (db.getPlan().getPackageType().equalsIgnoreCase("plus")){
                    holder.itemView.setBackgroundResource(R.drawable.ic_blur_color_plus);
                }else if (db.getPlan().getPackageType().equalsIgnoreCase("ads")){
                    holder.itemView.setBackgroundResource(R.drawable.ic_blur_ads);
                }else{
                    holder.itemView.setBackgroundResource(R.drawable.ic_blur_free);
                }
            }catch (Exception ex){
                holder.itemView.setBackgroundResource(R.drawable.ic_blur_free);
            }

            holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {


                    if (hasFocus){

                        // setFillAfter keeps the view at the animation's final scale once it ends,
                        // so a focused card stays enlarged until scale_down runs.
                        Animation sca = AnimationUtils.loadAnimation(context, R.anim.scale_up);
                        holder.itemView.startAnimation(sca);
                        sca.setFillAfter(true);
                    }else{
                        Animation sca = AnimationUtils.loadAnimation(context, R.anim.scale_down);
                        holder.itemView.startAnimation(sca);
                        sca.setFillAfter(true);
                    }
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ItemMovieActivity.class);
                    // The item is captured in a final local, so a click sends the values of the
                    // item bound at that time.
                    intent.putExtra("id", item.getId());
                    intent.putExtra("title", item.getTitle());
                    intent.putExtra("type", type);
                    context.startActivity(intent);

                }
            });

        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // This cast holds because onCreateViewHolder only ever returns PosterViewHolder.
        bindItem((PosterViewHolder) viewHolder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so an item that moves in the list gets a different id.
        return position;
    }

    public class PosterViewHolder extends RecyclerView.ViewHolder {
        /**
         * This field shadows ViewHolder.itemView, and both refer to the same inflated view.
         */
        View itemView;
        CardView cardView;
        TextView titleView;

        public PosterViewHolder(View view) {
            super(view);

            itemView = view;
            cardView = view.findViewById(R.id.card_view);
            // All three layouts need a movie_title view, because bindItem calls setText on it
            // without a null check.
            titleView = view.findViewById(R.id.movie_title);

        }
    }

}
