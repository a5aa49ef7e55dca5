package app.api.model;

import j5.a_2;
import j5.c_2;

/**
 * Also used for inactive entries in SubscriptionStatusResponse. Read status rather than relying on
 * the class name.
 */
public class ActiveSubscription {

    @a_2
    @c_2("subscription_id")
    private String subscriptionId;

    @a_2
    @c_2("plan_id")
    private String planId;

    @a_2
    @c_2("plan_title")
    private String planTitle;

    @a_2
    @c_2("user_id")
    private String userId;

    /**
     * Both amounts are Strings. Parse them before any arithmetic or comparison.
     */
    @a_2
    @c_2("price_amount")
    private String priceAmount;

    @a_2
    @c_2("paid_amount")
    private String paidAmount;

    @a_2
    @c_2("start_date")
    private String startDate;

    @a_2
    @c_2("expire_date")
    private String expireDate;

    @a_2
    @c_2("payment_method")
    private String paymentMethod;

    @a_2
    @c_2("payment_info")
    private String paymentInfo;

    @a_2
    @c_2("payment_timestamp")
    private String paymentTimestamp;

    @a_2
    @c_2("status")
    private String status;

    /**
     * Only the dates, title, status and subscription id have getters. The other fields appear only
     * in toString.
     */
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

    @Override
    public String toString() {
        // Lists all twelve fields, including payment method and payment info.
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
