/*
 * Shows a list of people, each with a name and a picture, who can be invited through Facebook. The
 * ids come from the URL passed in the intent, and each person's details come from the Facebook
 * Graph API ten at a time. onCreate shows the shared progress dialog and starts MyTaskFeedData,
 * which fills ids. Its onPostExecute then runs GetUserList. GetUserList reads ids from offset,
 * appends to arrayOfListItemsFallowing, advances offset and creates or refreshes the adapter.
 * GetUserList needs ids and pDialog, and both are set only by that earlier path.
 */
package br.com.obnelia.carnauol.mais;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.obnelia.carnauol.R;
import br.com.obnelia.carnauol.blocos.facebook.FacebookConnector;
import br.com.obnelia.carnauol.webservices.Utils;

import com.facebook.Session;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.selravo.coder.lazy.loader.lib.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class InviteFbFriends extends Activity implements View.OnClickListener {
    private FacebookConnector facebookConnector;
    /**
     * This screen's URL, set in onCreate; each instance keeps its own.
     */
    private String finalUrl = "";
    private String userId;
    /**
     * These four permission names are passed together to the FacebookConnector built in onCreate.
     */
    private static final String FACEBOOK_PERMISSION = "publish_stream";
    private static final String FACEBOOK_FRIENDS = "user_friends";
    private static final String FACEBOOK_READ_STREAMS = "read_stream";
    private static final String FACEBOOK_EMAIL = "email";
    /**
     * GetUserList appends one user id, the session access token and the field list to this base
     * for each request.
     */
    private static final String faceBookGraphUserService = "https://graph.facebook.com/v2.3/?ids=";
    private SharedPreferences sharedPreference;
    private ImageLoader imageLoader;
    private AdView adView;
    private ListView listView;
    /**
     * Taken from the intent extra "key" and handed unchanged to the row adapter with userId.
     */
    private String key = "";
    /**
     * The adapter receives this same list instance, so items appended by later pages show after
     * notifyDataSetChanged without building a new adapter.
     */
    private List<ItemFalloerFallowing> arrayOfListItemsFallowing = new ArrayList<ItemFalloerFallowing>();
    RowAdapterInviteFbFriends objAdapter;
    /**
     * Null until MyTaskFeedData runs, so GetUserList must not start before that task has filled
     * it.
     */
    ArrayList<ItemFalloerFallowingNew> ids;

    /**
     * Page size: each GetUserList run requests at most this many profiles.
     */
    private final int max = 10;
    /**
     * Index in ids where the next page starts; it grows by max after every page.
     */
    private int offset = 0;
    private ProgressDialog pDialog;
    private TextView tvTitle;

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (imageLoader != null)
            imageLoader.clearCache();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fallower_fallowing_perfil);
        facebookConnector = new FacebookConnector(getResources().getString(R.string.face_book_aap_id), this,
                getApplicationContext(), new String[]{FACEBOOK_PERMISSION, FACEBOOK_FRIENDS, FACEBOOK_READ_STREAMS, FACEBOOK_EMAIL});
        imageLoader = new ImageLoader(getApplicationContext());
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
        // Preferences and the progress dialog use the parent activity's context, as this screen is
        // hosted inside another activity; userId stays null if "userid" was never stored.
        sharedPreference = PreferenceManager.getDefaultSharedPreferences(getParent());
        userId = sharedPreference.getString("userid", null);
        Intent intent = getIntent();
        finalUrl = intent.getStringExtra("finalUrl");
        key = intent.getStringExtra("key");

        Log.e("Key on inviteFriends", "Key " + key);


        Log.e("final url on inviteFbfriends class", finalUrl + userId);
        listView = (ListView) findViewById(R.id.listview);
        tvTitle = (TextView) findViewById(R.id.text_amigose_text);
        if (getIntent().hasExtra("title"))
            tvTitle.setText(getIntent().getStringExtra("title"));
        Utils.setTitle(this, R.id.text_amigose_text, false);

        // The dialog is created only on this branch, and GetUserList later shows and dismisses the
        // same object.
        if (Utils.isNetworkAvailable(this)) {
            pDialog = new ProgressDialog(getParent());
            pDialog.setMessage(getResources().getString(R.string.plese_wait));
            pDialog.setCancelable(false);
            pDialog.show();
            new MyTaskFeedData().execute();
        } else
            Toast.makeText(this, getResources().getString(R.string.network_not_available), Toast.LENGTH_SHORT).show();
        Utils.resetAd();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Each call fetches the next page from the current offset; once every id has been read, a call
     * fetches nothing but still refreshes the list.
     */
    public void callAsynFriendList() {
        new GetUserList().execute();
    }

    /**
     * Loads the next page of friend profiles (name and picture) from the Graph API.
     */
    class GetUserList extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog.show();

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Runs only while offset is below ids.size(). For example, with 23 ids the calls cover
            // 0–9, 10–19 and 20–22, and a fourth call at offset 30 does nothing.
            if ((offset != ids.size()) && (offset <= ids.size())) {
                int maxItems = ids.size();
                // Clamps the page end to the list size; at offset 20 with 23 ids, maxItems stays
                // 23.
                if (maxItems > offset + max) {
                    maxItems = offset + max;
                }

                for (int i = offset; i < maxItems; i++) {

                    // Sends one blocking request per id, one after another, with the session's
                    // current token.
                    Session session = facebookConnector.getFacebook().getSession();
                    String accessToken = session.getAccessToken();
                    String listDataJson = Utils.getJSONString(faceBookGraphUserService + ids.get(i).getUserId() + "&access_token=" + accessToken + "&fields=id,name,picture");
                    try {
                        JSONObject mainJson = new JSONObject(listDataJson);
                        ItemFalloerFallowing item = new ItemFalloerFallowing();
                        // The ?ids= response is keyed by the requested id, and name and
                        // picture.data.url sit inside that entry.
                        JSONObject json_id = mainJson.getJSONObject(ids.get(i).getUserId());
                        String name = json_id.getString("name");
                        item.setPicture(json_id.getJSONObject("picture").getJSONObject("data").getString("url"));
                        item.setUserName(name);
                        item.setUserId(ids.get(i).getUserId());
                        arrayOfListItemsFallowing.add(item);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            pDialog.dismiss();
            // Offset moves by a full page even when some ids failed or the page was short.
            offset = offset + max;

            // The first page creates the adapter with the shared list; later pages only notify it.
            if (objAdapter == null) {
                objAdapter = new RowAdapterInviteFbFriends(InviteFbFriends.this.getParent(), InviteFbFriends.this
                        , R.layout.list_row_invite_fb_friend, arrayOfListItemsFallowing, key, userId, imageLoader);
                listView.setAdapter(objAdapter);
            } else {
                objAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * ********************************************************************************* AsyncTask class get the value from server
     * ************************************************************************************
     */
    class MyTaskFeedData extends AsyncTask<Void, Void, Void> {
        private String listDataJson;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {
            listDataJson = Utils.getJSONString(finalUrl);
            // A fresh list replaces ids on every run.
            ids = new ArrayList<ItemFalloerFallowingNew>();
            try {


                // The response must be a JSON array of objects with a "userid" field. If parsing
                // stops part way, the ids read before the error are kept.
                JSONArray jsonArray = new JSONArray(listDataJson);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject objJson = jsonArray.getJSONObject(i);
                    ItemFalloerFallowingNew objItem = new ItemFalloerFallowingNew();
                    objItem.setUserId(objJson.getString("userid"));
                    ids.add(objItem);
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Starts the first profile page on the UI thread only after the id list is complete.
            callAsynFriendList();
        }
    }

    /**
     * ********************************************************************************* Activity life cycle on resume on pause
     * on*********************************************************************************
     */
    @Override
    protected void onResume() {

        if (adView != null) {

            adView.resume();

            // The interstitial is shown only when the banner view was found.
            Utils.showInsterstial(this);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {

        if (adView != null) {
            adView.pause();
        }

        super.onPause();
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    protected void onDestroy() {
        // Destroy the AdView.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
}
