package com.brinelix.standin;

import android.media.Image;
import android.media.ImageReader;

import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stands in for the pixel planes of an ImageReader's images, which Robolectric's ImageReader lacks
 * (its images have no planes): the one RGBA plane holds the frame the reader's surface last got
 * from a mirroring display (ShadowMediaProjection). Size and format stay Robolectric's.
 */
@Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
public class ShadowScreenImage extends ShadowImageReader.ShadowSurfaceImage {
  @RealObject private Image image;

  @Implementation
  protected Image.Plane[] getPlanes() {
    ImageReader reader = ReflectionHelpers.callInstanceMethod(image, "getReader");
    ShadowMediaProjection.Frame frame = ShadowMediaProjection.frame(reader.getSurface());
    // When no frame is held for the reader's surface, this stub gives an image with no planes,
    // unlike Android, where an acquired RGBA_8888 image always has its one plane.
    if (frame == null) {
      return new Image.Plane[0];
    }
    return new Image.Plane[] {new Image.Plane() {
      @Override
      public int getRowStride() {
        return frame.rowStride;
      }

      @Override
      public int getPixelStride() {
        return 4;
      }

      @Override
      public ByteBuffer getBuffer() {
        return frame.pixels.duplicate();
      }
    }};
  }
}
