/*
 * Serves as the app's start command, run as a Robolectric test on a fixed phone-sized
 * configuration with native graphics. It resolves the launcher activity, or the activity that
 * handles a -Dlink URI, inside the app's own package. It starts that activity through AppHost and
 * waits while a loading indicator is visible. Then it draws the window into target/start.png and
 * prints the visible texts of the window and of any dialog that is showing.
 */
package com.brinelix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.openscape.oswebcollab.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: creates the app as Android would (BrinelixApplication, then the
 * MAIN/LAUNCHER activity, or the activity that takes the link given as -Dlink=...), writes a PNG of
 * the window to target/start.png and prints the window's visible texts (and an open dialog's). A
 * link's screen is shown once its connection info has loaded or failed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-port-xxhdpi")
public class AppStart {
  @Test
  public void start() throws Exception {
    // An empty property selects the MAIN/LAUNCHER intent; anything else is parsed as a URI for a
    // VIEW/BROWSABLE intent.
    String link = System.getProperty("link", "");
    Intent intent = link.isEmpty()
        ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        : new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
    // Limiting resolution to the app's package keeps other packages' activities out.
    intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
    ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
    if (info == null) {
      throw new AssertionError("no activity in the manifest takes " + intent);
    }
    Class<? extends Activity> cls;
    try {
      // The manifest may name a class that is not on the classpath; that case fails with a message
      // instead of a ClassNotFoundException.
      cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
    } catch (ClassNotFoundException e) {
      throw new AssertionError(info.activityInfo.name + " is not in the build yet (see compile-exclusions.txt)");
    }
    // Making the intent explicit means the activity receives exactly the intent that resolved it.
    intent.setClassName(RuntimeEnvironment.getApplication(), cls.getName());
    // Starts from a fresh SessionService in case an earlier test in this JVM left one behind.
    AppHost.reset();
    Activity activity = AppHost.start(cls, intent);
    // A link's connection info comes over the network: wait for the join controls or an error.
    View loading = activity.findViewById(R.id.welcomeLoadingIndicator);
    // Waiting ends when the activity has no loading indicator, when the indicator is no longer
    // visible, or when a dialog has been created. If none of these happens, it ends after about 20
    // s.
    AppHost.await(() -> loading == null || loading.getVisibility() != View.VISIBLE
        || ShadowDialog.getLatestDialog() != null);

    View root = activity.getWindow().getDecorView();
    // The bitmap is sized to the decor view as laid out by the qualifiers, for example 411x731 dp
    // at xxhdpi.
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    File png = new File("target/start.png");
    try (FileOutputStream out = new FileOutputStream(png)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Started " + cls.getSimpleName() + "; screenshot: " + png.getAbsolutePath());
    printTexts(root);
    Dialog dialog = ShadowDialog.getLatestDialog();
    if (dialog != null && dialog.isShowing()) {
      System.out.println("Dialog:");
      printTexts(dialog.getWindow().getDecorView());
    }
  }

  /**
   * Walks the tree depth-first, skipping any view that is not VISIBLE along with its whole
   * subtree. A TextView prints its text, or its hint when the text is empty, and prints nothing
   * when both are empty.
   */
  private static void printTexts(View view) {
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view instanceof TextView) {
      CharSequence text = ((TextView) view).getText();
      CharSequence hint = ((TextView) view).getHint();
      if (text != null && text.length() > 0) {
        System.out.println("  text: " + text);
      } else if (hint != null && hint.length() > 0) {
        System.out.println("  hint: " + hint);
      }
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        printTexts(((ViewGroup) view).getChildAt(i));
      }
    }
  }
}
