/*
 * Holds an installed app's label and package name for the picker. Only the label can be read back,
 * through getAppName, because the package name has no getter.
 */
package app.antivirus;

/**
 * An installed app, as the app picker lists it.
 */
public class AppInfo {

    private String appName;
    private String packageName;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
