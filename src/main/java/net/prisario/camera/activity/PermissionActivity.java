/*
 * Entry screen that checks for camera hardware and runtime permissions, then opens CameraActivity.
 * It finishes itself after each hand-off so it does not stay on the back stack. With no camera it
 * closes without opening anything.
 */
package net.prisario.camera.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

public class PermissionActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without the camera feature the activity just closes; CameraActivity is never started.
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			Toast.makeText(this, "No Camera detected!", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			// Below API 23, permissions are granted at install, so the check runs only on M and
			// above. If either permission is missing, both are requested together.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED
					|| ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)) {
				// Request code 1 is not read back in onRequestPermissionsResult; any result takes
				// the same path.
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
			} else {
				startActivity(new Intent(this, CameraActivity.class));
				finish();
			}

		}

	}

	@Override
	@TargetApi(Build.VERSION_CODES.M)
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// grantResults follows the order requested: camera first, then storage, and is empty when
		// the request was cancelled. CameraActivity starts whether or not both were granted.
		if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

		} else {
			// Shown for any outcome other than exactly two grants, including a cancelled request
			// with an empty array.
			Toast.makeText(this, "Permission denied,app would crash!", Toast.LENGTH_LONG).show();
		}
		startActivity(new Intent(this, CameraActivity.class));
		finish();
	}
}
