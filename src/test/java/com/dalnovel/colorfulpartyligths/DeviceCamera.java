package com.dalnovel.colorfulpartyligths;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's camera hands out one shared Parameters object; a device hands out a fresh copy on
 * each call, so torchParams and offParams differ. This shadow copies them as a device does, so a
 * test reads the torch from camera.getParameters().
 */
@Implements(Camera.class)
public class DeviceCamera extends ShadowCamera {
    @Implementation
    protected Camera.Parameters getParameters() {
        Camera.Parameters copy = ReflectionHelpers.callConstructor(Camera.Parameters.class,
                ReflectionHelpers.ClassParameter.from(Camera.class, null));
        copy.unflatten(super.getParameters().flatten());
        return copy;
    }

    static boolean torchOn() {
        return Camera.Parameters.FLASH_MODE_TORCH.equals(MainActivity.camera.getParameters().getFlashMode());
    }
}
