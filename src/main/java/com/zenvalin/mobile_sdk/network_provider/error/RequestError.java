/*
 * Holds an error body that Gson fills from the server's JSON, mapping the keys code, detail and
 * title onto the three fields; the getters and setters only read and write them.
 */
package com.zenvalin.mobile_sdk.network_provider.error;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * This model class will store the request error information returned by the server.
 */
public class RequestError
{
    /**
     * Integer rather than int, so a body without a code leaves it null instead of zero.
     */
    @SerializedName("code")
    @Expose
    private Integer _code;

    @SerializedName("detail")
    @Expose
    private String _detail;

    @SerializedName("title")
    @Expose
    private String _title;

    public Integer getCode()
    {
        return _code;
    }

    public void setCode(Integer code)
    {
        this._code = code;
    }

    public String getDetail()
    {
        return _detail;
    }

    public void setDetail(String detail)
    {
        this._detail = detail;
    }

    public String getTitle()
    {
        return _title;
    }

    public void setTitle(String title)
    {
        this._title = title;
    }

}
