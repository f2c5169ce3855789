/*
 * Holds the prefix that CertificationStatus and SoundGenerator prepend to their class names to
 * form log tags.
 */
package jp.co.velralio.advop.banner.util;

public class Tag {
	public static final String PREFIX = "BnrServ:";
}
