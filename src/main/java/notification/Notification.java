/*
 * Plain mutable holder for one stored notification. Its title, message, type, time and data are
 * text, set one by one through setters, and null until set.
 */
package notification;

/**
 * One row of the local notification table.
 */
public class Notification {

    private String title;
    private String message;
    private String type;
    private String time;
    /**
     * data is an opaque string carried with the notification; nothing here parses or checks it.
     */
    private String data;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
