/*
 * Builds by hand the view tree that the settings panel layout produces once processed, hands it to
 * PanelView, and clicks each button. A recording SessionActionListener stands in as the filter
 * model. The test shows that clicks do nothing until a model is set and executePendingBindings has
 * run. After that, each button calls one specific model action, in the order the expected list
 * gives.
 */
package app.toolbar;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import app.dialog.SessionActionListener;
import app.ui.binding.PanelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The settings panel's buttons, as PanelView wires them, reach the filter model through
 * ToolbarClickListener's actions (the panel is built in the processed form of its layout).
 */
@RunWith(RobolectricTestRunner.class)
public class ToolbarClickListenerTest {

    private final List<String> calls = new ArrayList<>();

    /**
     * Each callback appends a short name, with the index where the callback takes one, so the test
     * can check which action each button triggers.
     */
    private final SessionActionListener model = new SessionActionListener() {
        @Override public void onClickKeyboard(View view) { calls.add("keyboard"); }
        @Override public void onClickMore(View view) { calls.add("more"); }
        @Override public void onClickRestart(View view) { calls.add("restart"); }
        @Override public void onClickToggleZoom(View view) { calls.add("zoom"); }
        @Override public void onClickTerminateSession(View view) { calls.add("terminate"); }
        @Override public void onKeyComboSelected(int index) { calls.add("close" + index); }
        @Override public void onQualitySelected(int index) { calls.add("quality" + index); }
    };

    @Test
    public void panelButtonsCallTheFilterModel() {
        Context c = RuntimeEnvironment.getApplication();
        LinearLayout root = new LinearLayout(c);
        // The root's layout tag and the "binding_N" tags on the children mark the views the way
        // the processed layout does. PanelView finds its fields by these tags: buttons 1 to 8, the
        // divider as 9, the spinner as 10.
        root.setTag("layout/rm_session_settings_menu_0");
        Button[] buttons = new Button[8];
        for (int i = 0; i < 8; i++) {
            buttons[i] = new Button(c);
            buttons[i].setTag("binding_" + (i + 1));
            root.addView(buttons[i]);
        }
        View divider = new View(c);
        divider.setTag("binding_9");
        root.addView(divider);
        Spinner spinner = new Spinner(c);
        spinner.setTag("binding_10");
        root.addView(spinner);

        // The first argument is passed as null.
        PanelView panel = new PanelView(null, root);
        panel.executePendingBindings();
        // no filter model yet: the actions do nothing
        buttons[3].performClick();
        assertEquals(0, calls.size());

        panel.setFilterModel(model);
        panel.executePendingBindings();
        for (Button button : buttons) {
            button.performClick();
        }
        // The buttons map, by tag order, to restart, then qualities 2, 3 and 1, then key combos 0
        // to 2, then terminate. This matches the button labels checked in
        // RemoteLayoutBindingsTest.
        assertEquals(Arrays.asList("restart", "quality2", "quality3", "quality1", "close0", "close1", "close2",
                "terminate"), calls);
    }
}
