/*
 * Callback for keyboard visibility changes; the minor keyboard's close key passes true.
 */
package app.remote.input;

public interface VisibilityListener {

    void onVisibilityChanged(boolean visible);
}
