package com.ivyio.sdk;

/** Stand-in (vendor SDK data, see IvyIoSdkJni): the arguments of playbackPause, type 1. */
public class PlaybackPauseArgsType1 {
}
