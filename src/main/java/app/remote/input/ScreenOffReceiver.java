package app.remote.input;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.session.screen.ScreenController;
import com.brinelix.SessionService;

/**
 * Registers itself for ACTION_SCREEN_OFF when constructed. It forwards the event only while the
 * session's screen controller exists and is active.
 */
public class ScreenOffReceiver extends BroadcastReceiver {

    public ScreenOffListener listener;
    public Context context;



    @Override
    public void onReceive(Context context, Intent intent) {

        if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            if(listener != null) {
                // The listener must be a SessionService. Any other ScreenOffListener makes this
                // cast throw.
                ScreenController controller = ((SessionService) listener).screenController;
                if(controller != null && controller.active) {
                    controller.handleScreenOff();
                }
            }
        }
    }

    public ScreenOffReceiver(Context ctx, ScreenOffListener listener) {

        context = ctx;
        this.listener = listener;

        IntentFilter intentFilter =  new IntentFilter(Intent.ACTION_SCREEN_OFF);
        // Registered on ctx, so unregistering must use the same context.
        ctx.registerReceiver(this, intentFilter);
    }

    public interface ScreenOffListener {
    }
}
