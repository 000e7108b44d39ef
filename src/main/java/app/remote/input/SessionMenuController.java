/*
 * Wires the session activity's three collapsible menu sections (participants, communication and
 * chat) to their header buttons. Each button's MenuToggleListener flips its section between
 * visible and gone and swaps the button's left icon to match. showPanel opens a panel from code
 * and binds the session of the fragment it hosts.
 */
package app.remote.input;

import android.view.View;
import android.widget.Button;

import app.session.ui.SessionFragment;
import com.brinelix.activities.SessionActivity;
import com.openscape.oswebcollab.R;

public class SessionMenuController {

    public MenuState menuState;
    public SessionActivity activity;

    /**
     * Must run after the activity's layout is set, because it looks up the three buttons by id and
     * attaches listeners to them.
     */
    public SessionMenuController(SessionActivity act) {
        this.activity = act;

        this.menuState = new MenuState();

        Button btn_show_participants = ((Button)act.findViewById(R.id.session_menu_show_participants));
        btn_show_participants.setOnClickListener(new SessionMenuController.MenuToggleListener(R.id.session_menu_participants, R.id.session_menu_show_participants));
        Button btn_show_communication = ((Button)act.findViewById(R.id.session_menu_show_communication));
        btn_show_communication.setOnClickListener(new SessionMenuController.MenuToggleListener(R.id.session_menu_communication,R.id.session_menu_show_communication));
        Button btn_show_chat = ((Button)act.findViewById(R.id.session_menu_show_chat));
        btn_show_chat.setOnClickListener(new SessionMenuController.MenuToggleListener(R.id.session_menu_chat, R.id.session_menu_show_chat));
    }

    /**
     * An inner class so it can reach the enclosing controller's activity; the section and button
     * are looked up again on each click rather than cached.
     */
    public class MenuToggleListener implements View.OnClickListener {

        public final int viewId;
        public final int buttonId;

        @Override
        public void onClick(View v) {

            View view = activity.findViewById(this.viewId);
            Button button = (Button) activity.findViewById(this.buttonId);

            // Any state other than VISIBLE, including INVISIBLE, counts as collapsed, so a click
            // expands it.
            if(view.getVisibility() == View.VISIBLE) {
                view.setVisibility(View.GONE);

                // icon for the collapsed panel
                button.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.session_menu_collapsed,
                        0,
                        0,
                        0
                );

            } else {
                view.setVisibility(View.VISIBLE);

                // icon for the expanded panel
                button.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.session_menu_expanded,
                        0,
                        0,
                        0
                );
            }

        }

        public MenuToggleListener(int viewId, int buttonId) {
            this.viewId = viewId;
            this.buttonId = buttonId;
        }
    }

    /**
     * Does nothing if the panel is already visible, so an open panel's fragment is not bound
     * again; otherwise it shows the panel and calls bindSession on the fragment with the given id,
     * if one is attached.
     */
    public final void showPanel(int viewId, int fragmentId) {

        if (activity.findViewById(viewId).getVisibility() == View.VISIBLE)
            return;

        View panel = activity.findViewById(viewId);
        if(panel != null) {
            panel.setVisibility(View.VISIBLE);
        }

        SessionFragment sessionFragment = (SessionFragment)activity.getFragmentManager().findFragmentById(fragmentId);
        if(sessionFragment != null) {
            sessionFragment.bindSession();
        }
    }
}
