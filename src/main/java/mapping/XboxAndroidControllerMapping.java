package mapping;

/**
 * Xbox controllers on Android: Android gamepad key codes, the triggers on axis 4.
 */
public class XboxAndroidControllerMapping extends DefaultControllerMapping {
    public XboxAndroidControllerMapping() {
        axisTrigger = 4;
    }
}
