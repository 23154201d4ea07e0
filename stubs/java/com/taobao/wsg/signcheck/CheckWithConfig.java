// Stand-in for the vendor security SDK, which no registry serves: AES-GCM encryption with a 128-bit
// key made from a key's secret in the configuration file; the random IV leads the encrypted bytes.
package com.taobao.wsg.signcheck;

import com.taobao.a.b;
import com.taobao.wsgsvr.WsgException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CheckWithConfig
{
	private static final int			IV_LENGTH	= 12;
	private static final SecureRandom	RANDOM		= new SecureRandom();

	private final b						cfg;

	public CheckWithConfig(String cfgPath) throws WsgException
	{
		cfg = b.a(cfgPath);
		if (cfg == null)
		{
			throw new WsgException(WsgException.ErrorCode.ErrNoCfgLoaded);
		}
	}

	private Cipher cipher(int mode, String jaqKey, byte[] iv) throws GeneralSecurityException
	{
		String secret = cfg.d(jaqKey);
		if (secret == null)
		{
			throw new InvalidKeyException("Unknown key " + jaqKey);
		}
		byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8)), 16);

		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv, 0, IV_LENGTH));
		return cipher;
	}

	public byte[] encrypt(byte[] input, String jaqKey) throws GeneralSecurityException
	{
		byte[] iv = new byte[IV_LENGTH];
		RANDOM.nextBytes(iv);
		byte[] sealed = cipher(Cipher.ENCRYPT_MODE, jaqKey, iv).doFinal(input);

		byte[] output = Arrays.copyOf(iv, IV_LENGTH + sealed.length);
		System.arraycopy(sealed, 0, output, IV_LENGTH, sealed.length);
		return output;
	}

	public String encrypt(String input, String jaqKey) throws GeneralSecurityException
	{
		return Base64.getEncoder().encodeToString(encrypt(input.getBytes(StandardCharsets.UTF_8), jaqKey));
	}

	public byte[] decrypt(byte[] input, String jaqKey) throws GeneralSecurityException
	{
		return cipher(Cipher.DECRYPT_MODE, jaqKey, input).doFinal(input, IV_LENGTH, input.length - IV_LENGTH);
	}
}
