/*
 * Holds a package name and an int version; the fields are private with no setters, so values are
 * fixed at construction, and the no-arg form leaves null and 0.
 */
package cn.valnolor.pen.model;

public class ServiceConfig {
    public String getPkgName() {
        return pkgName;
    }

    public int getVersion() {
        return version;
    }

    private String pkgName;
    private int version;

    public ServiceConfig() {
    }

    public ServiceConfig(String pkgName, int version) {
        this.pkgName = pkgName;
        this.version = version;
    }

    @Override
    public String toString() {
        return "ServiceConfig{" +
                "pkgName='" + pkgName + '\'' +
                ", version=" + version +
                '}';
    }
}
