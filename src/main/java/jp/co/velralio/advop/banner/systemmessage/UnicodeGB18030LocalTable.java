/*
 * Builds, on first request, a read-only table from every two-byte GB18030 code that decodes to
 * exactly one char, and returns that same table on later calls; the method is synchronized, so
 * concurrent first callers build it only once.
 */
package jp.co.velralio.advop.banner.systemmessage;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * GB18030の2バイトコードからUnicode文字への変換表
 */
public class UnicodeGB18030LocalTable {

	private static Map<Character, Character> sGBtoUCMap = null;

	/**
	 * @return 2バイトコード(上位 << 8 | 下位)をキーとする、GB18030で対応するUnicode文字の表
	 */
	public static synchronized Map<Character, Character> getGBtoUCMap() {
		if (sGBtoUCMap == null) {
			CharsetDecoder decoder = Charset.forName("GB18030").newDecoder();
			Map<Character, Character> map = new HashMap<Character, Character>();
			// Tries lead bytes 0x81 to 0xFE against trail bytes 0x40 to 0xFE, which is 126 × 191 =
			// 24066 pairs.
			for (int hi = 0x81; hi <= 0xFE; hi++) {
				for (int lo = 0x40; lo <= 0xFE; lo++) {
					try {
						CharBuffer uc = decoder.decode(ByteBuffer.wrap(new byte[] { (byte) hi, (byte) lo }));
						if (uc.length() == 1) {
							// The key packs lead and trail into one char, so bytes 0xB0 0xA1 give
							// the key 0xB0A1.
							map.put((char) (hi << 8 | lo), uc.get(0));
						}
					} catch (CharacterCodingException e) {
						// 2バイトで表せないコードは表に入れない
					}
				}
			}
			sGBtoUCMap = Collections.unmodifiableMap(map);
		}
		return sGBtoUCMap;
	}
}
