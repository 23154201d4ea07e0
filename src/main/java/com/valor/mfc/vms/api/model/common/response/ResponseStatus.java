/*
 * Mutable response status made of a return code, an error code and a message, each set and read
 * through plain accessors; the codes read 0 and the message null until set.
 */
package com.valor.mfc.vms.api.model.common.response;

public class ResponseStatus
{
	private int		retCode;
	private int		errCode;
	private String	message;

	public int getRetCode()
	{
		return retCode;
	}

	public void setRetCode(int retCode)
	{
		this.retCode = retCode;
	}

	public int getErrCode()
	{
		return errCode;
	}

	public void setErrCode(int errCode)
	{
		this.errCode = errCode;
	}

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}
}
