package jp.co.velralio.advop.banner.util;

import android.media.AudioManager;
import android.media.ToneGenerator;
import android.util.Log;

/**
 * Tones come from one shared generator on the system stream at volume 100, the maximum
 * ToneGenerator accepts.
 */
public class SoundGenerator {
	private static final String TAG = Tag.PREFIX + SoundGenerator.class.getSimpleName();

	/**
	 * These values are passed unchanged to ToneGenerator.startTone as tone types.
	 */
	public static final int INPUT_CONFIRM	= 107;
	public static final int INVALIDITY		= 108;
	public static final int ORIGINATION		= 109;
	public static final int NORMAL_FINISH	= 110;
	public static final int PREPARE_FINISH	= 111;
	public static final int SICKLY_WARNING1	= 112;
	public static final int SICKLY_WARNING2	= 113;
	public static final int SICKLY_WARNING3	= 114;
	public static final int HARD_WARNING	= 115;

	static ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, 100);

	//-----------------------------------------------------------
	/**
	 * Generate Sound End of Input.
	 *
	 * @param	None
	 * @return	None
	 */
	public static void soundInput() {
		soundTone(INPUT_CONFIRM);
	}

	/**
	 * Generate Sound Invalidity.
	 *
	 * @param	None
	 * @return	None
	 */
	public static void soundInvalidity() {
		soundTone(INVALIDITY);
	}

	/**
	 * Generate Sound At Origination.
	 *
	 * @param	None
	 * @return	None
	 */
	public static void soundOrigination() {
		soundTone(ORIGINATION);
	}

	/**
	 * Generate Sound Normal End of Processing
	 *
	 * @param	None
	 * @return	None
	 */
	public static void soundNormalFinish() {
		soundTone(NORMAL_FINISH);
	}

	/**
	 * Generate Sound End of Preparation
	 *
	 * @param	None
	 * @return	None
	 */
    public static void soundPrepareFinish() {
    	soundTone(PREPARE_FINISH);
    }

    /**
     * Generate Sound Sickly Warning Level 1
     *
     * @param	None
     * @return	None
     */
    public static void soundSicklyWarning1() {
    	soundTone(SICKLY_WARNING1);
	}

    /**
     * Generate Sound Sickly Warning Level 2
     *
     * @param	None
     * @return	None
     */
    public static void soundSicklyWarning2() {
    	soundTone(SICKLY_WARNING2);
	}

    /**
     * Generate Sound Sickly Warning Level 3
     *
     * @param	None
     * @return	None
     */
    public static void soundSicklyWarning3() {
    	soundTone(SICKLY_WARNING3);
	}

    /**
     * Generate Sound Hard Warning
     *
     * @param	None
     * @return	None
     */
    public static void soundHardWarning() {
    	soundTone(HARD_WARNING);
	}

    /**
     * Execute play sound.
     *
     * @param	int type
     * @return	None
     */
    private static void soundTone(int sound) {
    	// startTone returns false when the tone cannot be played; the result is only logged, and
    	// callers get no indication.
    	boolean result = toneGenerator.startTone(sound);
    	Log.i(TAG, "Tone Type " + sound + "  = " + result);
    }
}
