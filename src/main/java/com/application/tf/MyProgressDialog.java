/*
 * A title-less dialog holding just a spinner, which shows itself as soon as it is built and cannot
 * be cancelled by the user. Callers close it only through dismiss, which ignores calls when it is
 * not showing.
 */
package com.application.tf;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;

public class MyProgressDialog extends Dialog {
	
	 public MyProgressDialog(Context context) {
	       super(context, R.style.Theme_CustomDialog);
	       init();
	 }
	
	private void init() {
		// Requested before content is added, since Android rejects window feature requests after
		// that point.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.addContentView(new ProgressBar(getContext()), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Back and outside touches do not close it; only dismiss does.
        super.setCancelable(false);
        super.show();
	}
	
	@Override
	public void dismiss() {
		if(isShowing()){
			super.dismiss();
		}
	}	
}
