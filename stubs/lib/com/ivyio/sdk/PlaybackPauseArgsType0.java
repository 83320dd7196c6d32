package com.ivyio.sdk;

/** Stand-in (vendor SDK data, see IvyIoSdkJni): the arguments of playbackPause, type 0. */
public class PlaybackPauseArgsType0 {
}
