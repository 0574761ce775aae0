/*
 * Five fixed phase instances plus one process-wide current phase that callers read and replace
 * through static methods. The of method maps a phase name to its instance. The is…Phase checks
 * compare the current phase against each constant.
 */
package demo.galmoori.wallpapereditor.publisher.webalbum;

public class ServiceType {

    public static final ServiceType LOCAL = new ServiceType(1, "LOCAL");
    public static final ServiceType DEV = new ServiceType(2, "DEV");
    public static final ServiceType QA = new ServiceType(3, "QA");
    public static final ServiceType STAGE = new ServiceType(4, "STAGE");
    public static final ServiceType REAL = new ServiceType(5, "REAL");

    /**
     * Starts as DEV until setServiceType is called. It is a single static value shared by every
     * caller in the process.
     */
    private static ServiceType currentType = ServiceType.DEV;

    int type;
    String typeStr;

    ServiceType(int type, String typeStr) {
        this.type = type;
        this.typeStr = typeStr;
    }

    public boolean equals(Object object) {
        return this == object;
    }

    /**
     * The is…Phase checks pick this overload because their argument is statically typed
     * ServiceType, so they compare type numbers rather than references.
     */
    public boolean equals(ServiceType target) {
        return type == target.type;
    }

    public static ServiceType getServiceType() {
        return currentType;
    }

    public static void setServiceType(ServiceType serviceType) {
        currentType = serviceType;
    }

    public static void setServiceType(String serviceType) {
        currentType = of(serviceType);
    }

    /**
     * Matching is exact and case-sensitive. Any unmatched string, including null, yields REAL: for
     * example "dev" returns REAL, not DEV.
     */
    public static ServiceType of(String serviceType) {
        if (REAL.typeStr.equals(serviceType)) {
            return REAL;
        } else if (DEV.typeStr.equals(serviceType)) {
            return DEV;
        } else if (QA.typeStr.equals(serviceType)) {
            return QA;
        } else if (STAGE.typeStr.equals(serviceType)) {
            return STAGE;
        } else if (LOCAL.typeStr.equals(serviceType)) {
            return LOCAL;
        }
        return REAL;
    }

    public static boolean isRealPhase() {
        return REAL.equals(currentType);
    }

    public static boolean isLocalPhase() {
        return LOCAL.equals(currentType);
    }

    public static boolean isDevPhase() {
        return DEV.equals(currentType);
    }

    public static boolean isQaPhase() {
        return QA.equals(currentType);
    }

    public static boolean isStagePhase() {
        return STAGE.equals(currentType);
    }

    public String toString() {
        return typeStr;
    }

}
