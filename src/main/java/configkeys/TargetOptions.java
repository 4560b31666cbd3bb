package configkeys;

import impl.OptionKey;

/** Keys of the options that name a target. */
public final class TargetOptions {
    public static final OptionKey TARGET_CLASS = new OptionKey("target.class");
    public static final OptionKey TARGET_NAME = new OptionKey("target.name");
}
