package mapping;

/**
 * Xbox controllers on desktop, where buttons are numbered from 0 and the directional pad is a
 * POV hat.
 */
public class XboxDesktopControllerMapping extends DefaultControllerMapping {
    public XboxDesktopControllerMapping() {
        buttonA = 0;
        buttonB = 1;
        buttonX = 2;
        buttonY = 3;
        buttonL = 4;
        buttonR = 5;
        buttonL2 = -1;
        buttonStart = 7;
        dpadUp = -1;
        dpadDown = -1;
        dpadLeft = -1;
        dpadRight = -1;
        dpadCenter = -1;
        axisLeftX = 1;
        axisLeftY = 0;
        axisTrigger = 4;
    }
}
