package com.dordato.ipclibrary.sdk;

import com.ivyio.sdk.IvyIoInteger;
import com.ivyio.sdk.IvyIoSdkJni;

/** Sends CGI commands ("cmd=name&key=value...") to a camera; blocking. */
public class CmdHelper {
    public static final int TIMEOUT = 10 * 1000;

    public static SDKResponse sendCGI(int handle, String cgi) {
        IvyIoInteger result = new IvyIoInteger(0);
        SDKResponse response = new SDKResponse();
        response.json = IvyIoSdkJni.sendCGI(handle, cgi, result, TIMEOUT);
        response.result = result.value;
        return response;
    }
}
