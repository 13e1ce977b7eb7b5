package com.qiyukf.unicorn.api.event.entry;

import java.util.List;

/**
 * A permission request the SDK is about to make: its scene (0: photos) and the permissions.
 */
public class RequestPermissionEventEntry {

    /**
     * 0 is the photo scene, as the class description states.
     */
    private int scenesType;
    /**
     * Null until it is set; it lists the permissions the scene asks for.
     */
    private List<String> permissionList;

    public int getScenesType() {
        return scenesType;
    }

    public void setScenesType(int scenesType) {
        this.scenesType = scenesType;
    }

    public List<String> getPermissionList() {
        return permissionList;
    }

    public void setPermissionList(List<String> permissionList) {
        this.permissionList = permissionList;
    }
}
