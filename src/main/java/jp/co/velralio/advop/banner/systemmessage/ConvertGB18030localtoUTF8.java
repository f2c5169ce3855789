/*
 * Decodes bytes in a local two-byte GB-style encoding into a Java String. Convert reads each byte
 * below 0x80 as a one-byte character and any higher byte as the lead of a two-byte pair. It maps
 * each unit through ConvertGBtoUC_2byte and decodes the collected pairs, high byte first, with the
 * "unicode" charset. isConvert makes the same walk only to report whether the input ended cleanly.
 */
package jp.co.velralio.advop.banner.systemmessage;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Map;

import jp.co.velralio.advop.banner.util.Tag;

public class ConvertGB18030localtoUTF8 {
    private static final String TAG = Tag.PREFIX + ConvertGB18030localtoUTF8.class.getSimpleName();

    /**
     * Reset and then written by each isConvert call, and returned as its result. Being static, it
     * is shared by all callers.
     */
    public static boolean isConvertAll = true;

    /**
     * Returned as-is for any unit with no mapping. Callers only copy its two bytes out, so this
     * shared array must never be written to.
     */
    static final byte[] TXTENC_UC_REPLACEMENT_SPECIAL= {(byte) 0xff, (byte) 0xfd};

    public static String Convert(byte[] gb18) {

        // Each input byte yields at most one two-byte unit, so twice the input length always fits.
        byte[] tmp_uni_byte = new byte[gb18.length*2];
        byte[] orgbuf;
        byte[] newbuf;
        int uni_len = 0;
        byte[] uni_byte;
        String result;
        for(int i = 0; i < gb18.length; )
        {
            int inc;
            orgbuf = new byte[2];
            // Casting a signed byte to char sign-extends it, so bytes 0x80..0xFF become
            // 0xFF80..0xFFFF and pass this test, while 0x00..0x7F fail it.
            if(0x0080 <= (char)gb18[i]){
                if(i+1 < gb18.length){
                    orgbuf[0] = gb18[i];
                    orgbuf[1] = gb18[i+1];
                    inc = 2;
                }else{
                    // A lead byte with no byte after it stops the walk, and the units collected so
                    // far are still decoded.
                    Log.i(TAG, "toUTF8. Detect illegal byte length.");
                    break;
                }
            }else{
                // A zero high byte makes the converter see the unit as a value below 0x80.
                orgbuf[0] = 0;
                orgbuf[1] = gb18[i];
                inc = 1;
            }

            newbuf = ConvertGBtoUC_2byte(orgbuf);

            tmp_uni_byte[uni_len] = newbuf[0];
            tmp_uni_byte[uni_len+1] = newbuf[1];
            uni_len += 2;

            i += inc;
        }
        uni_byte = Arrays.copyOf(tmp_uni_byte, uni_len);
        try {
            // If this charset name is unsupported, the method returns null.
            result = new String(uni_byte, "unicode");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "toUC. UnsupportedEncodingException. " + new String(uni_byte));
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    public static boolean isConvert(byte[] gb18) {

        byte[] tmp_uni_byte = new byte[gb18.length*2];
        byte[] orgbuf;
        byte[] newbuf;
        int uni_len = 0;

        isConvertAll = true;

        for(int i = 0; i < gb18.length; )
        {
            int inc;
            orgbuf = new byte[2];
            if(0x0080 <= (char)gb18[i]){
                if(i+1 < gb18.length){
                    orgbuf[0] = gb18[i];
                    orgbuf[1] = gb18[i+1];
                    inc = 2;
                }else{
                    Log.i(TAG, "toUTF8. Detect illegal byte length.");
                    isConvertAll = false;
                    break;
                }
            }else{
                orgbuf[0] = 0;
                orgbuf[1] = gb18[i];
                inc = 1;
            }

            newbuf = ConvertGBtoUC_2byte(orgbuf);

            tmp_uni_byte[uni_len] = newbuf[0];
            tmp_uni_byte[uni_len+1] = newbuf[1];
            uni_len += 2;

            i += inc;
        }
        // Only a lone trailing lead byte makes this false. Unmapped units still count as
        // converted.
        return isConvertAll;
    }

    /**
     * Maps one unit to a code unit. Values below 0x80 are kept only if printable or whitespace.
     * 0xA400–0xBDAF and 0xBE00–0xEFFF drop by 0x7000, so 0xA400 becomes 0x3400. 0x8000–0x9FA5 and
     * 0xFF00–0xFF5E pass unchanged. Anything else goes through the table, or falls back to the
     * replacement pair.
     */
    private static byte[] ConvertGBtoUC_2byte(byte[] b) {
        byte[] ret = TXTENC_UC_REPLACEMENT_SPECIAL;
        char ch;
        ch = Bytes2Char(b);
        if(0x80 > ch){
            if (isgraph(b[1]) || isspace(b[1])) {
                ret = b;
            }
            return ret;
        }
        // VDR->PDR
        if(((0xa400 <= ch && 0xbdaf >= ch ) || (0xbe00 <= ch && 0xefff >= ch)) && b[1] != 0){
            ret = Char2Bytes((char) (ch - 0x7000));
            return ret;
        }
        // PDR
        if(((0x8000 <= ch && 0x9fa5 >= ch ) || (0xff00 <= ch && 0xff5e >= ch)) && b[1] != 0){
            ret = b;
            return ret;
        }
        // PDR<->IBM<->IDNA
        Map<Character, Character> conv = UnicodeGB18030LocalTable.getGBtoUCMap();
        Character val = conv.get(ch);
        if(val != null){
            ret = Char2Bytes(val);
        }

        return ret;
    }

    private static byte[] Char2Bytes(char c) {
        byte[] b = new byte[2];
        int i = c;
        b[0] = (byte) (i>>8);
        b[1] = (byte) (i&0x00ff);
        return b;
    }

    private static char Bytes2Char(byte[] b) {
        // Masking stops sign extension, so {0xA4, 0x01} gives 0xA401.
        return (char) ((b[0]&0xff) << 8 | b[1]&0xff);
    }

    private static boolean isgraph(byte b) {
        // Bytes are signed, so every byte from 0x80 up is negative and fails.
        return 0x20 <= b && b <= 0x7e;
    }

    /*
       0:  09(9)  tab
       1:  0a(10) line feed
       2:  0b(11) vert tab
       3:  0c(12) form feed
       4:  0d(13) CR
       5:  20(32) space
    */
    private static boolean isspace(byte b) {
        boolean isSpace = false;
        switch(b) {
            case 9:  // tab
            case 10: // line feed
            case 11: // vert tab
            case 12: // form feed
            case 13: // CR
            case 32: // space
                isSpace = true;
                break;
            default:
                isSpace = false;
                break;
        }
        return isSpace;
    }

}
