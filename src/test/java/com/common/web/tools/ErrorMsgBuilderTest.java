/*
 * Tests ErrorMsgBuilder: which description a built message ends with, how the device part at its
 * start is written, how the message parses back into named fields, and how setResponse fills a
 * ResponseStatus and its subclass.
 */
package com.common.web.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valor.mfc.vms.api.model.common.response.ResponseStatus;

import common.web.tools.http.model.response.WebApiBaseResponse;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ErrorMsgBuilderTest
{
	private static String description(String errMsg)
	{
		// Takes the text after the first colon, which in a built message is the description.
		return errMsg.substring(errMsg.indexOf(':') + 1);
	}

	@Test
	void descriptionFallsBackToEnglishThenDefaultThenNa()
	{
		// For the known code 200 the English description is used for en, and also for PT and fr,
		// whether or not a default text is given.
		assertEquals("No token was given", description(ErrorMsgBuilder.buildErrMsg("en", "abc", 2, 200, "dflt")));
		assertEquals("No token was given", description(ErrorMsgBuilder.buildErrMsg("PT", "abc", 2, 200, "dflt")));
		assertEquals("No token was given", description(ErrorMsgBuilder.buildErrMsg("fr", "abc", 2, 200, null)));
		// The unknown code 999 falls back to the given default, and with an empty default to na.
		assertEquals("dflt", description(ErrorMsgBuilder.buildErrMsg("es", "abc", 2, 999, "dflt")));
		assertEquals("na", description(ErrorMsgBuilder.buildErrMsg("en", "abc", 2, 999, "")));
	}

	@Test
	void emptyOrNonHexDeviceGivesNa()
	{
		// An empty device id, or one with letters that are not hex as in xyz, is written as na.
		assertTrue(ErrorMsgBuilder.buildErrMsg("en", "", 2, 200, null).startsWith("na."));
		assertTrue(ErrorMsgBuilder.buildErrMsg("en", "xyz", 2, 200, null).startsWith("na."));
	}

	@Test
	void builtMessageParsesBack() throws Exception
	{
		// es with code 201 also gives the English description, as the parsed Error Message shows.
		String errMsg = ErrorMsgBuilder.buildErrMsg("es", "abc123", 2, 201, null);
		Map<String, String> parsed = ErrorMsgBuilder.parseErrMsg(errMsg);

		assertEquals("abc123", parsed.get("Device Id"));
		// The timestamp comes back as yyyy-MM-dd HH:mm:ss text and must lie within five seconds of
		// now.
		long time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(parsed.get("Timestamp")).getTime();
		assertTrue(Math.abs(System.currentTimeMillis() - time) < 5000, parsed.get("Timestamp"));
		assertEquals("2", parsed.get("Module"));
		assertEquals("201", parsed.get("Error No"));
		assertEquals("The token can't be decrypted", parsed.get("Error Message"));
		// dump lays the fields out as Name : value.
		assertTrue(ErrorMsgBuilder.dump(errMsg).contains("Error Message : The token can't be decrypted"));
	}

	@Test
	void setResponseFillsBothResponseTypes()
	{
		ResponseStatus status = new ResponseStatus();
		// A null default is accepted for a known code such as 208.
		ErrorMsgBuilder.setResponse(status, "en", "abc", 2, 208, null);
		WebApiBaseResponse webResponse = new WebApiBaseResponse();
		ErrorMsgBuilder.setResponse(webResponse, "en", "abc", 2, 208, null);

		for (ResponseStatus response : List.of(status, webResponse))
		{
			assertEquals(2, response.getRetCode());
			assertEquals(208, response.getErrCode());
			// Both types get retCode 2, errCode 208 and the built message, so setResponse works on
			// any ResponseStatus.
			assertTrue(response.getMessage().endsWith(".2.208:The token can't be read"), response.getMessage());
		}
	}
}
