package app.model.card;

/**
 * Base of the JSON resource descriptors that come with a downloaded resource package (control,
 * guide, hearing, spatial sets). rootPath is the directory the package was unpacked into; every
 * resource file named by a subclass is resolved against it.
 */
public class EarDeviceInfo {
    private String mRootPath;

    public String getRootPath() {
        return mRootPath;
    }

    public void setRootPath(String rootPath) {
        mRootPath = rootPath;
    }
}
