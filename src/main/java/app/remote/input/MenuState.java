package app.remote.input;

/**
 * State of the two-pane session menu, held by SessionMenuController.
 */
public class MenuState {
}
