/*
 * Drives screen sharing end to end under Robolectric. Each test joins session 4711 as "Ann"
 * through SessionService and opens SessionActivity. It then works the share menu item, the consent
 * result and EngineServer's hosted session, and checks the presenter, toasts, icon and frames.
 * share() is the common path: the server grants permission, the first tap asks for capture
 * consent, the answer is delivered, and the second tap starts sharing. AppHost.settle() follows
 * every step that posts work, so each assertion sees the state after the callbacks have run.
 */
package app.core.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;

import com.brinelix.AppHost;
import com.brinelix.SessionService;
import com.brinelix.activities.SessionActivity;
import com.brinelix.fragments.SessionDesktopFragment;
import com.brinelix.standin.EngineServer;
import com.brinelix.standin.ShadowMediaProjection;
import com.openscape.oswebcollab.R;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Sharing this device's screen in a session: consent, capture, frames to the server, stop. */
@RunWith(RobolectricTestRunner.class)
public class ScreenShareTest {
  /**
   * An opaque colour, so the ARGB_8888 pixel read back from the server's frame can be compared
   * with plain int equality.
   */
  private static final int RED = Color.rgb(200, 40, 10);
  private final Application app = RuntimeEnvironment.getApplication();
  private EngineServer.HostedSession hosted;
  private SessionActivity activity;

  @Before
  public void join() {
    // The host is reset before anything else, so no service, session or activity from an earlier
    // test is reused. The session is then hosted on the server under the same id 4711 that the
    // service is started with.
    AppHost.reset();
    hosted = EngineServer.host(4711, "Host");
    app.startService(new Intent(app, SessionService.class)
        .putExtra("name", "Ann").putExtra("sessionId", 4711));
    AppHost.service();
    // The service and its pending work settle before the activity starts, so SessionActivity opens
    // on a joined session.
    AppHost.settle();
    activity = AppHost.start(SessionActivity.class, new Intent(app, SessionActivity.class));
  }

  private ScreenDataProvider provider() {
    return AppHost.service().getScreenDataProvider();
  }

  private void tapShare() {
    shadowOf(activity).clickMenuItem(R.id.action_share_screen);
    AppHost.settle();
  }

  private void answerConsent(int result) {
    // Takes the next activity that was started for a result; it must carry request code 7. The
    // given result is fed back to the activity with an empty Intent.
    ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(7, asked.requestCode);
    shadowOf(activity).receiveResult(asked.intent, result, new Intent());
    AppHost.settle();
  }

  /** The master asks to share, consents, and shares (the second tap, now with consent). */
  private void share() {
    // After sharing, presenter() reports the same value 2 that is passed first here. In the other
    // tests -1 stands for no presenter.
    hosted.permission(2, 1);
    AppHost.settle();
    tapShare();
    answerConsent(Activity.RESULT_OK);
    tapShare();
  }

  private boolean frameReachesServer() {
    // Pushes a solid 8x8 bitmap as the device screen. The result is true only if the server
    // grabbed the screen and pixel (5,5) of its last frame equals RED, so a blank or missing frame
    // gives false.
    ShadowMediaProjection.showScreen(solid(RED));
    AppHost.settle();
    return hosted.grabScreen() && hosted.desktop().lastFrame().getPixel(5, 5) == RED;
  }

  @Test
  public void theMastersCapturedScreenReachesTheServer() {
    share();

    assertEquals(2, hosted.presenter());
    assertEquals("You are sharing your screen.", ShadowToast.getTextOfLatestToast());
    assertEquals(R.drawable.ic_screen_share_active_24dp, shareIcon());
    assertTrue(frameReachesServer());
  }

  private int shareIcon() {
    // Reads the drawable resource the share item's icon was created from. The current fragment
    // must be a SessionDesktopFragment or the cast fails.
    SessionDesktopFragment fragment = (SessionDesktopFragment) activity.currentFragment;
    return shadowOf(fragment.shareMenuItem.getIcon()).getCreatedFromResId();
  }

  @Test
  public void onlyTheMasterMayShare() {
    // No permission was granted first, so the tap only shows a toast: no consent request is
    // started and nobody presents.
    tapShare();

    assertEquals("Only the moderator can share a screen.", ShadowToast.getTextOfLatestToast());
    assertNull(shadowOf(activity).getNextStartedActivityForResult());
    assertEquals(-1, hosted.presenter());
  }

  @Test
  public void refusedConsentStopsTheShareTheServerAskedFor() {
    hosted.present(2); // made presenter from elsewhere: the app asks for consent itself
    AppHost.settle();
    // Sharing is already set before consent is answered, so the cancelled consent must undo it and
    // clear the presenter on the server.
    assertTrue(provider().sharing);

    // answerConsent finds the request the app started by itself when it was made presenter.
    answerConsent(Activity.RESULT_CANCELED);

    assertFalse(provider().sharing);
    assertFalse(provider().capturing);
    assertEquals(-1, hosted.presenter());
  }

  @Test
  public void withoutScreenCaptureARequestToShareIsRefusedAndTheUserTold() {
    // API level 19 is below 21, where MediaProjection was added, so this run has no screen
    // capture.
    ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);

    hosted.accessControl(1, 0);
    AppHost.settle();

    // The request is answered with exactly one rejection to the server, and the user is told
    // through a notification titled "Screen sharing".
    assertEquals(Collections.singletonList("rejected 1"), hosted.accessControlAnswers());
    List<Notification> posted = shadowOf((NotificationManager)
        app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    assertEquals("Screen sharing",
        shadowOf(posted.get(0)).getContentTitle().toString());
  }

  @Test
  public void tappingAgainStopsAndTheNextShareNeedsNoNewConsent() {
    share();

    // A tap while sharing stops it. The server no longer presents or grabs the screen, and the
    // icon goes back to the inactive one.
    tapShare();

    assertEquals(-1, hosted.presenter());
    assertFalse(provider().capturing);
    assertEquals("You stopped sharing your screen.", ShadowToast.getTextOfLatestToast());
    assertEquals(R.drawable.ic_stop_screen_share_inactive_24dp, shareIcon());
    assertFalse(hosted.grabScreen());

    // The consent from share() is kept, so no new request is started and sharing resumes at once.
    tapShare();
    assertNull(shadowOf(activity).getNextStartedActivityForResult());
    assertEquals(2, hosted.presenter());
    assertTrue(frameReachesServer());
  }

  @Test
  public void theScreenTurningOffStopsTheShare() {
    share();

    // A system screen-off broadcast alone ends capture and clears the presenter.
    app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
    AppHost.settle();

    assertFalse(provider().capturing);
    assertEquals(-1, hosted.presenter());
  }

  private static Bitmap solid(int color) {
    // An 8x8 bitmap is large enough that pixel (5,5), read in frameReachesServer, lies inside it.
    Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(color);
    return bitmap;
  }
}
