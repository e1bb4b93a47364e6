/*
 * Callbacks signalling that camera or gallery storage permission was granted.
 */
package com.welrovio.permission_photo;

public interface IPermissionCallback {
    void onHasPermissionCamera();
    void onHasPermissionGallery();
}
