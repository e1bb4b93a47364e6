/*
 * Single callback signalling that phone-call permission has been obtained.
 */
package com.welrovio.permission_phonecall;

public interface IPermissionPhoneCall {
    void onHasPermission();
}
