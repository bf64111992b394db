/*
 * Holds the package name, version name and app label used by tracking, all empty strings by
 * default.
 */
package track;

public class TrackConfig {
    /**
     * One shared instance; TrackContext compares against it with equals, which here is identity
     * because TrackConfig does not override equals.
     */
    public static final TrackConfig DEFAULT = new TrackConfig();
    public String appLabel;
    public String packageName;
    public String versionName;

    public static class ConfigValues {
        public String appLabel;
        public String packageName;
        public String versionName;
    }

    public TrackConfig() {
        this.packageName = "";
        this.versionName = "";
        this.appLabel = "";
    }

    /**
     * Copies the three values as given, so null values replace the empty defaults.
     */
    public TrackConfig(ConfigValues configValues) {
        this.packageName = "";
        this.versionName = "";
        this.appLabel = "";
        this.packageName = configValues.packageName;
        this.versionName = configValues.versionName;
        this.appLabel = configValues.appLabel;
    }
}
