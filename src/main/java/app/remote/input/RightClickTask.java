package app.remote.input;

import android.util.Log;

/**
 * RightClickTask is a Runnable that handles a single right click event on the remote system.
 * It performs a press and release action for the right mouse button when executed.
 */
public class RightClickTask implements Runnable {

    public final TouchMouseEmulator emulator;

    /**
     * Constructor that initializes the RightClickTask with a reference to the TouchMouseEmulator instance.
     * This reference allows the task to utilize the emulator's methods and properties for right click handling.
     *
     * @param emulator The instance of TouchMouseEmulator where the right click event is managed.
     */
    public RightClickTask(TouchMouseEmulator emulator) {
        this.emulator = emulator;
    }

    /**
     * Executes the right click task. It logs the action, and if a DesktopInput instance is available,
     * it sends a right mouse button down followed by an up event to the remote system.
     * After completing the click, it clears the longPressTask reference and ends the gesture.
     */
    @Override
    public void run() {
        // Runs only if no move, lift or reset cancelled it within RIGHT_CLICK_DELAY_MILLIS of the
        // touch-down.
        Log.d("BrinelixMouseEmulatio", "emit right click");
        if (emulator.desktopInput != null) {
            Log.d("BrinelixMouseEmulatio", "rightClick()");
            emulator.desktopInput.sendMouseButton(4, true);
            emulator.desktopInput.sendMouseButton(4, false);
        }
        // Cleared so that a later cancelLongPress has nothing left to remove.
        emulator.longPressTask = null;
        // The press is used up, so lifting the finger sends no left click after the right click.
        emulator.setState(TouchMouseEmulator.MouseState.none);
    }
}
