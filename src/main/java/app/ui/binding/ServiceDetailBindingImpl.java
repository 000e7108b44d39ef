/*
 * Fills a service detail grid from a RemoteService, with a ServiceViewHolder acting as presenter.
 * Each setter records a dirty bit and requests a rebind. executeBindings later takes and clears
 * those bits under the object's lock, computes the texts and an icon, and writes them to the
 * views. Values that need both the service and the presenter (state, icon, usage figures, OS
 * version, last login, RDP) are refreshed on any change. Plain service fields (name, comment,
 * version, protocol, info texts) are refreshed only when the service changes or everything is
 * invalidated. With no service, each text view shows its own label string from resources.
 */
package app.ui.binding;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.brinelix.manager.model.RemoteService;
import com.openscape.oswebcollab.R;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import app.dialog.ServiceAdapter;
import kotlin.text.StringsKt;

public class ServiceDetailBindingImpl extends ServiceDetailBinding  {

    /**
     * Pending-change bits: 0x1 means the service was set, 0x2 the presenter was set, and 0x4 means
     * full invalidation. The field starts with every bit set, and the constructor's invalidateAll
     * replaces that with 0x4. Every read and write in this class happens while synchronized on
     * this binding.
     */
    public long mDirtyFlags = -1L;

    public ServiceDetailBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Locates the 24 tagged views under root. The resulting array is indexed by binding tag
        // number.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 24, null, null));
    }

    private ServiceDetailBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments are passed in the superclass constructor's parameter order, not in array
        // order, so each index must stay paired with the view it was tagged for.
        super(bindingComponent, root, 0, (GridLayout) bindings[0], (ImageView) bindings[1], (TextView) bindings[3], (TextView) bindings[8], (TextView) bindings[9], (TextView) bindings[14], (TextView) bindings[23], (TextView) bindings[15], (TextView) bindings[16], (TextView) bindings[17], (TextView) bindings[18], (TextView) bindings[19], (TextView) bindings[20], (TextView) bindings[21], (TextView) bindings[22], (TextView) bindings[5], (TextView) bindings[10], (TextView) bindings[11], (TextView) bindings[2], (TextView) bindings[13], (TextView) bindings[7], (TextView) bindings[12], (TextView) bindings[4], (TextView) bindings[6]);
        this.container.setTag(null);
        this.iconView.setTag(null);
        this.commentView.setTag(null);
        this.cpuUsageView.setTag(null);
        this.diskUsageView.setTag(null);
        this.info1View.setTag(null);
        this.info10View.setTag(null);
        this.info2View.setTag(null);
        this.info3View.setTag(null);
        this.info4View.setTag(null);
        this.info5View.setTag(null);
        this.info6View.setTag(null);
        this.info7View.setTag(null);
        this.info8View.setTag(null);
        this.info9View.setTag(null);
        this.lastLoginView.setTag(null);
        this.memUsageView.setTag(null);
        this.memUsagePhysView.setTag(null);
        this.nameView.setTag(null);
        this.osVersionView.setTag(null);
        this.protocolView.setTag(null);
        this.rdbEnabledView.setTag(null);
        this.stateView.setTag(null);
        this.versionView.setTag(null);
        // Stores this binding on the root view under R.id.dataBinding so it can be looked up from
        // the view, then invalidateAll schedules the first full bind.
        root.setTag(R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        // Snapshots and clears the pending bits in one locked step. A setter that runs during the
        // bind then marks a new change instead of having it wiped.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        // The variables are read once per pass, so any change made after this point is applied in
        // the next pass.
        RemoteService service = mService;
        ServiceAdapter.ServiceViewHolder presenter = mPresenter;
        // Other Variables to store the result of bindings
        boolean serviceIsNull = false;
        Drawable stateIcon = null;
        java.lang.String infoString6 = null;
        java.lang.String infoString4 = null;
        java.lang.String infoString8 = null;
        java.lang.String cpuUsageText = null;
        java.lang.String infoString2 = null;
        java.lang.String serviceName = null;
        java.lang.String memUsagePhysText = null;
        java.lang.String rdpEnabledText = null;
        java.lang.String diskUsageText = null;
        java.lang.String commentText = null;
        java.lang.String stateText = null;
        java.lang.String clientVersionText = null;
        java.lang.String infoString7 = null;
        java.lang.String infoString5 = null;
        java.lang.String infoString9 = null;
        java.lang.String protocolText = null;
        java.lang.String infoString3 = null;
        java.lang.String infoString1 = null;
        java.lang.String lastLoginString = null;
        java.lang.String osVersionText = null;
        java.lang.String memUsageText = null;
        java.lang.String infoString10 = null;

        // 0x7 means the service, the presenter or the invalidation bit changed. With no bit set,
        // nothing is computed or written.
        if ((dirtyFlags & 0x7L) != 0) {

                // read service == null
                serviceIsNull = (service) == (null);
                // Bits above 0x4 are local branch markers for this pass only. Each value read from
                // a non-null service gets one bit in the else branch, and the null branch sets a
                // partner bit. This group covers the values that also need the presenter.
                if((dirtyFlags & 0x7L) != 0) {
                    if(serviceIsNull) {
                            dirtyFlags |= 0x10L;
                            dirtyFlags |= 0x4000L;
                            dirtyFlags |= 0x400000L;
                            dirtyFlags |= 0x100000000L;
                            dirtyFlags |= 0x1000000000L;
                            dirtyFlags |= 0x4000000000L;
                            dirtyFlags |= 0x40000000000L;
                            dirtyFlags |= 0x100000000000L;
                    }
                    else {
                            dirtyFlags |= 0x8L;
                            dirtyFlags |= 0x2000L;
                            dirtyFlags |= 0x200000L;
                            dirtyFlags |= 0x80000000L;
                            dirtyFlags |= 0x800000000L;
                            dirtyFlags |= 0x2000000000L;
                            dirtyFlags |= 0x20000000000L;
                            dirtyFlags |= 0x80000000000L;
                    }
                }


                // 0x5 leaves out the presenter bit. A pass triggered only by setPresenter (flags
                // 0x2) therefore skips these plain service fields, and their views keep their
                // earlier text. With flags 0x1 and a non-null service, both groups get their
                // branch bits and every value is read.
                if((dirtyFlags & 0x5L) != 0) {
                    if(serviceIsNull) {
                            dirtyFlags |= 0x40L;
                            dirtyFlags |= 0x100L;
                            dirtyFlags |= 0x400L;
                            dirtyFlags |= 0x1000L;
                            dirtyFlags |= 0x10000L;
                            dirtyFlags |= 0x40000L;
                            dirtyFlags |= 0x100000L;
                            dirtyFlags |= 0x1000000L;
                            dirtyFlags |= 0x4000000L;
                            dirtyFlags |= 0x10000000L;
                            dirtyFlags |= 0x40000000L;
                            dirtyFlags |= 0x400000000L;
                            dirtyFlags |= 0x10000000000L;
                            dirtyFlags |= 0x400000000000L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                            dirtyFlags |= 0x80L;
                            dirtyFlags |= 0x200L;
                            dirtyFlags |= 0x800L;
                            dirtyFlags |= 0x8000L;
                            dirtyFlags |= 0x20000L;
                            dirtyFlags |= 0x80000L;
                            dirtyFlags |= 0x800000L;
                            dirtyFlags |= 0x2000000L;
                            dirtyFlags |= 0x8000000L;
                            dirtyFlags |= 0x20000000L;
                            dirtyFlags |= 0x200000000L;
                            dirtyFlags |= 0x8000000000L;
                            dirtyFlags |= 0x200000000000L;
                    }
                }
                // The icon is computed only when both variables are present; otherwise it stays
                // null and the image view is cleared. Being in use takes precedence over being
                // online.
                if (presenter != null && service != null) {
                    // pick the icon matching the service's state
                    int iconRes = service.isInUse() ? R.drawable.ic_in_use
                            : service.isOnline() ? R.drawable.ic_online : R.drawable.ic_offline;
                    stateIcon = ContextCompat.getDrawable(presenter.getContext(), iconRes);
                }


                // Each marker bit tested below comes from the non-null branch above, so these
                // reads happen only for a non-null service.
                if((dirtyFlags & 0x20000L) != 0) {
                        if (service != null) {
                            // read service.getInfo6()
                            infoString6 = service.getInfo6();
                        }
                }

                if((dirtyFlags & 0x200L) != 0) {
                        if (service != null) {
                            // read service.getInfo4()
                            infoString4 = service.getInfo4();
                        }
                }

                if((dirtyFlags & 0x20000000L) != 0) {
                        if (service != null) {
                            // read service.getInfo8()
                            infoString8 = service.getInfo8();
                        }
                }

                // Only the presenter is checked here. Bit 0x80000000 is set only in the non-null
                // branch, and the setters and invalidateAll add only bits 0x1 to 0x4, so service
                // is non-null whenever this runs. A null state data gives an empty text; otherwise
                // the presenter looks up the CPU-Usage entry.
                if((dirtyFlags & 0x80000000L) != 0) {
                        if (presenter != null) {
                            // read the CPU usage from the service's state data
                            java.lang.String stateData = service.getStateData();
                            cpuUsageText = stateData != null ? presenter.findParamValue(stateData, "CPU-Usage") : "";
                        }
                }

                if((dirtyFlags & 0x200000000000L) != 0) {
                        if (service != null) {
                            // read service.getInfo2()
                            infoString2 = service.getInfo2();
                        }
                }

                if((dirtyFlags & 0x80L) != 0) {
                        if (service != null) {
                            // read service.getName()
                            serviceName = service.getName();
                        }
                }

                // Same pattern as the CPU value, using the MEM-status-total-physical key. It is
                // one of the values refreshed even when only the presenter changes.
                if((dirtyFlags & 0x80000000000L) != 0) {
                        if (presenter != null) {
                            // read the physical memory total from the service's state data
                            java.lang.String stateData = service.getStateData();
                            memUsagePhysText = stateData != null ? presenter.findParamValue(stateData, "MEM-status-total-physical") : "";
                        }
                }

                if((dirtyFlags & 0x20000000000L) != 0) {
                        if (presenter != null) {
                            // show a text only when the state data reports RDP as enabled
                            java.lang.String stateData = service.getStateData();
                            // The text starts empty and becomes the localized yes text only when
                            // the RDP-enabled entry, trimmed of surrounding whitespace, equals
                            // exactly "1". For example, " 1 " shows the text, while "0", "true" or
                            // a null state data leave it empty.
                            rdpEnabledText = "";
                            if (stateData != null && StringsKt.trim(presenter.findParamValue(stateData, "RDP-enabled")).toString().equals("1")) {
                                rdpEnabledText = presenter.getContext().getString(R.string.service_rdb_enabled_yes);
                            }
                        }
                }

                // Same pattern as the CPU value, using the DISK-status-total key.
                if((dirtyFlags & 0x200000L) != 0) {
                        if (presenter != null) {
                            // read the disk total from the service's state data
                            java.lang.String stateData = service.getStateData();
                            diskUsageText = stateData != null ? presenter.findParamValue(stateData, "DISK-status-total") : "";
                        }
                }

                if((dirtyFlags & 0x800000L) != 0) {
                        if (service != null) {
                            // read service.getComment()
                            commentText = service.getComment();
                        }
                }

                if((dirtyFlags & 0x8L) != 0) {
                        if (presenter != null) {
                            // describe the service's state
                            if (service.isInUse()) {
                                stateText = presenter.getContext().getString(R.string.status_in_use);
                            } else if (service.isOnline()) {
                                stateText = presenter.getContext().getString(R.string.status_online) + " (" + service.getOnlineOnServer() + ")";
                            } else {
                                stateText = presenter.getContext().getString(R.string.status_offline);
                            }
                        }
                }

                if((dirtyFlags & 0x2000000L) != 0) {
                        if (service != null) {
                            // read service.getClientVersion()
                            clientVersionText = service.getClientVersion();
                        }
                }

                if((dirtyFlags & 0x80000L) != 0) {
                        if (service != null) {
                            // read service.getInfo7()
                            infoString7 = service.getInfo7();
                        }
                }

                if((dirtyFlags & 0x200000000L) != 0) {
                        if (service != null) {
                            // read service.getInfo5()
                            infoString5 = service.getInfo5();
                        }
                }

                if((dirtyFlags & 0x8000L) != 0) {
                        if (service != null) {
                            // read service.getInfo9()
                            infoString9 = service.getInfo9();
                        }
                }

                if((dirtyFlags & 0x8000000000L) != 0) {
                        if (service != null) {
                            // read service.getProtocol()
                            protocolText = service.getProtocol();
                        }
                }

                if((dirtyFlags & 0x20L) != 0) {
                        if (service != null) {
                            // read service.getInfo3()
                            infoString3 = service.getInfo3();
                        }
                }

                if((dirtyFlags & 0x800L) != 0) {
                        if (service != null) {
                            // read service.getInfo1()
                            infoString1 = service.getInfo1();
                        }
                }

                if((dirtyFlags & 0x2000000000L) != 0) {
                        if (presenter != null) {
                            // format the last login time, followed by the user if known
                            DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, Locale.getDefault());
                            // Zero marks no recorded login and gives an empty text.
                            if (service.getLastLogin() == 0L) {
                                lastLoginString = "";
                            } else {
                                // the last login time is given in seconds
                                lastLoginString = dateFormat.format(new Date(1000 * service.getLastLogin()));
                                java.lang.String lastLoginUser = service.getLastLoginUser();
                                // The user is appended only when it is non-null and non-empty,
                                // giving the date followed by the user in parentheses.
                                if (lastLoginUser != null && lastLoginUser.length() != 0) {
                                    lastLoginString = lastLoginString + " (" + service.getLastLoginUser() + ")";
                                }
                            }
                        }
                }

                if((dirtyFlags & 0x800000000L) != 0) {
                        if (presenter != null) {
                            // read the OS version from the service's state data
                            java.lang.String stateData = service.getStateData();
                            // Same pattern as the CPU value, using the OS-version key.
                            osVersionText = stateData != null ? presenter.findParamValue(stateData, "OS-version") : "";
                        }
                }

                if((dirtyFlags & 0x2000L) != 0) {
                        if (presenter != null) {
                            // read the memory total from the service's state data
                            java.lang.String stateData = service.getStateData();
                            // Same pattern as the CPU value, using the MEM-status-total key.
                            memUsageText = stateData != null ? presenter.findParamValue(stateData, "MEM-status-total") : "";
                        }
                }

                if((dirtyFlags & 0x8000000L) != 0) {
                        if (service != null) {
                            // read service.getInfo10()
                            infoString10 = service.getInfo10();
                        }
                }
        }

        // batch finished
        if ((dirtyFlags & 0x7L) != 0) {
            // With no service, every text view in the presenter-dependent group shows its own
            // label string, looked up through that view's resources. The icon stays null.
            if (serviceIsNull) {
                    stateText = this.stateView.getResources().getString(R.string.service_state);
                    memUsageText = this.memUsageView.getResources().getString(R.string.service_mem_usage);
                    diskUsageText = this.diskUsageView.getResources().getString(R.string.service_disk_usage);
                    cpuUsageText = this.cpuUsageView.getResources().getString(R.string.service_cpu_usage);
                    osVersionText = this.osVersionView.getResources().getString(R.string.service_os_version);
                    lastLoginString = this.lastLoginView.getResources().getString(R.string.service_last_login);
                    rdpEnabledText = this.rdbEnabledView.getResources().getString(R.string.service_rdb_enabled);
                    memUsagePhysText = this.memUsagePhysView.getResources().getString(R.string.service_mem_usage_phys);
            }
        }
        if ((dirtyFlags & 0x5L) != 0) {
            // The same label fallback for the plain service fields, applied only when their group
            // is being refreshed.
            if (serviceIsNull) {
                    infoString3 = this.info3View.getResources().getString(R.string.service_info_3);
                    serviceName = this.nameView.getResources().getString(R.string.service_name);
                    infoString4 = this.info4View.getResources().getString(R.string.service_info_4);
                    infoString1 = this.info1View.getResources().getString(R.string.service_info_1);
                    infoString9 = this.info9View.getResources().getString(R.string.service_info_9);
                    infoString6 = this.info6View.getResources().getString(R.string.service_info_6);
                    infoString7 = this.info7View.getResources().getString(R.string.service_info_7);
                    commentText = this.commentView.getResources().getString(R.string.service_comment);
                    clientVersionText = this.versionView.getResources().getString(R.string.service_version);
                    infoString10 = this.info10View.getResources().getString(R.string.service_info_10);
                    infoString8 = this.info8View.getResources().getString(R.string.service_info_8);
                    infoString5 = this.info5View.getResources().getString(R.string.service_info_5);
                    protocolText = this.protocolView.getResources().getString(R.string.service_protocol);
                    infoString2 = this.info2View.getResources().getString(R.string.service_info_2);
            }
        }
        // Views are written only for groups whose bits are set. With a service but no presenter,
        // every value in this group is still null here, so these views receive null text and the
        // icon is cleared.
        if ((dirtyFlags & 0x7L) != 0) {
            this.iconView.setImageDrawable(stateIcon);
            TextViewBindingAdapter.setText(this.cpuUsageView, cpuUsageText);
            TextViewBindingAdapter.setText(this.diskUsageView, diskUsageText);
            TextViewBindingAdapter.setText(this.lastLoginView, lastLoginString);
            TextViewBindingAdapter.setText(this.memUsageView, memUsageText);
            TextViewBindingAdapter.setText(this.memUsagePhysView, memUsagePhysText);
            TextViewBindingAdapter.setText(this.osVersionView, osVersionText);
            TextViewBindingAdapter.setText(this.rdbEnabledView, rdpEnabledText);
            TextViewBindingAdapter.setText(this.stateView, stateText);
        }
        // These fourteen views are written only on a service change or a full invalidation.
        if ((dirtyFlags & 0x5L) != 0) {
                TextViewBindingAdapter.setText(this.commentView, commentText);
                TextViewBindingAdapter.setText(this.info1View, infoString1);
                TextViewBindingAdapter.setText(this.info10View, infoString10);
                TextViewBindingAdapter.setText(this.info2View, infoString2);
                TextViewBindingAdapter.setText(this.info3View, infoString3);
                TextViewBindingAdapter.setText(this.info4View, infoString4);
                TextViewBindingAdapter.setText(this.info5View, infoString5);
                TextViewBindingAdapter.setText(this.info6View, infoString6);
                TextViewBindingAdapter.setText(this.info7View, infoString7);
                TextViewBindingAdapter.setText(this.info8View, infoString8);
                TextViewBindingAdapter.setText(this.info9View, infoString9);
                TextViewBindingAdapter.setText(this.nameView, serviceName);
                TextViewBindingAdapter.setText(this.protocolView, protocolText);
                TextViewBindingAdapter.setText(this.versionView, clientVersionText);
        }
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Reports pending work while any change bit set by a setter or invalidateAll remains
            // uncleared by executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Plain assignment rather than OR: bit 0x4 alone passes both the 0x7 and 0x5 masks, so
            // it refreshes every view without the setter bits.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Id 3 routes to setService and id 5 to setPresenter; a non-null object of the wrong type
        // for those ids fails the cast. Any other id changes nothing and returns false.
        if (3 == variableId) {
            setService((RemoteService) variable);
        } else if (5 == variableId) {
            setPresenter((ServiceAdapter.ServiceViewHolder) variable);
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
    public void setService(RemoteService service) {
        // Stores the service, marks bit 0x1, notifies listeners of property id 3 and schedules a
        // rebind. The views change only when executeBindings runs.
        this.mService = service;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public void setPresenter(ServiceAdapter.ServiceViewHolder presenter) {
        // Same steps for the presenter, with bit 0x2 and id 5. A presenter change alone refreshes
        // only the presenter-dependent views.
        this.mPresenter = presenter;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

}
