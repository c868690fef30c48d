package com.zenvalin.mobile_sdk.media_client.media;

/**
 * Used as a general summary for media formats. It is basically used as a base class for all other
 * media formats.
 *
 */
public class FormatInfo
{
}
