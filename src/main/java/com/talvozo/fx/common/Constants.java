package com.talvozo.fx.common;

/**
 * Holds only static values; nothing here is built at run time.
 */
public class Constants {

	/** The app's id at WeChat pay. */
	public static final String WXAPP_ID = "wxfx_app";
}
