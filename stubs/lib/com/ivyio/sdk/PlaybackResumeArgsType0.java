package com.ivyio.sdk;

/** Stand-in (vendor SDK data, see IvyIoSdkJni): the arguments of playbackResume, type 0. */
public class PlaybackResumeArgsType0 {
}
