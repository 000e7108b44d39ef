/*
 * Everything the remote manager asks of its user interface: filling, updating and clearing the
 * folder, service and session views; reading the current selection, filter and active state;
 * localizing text; and starting a connection to a chosen service. The engine calls these methods,
 * and RemoteManager is the way back.
 */
package com.brinelix.fcc;

import com.brinelix.manager.model.RemoteFolder;
import com.brinelix.manager.model.RemoteService;
import com.brinelix.manager.model.RemoteServiceState;

/**
 * The remote manager's user interface, driven by {@link RemoteManager}.
 */
public interface RemoteManagerDelegate {
  public void fillSessionList(RemoteService service, boolean hasFlag);

  public void serviceViewAddOrUpdateItem(RemoteService service);

  public void serviceViewRemoveItem(String guidService);

  public void serviceViewSetFolderInfo(String folderInfo);

  public void clearServiceList();

  public void refillServices();

  public void clearSessionList();

  public void sessionViewClearContent();

  public void asyncRequestServiceAndFolders(String guidService, RemoteFolder folder);

  /**
   * Looks up a localized text by key, with up to five parameters for it.
   */
  public String getTextResource(String key, String param1, String param2, String param3,
      String param4, String param5);

  public boolean isActive();

  public void setActive(boolean active);

  public String getSelectedFolderId();

  public int getSelectedServiceCount();

  public void clearSearchFilter();

  public String serviceViewGetSelectedItemId();

  public RemoteServiceState serviceViewGetServiceState(String guidService);

  public String updateLocalizedTime();

  public void refreshSessionsTitle();

  public void connectToService(ConnectToRemoteInformation info);

  public void folderViewAddOrUpdateItem(String guidName, RemoteFolder folder);

  public boolean folderViewContainsItem(String guidGroup);

  public void folderViewMakeItemVisible(String guidGroup);

  public void folderViewRemoveItem(String guidGroup);

  public void folderViewSelectItem(String guid);

  public void folderViewUpdate();

  public void folderViewUpdateItem(RemoteFolder folder);

  public void setServiceStatusInfo(String info);
}
