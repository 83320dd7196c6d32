package com.ivyio.sdk;

/** Stand-in (vendor SDK data, see IvyIoSdkJni): closing a smart camera's playback. */
public class ClosePlaybackArgsType0 extends ClosePlaybackArgs {
}
