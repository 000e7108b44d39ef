/*
 * Turns a password into its stored Base64 text; decoding the Base64 is left to the caller, who
 * passes the resulting text to decodePassword.
 */
package app.session.ui2;

import android.util.Base64;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * The stored password ("password", flagged by "is_password_encoded") is the Base64 form of the
 * password's bytes in {@link #CHARSET}.
 */
public class PasswordCodec {
    public static final Charset CHARSET = StandardCharsets.UTF_8;

    public static String encode(String password) {
        // NO_WRAP keeps the result on one line; e.g. "ab" becomes YWI=.
        return Base64.encodeToString(password.getBytes(CHARSET), Base64.NO_WRAP);
    }

    /**
     * Takes the text of the Base64-decoded stored bytes (read with {@link #CHARSET}); that text is
     * the password itself.
     */
    public static String decodePassword(String decoded) {
        return decoded;
    }
}
