/*
 * Told when a client starts streaming, with its decoder, and when it stops.
 */
package com.brinelix.fcc;

public interface VideoListener {
  public void onVideoClientStartsStreaming(Video.ClientStartsStreamingArgument argument);

  public void onVideoClientStopsStreaming(int clientId);
}
