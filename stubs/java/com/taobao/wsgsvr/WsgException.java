// Stand-in for the vendor security SDK, which no registry serves: its checked exception.
package com.taobao.wsgsvr;

public class WsgException extends Exception
{
	public enum ErrorCode
	{
		ErrNoCfgLoaded
	}

	public WsgException(ErrorCode errorCode)
	{
		super(errorCode.name());
	}
}
