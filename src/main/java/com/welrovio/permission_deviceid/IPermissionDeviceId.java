/*
 * Callback that receives a device id to perform quick login with.
 */
package com.welrovio.permission_deviceid;

public interface IPermissionDeviceId {
    void onQuickLoginWithDeviceId(String device_id);
}
