/*
 * Declares a symmetric read and write API over one Parcel with keyed entries: a writer calls
 * startEntry with a marker id before a field and finishEntry after the last one, and a reader
 * calls seekKey for that marker and then reads values of the same types in the same order. The
 * three maps carry reflection lookups that subclasses share.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.ArrayMap;

import java.lang.reflect.Method;

/**
 * Keyed, length-prefixed entries in a {@link Parcel}: a writer opens each entry with startEntry
 * and closes the last with finishEntry; a reader skips to an entry with seekKey.
 */
public abstract class ParcelBase
{
   /**
    * Stored as passed, not copied, so every holder of the same map sees later additions.
    */
   public final ArrayMap<String, Method> readMethods;
   public final ArrayMap<String, Method> writeMethods;
   public final ArrayMap<String, Class> parcelableCreators;

   public ParcelBase (ArrayMap<String, Method> readMethods, ArrayMap<String, Method> writeMethods,
                      ArrayMap<String, Class> parcelableCreators)
   {
      this.readMethods = readMethods;
      this.writeMethods = writeMethods;
      this.parcelableCreators = parcelableCreators;
   }

   public abstract void finishEntry ();

   public abstract ParcelBase createChild ();

   public abstract boolean readBoolean ();

   public abstract byte[] readBytes ();

   public abstract CharSequence readCharSequence ();

   public abstract boolean seekKey (int markerId);

   public abstract int readInt ();

   public abstract <T extends Parcelable> T readParcelable ();

   public abstract String readString ();

   public abstract void startEntry (int markerId);

   public abstract void writeBoolean (boolean value);

   public abstract void writeBytes (byte[] value);

   public abstract void writeCharSequence (CharSequence seq);

   public abstract void writeInt (int value);

   public abstract void writeParcelable (Parcelable value);

   public abstract void writeString (String value);
}
