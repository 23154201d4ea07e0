/*
 * Adds nothing to ResponseStatus; it carries the same status fields under a second type name.
 */
package common.web.tools.http.model.response;

import com.valor.mfc.vms.api.model.common.response.ResponseStatus;

public class WebApiBaseResponse extends ResponseStatus
{
}
