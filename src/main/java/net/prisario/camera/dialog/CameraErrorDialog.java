/*
 * Dialog built from the permission_dialog layout whose ok button calls the given FinishListener.
 * Back presses and outside touches cannot cancel it, and the click does not dismiss it, so the
 * listener decides what happens next.
 */
package net.prisario.camera.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.photo.selfie.camera.R;

public class CameraErrorDialog extends Dialog{
    public Context context;
    public FinishListener listener;
    public CameraErrorDialog(Context context, FinishListener listener) {
        super(context,R.style.bottom_menu_dialog);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.permission_dialog);
		findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onConfirm();
			}
		});

		// Together these make the ok button the only control in the dialog that reacts.
		setCanceledOnTouchOutside(false);
		setCancelable(false);
    }
}
