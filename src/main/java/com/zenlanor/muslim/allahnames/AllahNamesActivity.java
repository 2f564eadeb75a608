/*
 * Shows the names in a ListView and, when the network is up, a banner ad whose area becomes
 * visible only when AdVisibilityNotifier broadcasts show. The names are read from a bundled JSON
 * asset, paired by index with a string array and stored in the static allahNames field, which
 * AllahNamesAdapter reads for every row. onCreate registers the activity with the notifier;
 * onDestroy removes it and destroys the banner.
 */
package com.zenlanor.muslim.allahnames;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zenlanor.muslim.BaseActivity;
import com.zenlanor.muslim.R;
import com.zenlanor.muslim.ads.AdVisibilityListener;
import com.zenlanor.muslim.ads.AdVisibilityNotifier;
import com.zenlanor.muslim.util.AdHelper;
import com.zenlanor.muslim.util.NetworkUtil2;
import com.mopub.mobileads.MoPubView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllahNamesActivity extends BaseActivity implements AdVisibilityListener {
	static List<AllahName> allahNames;

    private MoPubView adView;
    private RelativeLayout adLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	    setContentView(R.layout.activity_names);
	    setTitle(R.string.main_names_label);
	    initBackButton();
	    hideRightIcon1();
	    
	    // The static list must be filled before the adapter is attached, because the adapter reads
	    // it in getCount and getView.
	    allahNames = loadAllahNames();
        ListView nameList = (ListView)findViewById(R.id.allah_names_lv);
        nameList.setAdapter(new AllahNamesAdapter(this));
        nameList.setOnItemClickListener(null);
        nameList.setOnLongClickListener(null );
        
        adView = (MoPubView) findViewById(R.id.adView);
        adLayout = (RelativeLayout) findViewById(R.id.ad_layout);
        // The ad area starts hidden; only show makes it visible.
        adLayout.setVisibility(View.GONE);

        // With no connection the activity neither registers for visibility events nor loads a
        // banner, so the ad area stays gone.
        boolean connected = NetworkUtil2.isNetworkConnected(getApplicationContext());
        if (connected) {
            AdVisibilityNotifier.getInstance().addListener(this);
            AdHelper.loadBanner(getApplicationContext(), adView, "YOUR_MOPUB_AD_UNIT_ID");
        }
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdVisibilityNotifier.getInstance().removeListener(this);
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public final void show() {
        if (adView != null) {
            adLayout.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_in_anim);
            animation.setFillEnabled(true);
            // Fill-after keeps the animation's final transformation applied after it ends instead
            // of snapping back.
            animation.setFillAfter(true);
            adLayout.startAnimation(animation);
        }
    }

    @Override
    public final void hide() {
        if (adLayout != null) {
            adLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the whole asset into memory, then builds one AllahName per JSON entry: entry i gets
     * rank i + 1 and the i-th allah_names string as its meaning, so the first object becomes rank
     * 1 with nameMeanings[0]. Any exception, such as a missing asset, bad JSON or fewer strings
     * than entries, ends the loop, and the entries built so far are returned.
     */
    private List<AllahName> loadAllahNames() {
		List<AllahName> allahNames = new ArrayList<AllahName>();
        try {
	        InputStream is = getAssets().open("allahnames.json");
	        int size = is.available();
	        byte[] buffer = new byte[size];
	        is.read(buffer);
	        is.close();
	        
	        JSONArray array = new JSONArray(new String(buffer));
	        String[] nameMeanings = getResources().getStringArray(R.array.allah_names);
	        for (int i = 0; i < array.length(); i++) {
		        JSONObject object = array.getJSONObject(i);
		        String arabicName = object.getString("arabic");
		        String phoneticName = object.getString("transliteration");
		        String meaning = nameMeanings[i];
		        
		        // Replace variations with similar characters.
		        phoneticName = phoneticName.replace('ḥ', 'h').replace('ṣ', 's').replace('Ḥ', 'H').replace('Ṣ', 'S').replace('ḍ', 'd').replace('Ḍ', 'D').replace('ṭ', 't').replace('ẓ', 'z').replace('Ẓ', 'Z');
		        allahNames.add(new AllahName(this, i + 1, arabicName, phoneticName, meaning));
	        }
        } catch (Exception e) {
		}
        return allahNames;
	}
	
}
