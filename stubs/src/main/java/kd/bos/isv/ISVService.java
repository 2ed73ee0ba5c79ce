// Stand-in of the host platform: the current ISV, read from the system property "isv.id" (default "hrext").
package kd.bos.isv;

public class ISVService {

    /** The platform's own ISV id: what preset metadata and apps carry as isv. */
    public static final String PLATFORM_ISV = "kingdee";

    public static final String ISV_PROPERTY = "isv.id";

    public static final String DEFAULT_ISV = "hrext";

    public static ISVInfo getISVInfo() {
        return new ISVInfo(System.getProperty(ISV_PROPERTY, DEFAULT_ISV));
    }
}
