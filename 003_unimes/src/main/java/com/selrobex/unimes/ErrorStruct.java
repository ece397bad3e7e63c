package com.selrobex.unimes;

/**
 * Error result with a numeric code and text. Methods here return null instead of an instance on
 * success.
 */
class ErrorStruct {
    public int errCode;
    public String errDescription;

    public ErrorStruct(int code, String desc){
        errCode = code;
        errDescription = desc;
    }
}
