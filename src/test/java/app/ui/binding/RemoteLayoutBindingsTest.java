package app.ui.binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.openscape.oswebcollab.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each remote layout, inflated through DataBindingUtil, binds its tagged views where the code expects them. */
@RunWith(RobolectricTestRunner.class)
public class RemoteLayoutBindingsTest {
  private final LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());

  @SuppressWarnings("unchecked")
  private <T extends ViewDataBinding> T inflate(int layout, Class<T> type) {
    ViewDataBinding binding = DataBindingUtil.inflate(inflater, layout, null, false);
    assertEquals(type, binding.getClass());
    binding.executePendingBindings();
    return (T) binding;
  }

  private static List<String> texts(ViewGroup group) {
    List<String> texts = new ArrayList<>();
    for (int i = 0; i < group.getChildCount(); i++) {
      if (group.getChildAt(i) instanceof TextView) {
        texts.add(((TextView) group.getChildAt(i)).getText().toString());
      }
    }
    return texts;
  }

  @Test
  public void remoteManagerLayouts() {
    ActivityRemoteManagerBinding manager =
        inflate(R.layout.activity_remote_manager, ActivityRemoteManagerBinding.class);
    assertSame(manager.rlRemoteManager, manager.llRemoteManager.getParent());
    assertSame(manager.llRemoteManager, manager.separator.getParent());
    assertSame(manager.tvCurrentFolder, ((ViewGroup) manager.rlBackNavigate).getChildAt(0));
    assertSame(manager.rlBackNavigate.getParent(), manager.rvFolders.getParent());
    assertSame(manager.svServices, manager.rvServices.getParent());
    assertEquals(ProgressBar.class, manager.rlLoading.getChildAt(0).getClass());
    inflate(R.layout.rm_list_folder_entry, RmListFolderEntryBinding.class);
    inflate(R.layout.activity_session_info, ActivitySessionInfoBinding2.class);

    // with no service bound each column shows its label: the same as the table header's
    ServiceDetailBindingImpl row = inflate(R.layout.rm_list_service_entry, ServiceDetailBindingImpl.class);
    ViewGroup header = (ViewGroup) manager.hsvTableHeader.getChildAt(0);
    assertEquals(texts(header), texts(row.container));
    assertEquals(22, texts(row.container).size());

    SessionInfoBindingImpl session =
        inflate(R.layout.rm_list_session_info_entry, SessionInfoBindingImpl.class);
    assertEquals(List.of("Session ID", "User", "Client", "Remote host", "Status", "Type"),
        texts(session.container));
  }

  @Test
  public void remoteSessionLayouts() {
    ActivityRemoteSessionBinding2 session =
        inflate(R.layout.activity_remote_session, ActivityRemoteSessionBinding2.class);
    assertSame(session.rlMenu, session.zoomButton.getParent().getParent());
    assertSame(session.getRoot(), session.remoteDesktopRenderer.getParent());

    PanelView panel = inflate(R.layout.rm_session_settings_menu, PanelView.class);
    View[] buttons = {panel.firstButton, panel.secondButton, panel.thirdButton, panel.fourthButton,
        panel.fifthButton, panel.sixthButton, panel.seventhButton, panel.eighthButton};
    List<String> labels = new ArrayList<>();
    for (View button : buttons) {
      labels.add(((TextView) button).getText().toString());
    }
    // as the code uses them: first restarts, fourth/second/third are quality 1/2/3, fifth to
    // seventh send the key combinations, eighth ends the session
    assertEquals(List.of("Restart", "Medium quality", "High quality", "Low quality", "Alt+Tab",
        "Ctrl+Alt+Del", "Ctrl+Esc", "End session"), labels);
    assertSame(panel.spinner.getParent().getParent(), panel.divider.getParent());
  }
}
