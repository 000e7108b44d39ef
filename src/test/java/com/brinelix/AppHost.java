/*
 * Stands in for the Android system under Robolectric. It keeps one SessionService alive across
 * calls through a static ServiceController. It registers that service's binder for bindService,
 * feeds the app's startService intents to onStartCommand, and creates the activities the app
 * starts with a full lifecycle. Whenever the app asks for something, the caller runs settle, which
 * loops over started services, the service's executor and the main looper until a round does
 * nothing. Call reset between runs so a new application does not get the old service.
 */
package com.brinelix;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

import java.util.Arrays;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays Android's part for the app under Robolectric, which binds and starts no service by itself:
 * binding SessionService hands over its binder, startService runs its onStartCommand, and the
 * activities the app starts are created. Used by the start command and the tests.
 */
public final class AppHost {
  /**
   * This is the only service instance; service, settle and reset all share it until reset clears
   * it.
   */
  private static ServiceController<SessionService> controller;
  /**
   * Numbers onStartCommand calls from 1 upward and restarts at 0 whenever a new service is
   * created.
   */
  private static int startId;

  private AppHost() {
  }

  /** Creates SessionService as Android would on the first bind, and hands its binder to binders. */
  public static SessionService service() {
    Application app = RuntimeEnvironment.getApplication();
    // A new service is created when none exists yet or when the current one's binder field is
    // null.
    if (controller == null || controller.get().binder == null) {
      controller = Robolectric.buildService(SessionService.class).create();
      startId = 0;
    }
    // Registered again on every call, so any bindService from the app receives this service's
    // binder.
    shadowOf(app).setComponentNameAndServiceForBindService(
        new ComponentName(app, SessionService.class), controller.get().onBind(new Intent()));
    return controller.get();
  }

  /** Starts an activity as Android would (created, started, resumed, visible). */
  public static <T extends Activity> T start(Class<T> cls, Intent intent) {
    service();
    ActivityController<T> activity = Robolectric.buildActivity(cls, intent).setup().visible();
    settle();
    return activity.get();
  }

  /**
   * Runs what the app asked Android for until nothing is left: the service starts (onStartCommand),
   * the work queued on the service's executor and the main looper's messages.
   */
  public static void settle() {
    ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    // Stops after 50 rounds without failing, even if the last round still found work.
    for (int round = 0; round < 50; round++) {
      boolean busy = false;
      Intent started;
      while ((started = app.getNextStartedService()) != null) {
        // Robolectric lists bindService's intent here too: a bare one, with no action or extras.
        boolean bound = started.getAction() == null && started.getExtras() == null;
        // Only intents addressed to SessionService that carry an action or extras are delivered;
        // bare bind intents and other services are drained and dropped.
        if (!bound && SessionService.class.getName().equals(started.getComponent().getClassName())) {
          service().onStartCommand(started, 0, ++startId);
          busy = true;
        }
      }
      if (controller != null && controller.get().executor != null) {
        try {
          // A no-op task submitted behind the executor's earlier work is awaited for up to 10 s. A
          // timeout, a failure or an interrupt becomes an AssertionError. This step never sets
          // busy.
          Future<?> done = controller.get().executor.submit(() -> { });
          done.get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
          throw new AssertionError("the service's executor did not finish", e);
        }
      }
      if (!shadowOf(Looper.getMainLooper()).isIdle()) {
        shadowOf(Looper.getMainLooper()).idle();
        busy = true;
      }
      // A round that started no service and found the looper idle ends the loop.
      if (!busy) {
        return;
      }
    }
  }

  /**
   * Waits for work the app left to threads of its own (e.g. a Volley download) until done holds,
   * at most 20 s, running the main looper's messages meanwhile.
   */
  public static void await(BooleanSupplier done) throws InterruptedException {
    // 2000 rounds of 10 ms give roughly 20 s. If done never holds, the method returns without
    // failing.
    for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
  }

  /** The next activity the app started, created as Android would, or null. */
  public static Activity next() {
    Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    if (intent == null) {
      return null;
    }
    try {
      // The intent's component names the class, which must be an Activity subclass; start then
      // builds it with the full lifecycle and settles.
      Class<? extends Activity> cls =
          Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
      return start(cls, intent);
    } catch (ClassNotFoundException e) {
      throw new AssertionError(e);
    }
  }

  /**
   * Joins hosted session number as WelcomeActivity's join dialog does (startSessionService with
   * the name, the number and no password), settles, and returns the SessionActivity it started.
   */
  public static com.brinelix.activities.SessionActivity joinSession(int number, String name) {
    com.brinelix.activities.WelcomeActivity welcome = start(
        com.brinelix.activities.WelcomeActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), com.brinelix.activities.WelcomeActivity.class));
    // The null stands for the absent password.
    welcome.startSessionService(name, number, null);
    settle();
    Activity next;
    // Every activity started in between is created and then passed over. The first SessionActivity
    // ends the loop, and an empty queue fails.
    while ((next = next()) != null) {
      if (next instanceof com.brinelix.activities.SessionActivity) {
        return (com.brinelix.activities.SessionActivity) next;
      }
    }
    throw new AssertionError("joining session " + number + " started no SessionActivity");
  }

  /**
   * Answers the activity's last permission request as the user would in the system's dialog:
   * grants (or denies) every permission it asked for; the activity gets the result as from Android.
   */
  public static void answerPermissions(Activity activity, boolean grant) {
    ShadowActivity shadow = shadowOf(activity);
    String[] names = shadow.getLastRequestedPermission().requestedPermissions;
    int[] results = new int[names.length];
    Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
    if (grant) {
      // Granting the permissions in the application as well means later permission checks see them
      // as granted.
      shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
    }
    Intent asked;
    // Activities the app started for a result before the permission request are skipped.
    do {
      asked = shadow.getNextStartedActivityForResult().intent;
    } while (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(asked.getAction()));
    // The result carries the names and grant codes under the extras the permission request
    // contract uses.
    shadow.receiveResult(asked, Activity.RESULT_OK, new Intent()
        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    settle();
  }

  /** Forgets the service between tests (Robolectric makes a new application for each). */
  public static void reset() {
    controller = null;
  }
}
