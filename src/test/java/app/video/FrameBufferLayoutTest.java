/*
 * Checks FrameBufferLayout's size arithmetic for a frame made of a luma plane and two chroma
 * planes, including row padding and odd heights.
 */
package app.video;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FrameBufferLayoutTest {

  /** Rows aligned to 16, chroma rows to 16 of half the aligned width, half the rows each. */
  @Test
  public void sizesFollowTheAlignedPlanes() {
    // The camera's 320x240 preview: nothing to pad, 76800 + 2 * 19200.
    assertEquals(115200, new FrameBufferLayout(320, 240).frameSize);

    // Here 100 pads to 112, and half of 112 is 56, which pads to 64. The frame is 112 * 50 = 5600
    // for luma plus two chroma planes of 64 * 25 = 1600.
    FrameBufferLayout padded = new FrameBufferLayout(100, 50);
    assertEquals(112, padded.alignedWidth);
    assertEquals(64, padded.chromaWidth);
    assertEquals(5600 + 2 * 1600, padded.frameSize);

    // An odd height drops the last chroma row.
    assertEquals(112 * 51 + 2 * 64 * 25, new FrameBufferLayout(100, 51).frameSize);
  }
}
