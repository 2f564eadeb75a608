/*
 * The last chosen station is read from AppPrefs on create and saved again on each tap. A tap
 * either stops the playing station or starts another one. The activity registers with
 * MediaModuleManager under the key "fm". Its start, stop and pause callbacks refresh the list so
 * that the adapter, which is given the activity itself, can redraw the rows from items and
 * selectedIndex.
 */
package com.zenlanor.muslim.fm;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenlanor.muslim.BaseActivity;
import com.zenlanor.muslim.R;
import com.zenlanor.muslim.mediaplay.AudioTrack;
import com.zenlanor.muslim.mediaplay.MediaModuleManager;
import com.zenlanor.muslim.mediaplay.MediaPlayCallback;
import com.zenlanor.muslim.prefs.AppPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * FM radio screen. Lists the stations of quran_fm_contents; a tap plays the stream at the same
 * position of quran_fm_url through MediaModuleManager, and a tap on the playing station stops it.
 */
public class FmActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        MediaPlayCallback {

    List<CharSequence> items;

    int selectedIndex;

    private String[] urls;

    private FmListAdapter adapter;

    private MediaModuleManager mediaManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fm);
        setTitle(R.string.quran_fm_title);
        initBackButton();
        hideRightIcon1();
        hideShareIcon();
        hideMoreIcon();

        // Copied into an ArrayList, so the list can be changed, unlike the fixed-size view that
        // Arrays.asList returns.
        items = new ArrayList<CharSequence>(Arrays.asList(getResources().getTextArray(
                R.array.quran_fm_contents)));
        // Matched to items by position, so both arrays must have the same length and order.
        urls = getResources().getStringArray(R.array.quran_fm_url);
        // Restores the station chosen last time, so the list marks it when the screen opens.
        selectedIndex = AppPrefs.getInstance(this).getFmPlayingItem();

        mediaManager = MediaModuleManager.getInstance(getApplicationContext());
        // The same "fm" key must be passed to unregisterCallback in onDestroy, or the manager
        // keeps calling this activity.
        mediaManager.registerCallback("fm", this);
        mediaManager.bindService();

        adapter = new FmListAdapter(this);
        ListView listView = (ListView) findViewById(R.id.fm_listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mediaManager.unregisterCallback("fm");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // All three checks must hold before a tap stops playback. Checking the play type keeps
        // another kind of playback at the same index from being taken for this station.
        if (position == selectedIndex && mediaManager.isServicePlaying()
                && "fm".equals(mediaManager.service.getPlayType())) {
            mediaManager.stopTrack("fm", true);
        } else {
            selectedIndex = position;
            // Saved before playback starts, so the choice is kept even if the stream fails.
            AppPrefs.getInstance(this).setFmPlayingItem(position);
            mediaManager.playFmStream(urls[position]);
        }
        // Redraws at once, without waiting for a playback callback.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onTrackStart(AudioTrack track) {
        // A new stream has started; the list is redrawn for its row.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onError(int errorType) {
    }

    /** Playback stopped. */
    @Override
    public void onPlayStop() {
        // Clears the playing state in the list.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPlayResume() {
    }

    @Override
    public void onTrackChange(AudioTrack track) {
    }

    @Override
    public void onNextTrack(AudioTrack track) {
    }

    @Override
    public void onPrepare() {
    }

    @Override
    public void onPlayStart() {
    }

    @Override
    public void onPlayPause() {
        // Pausing also changes how the rows are drawn.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBufferStart() {
    }

    @Override
    public void onBufferEnd() {
    }
}
