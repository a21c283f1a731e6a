/*
 * Converts between String and UTF-8 bytes, passing null through unchanged in both directions.
 */
package unnamed;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class CharsetUtils {
    private static byte[] toBytes(String s, Charset charset) {
        return s == null ? null : s.getBytes(charset);
    }

    public static byte[] toBytes(String s) {
        return toBytes(s, StandardCharsets.UTF_8);
    }

    private static String toStr(byte[] bs, Charset charset) {
        return bs == null ? null : new String(bs, charset);
    }


    /**
     * Malformed UTF-8 decodes to replacement characters instead of throwing.
     */
    public static String toStr(byte[] bs) {
        return toStr(bs, StandardCharsets.UTF_8);
    }

}
