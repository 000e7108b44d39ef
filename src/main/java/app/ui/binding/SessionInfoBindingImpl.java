/*
 * Shows one remote session's details in a grid: user, remote host, client name, session id, type
 * and a translated status. setSession and setStatePresenter store their variable, mark a change
 * and request a rebind. executeBindings later takes the pending changes, reads the session fields
 * and writes them to the text views. The presenter supplies the context used to turn the raw
 * status string into a localized text. With no session, the views show their label strings
 * instead.
 */
package app.ui.binding;

import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.openscape.oswebcollab.R;

import app.dialog.SessionAdapter;
import app.remote.session.RemoteSessionInfo;

/**
 * Layout tags of rm_list_session_info_entry: the root GridLayout
 * "layout/rm_list_session_info_entry_0" (container), binding_1 sessionIdView, binding_2 userView,
 * binding_3 appUserView, binding_4 remoteHostView, binding_5 statusView, binding_6 typeView.
 * Dirty bits are 0x1 (session set), 0x2 (state presenter set) and 0x4 (full invalidation). Only
 * the status text depends on both variables; the other fields depend on the session alone.
 */
public class SessionInfoBindingImpl extends SessionInfoBinding  {

    /**
     * Starts with every bit set and is reset to 0x4 by invalidateAll in the constructor. It is
     * only read or changed while synchronized on this binding.
     */
    public long mDirtyFlags = -1L;

    public SessionInfoBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Maps the seven tagged views under root into an array indexed by tag number.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, null, null));
    }

    private SessionInfoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow SessionInfoBinding's parameter order (container, user, remote host, app
        // user, session id, status, type), so the indices are taken out of order; for example,
        // user is tag 2 and session id is tag 1.
        super(bindingComponent, root, 0, (GridLayout) bindings[0], (TextView) bindings[2], (TextView) bindings[4], (TextView) bindings[3], (TextView) bindings[1], (TextView) bindings[5], (TextView) bindings[6]);
        this.container.setTag(null);
        this.userView.setTag(null);
        this.remoteHostView.setTag(null);
        this.appUserView.setTag(null);
        this.sessionIdView.setTag(null);
        this.statusView.setTag(null);
        this.typeView.setTag(null);
        // Registers this binding on the root view and schedules the first full bind.
        root.setTag(R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        // Snapshots and clears in one locked step, so a setter that runs during binding leaves its
        // bit for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        RemoteSessionInfo session = mSession;
        SessionAdapter.SessionViewHolder statePresenter = mStatePresenter;
        // Other Variables to store the result of bindings
        boolean sessionIsNull = false;
        java.lang.String sessionSessionId = null;
        java.lang.String sessionClientName = null;
        java.lang.String sessionStatus = null;
        java.lang.String statePresenterStatusString = null;
        java.lang.String sessionType = null;
        java.lang.String sessionUser = null;
        java.lang.String sessionRemoteHost = null;
        java.lang.String statusText = null;

        if ((dirtyFlags & 0x7L) != 0) {

                // read session == null
                sessionIsNull = (session) == (null);
                // Higher bits mark branches for this pass only. The non-null branch sets one bit
                // per session field (0x8 type, 0x20 user, 0x80 session id, 0x800 client name,
                // 0x2000 remote host), and the null branch sets partner bits.
                if((dirtyFlags & 0x5L) != 0) {
                    if(sessionIsNull) {
                            dirtyFlags |= 0x10L;
                            dirtyFlags |= 0x40L;
                            dirtyFlags |= 0x100L;
                            dirtyFlags |= 0x1000L;
                            dirtyFlags |= 0x4000L;
                    }
                    else {
                            dirtyFlags |= 0x8L;
                            dirtyFlags |= 0x20L;
                            dirtyFlags |= 0x80L;
                            dirtyFlags |= 0x800L;
                            dirtyFlags |= 0x2000L;
                    }
                }


                // The status branch uses the wider 0x7 mask, so it also runs when only the
                // presenter changed. 0x200 is its non-null marker.
                if((dirtyFlags & 0x7L) != 0) {
                    if(sessionIsNull) {
                            dirtyFlags |= 0x400L;
                    }
                    else {
                            dirtyFlags |= 0x200L;
                    }
                }



                // Each field is read only when its marker bit is set, which happens only for a
                // non-null session.
                if((dirtyFlags & 0x80L) != 0) {
                        if (session != null) {
                            // read session.sessionId
                            sessionSessionId = session.sessionId;
                        }
                }

                if((dirtyFlags & 0x800L) != 0) {
                        if (session != null) {
                            // read session.clientName
                            sessionClientName = session.clientName;
                        }
                }

                // Flags 0x2 alone with a session present still reach this block. That is how a new
                // presenter re-translates the status without re-reading the other fields.
                if((dirtyFlags & 0x200L) != 0) {
                        if (session != null) {
                            // read session.status
                            sessionStatus = session.status;
                        }
                        // Translation needs both the presenter's context and a status; without
                        // either, the result stays null.
                        if (statePresenter != null && sessionStatus != null) {
                            // translate the session status into a display text
                            switch (sessionStatus) {
                                case "Listen":
                                    statePresenterStatusString = statePresenter.getContext().getString(R.string.session_state_listen);
                                    break;
                                case "Connect Query":
                                    statePresenterStatusString = statePresenter.getContext().getString(R.string.session_state_connect_query);
                                    break;
                                case "Shadow":
                                    statePresenterStatusString = statePresenter.getContext().getString(R.string.session_state_shadow);
                                    break;
                                case "Active Locked":
                                    statePresenterStatusString = statePresenter.getContext().getString(R.string.session_state_active_locked);
                                    break;
                                case "Disconnected":
                                    statePresenterStatusString = statePresenter.getContext().getString(R.string.session_state_disconnected);
                                    break;
                                case "Down":
                                    statePresenterStatusString = statePresenter.getContext().getString(R.string.session_state_down);
                                    break;
                                case "Idle":
                                    statePresenterStatusString = statePresenter.getContext().getString(R.string.session_state_idle);
                                    break;
                                case "Init":
                                    statePresenterStatusString = statePresenter.getContext().getString(R.string.session_state_init);
                                    break;
                                case "Reset":
                                    statePresenterStatusString = statePresenter.getContext().getString(R.string.session_state_reset);
                                    break;
                                case "Connected":
                                    statePresenterStatusString = statePresenter.getContext().getString(R.string.session_state_connected);
                                    break;
                                case "Active":
                                    statePresenterStatusString = statePresenter.getContext().getString(R.string.session_state_active);
                                    break;
                                default:
                                    statePresenterStatusString = "";
                                    break;
                            }
                        }
                }

                if((dirtyFlags & 0x8L) != 0) {
                        if (session != null) {
                            // read session.type
                            sessionType = session.type;
                        }
                }

                if((dirtyFlags & 0x20L) != 0) {
                        if (session != null) {
                            // read session.user
                            sessionUser = session.user;
                        }
                }

                if((dirtyFlags & 0x2000L) != 0) {
                        if (session != null) {
                            // read session.remoteHost
                            sessionRemoteHost = session.remoteHost;
                        }
                }
        }

        // batch finished
        if ((dirtyFlags & 0x5L) != 0) {
            // Label fallback for the five session-only views when no session is set.
            if (sessionIsNull) {
                    sessionType = this.typeView.getResources().getString(R.string.session_info_type);
                    sessionUser = this.userView.getResources().getString(R.string.session_info_user);
                    sessionSessionId = this.sessionIdView.getResources().getString(R.string.session_info_id);
                    sessionClientName = this.appUserView.getResources().getString(R.string.session_info_app_user);
                    sessionRemoteHost = this.remoteHostView.getResources().getString(R.string.session_info_remote_host);
            }
        }
        if ((dirtyFlags & 0x7L) != 0) {
            // With no session the status view shows its label. Otherwise it shows the translated
            // status, which is null when no presenter is set or the session has no status.
            statusText = sessionIsNull ? this.statusView.getResources().getString(R.string.session_info_status) : statePresenterStatusString;
        }
        // Written only on a session change or a full invalidation. A presenter-only pass (flags
        // 0x2) leaves these five views untouched.
        if ((dirtyFlags & 0x5L) != 0) {
                TextViewBindingAdapter.setText(this.userView, sessionUser);
                TextViewBindingAdapter.setText(this.remoteHostView, sessionRemoteHost);
                TextViewBindingAdapter.setText(this.appUserView, sessionClientName);
                TextViewBindingAdapter.setText(this.sessionIdView, sessionSessionId);
                TextViewBindingAdapter.setText(this.typeView, sessionType);
        }
        // The status view is written on every pass that has any bit set.
        if ((dirtyFlags & 0x7L) != 0) {
                TextViewBindingAdapter.setText(this.statusView, statusText);
        }
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while any change bit set by a setter or invalidateAll remains since the last
            // bind.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Plain assignment: 0x4 falls within both the 0x5 and 0x7 masks, so it alone refreshes
            // every view.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Id 4 routes to setSession and id 5 to setStatePresenter. Other ids change nothing and
        // return false.
        if (4 == variableId) {
            setSession((RemoteSessionInfo) variable);
        } else if (5 == variableId) {
            setStatePresenter((SessionAdapter.SessionViewHolder) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * No observable fields are bound.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void setSession(RemoteSessionInfo session) {
        // Stores the session, marks bit 0x1, notifies property id 4 and requests a rebind. The
        // views update only when executeBindings runs.
        this.mSession = session;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    public void setStatePresenter(SessionAdapter.SessionViewHolder statePresenter) {
        // Marks bit 0x2, which on the next pass recomputes and rewrites only the status view.
        this.mStatePresenter = statePresenter;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

}
