/*
 * IOException carrying an RtspExceptionType; the one-argument constructor takes its message from
 * the type, the two-argument one from the caller.
 */
package com.zenvalin.mobile_sdk.input.audio.rtsp.io;

import java.io.IOException;

public class RtspException extends IOException
{
	private static final long serialVersionUID = 1L;

	private RtspExceptionType _type;

	public RtspException( RtspExceptionType type )
	{
		super( type.getMessage() );
		_type = type;
	}

	public RtspExceptionType getType()
	{
		return _type;
	}

	public RtspException( RtspExceptionType type, String message )
	{
		super( message );
		this._type = type;
	}
}
