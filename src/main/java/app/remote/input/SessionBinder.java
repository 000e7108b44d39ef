/*
 * Binder that hands bound clients the SessionService instance along with a protocol version value.
 */
package app.remote.input;

import android.os.Binder;

import com.brinelix.SessionService;

public class SessionBinder extends Binder {

    public long protocolVersion = 3;

    public SessionService service;

    public SessionBinder(SessionService service) {
        this.service = service;
    }
}
