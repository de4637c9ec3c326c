package com.talvozo.fx.common;

import com.talvozo.fx.bean.URLs;

/**
 * FOLDERPATH is not final. PersonaldataActivity appends "currenthead.jpg" to it directly while
 * ImageUtils.loadHead uses new File(folder, name). So it must end with a separator for both to
 * name the same file.
 */
public class StaticVariable {

	/** Where pictures taken for the head and for shares are kept. */
	public static String FOLDERPATH = URLs.FOLDERPATH;
}
