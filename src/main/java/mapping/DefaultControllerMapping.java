package mapping;

import com.badlogic.gdx.Input.Keys;

/**
 * Button and axis codes of a game controller, as libGDX reports them. These defaults follow the
 * Android gamepad key codes; the subclasses hold the codes of other controllers.
 */
public class DefaultControllerMapping {
    public int buttonA = Keys.BUTTON_A;
    public int buttonB = Keys.BUTTON_B;
    public int buttonX = Keys.BUTTON_X;
    public int buttonY = Keys.BUTTON_Y;
    public int buttonL = Keys.BUTTON_L1;
    public int buttonR = Keys.BUTTON_R1;
    public int buttonL2 = Keys.BUTTON_L2;
    public int buttonStart = Keys.BUTTON_START;
    public int dpadUp = Keys.DPAD_UP;
    public int dpadDown = Keys.DPAD_DOWN;
    public int dpadLeft = Keys.DPAD_LEFT;
    public int dpadRight = Keys.DPAD_RIGHT;
    public int dpadCenter = Keys.DPAD_CENTER;
    public int axisLeftX = 0;
    public int axisLeftY = 1;
    public int axisTrigger = 2;
    /** Axis codes on which ControllerManager reports the directional pad's moves. */
    public int axisDpadX = 6;
    public int axisDpadY = 7;
}
