package com.brinelix.standin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.hardware.display.VirtualDisplayConfig;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the device's screen mirroring of a MediaProjection, which Robolectric lacks:
 * createVirtualDisplay makes a (Robolectric) virtual display on the given surface and remembers
 * it; {@link #showScreen} is the phone's screen changing: each live display passes the picture,
 * scaled to its size, to its surface as one RGBA frame (rows padded to 64 bytes, as devices do),
 * so an ImageReader on that surface gets an image (its planes: ShadowScreenImage).
 */
@Implements(MediaProjection.class)
public class ShadowMediaProjection {
  /** The displays made, with their sizes (width, height). */
  private static final Map<VirtualDisplay, int[]> displays = new LinkedHashMap<>();
  private static final Map<Surface, Frame> frames = new HashMap<>();

  /** One RGBA frame as a surface last received it. */
  static final class Frame {
    final ByteBuffer pixels;
    final int rowStride;

    Frame(ByteBuffer pixels, int rowStride) {
      this.pixels = pixels;
      this.rowStride = rowStride;
    }
  }

  /**
   * Unlike a device, where a new projection display mirrors the screen from the start, a display
   * made here gets no frame until the next showScreen call, and it gets one only then.
   */
  @Implementation
  protected VirtualDisplay createVirtualDisplay(VirtualDisplayConfig.Builder builder,
      VirtualDisplay.Callback callback, Handler handler) {
    VirtualDisplayConfig config = builder.build();
    VirtualDisplay display = RuntimeEnvironment.getApplication()
        .getSystemService(DisplayManager.class)
        .createVirtualDisplay(config.getName(), config.getWidth(), config.getHeight(),
            config.getDensityDpi(), config.getSurface(), config.getFlags(), callback, handler);
    if (display != null) {
      displays.put(display, new int[] {config.getWidth(), config.getHeight()});
    }
    return display;
  }

  /** The screen now shows this picture: every live (not released) display mirrors it. */
  public static void showScreen(Bitmap screen) {
    displays.keySet().removeIf(display -> display.getToken() == null);
    for (Map.Entry<VirtualDisplay, int[]> display : displays.entrySet()) {
      Surface surface = display.getKey().getSurface();
      if (surface == null) {
        continue;
      }
      frames.put(surface, frame(screen, display.getValue()[0], display.getValue()[1]));
      Canvas canvas = surface.lockCanvas(null);
      surface.unlockCanvasAndPost(canvas);
    }
  }

  /** The frame a surface last received, or null. */
  static Frame frame(Surface surface) {
    return frames.get(surface);
  }

  static void reset() {
    displays.clear();
    frames.clear();
  }

  private static Frame frame(Bitmap screen, int width, int height) {
    // The padding is fixed here, while a device's row stride is set by its graphics buffers and
    // can differ. For example, width 100 gives 400 bytes per row, padded to 448.
    int rowStride = (width * 4 + 63) / 64 * 64;
    ByteBuffer pixels = ByteBuffer.allocateDirect(rowStride * height);
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        int color = screen.getPixel(x * screen.getWidth() / width, y * screen.getHeight() / height);
        int at = y * rowStride + x * 4;
        pixels.put(at, (byte) (color >> 16));
        pixels.put(at + 1, (byte) (color >> 8));
        pixels.put(at + 2, (byte) color);
        pixels.put(at + 3, (byte) (color >>> 24));
      }
    }
    return new Frame(pixels, rowStride);
  }
}
