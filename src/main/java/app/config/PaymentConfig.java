/*
 * Holds the payment_config block from the remote JSON: one enable value per payment option, plus
 * free text that has a getter and setter.
 */
package app.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PaymentConfig {

    /**
     * The enable values are boxed Boolean, so a missing key leaves null rather than false.
     * Unboxing that null into a boolean throws NullPointerException.
     */
    @Expose
    @SerializedName("asaas_enable")
    private Boolean asaasEnable;

    @Expose
    @SerializedName("pagarme_enable")
    private Boolean pagarmeEnable;

    public String getPaymentTextDisplays() {
        return paymentTextDisplays;
    }

    @Expose
    @SerializedName("paypal_enable")
    private Boolean paypalEnable;

    @Expose
    @SerializedName("pagseguro_enable")
    private Boolean pagseguroEnable;

    @Expose
    @SerializedName("mercadopago_enable")
    private Boolean mercadopagoEnable;

    @Expose
    @SerializedName("afiliation_enable")
    private Boolean afiliationEnable;

    public void setPaymentTextDisplays(String paymentTextDisplays) {
        this.paymentTextDisplays = paymentTextDisplays;
    }

    @Expose
    @SerializedName("payment_text_displays")
    private String paymentTextDisplays;
}
