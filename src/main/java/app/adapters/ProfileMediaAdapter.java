/*
 * Shows a category's photos as cards in a grid on the edit screen and loads each image with Glide.
 * A photo is loaded as a GIF when its URL string contains ".gif", and as a bitmap otherwise.
 * Tapping a card stores the photo's id and URL in the host ProfileEditActivity's pending fields,
 * loads the image into the host's dialogPhotoView, and rebinds all cards. Because the selected id
 * lives in the activity, an adapter built later for another category still highlights a card whose
 * id matches it.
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
import com.torlaria.mobile.ProfileEditActivity;
import com.torlaria.mobile.R;

import app.api.model.PhotoItem;
import app.ui.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class ProfileMediaAdapter extends RecyclerView.Adapter {
    private final Context context;
    /**
     * Elements are cast to PhotoItem when bound; the constructor replaces this empty list with the
     * caller's list.
     */
    private List items = new ArrayList();
    private int selectedPosition = -1;

    public ProfileMediaAdapter(Context context, List items) {
        this.context = context;
        this.items = items;

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        bindMedia((MediaViewHolder) holder, position);
    }

     public void bindMedia(final MediaViewHolder holder, final int position) {
        // A null entry is skipped, so its card keeps any image and color from an earlier bind.
        final PhotoItem item = (PhotoItem) items.get(position);
        if (item != null) {
            // This is a plain substring test: "a.gif?x=1" matches, and so does any URL with ".gif"
            // anywhere in it.
            if (item.getPhoto().contains(".gif")) {
                Glide.with(context)
                        .asGif()
                        .load(item.getPhoto())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.background)
                        .error(R.drawable.background)
                        .centerCrop()
                        .into(holder.image);
            } else {
                // DiskCacheStrategy.ALL caches both the source data and the center-cropped result,
                // so later binds of the same URL can be served from disk.
                Glide.with(context)
                        .asBitmap()
                        .load(Uri.parse(item.getPhoto()))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.background)
                        .error(R.drawable.background)
                        .centerCrop()
                        .into(holder.image);
            }

            // On a click, the id string is parsed as an int, so a non-numeric photo id throws
            // NumberFormatException before anything is stored.
            holder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ProfileEditActivity) context).pendingPhotoId = Integer.parseInt(item.getPhotoId());
                    ((ProfileEditActivity) context).pendingPhotoUrl = item.getPhoto();
                    // The dialog preview uses the same ".gif" test as the card, so it loads the
                    // same kind of image as the grid.
                    if (item.getPhoto().contains(".gif")) {
                        Glide.with(context)
                                .asGif()
                                .load(Uri.parse(item.getPhoto()))
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .placeholder(R.drawable.background)
                                .error(R.drawable.background)
                                .centerCrop()
                                .into(((ProfileEditActivity) context).dialogPhotoView);
                    } else {
                        Glide.with(context)
                                .asBitmap()
                                .load(Uri.parse(item.getPhoto()))
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .placeholder(R.drawable.background)
                                .error(R.drawable.background)
                                .centerCrop()
                                .into(((ProfileEditActivity) context).dialogPhotoView);
                    }
                    // Rebinding every card lets the id check below move the highlight to the
                    // tapped photo.
                    notifyDataSetChanged();
                }
            });

            // The id is parsed again here and compared with the activity's pending id, so at most
            // one card per distinct id is highlighted, and duplicate ids all light up together.
            if (((ProfileEditActivity) context).pendingPhotoId == Integer.parseInt(item.getPhotoId())) {
                holder.card.setCardBackgroundColor(AppUtils.getPlanColor(context));
            } else {
                holder.card.setCardBackgroundColor(context.getResources().getColor(R.color.cardUnselected));
            }
        }
    }

    @Override
    public MediaViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because the RecyclerView adds the view itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.profile_photo_view, viewGroup, false);

        return new MediaViewHolder(view);
    }

    public class MediaViewHolder extends RecyclerView.ViewHolder {
        CardView card;

        ImageView image;

        public MediaViewHolder(View itemView) {
            super(itemView);
            // Both views are looked up once per holder and reused on every bind.
            card = itemView.findViewById(R.id.profile_photo_card);
            image = itemView.findViewById(R.id.photoview_placeholder);
        }
    }

}
