/*
 * Reads and writes values on an Android Parcel and groups them into keyed entries. startEntry
 * writes an 8-byte header, a length placeholder followed by the marker id, and finishEntry fills
 * in the entry's byte length once its values are written. When reading, seekKey jumps from header
 * to header using those lengths, and createChild opens a nested wrapper over the rest of the entry
 * it found. Entries must be written in the order seekKey compares ids, and the last entry needs a
 * closing finishEntry call.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import androidx.collection.ArrayMap;

import app.text.StringHelper;

import java.lang.reflect.Method;

/**
 * Implementation von ParcelBase für ein bestehendes Android Parcel.
 */
public class ParcelWrapper extends ParcelBase
{
   public final Parcel parcel;
   public final int end;
   public final String indent;
   /**
    * Maps each marker id to the parcel position of its entry header. startEntry fills it and
    * finishEntry reads it back to patch the length; a repeated marker id replaces the earlier
    * position.
    */
   public final SparseIntArray positions = new SparseIntArray();
   /**
    * Marker of the entry being written, or -1 before the first startEntry; finishEntry leaves it
    * set.
    */
   public int lastMarker = -1;

   public ParcelWrapper (Parcel parcel)
   {
      this (parcel, parcel.dataPosition (), parcel.dataSize (), "",
            new ArrayMap<String, Method> (), new ArrayMap<String, Method> (),
            new ArrayMap<String, Class> ());
   }

   /**
    * Position of the next header seekKey reads; it starts at start and only grows, by each entry's
    * stored length.
    */
   public int readPosition = 0;
   public final int start;
   /**
    * Marker id of the header seekKey read last, or -1 before any read.
    */
   public int currentKey = -1;

   public ParcelWrapper (Parcel parcel, int start, int end, String indent,
                         ArrayMap<String, Method> readMethods,
                         ArrayMap<String, Method> writeMethods, ArrayMap<String, Class> parcelableCreators)
   {
      super (readMethods, writeMethods, parcelableCreators);
      this.parcel = parcel;
      this.start = start;
      this.end = end;
      this.readPosition = start;
      this.indent = indent;
   }

   @Override
   public void finishEntry ()
   {
      if (lastMarker >= 0)
      {
         // Trägt die Länge des offenen Eintrags an dessen Anfang nach
         final int pos = positions.get (lastMarker);
         // Example: an entry started at 100 and its values end at 140, so 40 is written at 100.
         // The length includes the 8 header bytes, which is why seekKey can add it to readPosition
         // to reach the next header.
         int current = parcel.dataPosition ();
         parcel.setDataPosition (pos);
         parcel.writeInt (current - pos);
         parcel.setDataPosition (current);
      }
   }

   @Override
   public ParcelBase createChild ()
   {
      // Before any seekKey the child reaches this wrapper's end; afterwards readPosition is the
      // end of the entry found. E.g. a header at 100 with length 40 leaves the parcel at 108 and
      // gives a child over 108..140.
      final int size = readPosition == start ? end : readPosition;
      return new ParcelWrapper (parcel, parcel.dataPosition (), size,
            StringHelper.appendBoth (new StringBuilder (), indent, "  "), readMethods, writeMethods, parcelableCreators);
   }

   @Override
   public boolean readBoolean ()
   {
      // Booleans are stored as ints; any nonzero int reads back as true.
      return parcel.readInt () != 0;
   }

   @Override
   public byte[] readBytes ()
   {
      // Parcel.writeByteArray stores its own length as well, so the count appears twice. This
      // first int sizes the array and marks null as -1, and readByteArray reads the second.
      int size = parcel.readInt ();
      if (size < 0)
         return null;
      byte[] tmp = new byte[size];
      parcel.readByteArray (tmp);
      return tmp;
   }

   @Override
   public CharSequence readCharSequence ()
   {
      return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel (parcel);
   }

   @Override
   public boolean seekKey (int markerId)
   {
      // Springt von Eintrag zu Eintrag, bis die gesuchte Kennung erreicht ist
      while (readPosition < end)
      {
         // A key matched on an earlier call returns at once, without moving the parcel.
         if (currentKey == markerId)
            return true;

         // Ids are compared as decimal strings, so 10 sorts before 9, and the starting key -1
         // sorts before any non-negative id. Passing a larger key ends the search.
         if (String.valueOf (currentKey).compareTo (String.valueOf (markerId)) > 0)
            return false;

         parcel.setDataPosition (readPosition);
         int entrySize = parcel.readInt ();
         currentKey = parcel.readInt ();
         readPosition += entrySize;
      }
      // The last header in range may still be the one sought.
      return currentKey == markerId;
   }

   @Override
   public int readInt ()
   {
      return parcel.readInt ();
   }

   @Override
   public <T extends Parcelable> T readParcelable ()
   {
      // Classes inside the Parcelable are resolved with this class's loader.
      return parcel.readParcelable (ParcelWrapper.class.getClassLoader ());
   }

   @Override
   public String readString ()
   {
      return parcel.readString ();
   }

   @Override
   public void startEntry (int markerId)
   {
      // Because the open entry is closed first, entries lie one after another and never nest in
      // one wrapper.
      finishEntry ();

      lastMarker = markerId;
      final int pos = parcel.dataPosition ();
      positions.put (markerId, pos);
      // Platzhalter für die Länge, wird in finishEntry gesetzt
      parcel.writeInt (0);
      parcel.writeInt (markerId);
   }

   @Override
   public void writeBoolean (boolean value)
   {
      parcel.writeInt (value ? 1 : 0);
   }

   @Override
   public void writeBytes (byte[] value)
   {
      if (value != null)
      {
         parcel.writeInt (value.length);
         parcel.writeByteArray (value);
      }
      else
         parcel.writeInt (-1);
   }

   @Override
   public void writeCharSequence (CharSequence seq)
   {
      TextUtils.writeToParcel (seq, parcel, 0);
   }

   @Override
   public void writeInt (int value)
   {
      parcel.writeInt (value);
   }

   @Override
   public void writeParcelable (Parcelable value)
   {
      parcel.writeParcelable (value, 0);
   }

   @Override
   public void writeString (String value)
   {
      parcel.writeString (value);
   }
}
