/*
 * Builds and reads compact error strings of the form device.timestamp.retCode.errCode:description.
 * buildErrMsg encodes the hex device id and the current time in seconds into base 62. It looks the
 * description up in configuration by language and codes, and the setResponse overloads copy the
 * codes and that string onto a response. parseErrMsg and dump reverse the first four dot-separated
 * fields into a readable key/value listing.
 */
package com.common.web.tools;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.valor.mfc.vms.api.model.common.response.ResponseStatus;
import com.valor.mfc.vms.common.tools.type.DateTimeTools;

import common.base.tools.encrypt.Base62Tools;
import common.config.tools.config.ConfigTools3;
import common.web.tools.http.model.response.WebApiBaseResponse;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class ErrorMsgBuilder {
  private static final Long CONST_XOR = 10001311l;

  /**
   * Reads the id as a hexadecimal long and XORs it with CONST_XOR before base-62 encoding. Null,
   * empty or non-hex input yields "na".
   */
  public static String encodeDeviceId(String deviceId) {
    try {
      if (Strings.isNullOrEmpty(deviceId)) return "na";

      long didValue = Long.valueOf(deviceId, 16);
      return Base62Tools.longToBase62(didValue ^ CONST_XOR);
    } catch (Exception e) {
      return "na";
    }
  }

  /**
   * Reverses encodeDeviceId, since XOR with the same constant undoes itself. The result is
   * lowercase hex without leading zeros.
   */
  public static String decodeDeviceId(String encodeDeviceId) {
    long encodedValue = Base62Tools.base62ToLong(encodeDeviceId);
    return Long.toHexString(encodedValue ^ CONST_XOR);
  }

  /**
   * Encodes whole seconds, not milliseconds, so decodeTimestamp must multiply by 1000.
   */
  public static String encodeTimestamp() {
    try {
      return Base62Tools.longToBase62(System.currentTimeMillis() / 1000l);
    } catch (Exception e) {
      return "na";
    }
  }

  public static String decodeTimestamp(String encodeTimestamp) {
    long ts = Base62Tools.base62ToLong(encodeTimestamp);
    return DateTimeTools.datetimeToString(new Date(ts * 1000l));
  }

  /**
   * Falls back in four steps: the configured text for the chosen language, then the English text,
   * then defaultMsg, then "na". For example, ("PT", did, 3, 7, null) tries "pt.3.7", then
   * "en.3.7", and yields "<did>.<ts>.3.7:na" if neither key is set.
   */
  public static String buildErrMsg(
      String language, String deviceId, int retCode, int errCode, String defaultMsg
  ) {
    String langCode = Strings.nullToEmpty(language).toLowerCase();

    // A null language or any value other than pt or es falls back to en.
    if (langCode.equalsIgnoreCase("pt")) langCode = "pt";
    else if (langCode.equalsIgnoreCase("es")) langCode = "es";
    else langCode = "en";

    String configKey = String.format("%s.%s.%s", langCode, retCode, errCode);
    String configEnKey = String.format("%s.%s.%s", "en", retCode, errCode);
    String errDesc = ConfigTools3.getString(configKey);
    if (Strings.isNullOrEmpty(errDesc) && !"en".equalsIgnoreCase(langCode)) {
      errDesc = ConfigTools3.getString(configEnKey);
    }

    if (Strings.isNullOrEmpty(errDesc) && !Strings.isNullOrEmpty(defaultMsg)) {
      errDesc = defaultMsg;
    }

    if (Strings.isNullOrEmpty(errDesc))
      errDesc = "na";

    return String.format("%s.%s.%s.%s:%s",
        encodeDeviceId(deviceId),
        encodeTimestamp(),
        retCode,
        errCode,
        errDesc);
  }

  public static Map<String, String> parseErrMsg(String errorMsg) {
    Map<String, String> elementMap = Maps.newLinkedHashMap();

    if (Strings.isNullOrEmpty(errorMsg))
      return elementMap;

    // A description that contains dots splits into extra segments. The loop only reads indexes 0
    // to 3, so those extra segments are ignored.
    List<String> elementList = Splitter.on(".").splitToList(errorMsg);
    if (elementList.isEmpty())
      return elementMap;

    String deviceId = "";
    String ts = "";
    // The -1 defaults remain when the message has fewer than three or four segments.
    int retCode = -1;
    int errCode = -1;
    for (int i = 0; i < elementList.size(); i++) {
      String value = elementList.get(i);
      if (i == 0) deviceId = decodeDeviceId(value);
      if (i == 1) ts = decodeTimestamp(value);
      if (i == 2) retCode = Integer.parseInt(value);
      // the error number is followed by ":" and the description
      if (i == 3) errCode = Integer.parseInt(Splitter.on(":").split(value).iterator().next());
    }

    elementMap.put("Device Id", deviceId);
    elementMap.put("Timestamp", ts);
    elementMap.put("Module", retCode + "");
    elementMap.put("Error No", errCode + "");

    // The English text is looked up only for positive codes. Zero or missing codes leave out
    // "Error Message".
    if (retCode > 0 && errCode > 0) {
      String enErrMsg = ConfigTools3.getString(String.format("en.%s.%s", retCode, errCode));
      if (!Strings.isNullOrEmpty(enErrMsg)) elementMap.put("Error Message", enErrMsg);
    }

    return elementMap;
  }

  public static String dump(String errMsg) {
    Map<String, String> errInfo = parseErrMsg(errMsg);

    StringBuilder sb = new StringBuilder();
    sb.append("\n*******************************\n");
    // Keeps the insertion order of the LinkedHashMap from parseErrMsg, one "key : value" per line.
    sb.append(Joiner.on("\n").withKeyValueSeparator(" : ").join(errInfo));
    sb.append("\n*******************************\n");

    return sb.toString();
  }

  /**
   * The same steps are used for both response types, so both end up with matching codes and
   * message.
   */
  public static void setResponse(ResponseStatus response,
                                 String language, String did, int retCode, int errCode,
                                 String defaultMsg) {
    response.setRetCode(retCode);
    response.setErrCode(errCode);
    response.setMessage(buildErrMsg(language, did, retCode, errCode, defaultMsg));
  }

  public static void setResponse(WebApiBaseResponse response,
                                 String language, String did, int retCode, int errCode,
                                 String defaultMsg) {
    response.setRetCode(retCode);
    response.setErrCode(errCode);
    response.setMessage(buildErrMsg(language, did, retCode, errCode, defaultMsg));
  }
}
