/*
 * Holds a reply about a user's subscriptions: a status and message, plus two lists of
 * ActiveSubscription, one read from active_subscription and the other from inactive_subscription.
 */
package app.api.model;

import java.util.List;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SubscriptionStatusResponse {

    @Expose
    @SerializedName("status")
    private String status;

    @Expose
    @SerializedName("message")
    private String message;

    /**
     * Both lists share the ActiveSubscription type; each is null, not empty, when its key is
     * absent, and both getters return raw lists.
     */
    @Expose
    @SerializedName("active_subscription")
    private List<ActiveSubscription> activeSubscriptions = null;

    @Expose
    @SerializedName("inactive_subscription")
    private List<ActiveSubscription> inactiveSubscriptions = null;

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
