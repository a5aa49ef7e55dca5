package app.api.model;

import j5.a_2;
import j5.c_2;

public class PaymentSettings {

    @a_2
    @c_2("name")
    private String name;

    @a_2
    @c_2("slug")
    private String slug;

    @a_2
    @c_2("background_image")
    private String backgroundImage;

    /**
     * Colors are Strings. Turning them into color values, and handling null, is up to the caller.
     */
    @a_2
    @c_2("background_color")
    private String backgroundColor;

    @a_2
    @c_2("title_color")
    private String titleColor;

    @a_2
    @c_2("openType")
    private String openType;

    @a_2
    @c_2("url")
    private String url;

    /**
     * Boxed Boolean, null when unset, so unboxing it directly throws.
     */
    @a_2
    @c_2("request_cpf")
    private Boolean requestCpf;

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public String getName() {
        return name;
    }

    public String getOpenType() {
        return openType;
    }

    public Boolean getRequestCpf() {
        return requestCpf;
    }

    public String getSlug() {
        return slug;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public String getUrl() {
        return url;
    }
}
