package app.capture;

import impl.ConfigProvider;
import impl.ConfigSource;

/**
 * Holds a fixed configuration.
 */
public class ConfigHolder implements ConfigProvider {
    /** Thin holder storing the configuration. */
    public final ConfigSource config;

    /**
     * The configuration is stored as given and never changed.
     */
    public ConfigHolder(ConfigSource config) {
        this.config = config;
    }

    /** Retrieve the stored configuration. */
    @Override
    public final ConfigSource getConfig() {
        return config;
    }
}
