/*
 * The engine's chat module: send posts text to the session, getMessages returns what has been
 * said, and listeners added through getListener hear each new message.
 */
package com.brinelix.fcc;

import com.brinelix.util.ListenerHandler;

import java.util.ArrayList;

public class Chat extends NativeHelper {
  private final ListenerHandler<ChatListener> listener = new ListenerHandler<ChatListener>();

  public ListenerHandler<ChatListener> getListener() {
    return listener;
  }

  /**
   * @return the messages of the session so far, oldest first.
   */
  public native ArrayList<ChatMessage> getMessages();

  public native void send(String message);

  public native void detach();

  @Override
  public native long nativeInitialise();

  @Override
  public native void nativeDestroy();
}
