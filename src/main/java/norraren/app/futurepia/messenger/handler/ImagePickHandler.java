/*
 * Gets one image path, either from the app's gallery screen (type 2) or from the camera (type 3),
 * and gives it to a callback. start stores the type and callback, then either requests storage and
 * camera permissions with code 200 or launches the picker right away. The host activity must pass
 * on onPermissionsResult, which launches the picker, and onActivityResult, which delivers the
 * path. The camera output path is kept in cameraPath and can be carried across recreation with
 * saveState and restoreState under "camera_path".
 */
package norraren.app.futurepia.messenger.handler;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.common.GalleryActivity;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;

public class ImagePickHandler {

    public interface ImagePickCallback {
        void onPicked(String filePath);
    }

    private Activity activity;
    /**
     * Set by openCamera when the camera is launched and read when the camera result arrives; it is
     * not taken from the result Intent.
     */
    private String cameraPath = null;
    private ImagePickCallback callback;
    /**
     * Also used as the request code for the gallery activity, which is why gallery results come
     * back with requestCode 2.
     */
    private int requestType;

    public ImagePickHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * Takes the first path in the "GALLERY" string list; an empty list sends nothing to the
     * callback.
     */
    private void handleGalleryResult(Intent data) {
        ArrayList<String> mMediaArray = data.getStringArrayListExtra("GALLERY");
        if (mMediaArray.size() > 0) {
            if (callback != null)
                callback.onPicked(mMediaArray.get(0));
        }
    }

    /**
     * Hands over the path saved when the camera was opened, which may have come from restoreState
     * if the activity was recreated.
     */
    private void handleCameraResult() {
        LogUtils.logInfo("GettingPictureHandler", "takeCameraPath : " + cameraPath);

        if (callback != null)
            callback.onPicked(cameraPath);
    }

    /**
     * Activity.requestPermissions exists only from API 23, which is what the annotation marks.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestPermissions() {
        String[] permissionList = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        // Code 200 must match the check in onPermissionsResult.
        activity.requestPermissions(permissionList, 200);
    }

    /**
     * Type 2 opens the gallery screen limited to one selection; type 3 opens the camera; any other
     * value launches nothing.
     */
    private void launchPicker() {
        switch (requestType) {
            case 2:
                Intent imageChooser  = new Intent(activity, GalleryActivity.class);
                imageChooser.putExtra("GALLERY_MAX_SELECT", 1);
                imageChooser.putExtra("GALLERY_TYPE", requestType);
                activity.startActivityForResult(imageChooser, requestType);
                break;
            case 3:
                cameraPath = AppUtils.openCamera(activity);
                break;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A gallery result needs non-null data; a camera result needs only RESULT_OK because the
        // path is already stored.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null) {
            handleGalleryResult(data);
        }

        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            handleCameraResult();
        }
    }

    /**
     * For code 200, any denied permission shows a toast and stops. For other request codes, or an
     * empty grantResults array, the loop finds nothing denied and the picker launches.
     */
    public void onPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == 200) {
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    AppUtils.showToast(activity.getApplicationContext(), activity.getResources().getString(R.string.gallery_not_permission));

                    return;
                }
            }
        }

        launchPicker();
    }

    /**
     * Fills cameraPath only when it is still unset, so a path already set in this instance is
     * kept.
     */
    public void restoreState(Bundle savedInstanceState) {
        if (cameraPath == null) {
            cameraPath = savedInstanceState.getString("camera_path");
            LogUtils.logInfo("GettingPictureHandler", "onRestoreInstanceState : " + cameraPath);
        }
    }

    public void saveState(Bundle savedInstanceState) {
        LogUtils.logInfo("GettingPictureHandler", "onSaveInstanceState : " + cameraPath);
        savedInstanceState.putString("camera_path", cameraPath);
    }

    public void setCallback(ImagePickCallback callback) {
        this.callback = callback;
    }

    /**
     * On newer APIs the picker launches only after the host passes the permission result to
     * onPermissionsResult; otherwise it launches here.
     */
    public void start(int requestType, ImagePickCallback callback) {
        this.requestType = requestType;
        this.callback = callback;

        if (AppUtils.isApiAbove22()) {
            requestPermissions();
        } else {
            launchPicker();
        }
    }
}
