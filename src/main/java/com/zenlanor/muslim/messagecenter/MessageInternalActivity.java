/*
 * Activity with a scroll area and a button bar that react to the id extra of each delivered
 * intent. onCreate reuses onNewIntent for the launching intent. currentId remembers the last id,
 * so repeated intents with the same id leave the views alone.
 */
package com.zenlanor.muslim.messagecenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.zenlanor.muslim.BaseActivity;
import com.zenlanor.muslim.R;

public class MessageInternalActivity extends BaseActivity implements OnClickListener {
	
	private ScrollView contentLayout;
	private LinearLayout buttonLayout;
	private Button button;

	private int currentId = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_internal_message);
		setTitle(R.string.main_quran_label);

		initBackButton();
		hideRightIcon1();
		hideShareIcon();
		hideMoreIcon();

		contentLayout = (ScrollView) findViewById(R.id.layout_content);
		buttonLayout = (LinearLayout) findViewById(R.id.layout_button);

		button = (Button) findViewById(R.id.button);
		button.setOnClickListener(this);

		onNewIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		int id = intent.getIntExtra("id", 0);
		// Because currentId starts at 0, an intent without an id extra changes nothing, while any
		// new id empties the content area and shows the button bar.
		if (currentId != id) {
			getLayoutInflater();
			contentLayout.removeAllViews();
			buttonLayout.setVisibility(View.VISIBLE);
		}
		currentId = id;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.button) {
			Intent intent = new Intent();
		}
	}

}
