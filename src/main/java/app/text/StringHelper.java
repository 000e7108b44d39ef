/*
 * Static helpers that join strings by concatenation or StringBuilder appends and return the joined
 * text, except writeConcat, which passes it to the logger's d method; scaleAndOffset is the only
 * numeric helper.
 */
package app.text;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.internal.Logger;

import org.xmlpull.v1.XmlPullParser;

public class StringHelper {
    /**
     * Subtracts offset, multiplies by scale, then adds result: value 5, offset 1, scale 2 and
     * result 3 give (5 - 1) * 2 + 3 = 11.
     */
    public static float scaleAndOffset(float value, float offset, float scale, float result) {
        return ((value - offset) * scale) + result;
    }

    public static String appendViewText(RecyclerView view, StringBuilder sb) {
        // Appends the view's toString form; the returned string also holds whatever sb contained
        // before the call.
        sb.append(view);
        return sb.toString();
    }

    public static String concatInt(String first, int second) {
        return first + second;
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String concat3(String first, String second, String third) {
        return first + second + third;
    }

    public static String appendBoth(StringBuilder sb, String v1, String v2) {
        sb.append(v1);
        sb.append(v2);
        return sb.toString();
    }

    public static String appendPositionAndText(XmlPullParser xml, StringBuilder sb, String text) {
        sb.append(xml.getPositionDescription());
        sb.append(text);
        return sb.toString();
    }

    public static StringBuilder newStringBuilder(String str) {
        return new StringBuilder().append(str);
    }

    public static void writeConcat(String first, String second, Logger printer) {
        printer.d(first + second);
    }
}
