/*
 * Holds the result of a coupon request as read from JSON: the coupon id, amount, status and
 * message, all kept as text.
 */
package app.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CouponResponse {

    @Expose
    @SerializedName("coupon_id")
    private String couponId;

    @Expose
    @SerializedName("amount")
    private String amount;

    @Expose
    @SerializedName("status")
    private String status;

    @Expose
    @SerializedName("message")
    private String message;

    public String getCouponId() {
        return couponId;
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }
}
