/*
 * Status codes with fixed messages, each constant pairing a numeric code with its text. A static
 * map from code to constant is filled once at class load, and getType looks codes up there,
 * returning null for any code not listed, such as 300.
 */
package com.zenvalin.mobile_sdk.input.audio.rtsp.io;

import java.util.HashMap;

public enum RtspExceptionType
{
	OK   ( 200, "OK" ),
	BAD_REQUEST   ( 400, "Bad Request" ),
	UNAUTHORIZED  ( 401, "Unauthorized" ),
	NOT_FOUND	  ( 404, "Not Found" ),
	GONE          ( 410, "Gone" ),
	SESSION_NOT_FOUND  	 ( 454, "Session Not Found" ),
	METHOD_NOT_VALID  	 ( 455, "Method Not Valid in This State" ),
	HEADER_NOT_VALID     ( 456, "Header Field Not Valid for Resource" ),
	INVALID_RANGE        ( 457, "Invalid Range" ),
	UNSUPPORTED_TRANSPORT( 461, "Unsupported Transport" ),
	SERVER_ERROR         ( 500, "Error" ), 
	NOT_IMPLEMENTED      ( 501, "Method not implemented" ),
	END_OF_STREAM 		 ( 701, "End of stream" );

	private int    _code;
	private String _message;

	/**
	 * All codes are distinct, so no entry overwrites another.
	 */
	private static HashMap<Integer, RtspExceptionType> map = new HashMap<Integer, RtspExceptionType>();

	static
	{
		for ( RtspExceptionType val : RtspExceptionType.values() )
		{
			map.put( val.getCode(), val );
		}
	}

	RtspExceptionType( int code, String message )
	{
		_code = code;
		_message = message;
	}
	
	public static RtspExceptionType getType( int code )
	{
		return map.get( code );
	}

	public int getCode()
	{
		return _code;
	}

	public String getMessage()
	{
		return _message;
	}
}
