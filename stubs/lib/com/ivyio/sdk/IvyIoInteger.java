package com.ivyio.sdk;

/** Stand-in (vendor SDK data, see IvyIoSdkJni): an int the SDK fills in. */
public class IvyIoInteger {
    public int value;

    public IvyIoInteger(int value) {
        this.value = value;
    }
}
