package iptv.zdc.com.iptv;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that lists the playlists ("playlist", playlists.json) or the favorite playlists
 * ("favorite_playlist", fav_playlists.json), chosen by the "detay_tipi" argument, and adds a
 * playlist from an M3U URL.
 */
public class PlaylistActivity extends Fragment {

    public ProgressDialog mmDialog;
    public AdView adView;
    RecyclerAdapter_Playlist adapter;
    private View view = null;
    private String detay_tip = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.main, container, false);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            detay_tip = bundle.getString("detay_tipi");
        }

        String premium = getActivity().getSharedPreferences("preferences", Context.MODE_PRIVATE)
                .getString("premium", "null");
        if (!premium.contentEquals("premium")) {
            adView = new AdView(getActivity(), getResources().getString(R.string.banner_ad), AdSize.BANNER_HEIGHT_50);
            LinearLayout adContainer = (LinearLayout) view.findViewById(R.id.banner_container);
            adContainer.addView(adView);
            adView.loadAd();
        }

        ImageView img_right = (ImageView) view.findViewById(R.id.img_btn_right);
        TextView txt_add = (TextView) view.findViewById(R.id.txt_add);
        TextView txt_title = (TextView) view.findViewById(R.id.txt_title);
        if (detay_tip.contentEquals("playlist")) {
            txt_title.setText("PLAYLISTS");
            txt_add.setText("Add Playlist");
            img_right.setImageResource(R.drawable.add_channel);
            img_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPlaylistInputDialog();
                }
            });
        } else {
            txt_title.setText("FAVORITE PLAYLISTS");
            img_right.setVisibility(View.GONE);
            txt_add.setVisibility(View.GONE);
        }

        SearchView searchView = (SearchView) view.findViewById(R.id.search_view);
        searchView.clearFocus();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                if (adapter != null) {
                    adapter.getFilter().filter(newText);
                }
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });

        get_playlists();
        return view;
    }

    /** Reads the mode's file and installs a new adapter of type "playlist". */
    void get_playlists() {
        JSONArray parentArray = read_list(getActivity(), detay_tip.contentEquals("playlist") ? "playlists.json" : "fav_playlists.json");
        String[] item_name = new String[parentArray.length()];
        String[] item_url = new String[parentArray.length()];
        String[] item_id = new String[parentArray.length()];
        String[] item_country = new String[parentArray.length()];
        for (int i = 0; i < parentArray.length(); i++) {
            JSONObject jsonObject = parentArray.optJSONObject(i);
            item_name[i] = jsonObject.optString("name");
            item_url[i] = jsonObject.optString("url");
            item_id[i] = jsonObject.optString("id");
            item_country[i] = "-";
        }

        RecyclerView list = (RecyclerView) view.findViewById(R.id.list);
        adapter = new RecyclerAdapter_Playlist(getActivity(), item_name, item_id, item_url, item_country, "playlist");
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
    }

    protected void showPlaylistInputDialog() {
        View promptView = LayoutInflater.from(getActivity()).inflate(R.layout.input_dialog_channel, null);
        final EditText plist_name = (EditText) promptView.findViewById(R.id.txt_playlistname);
        final EditText plist_url = (EditText) promptView.findViewById(R.id.txt_playlisturl);

        new AlertDialog.Builder(getActivity())
                .setView(promptView)
                .setCancelable(true)
                .setPositiveButton("Add Playlist", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        add_playlist(plist_name.getText().toString(), plist_url.getText().toString());
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Downloads the M3U file at plist_url on a worker thread, behind the wait dialog, then saves
     * its channels and the playlist and reloads the list.
     */
    void add_playlist(final String plist_name, final String plist_url) {
        mmDialog = new ProgressDialog(getActivity());
        mmDialog.setMessage(getResources().getString(R.string.lbl_wait));
        mmDialog.setCancelable(false);
        mmDialog.show();

        new Thread() {
            @Override
            public void run() {
                final List<String[]> channels = download_m3u(plist_url);
                if (getActivity() == null) {
                    return;
                }
                if (!channels.isEmpty()) {
                    save_playlist(plist_name, plist_url, channels);
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mmDialog.dismiss();
                        if (channels.isEmpty()) {
                            Toast.makeText(getActivity(), R.string.no_playlist_channels, Toast.LENGTH_LONG).show();
                        } else {
                            get_playlists();
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Each "#EXTINF:...,<channel name>" line with the URL line that follows it, as {name, url}.
     * Nothing when the file can't be had.
     */
    static List<String[]> download_m3u(String plist_url) {
        List<String[]> channels = new ArrayList<>();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(plist_url).openConnection();
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            String line;
            String name = null;
            while ((line = br.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("#EXTINF")) {
                    // The name follows the first comma after the attributes, whose quoted values
                    // may hold commas too.
                    name = line.substring(line.indexOf(',', Math.max(line.lastIndexOf('"'), 0)) + 1).trim();
                } else if (name != null && !line.isEmpty() && !line.startsWith("#")) {
                    channels.add(new String[]{name, line});
                    name = null;
                }
            }
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return channels;
    }

    /**
     * Writes the channels as {name, url, id} to "<playlist id>.json" and adds the playlist to
     * playlists.json. Ids come from the "channel_id" counter as write_to_plist takes them: the
     * playlist gets the stored value, each channel the next one, and the counter moves past them.
     */
    void save_playlist(String plist_name, String plist_url, List<String[]> channels) {
        SharedPreferences prefs = getActivity().getSharedPreferences("preferences", Context.MODE_PRIVATE);
        int id_playlist = prefs.getInt("channel_id", 0);
        prefs.edit().putInt("channel_id", id_playlist + channels.size() + 1).commit();

        try {
            JSONArray channel_list = new JSONArray();
            for (int i = 0; i < channels.size(); i++) {
                channel_list.put(new JSONObject().put("name", channels.get(i)[0]).put("url", channels.get(i)[1])
                        .put("id", id_playlist + 1 + i));
            }
            write_list(getActivity(), id_playlist + ".json", channel_list);

            JSONArray playlists = read_list(getActivity(), "playlists.json");
            playlists.put(new JSONObject().put("name", plist_name).put("url", plist_url).put("id", id_playlist));
            write_list(getActivity(), "playlists.json", playlists);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** The JSON array in list_name, or an empty one when the file is absent or unreadable. */
    static JSONArray read_list(Context context, String list_name) {
        if (context.getFileStreamPath(list_name).exists()) {
            try {
                FileInputStream stream = context.openFileInput(list_name);
                byte[] buffer = new byte[stream.available()];
                stream.read(buffer);
                stream.close();
                return new JSONArray(new String(buffer, "UTF-8"));
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
        }
        return new JSONArray();
    }

    static void write_list(Context context, String list_name, JSONArray parentArray) {
        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput(list_name, Context.MODE_PRIVATE));
            outputStreamWriter.write(parentArray.toString());
            outputStreamWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
