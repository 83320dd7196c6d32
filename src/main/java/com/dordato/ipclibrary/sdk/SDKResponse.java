package com.dordato.ipclibrary.sdk;

/** A CGI command's reply: result 0 for success, else an error code; json the reply. */
public class SDKResponse {
    public int result;
    public String json;
}
