package impl;

/** Gives a configuration. */
public interface ConfigProvider {
    ConfigSource getConfig();
}
