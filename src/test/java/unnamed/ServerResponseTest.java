/*
 * Feeds reply strings straight into ServerResponse.parse and checks the fields it sets. The cases
 * are captcha replies with base64 images, status replies with remaining SMS and flags, and the
 * codes for empty or malformed input. ByteUtil.decode is also checked against the JDK base64
 * encoder.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Base64;

import org.junit.Test;

public class ServerResponseTest {

    private static ServerResponse parse(String reply) {
        ServerResponse r = new ServerResponse();
        r.parse(reply);
        return r;
    }

    @Test
    public void captchaReplyCarriesSerialImageIdAndDecodedImage() {
        // The bytes include 0 and -1, so the decode must keep every byte value and not only text
        // characters.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 0, -1, 7};
        ServerResponse r = parse("100_12_img3_" + Base64.getEncoder().encodeToString(png) + "_");
        assertEquals(100, r.statusCode);
        assertEquals(12, r.serial);
        assertEquals("img3", r.text);
        assertArrayEquals(png, r.payload);
    }

    @Test
    public void captchaReplyWithMissingFieldOrBadImageIsMalformed() {
        // Status 15 marks a malformed reply: a missing image, an image that is not base64, or a
        // non-numeric serial.
        assertEquals(15, parse("100_12_img3_").statusCode);
        assertEquals(15, parse("100_12_img3_@@@@_").statusCode);
        assertEquals(15, parse("100_x_img3_QUJD_").statusCode);
    }

    @Test
    public void statusReplyCarriesIdFlagsTextAndExtra() {
        // Fields in order are status 20, remaining 49, flags 5, text and extra. 5 is binary 101,
        // so bits 0 and 2 are set and bit 1 is clear.
        ServerResponse r = parse("20_49_5_alias_Novita_");
        assertEquals(20, r.statusCode);
        assertTrue(r.hasRemainingSms());
        assertEquals(49, r.remainingSms);
        assertTrue(r.flagBit0);
        assertFalse(r.flagBit1);
        assertTrue(r.flagBit2);
        assertEquals("alias", r.text);
        assertTrue(r.hasExtra());
        assertEquals("Novita", r.extra);

        r = parse("22_");
        assertEquals(22, r.statusCode);
        assertFalse(r.hasRemainingSms());
        assertNull(r.text);
        assertFalse(r.hasExtra());

        // A non-numeric remaining count leaves hasRemainingSms false and flagBit0 clear, but the
        // status still parses as 20.
        r = parse("20_molti_x_");
        assertEquals(20, r.statusCode);
        assertFalse(r.hasRemainingSms());
        assertFalse(r.flagBit0);
    }

    @Test
    public void emptyAndMalformedReplies() {
        // Null or empty input gives 14. A status such as 2 or 1000, a reply with no separator, or
        // a non-numeric status gives 15.
        assertEquals(14, parse(null).statusCode);
        assertEquals(14, parse("").statusCode);
        assertEquals(15, parse("2_").statusCode);
        assertEquals(15, parse("1000_").statusCode);
        assertEquals(15, parse("ok").statusCode);
        assertEquals(15, parse("ab_").statusCode);
    }

    @Test
    public void base64DecodesEveryPadding() {
        // Inputs of length 0 to 4 cover every padding case: none, "==" and "="; the last string
        // also has bytes above 127.
        for (String text : new String[] {"", "a", "ab", "abc", "abcd", "\u00ff\u00fe?>"}) {
            byte[] bytes = text.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
            assertArrayEquals(text, bytes, ByteUtil.decode(Base64.getEncoder().encodeToString(bytes)));
        }
    }
}
