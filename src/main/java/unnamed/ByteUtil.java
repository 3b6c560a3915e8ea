/*
 * Decodes standard Base64 text into bytes with only String methods, sizing the output from the
 * trailing padding and packing each four-character group into 24 bits before splitting it into
 * bytes.
 */
package unnamed;

/**
 * Decodifica Base64 standard (RFC 4648) con le sole API CLDC.
 */
public final class ByteUtil {

    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    /**
     * Decodifica il testo; un carattere fuori dall'alfabeto o una lunghezza non multipla di 4
     * lancia IllegalArgumentException.
     */
    public static byte[] decode(String text) {
        int length = text.length();
        if (length % 4 != 0) {
            throw new IllegalArgumentException();
        }
        int padding = 0;
        if (length > 0 && text.charAt(length - 1) == '=') padding++;
        if (length > 1 && text.charAt(length - 2) == '=') padding++;

        // Each group yields 3 bytes, minus one per padding sign: 8 characters ending in "==" give
        // 8/4*3-2 = 4 bytes, and empty text gives an empty array.
        byte[] result = new byte[length / 4 * 3 - padding];
        int out = 0;
        for (int i = 0; i < length; i += 4) {
            int bits = 0;
            for (int j = 0; j < 4; j++) {
                char c = text.charAt(i + j);
                // An '=' counts as zero only inside the trailing padding; anywhere else indexOf
                // returns -1 and the text is refused.
                int value = (c == '=' && i + j >= length - padding) ? 0 : ALPHABET.indexOf(c);
                if (value == -1) {
                    throw new IllegalArgumentException();
                }
                bits = (bits << 6) | value;
            }
            // Writes the high, middle, then low byte of the 24 bits, stopping early in the last
            // group so the padded bits are dropped.
            for (int shift = 16; shift >= 0 && out < result.length; shift -= 8) {
                result[out++] = (byte) (bits >> shift);
            }
        }
        return result;
    }
}
