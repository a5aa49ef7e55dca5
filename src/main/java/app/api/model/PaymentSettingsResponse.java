package app.api.model;

import java.util.List;
import j5.a_2;
import j5.c_2;

public class PaymentSettingsResponse {

    /**
     * Has no initializer, but as a field it still starts null. The getter returns a raw List.
     */
    @a_2
    @c_2("payment_settings_list")
    private List<PaymentSettings> paymentSettingsList;

    @a_2
    @c_2("status")
    private String status;

    @a_2
    @c_2("message")
    private String message;

    public String getMessage() {
        return message;
    }

    public List getPaymentSettingsList() {
        return paymentSettingsList;
    }

    public String getStatus() {
        return status;
    }
}
