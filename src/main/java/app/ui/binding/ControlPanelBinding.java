/*
 * Holds the views of a session control panel layout for data binding: eight buttons, a divider and
 * a spinner, plus one bound listener variable. The generic binding machinery comes from
 * ViewDataBinding, and setting the listener is left to a subclass.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.dialog.SessionActionListener;

public abstract class ControlPanelBinding extends ViewDataBinding {

    public final Button restartButton;
    public final Button mediumQualityButton;
    public final Button highQualityButton;
    public final Button lowQualityButton;
    public final Button altTabButton;
    public final Button ctrlAltDelButton;
    public final Button ctrlEscButton;
    public final Button terminateButton;
    public final View divider;
    public final Spinner spinner;

    /**
     * Listener variable for the layout. This class never assigns it, so it stays null until code
     * outside the constructor sets it.
     */
    public SessionActionListener mFilterModel;

    public ControlPanelBinding(Object _bindingComponent, View _root, int _localFieldCount,
        Button restartButton, Button mediumQualityButton, Button highQualityButton,
        Button lowQualityButton, Button altTabButton, Button ctrlAltDelButton,
        Button ctrlEscButton, Button terminateButton,
        LinearLayout buttonContainer, LinearLayout firstRow, View divider,
        View layoutControlPanel, View secondRow, Spinner spinner, TextView spinnerLabel,
        TextView spinnerText) {
        // Passes the binding component, the root view and the count of observed local fields to
        // the base class before the view references are stored.
        super(_bindingComponent, _root, _localFieldCount);
        this.restartButton = restartButton;
        this.mediumQualityButton = mediumQualityButton;
        this.highQualityButton = highQualityButton;
        this.lowQualityButton = lowQualityButton;
        this.altTabButton = altTabButton;
        this.ctrlAltDelButton = ctrlAltDelButton;
        this.ctrlEscButton = ctrlEscButton;
        this.terminateButton = terminateButton;
        this.divider = divider;
        this.spinner = spinner;
    }

    /**
     * Sets the listener variable used by the layout's bindings. The implementation is provided by
     * a subclass.
     */
    public abstract void setFilterModel(SessionActionListener filterModel);
}
