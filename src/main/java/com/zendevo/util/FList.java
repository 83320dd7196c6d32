package com.zendevo.util;

import com.zendevo.entity.Camera;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The member's cameras as last loaded, shared by the camera screens. */
public class FList {
    private static final FList INSTANCE = new FList();
    private final List<Camera> list = new CopyOnWriteArrayList<>();

    public static FList getInstance() {
        return INSTANCE;
    }

    public void setLists(List<Camera> cameras) {
        list.clear();
        list.addAll(cameras);
    }

    public List<Camera> list() {
        return new ArrayList<>(list);
    }

    /** Removes the camera shown at this position here and on the server. */
    public void delete(Camera camera, int position) {
        list.remove(camera);
        HttpRequest.deleteZendevoCamera(camera.getGwmac(), camera.getUid(), ValueUtil.userId, null);
    }

    /** The camera with this id, or null. */
    public Camera getCamera(String id) {
        for (Camera camera : list) {
            if (camera.getCameraId() != null && camera.getCameraId().equals(id)) {
                return camera;
            }
        }
        return null;
    }
}
