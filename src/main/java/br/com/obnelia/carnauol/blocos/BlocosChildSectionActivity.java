/*
 * Shows one city's events in a sectioned list that is fetched as JSON and hosted inside a tab
 * group. onCreate reads the city and a tag ("all", "Today" or "customDate") from the launching
 * intent and builds finalUrl from them. If the network is up, it then starts MyTaskPageData. That
 * task parses the "data" array into ItemBlocose objects off the UI thread, then either binds them
 * through StandardArrayAdapter and SectionListAdapter or shows an alert that closes the screen.
 * Tapping a row or the map icon opens another child through the parent TabGroupActivity, so this
 * activity must run with such a parent.
 */
package br.com.obnelia.carnauol.blocos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.obnelia.carnauol.R;
import br.com.obnelia.carnauol.TabGroupActivity;
import br.com.obnelia.carnauol.blocos.sectionlist.SectionListAdapter;
import br.com.obnelia.carnauol.blocos.sectionlist.SectionListView;
import br.com.obnelia.carnauol.blocos.sectionlist.StandardArrayAdapter;
import br.com.obnelia.carnauol.mapa.MapaScreenAllBlocose;
import br.com.obnelia.carnauol.webservices.UtilDate;
import br.com.obnelia.carnauol.webservices.Utils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BlocosChildSectionActivity extends Activity implements
        AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Replaced and filled by the task's doInBackground, then read on the UI thread by the adapter
     * and by onItemClick, where a row position indexes straight into it.
     */
    private List<ItemBlocose> arrayOfListItems;

    /**
     * Compared case-insensitively in onCreate; a value other than the three handled ones leaves
     * finalUrl empty and the title text unchanged.
     */
    private String tag = "";
    private SectionListView listView;
    private ImageView imgViewMapa;
    private static final String getTodayBlocoseService = "http://203.0.113.10/carnauol/events_list_v.php?city=";
    private static final String getCustomBlocoseService = "http://203.0.113.10/carnauol/events_list_v.php?city=";
    private static final String getAllBlocoseService = "http://203.0.113.10/carnauol/events_list_v.php?city=";
    /**
     * This list's URL, built in onCreate; the map screen gets the same one.
     */
    private String finalUrl = "";
    /**
     * The "date" extra for the "Today" and "customDate" cases, forwarded to the map screen; it
     * stays null for "all".
     */
    private String parcelDate;
    private String cityName = "";
    /**
     * Date of the last event parsed, compared with the next event's date so a run of same-date
     * events shows the date only on its first row.
     */
    private String previousDate = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blocose_screen_all_section);
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        imgViewMapa = (ImageView) findViewById(R.id.imageView_lista_blocose_mapa);
        imgViewMapa.setOnClickListener(this);

        Intent intent = getIntent();

        cityName = intent.getStringExtra("city");

        tag = intent.getStringExtra("TAG");

        TextView tvTitle = (TextView) findViewById(R.id.imageView_lista_blocose_text);
        // "all" sends only the city parameter and hides the map icon, so no map screen can be
        // opened from this list.
        if (tag.equalsIgnoreCase("all")) {
            finalUrl = getAllBlocoseService
                    + URLEncoder.encode(cityName);

            imgViewMapa.setVisibility(View.GONE);

            System.out.println("Final today url=" + finalUrl);

            Log.e("final_url all", "" + finalUrl);

            tvTitle.setText("TODOS");

        } else if (tag.equalsIgnoreCase("Today")) {
            String date = intent.getStringExtra("date");
            parcelDate = date;// will use it for passing to mapscreen
            // For example, the city "Rio de Janeiro" with date d gives a query of
            // city=Rio+de+Janeiro&date=d after encoding.
            finalUrl = getTodayBlocoseService
                    + URLEncoder.encode(cityName) + "&date=" + URLEncoder.encode(date);

            System.out.println("Final today url=" + finalUrl);

            Log.e("final_url Today", "" + finalUrl);
            tvTitle.setText("HOJE");

        } else if (tag.equalsIgnoreCase("customDate")) {
            String date = intent.getStringExtra("date");
            parcelDate = date;
            // If encoding fails, finalUrl stays empty and the task fetches nothing.
            try {
                Log.e("customdate", "cust");
                // This UTF-8 form of encode declares UnsupportedEncodingException, which is why
                // this branch alone sits in a try.
                String city = URLEncoder.encode(cityName, "UTF-8");
                String datee = URLEncoder.encode(date, "UTF-8");
                finalUrl = getCustomBlocoseService + city
                        + "&date=" + datee;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            System.out.println("Final today url=" + finalUrl);

            Log.e("final_url customDate", "" + finalUrl);

            tvTitle.setText("DATA");
        }

        listView = (SectionListView) findViewById(R.id.listview);

        Utils.setTitle(BlocosChildSectionActivity.this,
                R.id.imageView_lista_blocose_text, true);

        // Without a network the task never runs, so only the toast appears; the list stays empty
        // and no alert is shown.
        if (Utils.isNetworkAvailable(BlocosChildSectionActivity.this)) {
            new MyTaskPageData().execute();

        } else {
            Toast.makeText(BlocosChildSectionActivity.this,
                    getResources().getString(R.string.network_not_available), Toast.LENGTH_SHORT).show();
        }

        Utils.resetAd();
    }

    /**
     * The dialog cannot be cancelled, so OK is the only way out, and it also finishes this
     * activity.
     */
    private void showNoBlocosAlert(Activity activity, String alertMsg) {
        // The wrapper applies AppTheme to the dialog, whatever context is passed in.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                new ContextThemeWrapper(activity, R.style.AppTheme));
        alertDialog.setTitle("Alerta");
        alertDialog.setMessage(alertMsg);
        alertDialog.setCancelable(false);

        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                BlocosChildSectionActivity.this.finish();
            }
        });

        alertDialog.show();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The intent is built on the parent because children are started through the
        // TabGroupActivity's startChildActivity under the id "monoblocosescreennsns", not with
        // startActivity.
        Intent in = new Intent(this.getParent(),
                BlocoseListSelectionScreen.class);
        in.putExtra("id", arrayOfListItems.get(position).getId());

        Log.e("id at blocosechild Activity", arrayOfListItems.get(position).getId());
        ((TabGroupActivity) this.getParent()).startChildActivity(
                "monoblocosescreennsns", in);
    }

    /**
     * Wraps the item list in StandardArrayAdapter, then in SectionListAdapter, which is what the
     * SectionListView gets.
     */
    public void setAdapterToListview() {
        StandardArrayAdapter mAdapter = new StandardArrayAdapter(this.getParent(),
                R.id.tv_Name, arrayOfListItems, "monoblocosescreennsns");

        SectionListAdapter adapter = new SectionListAdapter(
                getLayoutInflater(), mAdapter);
        if (adapter != null) {
            listView.setAdapter(adapter);
        }
    }

    /**
     * Started once from onCreate. The progress dialog and list binding run on the UI thread, while
     * the HTTP fetch and JSON parsing run in doInBackground.
     */
    class MyTaskPageData extends AsyncTask<Void, Void, Void> {
        private String listDataJson;
        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Uses the parent activity as the context, as the alert and the child intents in this
            // class also do.
            pDialog = new ProgressDialog(BlocosChildSectionActivity.this.getParent());
            pDialog.setMessage(getResources().getString(R.string.plese_wait));
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            arrayOfListItems = null;
            // A fresh list on each run, so rows from an earlier fetch cannot remain.
            arrayOfListItems = new ArrayList<ItemBlocose>();

            listDataJson = Utils.getJSONString(finalUrl);

            Log.e("listDataJson url", "" + listDataJson);

            JSONObject mainJson, objJson;

            // One catch covers the whole loop: an exception on any event, such as a missing key,
            // stops parsing, keeps the items already added and drops the rest.
            try {
                Log.e("netx", "why");
                mainJson = new JSONObject(listDataJson);
                Log.e("netx", "hi");
                JSONArray jsonArray = mainJson.getJSONArray("data");
                Log.e("in backgound blocosChild", "json array length "
                        + jsonArray.length());
                for (int i = 0; i < jsonArray.length(); i++) {
                    objJson = jsonArray.getJSONObject(i);

                    // Only entries whose "type" is exactly "EVENT" become items; all others are
                    // skipped without affecting previousDate.
                    if (objJson.getString("type").equals("EVENT")) {

                        ItemBlocose objItem = new ItemBlocose();

                        objItem.setId(objJson.getString("id"));

                        objItem.setName(objJson.getString("name"));

                        // only the first event of a run with the same date keeps its date
                        if (previousDate.equalsIgnoreCase(objJson.getString("date"))) {
                            objItem.setDate("");
                        } else {
                            objItem.setDate(objJson.getString("date"));
                        }

                        // The converted locale date is set on every item, even when the raw date
                        // above was blanked.
                        String myDate = UtilDate.getConvertedDate(objJson.getString("date"));

                        objItem.setLocaleDate(myDate);

                        previousDate = objJson.optString("date");

                        String froTime = UtilDate.formatTime(objJson.getString("time"));

                        objItem.setAddress(objJson.getString("address"));

                        objItem.setDescription(objJson.getString("description"));

                        objItem.setTime(froTime);

                        objItem.setRatingvalue(objJson.getString("ratingvalue"));

                        objItem.setRatingcount(objJson.getString("ratingcount"));

                        objItem.setDevice_ud_id(objJson.getString("device_ud_id"));

                        objItem.setDevice_name(objJson.getString("device_name"));

                        objItem.setTrack(objJson.getString("track"));

                        // Non-numeric coordinates fall back to 0,0 so the event is still listed; a
                        // missing key throws JSONException instead, which only the outer catch
                        // handles.
                        try {
                            objItem.setLatitude(Double.parseDouble(objJson.getString("latitude")));
                            objItem.setLongitude(Double.parseDouble(objJson.getString("longitude")));
                        } catch (NumberFormatException ex) {
                            ex.printStackTrace();
                            objItem.setLatitude(0);
                            objItem.setLongitude(0);
                        }

                        // image
                        String imagepin = objJson.getString("image");
                        objItem.setImage(imagepin);

                        Log.e("add", "sdsd    dddf");
                        arrayOfListItems.add(objItem);

                    }
                }

            } catch (Exception e1) {
                e1.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The dialog is dismissed before either branch, so it never stays over the list or the
            // alert.
            pDialog.dismiss();
            counter++;

            // An empty list from no events, a failed fetch or a parse error on the first event all
            // lead to the alert that finishes this screen.
            if (arrayOfListItems.size() > 0) {
                setAdapterToListview();
            } else {
                showNoBlocosAlert(BlocosChildSectionActivity.this.getParent(), BlocosChildSectionActivity.this
                        .getApplicationContext().getResources()
                        .getString(R.string.no_blocose_msg));
            }
        }
    }

    int counter = 1;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageView_lista_blocose_mapa:
                callMapaScreen();
                break;
        }

    }

    @Override
    protected void onResume() {
        // The banner is resumed, paused and destroyed together with this activity's own lifecycle.
        if (adView != null) {
            adView.resume();
        }
        Utils.showInsterstial(this);
        Log.e("", "onResume");
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Hands the map screen the same URL and date this list used, plus whatever parcelDate holds,
     * which is null for "all".
     */
    public void callMapaScreen() {
        Intent intent = new Intent(this.getParent(), MapaScreenAllBlocose.class);
        intent.putExtra("finalUrl", finalUrl);
        intent.putExtra("date", parcelDate);
        ((TabGroupActivity) this.getParent()).startChildActivity(
                "mapaallblocoescre", intent);
    }

    private AdView adView;

}
