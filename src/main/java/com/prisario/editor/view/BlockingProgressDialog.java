/*
 * Blocks a container while work runs: it shows a non-cancelable spinner dialog, disables the
 * container's direct children until dismiss, and passes touches on the dialog through to the
 * container.
 */
package com.prisario.editor.view;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ProgressBar;

public class BlockingProgressDialog extends Dialog {
    private final ViewGroup container;

    private BlockingProgressDialog(ViewGroup container) {
        super(container.getContext(), com.lib.ui.R.style.SpinnerProgressDialog);
        addContentView(new ProgressBar(container.getContext()),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.container = container;
        // Only direct children are disabled; setEnabled on a child does not reach its own
        // descendants.
        setChildrenEnabled(false);
    }

    public static BlockingProgressDialog showBlocking(ViewGroup container) {
        BlockingProgressDialog ad = new BlockingProgressDialog(container);
        ad.setCancelable(false);
        // A failed show is printed and the dialog is still returned, so callers must dismiss it to
        // re-enable the children.
        try {
            ad.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ad;
    }

    private void setChildrenEnabled(boolean b){
        for(int i=0;i<container.getChildCount();i++){
            container.getChildAt(i).setEnabled(b);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        this.setChildrenEnabled(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        return this.container.dispatchTouchEvent(event);
    }
}
