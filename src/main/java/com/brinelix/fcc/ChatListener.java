/*
 * Callback for new chat messages, registered through Chat.getListener().
 */
package com.brinelix.fcc;

public interface ChatListener {
  public void onChatMessageReceived(ChatMessage message);
}
