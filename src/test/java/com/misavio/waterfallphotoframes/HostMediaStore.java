package com.misavio.waterfallphotoframes;

import android.provider.MediaStore;

import org.robolectric.annotation.Implements;

/**
 * The host's setup, not the app's: Robolectric's built-in shadow of MediaStore.Images.Media
 * answers getBitmap with a blank bitmap. This empty shadow takes its place (robolectric.properties,
 * shadows=), so Android's own getBitmap runs and decodes the picked uri as a device does.
 */
@Implements(MediaStore.Images.Media.class)
public class HostMediaStore {
}
