package camera;

import impl.MutableOptions;

/** Builds a configuration. */
public interface ConfigBuilder {
    MutableOptions getMutableConfig();
}
