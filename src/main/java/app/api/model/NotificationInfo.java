package app.api.model;

import java.io.Serializable;
import j5.a_2;
import j5.c_2;

/**
 * Every field, the type fields included, is a String. Callers branch by comparing text, so guard
 * against null before calling equals.
 */
public class NotificationInfo implements Serializable {

    @a_2
    @c_2("notification_text")
    private String text;

    @a_2
    @c_2("notification_type")
    private String type;

    @a_2
    @c_2("notification_button_value")
    private String buttonValue;

    @a_2
    @c_2("notification_button_text")
    private String buttonText;

    @a_2
    @c_2("notification_button_type")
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
