/*
 * Defines five fixed server phases as constants. One process-wide current phase sits in a static
 * field and is DEV until a setter changes it. Setters take either a constant or a name, and a name
 * passes through of(), which matches it case-sensitively and falls back to REAL. The is...Phase
 * checks compare the current phase with one constant by its type number.
 */
package demo.galmoori.wallpapereditor.publisher.api.util;

public class ServiceType {
    public static final ServiceType LOCAL = new ServiceType(1, "LOCAL");
    public static final ServiceType DEV = new ServiceType(2, "DEV");
    public static final ServiceType QA = new ServiceType(3, "QA");
    public static final ServiceType STAGE = new ServiceType(4, "STAGE");
    public static final ServiceType REAL = new ServiceType(5, "REAL");

    /**
     * Shared by all callers. setServiceType(ServiceType) stores its argument as is, so a null
     * makes every is...Phase check throw NullPointerException when it reads the type.
     */
    private static ServiceType currentType = DEV;

    int     type;
    String  typeStr;

    ServiceType(int type, String typeStr) {
        this.type = type;
        this.typeStr = typeStr;
    }

    /**
     * Compares identity. It is chosen when the argument's static type is Object; a
     * ServiceType-typed argument picks the overload below, which compares type numbers.
     */
    public boolean equals(Object object) {
        return (this == object);
    }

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
        currentType = ServiceType.of(serviceType);
    }

    /**
     * Exact, case-sensitive match on the names. "QA" gives QA, but "qa", null or any unknown name
     * gives REAL, so this never returns null.
     */
    public static ServiceType of(String serviceType) {
        ServiceType type = null;

        if (ServiceType.REAL.typeStr.equals(serviceType)) {
            type = ServiceType.REAL;
        } else if (ServiceType.DEV.typeStr.equals(serviceType)) {
            type = ServiceType.DEV;
        } else if (ServiceType.QA.typeStr.equals(serviceType)) {
            type = ServiceType.QA;
        } else if (ServiceType.STAGE.typeStr.equals(serviceType)) {
            type = ServiceType.STAGE;
        } else if (ServiceType.LOCAL.typeStr.equals(serviceType)) {
            type = ServiceType.LOCAL;
        } else {
            type = ServiceType.REAL;
        }
        return type;
    }

    /**
     * REAL.equals(currentType) resolves to the ServiceType overload, so the check compares type
     * numbers, not identity.
     */
    public static boolean isRealPhase() {
        return ServiceType.REAL.equals(currentType);
    }

    public static boolean isLocalPhase() {
        return ServiceType.LOCAL.equals(currentType);
    }

    public static boolean isDevPhase() {
        return ServiceType.DEV.equals(currentType);
    }

    public static boolean isQaPhase() {
        return ServiceType.QA.equals(currentType);
    }

    public static boolean isStagePhase() {
        return ServiceType.STAGE.equals(currentType);
    }

    @Override
    public String toString() {
        return typeStr;
    }
}
