/*
 * Exposes one shared ConfigProvider that returns the constant DefaultConfigHolder.DEFAULT_CONFIG
 * as its default config.
 */
package app.preference;

import config.Config;
import config.ConfigProvider;

public final class DefaultConfigProvider implements ConfigProvider {
    public static final DefaultConfigProvider INSTANCE = new DefaultConfigProvider();

    @Override
    public final Config getDefaultConfig() {
        return DefaultConfigHolder.DEFAULT_CONFIG;
    }
}
