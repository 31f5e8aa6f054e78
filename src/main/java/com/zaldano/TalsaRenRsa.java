package com.zaldano;

import android.content.Context;
import android.util.Base64;

import com.talsaren.android.utils.TalsaRenExceptionUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts with the app's RSA public key (the asset rsa_public_key.pem); the SDK server holds the
 * private key.
 */
public class TalsaRenRsa {
	private static final String PUBLIC_KEY_ASSET = "rsa_public_key.pem";
	private static PublicKey publicKey;

	/** The text encrypted with RSA/ECB/PKCS1Padding, as Base64 text; null when it can't be. */
	public static String rsaEncrypt(Context context, String text) {
		try {
			// PKCS#1 v1.5 padding takes 11 bytes, so the UTF-8 text must fit the key size less 11:
			// at most 245 bytes for a 2048-bit key. Longer text fails and gives null.
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, publicKey(context));
			return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			TalsaRenExceptionUtil.handle(e);
			// Any failure, from a missing asset to over-long text, gives null rather than
			// throwing.
			return null;
		}
	}

	/**
	 * Synchronized so the asset is read and parsed once; the key is then kept for the life of the
	 * process.
	 */
	private static synchronized PublicKey publicKey(Context context) throws Exception {
		if (publicKey == null) {
			InputStream in = context.getAssets().open(PUBLIC_KEY_ASSET);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			for (int n; (n = in.read(buf)) != -1;) {
				bytes.write(buf, 0, n);
			}
			in.close();
			// Drops the BEGIN and END lines; Base64.DEFAULT decoding skips the line breaks left in
			// the body.
			String pem = bytes.toString("UTF-8").replaceAll("-----[A-Z ]+-----", "");
			publicKey = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(pem, Base64.DEFAULT)));
		}
		return publicKey;
	}
}
