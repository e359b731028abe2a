/*
 * Implements Cipher by passing strings to the native "pref" library together with an id string and
 * the Android Context. The constructor derives the id from a SHA-256 digest of two fixed strings
 * and only then calls the native init. Because of that order, encode and decode always receive the
 * id that was computed during construction.
 */
package com.fendezo.logic;

import android.content.Context;
import android.text.TextUtils;

import com.elterel.application.Cipher;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PrefCipher implements Cipher{
	
	private static final String SALT = "hwjf23y498hafasd3482";
	private static final String MAC = "01:23:45:67:89:ab";
	
	static {
        System.loadLibrary("pref");
    }
	
	private String mId = null;
	private final Context mContext;
	

	@Override
	public final String encode(String str) {
		return encode(str, mId, mContext);
	}
	
	@Override
	public final String decode(String str) {
		// Empty or null input is returned unchanged, without calling into native code.
		return !TextUtils.isEmpty(str) ? decode(str, mId, mContext) : str;
	}
	
	public PrefCipher(Context ctx) {
		mContext = ctx;
		mId = getMD5Hash(MAC);
		init(mContext);
	}
	
	private String getMD5Hash(String macAddr) {
		String s = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			String code = SALT + macAddr;
			digest.update(code.getBytes());
			byte messageDigest [] = digest.digest();
			StringBuffer hexString = new StringBuffer();
			for (int i=0; i<messageDigest.length; i++)
				hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
			s =  hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// If SHA-256 is unavailable, the id falls back to an empty string rather than null.
		return s!=null?s:"";
	}
	
    private final native void init(Context ctx);
    public native boolean isBeta();
    public native boolean isBetaFinished();
    private final native String encode(String s, String id, Context ctx);
    private final native String decode(String s, String id, Context ctx);    
}
