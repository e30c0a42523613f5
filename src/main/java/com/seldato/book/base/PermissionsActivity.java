/*
 * Handles the runtime permission result for request code 1. Each permission is logged as granted
 * or refused, and onRequiredPermissionsGranted runs only when fine location and camera are both
 * granted in that same result. Results for other request codes go to the default handling.
 */
package com.seldato.book.base;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public class PermissionsActivity extends AppCompatActivity {

    private static final String[] permissions = new String[]{
            Manifest.permission.REQUEST_INSTALL_PACKAGES,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };

    private List<String> permissionList = new ArrayList<>();

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                handlePermissionResult(permissions, grantResults);
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void handlePermissionResult(String[] permissions, int[] grantResults){
        List<String> grantedPermissions = new ArrayList<>();
        // grantResults is read at the same index as permissions, so the two arrays must have the
        // same length. An empty result, as Android delivers for an interrupted request, grants
        // nothing and skips the callback.
        for(int i = 0 ; i < permissions.length; i++){
            if(grantResults[i] == PackageManager.PERMISSION_GRANTED){
                com.log.util.LogUtils.d("权限申请成功： " + permissions[i]);
                grantedPermissions.add(permissions[i]);
            }else {
                com.log.util.LogUtils.d("权限申请失败： " + permissions[i]);
            }
        }
        if(grantedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION) && grantedPermissions.contains(Manifest.permission.CAMERA)){
            onRequiredPermissionsGranted();
        }
    }

    /**
     * An empty hook for subclasses. It runs again on any later result that includes both
     * permissions.
     */
    protected void onRequiredPermissionsGranted() {

    }

}
