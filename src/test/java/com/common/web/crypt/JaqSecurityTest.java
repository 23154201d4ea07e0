/*
 * Tests JaqSecurity's one-time initialisation, its encrypt and decrypt round trip, and its
 * signature check with the key named sample. @BeforeAll first calls init with a file that does not
 * exist and keeps the refusal, then initialises from stubs/jaq.cfg, so every test runs against an
 * initialised JaqSecurity.
 */
package com.common.web.crypt;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// JaqSecurity is initialised once per JVM; surefire gives each test class a JVM of its own.
class JaqSecurityTest
{
	private static final String				KEY	= "sample";

	private static IllegalStateException	missingCfgFailure;

	@BeforeAll
	static void init()
	{
		// The failing call has to come first, because after a successful init any further call is
		// refused as a repeat, and the missing-file case could then not be observed.
		missingCfgFailure = assertThrows(IllegalStateException.class, () -> JaqSecurity.init("stubs/missing.cfg"));
		JaqSecurity.init("stubs/jaq.cfg");
	}

	@Test
	void initIsRefusedForMissingFileAndTheSecondTime()
	{
		assertTrue(missingCfgFailure.getMessage().contains("stubs/missing.cfg"), missingCfgFailure.getMessage());
		// A second init after a successful one is refused with the same exception type.
		assertThrows(IllegalStateException.class, () -> JaqSecurity.init("stubs/jaq.cfg"));
	}

	@Test
	void encryptThenDecryptGivesInputBack()
	{
		byte[] input = "some bytes".getBytes(StandardCharsets.UTF_8);
		assertArrayEquals(input, JaqSecurity.decrypt(JaqSecurity.encrypt(input, KEY), KEY));

		String text = JaqSecurity.encrypt("some text", KEY);
		// The String form of encrypt returns Base64 text, so it is decoded before being handed to
		// the byte-level decrypt.
		assertEquals("some text", new String(JaqSecurity.decrypt(Base64.getDecoder().decode(text), KEY), StandardCharsets.UTF_8));

		// Bytes that were never encrypted give null rather than an exception.
		assertNull(JaqSecurity.decrypt(input, KEY));
	}

	@Test
	void checkSignAcceptsOnlyTheSignedInput()
	{
		String sign = JaqSecurity.sign("message", KEY);
		assertTrue(JaqSecurity.checkSign("message", KEY, sign));
		assertFalse(JaqSecurity.checkSign("message2", KEY, sign));
		// Dropping the first character and appending 0 keeps the length but changes the signature,
		// which must then fail.
		assertFalse(JaqSecurity.checkSign("message", KEY, sign.substring(1) + "0"));
	}
}
