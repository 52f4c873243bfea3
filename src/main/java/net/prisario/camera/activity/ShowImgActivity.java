/*
 * Shows a captured photo. The bitmap is taken from ObjectStore under the key "bitmap" and the file
 * path comes from the "filePath" extra. Buttons go back, open the photo editor with the path,
 * delete the file after a confirm dialog, or share it through ACTION_SEND. Edit and delete do
 * nothing when the path is null, and the share button only gets a listener when a path was passed.
 */
package net.prisario.camera.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.prisario.editor.ui.PhotoEditor;
import com.prisario.sdk.SdkManager;
import com.photo.selfie.camera.R;

import net.prisario.camera.dialog.ConfirmDialog;
import net.prisario.camera.dialog.FinishListener;
import net.prisario.glcamera.ObjectStore;

import java.io.File;

public class ShowImgActivity extends AppCompatActivity {
	private String filePath;
	private Activity activity;

	/**
	 * Every exit runs through this override, including back, the editor launch and a successful
	 * delete, so each one plays the slide-out animation.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_img);
		activity = this;
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.edit).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (filePath != null) {
					Intent intent = new Intent(ShowImgActivity.this, PhotoEditor.class);
					intent.putExtra("imageUrl", filePath);
					startActivity(intent);
					// Finishing here means back from the editor does not return to this screen.
					finish();
				}
			}
		});
		findViewById(R.id.delete).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (filePath != null) {
					ConfirmDialog confirmDialog = new ConfirmDialog(ShowImgActivity.this, new FinishListener() {
						@Override
						public void onConfirm() {
							// Runs only after the user confirms. The screen closes only when the
							// file was really removed, so a failed delete leaves the image on
							// screen with the failure toast.
							File file = new File(filePath);
							boolean success = file.delete();
							Toast.makeText(ShowImgActivity.this,
									success ? getResources().getString(R.string.delete_success) : getResources().getString(R.string.delete_failed),
									Toast.LENGTH_SHORT).show();
							if (success) {
								activity.finish();
							}
						}
					});
					confirmDialog.show();
				}
			}
		});

		// Read after the listeners are set up. This works because the listeners only read filePath
		// when clicked, which happens after onCreate returns.
		filePath = getIntent().getStringExtra("filePath");
		if (filePath != null) {
			shareView = findViewById(R.id.fl_share);
			shareView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Share is disabled for 1000 ms so quick repeated taps open only one chooser;
					// enableShareRunnable turns it back on.
					shareView.setClickable(false);
					handler.postDelayed(enableShareRunnable, 1000L);
					Intent share = new Intent(Intent.ACTION_SEND);
					// The URI is built by putting the file scheme in front of the raw path.
					Uri uri = Uri.parse("file://" + filePath);
					share.putExtra(Intent.EXTRA_STREAM, uri);
					share.setType("image/*");
					try {
						// If no app can receive the share, the exception is swallowed and nothing
						// is shown.
						startActivity(share);
					} catch (ActivityNotFoundException unfe) {

					}

				}
			});
		} else {
			Toast.makeText(this, "Load picture failed!", Toast.LENGTH_SHORT).show();
		}
		ImageView imageShow = (ImageView) findViewById(R.id.showImg);
		// The ImageView gets whatever object is stored under "bitmap", cast to Bitmap.
		imageShow.setImageBitmap((Bitmap) ObjectStore.take("bitmap", true));
		// Logs the time the image was displayed, in milliseconds.
		Log.e("!", "已展示:" + System.currentTimeMillis());
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.GG);
		// Gives the SDK the layout with id GG to attach its content into.
		SdkManager.getInstance().attach(layout);
	}

	private View shareView;
	/**
	 * Created during construction on the main thread, so enableShareRunnable runs on the UI
	 * thread.
	 */
	Handler handler = new Handler();
	Runnable enableShareRunnable = new Runnable() {
		@Override
		public void run() {
			shareView.setClickable(true);
		}
	};

	/**
	 * Returns true without inflating anything, so the options menu is empty.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return true;
	}

}
