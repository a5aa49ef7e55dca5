package app.api.model;

import java.util.List;
import j5.a_2;
import j5.c_2;

public class PackageListResponse {

    @a_2
    @c_2("status")
    private String status;

    @a_2
    @c_2("message")
    private String message;

    @a_2
    @c_2("package")
    private List<PlanInfo> packages = null;

    public String getMessage() {
        return message;
    }

    /**
     * Raw List of PlanInfo, null rather than empty when never set.
     */
    public List getPackages() {
        return packages;
    }

    public String getStatus() {
        return status;
    }
}
