package com.ivyio.sdk;

/** Stand-in (vendor SDK data, see IvyIoSdkJni): closing a playback by file. */
public class ClosePlaybackArgs {
}
