package iptv.zdc.com.iptv;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The player that a channel row starts. It plays the stream in the framework's VideoView.
 */
public class VlcActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String location = getIntent().getStringExtra("com.compdigitec.libvlcandroidsample.VideoActivity.location");
        String detay_tip = getIntent().getStringExtra("detay_tip");
        setTitle(getIntent().getStringExtra("pop_name"));

        // PlaylistDetayActivity.onStart shows an interstitial after the player.
        getSharedPreferences("preferences", Context.MODE_PRIVATE).edit()
                .putString("last_activity", "VLC").commit();
        if ("popularchannels".equals(detay_tip)) {
            record_popular_start(getIntent().getStringExtra("popular_id"));
        }

        VideoView video = new VideoView(this);
        video.setMediaController(new MediaController(this));
        setContentView(video);
        video.setVideoURI(Uri.parse(location));
        video.start();
    }

    /**
     * Stores {id, name: start time in ms} in limits.json, in place of any earlier start of the same
     * channel. The adapter's get_popular_ids reads it for the 3-minute limit.
     */
    void record_popular_start(String popular_id) {
        JSONArray old_limits = PlaylistActivity.read_list(this, "limits.json");
        JSONArray limits = new JSONArray();
        try {
            for (int i = 0; i < old_limits.length(); i++) {
                if (!old_limits.getJSONObject(i).getString("id").contentEquals(popular_id)) {
                    limits.put(old_limits.getJSONObject(i));
                }
            }
            limits.put(new JSONObject().put("id", popular_id).put("name", String.valueOf(System.currentTimeMillis())));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PlaylistActivity.write_list(this, "limits.json", limits);
    }
}
