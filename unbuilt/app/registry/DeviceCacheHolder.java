/*
 * Holds a public, mutable map from string keys to EarphoneManager objects.
 */
package app.registry;

import java.util.Map;

public class DeviceCacheHolder {
    public Map<String, EarphoneManager> deviceMap;
}
