/*
 * setActivity stores the activity and sets dirty bit 0x1, and invalidateAll replaces the flags
 * with 0x2; both then schedule executeBindings. That method takes and clears the flags under the
 * lock, then points the three menu buttons at the activity's click handlers, or clears them when
 * there is no activity.
 */
package app.ui.binding;

import android.inputmethodservice.KeyboardView;
import android.view.View;
import android.widget.ImageView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.brinelix.KeyboardCaptureHack;
import com.brinelix.KeyboardViewWithBackHandling;
import com.brinelix.activities.RemoteSessionActivity;
import com.openscape.oswebcollab.R;

import uk.co.senab.photoview.PhotoView;

/**
 * Layout tags of activity_remote_session: the root "layout/activity_remote_session_0" (index 0,
 * not a field), binding_1 remoteDesktopRenderer (PhotoView), binding_2 rlMenu (the menu bar),
 * binding_3 the keyboard button (onClickKeyboard), binding_4 the more button (onClickMore),
 * binding_5 zoomButton (onClickToggleZoom), binding_6 keyboardMinor, binding_7 keyboardMajor,
 * binding_8 keyboardHack. Dirty bits: 0x1 activity set, 0x2 full invalidation.
 */
public class ActivityRemoteSessionBinding2 extends ActivityRemoteSessionBinding {

    /**
     * The keyboard and more buttons are wired only here, so the base class does not expose them.
     */
    private final View keyboardButton;
    private final View moreButton;

    /**
     * Starts with every bit set; the constructor's invalidateAll then replaces it with 0x2.
     */
    public long mDirtyFlags = -1L;

    public ActivityRemoteSessionBinding2(DataBindingComponent bindingComponent, View root) {
        // 9 slots: the root plus binding_1 to binding_8.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, null, null));
    }

    private ActivityRemoteSessionBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots 3 and 4 are skipped here and kept as private fields below; zoomButton is slot 5.
        super(bindingComponent, root, 0, (PhotoView) bindings[1], (View) bindings[2], (ImageView) bindings[5],
            (KeyboardViewWithBackHandling) bindings[6], (KeyboardView) bindings[7], (KeyboardCaptureHack) bindings[8]);
        this.keyboardButton = (View) bindings[3];
        this.moreButton = (View) bindings[4];
        root.setTag(null);
        for (int i = 1; i < bindings.length; i++) {
            ((View) bindings[i]).setTag(null);
        }
        root.setTag(R.id.dataBinding, this);
        invalidateAll();
    }

    /**
     * Hands the menu bar's clicks to the activity; with no activity the buttons do nothing.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Taking and clearing the flags together means a setActivity during this pass sets a fresh
        // bit and triggers another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        RemoteSessionActivity activity = mActivity;
        // Either bit rebinds all three buttons; e.g. setActivity alone gives 0x1, and 0x1 & 0x3 is
        // nonzero.
        if ((dirtyFlags & 0x3L) != 0) {
            if (activity != null) {
                // Method references build new listener objects on every pass.
                this.keyboardButton.setOnClickListener(activity::onClickKeyboard);
                this.moreButton.setOnClickListener(activity::onClickMore);
                this.zoomButton.setOnClickListener(activity::onClickToggleZoom);
            } else {
                this.keyboardButton.setOnClickListener(null);
                this.moreButton.setOnClickListener(null);
                this.zoomButton.setOnClickListener(null);
            }
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Assigned, not ORed: a pending 0x1 is dropped, which loses nothing because 0x2 passes
            // the same 0x3 test.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Variable id 1 is the activity, the only variable; any other id is refused with false.
        if (1 == variableId) {
            setActivity((RemoteSessionActivity) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void setActivity(RemoteSessionActivity activity) {
        this.mActivity = activity;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
}
