/*
 * Wraps a custom-layout Dialog in a chainable API for a title, a message and up to two buttons.
 * create() has to run first, because it inflates the layout, hides every part and builds the
 * Dialog. Each setter then writes into those views and raises a has-flag. show() passes the flags
 * to updateButtons, which reveals only what was set and fills in defaults, and then displays the
 * dialog. The layout's privacy and user-agreement texts open PrivacyActivity and
 * UserClauseActivity on click.
 */
package com.jalrodex.appyingy;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrodex.appyingy.taskutils.AgreementUtils;

public class AlertDialogBuilder {

	private Context context;
	private Dialog dialog;
	private LinearLayout rootLayout;
	private TextView titleView, messageView;
	private Button negativeButton, positiveButton;
	private ImageView dividerView;
	/**
	 * Raised by the setters and read only by updateButtons. Nothing clears them, so calling
	 * create() again on the same builder keeps the earlier choices.
	 */
	private boolean hasTitle = false, hasMessage = false, 
			hasPositive = false, hasNegative = false;
	
	/**
	 * Taken from the window manager in the constructor so that create() can size the dialog to the
	 * screen width.
	 */
	private Display display;
	
	public AlertDialogBuilder(Context context) {
		this.context = context;
		WindowManager windowMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		display = windowMgr.getDefaultDisplay();
	}
	
	/**
	 * Turns the has-flags into visibility and backgrounds, and is called only from show(). With
	 * neither a title nor a message, the title falls back to a fixed text. With no buttons, a lone
	 * positive button appears that only dismisses. Two buttons get the left and right selectors
	 * plus the divider, and a single button of either kind gets the single selector.
	 */
	private void updateButtons() {
		if(!hasTitle && !hasMessage) {
			titleView.setText("提示");
			titleView.setVisibility(View.VISIBLE);
		}
		if (hasTitle) {
			titleView.setVisibility(View.VISIBLE);
		}
		if (hasMessage) {
			messageView.setVisibility(View.VISIBLE);
		}

		if (!hasPositive && !hasNegative) {
			positiveButton.setText("确定");
			positiveButton.setVisibility(View.VISIBLE);
			positiveButton.setBackgroundResource(R.drawable.alertdialog_single_selector);
			positiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
		if (hasPositive && hasNegative) {
			positiveButton.setVisibility(View.VISIBLE);
			positiveButton.setBackgroundResource(R.drawable.alertdialog_right_selector);

			negativeButton.setVisibility(View.VISIBLE);
			negativeButton.setBackgroundResource(R.drawable.alertdialog_left_selector);

			dividerView.setVisibility(View.VISIBLE);
		}
		if (hasPositive && !hasNegative) {
			positiveButton.setVisibility(View.VISIBLE);
			positiveButton.setBackgroundResource(R.drawable.alertdialog_single_selector);
		}
		if (!hasPositive && hasNegative) {
			negativeButton.setVisibility(View.VISIBLE);
			negativeButton.setBackgroundResource(R.drawable.alertdialog_single_selector);
		}
	}
	
	/**
	 * Must precede every setter and setCancelable, since they dereference the views and the dialog
	 * assigned here. Each part starts GONE so that updateButtons alone decides what is shown.
	 */
	public AlertDialogBuilder create() {
		View view = LayoutInflater.from(context).inflate(R.layout.view_alertdialog,
				null);
		rootLayout = (LinearLayout) view.findViewById(R.id.lLayout_bg);
		titleView = (TextView) view.findViewById(R.id.txt_title);
		titleView.setVisibility(View.GONE);
		messageView = (TextView) view.findViewById(R.id.txt_msg);
		messageView.setVisibility(View.GONE);
		negativeButton = (Button) view.findViewById(R.id.btn_neg);
		negativeButton.setVisibility(View.GONE);
		positiveButton = (Button) view.findViewById(R.id.btn_pos);
		positiveButton.setVisibility(View.GONE);
		dividerView = (ImageView) view.findViewById(R.id.img_line);
		dividerView.setVisibility(View.GONE);
	
		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);

		// The root is 85% of the display width and wraps its height. For example, a
		// 1080-pixel-wide display gives (int)(1080*0.85) = 918 pixels.
		rootLayout.setLayoutParams(new FrameLayout.LayoutParams(
				(int) (display.getWidth() * 0.85), FrameLayout.LayoutParams.WRAP_CONTENT));

		TextView privacyText = (TextView) view.findViewById(R.id.txt_privacy);
		privacyText.setLinksClickable(true);
		privacyText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The activity starts only when AgreementUtils.isFastClick() returns false, so a
				// tap it flags is ignored.
				if (!AgreementUtils.isFastClick()) {
					Intent intent = new Intent(context, PrivacyActivity.class);
					AlertDialogBuilder.this.context.startActivity(intent);
				}
			}
		});

		TextView userText = (TextView) view.findViewById(R.id.txt_user);
		userText.setLinksClickable(true);
		userText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!AgreementUtils.isFastClick()) {
					Intent intent = new Intent(context, UserClauseActivity.class);
					AlertDialogBuilder.this.context.startActivity(intent);
				}
			}
		});
		return this;
	}
	
	public AlertDialogBuilder setTitle(String title) {
		hasTitle = true;
		// An empty string is replaced by a fixed placeholder text. setMessage and both button
		// setters apply the same rule with their own defaults.
		if ("".equals(title)) {
			titleView.setText("标题");
		} else {
			titleView.setText(title);
		}
		return this;
	}
	
	public AlertDialogBuilder setPositiveButton(String text, final View.OnClickListener listener) {
		hasPositive = true;
		if ("".equals(text)) {
			positiveButton.setText("确定");
		} else {
			positiveButton.setText(text);
		}
		// The caller's listener runs first and the dialog is dismissed after it returns. The
		// listener must be non-null, or the click throws a NullPointerException.
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
				dialog.dismiss();
			}
		});
		return this;
	}
	
	public AlertDialogBuilder setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}
	
	public AlertDialogBuilder setMessage(String msg) {
		hasMessage = true;
		if ("".equals(msg)) {
			messageView.setText("内容");
		} else {
			messageView.setText(msg);
		}
		return this;
	}
	
	public AlertDialogBuilder setNegativeButton(String text, final View.OnClickListener listener) {
		hasNegative = true;
		if ("".equals(text)) {
			negativeButton.setText("取消");
		} else {
			negativeButton.setText(text);
		}
		negativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
				dialog.dismiss();
			}
		});
		return this;
	}
	
	/**
	 * Visibility is computed only here, so setters called after show() change text and listeners
	 * but not which parts are visible.
	 */
	public void show() {
		updateButtons();
		dialog.show();
	}
}
