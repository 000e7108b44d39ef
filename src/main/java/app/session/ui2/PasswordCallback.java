package app.session.ui2;

/**
 * Receives the text typed into the session password prompt, called from PasswordPromptListener.
 */
public interface PasswordCallback {
    void onPasswordEntered(String password);
}
