package app.api.model;

import java.io.Serializable;
import j5.a_2;
import j5.c_2;

/**
 * Price and the screen fields are Strings, so parse them before arithmetic. planId is a String
 * here but an int in PackageInfo2.
 */
public class PlanInfo implements Serializable {

    @a_2
    @c_2("plan_id")
    private String planId;

    @a_2
    @c_2("name")
    private String name;

    @a_2
    @c_2("description")
    private String description;

    @a_2
    @c_2("screens")
    private String screens;

    @a_2
    @c_2("screens_max")
    private String screensMax;

    @a_2
    @c_2("screens_price")
    private String screensPrice;

    @a_2
    @c_2("price")
    private String price;

    @a_2
    @c_2("status")
    private String status;

    @a_2
    @c_2("promotion")
    private String promotion;

    @a_2
    @c_2("type")
    private String type;

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public String getPlanId() {
        return planId;
    }

    public String getPrice() {
        return price;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        // Leaves out screensMax and screensPrice, which have no getters either.
        return "Package{" +
                "planId='" + planId + '\'' +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", screens='" + screens + '\'' +
                ", price='" + price + '\'' +
                ", status='" + status + '\'' +
                ", promotion='" + promotion + '\'' +
                ", type'" + type + '\'' +
                '}';
    }
}
