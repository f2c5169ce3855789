/*
 * Checks CharCodeType.convertByteToString. It decodes message bytes in the code chosen by the int
 * (Shift_JIS, Latin or GB2312 here) and refuses unknown codes. It also turns control markers into
 * chars or drops them and rewrites some fax and colon texts. GB2312 without an id goes through the
 * local GB18030 table.
 */
package jp.co.velralio.advop.banner;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.velralio.advop.banner.systemmessage.CharCodeType;

@RunWith(RobolectricTestRunner.class)
public class CharCodeTypeTest {
	private static final int SJIS = 0x01;
	private static final int LATIN1 = 0x02;
	private static final int GB2312 = 0x08;

	/** The bytes of each part: a String in Shift_JIS, an Integer as one byte. */
	private static byte[] bytes(Object... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Object part : parts) {
			if (part instanceof String) {
				out.writeBytes(((String) part).getBytes(Charset.forName("Shift_JIS")));
			} else {
				out.write((Integer) part);
			}
		}
		return out.toByteArray();
	}

	private static String sjis(Object... parts) throws UnsupportedEncodingException {
		return CharCodeType.convertByteToString(bytes(parts), SJIS, true);
	}

	/**
	 * Casts each int to a byte so codes such as 0xB0 become raw lead bytes. Passing false takes
	 * the no-id path.
	 */
	private static String gb(int... codes) throws UnsupportedEncodingException {
		byte[] b = new byte[codes.length];
		for (int i = 0; i < codes.length; i++) {
			b[i] = (byte) codes[i];
		}
		return CharCodeType.convertByteToString(b, GB2312, false);
	}

	@Test
	public void messagesAreDecodedInTheirCharCode() throws Exception {
		assertEquals("コピー", sjis("コピー"));
		assertEquals("Café", CharCodeType.convertByteToString("Café".getBytes("windows-1252"), LATIN1, true));
	}

	@Test(expected = UnsupportedEncodingException.class)
	public void anUnknownCharCodeIsRefused() throws Exception {
		// 0x0E is none of the known codes, so an exception is expected.
		CharCodeType.convertByteToString(bytes("A"), 0x0E, true);
	}

	@Test
	public void markersBecomeTheirCharacters() throws Exception {
		// A 0x1C marker and its next byte become one char: 0x1C 0x05 gives U+1C05.
		assertEquals("A\u1C05B", sjis("A", 0x1C, 0x05, "B"));
		assertEquals("\u1D10", sjis(0x1D, 0x10));
		// 0x1E pairs expand to two chars, as 0x1E 0x19 gives U+FF78 U+FF9E, while 0x1E 0x30 yields
		// nothing.
		assertEquals("\uFF78\uFF9E", sjis(0x1E, 0x19));
		assertEquals("\uFF81\uFF9E", sjis(0x1E, 0x22));
		assertEquals("\uFF8B\uFF9E", sjis(0x1E, 0x27));
		assertEquals("\uFF8B\uFF9F", sjis(0x1E, 0x2C));
		assertEquals("ab", sjis("a", 0x1E, 0x30, "b"));
		// 0x1F pairs may give a digit plus a marker char, plain text such as 10, or nothing.
		assertEquals("8\u1D19", sjis(0x1F, 0x27));
		assertEquals("tray 10", sjis("tray ", 0x1F, 0x28));
		assertEquals("", sjis(0x1F, 0x01));
		// 0x19 pairs likewise: 0x8F gives three chars and 0x01 none.
		assertEquals("13\u2156", sjis(0x19, 0x8F));
		assertEquals("x", sjis("x", 0x19, 0x01));
		// a marker as the last byte is dropped
		assertEquals("A", sjis("A", 0x1C));
	}

	@Test
	public void faxTextsAndTheTrailingColonAreFixed() throws Exception {
		// A backslash in this text comes out as ¥.
		assertEquals("ﾘｮｳｷﾝ ¥120", sjis("ﾘｮｳｷﾝ \\120"));
		assertEquals("ﾘｮｳｷﾝ ¥120\u1C05", sjis("ﾘｮｳｷﾝ \\120", 0x1C, 0x05));
		// Full-width brackets become half-width with a following space, and the trailing 0x1F 0x41
		// completes the last word.
		assertEquals("[確認] キーを押して詳細を確認してください", sjis("［確認］キーを押して詳細を確認してくださ", 0x1F, 0x41));
		// The full-width spaces before a trailing full-width colon are removed.
		assertEquals("用紙：", sjis("用紙　　："));
	}

	@Test
	public void gb2312WithoutAnIdGoesThroughTheLocalTable() throws Exception {
		assertEquals("AB", gb('A', 'B'));
		// Pairs go through the table, not standard GB2312, so 0xB0 0xA1 gives U+40A1 here while
		// the id path below gives 啊.
		assertEquals("\u40A1\u50A1", gb(0xB0, 0xA1, 0xC0, 0xA1));
		// GB18030's ideographic space, which only the table maps
		assertEquals("\u3000", gb(0xA1, 0xA1));
		// A lone trailing lead byte is dropped.
		assertEquals("A", gb('A', 0xB0));
		assertEquals("AB\u1C05", gb('A', 'B', 0x1C, 0x05));
		// with an id the named charset decodes it
		assertEquals("啊", CharCodeType.convertByteToString(new byte[] { (byte) 0xB0, (byte) 0xA1 }, GB2312, true));
	}
}
