/*
 * Value object for one RTSP response: status code, CSeq, headers and body, all settable after
 * construction. Equality looks only at CSeq, which lets RtspResponseTracker find a queued response
 * using a stub built from a sequence number alone.
 */
package com.zenvalin.mobile_sdk.media_client.rtsp.core.rtsp;

import com.zenvalin.mobile_sdk.media_client.rtsp.core.Headers;

/**
 * Represents an RTSP response.
 **/
public class RtspResponse {

    private int _code;
    private int _cseq;
    private Headers _headers;
    private String _body;

    /**
     * Used for lookup stubs: code stays 0, and headers and body stay null.
     */
    public RtspResponse(int cseq) {
        _cseq = cseq;
    }

    public RtspResponse(int code, int cseq, Headers headers, String body) {
        this(cseq);
        _code = code;
        _headers = headers;
        _body = body;
    }

    /**
     * Two responses with the same CSeq are equal even if code, headers or body differ; a null
     * argument is never equal.
     */
    public boolean equals(Object o) {
        if (o instanceof RtspResponse && _cseq == ((RtspResponse)o)._cseq) {
            return true;
        }
        return false;
    }

    public String getBody() {
        return _body;
    }

    public int getCode() {
        return _code;
    }

    public int getCseq() {
        return _cseq;
    }

    public Headers getHeaders() {
        return _headers;
    }

    public void setBody(String body) {
        _body = body;
    }

    public void setCode(int code) {
        _code = code;
    }

    public void setCseq(int cseq) {
        _cseq = cseq;
    }

    public void setHeaders(Headers header) {
        _headers = header;
    }

    public String toString() {
        return "RtspResponse{" +
                "code=" + _code +
                ", cseq=" + _cseq +
                ", headers=" + _headers +
                ", body='" + _body + '\'' +
                '}';
    }
}
