package app.api.model;

import j5.a_2;
import j5.c_2;

public class CouponResponse {

    @a_2
    @c_2("coupon_id")
    private String couponId;

    /**
     * amount is a String with no getter. Only the id, status and message are readable.
     */
    @a_2
    @c_2("amount")
    private String amount;

    @a_2
    @c_2("status")
    private String status;

    @a_2
    @c_2("message")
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
