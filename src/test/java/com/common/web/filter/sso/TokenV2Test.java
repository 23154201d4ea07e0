/*
 * Tests TokenV2's text form. A token written with toSerializeString reads back with every field
 * and a matching sign. Text that is changed after signing, or empty, is refused. The eleven-field
 * pipe form of the older token is read into a TokenV2.
 */
package com.common.web.filter.sso;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TokenV2Test
{
	private static TokenV2 newToken()
	{
		// Fixed timestamps keep the written text independent of the clock.
		TokenV2 token = new TokenV2();
		token.setAccountId(42L);
		token.setDid("abc123");
		token.setDid2(77L);
		token.setClientType(3);
		token.setGenerateTimestamp(1700000000000L);
		token.setExpireTimestamp(1800000000000L);
		return token;
	}

	@Test
	void writtenTokenReadsBack()
	{
		TokenV2 token = TokenV2.valueOf(newToken().toSerializeString());

		// The token read back carries V20180808, although newToken sets no version.
		assertEquals(TokenV2.V20180808, token.getVersion());
		assertEquals(42L, token.getAccountId());
		assertEquals("abc123", token.getDid());
		assertEquals(77L, token.getDid2());
		assertEquals(3, token.getClientType());
		assertEquals(1700000000000L, token.getGenerateTimestamp());
		assertEquals(1800000000000L, token.getExpireTimestamp());
		// The sign stored in the text equals the sign computed again from the fields that were
		// read.
		assertEquals(token.sign(), token.getSign());
		// dump(false) lists the fields as NAME=value between pipes.
		assertTrue(token.dump(false).contains("|ACCOUNT_ID=42|"), token.dump(false));
		assertTrue(token.dump(false).contains("|DID=abc123|"), token.dump(false));
	}

	@Test
	void changedOrEmptyTextIsRefused()
	{
		// Changing account 42 to 43 between its #=# and #&# marks leaves the sign stale, so
		// reading must fail.
		String text = newToken().toSerializeString().replace("#=#42#&#", "#=#43#&#");
		IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> TokenV2.valueOf(text));
		assertTrue(e.getMessage().contains("Invalid Sign"));
		// Empty text is refused with an exception, unlike the short legacy text below, which gives
		// null.
		assertThrows(IllegalArgumentException.class, () -> TokenV2.valueOf(""));
	}

	@Test
	void legacyTextBecomesTokenV2()
	{
		// Eleven pipe fields in the legacy order: version, sign, two timestamps, client type,
		// login type, echo string, account, device id, second device id and user properties.
		TokenV2 token = TokenV2.valueOf("20170905|123|1700000000000|1800000000000|1|2|echo|42|abc|77|5");

		assertEquals(TokenV2.V20170905, token.getVersion());
		assertEquals(123L, token.getSign());
		assertEquals(1700000000000L, token.getGenerateTimestamp());
		assertEquals(1800000000000L, token.getExpireTimestamp());
		assertEquals(1, token.getClientType());
		assertEquals(2, token.getLoginType());
		assertEquals("echo", token.getEchoStr());
		assertEquals(42L, token.getAccountId());
		assertEquals("abc", token.getDid());
		assertEquals(77L, token.getDid2());
		assertEquals(5L, token.getUserProps());
		// The legacy form has no sub-account, so that field stays null.
		assertNull(token.getSubAccountId());

		// Too few fields, or a sign that is not a number, give null, as TokenV1 does.
		assertNull(TokenV2.valueOf("20170905|123|1700000000000"));
		assertNull(TokenV2.valueOf("20170905|x|1700000000000|1800000000000|1|2|echo|42|abc|77|5"));
	}
}
