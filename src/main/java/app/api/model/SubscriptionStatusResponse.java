package app.api.model;

import java.util.List;
import j5.a_2;
import j5.c_2;

public class SubscriptionStatusResponse {

    @a_2
    @c_2("status")
    private String status;

    @a_2
    @c_2("message")
    private String message;

    /**
     * Both lists hold ActiveSubscription, so inactive entries use the same type as active ones.
     */
    @a_2
    @c_2("active_subscription")
    private List<ActiveSubscription> activeSubscriptions = null;

    @a_2
    @c_2("inactive_subscription")
    private List<ActiveSubscription> inactiveSubscriptions = null;

    /**
     * Raw List, null until set.
     */
    public List getActiveSubscriptions() {
        return activeSubscriptions;
    }

    public List getInactiveSubscriptions() {
        return inactiveSubscriptions;
    }

    public String getStatus() {
        return status;
    }
}
