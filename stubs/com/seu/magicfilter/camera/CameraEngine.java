// Stand-in for MagicFilter's CameraEngine: opens android.hardware.Camera and keeps the flash mode and picture size chosen; no GL preview.
package com.seu.magicfilter.camera;

import android.hardware.Camera;

public class CameraEngine {

    public static boolean noFront;

    private static Camera camera;
    private static int cameraID = 0;
    private static String flashMode = Camera.Parameters.FLASH_MODE_OFF;
    private static int selectSize = 0;

    public static Camera getCamera() {
        return camera;
    }

    public static boolean openCamera() {
        if (camera != null) {
            return true;
        }
        noFront = findCamera(Camera.CameraInfo.CAMERA_FACING_FRONT) < 0;
        try {
            camera = Camera.open(cameraID);
        } catch (RuntimeException e) {
            camera = null;
            return false;
        }
        applyFlashMode();
        return true;
    }

    public static void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public static void startSelectPreview() {
        if (camera != null) {
            camera.startPreview();
        }
    }

    public static void switchCamera() {
        int facing = getCameraInfo().isFront ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        int id = findCamera(facing);
        if (id < 0) {
            return;
        }
        releaseCamera();
        cameraID = id;
        openCamera();
        startSelectPreview();
    }

    public static void setFlashMode(String mode) {
        flashMode = mode;
        applyFlashMode();
    }

    public static void setSelectSize(int size) {
        selectSize = size;
    }

    public static CameraInfo getCameraInfo() {
        CameraInfo info = new CameraInfo();
        if (cameraID < Camera.getNumberOfCameras()) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraID, cameraInfo);
            info.isFront = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        }
        return info;
    }

    private static int findCamera(int facing) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    private static void applyFlashMode() {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(flashMode);
            camera.setParameters(parameters);
        }
    }

    public static class CameraInfo {
        public boolean isFront;
    }
}
