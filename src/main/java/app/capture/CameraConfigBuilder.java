package app.capture;

import camera.CameraRuntime;
import camera.ConfigBuilder;

import configkeys.TargetOptions;

import impl.ConfigSource;
import impl.ImmutableOptions;
import impl.MutableOptions;
import impl.OptionKey;

import java.util.UUID;

public final class CameraConfigBuilder implements ConfigBuilder {
    /**
     * Options collected by this builder.
     */
    public final MutableOptions config;

    /**
     * Mode 1 also sets the target class and, when missing, a unique target name.
     */
    public CameraConfigBuilder(int mode) {
		// Only mode 1 adds target options; any other mode starts with empty options.
		switch (mode) {
			case 1: {
				MutableOptions options = MutableOptions.create();
				this.config = options;
				OptionKey targetClassKey = TargetOptions.TARGET_CLASS;
				// Newly created options hold no target class, so this check passes and
				// CameraRuntime becomes the target.
				Class<?> cls = (Class) options.retrieveOption(targetClassKey, null);
				if (cls == null || cls.equals(CameraRuntime.class)) {
					options.insertOption(targetClassKey, CameraRuntime.class);
					OptionKey targetNameKey = TargetOptions.TARGET_NAME;
					if (options.retrieveOption(targetNameKey, null) == null) {
						// A random UUID keeps each generated target name unique, for example
						// "<canonical name>-<uuid>".
						options.insertOption(targetNameKey, CameraRuntime.class.getCanonicalName() + "-" + UUID.randomUUID());
					}
					return;
				}
				// Reached only when a target class other than CameraRuntime is already set.
				throw new IllegalArgumentException("Invalid target class configuration for " + this + ": " + cls);
			}
			default:
				config = MutableOptions.create();
				return;
		}
	}

    /**
     * Creates an empty builder and hands it to {@code appConfig}.
     *
     * @param appConfig the configuration source that fills this builder
     * @return the new builder.
     */
    public static CameraConfigBuilder create(ConfigSource appConfig) {
		// Mode 0 leaves the options empty, so only what appConfig supplies ends up in them.
		CameraConfigBuilder camConf = new CameraConfigBuilder(0);
		appConfig.visit(new TaskDispatcher(0, camConf, appConfig));
		return camConf;
    }

    /**
     * Returns the configuration that is currently being built.
     */
    @Override
    public MutableOptions getMutableConfig() {
		return config;
    }


    public ConfigHolder createHolder() {
        // Takes a snapshot copy, so later changes to the builder do not reach the holder.
        return new ConfigHolder(ImmutableOptions.from(config));
    }
}
