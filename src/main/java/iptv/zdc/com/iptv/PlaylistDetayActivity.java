/*
 * Shows a list of channels, either from one of the app's private JSON files or downloaded from a
 * remote endpoint by HTTP POST. The Bundle argument "detay_tipi" picks which, and decides whether
 * the header button adds a channel, opens a filter or is hidden. Local lists are JSON arrays of
 * objects with name, url and id; adding or deleting reads the whole file, changes it in memory and
 * writes the whole file back. New ids come from the "channel_id" counter in the "preferences"
 * SharedPreferences. A downloaded list is parsed on a worker thread and handed to the UI thread;
 * its names and country codes feed the filter dialog, and the search box filters whichever adapter
 * is installed.
 */
package iptv.zdc.com.iptv;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.mukesh.countrypicker.Country;
import com.mukesh.countrypicker.CountryPicker;
import com.mukesh.countrypicker.OnCountryPickerListener;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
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
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A support-library Fragment with an explicit empty public constructor, which the framework needs
 * to recreate the fragment. onCreateView reads the arguments, so they must be set before the
 * fragment is attached.
 */
public class PlaylistDetayActivity extends Fragment{

    /**
     * Wait dialog for the download; it is shown in get_popular_channels and dismissed on the UI
     * thread by the worker thread or by performPostCall.
     */
    public ProgressDialog mmDialog;
    public ProgressDialog mDialog;
    public SweetAlertDialog pDialog;
    private View view = null;
    RecyclerView list;
    RecyclerAdapter_Playlist adapter;
    /**
     * Mode string from the "detay_tipi" argument. The values handled are "playlistdetay",
     * "favorite_playlistdetay", "playlistchannels", "popularchannels" and "otherpopularchannels";
     * any other value leaves no file chosen.
     */
    private String detay_tip = "";
    /**
     * Base name of the playlist file in "playlistchannels" mode, filled from the "plistname"
     * argument by get_channels and reused by delete_channel to build "<name>.json".
     */
    private String plist_name = "";
    /**
     * Country codes of the last downloaded list, one per row and in row order; they stay empty for
     * the local lists, so the country filter then offers no countries.
     */
    List<String> all_country_codes = new ArrayList<>();
    /**
     * Names of the last downloaded list. The language filter takes the first word of each name
     * from here.
     */
    List<String> all_channel_names = new ArrayList<>();
    /**
     * Created in setupRecyclerView; the list's item decoration calls into it on every draw, so it
     * must exist before the list is drawn.
     */
    SwipeController swipeController = null;
    private InterstitialAd interstitialAd;
    public AdView adView;

    public PlaylistDetayActivity() {

    }

    /**
     * Appends one {name, url, id} entry to the file list_name and creates the array when the file
     * is absent. The id is the counter value before the increment. For example, a stored 4 gives
     * the entry id 4 and saves 5. With no stored value the default -1 is used, so the entry gets
     * -1 and 0 is saved.
     */
    public void write_to_plist(String list_name, String plist_name, String plist_url) {
        //get channel id from preferences
        SharedPreferences prefs;
        int id_channel;

        prefs = getActivity().getSharedPreferences("preferences", Context.MODE_PRIVATE);
        id_channel = prefs.getInt("channel_id", -1);

        // The counter is advanced and committed before the file is touched, so it moves on even if
        // the write below fails.
        SharedPreferences.Editor editor2 = getActivity().getSharedPreferences("preferences", Context.MODE_PRIVATE).edit();
        editor2.putInt("channel_id", (id_channel+1)); //+1 for new channel id
        editor2.commit();

        String fileContents = null;

        JSONArray parentArray = null;

        if (getActivity().getApplicationContext().getFileStreamPath(list_name).exists()) {
            FileInputStream stream = null;
            try {
                stream = getActivity().openFileInput(list_name);

                // Reads the whole file in one read into a buffer sized by available(), then
                // decodes it as UTF-8.
                byte[] buffer = new byte[stream.available()];
                stream.read(buffer);
                stream.close();
                fileContents = new String(buffer, "UTF-8");
            } catch (IOException e){
                e.printStackTrace();
            }

            try {
                parentArray = new JSONArray(fileContents);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            parentArray = new JSONArray();
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", plist_name);
            jsonObject.put("url", plist_url);
            // The id is stored as a JSON number here, while the other writers store text.
            // Android's JSONObject.getString returns a number as its text, so the readers accept
            // both.
            jsonObject.put("id", id_channel);
            parentArray.put(jsonObject);
        } catch (JSONException j) {
            j.printStackTrace();
        }

        OutputStreamWriter outputStreamWriter = null;
        try {
            // MODE_PRIVATE replaces the file, so the whole array is written each time rather than
            // appended.
            outputStreamWriter = new OutputStreamWriter(getActivity().getApplicationContext().openFileOutput(list_name, Context.MODE_PRIVATE));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        try {
            outputStreamWriter.write(String.valueOf(parentArray));
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            outputStreamWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds an application/x-www-form-urlencoded body: each key and value is URL-encoded as UTF-8
     * and the pairs are joined with "&". For example, {q: "a b"} gives "q=a+b". Pair order follows
     * HashMap iteration, and an empty map gives "".
     */
    private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for(Map.Entry<String, String> entry : params.entrySet()){
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return result.toString();
    }

    /**
     * Probes connectivity by opening a TCP socket to a fixed public host on port 80 with a 3000 ms
     * connect timeout. Because it blocks, it is only reached from the worker thread in
     * get_popular_channels.
     */
    public boolean checkIntConnection() {
        boolean result = false;
        Socket sock = new Socket();
        InetSocketAddress socketAddr = new InetSocketAddress("www.google.com",80);
        try {
            sock.connect(socketAddr, 3000);
            result = sock.isConnected();
        }catch(Exception e){
           // Any failure, including DNS lookup or timeout, counts as offline; the finally block
           // still closes the socket.
           return false;
        }finally{
            try{sock.close();}
            catch(Exception e){}
        }
        return result;
    }

    /**
     * Removes from the current local list file the first entry whose id equals the id of the
     * adapter row at position id. It then rewrites the file with the remaining entries in their
     * old order. The file is picked from detay_tip in the same way as get_channels, so the row and
     * the file must come from the same mode.
     */
    void delete_channel(int id) {
        List<String> items_name = new ArrayList<>();
        List<String> items_url = new ArrayList<>();
        List<String> items_id = new ArrayList<>();

        String list_name = "";
        if (detay_tip.contentEquals("playlistdetay")) {
            list_name = "channels.json";
        } else if (detay_tip.contentEquals("favorite_playlistdetay")) {
            list_name = "fav_channels.json";
        } else if (detay_tip.contentEquals("playlistchannels")) {
            list_name = plist_name + ".json";
        }

        if (getActivity().getApplicationContext().getFileStreamPath(list_name).exists()) {

            FileInputStream stream = null;
            String fileContents = null;
            try {
                stream = getActivity().openFileInput(list_name);

                // Same whole-file read as in write_to_plist: one read sized by available(),
                // decoded as UTF-8.
                byte[] buffer = new byte[stream.available()];
                stream.read(buffer);
                stream.close();
                fileContents = new String(buffer, "UTF-8");
            } catch (IOException e) {
                e.printStackTrace();
            }

            JSONArray parentArray = null;
            try {
                parentArray = new JSONArray(fileContents);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The three lists are filled in step, so index i in each refers to the same entry.
            final int parentArraySize = parentArray.length();

            for (int i = 0; i < parentArraySize; i++) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = parentArray.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    items_name.add(jsonObject.getString("name"));
                    items_url.add(jsonObject.getString("url"));
                    items_id.add(jsonObject.getString("id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            //find and remove channel from the list
            for (int i=0; i < items_id.size(); i++) {
                // The id is compared as text with the adapter's id array at the swiped position.
                // Downloaded rows carry a "p" prefix and would never match, but swipe is not
                // attached in those modes.
                if (items_id.get(i).contentEquals(adapter.pv_plist_id[id])) {
                    items_name.remove(i);
                    items_id.remove(i);
                    items_url.remove(i);
                    break;
                }
            }

            //write channels again to file
            JSONArray parentArray2 = new JSONArray();
            // Ids are written back as text, so an entry first written as a number by
            // write_to_plist becomes a string here.
            for (int i=0; i< items_name.size(); i++) {
                JSONObject jsonObject2 = new JSONObject();
                try {
                    jsonObject2.put("name", items_name.get(i));
                    jsonObject2.put("url", items_url.get(i));
                    jsonObject2.put("id", items_id.get(i));
                    parentArray2.put(jsonObject2);
                } catch (JSONException j) {
                    j.printStackTrace();
                }
            }
            // The rebuilt array replaces the file. When no id matched, the same entries are
            // written back unchanged.
            OutputStreamWriter outputStreamWriter = null;
            try {
                outputStreamWriter = new OutputStreamWriter(getActivity().getApplicationContext().openFileOutput(list_name, Context.MODE_PRIVATE));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            try {
                outputStreamWriter.write(parentArray2.toString());
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                outputStreamWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Installs the current adapter on the list and attaches swipe handling, so it must run after
     * get_channels has set adapter. onCreateView keeps that order and calls it only for the local
     * modes.
     */
    private void setupRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayout.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        // A swipe's right-side action asks for confirmation and names the channel at that
        // position.
        swipeController = new SwipeController(new SwipeControllerActions() {
            @Override
            public void onRightClicked(final int position) {
                new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getResources().getString(R.string.confirmdelete))
                        .setContentText(getResources().getString(R.string.askdeletechannel, adapter.pv_name[position]))
                        .setConfirmText(getResources().getString(R.string.delete))
                        .setCancelText(getResources().getString(R.string.cancel))
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                // The file is changed first, and get_channels then builds a new
                                // adapter from it, so the rows on screen match the file after each
                                // delete.
                                delete_channel(position);
                                get_channels();
                                sDialog.dismissWithAnimation();
                            }
                        })
                        .show();
            }
        });

        // ItemTouchHelper turns the controller's callbacks into swipe gestures on this
        // RecyclerView.
        ItemTouchHelper itemTouchhelper = new ItemTouchHelper(swipeController);
        itemTouchhelper.attachToRecyclerView(recyclerView);

        // Each time the list is drawn, the swipe controller gets the canvas so it can paint over
        // the rows.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                swipeController.onDraw(c);
            }
        });
    }

    /**
     * Sends postDataParams as a form-encoded POST to requestURL and returns the body lines joined
     * with no line breaks. It returns "" when the connectivity probe fails, when the status is not
     * 200 or when any exception is thrown. It blocks for up to 15 s to connect and 15 s per read,
     * so it must run off the UI thread.
     */
    public String performPostCall(String requestURL, HashMap<String, String> postDataParams) {
        URL url;
        String response = "";
        if (!checkIntConnection()) {
            // Dialogs must be touched on the UI thread. This path shows the no-internet dialog;
            // get_popular_channels closes mmDialog on every empty response.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The wait dialog is closed before the notice appears, so the two are never
                    // shown at once.
                    mmDialog.dismiss();
                    AlertDialog alert = new AlertDialog.Builder(getActivity())
                            .setMessage(getResources().getString(R.string.no_internet))
                            .setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    }).show();

                    // The message view of an AlertDialog exists only after it is shown, so the
                    // centering comes after show().
                    TextView messageText = (TextView)alert.findViewById(android.R.id.message);
                    messageText.setGravity(Gravity.CENTER);
                    alert.show();
                }
            });
        } else {

            try {
                url = new URL(requestURL);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                // setDoOutput(true) is needed to get the request stream below; the body is written
                // after connect().
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                conn.connect();

                // The writer encodes the form body as UTF-8 to match the URL-encoding in
                // getPostDataString.
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(getPostDataString(postDataParams));

                writer.flush();
                writer.close();
                os.close();
                // getResponseCode waits for the reply; for any status other than 200 the body is
                // never read and the result stays "".
                int responseCode = conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String line;
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    // readLine drops line terminators, so a multi-line body comes back as one
                    // line. JSON parsing is not affected.
                    while ((line = br.readLine()) != null) {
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
     * Loads a remote channel list. It sets the title and shows a blocking wait dialog on the
     * calling (UI) thread, then runs the POST and parsing on a new thread. The rows are installed
     * and the dialog dismissed back on the UI thread.
     */
    void get_popular_channels() {
        TextView txt_title = (TextView)view.findViewById(R.id.txt_title);
        txt_title.setText("POPULAR CHANNELS");

        mmDialog = new ProgressDialog(getActivity());
        mmDialog.setMessage(getResources().getString(R.string.lbl_wait));
        mmDialog.setCancelable(false);
        mmDialog.show();

        final Thread thread = new Thread(){
            @Override
            public void run(){
                HashMap<String, String> postData = new HashMap<>();
                String requestURL = "";
                // "otherpopularchannels" selects the second endpoint; every other mode, in
                // practice "popularchannels", uses the first.
                if (detay_tip.contentEquals("otherpopularchannels")) {
                    requestURL = "http://www.iptv-lists.example/iptv/other.php";
                } else {
                    requestURL = "http://www.iptv-lists.example/iptv/popular.php";
                }

                // The map is empty, so the POST body is empty.
                String response = performPostCall(requestURL, postData);
                // An empty response (no connection, an error status or an empty body) closes the
                // wait dialog and ends the thread here, leaving the list and the country data as
                // they were.
                if (response.length() == 0) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mmDialog.dismiss();
                        }
                    });
                    return;
                }

                List<String> items_name = new ArrayList<>();
                List<String> items_url = new ArrayList<>();
                List<String> items_id = new ArrayList<>();
                List<String> items_country = new ArrayList<>();

                JSONArray parentArray = null;
                try {
                    parentArray = new JSONArray(response);
                } catch (JSONException j) {
                    j.printStackTrace();
                    // A body that is not a JSON array gives an empty list.
                    parentArray = new JSONArray();
                }

                // Each element must be an object with name, url, id and country.
                final int parentArraySize = parentArray.length();

                for (int i = 0; i < parentArraySize; i++) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = parentArray.getJSONObject(i);
                    } catch(JSONException j) {
                        j.printStackTrace();
                    }
                    try {
                        items_name.add(jsonObject.getString("name"));
                        items_url.add(jsonObject.getString("url"));
                        // Downloaded ids get a "p" prefix, so a server id 7 becomes "p7".
                        items_id.add("p"+jsonObject.getString("id"));
                        items_country.add(jsonObject.getString("country"));
                    } catch(JSONException j) {
                        j.printStackTrace();
                    }
                }

                // These lists replace the filter data from any earlier download; the filter dialog
                // reads them later on the UI thread.
                all_country_codes = items_country;
                all_channel_names = items_name;
                String[] item_name = items_name.toArray(new String[items_name.size()]);
                String[] item_url = items_url.toArray(new String[items_url.size()]);
                String[] item_id = items_id.toArray(new String[items_id.size()]);
                String[] item_country = items_country.toArray(new String[items_country.size()]);

                list = (RecyclerView) view.findViewById(R.id.list);
                // The adapter is always built in "playlistdetay" mode, whichever list it shows.
                adapter = new RecyclerAdapter_Playlist(getActivity(), item_name, item_id, item_url, item_country, "playlistdetay");
                // Once the fragment is detached, getActivity() returns null; returning here skips
                // the UI update.
                if (getActivity() == null) {
                    return;
                }
                // Layout manager, animator and adapter must be set on the UI thread. The dialog is
                // dismissed only after the list is populated.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
                        list.setLayoutManager(linearLayoutManager);
                        list.setItemAnimator(new DefaultItemAnimator());
                        list.setAdapter(adapter);
                        mmDialog.dismiss();
                    }
                });
            }
        };
        thread.start();
    }

    /**
     * Asks for a channel name and URL in a dialog; confirming appends the channel to channels.json
     * and reloads the list.
     */
    protected void showChannelInputDialog() {

        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(getActivity());
        View promptView = layoutInflaterAndroid.inflate(R.layout.input_dialog_channel, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setView(promptView);

        // These EditTexts shadow the plist_name field; the values typed here go only to
        // update_channels_file.
        final EditText plist_name = (EditText) promptView.findViewById(R.id.txt_playlistname);
        final EditText plist_url = (EditText) promptView.findViewById(R.id.txt_playlisturl);

        // setup a dialog window
        alertDialogBuilder.setCancelable(true)
                .setPositiveButton("Add Channel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The entry is written first, then get_channels re-reads the file, so the
                        // new row shows at the end of the list.
                        update_channels_file(plist_name.getText().toString(), plist_url.getText().toString());
                        get_channels();
                    }
                })

                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        // create an alert dialog
        final AlertDialog alert = alertDialogBuilder.create();
        // The positive button exists only once the dialog is shown, so its color is set in the
        // show listener.
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                Button positiveButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                positiveButton.setTextColor( getResources().getColor(R.color.main_green_stroke_color));
            }
        });
        alert.show();
    }

    /**
     * Appends a channel to channels.json, starting the file as an empty list when it is absent.
     * A missing counter counts as 0.
     */
    void update_channels_file(String plist_name, String plist_url) {
        // Like delete_channel, these three lists are filled in step and index i describes one
        // entry.
        List<String> items_name = new ArrayList<>();
        List<String> items_url = new ArrayList<>();
        List<String> items_id = new ArrayList<>();

        // An empty array is written first, so the read below always finds a file.
        if (!getActivity().getApplicationContext().getFileStreamPath("channels.json").exists()) {
            PlaylistActivity.write_list(getActivity(), "channels.json", new JSONArray());
        }
        if (getActivity().getApplicationContext().getFileStreamPath("channels.json").exists()) {

            FileInputStream stream = null;
            String fileContents = null;
            try {
                stream = getActivity().openFileInput("channels.json");

                // Whole-file read in a single call sized by available(), decoded as UTF-8.
                byte[] buffer = new byte[stream.available()];
                stream.read(buffer);
                stream.close();
                fileContents = new String(buffer, "UTF-8");
            } catch (IOException e) {
                e.printStackTrace();
            }

            JSONArray parentArray = null;
            try {
                parentArray = new JSONArray(fileContents);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Existing entries are loaded in order, and the new channel is appended after them.
            final int parentArraySize = parentArray.length();

            for (int i = 0; i < parentArraySize; i++) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = parentArray.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    items_name.add(jsonObject.getString("name"));
                    items_url.add(jsonObject.getString("url"));
                    items_id.add(jsonObject.getString("id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            //get channel id from preferences
            int id_channel;
            SharedPreferences prefs = getActivity().getSharedPreferences("preferences", Context.MODE_PRIVATE);
            id_channel = prefs.getInt("channel_id", 0);
            // Worked example: a stored 5 becomes 6 here, the entry is written with id "6", and 7
            // is saved below, so the next entry written from the counter gets 7.
            if (id_channel != -1) {
                // Ids read from the counter are stored as text below.
                id_channel++;

                items_name.add(plist_name);
                items_url.add(plist_url);
                items_id.add(String.valueOf(id_channel));

                // The whole array, old entries plus the new one, is rebuilt and replaces
                // channels.json.
                JSONArray parentArray2 = new JSONArray();
                for (int i=0; i< items_name.size(); i++) {
                    JSONObject jsonObject2 = new JSONObject();
                    try {
                        jsonObject2.put("name", items_name.get(i));
                        jsonObject2.put("url", items_url.get(i));
                        jsonObject2.put("id", items_id.get(i));
                        parentArray2.put(jsonObject2);
                    } catch (JSONException j) {
                        j.printStackTrace();
                    }
                }

                OutputStreamWriter outputStreamWriter = null;
                try {
                    outputStreamWriter = new OutputStreamWriter(getActivity().getApplicationContext().openFileOutput("channels.json", Context.MODE_PRIVATE));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                try {
                    outputStreamWriter.write(parentArray2.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    outputStreamWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The counter moves past the entry's id.
            SharedPreferences.Editor editor2 = getActivity().getSharedPreferences("preferences", Context.MODE_PRIVATE).edit();
            // Runs even when the branch above is skipped. A stored -1 is then saved as 0.
            editor2.putInt("channel_id", (id_channel+1)); //+1 for new channel id
            editor2.commit();

        }
    }

    /**
     * Builds a dialog with three buttons: filter by language, filter by country, cancel. Both
     * filters count values from the last download and list them with their counts in a picker
     * dialog; picking one sends a query to the adapter's filter and closes this dialog.
     */
    protected void showFilterDialog() {
        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(getActivity());
        View promptView = layoutInflaterAndroid.inflate(R.layout.filter_dialog, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setView(promptView);

        // setup a dialog window
        alertDialogBuilder.setCancelable(true);

        // create an alert dialog
        final AlertDialog alert = alertDialogBuilder.create();
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
            }
        });

        Button btn_bylanguage = (Button) promptView.findViewById(R.id.btn_bylanguage);
        btn_bylanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rebuilt on every click from all_channel_names, so it reflects the latest
                // download.
                List<String> all_languages = new ArrayList<>();

                // the language is the first word of the channel name
                for (int i=0;i< all_channel_names.size();i++) {
                    // Names without a space give no language and are not counted.
                    if (all_channel_names.get(i).contains(" ")) {
                        all_languages.add(all_channel_names.get(i).substring(0, all_channel_names.get(i).indexOf(" ")));
                    }
                }

                // Prints each distinct language with its count to standard output; this does not
                // affect the picker.
                for (String l : new HashSet<String>(all_languages)) {
                    System.out.println(l + ": " + Collections.frequency(all_languages, l));
                }

                //count language frequencies
                Map<String, Integer> langCounts = new HashMap<>();
                // Counts each language. For example, ["EN", "TR", "EN"] gives {EN: 2, TR: 1}.
                for (String l : all_languages) {
                    Integer c = langCounts.get(l);
                    langCounts.put(l, (c == null) ? 1 : c + 1);
                }

                // TreeMap orders the languages alphabetically for the picker.
                Map<String, Integer> sortedLangCounts = new TreeMap<>(langCounts);

                //new CountryPicker object
                final CountryPicker picker = new CountryPicker.Builder().with(getContext())
                        .listener(new OnCountryPickerListener() {
                            @Override
                            public void onSelectCountry(Country country) {
                                // The chosen name has the form "EN (2)", so the text before the
                                // first space, "EN", becomes the filter query.
                                adapter.getFilter().filter(country.getName().substring(0, country.getName().indexOf(" ")));
                                alert.dismiss();
                            }
                        }).build();



                List<Country> country_list = new ArrayList<>();
                Country country = null;
                for (Map.Entry<String, Integer> entry : sortedLangCounts.entrySet()) {
                    country = new Country();

                    // Each language becomes a picker entry whose name is the language plus its
                    // count in parentheses; no code is set.
                    country.setName(entry.getKey() + " (" + entry.getValue().toString() + ")");
                    country_list.add(country);
                }
                picker.setCountries(country_list);

                picker.showDialog(getFragmentManager(), "Select Language");
            }
        });

        Button btn_bycountry = (Button) promptView.findViewById(R.id.btn_bycountry);
        btn_bycountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //new CountryPicker object
                final CountryPicker picker = new CountryPicker.Builder().with(getContext())
                        .listener(new OnCountryPickerListener() {
                            @Override
                            public void onSelectCountry(Country country) {
                                // The country filter sends "country:" plus the picker's code for
                                // the country, such as "country:DE", to the adapter's filter.
                                adapter.getFilter().filter("country:" + country.getCode());
                                alert.dismiss();
                            }
                        }).build();

                // Prints each distinct code with its count; the picker is not affected.
                for (String c : new HashSet<String>(all_country_codes)) {
                    System.out.println(c + ": " + Collections.frequency(all_country_codes, c));
                }

                //count country frequencies
                Map<String, Integer> countryCounts = new HashMap<>();
                // Counts how many downloaded rows carry each country code.
                for (String s : all_country_codes) {
                    Integer c = countryCounts.get(s);
                    countryCounts.put(s, (c == null) ? 1 : c + 1);
                }

                Map<String, Integer> sortedCountryCounts = new TreeMap<>(countryCounts);

                // Starts from the picker's full country list and keeps only countries whose code
                // appears in the download, in the picker's order.
                List<Country> country_list = picker.getAllCountries();
                List<Country> country_list_filtered = new ArrayList<>();
                for (int i=0;i<country_list.size();i++) {
                    for (int j=0;j<all_country_codes.size();j++) {
                        // The match is an exact text comparison between the downloaded code and
                        // the picker's code.
                        if (all_country_codes.get(j).contentEquals(country_list.get(i).getCode())) {
                            Country country = country_list.get(i);
                            String tmp_country_name = country.getName();
                            for (Map.Entry<String, Integer> entry : sortedCountryCounts.entrySet()) {
                                if (entry.getKey().contentEquals(all_country_codes.get(j))) {
                                    // The name gets the row count for that code. For example, a
                                    // code on 3 rows turns a name N into "N (3)".
                                    country.setName(tmp_country_name + " (" + entry.getValue().toString() + ")");
                                    break;
                                }
                            }
                            // Each country is added at most once: the break below leaves the code
                            // scan after the first match.
                            country_list_filtered.add(country);
                            break;
                        }
                    }
                }

                // Only the matched countries are offered. After a download with no country codes,
                // the list is empty.
                picker.setCountries(country_list_filtered);

                picker.showDialog(getFragmentManager(), "Select Country");
            }
        });

        Button btn_bycancel = (Button) promptView.findViewById(R.id.btn_bycancel);
        btn_bycancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
            }
        });

        // The buttons' listeners refer to alert, so they are set up before the dialog is shown.
        alert.show();
    }

    /**
     * Runs each time the fragment becomes visible. With the premium flag it drops ads; otherwise
     * it may show a loaded interstitial or preload one.
     */
    @Override
    public void onStart() {
        super.onStart();

        String premium = getActivity().getSharedPreferences("preferences", Context.MODE_PRIVATE)
                .getString("premium", "null");
        // The flag is the string "premium" under key "premium"; any other value, or none, means
        // ads are shown.
        if (premium.contentEquals("premium")) {
            if (interstitialAd != null) {
                interstitialAd.destroy();
            }

            if (adView != null) {
                adView.setVisibility(View.GONE);
            }
        } else {
            // The default -20 is far in the past, so with no stored time the 30-second check
            // passes.
            long last_inter_ad_time = getActivity().getSharedPreferences("preferences", Context.MODE_PRIVATE)
                    .getLong("last_inter_ad_time", -20);

            // show an interstitial at most every 30 seconds, after returning from the player
            if (System.currentTimeMillis() - last_inter_ad_time > 30 * 1000) {
                // An interstitial is shown only when the stored last activity is "VLC".
                String last_activity = getActivity().getSharedPreferences("preferences", Context.MODE_PRIVATE)
                        .getString("last_activity", "null");
                if (last_activity.contentEquals("VLC")) {
                    // A loaded ad is shown right away; otherwise a load is started so a later
                    // onStart can show it.
                    if (interstitialAd.isAdLoaded()) {
                        interstitialAd.show();
                        SharedPreferences.Editor editor = getActivity().getSharedPreferences("preferences", Context.MODE_PRIVATE).edit();
                        // Resetting last_activity and saving the time means the next return shows
                        // no ad until the player runs again and 30 s have passed. For example, 25
                        // s after the last ad, 25000 ms is not more than 30000, so no ad is shown.
                        editor.putString("last_activity", "channel");
                        editor.putLong("last_inter_ad_time", System.currentTimeMillis());
                        editor.commit();
                    } else {
                        interstitialAd.loadAd();
                    }
                }
            } else {
                // Within the 30-second window, only a preload is started, so an ad is ready later.
                if (!interstitialAd.isAdLoaded()) {
                    interstitialAd.loadAd();
                }
            }
        }
    }

    /**
     * Inflates the layout and reads the mode. It sets up ads unless premium, configures the header
     * button for the mode, and loads the list. The local path reads the file now; the remote path
     * starts the download. It then wires the search box and, for local lists, swipe-to-delete.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.main, container, false);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // A missing "detay_tipi" key in a present bundle gives null here, and the
            // contentEquals calls below need a non-null value.
            detay_tip = bundle.getString("detay_tipi");
        }

        final String premium = getActivity().getSharedPreferences("preferences", Context.MODE_PRIVATE)
                .getString("premium", "null");
        if (premium.contentEquals("premium")) {
            if (adView != null) {
                adView.setVisibility(View.GONE);
            }
        } else {
            // The banner is created in code and added to the banner_container layout; its ad unit
            // id comes from a string resource.
            adView = new AdView(getActivity(), getResources().getString(R.string.banner_ad), AdSize.BANNER_HEIGHT_50);

            LinearLayout adContainer = (LinearLayout) view.findViewById(R.id.banner_container);

            adContainer.addView(adView);

            adView.loadAd();
        }

        if (premium.contentEquals("premium")) {
            if (interstitialAd != null) {
                interstitialAd.destroy();
            }
        } else {
            // Created here and preloaded below, so onStart can test isAdLoaded() on it.
            interstitialAd = new InterstitialAd(getActivity(), getResources().getString(R.string.fullscreen_ad));
            // Set listeners for the Interstitial Ad
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    // Interstitial displayed callback
                    Log.e("fb", "Interstitial ad displayed.");
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Interstitial dismissed callback
                    Log.e("fb", "Interstitial ad dismissed.");

                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Ad error callback
                    Log.e("fb", "Interstitial ad failed to load: " + adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Interstitial ad is loaded and ready to be displayed
                    Log.d("fb", "Interstitial ad is loaded and ready to be displayed!");
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                    Log.d("fb", "Interstitial ad clicked!");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                    Log.d("fb", "Interstitial ad impression logged!");
                }
            });

            interstitialAd.loadAd();
        }

        // The two remote modes get a Filter button and start the download; every other mode reads
        // a local file through get_channels.
        if (detay_tip.contentEquals("popularchannels") || detay_tip.contentEquals("otherpopularchannels")) {
            final ImageView img_right = (ImageView) view.findViewById(R.id.img_btn_right);
            TextView txt_add = (TextView) view.findViewById(R.id.txt_add);
            txt_add.setText("Filter");
            img_right.setImageResource(R.drawable.filter_world);
            img_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showFilterDialog();
                }
            });

            // The download runs in the background, so the search and swipe setup below happen
            // before the list is filled.
            get_popular_channels();
        } else {
            // Only the all-channels list gets the Add Channel button, because update_channels_file
            // always writes to channels.json.
            if (detay_tip.contentEquals("playlistdetay")) {
                final ImageView img_right = (ImageView) view.findViewById(R.id.img_btn_right);
                TextView txt_add = (TextView) view.findViewById(R.id.txt_add);
                txt_add.setText("Add Channel");
                img_right.setImageResource(R.drawable.add_channel);
                img_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showChannelInputDialog();
                    }
                });
            } else {
                // Favorite and playlist lists hide the header button and its label.
                final ImageView img_right = (ImageView) view.findViewById(R.id.img_btn_right);
                TextView txt_add = (TextView) view.findViewById(R.id.txt_add);
                img_right.setVisibility(View.GONE);
                txt_add.setVisibility(View.GONE);
            }
            get_channels();
        }

        final SearchView searchView = (SearchView) view.findViewById(R.id.search_view);
        // The SearchView's inner views are private to the platform, so they are looked up by
        // resource name through getIdentifier.
        ImageView closeButton = (ImageView) searchView.findViewById(searchView.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null));

        // Set on click listener
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps the search field expanded but without focus, so the keyboard does not
                // open.
                searchView.setFocusable(false);
                searchView.setIconified(false);
                searchView.clearFocus();

                // Clearing the text by hand does not reach onQueryTextChange here, so the filter
                // is reset below.
                int searchTextViewId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
                TextView searchTextView = (TextView) searchView.findViewById(searchTextViewId);
                searchTextView.setText("");

                // An empty query shows every row again. adapter is null while no list is installed.
                if (adapter != null) {
                    adapter.getFilter().filter("");
                    adapter.notifyDataSetChanged();
                }
            }
        });

        // Starts with the search field expanded but unfocused, like the close button does.
        searchView.setFocusable(false);
        searchView.setIconified(false);
        searchView.clearFocus();

        // search text color
        int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        // The text color is set on the platform's inner text view found by name.
        TextView textView = (TextView) searchView.findViewById(id);
        textView.setTextColor(this.getResources().getColor(R.color.White));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Each keystroke sends the whole current text to the adapter's filter. Returning false
            // leaves the default handling in place.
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

        //change searchview icon color
        int search_button_id = searchView.getContext().getResources().getIdentifier("android:id/search_button", null, null);
        // The search icon is tinted the same way, through its platform view id.
        ImageView v = (ImageView) searchView.findViewById(search_button_id);
        v.setColorFilter(getResources().getColor(R.color.White));

        // Swipe-to-delete is for the local lists only: the popular lists are downloaded and have
        // no file to delete from.
        if (!detay_tip.contentEquals("popularchannels") && !detay_tip.contentEquals("otherpopularchannels")) {
            // Runs after get_channels, so the adapter installed here is the one just loaded.
            setupRecyclerView();
        }

        return view;
    }

    /**
     * Converts dp to pixels using the horizontal dpi over 160 (DENSITY_DEFAULT). For example, at
     * 320 xdpi the factor is 2, so 10 dp gives 20 px.
     */
    public int dpToPx(int dp) {
        float density = getContext().getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT;
        return Math.round(dp * density);
    }

    /**
     * Picks the file and title from detay_tip and loads the file's entries into a new adapter.
     * When the file does not exist, the adapter and list are left unchanged.
     */
    void get_channels() {
        TextView txt_title = (TextView)view.findViewById(R.id.txt_title);

        String list_name = "";
        if (detay_tip.contentEquals("playlistdetay")) {
            txt_title.setText("ALL CHANNELS");
            list_name = "channels.json";
        } else if (detay_tip.contentEquals("favorite_playlistdetay")) {
            txt_title.setText("FAVORITE CHANNELS");
            list_name = "fav_channels.json";
        } else if (detay_tip.contentEquals("playlistchannels")) {

            // In "playlistchannels" mode the file base name comes from "plistname" and the title
            // from "list_name". A missing title keeps the layout's text.
            String plist_title = "";
            Bundle arg = getArguments();
            if (arg != null) {
                plist_name = arg.getString("plistname");
                plist_title = arg.getString("list_name");
                if (plist_title != null) {
                    txt_title.setText(plist_title);
                }
            }
            // For example, plistname "sports" reads "sports.json". With no arguments, plist_name
            // keeps its earlier value.
            list_name = plist_name+".json";
        }

        List<String> items_name = new ArrayList<>();
        List<String> items_url = new ArrayList<>();
        List<String> items_id = new ArrayList<>();
        List<String> items_country = new ArrayList<>();

        // For a mode that matches no branch, list_name is "".
        if (getActivity().getApplicationContext().getFileStreamPath(list_name).exists()) {

            FileInputStream stream = null;
            String fileContents = null;
            try {
                stream = getActivity().openFileInput(list_name);

                // Whole-file read in a single call sized by available(), decoded as UTF-8.
                byte[] buffer = new byte[stream.available()];
                stream.read(buffer);
                stream.close();
                fileContents = new String(buffer, "UTF-8");
            } catch (IOException e) {
                e.printStackTrace();
            }

            JSONArray parentArray = null;
            try {
                parentArray = new JSONArray(fileContents);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            final int parentArraySize = parentArray.length();

            for (int i = 0; i < parentArraySize; i++) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = parentArray.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    items_name.add(jsonObject.getString("name"));
                    items_url.add(jsonObject.getString("url"));
                    items_id.add(jsonObject.getString("id"));
                    // Local entries have no country, so "-" keeps the country array the same
                    // length as the others.
                    items_country.add("-");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            String[] item_name = items_name.toArray(new String[items_name.size()]);
            String[] item_url = items_url.toArray(new String[items_url.size()]);
            String[] item_id = items_id.toArray(new String[items_id.size()]);
            String[] item_country = items_country.toArray(new String[items_country.size()]);

            list = (RecyclerView) view.findViewById(R.id.list);
            // A new adapter replaces the old one each time, so the swipe and search code always
            // use the fields set here.
            adapter = new RecyclerAdapter_Playlist(getActivity(), item_name, item_id, item_url, item_country, "playlistdetay");
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            list.setLayoutManager(linearLayoutManager);
            list.setItemAnimator(new DefaultItemAnimator());
            // Setting the adapter on the same RecyclerView replaces the rows shown.
            list.setAdapter(adapter);
        }
    }
}
