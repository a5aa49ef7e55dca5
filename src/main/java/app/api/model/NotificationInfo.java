/*
 * Describes one notification read from JSON keys prefixed notification_: its text and type, plus a
 * button's text, type and value.
 */
package app.api.model;

import java.io.Serializable;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NotificationInfo implements Serializable {

    @Expose
    @SerializedName("notification_text")
    private String text;

    @Expose
    @SerializedName("notification_type")
    private String type;

    /**
     * The three button fields are independent strings; nothing here ties buttonValue to buttonType
     * or checks either of them.
     */
    @Expose
    @SerializedName("notification_button_value")
    private String buttonValue;

    @Expose
    @SerializedName("notification_button_text")
    private String buttonText;

    @Expose
    @SerializedName("notification_button_type")
    private String buttonType;

    public String getButtonText() {
        return buttonText;
    }

    public String getButtonType() {
        return buttonType;
    }

    public String getButtonValue() {
        return buttonValue;
    }

    public String getText() {
        return text;
    }

    public String getType() {
        return type;
    }
}
