/*
 * Holds one subscription record as Gson reads it from JSON, one field per snake_case key named in
 * @SerializedName; SubscriptionStatusResponse uses this same type for both its active and its
 * inactive lists. Every field, amounts and dates included, stays a String exactly as sent, and a
 * key that is absent from the JSON leaves its field null.
 */
package app.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ActiveSubscription {

    @Expose
    @SerializedName("subscription_id")
    private String subscriptionId;

    @Expose
    @SerializedName("plan_id")
    private String planId;

    @Expose
    @SerializedName("plan_title")
    private String planTitle;

    @Expose
    @SerializedName("user_id")
    private String userId;

    /**
     * Amounts are text, so parse them before comparing: as strings, "10.00" sorts before "9.50".
     */
    @Expose
    @SerializedName("price_amount")
    private String priceAmount;

    @Expose
    @SerializedName("paid_amount")
    private String paidAmount;

    @Expose
    @SerializedName("start_date")
    private String startDate;

    @Expose
    @SerializedName("expire_date")
    private String expireDate;

    @Expose
    @SerializedName("payment_method")
    private String paymentMethod;

    @Expose
    @SerializedName("payment_info")
    private String paymentInfo;

    @Expose
    @SerializedName("payment_timestamp")
    private String paymentTimestamp;

    @Expose
    @SerializedName("status")
    private String status;

    public String getExpireDate() {
        return expireDate;
    }

    public String getPaymentTimestamp() {
        return paymentTimestamp;
    }

    public String getPlanTitle() {
        return planTitle;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getStatus() {
        return status;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    /**
     * Prints all twelve fields, including the six that have no getter here, so this is the only
     * shown method that exposes planId, userId, the two amounts and the payment method and info.
     */
    @Override
    public String toString() {
        return "ActiveSubscription{" +
                "subscriptionId='" + subscriptionId + '\'' +
                ", planId='" + planId + '\'' +
                ", planTitle='" + planTitle + '\'' +
                ", userId='" + userId + '\'' +
                ", priceAmount='" + priceAmount + '\'' +
                ", paidAmount='" + paidAmount + '\'' +
                ", startDate='" + startDate + '\'' +
                ", expireDate='" + expireDate + '\'' +
                ", paymentMethod='" + paymentMethod + '\'' +
                ", paymentInfo='" + paymentInfo + '\'' +
                ", paymentTimestamp='" + paymentTimestamp + '\'' +
                ", status='" + status + '\'' +
                '}';
    }
}
