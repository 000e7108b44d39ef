/*
 * Holds the views of a session info grid (a container and six text views) and two bound variables:
 * a RemoteSessionInfo and a SessionViewHolder that presents its state. SessionInfoBindingImpl
 * implements the setters that store these variables and refresh the views.
 */
package app.ui.binding;

import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.dialog.SessionAdapter;
import app.remote.session.RemoteSessionInfo;

public abstract class SessionInfoBinding extends ViewDataBinding {

    public final GridLayout container;
    public final TextView userView;
    public final TextView remoteHostView;
    public final TextView appUserView;
    public final TextView sessionIdView;
    public final TextView statusView;
    public final TextView typeView;

    /**
     * Current variables, null until the matching setter runs. The implementation reads them when
     * it binds.
     */
    public RemoteSessionInfo mSession;
    public SessionAdapter.SessionViewHolder mStatePresenter;

    public SessionInfoBinding(Object _bindingComponent, View _root, int _localFieldCount, GridLayout container,
        TextView userView, TextView remoteHostView, TextView appUserView, TextView sessionIdView,
        TextView statusView, TextView typeView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.container = container;
        this.userView = userView;
        this.remoteHostView = remoteHostView;
        this.appUserView = appUserView;
        this.sessionIdView = sessionIdView;
        this.statusView = statusView;
        this.typeView = typeView;
    }

    public abstract void setSession(RemoteSessionInfo session);

    public abstract void setStatePresenter(SessionAdapter.SessionViewHolder statePresenter);
}
