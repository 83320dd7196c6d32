package com.dordato.ipclibrary.sdk;

import com.dordato.ipclibrary.model.DiscoveryDev;
import com.google.gson.Gson;
import com.ivyio.crypto.IvyCryptoJni;
import com.ivyio.sdk.IvyIoSdkJni;

/** The camera SDK as a whole: start-up, the search for cameras on the LAN, default passwords. */
public class SDKManager {
    private static final SDKManager INSTANCE = new SDKManager();

    public static SDKManager getInstance() {
        return INSTANCE;
    }

    /** Called once at the app's start; the SDK needs no set-up before its first call. */
    public void init() {
    }

    /** The cameras that answer on the LAN (blocking, a few seconds at most); never null. */
    public DiscoveryDev[] discoveryDeviceInWLAN() {
        DiscoveryDev[] found = new Gson().fromJson(IvyIoSdkJni.discovery(3000), DiscoveryDev[].class);
        return found == null ? new DiscoveryDev[0] : found;
    }

    /** The password a camera with this uid has by default. */
    public String getUnfeelingPassword(String uid) {
        return IvyCryptoJni.generatePassword(uid);
    }
}
