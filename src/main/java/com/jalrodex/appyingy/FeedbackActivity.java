package com.jalrodex.appyingy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Feedback screen. The app has no server of its own, so the text is handed to an app the user
 * picks through the system's share chooser.
 */
public class FeedbackActivity extends Activity {

	private EditText contentView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		contentView = (EditText) findViewById(R.id.feedback_content);
		findViewById(R.id.feedback_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = contentView.getText().toString().trim();
				if (TextUtils.isEmpty(content)) {
					Toast.makeText(FeedbackActivity.this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent send = new Intent(Intent.ACTION_SEND);
				send.setType("text/plain");
				send.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " 意见反馈");
				send.putExtra(Intent.EXTRA_TEXT, content);
				startActivity(Intent.createChooser(send, "发送反馈"));
			}
		});
	}
}
