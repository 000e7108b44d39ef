package app.remote.input;

/**
 * Task that is scheduled upon the completion of a mouse down event, to emulate a mouse up event.
 */
public class LeftClickReleaseTask implements Runnable {

    public final TouchMouseEmulator emulator;

    /**
     * Constructor that initializes the LeftClickReleaseTask with a reference to the TouchMouseEmulator instance.
     * This reference allows the task to access and use the emulator's methods and properties directly.
     *
     * @param emulator The instance of TouchMouseEmulator where the left click is being managed.
     */
    public LeftClickReleaseTask(TouchMouseEmulator emulator) {
        this.emulator = emulator;
    }

    /**
     * Executes the left click release task. Invokes the sendLeftUp method on the emulator to signal
     * a left mouse button up event, and then clears the clickTask reference.
     */
    @Override
    public void run() {
        // Ends the click started on UP. Until this runs, the non-null clickTask lets a second tap
        // become a drag or a double click.
        emulator.sendLeftUp();
        emulator.clickTask = null;
    }
}
