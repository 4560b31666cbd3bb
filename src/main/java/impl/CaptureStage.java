package impl;

/** One stage of a capture, with its options. */
public final class CaptureStage {
    public static final OptionKey OPTION_QUALITY = new OptionKey("capture.quality");
    public static final OptionKey OPTION_ROTATION = new OptionKey("capture.rotation");
    public final ConfigSource options;

    public CaptureStage(ConfigSource options) {
        this.options = options;
    }
}
