/*
 * Click listener that, on each click, inflates a fresh grid of colour swatches and wraps it in a
 * CustomDialog whose only button cancels. It wires every swatch so that picking one closes the
 * dialog and passes that swatch's colour to the CallBack given at construction.
 */
package com.lanravo.ecxlib.dlg;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lanravo.ecxlib.R;
import com.lanravo.ecxlib.button.MyColorCircleButton;

/**
 * 颜色选择：点击后弹出色块对话框，选中一个色块即关闭对话框并回调所选颜色。
 */
public class ColorSelectOnClick implements View.OnClickListener {

	public interface CallBack {
		void call(int color);
	}

	private Context context;
	private CallBack callBack;

	public ColorSelectOnClick(Context context, CallBack callBack) {
		this.context = context;
		this.callBack = callBack;
	}

	@Override
	public void onClick(View v) {
		LinearLayout dlgview = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.lib_dlg_color_select, null);
		final CustomDialog dlg = new CustomDialog.Builder(context)
				.setTitle("选择颜色")
				.setContentView(dlgview)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.create(null);
		// The layout's direct children are taken as rows and each row's children as
		// MyColorCircleButton swatches; a child of any other type would fail the cast.
		for (int i = 0; i < dlgview.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) dlgview.getChildAt(i);
			for (int k = 0; k < row.getChildCount(); k++) {
				final MyColorCircleButton col = (MyColorCircleButton) row.getChildAt(k);
				col.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The dialog is dismissed before the callback runs, so the callback may
						// open another dialog without stacking on this one.
						dlg.dismiss();
						callBack.call(col.getColor());
					}
				});
			}
		}
		dlg.show();
	}
}
