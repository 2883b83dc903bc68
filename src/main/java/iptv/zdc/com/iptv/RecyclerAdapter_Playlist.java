/*
 * Shows a list of playlists or of channels as RecyclerView rows and handles search, favorites,
 * navigation and the paid "remove ads" upgrade for that list. Each row comes from the same index
 * of the parallel pv_* arrays. The filter rebuilds those arrays from the org_* arrays, which keep
 * the full set. Favorites are JSON arrays in private app files; fav_ids caches their ids for
 * binding and is reloaded after every toggle. Tapping a row opens a detail fragment or the player
 * activity, and popular channels are limited for users who are not premium. The BillingProcessor
 * built in the constructor reports back through the IBillingHandler callbacks, and the host must
 * forward onActivityResult and onDestroy to it.
 */
package iptv.zdc.com.iptv;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.sackcentury.shinebuttonlib.ShineButton;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Works only when the FragmentActivity is a MainActivity, because several paths cast it to read
 * detay_tip, secilen_fragment and ask_for_restore.
 */
public class RecyclerAdapter_Playlist extends RecyclerView.Adapter<RecyclerAdapter_Playlist.MyViewHolder> implements Filterable, BillingProcessor.IBillingHandler{
    /**
     * These arrays are parallel and describe the rows now visible: name[i], plist_id[i] and url[i]
     * belong to row i. publishResults replaces the name, url and id arrays, but not country_code.
     */
    String[] pv_name;
    String[] pv_plist_id;
    String[] pv_url,pv_country_code;
    /**
     * The full, unfiltered data. The constructor stores the same array references as pv_*, so
     * before any filtering both sets point at the same arrays.
     */
    String[] org_pv_name;
    String[] org_pv_plist_id;
    String[] org_pv_url,org_pv_country_code;

    /**
     * fav_ids holds the ids read from the favorites file that matches adapter_type.
     * popular_limit_times is filled as a side effect of get_popular_ids and lines up by index with
     * the list that method returns.
     */
    List<String> fav_ids,popular_limit_times;

    /**
     * Either "playlist" or "playlistdetay". It picks the row layout, the favorites file
     * ("fav_playlists.json" or "fav_channels.json") and what a row tap does.
     */
    private String adapter_type;
    CustomFilter filter;
    private FragmentActivity activity;

    private static LayoutInflater inflater = null;

    /**
     * Created only when an activity is given. Purchase results come back to this adapter through
     * the handler methods below.
     */
    BillingProcessor bp;
    /**
     * Stays empty until onBillingInitialized finds the product listing, so until then the Buy
     * buttons read "Buy ()".
     */
    String removeads_price = "";

    public RecyclerAdapter_Playlist(FragmentActivity activity, String[] name, String[] plist_id, String[] url_info, String[] country_code, String adapter_type) {
        this.activity = activity;
        this.pv_name = name;
        this.pv_plist_id = plist_id;
        this.pv_url = url_info;
        this.adapter_type = adapter_type;
        this.pv_country_code = country_code;

        org_pv_name = name;
        org_pv_plist_id = plist_id;
        org_pv_url = url_info;
        org_pv_country_code = country_code;
        // Loads the favorite ids once so that the first binds can show filled hearts. After that,
        // each favorite click reloads them.
        if (this.adapter_type.contentEquals("playlist")) {
            fav_ids = get_fav_playlist_ids("fav_playlists.json");
        } else if (this.adapter_type.contentEquals("playlistdetay")) {
            fav_ids = get_fav_playlist_ids("fav_channels.json");
        }

        if (activity != null) {
            // Passing this as the handler makes the library call onBillingInitialized,
            // onProductPurchased and onBillingError on this adapter.
            bp = new BillingProcessor(activity, activity.getApplicationContext().getResources().getString(R.string.license_key), this);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // The layout follows adapter_type, so the two list kinds have different row views behind
        // the same MyViewHolder field ids.
        if (this.adapter_type.contentEquals("playlist")) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_row_playlist, parent,false);
        } else if (this.adapter_type.contentEquals("playlistdetay")) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_row_playlistdetay, parent,false);
        }

        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    /**
     * Reads the whole file, parses it as a JSON array of objects and collects each object's "id".
     * For example, [{"name":"A","url":"-","id":"7"}] gives ["7"]. It returns an empty list when
     * there is no activity or the file does not exist.
     */
    List<String> get_fav_playlist_ids(String file_name) {
        List<String> data = new ArrayList<String>();

        if (activity !=null && activity.getApplicationContext().getFileStreamPath(file_name).exists()) {
            InputStream is;
            String jsonString = null;
            try {
                is = activity.openFileInput(file_name);
                // The whole file is read in one call into a buffer sized by available(), then
                // decoded as UTF-8.
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                jsonString = new String(buffer, "UTF-8");
            } catch (IOException e) {
                e.printStackTrace();
            }

            JSONArray arr = null;
            try {
                arr = new JSONArray(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            int arr_length = arr.length();
            for (int i = 0; i < arr_length; i++) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = arr.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    // Only "id" is needed here. The "name" and "url" fields of each entry are
                    // ignored.
                    data.add(jsonObject.getString("id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return data;
    }

    /**
     * Reads limits.json, where each entry's "id" is a channel id and its "name" field holds a
     * start time in milliseconds, as the row click later parses it with Long.parseLong. It returns
     * the ids and stores the times in popular_limit_times, so index i of the two lists describes
     * the same entry.
     */
    List<String> get_popular_ids() {
        List<String> data = new ArrayList<String>();
        List<String> limit_times = new ArrayList<String>();

        if (activity.getApplicationContext().getFileStreamPath("limits.json").exists()) {
            InputStream is;
            String jsonString = null;
            try {
                is = activity.openFileInput("limits.json");
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                jsonString = new String(buffer, "UTF-8");
            } catch (IOException e) {
                e.printStackTrace();
            }

            JSONArray arr = null;
            try {
                arr = new JSONArray(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            int arr_length = arr.length();
            for (int i = 0; i < arr_length; i++) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = arr.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    data.add(jsonObject.getString("id"));
                    limit_times.add(jsonObject.getString("name"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Replaced on every call, even with an empty list when the file is missing, so the times
        // always match the ids just returned.
        popular_limit_times = limit_times;
        return data;
    }

    /**
     * Removes the favorite whose id equals pv_plist_id[pos] and rewrites the file. pos indexes the
     * arrays now shown, which may be filtered. If the file does not exist, nothing happens. The
     * toast appears whenever the file exists, whether or not a match was found.
     */
    public void delete_fav_playlist(String file_name, int pos) {
        List<String> org_fav_names = new ArrayList<String>();
        List<String> org_fav_urls = new ArrayList<String>();
        List<String> org_fav_ids = new ArrayList<String>();

        if (activity.getApplicationContext().getFileStreamPath(file_name).exists()) {
            InputStream is;
            String jsonString = null;
            try {
                is = activity.openFileInput(file_name);
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                jsonString = new String(buffer, "UTF-8");
            } catch (IOException e) {
                e.printStackTrace();
            }

            JSONArray arr = null;
            try {
                arr = new JSONArray(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            int arr_length = arr.length();
            for (int i = 0; i < arr_length; i++) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = arr.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    org_fav_names.add(jsonObject.getString("name"));
                    org_fav_urls.add(jsonObject.getString("url"));
                    org_fav_ids.add(jsonObject.getString("id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Only the first entry with a matching id is removed. Any later duplicates stay in the
            // file.
            boolean find = false;
            int index = 0;
            for (int i = 0; i < org_fav_ids.size(); i++) {
                if (org_fav_ids.get(i).contentEquals(pv_plist_id[pos])) {
                    find = true;
                    index = i;
                    break;
                }
            }

            if (find) {
                org_fav_names.remove(index);
                org_fav_urls.remove(index);
                org_fav_ids.remove(index);

                // Rebuilds the array from the three lists. Playlist favorites always store "-" as
                // the url, and channel favorites keep their stream url.
                JSONArray favorites = new JSONArray();
                for (int i = 0; i < org_fav_names.size(); i++) {
                    JSONObject favorite = new JSONObject();
                    try {
                        favorite.put("name", org_fav_names.get(i));
                        if (file_name.contentEquals("fav_playlists.json")) {
                            favorite.put("url", "-");
                        } else if (file_name.contentEquals("fav_channels.json")) {
                            favorite.put("url", org_fav_urls.get(i));
                        }
                        favorite.put("id", org_fav_ids.get(i));
                        favorites.put(favorite);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                OutputStreamWriter outputStreamWriter = null;
                try {
                    // MODE_PRIVATE truncates the file, so the rebuilt array replaces the old
                    // contents completely.
                    outputStreamWriter = new OutputStreamWriter(activity.getApplicationContext().openFileOutput(file_name, Context.MODE_PRIVATE));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                try {
                    outputStreamWriter.write(String.valueOf(favorites));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    outputStreamWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            Toast.makeText(activity, "Item Deleted from Favorites Successfully", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Adds row pos to the favorites file unless its id is already there. The file has to exist
     * already: when getFileStreamPath reports it missing, nothing is added and no toast is shown.
     */
    public void add_fav_playlist(String file_name, int pos) {
        List<String> org_fav_names = new ArrayList<String>();
        List<String> org_fav_urls = new ArrayList<String>();
        List<String> org_fav_ids = new ArrayList<String>();

        if (activity.getApplicationContext().getFileStreamPath(file_name).exists()) {
            InputStream is;
            String jsonString = null;
            try {
                is = activity.openFileInput(file_name);
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                jsonString = new String(buffer, "UTF-8");
            } catch (IOException e) {
                e.printStackTrace();
            }

            JSONArray arr = null;
            try {
                arr = new JSONArray(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            int arr_length = arr.length();
            for (int i = 0; i < arr_length; i++) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = arr.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    org_fav_names.add(jsonObject.getString("name"));
                    org_fav_urls.add(jsonObject.getString("url"));
                    org_fav_ids.add(jsonObject.getString("id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Duplicates are found by id alone. Two rows with the same name but different ids are
            // both kept.
            boolean find = false;
            for (int i = 0; i < org_fav_ids.size(); i++) {
                if (org_fav_ids.get(i).contentEquals(pv_plist_id[pos])) {
                    find = true;
                    break;
                }
            }

            if (!find) {
                // The three lists grow together so that index i still describes one favorite when
                // the JSON is rebuilt below.
                org_fav_names.add(pv_name[pos]);
                if (file_name.contentEquals("fav_playlists.json")) {
                    org_fav_urls.add("-");
                } else if (file_name.contentEquals("fav_channels.json")) {
                    org_fav_urls.add(pv_url[pos]);
                }
                org_fav_ids.add(pv_plist_id[pos]);

                // Sends the name and url to the stats endpoint on a background thread before the
                // file is written. This happens for both playlists and channels.
                report_fav_channel_added(pv_name[pos],pv_url[pos]);

                JSONArray favorites = new JSONArray();
                for (int i = 0; i < org_fav_names.size(); i++) {
                    JSONObject favorite = new JSONObject();
                    try {
                        favorite.put("name", org_fav_names.get(i));
                        if (file_name.contentEquals("fav_playlists.json")) {
                            favorite.put("url", "-");
                        } else if (file_name.contentEquals("fav_channels.json")) {
                            favorite.put("url", org_fav_urls.get(i));
                        }
                        favorite.put("id", org_fav_ids.get(i));
                        favorites.put(favorite);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                OutputStreamWriter outputStreamWriter = null;
                try {
                    outputStreamWriter = new OutputStreamWriter(activity.getApplicationContext().openFileOutput(file_name, Context.MODE_PRIVATE));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                try {
                    outputStreamWriter.write(String.valueOf(favorites));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    outputStreamWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // For a duplicate, the file is left as it is and an error dialog is shown. The
                // toast after this block still runs in both cases.
                new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("Playlist Exists")
                        .setContentText("This playlist already exists in your favorite playlist!")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                            }
                        })
                        .show();
            }

            Toast.makeText(activity, "Item Added to Favorites Successfully", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds a form body from the map, with keys and values URL-encoded as UTF-8 and pairs joined
     * by "&". For example, {name="A B", url="x"} gives "name=A+B&url=x". The pair order follows
     * HashMap iteration and is not fixed.
     */
    private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first) {
                first = false;
            } else {
                result.append("&");
            }
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return result.toString();
    }

    /**
     * Tests connectivity by opening a TCP connection to a fixed host on port 80 with a 3000 ms
     * timeout. Any exception counts as offline, and the socket is closed in all cases. This call
     * blocks, so it runs on the worker thread in report_fav_channel_added.
     */
    public boolean checkIntConnection() {
        Socket socket = new Socket();
        InetSocketAddress socketAddress = new InetSocketAddress("www.google.com", 80);

        try {
            socket.connect(socketAddress, 3000);
            return socket.isConnected();
        } catch (Exception e) {
            return false;
        } finally {
            try {
                socket.close();
            } catch (Exception e1) {
            }
        }
    }


    /**
     * Sends the params as a form POST. It returns the response body only for HTTP 200, and an
     * empty string when offline, on any other status or on any exception, which is logged and
     * swallowed.
     */
    public String performPostCall(String requestURL, HashMap<String, String> postDataParams) {
        String response = "";

        boolean connection_internet = this.checkIntConnection();
        if (!connection_internet){
            // When offline, the posted Runnable does nothing, so the only effect is the empty
            // return value.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        } else {
            try {
                URL url = new URL(requestURL);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                // Connect and read timeouts of 15 s each bound how long the worker thread can
                // wait.
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.connect();

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                // The body has to be written and the stream closed before getResponseCode, which
                // sends the request and waits for the reply.
                writer.write(getPostDataString(postDataParams));

                writer.flush();
                writer.close();
                os.close();
                int responseCode = conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String line;
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    while ((line = br.readLine()) != null) {
                        // readLine drops line breaks, so a multi-line body comes back as one
                        // joined string.
                        response += line;
                    }
                    br.close();
                }
                conn.disconnect();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return response;
    }

    /**
     * Reports a newly added favorite in the background. The request is skipped when the current
     * view mode is "popularchannels".
     */
    public void report_fav_channel_added(final String name, final String url) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                HashMap<String, String> postDataParams = new HashMap<String, String>();
                postDataParams.put("name", name);
                postDataParams.put("url", url);

                String link = "http://www.iptv-stats.example/iptv/send_popular_android.php";

                // detay_tip is read when the thread runs, not when it is created, so the check
                // reflects the mode at that moment.
                if (!((MainActivity) activity).detay_tip.contentEquals("popularchannels")){
                    performPostCall(link,postDataParams);
                }
            }
        };
        thread.start();
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Holders are recycled, so the heart is cleared first. Otherwise a row could keep the
        // checked state of the row that used this view before.
        holder.btn_fav.setChecked(false);

        holder.name.setText(pv_name[position]);

        SharedPreferences prefs = activity.getSharedPreferences(
                "preferences", Context.MODE_PRIVATE);
        // Defaults to the text "null". Only the exact value "premium" counts as premium here.
        String premium = prefs.getString("premium", "null");

        // Stream URLs are hidden only in popular-channel mode for users who are not premium. In
        // every other case the URL is shown.
        if (premium.contentEquals("premium")){
            holder.item_url.setText(pv_url[position]);
        } else {
            if (((MainActivity) activity).detay_tip.contentEquals("popularchannels")){
                holder.item_url.setText("URL is Hidden");
            } else {
                holder.item_url.setText(pv_url[position]);
            }
        }
        // Numbers shown to the user start at 1, so row 0 shows "1".
        holder.item_no.setText(String.valueOf(position+1));

        // In the favorites views, the heart button is hidden and no click listener is attached.
        if (((MainActivity) activity).detay_tip.contentEquals("favorite_playlist") || ((MainActivity) activity).detay_tip.contentEquals("favorite_playlistdetay")) {
            holder.btn_fav.setVisibility(View.GONE);
        } else {
            // A row is shown as a favorite when its id appears anywhere in the cached fav_ids.
            for (int i = 0; i < fav_ids.size(); i++) {
                if (pv_plist_id[position].contentEquals(fav_ids.get(i))) {
                    holder.btn_fav.setChecked(true);
                }
            }

            // The checked state read during the click decides the action: checked adds to
            // favorites and unchecked removes. position is captured at bind time and indexes the
            // current pv_* arrays.
            holder.btn_fav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adapter_type.contentEquals("playlist")) {
                        if (holder.btn_fav.isChecked()) {
                            add_fav_playlist("fav_playlists.json", position);
                        } else {
                            delete_fav_playlist("fav_playlists.json", position);
                        }
                    } else if (adapter_type.contentEquals("playlistdetay")) {
                        // premium is the value read when the row was bound. Users who are not
                        // premium cannot add favorites from popular channels: the heart is reset
                        // and a purchase offer is shown instead.
                        if (((MainActivity) activity).detay_tip.contentEquals("popularchannels") && !premium.contentEquals("premium")) {
                            holder.btn_fav.setChecked(false);
                            new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
                                    .setTitleText("Remove Ads Package Needed")
                                    .setContentText("You need to buy Remove Ads Package to add Favorite from Popular Channels!")
                                    .setCancelText("Cancel")
                                    .setConfirmText("Buy (" + removeads_price + ")")
                                    .showCancelButton(true)
                                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.cancel();
                                        }

                                    })
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.cancel();
                                            // Starts the purchase flow. The result comes back
                                            // through onActivityResult, which calls
                                            // bp.handleActivityResult, and then
                                            // onProductPurchased.
                                            bp.purchase(activity, activity.getResources().getString(R.string.remove_ads_package_name));
                                        }
                                    })
                                    .show();
                        } else {
                            if (holder.btn_fav.isChecked()) {
                                add_fav_playlist("fav_channels.json", position);
                            } else {
                                delete_fav_playlist("fav_channels.json", position);
                            }
                        }
                    }

                    // Reloads the ids from the file after each click so that rows bound later
                    // match what was written.
                    if (adapter_type.contentEquals("playlist")) {
                        fav_ids = get_fav_playlist_ids("fav_playlists.json");
                    } else if (adapter_type.contentEquals("playlistdetay")) {
                        fav_ids = get_fav_playlist_ids("fav_channels.json");
                    }
                }
            });
        }

        // A row tap opens the playlist's channels for "playlist" rows, or plays the channel for
        // "playlistdetay" rows.
        holder.cw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter_type.contentEquals("playlist")) {
                    ((MainActivity) activity).secilen_fragment = "PlaylistDetay";
                    // The new fragment gets the playlist id and name as arguments, with detay_tipi
                    // set to "playlistchannels", then replaces what is in content_frame.
                    android.support.v4.app.Fragment PlaylistDetay = new PlaylistDetayActivity();
                    android.os.Bundle bundle = new android.os.Bundle();
                    bundle.putString("detay_tipi", "playlistchannels");
                    bundle.putString("plistname", pv_plist_id[position]);
                    bundle.putString("list_name", pv_name[position]);
                    PlaylistDetay.setArguments(bundle);
                    android.support.v4.app.FragmentManager fragmentManager = activity.getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    // The four animations cover enter and exit here and the reverse pair when
                    // going back.
                    transaction.setCustomAnimations(R.animator.enter_from_right, R.animator.exit_to_left, R.animator.enter_from_left, R.animator.exit_to_right);
                    transaction.replace(R.id.content_frame, PlaylistDetay);
                    transaction.commit();
                } else if (adapter_type.contentEquals("playlistdetay")) {
                    // Popular channels are throttled for users who are not premium. Any other
                    // playback goes straight to the player in the else branch.
                    if (((MainActivity) activity).detay_tip.contentEquals("popularchannels") && !premium.contentEquals("premium")) {
                        boolean ileri_devam = true;
                        // This call also refreshes popular_limit_times, which the loop reads by
                        // the same index.
                        List<String> popular_times = get_popular_ids();
                        for (int i = 0; i < popular_times.size(); i++) {
                            if (popular_times.get(i).contentEquals(pv_plist_id[position])) {
                                long start_time = Long.parseLong(popular_limit_times.get(i));
                                // Non-premium users have to wait 3 minutes before watching the same popular channel again
                                if (System.currentTimeMillis() - start_time < 180000) {
                                    // For example, with a start_time of 1,000,000 and a current
                                    // time of 1,100,000, the gap is 100,000 ms, which is under
                                    // 180,000, so playback is blocked and the offer is shown.
                                    ileri_devam = false;
                                    new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
                                            .setTitleText("Remove Ads Package Needed")
                                            .setContentText("You need to buy Remove Ads Package to watch this Channel again or wait 3 minutes!")
                                            .setCancelText("Cancel")
                                            .setConfirmText("Buy (" + removeads_price + ")")
                                            .showCancelButton(true)
                                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sDialog) {
                                                    sDialog.cancel();
                                                }

                                            })
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sDialog) {
                                                    sDialog.cancel();
                                                    bp.purchase(activity, activity.getResources().getString(R.string.remove_ads_package_name));
                                                }
                                            })
                                            .show();
                                    // Stops at the first entry for this id that is still inside
                                    // the window. Entries for the id that have expired do not end
                                    // the loop.
                                    break;
                                }
                            }
                        }

                        // Playback goes ahead only when no entry blocked it. The player receives
                        // the stream url, the view mode, the channel id and the channel name.
                        if (ileri_devam) {
                            Intent in = new Intent(activity, VlcActivity.class);
                            in.putExtra("com.compdigitec.libvlcandroidsample.VideoActivity.location", pv_url[position]);
                            in.putExtra("detay_tip", ((MainActivity) activity).detay_tip);
                            in.putExtra("popular_id", pv_plist_id[position]);
                            in.putExtra("pop_name", pv_name[position]);
                            activity.startActivity(in);
                        }
                    } else {
                        // Same extras as above. This path has no time check.
                        Intent in = new Intent(activity, VlcActivity.class);
                        in.putExtra("com.compdigitec.libvlcandroidsample.VideoActivity.location", pv_url[position]);
                        in.putExtra("detay_tip", ((MainActivity) activity).detay_tip);
                        in.putExtra("popular_id", pv_plist_id[position]);
                        in.putExtra("pop_name", pv_name[position]);
                        activity.startActivity(in);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts the filtered arrays, so after a search only the matching rows are listed.
        return pv_name.length;
    }

    @Override
    public android.widget.Filter getFilter()
    {
        // The filter is created once and reused for every search.
        if(filter==null)
        {
            filter=new CustomFilter();
        }
        return filter;
    }

    /**
     * Filter runs performFiltering on a worker thread and publishResults on the UI thread. Only
     * publishResults changes the adapter's arrays.
     */
    class CustomFilter extends android.widget.Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            android.widget.Filter.FilterResults results=new android.widget.Filter.FilterResults();
            List<String> names = new ArrayList<>();
            List<String> urls = new ArrayList<>();
            List<String> ids = new ArrayList<>();

            if(constraint != null && constraint.length()>0)
            {
                // The text is upper-cased, so names are matched without regard to case. Country
                // codes are compared in upper case as they are stored.
                constraint=constraint.toString().toUpperCase();

                // "COUNTRY:" plus a two-letter code is exactly 10 characters. For example,
                // "country:tr" becomes "COUNTRY:TR", and substring(8,10) gives "TR". Every row
                // whose code contains "TR" is kept.
                if (constraint.toString().contains("COUNTRY:") && constraint.toString().length() == 10) {
                    for (int i = 0; i < org_pv_country_code.length; i++) {
                        Log.d("a",constraint.toString().substring(8,10));
                        if (org_pv_country_code[i].contains(constraint.toString().substring(8,10))) {
                            names.add(org_pv_name[i]);
                            urls.add(org_pv_url[i]);
                            ids.add(org_pv_plist_id[i]);
                        }
                    }
                } else {
                    for (int i = 0; i < org_pv_name.length; i++) {
                        // Any name containing the text anywhere matches. For example, "news" keeps
                        // "World NEWS HD".
                        if (org_pv_name[i].toUpperCase().contains(constraint)) {
                            names.add(org_pv_name[i]);
                            urls.add(org_pv_url[i]);
                            ids.add(org_pv_plist_id[i]);
                        }
                    }
                }

                // The order of the columns (names, urls, ids) is fixed, and publishResults reads
                // them by index 0, 1 and 2.
                List<List<String>> columns = new ArrayList<>();
                columns.add(names);
                columns.add(urls);
                columns.add(ids);

                results.count = names.size();
                results.values = columns;

            } else {
                // An empty or null search restores the full set, with Arrays.asList wrapping the
                // original arrays.
                names = Arrays.asList(org_pv_name);
                urls = Arrays.asList(org_pv_url);
                ids = Arrays.asList(org_pv_plist_id);

                List<List<String>> columns = new ArrayList<>();
                columns.add(names);
                columns.add(urls);
                columns.add(ids);

                results.count = names.size();
                results.values = columns;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Turns the three columns back into the pv_* arrays the binder reads, then redraws
            // every row. position values captured earlier refer to the old arrays until rows are
            // bound again.
            List<List<String>> columns = (ArrayList<List<String>>) results.values;

            pv_name = new String[columns.get(0).size()];
            pv_name= columns.get(0).toArray(pv_name);
            pv_url = new String[columns.get(1).size()];
            pv_url= columns.get(1).toArray(pv_url);
            pv_plist_id = new String[columns.get(2).size()];
            pv_plist_id= columns.get(2).toArray(pv_plist_id);

            RecyclerAdapter_Playlist.this.notifyDataSetChanged();
        }
    }

    /**
     * The host activity must pass its result here, or completed purchases never reach
     * onProductPurchased.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        bp.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Frees the billing connection. It is guarded because bp is not created when the activity is
     * null.
     */
    public void onDestroy() {
        if (bp != null)
            bp.release();
    }

    /**
     * Marks the user as premium for any product reported as bought. commit() writes synchronously,
     * so the next bind already sees "premium". The OK button then hides the banner on the current
     * fragment.
     */
    @Override
    public void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails details) {
        SharedPreferences prefs = activity.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("premium", "premium");
        editor.commit();
        AlertDialog ad = new AlertDialog.Builder(activity)
                .setMessage(activity.getResources().getString(R.string.succesfull_purchase))
                .setCancelable(false)
                .setPositiveButton(activity.getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {

                                // The fragment in content_frame decides which banner to hide. Only
                                // the three fragment types checked below have their adView hidden.
                                Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);

                                if (fragment instanceof PlaylistDetayActivity) {
                                    PlaylistDetayActivity fav_fragment = (PlaylistDetayActivity) fragment;
                                    if (fav_fragment.adView != null) {
                                        fav_fragment.adView.setVisibility(View.GONE);
                                    }
                                }

                                if (fragment instanceof PlaylistActivity) {
                                    PlaylistActivity fav_fragment = (PlaylistActivity) fragment;
                                    if (fav_fragment.adView != null) {
                                        fav_fragment.adView.setVisibility(View.GONE);
                                    }
                                }

                                if (fragment instanceof PurchaseActivity) {
                                    PurchaseActivity fav_fragment = (PurchaseActivity) fragment;
                                    if (fav_fragment.adView != null) {
                                        fav_fragment.adView.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }).show();
        // The builder's show() has already created the dialog, so the message view exists and can
        // be centered.
        TextView tv = (TextView) ad.findViewById(android.R.id.message);
        tv.setGravity(Gravity.CENTER);
        ad.show();
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onBillingError(int errorCode, @Nullable Throwable error) {
    }

    /**
     * Runs once billing is connected. It fills the price shown on the Buy buttons and then
     * compares ownership recorded by the store with the local "premium" flag.
     */
    @Override
    public void onBillingInitialized() {
        if (bp != null){
            SkuDetails skuDetails = bp.getPurchaseListingDetails(activity.getResources().getString(R.string.remove_ads_package_name));
            if (skuDetails != null) {
                removeads_price = skuDetails.priceText;
            }

            if (bp.isOneTimePurchaseSupported()) {
                SharedPreferences prefs = activity.getSharedPreferences("preferences", Context.MODE_PRIVATE);
                // Defaults to an empty string here, unlike the "null" default used when binding.
                // Both count as not premium.
                String premium = prefs.getString("premium", "");

                if (bp.loadOwnedPurchasesFromGoogle()){
                    if (bp.isPurchased(activity.getResources().getString(R.string.remove_ads_package_name))) {
                        // The restore offer is shown only when ownership is found but the local
                        // flag is not set. The ask_for_restore flag limits it to one offer for
                        // each MainActivity.
                        if (!premium.contentEquals("premium") && !((MainActivity) activity).ask_for_restore) {
                            ((MainActivity) activity).ask_for_restore = true;
                            new SweetAlertDialog(activity, SweetAlertDialog.SUCCESS_TYPE)
                                    .setTitleText("Restore Previous Purchase")
                                    .setContentText("You have already purchased Remove Ads Package before, Do you want to restore purchases?")
                                    .setCancelText("Cancel")
                                    .setConfirmText("Restore")
                                    .showCancelButton(true)
                                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.cancel();
                                        }

                                    })
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.cancel();
                                            SharedPreferences prefs = activity.getSharedPreferences(
                                                    "preferences", Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = prefs.edit();
                                            // Restoring sets the same flag a new purchase would,
                                            // then shows the purchased_before message and hides
                                            // banners the same way.
                                            editor.putString("premium", "premium");
                                            editor.commit();
                                            AlertDialog ad = new AlertDialog.Builder(activity)
                                                    .setMessage(activity.getResources().getString(R.string.purchased_before))
                                                    .setCancelable(false)
                                                    .setPositiveButton(activity.getResources().getString(R.string.ok),
                                                            new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog,
                                                                                    int id) {

                                                                    Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);

                                                                    if (fragment instanceof PlaylistDetayActivity) {
                                                                        PlaylistDetayActivity fav_fragment = (PlaylistDetayActivity) fragment;
                                                                        if (fav_fragment.adView != null) {
                                                                            fav_fragment.adView.setVisibility(View.GONE);
                                                                        }
                                                                    }

                                                                    if (fragment instanceof PlaylistActivity) {
                                                                        PlaylistActivity fav_fragment = (PlaylistActivity) fragment;
                                                                        if (fav_fragment.adView != null) {
                                                                            fav_fragment.adView.setVisibility(View.GONE);
                                                                        }
                                                                    }

                                                                    if (fragment instanceof PurchaseActivity) {
                                                                        PurchaseActivity fav_fragment = (PurchaseActivity) fragment;
                                                                        if (fav_fragment.adView != null) {
                                                                            fav_fragment.adView.setVisibility(View.GONE);
                                                                        }
                                                                    }
                                                                }
                                                            }).show();
                                            TextView tv = (TextView) ad.findViewById(android.R.id.message);
                                            tv.setGravity(Gravity.CENTER);
                                            ad.show();
                                        }
                                    })
                                    .show();
                        }
                    } else {
                        // When the store reports the product as not bought, the premium flag is
                        // cleared, except when the "bonus" preference equals "premium". In that
                        // case the flag is kept.
                        String bonus = prefs.getString("bonus", "");
                        if (!bonus.contentEquals("premium")) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("premium", "");
                            editor.commit();
                        }
                    }
                }
            }
        }
    }

    /**
     * Looks up the row's views once per holder, so binding does not repeat findViewById. Both row
     * layouts use the same view ids.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView plist_id;
        public TextView item_no;
        public ImageView image;
        public CardView cw;
        public Button btn_premium;
        public ShineButton btn_fav;
        public TextView item_url;

        public MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.txt_name);
            item_no = (TextView) view.findViewById(R.id.txt_no);
            plist_id = (TextView) view.findViewById(R.id.txt_id);
            image = (ImageView) view.findViewById(R.id.image);
            item_url = (TextView) view.findViewById(R.id.txt_url);
            // The heart toggle. Its checked state is reset and then set again on every bind.
            btn_fav = (ShineButton) view.findViewById(R.id.po_image1);
            cw = (CardView) view.findViewById(R.id.card_view);
        }
    }
}
