package mapping;

/**
 * Button and axis codes of a game controller, as libGDX reports them. These defaults follow the
 * Android gamepad key codes; the subclasses hold the codes of other controllers.
 */
public class DefaultControllerMapping {
    public int buttonA = 96;
    public int buttonB = 97;
    public int buttonX = 99;
    public int buttonY = 100;
    public int buttonL = 102;
    public int buttonR = 103;
    public int buttonL2 = 104;
    public int buttonStart = 108;
    public int dpadUp = 19;
    public int dpadDown = 20;
    public int dpadLeft = 21;
    public int dpadRight = 22;
    public int dpadCenter = 23;
    public int axisLeftX = 0;
    public int axisLeftY = 1;
    public int axisTrigger = 2;
    /** Axis codes on which ControllerManager reports the directional pad's moves. */
    public int axisDpadX = 6;
    public int axisDpadY = 7;
}
