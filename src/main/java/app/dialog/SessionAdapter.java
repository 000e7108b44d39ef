/*
 * Lists RemoteSessionInfo entries in a RecyclerView, one data-bound row per session, with no click
 * handling. The sessions field is public and reassignable, so callers may swap in a new list;
 * count and binding read whichever list it holds at the time. Each row's binding receives the
 * session and its own view holder as state presenter, which gives binding expressions the row's
 * context through getContext.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.openscape.oswebcollab.R;

import app.ui.binding.SessionInfoBinding;
import app.remote.session.RemoteSessionInfo;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class SessionAdapter extends RecyclerView.Adapter {
    public final Context context;

    /**
     * Starts empty rather than null, so getItemCount returns 0 before any data arrives.
     */
    public ArrayList<RemoteSessionInfo> sessions = new ArrayList<>();

    @Override
    public int getItemCount() {
        return this.sessions.size();
    }

    public SessionAdapter(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Intrinsics.checkParameterIsNotNull(viewGroup, "parent");
        ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(viewGroup.getContext()), R.layout.rm_list_session_info_entry, viewGroup, false);
        Intrinsics.checkExpressionValueIsNotNull(binding, "DataBindingUtil.inflate(…nfo_entry, parent, false)");
        return new SessionViewHolder((SessionInfoBinding) binding);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        RemoteSessionInfo sessionInfo = this.sessions.get(position);
        Intrinsics.checkExpressionValueIsNotNull(sessionInfo, "sessions[position]");
        SessionViewHolder viewHolder = (SessionViewHolder) holder;
        SessionInfoBinding sessionInfoBinding = viewHolder.binding;
        sessionInfoBinding.setSession(sessionInfo);
        // No executePendingBindings call follows, so the new session reaches the views on the
        // binding's next scheduled pass rather than at once.
        sessionInfoBinding.setStatePresenter(viewHolder);
    }

    public final class SessionViewHolder extends RecyclerView.ViewHolder {
        public final SessionInfoBinding binding;

        public SessionViewHolder(SessionInfoBinding sessionInfoBinding) {
            super(sessionInfoBinding.getRoot());
            this.binding = sessionInfoBinding;
            // Runs once at creation, before any session has been set.
            sessionInfoBinding.executePendingBindings();
        }

        public final Context getContext() {
            return itemView.getContext();
        }
    }
}
