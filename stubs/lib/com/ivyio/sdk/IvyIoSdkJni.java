package com.ivyio.sdk;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.IpCameras;

/**
 * Stand-in for the camera vendor's native SDK (a device's SDK, not rebuilt): the calls the app's
 * camera layer com.dordato.ipclibrary and PBVideoSurfaceView make, answered by the cameras that
 * standin.IpCameras simulates in this process. A handle is a connection to one camera; results are
 * 0 for success or an error code; replies to CGI commands are JSON. Time-outs are not needed in
 * process and are ignored.
 */
public class IvyIoSdkJni {
    private static final int PLAYBACK_END_FLAG = 1178944080;

    /** A handle for the camera with this uid. */
    public static int create(String uid) {
        return IpCameras.open(uid);
    }

    /** 0, or 3 (account or password wrong), 14 (offline), 15 (factory state: set an account). */
    public static int login(int handle, String usrName, String password, int timeout) {
        return IpCameras.login(handle, usrName, password);
    }

    public static void logout(int handle) {
        IpCameras.Session s = IpCameras.session(handle);
        if (s != null) s.loggedIn = false;
    }

    public static void destroy(int handle) {
        IpCameras.close(handle);
    }

    /** A CGI command such as "cmd=getDevInfo"; the reply's JSON, its result in result.value. */
    public static String sendCGI(int handle, String cgi, IvyIoInteger result, int timeout) {
        int[] out = new int[1];
        String json = IpCameras.cgi(handle, cgi, out);
        result.value = out[0];
        return json;
    }

    /** The next event (an alarm) the camera sent on this connection, as JSON, or null. */
    public static String getEvent(int handle) {
        return IpCameras.nextEvent(handle);
    }

    /** The cameras that answer a search on the LAN: a JSON array of {uid, ip}. */
    public static String discovery(int timeout) {
        List<Map<String, String>> found = new ArrayList<>();
        for (IpCameras.Device d : IpCameras.onLan()) {
            Map<String, String> m = new LinkedHashMap<>();
            m.put("uid", d.uid);
            m.put("ip", d.ip);
            found.add(m);
        }
        return new Gson().toJson(found);
    }

    /** Opens the camera's live video on a logged-in handle: 0, or an error code. */
    public static int openVideo(int handle, int timeout) {
        return IpCameras.openVideo(handle);
    }

    public static int closeVideo(int handle, int timeout) {
        return IpCameras.closeVideo(handle);
    }

    /** The next live frame, decoded (format 2: RGBA pixels): 0, 1 when none is due yet, else an error. */
    public static int getVideoStreamData(int handle, FrameData frame, IvyIoInteger flow, int format) {
        long[] pts = new long[1];
        byte[][] data = new byte[1][];
        int result = IpCameras.nextLiveFrame(handle, pts, data);
        if (result != 0) return result;
        frame.data = data[0];
        frame.dataLen = data[0].length;
        frame.video_w = IpCameras.FRAME_W;
        frame.video_h = IpCameras.FRAME_H;
        frame.video_frameRate = IpCameras.FPS;
        frame.pts = pts[0];
        return 0;
    }

    /** 0 for a smart camera (playback by time), 1 for one that plays recordings by file. */
    public static int devSdkVer(int handle) {
        IpCameras.Session s = IpCameras.session(handle);
        return s != null && s.device() != null && !s.device().smart ? 1 : 0;
    }

    public static int openPlayback(int handle, OpenPlaybackArgsType0 args, int timeout, int channel) {
        return IpCameras.openPlayback(handle, args.sTime, args.eTime, null);
    }

    public static int openPlaybackEx(int handle, OpenPlaybackArgsType3 args, PlaybackVideoInfo info, int timeout,
                                     int channel) {
        int result = IpCameras.openPlayback(handle, 0, 0, args.filePath);
        if (result == 0) {
            IpCameras.Session s = IpCameras.session(handle);
            info.totalFrame = (int) s.frames;
            info.totalTime = (int) (s.frames * 1000 / IpCameras.FPS);
        }
        return result;
    }

    public static int closePlayback(int handle, ClosePlaybackArgs args, int timeout, int channel) {
        return IpCameras.closePlayback(handle);
    }

    /** args: PlaybackPauseArgsType0 or PlaybackPauseArgsType1. */
    public static int playbackPause(int handle, Object args, int timeout) {
        return IpCameras.pause(handle, true);
    }

    /** args: PlaybackResumeArgsType0 or PlaybackResumeArgsType1. */
    public static int playbackResume(int handle, Object args, int timeout) {
        return IpCameras.pause(handle, false);
    }

    public static int playbackSeek(int handle, PlaybackSeekArgsType0 args, int timeout, int channel) {
        return IpCameras.seek(handle, args.seekTime);
    }

    public static int playbackSeek(int handle, PlaybackSeekArgsType3 args, int timeout, int channel) {
        return IpCameras.seek(handle, args.seekTime);
    }

    /** The next frame as the camera sends it (fmt 0). */
    public static int getPlaybackRawStreamData(int handle, int channel, FrameData frame, IvyIoInteger flow, int x) {
        return nextFrame(handle, frame);
    }

    /** The next frame decoded; format 2: RGBA pixels. */
    public static int getPlaybackStreamData(int handle, int channel, FrameData frame, IvyIoInteger flow,
                                            int format, int x) {
        return nextFrame(handle, frame);
    }

    /** The next sound of the playback: 8 kHz 16-bit mono PCM. */
    public static int getPlaybackAudioStreamData(int handle, FrameData frame) {
        byte[] pcm = IpCameras.nextAudio(handle);
        if (pcm == null) return 1;
        frame.data = pcm;
        frame.dataLen = pcm.length;
        return 0;
    }

    private static int nextFrame(int handle, FrameData frame) {
        int[] info = new int[1];
        long[] pts = new long[1];
        byte[][] data = new byte[1][];
        if (!IpCameras.nextFrame(handle, info, pts, data)) return 1;
        frame.data = data[0];
        frame.dataLen = data[0].length;
        frame.video_w = IpCameras.FRAME_W;
        frame.video_h = IpCameras.FRAME_H;
        frame.video_frameRate = IpCameras.FPS;
        frame.fmt = 0;
        frame.pts = pts[0];
        frame.frameTag = info[0] == 1 ? PLAYBACK_END_FLAG : 0;
        return 0;
    }
}
