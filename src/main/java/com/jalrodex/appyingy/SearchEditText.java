/*
 * An EditText that listens to its own text, focus and key events to act as a search box.
 * afterTextChanged loads a clear icon when there is text and forwards each change to the
 * SearchListener. onDraw applies the icons on every draw, and a tap released over the right-hand
 * icon area empties the field. Enter hides the soft keyboard when a listener is set.
 */
package com.jalrodex.appyingy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

@SuppressLint("AppcompatCustomView")
public class SearchEditText extends EditText implements TextWatcher,
		View.OnFocusChangeListener, View.OnKeyListener {

	private Drawable clearDrawable;
	private Drawable leftDrawable;
	/**
	 * Snapshot of the left, top, right and bottom drawables taken at construction. onDraw restores
	 * index 0 as the left icon when the field is unfocused.
	 */
	private Drawable[] compoundDrawables;
	private boolean focused = false;
	private boolean enterPressed = false;
	private SearchListener searchListener;

	public SearchEditText(Context context) {
		this(context, null);
	}

	public SearchEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public SearchEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initListeners();
	}

	private void initListeners() {
		setOnFocusChangeListener(this);
		setOnKeyListener(this);
		addTextChangedListener(this);
		compoundDrawables = getCompoundDrawables();
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The icon is only stored here. It appears when onDraw next calls
		// setCompoundDrawablesWithIntrinsicBounds.
		if (length() < 1) {
			clearDrawable = null;
		} else
			clearDrawable = getResources().getDrawable(R.drawable.ic_edit_input_clear);
		if (searchListener != null) {
			searchListener.onTextChange(s.toString());
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (focused) {
			if (length() < 1) {
				clearDrawable = null;
			}
			setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null,
					clearDrawable, null);
		} else {
			if (length() < 1) {
				clearDrawable = null;
			}
			setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null,
					clearDrawable, null);
			// leftDrawable is updated after the drawables were applied, so the restored left icon
			// shows from the following draw.
			leftDrawable = compoundDrawables[0];
		}
		super.onDraw(canvas);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// focused changes only while the text is empty and the last key was not Enter, so once
		// there is text the current value is kept.
		if (!enterPressed && TextUtils.isEmpty(getText().toString())) {
			this.focused = hasFocus;
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Any Enter event sets the flag, which is cleared on key-up only when a listener is set.
		// Returning false lets normal key handling continue.
		enterPressed = keyCode == KeyEvent.KEYCODE_ENTER;
		if (enterPressed && searchListener != null) {
			InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
			}
			if (event.getAction() == KeyEvent.ACTION_UP) {
				enterPressed = false;
			}
		}
		return false;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			// The hit area lies between the total right padding, which includes the right
			// drawable, and the plain right padding. With width 600, total padding 80 and padding
			// 16, x must fall between 520 and 584.
			boolean isInnerWidth = (event.getX() > (getWidth() - getTotalPaddingRight()))
					&& (event.getX() < (getWidth() - getPaddingRight()));
			if (isInnerWidth) {
				this.setText("");
			}
			break;
		default:
			break;
		}

		return super.onTouchEvent(event);
	}

	public void setOnSearchClickListener(SearchListener searchListener) {
		this.searchListener = searchListener;
	}

	public interface SearchListener {
		void onTextChange(String text);
	}

}
