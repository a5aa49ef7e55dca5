package app.api.model;

import j5.a_2;
import j5.c_2;

/**
 * Subtotal, discount and total are Strings. Nothing here checks that total equals subtotal minus
 * discount, so parse each one before use.
 */
public class PriceSummary {

    @a_2
    @c_2("status")
    private String status;

    @a_2
    @c_2("message")
    private String message;

    @a_2
    @c_2("plan_name")
    private String planName;

    @a_2
    @c_2("subtotal")
    private String subtotal;

    @a_2
    @c_2("discount")
    private String discount;

    @a_2
    @c_2("total")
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
