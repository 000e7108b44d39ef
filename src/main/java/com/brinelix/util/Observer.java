/*
 * Callback taking the Observable that changed and a data object.
 */
package com.brinelix.util;

/**
 * Implemented by objects that want to hear about changes of an {@link Observable}.
 */
public interface Observer {
  void update(Observable observable, Object data);
}
