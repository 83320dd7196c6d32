package com.ivyio.sdk;

/** Stand-in (vendor SDK data, see IvyIoSdkJni): the arguments of playbackResume, type 1. */
public class PlaybackResumeArgsType1 {
}
