package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.torlaria.mobile.ItemMovieActivity;
import com.torlaria.mobile.ItemTVActivity;
import com.torlaria.mobile.MainActivity;
import com.torlaria.mobile.PurchasePlanActivity;
import com.torlaria.mobile.R;
import com.torlaria.mobile.TermsActivity;

import java.util.List;

import app.adult.CheckInFragment;
import app.api.model.BannerConfig;
import app.ui.ToastHelper;
import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * The home screen's list of banners. A tap opens the banner's target by its open type, as the
 * single ad banner does.
 */
public class BannerAdapter extends RecyclerView.Adapter {

    private final Context context;
    /**
     * Raw list kept by reference; every element must be a BannerConfig or binding throws
     * ClassCastException.
     */
    private final List items;

    public BannerAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    public class BannerViewHolder extends RecyclerView.ViewHolder {
        CardView card;
        ImageView image;
        TextView title;

        public BannerViewHolder(View view) {
            super(view);
            card = view.findViewById(R.id.card_view);
            image = view.findViewById(R.id.image);
            title = view.findViewById(R.id.title_text);
        }
    }

    @Override
    public BannerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_banner, parent, false);
        return new BannerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        BannerViewHolder holder = (BannerViewHolder) viewHolder;
        final BannerConfig banner = (BannerConfig) items.get(position);

        String title = banner.getTitle();
        holder.title.setText(title);
        // Visibility is set on every bind, so a recycled row that hid its title shows it again for
        // a titled banner.
        holder.title.setVisibility(title == null || title.isEmpty() ? View.GONE : View.VISIBLE);

        // Blurred in copyright mode, as the ad banner is.
        SharedPreferences preferences = context.getSharedPreferences("push", Context.MODE_PRIVATE);
        // Without an image URL no load is started and the image view is left as it is.
        if (banner.getImageUrl() != null) {
            if (preferences.getBoolean("copyright", false)) {
                // BlurTransformation(25, 3) blurs with radius 25 after downsampling by 3; disk
                // caching is left to Glide's automatic strategy.
                Glide.with(context).load(Uri.parse(banner.getImageUrl())).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .apply(RequestOptions.bitmapTransform(new BlurTransformation(25, 3))).into(holder.image);
            } else {
                Glide.with(context).load(Uri.parse(banner.getImageUrl())).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(holder.image);
            }
        }

        // The listener captures the banner bound at this position, so a recycled card opens the
        // banner it currently shows.
        holder.card.setOnClickListener(v -> open(banner));
    }

    /**
     * category: a category list; channel_category: a channel list; web_internal: any app that
     * views the URL; web_external: the in-app page; redeem: the check-in screen; shop: the plans.
     */
    private void open(BannerConfig banner) {
        // A null open type becomes empty and matches no branch; matching ignores case, so "Shop"
        // also opens the plans.
        String type = banner.getOpenType() != null ? banner.getOpenType() : "";
        Intent intent = null;
        if (type.equalsIgnoreCase("category")) {
            intent = new Intent(context, ItemMovieActivity.class);
            intent.putExtra("id", banner.getOpenLocation());
            intent.putExtra("title", banner.getTitle());
            intent.putExtra("type", "custom");
        } else if (type.equalsIgnoreCase("channel_category")) {
            intent = new Intent(context, ItemTVActivity.class);
            intent.putExtra("title", banner.getTitle());
            intent.putExtra("id", banner.getOpenLocation());
        } else if (type.equalsIgnoreCase("web_internal")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(banner.getOpenLocation()));
            // NEW_TASK lets the viewer start in its own task; which app handles the URL is left to
            // the system.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if (type.equalsIgnoreCase("web_external")) {
            intent = new Intent(context, TermsActivity.class);
            intent.putExtra("url", banner.getOpenLocation());
            intent.putExtra("title", banner.getTitle());
        } else if (type.equalsIgnoreCase("redeem") && context instanceof MainActivity) {
            ((MainActivity) context).openFragment(new CheckInFragment(), "redeem");
        } else if (type.equalsIgnoreCase("shop")) {
            intent = new Intent(context, PurchasePlanActivity.class);
        }
        // Redeem opens its fragment without an intent, and unknown types or redeem outside
        // MainActivity set none, so all of these end here.
        if (intent == null) {
            return;
        }
        // A failure such as no app being able to handle the URL is caught, and its message is
        // shown in an error toast.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            new ToastHelper(context).showErrorToast("Ocorreu um erro: " + e.getMessage());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
