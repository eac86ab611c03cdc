/*
 * Dialog assembled through its nested Builder. The setters record a title, a message, custom
 * content and up to three button texts with listeners, and create inflates the shared layout,
 * hides every part left unset and attaches the rest. Button clicks only forward to the listener
 * with the dialog and the matching DialogInterface button constant. The ImageCallBack passed to
 * create is stored on the dialog and receives any bitmap later handed to setBackImage.
 */
package com.lanravo.ecxlib.dlg;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanravo.ecxlib.R;

/**
 * 通用对话框：标题、提示文字或自定义内容，最多三个按钮。
 * 按钮点击只回调监听器，不自动关闭对话框（由监听器自己 dismiss）。
 */
public class CustomDialog extends Dialog {

	public interface ImageCallBack {
		void call(Bitmap bm);
	}

	/**
	 * Set only by Builder.create; when it is null, setBackImage does nothing.
	 */
	private ImageCallBack imageCallBack;

	public CustomDialog(Context context) {
		super(context);
	}

	/**
	 * 把新的背景图交给创建时传入的回调（设置对话框用它更新预览）。
	 */
	public void setBackImage(Bitmap bm) {
		if (imageCallBack != null)
			imageCallBack.call(bm);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private View contentView;
		private String positiveText, midText, negativeText;
		private DialogInterface.OnClickListener positiveListener, midListener, negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setMidButton(String text, DialogInterface.OnClickListener listener) {
			midText = text;
			midListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		/**
		 * Builds a new dialog from the builder's current values; cb may be null, as both callers
		 * in this code pass, which leaves setBackImage a no-op.
		 */
		public CustomDialog create(ImageCallBack cb) {
			final CustomDialog dialog = new CustomDialog(context);
			dialog.imageCallBack = cb;
			// Drops the platform title bar, which has to be requested before setContentView; the
			// layout's own title view stands in for it.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View layout = LayoutInflater.from(context).inflate(R.layout.lib_dlg_custom, null);
			TextView titleView = (TextView) layout.findViewById(R.id.custom_dlg_title);
			titleView.setText(title);
			// A null title or message hides its view with GONE so it takes no space; an empty
			// string still shows an empty view.
			titleView.setVisibility(title != null ? View.VISIBLE : View.GONE);
			TextView messageView = (TextView) layout.findViewById(R.id.custom_dlg_message);
			messageView.setText(message);
			messageView.setVisibility(message != null ? View.VISIBLE : View.GONE);
			// Custom content fills the width and wraps its height inside the content container.
			if (contentView != null) {
				((LinearLayout) layout.findViewById(R.id.custom_dlg_content)).addView(contentView,
						new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			setButton(dialog, (Button) layout.findViewById(R.id.custom_dlg_positive), positiveText, positiveListener,
					DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, (Button) layout.findViewById(R.id.custom_dlg_mid), midText, midListener,
					DialogInterface.BUTTON_NEUTRAL);
			setButton(dialog, (Button) layout.findViewById(R.id.custom_dlg_negative), negativeText, negativeListener,
					DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			return dialog;
		}

		private void setButton(final CustomDialog dialog, Button btn, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			// With no text the button is removed from the layout, even if a listener was given.
			if (text == null) {
				btn.setVisibility(View.GONE);
				return;
			}
			btn.setText(text);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A null listener leaves the button visible but inert, and the dialog stays
					// open because nothing here dismisses it.
					if (listener != null)
						listener.onClick(dialog, which);
				}
			});
		}
	}
}
