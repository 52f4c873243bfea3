/*
 * Single-method callback that dialogs invoke when the user confirms.
 */
package net.prisario.camera.dialog;

public interface FinishListener {
	public void onConfirm();
}
