package com.jalrodex.appyingy;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the user clause.
 */
public class UserClauseActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text);
		((TextView) findViewById(R.id.text_content)).setText(R.string.user_clause);
	}
}
