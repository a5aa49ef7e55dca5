/*
 * Holds a reply with the list of PaymentSettings options, plus a status and a message.
 */
package app.api.model;

import java.util.List;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PaymentSettingsResponse {

    @Expose
    @SerializedName("payment_settings_list")
    private List<PaymentSettings> paymentSettingsList;

    @Expose
    @SerializedName("status")
    private String status;

    @Expose
    @SerializedName("message")
    private String message;

    public String getMessage() {
        return message;
    }

    /**
     * Returns a raw List, so callers cast each element to PaymentSettings; it is null when
     * payment_settings_list is absent.
     */
    public List getPaymentSettingsList() {
        return paymentSettingsList;
    }

    public String getStatus() {
        return status;
    }
}
