package com.brinelix.fcc;

/**
 * Container for chat message.
 */
public class ChatMessage {
  /**
   * All fields are final and set only in the constructor, so an instance never changes. A null
   * sender or message is stored without a check.
   */
  private final String sender;
  private final String message;
  private final boolean myself; // true, if the message was sent by myself, false it is a private
                                // message to me
  private final int senderId;
  /**
   * Milliseconds as given by the caller; never converted or checked.
   */
  private final long timeStamp;


  /**
   * Creates a Pojo containing chat data.
   *
   * @param sender name of the chat message sender.
   * @param message the message body.
   * @param myself <code>true</code>, if the message was sent from myself, <code>false</code> if the
   *        message is a private message send by someone else.
   * @param senderId remote id of the sender.
   * @param timeStamp send time of the message.
   */
  public ChatMessage(final String sender, final String message, final boolean myself,
      final int senderId, final long timeStamp) {
    super();
    this.sender = sender;
    this.message = message;
    this.myself = myself;
    this.senderId = senderId;
    this.timeStamp = timeStamp;
  }

  /**
   * The message text.
   *
   * @return Message text.
   */
  public String getMessage() {
    return message;
  }

  /**
   * Name of the sender.
   *
   * @return name of the sender.
   */
  public String getSender() {
    return sender;
  }

  /**
   * Gives the client id of the sender.
   *
   * @return id of the sender client.
   */
  public int getSenderId() {
    return senderId;
  }

  /**
   * The timestamp of the message.
   *
   * @return time in milliseconds.
   */
  public long getTimeStamp() {
    return timeStamp;
  }

  /**
   * The chat message state.
   *
   * @return <code>true</code> means the message was send from myself,
   *         <code>false</code> represents a private message coming from
   *         someone else.
   */
  public boolean isMyself() {
    return myself;
  }

  @Override
  public String toString() {
    // Prints every field, so a log line also carries the message body.
    return new StringBuilder("ChatMessage [sender=").append(sender).append(", message=")
        .append(message).append(", myself=").append(myself).append(", senderId=")
        .append(senderId).append(", timeStamp=")
        .append(timeStamp).append("]").toString();
  }

}
