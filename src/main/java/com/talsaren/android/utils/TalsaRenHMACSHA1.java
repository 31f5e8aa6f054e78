/*
 * Computes HMAC-SHA1 signatures and returns them as Base64 text. computeHmac hashes a string with
 * a key. createTwitterSignature first builds a signing base string from the method, URL and sorted
 * parameters, then passes it to computeHmac. It returns an empty string on null parameters or on
 * any exception it catches.
 */
package com.talsaren.android.utils;

import android.util.Log;

import com.talsaren.android.googleinapp.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class TalsaRenHMACSHA1 {

	private static final String TAG = "LemonGameHMACSHA1";

	public static String computeHmac(String baseString, String key)
			throws NoSuchAlgorithmException, InvalidKeyException,
			IllegalStateException, UnsupportedEncodingException {
		Mac mac = Mac.getInstance("HmacSHA1");
		// The key and the text are both turned into bytes with the platform default charset.
		SecretKeySpec secret = new SecretKeySpec(key.getBytes(), mac.getAlgorithm());
		mac.init(secret);
		byte[] digest = mac.doFinal(baseString.getBytes());
		return Base64.encode(digest);
	}

	/**
	 * Builds an OAuth 1.0 style signature: the sorted, URL-encoded parameters are joined as
	 * "k=v&k=v", then "METHOD&url&params" is encoded again before hashing.
	 */
	public static String createTwitterSignature(String httpMethod, String requestUrl, HashMap<String, String> signParams, String signKey) {

		// It stays "" both for null signParams and after any caught exception, so the return value
		// alone does not tell the two apart.
		String twitterSignature = "";

		if(signParams == null) {
			twitterSignature = "";
		} else {
			StringBuilder baseParams = new StringBuilder();
			Set<String> keySet = signParams.keySet();
			List<String> keyList = new ArrayList<String>();
			keyList.addAll(keySet);
			// Natural String order puts uppercase before lowercase, and it makes the same map
			// always yield the same base string whatever the HashMap iteration order.
			Collections.sort(keyList);
			try {
				for (int i = 0; i < keyList.size(); i++) {
					String curKey = keyList.get(i);
					String curValue =  signParams.get(curKey);
					// Every value must be non-null, because URLEncoder.encode throws
					// NullPointerException on null and none of the catches below handle it.
					baseParams.append(URLEncoder.encode(curKey, "UTF-8") + "=" + URLEncoder.encode(curValue, "UTF-8"));
					// Adds a separator between pairs but not after the last one, so {b=2, a=1}
					// becomes "a=1&b=2".
					if(i != keyList.size() -1) {
						baseParams.append("&");
					}
				}
				String baseParamsString = baseParams.toString();
				// The joined parameters are encoded again, so "a=1&b=2" enters the base string as
				// "a%3D1%26b%3D2", and "POST" stays "POST".
				String signBaseString = URLEncoder.encode(httpMethod, "UTF-8")+ "&" + URLEncoder.encode(requestUrl, "UTF-8") + "&" + URLEncoder.encode(baseParamsString, "UTF-8");
				Log.i(TAG, "signature baseparams = "+ baseParams.toString());
				twitterSignature = computeHmac(signBaseString, signKey);
				Log.i(TAG, "signature result = "+ twitterSignature);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
		return twitterSignature;
	}
}
