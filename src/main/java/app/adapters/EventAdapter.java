/*
 * Shows a list of EventItem objects as event cards in a RecyclerView. onCreateViewHolder inflates
 * a card, and EventViewHolder looks up its views once. onBindViewHolder hands off to bindEvent,
 * which loads both logos with Glide, fills in the texts, styles the card by sport and sets up the
 * action button. The adapter keeps the given context and uses it both for resource lookups and for
 * starting activities from the button.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.torlaria.mobile.DetailsActivity;
import com.torlaria.mobile.R;
import com.torlaria.mobile.TermsActivity;

import java.util.ArrayList;
import java.util.List;

import app.model.EventItem;
import app.ui.ToastHelper;

public class EventAdapter extends RecyclerView.Adapter<EventAdapter.EventViewHolder> {
    private final Context context;
    /**
     * The constructor replaces this with the list it is given and keeps that list by reference, so
     * getItemCount and bindEvent see whatever the list holds when they run.
     */
    private List<EventItem> events = new ArrayList<>();

    public EventAdapter(Context context, List<EventItem> events) {
        this.context = context;
        this.events = events;
    }

    public void bindEvent(EventViewHolder holder, int position) {

        EventItem item = events.get(position);

        // Each logo string is parsed to a Uri. The same drawable serves as the placeholder and as
        // the error image, so a recycled row shows that drawable instead of the previous row's
        // logo while loading or after a failure.
        Glide.with(context)
                .load(Uri.parse(item.getHomeLogo()))
                .placeholder(R.drawable.ic_new_relasese_plc)
                .error(R.drawable.ic_new_relasese_plc)
                .into(holder.homeLogo);

        Glide.with(context)
                .load(Uri.parse(item.getAwayLogo()))
                .placeholder(R.drawable.ic_new_relasese_plc)
                .error(R.drawable.ic_new_relasese_plc)
                .into(holder.awayLogo);

        holder.titleText.setText(item.getTitle());
        holder.subtitleText.setText(item.getSubtitle());

        holder.dateText.setText(item.getDate());

        // Only "soccer", in any letter case, gets the blue style and the label "Futebol". Any
        // other sport value falls through to the orange style and "Luta".
        if (item.getSport().equalsIgnoreCase("soccer")) {
            holder.sportIcon
                    .setImageResource(R.drawable.ic_relative_content);
            holder.container
                    .setBackgroundColor(
                            context.getResources().getColor(R.color.blue)
                    );
            holder.sportLabel.setText("Futebol");
        } else {
            holder.sportIcon
                    .setImageResource(R.drawable.ic_new_earnings);
            holder.container
                    .setBackgroundColor(
                            context.getResources().getColor(R.color.orange)
                    );
            holder.sportLabel.setText("Luta");
        }

        // An empty label hides the button. Because rows are recycled, the else branch must set it
        // back to VISIBLE, or a row reused after an empty-label item would stay hidden.
        if(item.getActionLabel().isEmpty())
            holder.actionButton.setVisibility(View.GONE);
        else holder.actionButton.setVisibility(View.VISIBLE);

        holder.actionButton.setText(item.getActionLabel());

        // The listener is set again on every bind, so it captures this position's item and
        // replaces the one from the row's earlier use. The action type, compared without case,
        // picks the route: "app" opens DetailsActivity with the target as the id, "internal" sends
        // the target URI to whatever handles ACTION_VIEW, "external" opens TermsActivity with the
        // target URL and a "title x subtitle" heading, and anything else shows a long toast.
        holder.actionButton.setOnClickListener(v -> {
            if (item.getActionType().equalsIgnoreCase("app")) {
                Intent intent = new Intent(context, DetailsActivity.class);
                intent.putExtra("vType", "tv");
                intent.putExtra("id", item.getActionTarget());
                // NEW_TASK lets the activity start even when the context is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            } else if (item.getActionType().equalsIgnoreCase("internal")) {
                // startActivity throws when no app can handle the URI, and the catch turns that
                // into an error toast that includes the exception message.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.setData(Uri.parse(item.getActionTarget()));
                    context.startActivity(intent);
                } catch (Exception e) {
                    new ToastHelper(context)
                            .showErrorToast("Ocorreu um erro: " + e.getMessage());
                }
            } else if (item.getActionType().equalsIgnoreCase("external")) {
                Intent intent = new Intent(context, TermsActivity.class);
                intent.putExtra("url", item.getActionTarget());
                intent.putExtra("title", item.getTitle() + " x " + item.getSubtitle());
                context.startActivity(intent);
            } else {
                Toast.makeText(context, "Evento não disponível", Toast.LENGTH_LONG).show();
            }
        });
    }

    @NonNull
    @Override
    public EventViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_event_card, parent, false);
        return new EventViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position index.
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull EventViewHolder holder, int position) {
        bindEvent(holder, position);
    }

    public class EventViewHolder extends RecyclerView.ViewHolder {
        ImageView homeLogo, awayLogo, sportIcon;
        TextView titleText, subtitleText, dateText, sportLabel;
        Button actionButton;
        LinearLayout container;

        /**
         * Each view is looked up once here, so binding only sets values on the cached references.
         */
        public EventViewHolder(View view) {
            super(view);
            homeLogo = view.findViewById(R.id.iv_home_team);
            awayLogo = view.findViewById(R.id.iv_away_team);
            titleText = view.findViewById(R.id.tv_home_team);
            subtitleText = view.findViewById(R.id.tv_away_team);
            dateText = view.findViewById(R.id.tv_event_date);
            actionButton = view.findViewById(R.id.btn_get_tickets);
            sportIcon = view.findViewById(R.id.iv_sport);
            sportLabel = view.findViewById(R.id.tv_sport);
            container = view.findViewById(R.id.main_content);
        }
    }
}
