package app.remote.input;

/**
 * MoveFlushTask is a Runnable that sends the last pending move to the remote system.
 * It is used to reduce the number of move events sent while moves are frequent.
 */
public class MoveFlushTask implements Runnable {

    public final TouchMouseEmulator emulator;

    /**
     * Constructor for MoveFlushTask which initializes the task with a reference to the TouchMouseEmulator instance.
     * This allows the task to access and use the emulator's methods and properties directly.
     *
     * @param emulator The instance of TouchMouseEmulator to be used for handling mouse move events.
     */
    public MoveFlushTask(TouchMouseEmulator emulator) {
        this.emulator = emulator;
    }

    /**
     * Executes the move flush operation. If a move is scheduled, it resets the scheduling flag,
     * then sends the current mouse move to the coordinates of the last recorded move point.
     * This updates the remote mouse position.
     */
    @Override
    public void run() {
        // resetState may already have flushed and cleared the flag, and then nothing is sent
        // again. Clearing the flag first lets the next move schedule a new flush.
        if (emulator.moveScheduled) {
            emulator.moveScheduled = false;
            emulator.sendMove(emulator.lastPoint.x, emulator.lastPoint.y, false);
        }
    }
}
