/*
 * Reads and writes the signed-in user's profile and delivery-address fields as strings in one
 * private SharedPreferences file named "user", plus a boolean flag for a head picture kept on the
 * device. Every string getter returns "0" for a key never written, and screens such as
 * PersonaldataActivity compare against that to show placeholders. The enum holds no fields of its
 * own, so all state lives in the preferences file.
 */
package com.talvozo.fx.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user, kept in SharedPreferences; a value never set reads as "0".
 */
public enum SPUtil {
	/**
	 * The only constant; callers reach every method through SPUtil.instance.
	 */
	instance;

	private static final String NAME = "user";

	private String get(Context context, String key) {
		// The preferences are looked up by name on each call, so a value written by any other
		// caller of this file shows up at once.
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, "0");
	}

	private void set(Context context, String key, String value) {
		// commit() writes to disk before returning, so a read right after, even from another
		// activity, sees the new value; it blocks the calling thread meanwhile.
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public String getUserId(Context context) { return get(context, "id"); }
	public void setUserId(Context context, String value) { set(context, "id", value); }
	public String getUserPhone(Context context) { return get(context, "phone"); }
	public void setUserPhone(Context context, String value) { set(context, "phone", value); }
	public String getUserMoney(Context context) { return get(context, "money"); }
	public void setUserMoney(Context context, String value) { set(context, "money", value); }
	public String getUserNickname(Context context) { return get(context, "nickname"); }
	public void setUserNickname(Context context, String value) { set(context, "nickname", value); }
	public String getUserCode(Context context) { return get(context, "code"); }
	public void setUserCode(Context context, String value) { set(context, "code", value); }
	public String getUserHeadIcon(Context context) { return get(context, "headicon"); }
	public void setUserHeadIcon(Context context, String value) { set(context, "headicon", value); }
	public String getUserIP(Context context) { return get(context, "ip"); }
	public void setUserIP(Context context, String value) { set(context, "ip", value); }
	public String getAddname(Context context) { return get(context, "addname"); }
	public void setAddname(Context context, String value) { set(context, "addname", value); }
	public String getAddphone(Context context) { return get(context, "addphone"); }
	public void setAddphone(Context context, String value) { set(context, "addphone", value); }
	public String getAddinfo(Context context) { return get(context, "addinfo"); }
	public void setAddinfo(Context context, String value) { set(context, "addinfo", value); }
	public String getAddcode(Context context) { return get(context, "addcode"); }
	public void setAddcode(Context context, String value) { set(context, "addcode", value); }

	/** Whether the head picture was set on this device (StaticVariable.FOLDERPATH/currenthead.jpg). */
	public boolean getIfSetHead(Context context) {
		// Defaults to false, so on a fresh install PersonaldataActivity falls back to the stored
		// headicon path instead of the local file.
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getBoolean("ifsethead", false);
	}

	public void setIfSetHead(Context context, boolean value) {
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putBoolean("ifsethead", value).commit();
	}
}
