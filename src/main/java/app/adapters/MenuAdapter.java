package app.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.torlaria.mobile.AppConfig;
import com.torlaria.mobile.DetailsActivity;
import com.torlaria.mobile.R;
import com.torlaria.mobile.WebViewActivity;

import java.util.ArrayList;

import menu.SliderItem;
import app.ui.ToastHelper;
import jp.wasabeef.picasso.transformations.BlurTransformation;

public class MenuAdapter extends RecyclerView.Adapter {
    /**
     * Untyped list whose elements must be SliderItem.
     */
    ArrayList items;

    private final Context context;

    public MenuAdapter(Context context, ArrayList items){
        this.items = items;
        this.context = context;
    }

    class MenuViewHolder extends RecyclerView.ViewHolder{
        CardView card;
        TextView titleView;

        TextView subtitleView;

        ImageView imageView;

        public MenuViewHolder(View itemView){
            super(itemView);
            this.card = itemView.findViewById(R.id.cardView);
            this.titleView = itemView.findViewById(R.id.title);
            this.subtitleView = itemView.findViewById(R.id.subtitle);
            this.imageView = itemView.findViewById(R.id.image);

        }
    }


    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View menuView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.menu_item, parent, false);
        return new MenuViewHolder(menuView);
    }

    public void bindItem(MenuViewHolder holder, int position){
        SliderItem item = (SliderItem) items.get(position);
        holder.titleView.setText(item.getTitle());
        holder.subtitleView.setText(item.getSubtitle());

        // Preferences are read on every bind, so a change to the flag shows once a row is rebound.
        SharedPreferences pref = context.getSharedPreferences("push", Context.MODE_PRIVATE);

        // The artwork is blurred unless the flag is set and copyright mode is off
        if ((!AppConfig.adsEnabled) || (pref.getBoolean("copyright", false))) {
            // Taken when ads are disabled or the preference is true; with adsEnabled false the
            // image is blurred whatever the preference says. The blur uses radius 25 after
            // downscaling by a sampling factor of 3. fit() waits until the ImageView is measured
            // and scales the image to its size.
            Picasso.get().load(item.getImageUrl()).fit()
                .transform(new BlurTransformation(this.context, 25, 3))
                .placeholder(R.drawable.loading)
                .error(R.drawable.loading).into(holder.imageView);
        } else {
            Picasso.get().load(item.getImageUrl()).fit()
                .placeholder(R.drawable.loading)
                .error(R.drawable.loading).into(holder.imageView);
        }



        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Types match ignoring case, and getType must not be null. "tv" has its own branch
                // below but builds the same DetailsActivity intent.
                if ((item.getType().equalsIgnoreCase("tvseries")) || (item.getType().equalsIgnoreCase("movie"))) {
                    Intent intent = new Intent(context, DetailsActivity.class);
                    intent.putExtra("vType", item.getType());
                    intent.putExtra("id", item.getId());

                    // NEW_TASK lets startActivity work even when the context is not an Activity.
                    // CLEAR_TOP drops activities above an existing instance of the target in the
                    // task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else if (item.getType().equalsIgnoreCase("webview")) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("url", item.getUrl());
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else if (item.getType().equalsIgnoreCase("external_browser")) {
                    // The URL goes to whatever app handles it. If no app handles it, a notice is
                    // shown instead.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getUrl()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Only ActivityNotFoundException is caught; other failures of startActivity
                    // propagate.
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        new ToastHelper(context).showErrorToast("Nenhum aplicativo encontrado para abrir este link");
                    }
                } else if (item.getType().equalsIgnoreCase("tv")) {
                    Intent intent = new Intent(context, DetailsActivity.class);
                    intent.putExtra("vType", item.getType());
                    intent.putExtra("id", item.getId());
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        });

        // Each focus change loads a fresh animation: gaining focus plays grow_anim and losing it
        // plays shrink_anim.
        holder.card.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Animation myAnim;
                if (hasFocus) {
                    myAnim = AnimationUtils.loadAnimation(context, R.anim.grow_anim);
                } else {
                    myAnim = AnimationUtils.loadAnimation(context, R.anim.shrink_anim);
                }
                holder.card.startAnimation(myAnim);
                // Fill-after keeps the card at the animation's end scale. The card therefore stays
                // enlarged while focused until shrink_anim replaces it.
                myAnim.setFillAfter(true);
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates MenuViewHolder.
        bindItem((MenuViewHolder) holder, position);
    }
}
