/*
 * Writes keyed entries into one Parcel through ParcelWrapper, rewinds it, and reads them back with
 * seekKey. The entries cover a nested child wrapper, a null byte array and a Parcelable. Keys are
 * written in ascending order (1, 2, 4), and a search for the absent key 3 stops at 4, which stays
 * readable.
 */
package app.parcel;

import android.graphics.Rect;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ParcelWrapperTest {
  @Test
  public void entriesRoundTripThroughSeekKey() {
    Parcel parcel = Parcel.obtain();
    ParcelWrapper out = new ParcelWrapper(parcel);
    out.startEntry(1);
    out.writeInt(7);
    out.writeString("one");
    out.writeBoolean(true);
    out.writeBytes(new byte[] {1, 2});
    out.startEntry(2);
    // The content of entry 2 is a child with its own keys 1 and 2. The child's finishEntry closes
    // it before the parent starts entry 4.
    ParcelBase outChild = out.createChild();
    outChild.startEntry(1);
    outChild.writeInt(9);
    outChild.startEntry(2);
    outChild.writeCharSequence("cs");
    outChild.finishEntry();
    out.startEntry(4);
    out.writeBytes(null);
    out.writeParcelable(new Rect(1, 2, 3, 4));
    out.finishEntry();

    // Rewinding to 0 lets a new wrapper read from the first entry.
    parcel.setDataPosition(0);
    ParcelWrapper in = new ParcelWrapper(parcel);
    assertTrue(in.seekKey(1));
    assertEquals(7, in.readInt());
    assertEquals("one", in.readString());
    assertTrue(in.readBoolean());
    assertArrayEquals(new byte[] {1, 2}, in.readBytes());

    // the child sees only entry 2's own entries, and skips its first
    assertTrue(in.seekKey(2));
    // Seeking key 2 in the child skips child entry 1 unread. Key 4 belongs only to the parent, so
    // the child does not find it.
    ParcelBase inChild = in.createChild();
    assertTrue(inChild.seekKey(2));
    assertEquals("cs", inChild.readCharSequence().toString());
    assertFalse(inChild.seekKey(4));

    // 3 is absent: the search stops at 4, which can then still be read
    assertFalse(in.seekKey(3));
    assertTrue(in.seekKey(4));
    assertNull(in.readBytes());
    assertEquals(new Rect(1, 2, 3, 4), in.readParcelable());
    assertFalse(in.seekKey(5));
    // The Parcel came from obtain(), so it is handed back with recycle() once reading is done.
    parcel.recycle();
  }
}
