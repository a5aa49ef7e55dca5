/*
 * Turns a list of profile configs into cards, where one entry flagged as the add slot shows a
 * fixed label and icon instead of a name and photo. Every bind sets a new click listener that
 * closes over the profile at that position, and edit mode is checked only when the card is tapped.
 * Choosing a profile replaces the stored database row and sets a preference flag before restarting
 * the main screen. Editing hands every field to the edit screen as string extras.
 */
package adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.torlaria.mobile.MainActivity;
import com.torlaria.mobile.ProfileCreateActivity;
import com.torlaria.mobile.ProfileEditActivity;
import com.torlaria.mobile.ProfileSelectActivity;
import com.torlaria.mobile.R;

import app.api.model.ConfigResponse;
import app.database.DatabaseHelper;

import java.util.List;

/**
 * Profile grid of ProfileSelectActivity. A tap on a profile makes it the stored profile and opens
 * MainActivity, or, while the screen is in edit mode, opens ProfileEditActivity for it. The add
 * slot (ConfigResponse(true)) opens ProfileCreateActivity.
 */
public class ProfileAdapter extends RecyclerView.Adapter<ProfileAdapter.ProfileViewHolder> {
    private final Context context;
    /**
     * Kept by reference, so the caller must notify the adapter after changing it; positions index
     * straight into it.
     */
    private final List<ConfigResponse> items;

    public ProfileAdapter(Context context, List<ConfigResponse> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public ProfileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile, parent, false);
        return new ProfileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ProfileViewHolder holder, int position) {
        final ConfigResponse profile = items.get(position);

        // The add slot returns before Glide runs, so its card never gets a profile's photo or the
        // select/edit listener.
        if (profile.isAdd()) {
            holder.name.setText(R.string.profile_add);
            holder.photo.setImageResource(R.drawable.ic_profile_add);
            holder.card.setOnClickListener(v -> context.startActivity(new Intent(context, ProfileCreateActivity.class)));
            return;
        }

        holder.name.setText(profile.getName());
        // Glide shows the placeholder while loading and the same drawable when the load fails, and
        // centerCrop fills the view without stretching.
        Glide.with(context)
                .load(profile.getPhoto())
                .placeholder(R.drawable.profile_placeholder)
                .error(R.drawable.profile_placeholder)
                .centerCrop()
                .into(holder.photo);

        holder.card.setOnClickListener(v -> {
            // The edit mode is read at tap time, so the manage button takes effect at once.
            if (context instanceof ProfileSelectActivity && Boolean.TRUE.equals(((ProfileSelectActivity) context).editMode)) {
                openEdit(profile);
            } else {
                selectProfile(profile);
            }
        });
    }

    /**
     * Stores the profile as the only one in the database, marks a profile as selected and opens
     * the main screen in a new task. A PIN of 4 or more characters makes MainActivity ask for it.
     */
    private void selectProfile(ConfigResponse profile) {
        DatabaseHelper db = new DatabaseHelper(context);
        // Clearing before inserting leaves the chosen profile as the only stored row; swapping the
        // two calls would wipe it right after saving.
        db.clearProfiles();
        db.insertProfile(profile);

        // The preferences file and its key share the name "profile_status"; apply writes true
        // asynchronously before the new task starts.
        SharedPreferences.Editor editor = context.getSharedPreferences("profile_status", Context.MODE_PRIVATE).edit();
        editor.putBoolean("profile_status", true);
        editor.apply();

        Intent intent = new Intent(context, MainActivity.class);
        // Worked case: a PIN of "1234" adds request_pin, while "123", an empty PIN or null sends
        // no extra.
        if (profile.getPin() != null && profile.getPin().length() >= 4) {
            intent.putExtra("request_pin", true);
        }
        // CLEAR_TASK only takes effect together with NEW_TASK; combined, they drop the selector
        // and everything below it, so back does not return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * ProfileEditActivity reads all six extras without null checks, so missing values go as ""
     * (and the photo id as "0", which it parses as a number).
     */
    private void openEdit(ConfigResponse profile) {
        Intent intent = new Intent(context, ProfileEditActivity.class);
        intent.putExtra("profile_id", text(profile.getId()));
        intent.putExtra("profile_name", text(profile.getName()));
        intent.putExtra("profile_photo_id", profile.getPhotoId() == null ? "0" : profile.getPhotoId());
        intent.putExtra("profile_photo_url", text(profile.getPhoto()));
        intent.putExtra("profile_type", text(profile.getType()));
        intent.putExtra("profile_pin", text(profile.getPin()));
        context.startActivity(intent);
    }

    /**
     * Maps null to an empty string for the edit extras; any non-null value, even a blank one,
     * passes through unchanged.
     */
    private static String text(String value) {
        return value == null ? "" : value;
    }

    /**
     * Looks up the three views once per inflated row, so each bind only sets their content and
     * listeners.
     */
    public static class ProfileViewHolder extends RecyclerView.ViewHolder {
        CardView card;
        ImageView photo;
        TextView name;

        public ProfileViewHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.profile_card);
            photo = itemView.findViewById(R.id.profile_photo);
            name = itemView.findViewById(R.id.profile_name);
        }
    }
}
