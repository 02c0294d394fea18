package mapping;

/**
 * NVIDIA controllers report the Android gamepad codes, with the triggers on axis 4.
 */
public class NvidiaControllerMapping extends DefaultControllerMapping {
    public NvidiaControllerMapping() {
        axisTrigger = 4;
    }
}
