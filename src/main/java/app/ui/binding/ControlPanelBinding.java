package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.dialog.SessionActionListener;

/**
 * Layout binding for the control panel. It exposes eight buttons, the divider and the spinner as
 * fields, and holds the listener that setFilterModel stores.
 */
public abstract class ControlPanelBinding extends ViewDataBinding {

    public final Button firstButton;
    public final Button secondButton;
    public final Button thirdButton;
    public final Button fourthButton;
    public final Button fifthButton;
    public final Button sixthButton;
    public final Button seventhButton;
    public final Button eighthButton;
    public final View divider;
    public final Spinner spinner;

    /**
     * Set through setFilterModel so that implementations can flag a rebind.
     */
    public SessionActionListener mFilterModel;

    public ControlPanelBinding(Object _bindingComponent, View _root, int _localFieldCount, Button firstButton,
        Button secondButton, Button thirdButton, Button fourthButton, Button fifthButton,
        Button sixthButton, Button seventhButton, Button eighthButton,
        LinearLayout buttonContainer, LinearLayout firstRow, View divider,
        View layoutControlPanel, View secondRow, Spinner spinner, TextView spinnerLabel,
        TextView spinnerText) {
        // _localFieldCount is handed unchanged to ViewDataBinding.
        super(_bindingComponent, _root, _localFieldCount);
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.thirdButton = thirdButton;
        this.fourthButton = fourthButton;
        this.fifthButton = fifthButton;
        this.sixthButton = sixthButton;
        this.seventhButton = seventhButton;
        this.eighthButton = eighthButton;
        this.divider = divider;
        this.spinner = spinner;
    }

    public abstract void setFilterModel(SessionActionListener filterModel);
}
