/*
 * Shows each PhotoItem as a card whose image Glide loads from the item's URL, choosing GIF or
 * bitmap decoding from the URL text. The selected photo is not stored here. The adapter reads and
 * writes the dialogAvatarId, dialogAvatarUrl and dialogAvatarImage fields of the hosting activity.
 * A tap updates those fields, loads the same URL into the dialog's avatar view, then rebinds all
 * rows so the highlight follows the stored id.
 */
package app.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.torlaria.mobile.ProfileCreateActivity;
import com.torlaria.mobile.R;

import app.api.model.PhotoItem;
import app.ui.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of one category's photos in the avatar dialog of ProfileCreateActivity, the twin of
 * ProfileMediaAdapter. Tapping a photo stores its id and URL on the activity and shows it in the
 * dialog's avatar view. The context must be a ProfileCreateActivity.
 */
public class ProfileCreateAdapter extends RecyclerView.Adapter {
    private final Context context;
    private List items = new ArrayList();

    /**
     * The caller's list is kept by reference, so the caller's later changes show after the next
     * notify call. Its elements must be PhotoItem, because bindMedia casts them.
     */
    public ProfileCreateAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they describe the row slot and not the photo in it.
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder always returns a MediaViewHolder.
        bindMedia((MediaViewHolder) holder, position);
    }

    public void bindMedia(final MediaViewHolder holder, final int position) {
        final PhotoItem item = (PhotoItem) items.get(position);
        // A null item leaves the recycled holder exactly as it was last bound, with its image,
        // listener and colour.
        if (item != null) {
            loadPhoto(item.getPhoto(), holder.image);

            holder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProfileCreateActivity activity = (ProfileCreateActivity) context;
                    // parseInt throws NumberFormatException on a non-numeric photo id, and then no
                    // activity field is changed. The same parse also runs in the highlight check
                    // on every bind.
                    activity.dialogAvatarId = Integer.parseInt(item.getPhotoId());
                    activity.dialogAvatarUrl = item.getPhoto();
                    loadPhoto(item.getPhoto(), activity.dialogAvatarImage);
                    // Rebinds every row so that only the tapped card keeps the plan colour.
                    notifyDataSetChanged();
                }
            });

            // The pick is matched by photo id on the activity, as in ProfileMediaAdapter.
            if (((ProfileCreateActivity) context).dialogAvatarId == Integer.parseInt(item.getPhotoId())) {
                // For example, with dialogAvatarId 7 the item whose photo id is "7" gets the plan
                // colour, and every other card gets the unselected colour.
                holder.card.setCardBackgroundColor(AppUtils.getPlanColor(context));
            } else {
                holder.card.setCardBackgroundColor(context.getResources().getColor(R.color.cardUnselected));
            }
        }
    }

    /**
     * A URL containing ".gif" loads as an animated GIF, anything else as a still bitmap.
     */
    private void loadPhoto(String url, ImageView target) {
        // The test is a case-sensitive substring match, so ".GIF" loads as a bitmap, and ".gif"
        // anywhere in the URL, even in a query, selects GIF decoding.
        if (url.contains(".gif")) {
            Glide.with(context)
                    .asGif()
                    .load(Uri.parse(url))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.background)
                    .error(R.drawable.background)
                    .centerCrop()
                    .into(target);
        } else {
            Glide.with(context)
                    .asBitmap()
                    .load(Uri.parse(url))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.background)
                    .error(R.drawable.background)
                    .centerCrop()
                    .into(target);
        }
    }

    @Override
    public MediaViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is passed
        // only for layout parameters.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.profile_photo_view, viewGroup, false);
        return new MediaViewHolder(view);
    }

    public class MediaViewHolder extends RecyclerView.ViewHolder {
        CardView card;

        ImageView image;

        public MediaViewHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.profile_photo_card);
            image = itemView.findViewById(R.id.photoview_placeholder);
        }
    }
}
