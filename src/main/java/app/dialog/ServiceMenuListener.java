package app.dialog;

import com.brinelix.manager.model.RemoteService;

/**
 * Callbacks for deleting, opening or showing info about one RemoteService.
 */
public interface ServiceMenuListener {
    void onServiceDelete(RemoteService service);

    void onServiceOpen(RemoteService service);

    void onServiceInfo(RemoteService service);
}
