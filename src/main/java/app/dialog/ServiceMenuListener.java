package app.dialog;

import com.brinelix.manager.model.RemoteService;

/**
 * Callbacks for connecting to one RemoteService, showing its sessions or toggling its favorite.
 */
public interface ServiceMenuListener {
    void onServiceConnect(RemoteService service);

    void onServiceSessionInfo(RemoteService service);

    void onServiceToggleFavorite(RemoteService service);
}
