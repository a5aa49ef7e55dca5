/*
 * Serves two mutually exclusive lists from one class: the constructor used fixes viewType, which
 * picks the layout, the binder and the list that getItemCount reads. Plan cards format the price,
 * mark the current plan and open checkout for that plan. Method cards take their colors and
 * optional image from the server data. A tap on a method card writes the choice straight into
 * fields of the checkout activity, then redraws every card so only the chosen one stays opaque.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.torlaria.mobile.PurchasePlanSettingsActivity;
import com.torlaria.mobile.R;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import app.api.model.PaymentSettings;
import app.api.model.PlanInfo;

/**
 * Cards of the purchase flow, in one of two lists:
 * - plan cards (PurchasePlanActivity): a tap opens PurchasePlanSettingsActivity with extra "id" =
 *   the plan id; the user's current plan is marked.
 * - payment-method cards (PurchasePlanSettingsActivity): a tap selects the method on that screen
 *   (paymentMethod, action, externalUrl, the method label and the CPF field).
 * Both lists are kept by reference.
 */
public class PlansAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_PLAN = 0;
    private static final int TYPE_PAYMENT_METHOD = 1;

    private final Context context;
    /**
     * Set once per instance; getItemViewType returns it for every position, so one adapter never
     * mixes the two card kinds.
     */
    private final int viewType;
    private List<PlanInfo> plans;
    /**
     * Only meaningful in plan mode; the method-mode constructor leaves it at 0.
     */
    private int currentPlanId;
    private List<PaymentSettings> methods;
    /**
     * Null in plan mode; only method binding touches it.
     */
    private PurchasePlanSettingsActivity checkout;
    /**
     * NO_POSITION (-1) means nothing has been chosen yet, and then every method card is fully
     * opaque.
     */
    private int selectedMethod = RecyclerView.NO_POSITION;

    public PlansAdapter(Context context, List<PlanInfo> plans, int currentPlanId) {
        this.context = context;
        this.viewType = TYPE_PLAN;
        this.plans = plans;
        this.currentPlanId = currentPlanId;
    }

    /**
     * Method mode: the checkout activity doubles as the context, and plans stays null.
     */
    public PlansAdapter(PurchasePlanSettingsActivity checkout, List<PaymentSettings> methods) {
        this.context = checkout;
        this.viewType = TYPE_PAYMENT_METHOD;
        this.checkout = checkout;
        this.methods = methods;
    }

    public class PlanViewHolder extends RecyclerView.ViewHolder {
        CardView card;
        TextView nameText, descriptionText, priceText, currentText;

        public PlanViewHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.plan_card);
            nameText = itemView.findViewById(R.id.plan_name);
            descriptionText = itemView.findViewById(R.id.plan_description);
            priceText = itemView.findViewById(R.id.plan_price);
            currentText = itemView.findViewById(R.id.plan_current);
        }
    }

    public class MethodViewHolder extends RecyclerView.ViewHolder {
        CardView card;
        ImageView image;
        TextView nameText;

        public MethodViewHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.method_card);
            image = itemView.findViewById(R.id.method_image);
            nameText = itemView.findViewById(R.id.method_name);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_PLAN) {
            return new PlanViewHolder(inflater.inflate(R.layout.item_plan_card, parent, false));
        }
        return new MethodViewHolder(inflater.inflate(R.layout.item_payment_method, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holder type follows viewType, so this picks the list that matches the constructor that
        // was used.
        if (holder instanceof PlanViewHolder) {
            bindPlan((PlanViewHolder) holder, plans.get(position));
        } else {
            bindMethod((MethodViewHolder) holder, methods.get(position), position);
        }
    }

    private void bindPlan(PlanViewHolder holder, final PlanInfo plan) {
        holder.nameText.setText(plan.getName());
        holder.descriptionText.setText(plan.getDescription());
        // The price comes as text, e.g. "19.90", and is shown as R$ 19,90.
        try {
            // A null price or unparsable text such as "abc" throws, and the catch shows the raw
            // value unchanged.
            holder.priceText.setText(NumberFormat.getCurrencyInstance(new Locale("pt", "BR"))
                    .format(Double.parseDouble(plan.getPrice())));
        } catch (Exception e) {
            holder.priceText.setText(plan.getPrice());
        }
        // Matching is on text: a currentPlanId of 3 matches a plan id of "3" but not "03" or " 3".
        boolean current = String.valueOf(currentPlanId).equals(plan.getPlanId());
        holder.currentText.setVisibility(current ? View.VISIBLE : View.GONE);
        // The background is reset on every bind, so a recycled card never keeps the current-plan
        // color.
        holder.card.setCardBackgroundColor(context.getResources().getColor(
                current ? R.color.plan_card_current : R.color.plan_card_background));
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PurchasePlanSettingsActivity.class);
                // The plan id is sent as a String extra.
                intent.putExtra("id", plan.getPlanId());
                context.startActivity(intent);
            }
        });
    }

    private void bindMethod(MethodViewHolder holder, final PaymentSettings method, final int position) {
        holder.nameText.setText(method.getName());
        // Each bind re-applies text color, background and alpha, since a recycled card may have
        // shown another method.
        holder.nameText.setTextColor(parseColor(method.getTitleColor(),
                context.getResources().getColor(R.color.plan_card_text)));
        holder.card.setCardBackgroundColor(parseColor(method.getBackgroundColor(),
                context.getResources().getColor(R.color.plan_card_background)));
        // The chosen method stands out; the others are dimmed.
        holder.card.setAlpha(selectedMethod == RecyclerView.NO_POSITION || selectedMethod == position ? 1f : 0.5f);
        // Visibility is reset on every bind, so a method without an image never shows a recycled
        // one.
        if (method.getBackgroundImage() != null && !method.getBackgroundImage().isEmpty()) {
            holder.image.setVisibility(View.VISIBLE);
            Picasso.get().load(method.getBackgroundImage()).into(holder.image);
        } else {
            holder.image.setVisibility(View.GONE);
        }
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These writes go directly into the activity's fields and views, so this adapter
                // must have been built with the checkout constructor.
                checkout.paymentMethod = method.getSlug();
                checkout.action = method.getOpenType();
                checkout.externalUrl = method.getUrl();
                checkout.paymentMethodLabel.setText(method.getName());
                // The CPF field (and its separator) is shown only for methods that ask for it.
                int cpfVisibility = Boolean.TRUE.equals(method.getRequestCpf()) ? View.VISIBLE : View.GONE;
                checkout.cpfLayout.setVisibility(cpfVisibility);
                checkout.separator.setVisibility(cpfVisibility);
                // Worked case: tapping position 2 stores 2, and the full rebind leaves card 2 at
                // alpha 1 and all the others at 0.5.
                selectedMethod = position;
                notifyDataSetChanged();
            }
        });
    }

    /** Colors come as text such as "#1E88E5"; a missing or malformed one falls back. */
    private static int parseColor(String color, int fallback) {
        try {
            // Color.parseColor throws for null and for unknown formats, and both cases land in the
            // catch.
            return Color.parseColor(color);
        } catch (Exception e) {
            return fallback;
        }
    }

    @Override
    public long getItemId(int position) {
        // Both lists only ever grow at the end, so the position identifies an entry.
        return position;
    }

    @Override
    public int getItemCount() {
        // The count comes from whichever list the constructor filled; the other list is null.
        return viewType == TYPE_PLAN ? plans.size() : methods.size();
    }
}
