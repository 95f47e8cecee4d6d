/*
 * Runs the same thunder and rain scene as ThunderScene but reports isNight as false.
 */
package app.scene.thunder;

public class PlainThunderScene extends ThunderScene {

    @Override
    protected boolean isNight() {
        return false;
    }
}
