/*
 * Declares the broadcast action for a changed resource detail, its two extra keys, and the value
 * naming the language-code resource.
 */
package jp.co.velralio.advop.banner.application;

/**
 * サービスから発行されるブロードキャストメッセージ群
 */
public interface Broadcasts {
	public interface DID_CHANGE_RESOURCE_DETAIL {
		String ACTION = "jp.co.velralio.advop.monitorservice.DID_CHANGE_RESOURCE_DETAIL";

		String KEY_RESOURCE_NAME = "RESOURCE_NAME";
		String KEY_RESOURCE_OBJECT = "RESOURCE_OBJECT";

		String VAL_RESOURCE_NAME_LANG_CODE = "langcode";
	}
}
