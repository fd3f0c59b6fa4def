/*
 * Checks a caller-supplied list of runtime permissions and reports back whether they are all
 * granted. onCreate sorts the list into denied permissions and, of those, ones the system says
 * need a rationale. If any need one, it shows a dialog whose buttons, cancel and dismiss are
 * handled by listener objects given this activity. Otherwise it requests the denied ones directly
 * with code 1, or finishes at once when none are denied. The answer comes back through
 * onRequestPermissionsResult or the listeners, and finishWithResult returns it to the caller.
 */
package com.jalsanex.video.maker.Camera;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import app.ui.RestartActivity;
import app.video.editor.core.camera.PermissionCancelListener;
import app.video.editor.core.camera.PermissionDenyClickListener;
import app.video.editor.core.camera.PermissionDismissListener;
import app.video.editor.core.camera.PermissionRequestClickListener;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jalsanex.video.maker.R;
import com.jalsanex.video.maker.ThisApplication;

import java.util.ArrayList;

public class CameraPermissionActivity extends RestartActivity {

    public static final int DEFAULT_CODE = 0;

    @Override
    public void onCreate(Bundle onInstanceState) {
        super.onCreate(onInstanceState);
        // The caller must put the list under this key; the same key carries the boolean answer
        // back in the result intent.
        ArrayList<String> requestedPermissions = getIntent().getStringArrayListExtra("requested_permission");
        ArrayList<String> deniedPermissions = new ArrayList<>(requestedPermissions.size());
        for (String permission : requestedPermissions) {
            int permissionStatus = ContextCompat.checkSelfPermission(this, permission);
            if (permissionStatus != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permission);
            }
        }

        // Holds the denied permissions for which shouldShowRequestPermissionRationale returns
        // true, usually ones the user has already turned down once.
        ArrayList<String> importance = new ArrayList<>(deniedPermissions.size());
        for (String string : deniedPermissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, string)) {
                importance.add(string);
            }
        }

        if (!importance.isEmpty()) {
            String message = getString(R.string.camera__request_write_storage_permission_text);
            // Starts at index 1, so the first rationale permission is not named: for [A, B, C] the
            // message is the base text followed by ", B, C".
            for (int i = 1; i < importance.size(); i++) {
                message += ", " + importance.get(i);
            }

            // The dialog's request button receives every denied permission, not only those that
            // needed a rationale.
            final String[] dPermission = deniedPermissions.toArray(new String[deniedPermissions.size()]);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(message);
            DialogInterface.OnClickListener dialogInterface = new PermissionRequestClickListener(this, dPermission);
            builder.setPositiveButton(ThisApplication.getInstance().getResources().getString(R.string.ok),dialogInterface);
            DialogInterface.OnClickListener dialogInterface1 = new PermissionDenyClickListener(this);
            builder.setNegativeButton(getString(R.string.cancel),dialogInterface1);
            DialogInterface.OnCancelListener defaultOnCancelListener = new PermissionCancelListener(this);
            builder.setOnCancelListener(defaultOnCancelListener);
            DialogInterface.OnDismissListener defDismissListener = new PermissionDismissListener(this);
            builder.setOnDismissListener(defDismissListener);
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else if (!deniedPermissions.isEmpty()) {
            String[] permissionsToRequest = deniedPermissions.toArray(new String[deniedPermissions.size()]);
            // Request code 1 must match the case handled in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, permissionsToRequest, 1);
        } else {
            // Nothing is denied, so the activity ends at once and reports true.
            finishWithResult(true);
        }

    }

    /**
     * Always sets RESULT_OK; the caller has to read the boolean extra to learn whether permission
     * was granted.
     */
    public void finishWithResult(boolean granted) {
        Intent data = new Intent();
        data.putExtra("requested_permission", granted);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        setVisible(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 1 is handled here; any other code goes to the superclass unchanged.
        switch (requestCode) {
            case 1:
                // Starts true only if results arrived and ANDs in each result, so a single denial
                // or an interrupted request yields false.
                boolean granted = grantResults.length > 0;
                for (int i : grantResults) {
                    granted &= i == PackageManager.PERMISSION_GRANTED;
                }
                finishWithResult(granted);
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
