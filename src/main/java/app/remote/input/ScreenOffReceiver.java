package app.remote.input;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.core.screen.ScreenDataProvider;
import com.brinelix.SessionService;

/**
 * Registers itself for ACTION_SCREEN_OFF when constructed. It stops the screen capture when the
 * screen goes off while the service's screen-capture helper exists and is capturing.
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
                ScreenDataProvider controller = ((SessionService) listener).screenDataProvider;
                if(controller != null && controller.capturing) {
                    controller.stop();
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
