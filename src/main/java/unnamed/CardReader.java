package unnamed;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The payload encoding of every server call: Base64 of the UTF-8 text, in one line, so it fits
 * into the JSON string that ServerApi.postRequest sends.
 */
public class CardReader {

    public static String encrypt(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
