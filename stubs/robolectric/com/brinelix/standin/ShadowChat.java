/*
 * Forwards Chat's native methods to EngineServer; detach and nativeDestroy both call
 * EngineServer.detach.
 */
package com.brinelix.standin;

import com.brinelix.fcc.Chat;
import com.brinelix.fcc.ChatMessage;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/** Stands in for the native engine: Chat's native methods, answered by {@link EngineServer}. */
@Implements(value = Chat.class, isInAndroidSdk = false)
public class ShadowChat {
  @RealObject private Chat chat;

  @Implementation
  protected ArrayList<ChatMessage> getMessages() {
    return EngineServer.messages(chat);
  }

  @Implementation
  protected void send(String message) {
    EngineServer.sendChat(chat, message);
  }

  @Implementation
  protected void detach() {
    EngineServer.detach(chat);
  }

  @Implementation
  protected long nativeInitialise() {
    return EngineServer.handle();
  }

  @Implementation
  protected void nativeDestroy() {
    EngineServer.detach(chat);
  }
}
