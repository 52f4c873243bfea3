/*
 * Shows the confirm layout in the bottom-menu style as a dialog with two buttons. Pressing ok
 * closes the dialog and then calls listener.onConfirm. Pressing cancel only closes it. The
 * listener is used without a null check, so it must be set before ok can be pressed.
 */
package net.prisario.camera.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.photo.selfie.camera.R;

/**
 * Asks before an action: ok closes and runs listener.onConfirm, cancel, back or a touch outside
 * only closes.
 */
public class ConfirmDialog extends Dialog {
    public Context context;
    public FinishListener listener;

    public ConfirmDialog(Context context, FinishListener listener) {
        super(context, R.style.bottom_menu_dialog);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, so it is already closing when the listener's
                // action runs.
                dismiss();
                listener.onConfirm();
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
