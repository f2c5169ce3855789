/*
 * Turns a byte-encoded system message into a Java string, using a numeric character-code value
 * that the enum maps to a Java charset name. convertByteToString looks up the constant (unknown
 * codes throw before any decoding) and decodes the whole array through StringGWtoUTF8. It then
 * applies fixes in order: a fixed replacement for one FAX prompt, a rebuild around marker bytes
 * 0x19 and 0x1C-0x1F, a fee-text backslash swap, and trimming of spaces before a trailing
 * full-width colon. GB2312 without an ID goes through ConvertGB18030localtoUTF8, both for the
 * whole message and for each plain run of bytes.
 */
package jp.co.velralio.advop.banner.systemmessage;

import android.util.Log;

import java.io.UnsupportedEncodingException;

import jp.co.velralio.advop.banner.util.Tag;

/**
 * 文字コード種別を対応する文字セット名に変換し、メッセージを文字列に変換するヘルパクラス
 */
public enum CharCodeType {

	/***** Sフォント *****/
	/** FontS: SHIFT JIS JAPANESE */
	Shift_JIS(0x01) {
		@Override
		public String getCharsetName() {
			return "Shift_JIS";
		}
	},

	/** FontS: Windows Latin-1 */
	WinLatin1(0x02) {
		@Override
		public String getCharsetName() {
			return "windows-1252";
		}
	},

	/** FontS: Windows Latin-2 */
	WinLatin2(0x03) {
		@Override
		public String getCharsetName() {
			return "windows-1250";
		}
	},

	/** FontS: Windows Greek */
	WinGreek(0x04) {
		@Override
		public String getCharsetName() {
			return "windows-1253";
		}
	},

	/** FontS: Windows Cyrillic */
	WinCyrillic(0x05) {
		@Override
		public String getCharsetName() {
			return "windows-1251";
		}
	},

	/** FontS: Windows Turkish */
	WinTurkish(0x06) {
		@Override
		public String getCharsetName() {
			return "windows-1254";
		}
	},

	/** FontS: Windows Baltic */
	WinBaltic(0x07) {
		@Override
		public String getCharsetName() {
			return "windows-1257";
		}
	},

	/***** Gフォント *****/
	/** FontG: Simplified Chinese( GB 2312 ) */
	GB2312(0x08) {
		@Override
		public String getCharsetName() {
			return "GB2312";
		}
	},

	/** FontG: TraditionalChinese( BigFive ) */
	Big5(0x09) {
		@Override
		public String getCharsetName() {
			return "Big5";
		}
	},

	/** FontG: Windows Hebrew */
	WinHebrew(0x0A) {
		@Override
		public String getCharsetName() {
			return "windows-1255";
		}
	},

	/** FontG: Windows Arabic */
	WinArabic(0x0B) {
		@Override
		public String getCharsetName() {
			return "windows-1256";
		}
	},

	/** FontG: Windows Thai */
	DosThai(0x0C) {
		@Override
		public String getCharsetName() {
			return "windows-874";
		}
	},

	/***** Gフォント拡張 *****/
	/** FontG: KS C 5601-1992 korea */
	KS_C_5601_1992(0x0D) {
		@Override
		public String getCharsetName() {
			return "EUC-KR";
		}
	};

	// FAX fee text: the SJIS backslash is replaced with the yen sign.
	private static final String FAX_FEE_SJIS = "ﾘｮｳｷﾝ \\";
	/**
	 * Used as a replaceAll replacement string, so it must not contain '$' or '\', which the regex
	 * engine would treat specially.
	 */
	private static final String FAX_FEE_UTF8 = "ﾘｮｳｷﾝ ¥";

	// Prefix of the FAX message that is replaced with FAX_OUTFONT_CHANGE.
	private static final String FAX_OUTFONT = "［確認］キーを押して詳細を確認してくださ\u001f";
	// Change the display character to [確認] キーを押して詳細を確認してください.
	private static final String FAX_OUTFONT_CHANGE = "[確認] キーを押して詳細を確認してください";

	/**
	 * Numeric code from 0x01 to 0x0D, fixed per constant; convCharCodeToEnum finds a constant by
	 * this value, so each value must stay unique.
	 */
	private int char_code;

	/**
	 * @param charcode:GW파라미터중의 Bit싸인
	 */
	CharCodeType(int charcode) {
		this.char_code = charcode;
	}

	/**
	 * @return charcode:GW파라미터중의 Bit싸인
	 */
	private int getCharCodeType() {
		return char_code;
	}

	/**
	 * @param charCode:bit번호
	 * @return CharCodeType:미리 정의한 CharCodeType의 열거형
	 * @throws UnsupportedEncodingException
	 */
	public static CharCodeType convCharCodeToEnum(int charCode) throws UnsupportedEncodingException {
		// Linear scan in declaration order; the first constant whose code equals charCode is
		// returned.
		for (CharCodeType c : values()) {
			if (c.getCharCodeType() == charCode) {
				return c;
			}
		}
		Log.e("BannerService:CharCodeType:convCharCodeToEnum", "Unsupported charCode[" + charCode + "]");
		// Any value outside the declared codes, for example 0 or 0x0E, is logged and reported as
		// UnsupportedEncodingException, so convertByteToString decodes nothing for it.
		throw new UnsupportedEncodingException();
	}

	/**
	 * @return 文字列の変換に使用する文字セット名
	 * @throws UnsupportedEncodingException
	 */
	public abstract String getCharsetName() throws UnsupportedEncodingException;

	private static final String TAG = Tag.PREFIX + CharCodeType.class.getSimpleName();

	/**
	 * システムエラーメッセージを文字コードに従い変換する<br>
	 *
	 * @param messageCode　文字列パラメータ本体
	 * @param charCode　文字コード種別
	 * @param isIDSpecified　falseかつGB2312の場合はGB18030ローカル変換を使用する
	 * @return 変換後の文字列
	 * @throws UnsupportedEncodingException
	 */
	public static String convertByteToString(byte[] messageCode, int charCode, boolean isIDSpecified) throws UnsupportedEncodingException {
		// Fails fast here for an unknown code; every later decode reuses this charset name.
		String charsetName = convCharCodeToEnum(charCode).getCharsetName();
		// This whole-array decode is the result unless marker bytes are found below, in which case
		// it is discarded and rebuilt piece by piece.
		String message = StringGWtoUTF8(messageCode, charsetName, isIDSpecified);

		// FAX 外字変換判定
		if (message.startsWith(FAX_OUTFONT)) {
			// The prefix ends with U+001F, one of the marker values, so the check must run before
			// marker handling; a match replaces the whole message and skips the marker rebuild and
			// the fee fix.
			message = FAX_OUTFONT_CHANGE;
		} else {
			/*
			 * 絵文字を含むかどうかの判定
			 * 0x19, 0x1C-0x1Fは絵文字の開始を示すバイト
			 */
			boolean hasExEmoji = false;
			// Counts bytes since the last reset, including marker bytes themselves; it is only
			// reset inside the GB2312 check, so for other charsets it is never read.
			int normalBufSize_buf = 0;
			// One flag per byte index, read by the rebuild loop: only marker bytes flagged true
			// start a marker pair, and every other byte stays false and is treated as text.
			boolean[] normalBuf_Judg = new boolean[messageCode.length];
			int i_buf = 0;
			for (byte messageCode_1byte : messageCode) {
				if ((messageCode_1byte == 0x1C) || (messageCode_1byte == 0x1D) || (messageCode_1byte == (byte) 0x1E)
						|| (messageCode_1byte == (byte) 0x1F) || (messageCode_1byte == (byte) 0x19)) {
					hasExEmoji = true;
					normalBuf_Judg[i_buf] = true;

					//中国語の変換可能文字の判定
					//直前のバイト列が変換可能な場合のみ、このバイトを絵文字の開始として扱う。
					if ("GB2312".equals(charsetName) && isIDSpecified == false) {
						byte[] temp = null;
						if (normalBufSize_buf > 0) {
							temp = new byte[normalBufSize_buf];
							for (int j = 0; j < normalBufSize_buf; j++) {
								// Copies the bytes counted before this marker, e.g. for [A, B,
								// 0x1C, C] at index 2 the count is 2 and temp becomes [A, B].
								temp[j] = messageCode[i_buf - normalBufSize_buf + j];
							}
							normalBufSize_buf = 0;
							// If ConvertGB18030localtoUTF8 rejects the preceding bytes, the flag
							// is cleared and the rebuild loop handles this marker as an ordinary
							// byte; with no counted bytes the flag stays true.
							if (true == ConvertGB18030localtoUTF8.isConvert(temp)) {
								normalBuf_Judg[i_buf] = true;
							} else {
								normalBuf_Judg[i_buf] = false;
							}
						}
					}
				}
				i_buf++;
				normalBufSize_buf++;
			}

			if (hasExEmoji == true) {
				// Any marker found means the message is rebuilt from the raw bytes, and the
				// whole-message decode above is discarded. The FAX fee fix below runs on either.
				message = "";
				int i = 0;
				int normalBufSize = 0;
				while (i < messageCode.length) {
					// normalBufSize counts pending plain bytes just before i; each marker branch
					// first flushes them through StringGWtoUTF8 so text order is kept.
					if (messageCode[i] == 0x1C && normalBuf_Judg[i]) {
						Log.i(TAG, "hit:0x1c normalBufSize:" + normalBufSize);
						if (normalBufSize > 0) {
							byte[] normalBuf = new byte[normalBufSize];
							for (int j = 0; j < normalBufSize; j++) {
								// The pending run ends right before index i, e.g. with i = 5 and
								// normalBufSize = 3 it copies indexes 2, 3 and 4.
								normalBuf[j] = messageCode[i - normalBufSize + j];
							}
							message = message + StringGWtoUTF8(normalBuf, charsetName, isIDSpecified);
							normalBufSize = 0;
						}
						// 外字である( 0x1c )とjavaは認識できないため通常化
						if (i + 1 < messageCode.length) {
							byte[] temp;
							temp = new byte[] { (byte) 0xE1, (byte) 0xB0, (byte) 0x80 };
							// Adds the second byte to the last byte with byte wrap-around, e.g. a
							// second byte 0x05 gives 0x85.
							temp[2] = (byte) (temp[2] + messageCode[i + 1]);
							// Decoded with the platform default charset, not charsetName, because
							// the bytes are built here rather than taken from the message.
							message = message + new String(temp);
							i += 2;
						} else {
							i++;
						}
					} else if (messageCode[i] == 0x1D && normalBuf_Judg[i]) {
						Log.i(TAG, "hit:0x1d normalBufSize:" + normalBufSize);
						if (normalBufSize > 0) {
							byte[] normalBuf = new byte[normalBufSize];
							for (int j = 0; j < normalBufSize; j++) {
								normalBuf[j] = messageCode[i - normalBufSize + j];
							}
							message = message + StringGWtoUTF8(normalBuf, charsetName, isIDSpecified);
							normalBufSize = 0;
						}
						if (i + 1 < messageCode.length) {
							// 外字である( 0x1d )とjavaは認識できないため通常化
							byte[] temp;
							temp = new byte[] { (byte) 0xE1, (byte) 0xB4, (byte) 0x80 };
							temp[2] = (byte) (temp[2] + messageCode[i + 1]);
							message = message + new String(temp);
							i += 2;
						} else {
							i++;
						}
					} else if (messageCode[i] == (byte) 0x1E && normalBuf_Judg[i]) {
						Log.i(TAG, "hit:0x1e normalBufSize:" + normalBufSize);
						if (normalBufSize > 0) {
							byte[] normalBuf = new byte[normalBufSize];
							for (int j = 0; j < normalBufSize; j++) {
								normalBuf[j] = messageCode[i - normalBufSize + j];
							}
							message = message + StringGWtoUTF8(normalBuf, charsetName, isIDSpecified);
							normalBufSize = 0;
						}
						// 外字である( 0x1e )とjavaは認識できないため通常化
						if (i + 1 < messageCode.length) {
							// Bytes are signed, so these ranges only match second bytes from 0x00
							// to 0x7F; any other second byte falls through every case.
							if (0x17 <= messageCode[i + 1] && messageCode[i + 1] <= 0x20) {
								Log.i(TAG, "case: 0x17 - 0x20");
								// 絵文字ID[0x1e][0x17-0x20]を変換。
								byte[] temp;
								temp = new byte[] { (byte) 0xEF, (byte) 0xBD, (byte) (0xB6), (byte) 0xEF, (byte) 0xBE, (byte) 0x9E };
								// Offset from the start of the range, e.g. second byte 0x19 gives
								// 0xB6 + 2 = 0xB8.
								temp[2] = (byte) (temp[2] + messageCode[i + 1] - 0x17);
								message = message + (new String(temp));
								Log.i(TAG, "message = " + message);
							} else if (0x21 <= messageCode[i + 1] && messageCode[i + 1] <= 0x25) {
								Log.i(TAG, "case: 0x21 - 0x25");
								// 絵文字ID[0x1e][0x21-0x25]を変換。
								byte[] temp;
								temp = new byte[] { (byte) 0xEF, (byte) 0xBE, (byte) (0x80), (byte) 0xEF, (byte) 0xBE, (byte) 0x9E };
								temp[2] = (byte) (temp[2] + messageCode[i + 1] - 0x21);
								message = message + (new String(temp));
								Log.i(TAG, "message = " + message);
							} else if (0x26 <= messageCode[i + 1] && messageCode[i + 1] <= 0x2A) {
								Log.i(TAG, "case: 0x26 - 0x2a");
								// 絵文字ID[0x1e][0x26-0x2a]を変換。
								byte[] temp;
								temp = new byte[] { (byte) 0xEF, (byte) 0xBE, (byte) (0x8A), (byte) 0xEF, (byte) 0xBE, (byte) 0x9E };
								temp[2] = (byte) (temp[2] + messageCode[i + 1] - 0x26);
								message = message + (new String(temp));
								Log.i(TAG, "message = " + message);
							} else if (0x2B <= messageCode[i + 1] && messageCode[i + 1] <= 0x2F) {
								Log.i(TAG, "case: 0x2b - 0x2f");
								// 絵文字ID[0x1e][0x2b-0x2f]を変換。
								byte[] temp;
								// Same base as the previous range but a different final byte, so
								// equal offsets here give different output from 0x26-0x2A.
								temp = new byte[] { (byte) 0xEF, (byte) 0xBE, (byte) (0x8A), (byte) 0xEF, (byte) 0xBE, (byte) 0x9F };
								temp[2] = (byte) (temp[2] + messageCode[i + 1] - 0x2B);
								message = message + (new String(temp));
								Log.i(TAG, "message = " + message);
							}

							// Both bytes are consumed even when no range matched, so an unlisted
							// second byte is dropped without output.
							i += 2;
						} else {
							i++;
						}
					} else if (messageCode[i] == (byte) 0x1F && normalBuf_Judg[i]) {
						Log.i(TAG, "hit:0x1f normalBufSize:" + normalBufSize);
						if (normalBufSize > 0) {
							byte[] normalBuf = new byte[normalBufSize];
							for (int j = 0; j < normalBufSize; j++) {
								normalBuf[j] = messageCode[i - normalBufSize + j];
							}
							message = message + StringGWtoUTF8(normalBuf, charsetName, isIDSpecified);
							normalBufSize = 0;
						}
						if (i + 1 < messageCode.length) {
							// 外字である( 0x1f )とjavaは認識できないため通常化
							if (messageCode[i + 1] == (byte) 0x27) {
								Log.i(TAG, "case: 0x27");
								// These cases emit a digit string followed by a built three-byte
								// sequence; the last byte is 0x80 plus the fixed offset, e.g. 0x80
								// + 0x19 = 0x99.
								message = message + "8";
								byte[] temp;
								temp = new byte[] { (byte) 0xE1, (byte) 0xB4, (byte) 0x80 };
								temp[2] = (byte) (temp[2] + (byte) 0x19);
								message = message + new String(temp);
								Log.i(TAG, "message = " + message);
							} else if (messageCode[i + 1] == (byte) 0x26) {
								Log.i(TAG, "case: 0x26");
								message = message + "8";
								byte[] temp;
								temp = new byte[] { (byte) 0xE1, (byte) 0xB4, (byte) 0x80 };
								temp[2] = (byte) (temp[2] + (byte) 0x1A);
								message = message + new String(temp);
								Log.i(TAG, "message = " + message);
							} else if (messageCode[i + 1] == (byte) 0x55) {
								Log.i(TAG, "case: 0x55");
								message = message + "7";
								byte[] temp;
								temp = new byte[] { (byte) 0xE1, (byte) 0xB4, (byte) 0x80 };
								temp[2] = (byte) (temp[2] + (byte) 0x1A);
								message = message + new String(temp);
								Log.i(TAG, "message = " + message);
							} else if (messageCode[i + 1] == (byte) 0x29) {
								Log.i(TAG, "case: 0x29");
								message = message + "10";
								byte[] temp;
								temp = new byte[] { (byte) 0xE1, (byte) 0xB4, (byte) 0x80 };
								temp[2] = (byte) (temp[2] + (byte) 0x19);
								message = message + new String(temp);
								Log.i(TAG, "message = " + message);
							} else if (messageCode[i + 1] == (byte) 0x25) {
								Log.i(TAG, "case: 0x25");
								message = message + "5";
								byte[] temp;
								temp = new byte[] { (byte) 0xE1, (byte) 0xB4, (byte) 0x80 };
								temp[2] = (byte) (temp[2] + (byte) 0x19);
								message = message + new String(temp);
								Log.i(TAG, "message = " + message);
							} else if (messageCode[i + 1] == (byte) 0x7F) {
								Log.i(TAG, "case: 0x7f");
								message = message + "3";
								byte[] temp;
								temp = new byte[] { (byte) 0xE1, (byte) 0xB4, (byte) 0x80 };
								temp[2] = (byte) (temp[2] + (byte) 0x1B);
								message = message + new String(temp);
								Log.i(TAG, "message = " + message);
							} else if (messageCode[i + 1] == (byte) 0x80) {
								Log.i(TAG, "case: 0x80");
								message = message + "7";
								byte[] temp;
								temp = new byte[] { (byte) 0xE1, (byte) 0xB4, (byte) 0x80 };
								temp[2] = (byte) (temp[2] + (byte) 0x19);
								message = message + new String(temp);
								Log.i(TAG, "message = " + message);
							} else if (messageCode[i + 1] == (byte) 0x7E) {
								Log.i(TAG, "case: 0x7e");
								message = message + "4";
								byte[] temp;
								temp = new byte[] { (byte) 0xE1, (byte) 0xB4, (byte) 0x80 };
								temp[2] = (byte) (temp[2] + (byte) 0x1C);
								message = message + new String(temp);
								Log.i(TAG, "message = " + message);
							} else if (messageCode[i + 1] == (byte) 0x7D) {
								Log.i(TAG, "case: 0x7d");
								message = message + "9";
								byte[] temp;
								temp = new byte[] { (byte) 0xE1, (byte) 0xB4, (byte) 0x80 };
								temp[2] = (byte) (temp[2] + (byte) 0x19);
								message = message + new String(temp);
								Log.i(TAG, "message = " + message);
							} else if (messageCode[i + 1] == (byte) 0x23) {
								Log.i(TAG, "case: 0x23. Removed Paper Icon");
								byte[] temp;
								temp = new byte[] { (byte) 0xE1, (byte) 0xB4, (byte) 0x80 };
								temp[2] = (byte) (temp[2] + (byte) 0x17);
								message = message + new String(temp);
								Log.i(TAG, "message = " + message);
							} else if (messageCode[i + 1] == (byte) 0x24) {
								Log.i(TAG, "case: 0x23. Removed Paper Icon");
								byte[] temp;
								temp = new byte[] { (byte) 0xE1, (byte) 0xB4, (byte) 0x80 };
								temp[2] = (byte) (temp[2] + (byte) 0x18);
								message = message + new String(temp);
								Log.i(TAG, "message = " + message);
							} else if (messageCode[i + 1] == (byte) 0x35) {
								Log.i(TAG, "case: 0x35");
								byte[] temp;
								temp = new byte[] { (byte) 0xE1, (byte) 0xB4, (byte) 0x80 };
								temp[2] = (byte) (temp[2] + (byte) 0x1D);
								message = message + new String(temp);
								Log.i(TAG, "message = " + message);
							} else if (messageCode[i + 1] == (byte) 0x54) {
								Log.i(TAG, "case: 0x54");
								byte[] temp;
								temp = new byte[] { (byte) 0xE1, (byte) 0xB4, (byte) 0x80 };
								temp[2] = (byte) (temp[2] + (byte) 0x09);
								message = message + new String(temp);
								Log.i(TAG, "message = " + message);
							} else if (messageCode[i + 1] == (byte) 0x28) {
								Log.i(TAG, "case: 0x28");
								// From here the cases emit only a digit string with no built
								// sequence.
								message = message + "10";
								Log.i(TAG, "message = " + message);
							} else if (messageCode[i + 1] == (byte) 0x2A) {
								Log.i(TAG, "case: 0x2a");
								message = message + "11";
								Log.i(TAG, "message = " + message);
							} else if (messageCode[i + 1] == (byte) 0x7B) {
								Log.i(TAG, "case: 0x7b");
								message = message + "12";
								Log.i(TAG, "message = " + message);
							} else if (messageCode[i + 1] == (byte) 0x2B) {
								Log.i(TAG, "case: 0x2b");
								message = message + "13";
								Log.i(TAG, "message = " + message);
							} else if (messageCode[i + 1] == (byte) 0x2C) {
								Log.i(TAG, "case: 0x2c");
								message = message + "14";
								Log.i(TAG, "message = " + message);
							} else if (messageCode[i + 1] == (byte) 0x2D) {
								Log.i(TAG, "case: 0x2d");
								message = message + "15";
								Log.i(TAG, "message = " + message);
							} else if (messageCode[i + 1] == (byte) 0x2E) {
								Log.i(TAG, "case: 0x2e");
								message = message + "17";
								Log.i(TAG, "message = " + message);
							} else if (messageCode[i + 1] == (byte) 0x7C) {
								Log.i(TAG, "case: 0x7c");
								message = message + "18";
								Log.i(TAG, "message = " + message);
							}
							// As with 0x1E, an unlisted second byte after 0x1F is consumed without
							// output.
							i += 2;
						} else {
							i++;
						}
					} else if (messageCode[i] == 0x19 && normalBuf_Judg[i]) {
						Log.i(TAG, "hit:0x19 normalBufSize:" + normalBufSize);
						if (normalBufSize > 0) {
							byte[] normalBuf = new byte[normalBufSize];
							for (int j = 0; j < normalBufSize; j++) {
								normalBuf[j] = messageCode[i - normalBufSize + j];
							}
							message = message + StringGWtoUTF8(normalBuf, charsetName, isIDSpecified);
							normalBufSize = 0;
						}
						if (i + 1 < messageCode.length) {
							// 外字である( 0x19 )とjavaは認識できないため通常化
							if (messageCode[i + 1] == (byte) 0x8F) {
								Log.i(TAG, "case: 0x8f");
								message = message + "13";
								// Only second byte 0x8F produces text; it is a fixed sequence with
								// no offset, decoded with the default charset.
								message = message + (new String(new byte[] { (byte) 0xE2, (byte) 0x85, (byte) 0x96,}));
								Log.i(TAG, "message = " + message);
							}
							i += 2;
						} else {
							i++;
						}
					} else { // 通常文字
						// Plain bytes, and marker bytes whose flag was cleared, only grow the
						// pending run; the run is decoded at the next flagged marker or at the
						// end.
						normalBufSize++;
						i++;
						// The run is flushed only when the array ends on a plain byte; a run
						// ending before a marker was already flushed in that marker's branch.
						if (i == messageCode.length) {
							byte[] normalBuf = new byte[normalBufSize];
							for (int j = 0; j < normalBufSize; j++) {
								normalBuf[j] = messageCode[i - normalBufSize + j];
							}
							message = message + StringGWtoUTF8(normalBuf, charsetName, isIDSpecified);
							normalBufSize = 0;
						}
					}
				}
			}

			if (true == message.contains(FAX_FEE_SJIS)) {
				// The regex literal needs the backslash escaped twice, once for Java and once for
				// the regex, so it matches the single backslash that contains checked for.
				String newMessage = message.replaceAll("ﾘｮｳｷﾝ \\\\", FAX_FEE_UTF8);
				Log.i(TAG, "message include FAX_FEE_SJIS message:" + message + " -> " + newMessage);
				message = newMessage;
			}
		}

		// Ideographic space followed by a full-width colon; runs on every path, including the FAX
		// replacement.
		String suffix = "　：";
		if (message.endsWith(suffix)) {
			Log.i(TAG, "endsWith. message = " + message);
			int replacePos = 0;
			char bufChar;

			// "..　："の２文字前となる“　”のpositionから前方へ空白以外の文字を探す
			for (int j = message.length() - 2; 0 <= j; j--) {
				Log.i(TAG, "" + message.charAt(j));
				bufChar = message.charAt(j);
				if (bufChar != '　') {
					replacePos = j;
					break;
				} else {
					Log.i(TAG, "same as space");
				}
			}
			message = message.substring(0, replacePos + 1);
			message = message + "：";
		}

		return message;
	}

	// GB2312でIDが指定されていない場合はGB18030ローカル変換、それ以外は文字セット名で変換する
	private static String StringGWtoUTF8(byte[] msg, String charsetName, boolean isIDSpecified)
	{
		String messageCode = "";
		// Matches the pre-scan test, so the same bytes are judged and decoded by the same
		// converter.
		if (isIDSpecified == false && "GB2312".equals(charsetName)) {
			messageCode = ConvertGB18030localtoUTF8.Convert(msg);
		} else {
			try {
				messageCode = new String(msg, charsetName);
			} catch (UnsupportedEncodingException e) {
				// A failed decode only prints the stack trace and returns an empty string, so that
				// piece is silently missing from the message.
				e.printStackTrace();
			}
		}

		return messageCode;
	}
}
