/*
 * Loads a news feed from a fixed web service into a list, and opens a detail screen inside the
 * parent tab group when a row is tapped. onCreate starts MyTaskPageData if the network is
 * available. That task fetches and parses the feed in the background into arrayOfListItems, then
 * dismisses its dialog and attaches an adapter. onItemClick reads the same list by position, so
 * the rows and the extras it sends come from one source.
 */
package br.com.obnelia.carnauol.mais;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import br.com.obnelia.carnauol.R;
import br.com.obnelia.carnauol.TabGroupActivity;
import br.com.obnelia.carnauol.webservices.Utils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.selravo.coder.lazy.loader.lib.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MaisNoticiasScreen extends Activity implements AdapterView.OnItemClickListener {
    /**
     * Filled by MyTaskPageData and read by position in onItemClick; the adapter is built over this
     * same list.
     */
    private List<ItemNoticias> arrayOfListItems;
    private ImageLoader imageLoader;
    private AdView adView;
    private ListView listView;
    /**
     * The response must be a JSON object whose "feeds" array holds the news entries.
     */
    private static final String webServiceNoticias = "http://203.0.113.10/carnauol/get_feeds.php";

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (imageLoader != null)
            imageLoader.clearCache();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.noticias_main_screen);
        imageLoader = new ImageLoader(getApplicationContext());
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
        listView = (ListView) findViewById(R.id.listview);
        listView.setOnItemClickListener(this);
        // Created before the task starts, because the task appends into it rather than replacing
        // it.
        arrayOfListItems = new ArrayList<ItemNoticias>();
        Utils.setTitle(this, R.id.imageView_lista_blocose_text, false);
        // Without a network, no task runs and the list never gets an adapter.
        if (Utils.isNetworkAvailable(this)) {
            new MyTaskPageData().execute();
        } else
            Toast.makeText(this, getResources().getString(R.string.network_not_available), Toast.LENGTH_SHORT).show();
        Utils.resetAd();
    }

    /**
     * Builds a new adapter with the parent's context each time it is called.
     */
    public void setAdapterToListview() {
        RowAdapterNoticias objAdapter = new RowAdapterNoticias(getParent(), R.layout.noticias_row, arrayOfListItems, imageLoader);
        listView.setAdapter(objAdapter);

    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        // The detail screen is started through the parent's startChildActivity so it opens inside
        // the same tab; the cast needs the parent to be a TabGroupActivity.
        Intent childIntent = new Intent(getParent(), MiasNoticiasDetailScreen.class);
        childIntent.putExtra("title", arrayOfListItems.get(position).getTitle());
        childIntent.putExtra("date", arrayOfListItems.get(position).getDate());
        childIntent.putExtra("description", arrayOfListItems.get(position).getDescription());
        // The detail screen gets the large image URL under "imgurl"; the thumbnail URL and item id
        // are not passed.
        childIntent.putExtra("imgurl", arrayOfListItems.get(position).getDetailed_image());
        childIntent.putExtra("author", arrayOfListItems.get(position).getAuthor());
        ((TabGroupActivity) getParent())
                .startChildActivity("deatilscreennoticias", childIntent);

    }

    /**
     * ********************************************************************************* AsyncTask class get the value from server
     * ************************************************************************************
     */
    class MyTaskPageData extends AsyncTask<Void, Void, Void> {
        String listDataJson;
        ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(MaisNoticiasScreen.this.getParent());
            pDialog.setMessage(getResources().getString(R.string.plese_wait));
            // Cancelling only closes the dialog; no cancel listener is set, so the task keeps
            // loading and still attaches the adapter.
            pDialog.setCancelable(true);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(Void... params) {
            listDataJson = Utils.getJSONString(webServiceNoticias);
            // Parsing stops at the first bad entry. If the third entry lacks "author", the first
            // two are still shown.
            try {
                JSONObject mainJson = new JSONObject(listDataJson);
                System.out.println("Blocse=" + listDataJson);
                JSONArray jsonArray = mainJson.getJSONArray("feeds");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject objJson = jsonArray.getJSONObject(i);
                    ItemNoticias objItem = new ItemNoticias();
                    objItem.setId(objJson.getString("id"));
                    objItem.setTitle(objJson.getString("title"));
                    objItem.setDescription(objJson.getString("description"));
                    objItem.setDate(objJson.getString("date"));
                    objItem.setThumb_image(objJson.getString("thumb_image"));
                    objItem.setDetailed_image(objJson.getString("detailed_image"));
                    objItem.setAuthor(objJson.getString("author"));
                    // Items are appended from the background thread, and the list is attached to
                    // the adapter only later in onPostExecute.
                    arrayOfListItems.add(objItem);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            pDialog.dismiss();
            // The adapter is attached even when fetching or parsing failed, which leaves an empty
            // list.
            setAdapterToListview();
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
        }
        // Unlike the banner calls, the interstitial is requested on every resume whether or not
        // adView was found.
        Utils.showInsterstial(this);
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
