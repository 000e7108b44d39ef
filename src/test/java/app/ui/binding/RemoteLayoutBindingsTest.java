/*
 * Inflates each remote layout through DataBindingUtil and checks three things: that the expected
 * generated binding class comes back, that its fields point at views in the intended nesting, and
 * what the views show when nothing has been bound. The inflate helper runs the pending bindings
 * before any assertion, so the texts checked are the layouts' unbound defaults.
 */
package app.ui.binding;

import static app.remote.RemoteManagerJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.LayoutInflater;
import android.widget.ProgressBar;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.openscape.oswebcollab.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each remote layout, inflated through DataBindingUtil, binds its views where the code expects them. */
@RunWith(RobolectricTestRunner.class)
public class RemoteLayoutBindingsTest {

  /**
   * Asserting the exact binding class catches a layout that DataBindingUtil wires to a different
   * implementation. The unchecked cast is only reached after that check passes.
   */
  @SuppressWarnings("unchecked")
  private static <T extends ViewDataBinding> T inflate(int layout, Class<T> type) {
    ViewDataBinding binding = DataBindingUtil.inflate(
        LayoutInflater.from(RuntimeEnvironment.getApplication()), layout, null, false);
    assertEquals(type, binding.getClass());
    binding.executePendingBindings();
    return (T) binding;
  }

  @Test
  public void remoteLayoutsBindTheirViews() {
    ActivityRemoteManagerBinding manager =
        inflate(R.layout.activity_remote_manager, ActivityRemoteManagerBinding.class);
    assertSame(manager.rlRemoteManager, manager.llRemoteManager.getParent());
    assertSame(manager.llRemoteManager, manager.separator.getParent());
    // The back navigation area holds a single text view, and it is empty.
    assertEquals(List.of(""), texts(manager.rlBackNavigate));
    // The back navigation area and the folder list share a parent.
    assertSame(manager.rlBackNavigate.getParent(), manager.rvFolders.getParent());
    assertSame(manager.svServices, manager.rvServices.getParent());
    assertEquals(ProgressBar.class, manager.rlLoading.getChildAt(0).getClass());
    inflate(R.layout.rm_list_folder_entry, RmListFolderEntryBinding.class);
    inflate(R.layout.activity_session_info, ActivitySessionInfoBinding2.class);
    // with nothing bound each column shows its label: a service row's as the table header's
    ServiceDetailBinding row = inflate(R.layout.rm_list_service_entry, ServiceDetailBindingImpl.class);
    // An unbound service row shows the same column labels as the manager's table header, in the
    // same order.
    assertEquals(texts(manager.hsvTableHeader), texts(row.container));
    SessionInfoBinding session = inflate(R.layout.rm_list_session_info_entry, SessionInfoBindingImpl.class);
    assertEquals(List.of("Session ID", "User", "Client", "Remote host", "Status", "Type"),
        texts(session.container));

    ActivityRemoteSessionBinding remote =
        inflate(R.layout.activity_remote_session, ActivityRemoteSessionBinding2.class);
    // The zoom button sits two levels below the menu layout.
    assertSame(remote.rlMenu, remote.zoomButton.getParent().getParent());
    assertSame(remote.getRoot(), remote.remoteDesktopRenderer.getParent());
    // Each lookup below takes the first text found under the named field.
    PanelView panel = inflate(R.layout.rm_session_settings_menu, PanelView.class);
    // each button's text names what the code does with it
    assertEquals(List.of("Restart", "Medium quality", "High quality", "Low quality", "Alt+Tab",
        "Ctrl+Alt+Del", "Ctrl+Esc", "End session"), List.of(texts(panel.restartButton).get(0),
        texts(panel.mediumQualityButton).get(0), texts(panel.highQualityButton).get(0),
        texts(panel.lowQualityButton).get(0), texts(panel.altTabButton).get(0),
        texts(panel.ctrlAltDelButton).get(0), texts(panel.ctrlEscButton).get(0),
        texts(panel.terminateButton).get(0)));
    // The spinner's grandparent is the same view as the divider's parent.
    assertSame(panel.spinner.getParent().getParent(), panel.divider.getParent());
  }
}
