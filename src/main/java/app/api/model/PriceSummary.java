/*
 * Holds the result of a price check for a plan: status and message, the plan name, and the
 * subtotal, discount and total, all kept as strings exactly as the server sent them.
 */
package app.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PriceSummary {

    @Expose
    @SerializedName("status")
    private String status;

    @Expose
    @SerializedName("message")
    private String message;

    @Expose
    @SerializedName("plan_name")
    private String planName;

    @Expose
    @SerializedName("subtotal")
    private String subtotal;

    @Expose
    @SerializedName("discount")
    private String discount;

    /**
     * This class does not compute total from subtotal and discount; each of the three values comes
     * from its own key.
     */
    @Expose
    @SerializedName("total")
    private String total;

    public String getDiscount() {
        return discount;
    }

    public String getMessage() {
        return message;
    }

    public String getPlanName() {
        return planName;
    }

    public String getStatus() {
        return status;
    }

    public String getSubtotal() {
        return subtotal;
    }

    public String getTotal() {
        return total;
    }
}
