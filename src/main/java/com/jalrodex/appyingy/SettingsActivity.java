/*
 * Settings screen that wires each row to an action and keeps choices in the SettingsStore named
 * app_manager. The ignore-case toggle and the search-scope choice are read at creation and written
 * back on click. The other rows open developer settings, feedback, the privacy policy or the user
 * clause.
 */
package com.jalrodex.appyingy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrodex.appyingy.taskutils.AgreementUtils;
import com.jalrodex.appyingy.taskutils.AppUtils;
import com.jalrodex.appyingy.taskutils.SettingsStore;

public class SettingsActivity extends Activity {

	private ImageView backButton;
	private RelativeLayout developerLayout;
	private RelativeLayout feedbackLayout;
	private RelativeLayout searchScopeLayout;
	private TextView searchScopeDesc;
	private ImageView toggleIgnoreCaseView;

	private SettingsStore settingsStore = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen awake while this activity is in front.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.settings);
		settingsStore = new SettingsStore(this, "app_manager");
		backButton = (ImageView) findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		developerLayout = (RelativeLayout) findViewById(R.id.setting_developer);
		developerLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hands the launch to AppUtils.openDevelopmentSettings, with this activity as the
				// context.
				AppUtils.openDevelopmentSettings(SettingsActivity.this);
			}
		});

		toggleIgnoreCaseView = (ImageView) findViewById(R.id.toggle_ignore_case);
		// toggle_on is drawn when isIgnoreCase() is false and toggle_off when it is true. The
		// click handler keeps the same pairing as it flips the stored value.
		if (!settingsStore.isIgnoreCase()) {
			toggleIgnoreCaseView.setBackgroundResource(R.drawable.toggle_on);
		} else {
			toggleIgnoreCaseView.setBackgroundResource(R.drawable.toggle_off);
		}
		toggleIgnoreCaseView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!settingsStore.isIgnoreCase()) {
					toggleIgnoreCaseView.setBackgroundResource(R.drawable.toggle_off);
					settingsStore.setIgnoreCase(true);
				} else {
					toggleIgnoreCaseView.setBackgroundResource(R.drawable.toggle_on);
					settingsStore.setIgnoreCase(false);
				}
			}
		});

		searchScopeDesc = (TextView) findViewById(R.id.tv_search_scope_desc);
		// The array order is the stored search-scope index, so getSearchScope() must return 0, 1
		// or 2, or the lookup throws ArrayIndexOutOfBoundsException. A stored 2, for example,
		// shows the third label.
		final String[] scopeOptions = new String[]{"匹配应用名称和包名",
				"仅匹配应用名称", "仅匹配应用包名"};
		searchScopeDesc.setText(scopeOptions[settingsStore.getSearchScope()]);
		searchScopeLayout = (RelativeLayout) findViewById(R.id.setting_search_scope);
		searchScopeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The single-choice list preselects the stored scope. Tapping an item saves its
				// index, updates the summary and dismisses, while the cancel button has no
				// listener and just closes the dialog.
				AlertDialog dlg = new AlertDialog.Builder(SettingsActivity.this)
						.setTitle("搜索关键词")
						.setNegativeButton("取消", null)
						.setSingleChoiceItems(scopeOptions,
								settingsStore.getSearchScope(),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
													   int which) {
										settingsStore.setSearchScope(which);
										searchScopeDesc
												.setText(scopeOptions[which]);
										dialog.dismiss();
									}
								}).create();
				dlg.show();
			}
		});

		feedbackLayout = (RelativeLayout) findViewById(R.id.setting_feedback);
		feedbackLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingsActivity.this,
						FeedbackActivity.class));
			}
		});

		TextView privacyButton = (TextView) findViewById(R.id.privacy_btn);
		privacyButton.setLinksClickable(true);
		// Unlike the clause link below, this opens PrivacyActivity on every tap, without the
		// isFastClick check.
		privacyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingsActivity.this,
						PrivacyActivity.class);
				SettingsActivity.this.startActivity(intent);
			}
		});

		TextView clauseButton = (TextView) findViewById(R.id.clause_btn);
		clauseButton.setLinksClickable(true);
		clauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Guarded like the links in AlertDialogBuilder: UserClauseActivity opens only when
				// isFastClick() returns false.
				if (!AgreementUtils.isFastClick()) {
					Intent intent = new Intent(SettingsActivity.this,
							UserClauseActivity.class);
					SettingsActivity.this.startActivity(intent);
				}
			}
		});
	}
}
