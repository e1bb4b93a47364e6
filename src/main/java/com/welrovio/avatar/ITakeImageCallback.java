package com.welrovio.avatar;

/**
 * Only dimensions are passed; the JPEG bytes are read from SDKPluginManager.getImageData().
 */
public interface ITakeImageCallback {
    public void onImageData(int width, int height);
}
