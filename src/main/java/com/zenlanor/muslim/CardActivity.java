/*
 * Card picker: shows a grid of card templates from CardGridAdapter, and a tap opens
 * CardEditActivity with the tapped grid position passed under "card_item_id".
 */
package com.zenlanor.muslim;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

public class CardActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private GridView gridView;
	private CardGridAdapter adapter;
	int[] previewIds;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card);
		previewIds = new int[] {R.drawable.card_preview_0, R.drawable.card_preview_1, R.drawable.card_preview_2, R.drawable.card_preview_3};

		setTitle(R.string.cards_activity_title);

		initBackButton();
		hideRightIcon1();

		gridView = (GridView) findViewById(R.id.card_gridview);
		gridView.setOnItemClickListener(this);
		adapter = new CardGridAdapter(this);
		gridView.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, CardEditActivity.class);
		// The editor indexes a four-element drawable array with this value, so only positions 0 to
		// 3 open a card.
		intent.putExtra("card_item_id", position);
		startActivity(intent);
	}

}
