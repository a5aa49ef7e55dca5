/*
 * Binds one section's untyped list of ContentItem into poster cards loaded with Picasso. A missing
 * poster URL falls back to a placeholder, and posters are blurred under the shared rule. A tap
 * opens DetailsActivity with the item's type, its id and whether it has a continue id. A long
 * press shows the full title in a toast.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.torlaria.mobile.AppConfig;
import com.torlaria.mobile.DetailsActivity;
import com.torlaria.mobile.R;

import java.util.List;

import app.model.ContentItem;
import jp.wasabeef.picasso.transformations.BlurTransformation;

/**
 * The horizontal row of one section: poster cards that open the details screen of their item.
 */
public class ContentRowAdapter extends RecyclerView.Adapter {

    private final Context context;
    /**
     * Untyped list kept by reference and cast to ContentItem on each bind; a null list counts as
     * empty.
     */
    private final List items;
    /** The profile whose row this is, and its token. */
    private final String profileId;
    private final String userToken;

    public ContentRowAdapter(Context context, List items, String profileId, String userToken) {
        this.context = context;
        this.items = items;
        this.profileId = profileId;
        this.userToken = userToken;
    }

    public class RowViewHolder extends RecyclerView.ViewHolder {
        CardView card;
        ImageView poster;
        TextView title;

        public RowViewHolder(View view) {
            super(view);
            card = view.findViewById(R.id.card_view);
            poster = view.findViewById(R.id.image);
            title = view.findViewById(R.id.title_text);
        }
    }

    @Override
    public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching, as RecyclerView requires.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_content_row, parent, false);
        return new RowViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        RowViewHolder holder = (RowViewHolder) viewHolder;
        final ContentItem item = (ContentItem) items.get(position);
        holder.title.setText(item.getTitle());

        // Same rule as the other poster lists: blurred unless ads are on and copyright mode is off.
        SharedPreferences pref = context.getSharedPreferences("push", Context.MODE_PRIVATE);
        // Both null and empty URLs skip Picasso and set the placeholder resource directly.
        if (item.getPosterUrl() == null || item.getPosterUrl().isEmpty()) {
            holder.poster.setImageResource(R.drawable.placeholder);
        } else if (!AppConfig.adsEnabled || pref.getBoolean("copyright", false)) {
            // fit() waits for the view's measured size and resizes to it, and the blur with radius
            // 25 and sampling 3 runs on that resized image; placeholder and error use the same
            // drawable.
            Picasso.get().load(item.getPosterUrl()).fit().transform(new BlurTransformation(context, 25, 3))
                    .placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(holder.poster);
        } else {
            Picasso.get().load(item.getPosterUrl()).fit()
                    .placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(holder.poster);
        }

        holder.card.setOnClickListener(v -> {
            Intent intent = new Intent(context, DetailsActivity.class);
            intent.putExtra("vType", item.getType());
            intent.putExtra("id", item.getId());
            // continueMovie is only a flag: it is true for any non-null continue id, and the id
            // itself is not sent.
            intent.putExtra("continueMovie", item.getContinueId() != null);
            context.startActivity(intent);
        });
        holder.card.setOnLongClickListener(v -> {
            Toast.makeText(context, item.getTitle(), Toast.LENGTH_LONG).show();
            // Returning true consumes the long press, so no click follows the toast.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields 0 rows instead of throwing.
        return items == null ? 0 : items.size();
    }

    /**
     * The id is the position, as in the section list.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
