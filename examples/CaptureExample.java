import app.capture.CameraConfigBuilder;
import configkeys.TargetOptions;
import impl.CaptureStage;
import impl.ConfigSource;
import impl.MutableOptions;

/** Builds a camera config from an app config of two options, then names a mode-1 target. */
public class CaptureExample {
    public static void main(String[] args) {
        MutableOptions appConfig = MutableOptions.create();
        appConfig.insertOption(CaptureStage.OPTION_QUALITY, 90);
        appConfig.insertOption(CaptureStage.OPTION_ROTATION, 270);
        ConfigSource held = CameraConfigBuilder.create(appConfig).createHolder().getConfig();
        held.visit(key -> System.out.println(key + " = " + held.retrieveOption(key, null)));
        System.out.println(new CameraConfigBuilder(1).config.retrieveOption(TargetOptions.TARGET_NAME, null));
    }
}
