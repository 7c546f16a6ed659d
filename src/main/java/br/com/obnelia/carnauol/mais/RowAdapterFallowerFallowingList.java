/*
 * Fills a list view with people, each row showing a name, a picture loaded from the user id and a
 * follow or unfollow button chosen by the item's state. Tapping the button records the row
 * position and person id in adapter fields and creates a background task that copies them into its
 * URL and target item at construction. The task fetches the reply off the UI thread, then on the
 * UI thread shows a dialog for the reply code. On code 200 the tapped item is removed from the
 * list shared with the caller and the rows are redrawn.
 */
package br.com.obnelia.carnauol.mais;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.obnelia.carnauol.R;
import br.com.obnelia.carnauol.webservices.Utils;

import com.selravo.coder.lazy.loader.lib.ImageLoader;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RowAdapterFallowerFallowingList extends ArrayAdapter<ItemFalloerFallowing> {
    private int row;
    private List<ItemFalloerFallowing> items;
    private Activity activity;
    private String userId;
    /**
     * One loader draws the pictures of every row from their URLs into the row image views.
     */
    public ImageLoader imageLoader;
    /**
     * Start of the follow request; TaskFallowFriends adds the target id and action=follow after
     * the user id.
     */
    private static final String fallowFriendService = "http://203.0.113.10/carnauol/add_follower_following.php?userid=";
    private static final String unFallowFriendService = "http://203.0.113.10/carnauol/following.php?userid=";
    /**
     * Id of the person on the most recently tapped row, read into the request URL when a task is
     * built.
     */
    private String fallowinId = "";
    /**
     * Position of the most recently tapped row, read once at task construction to find the item to
     * remove on success.
     */
    private int removePositon;

    /**
     * The same list is kept in items and given to ArrayAdapter as its data, so changes through
     * items appear after notifyDataSetChanged.
     */
    public RowAdapterFallowerFallowingList(Activity act, int resource, List<ItemFalloerFallowing> arrayList, String userId, ImageLoader imageLoader) {
        super(act, resource, arrayList);
        this.activity = act;
        this.row = resource;
        this.items = arrayList;
        this.userId = userId;
        this.imageLoader = imageLoader;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;

        // New rows are inflated and their child views looked up once; recycled rows take the
        // holder back from their tag.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(row, null);
            holder = new ViewHolder();

            holder.tv_Title = (TextView) view.findViewById(R.id.tv_Title);
            holder.image = (ImageView) view.findViewById(R.id.imgViewThumb);
            holder.button_fallowUnfalllow = (Button) view.findViewById(R.id.button_invite);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // A null list or out-of-range position returns the row unbound, e.g. position 5 with size
        // 5 gives 6 > 5, so get is never called past the end.
        if ((items == null) || ((position + 1) > items.size()))
            return view;

        final ItemFalloerFallowing objBean = items.get(position);

        if (holder.tv_Title != null && null != objBean.getUserName()) {
            holder.tv_Title.setText(objBean.getUserName());
        }

        Log.e("items", "Size" +items.size());

        if (holder.image != null && null != objBean.getUserId()) {
            String imgUrl = "http://graph.facebook.com/" +objBean.getUserId() +   "/picture?type=large";
            System.out.println("Final url=" + imgUrl);
            imageLoader.DisplayImage(imgUrl, holder.image);

        }

        if (null != holder.button_fallowUnfalllow) {

            // Type facebook hides the button while keeping its space; visibility is set on each
            // bind so a recycled view does not carry the last row's state.
            if (objBean.getType().equalsIgnoreCase("facebook")){
                holder.button_fallowUnfalllow.setVisibility(View.INVISIBLE);
            }else{
                holder.button_fallowUnfalllow.setVisibility(View.VISIBLE);
            }

            // The label follows the same unfallow check that the click uses to pick the unfollow
            // or follow request.
            if (objBean.getFallowUnfallow().equalsIgnoreCase("unfallow")) {
                holder.button_fallowUnfalllow.setText("Parar de seguir");
            } else {
                holder.button_fallowUnfalllow.setText("Seguir");
            }

            // The listener is replaced on each bind, since a recycled view would otherwise act on
            // the item it showed before.
            holder.button_fallowUnfalllow.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    System.out.println("Button click-" + objBean.getUserId());
                    // Must be set before the task is created, because its field initializers copy
                    // them; a later tap cannot alter a request already built.
                    removePositon = position;
                    fallowinId = objBean.getUserId();

                    // Follow starts only when Utils reports a network; otherwise the tap does
                    // nothing.
                    if (objBean.getFallowUnfallow().equalsIgnoreCase("unfallow")) {

                        new TaskUnFallowFriends()
                                .execute();

                    }else {
                        System.out.println("in side elese");

                        if (Utils.isNetworkAvailable(activity)) {
                            new TaskFallowFriends().execute();
                        }
                    }
                }
            });

        }
        return view;
    }

    /**
     * Keeps the row's child views in the view tag so recycled rows skip findViewById.
     */
    public class ViewHolder {
        public TextView tv_Title;
        public ImageView image;
        public Button button_fallowUnfalllow;

    }

    /**
     * Shows msg in an untitled alert that ignores back and outside touches, since cancel is off,
     * and closes only with OK.
     */
    private void showAddDialogAfterWebResponse(final String msg) {
        System.out.println("inside show dialog");
        AlertDialog alert = new AlertDialog.Builder(activity).create();
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.setCancelable(false);
        // Setting Dialog Message
        alert.setMessage(msg);

        alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();

            }
        });

        // Showing Alert Message
        alert.show();
    }

    /**
     * Adds a non-null item to the shared list and redraws; a null item is ignored.
     */
    public void addItemFalloerFallowing(ItemFalloerFallowing item) {
        if (item != null) {
            this.items.add(item);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Sends the follow request for the tapped person and, on code 200, removes that person from
     * the list.
     */
    class TaskFallowFriends extends AsyncTask<Void, Void, Void> {
        String listDataJson;
        /**
         * Built at construction, e.g. userId 3 and fallowinId 15 give
         * ...?userid=3&followingid=15&action=follow.
         */
        String finalUrl = fallowFriendService + userId + "&followingid=" + fallowinId + "&action=follow";
        // the row tapped for this request, whatever is tapped or removed meanwhile
        ItemFalloerFallowing removeItem = items.get(removePositon);
        ProgressDialog pDialog;

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a worker thread and only keeps the raw reply; views are updated in
            // onPostExecute on the UI thread.
            listDataJson = Utils.getJSONString(finalUrl);
            System.out.println("Final url=" + finalUrl);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            System.out.println("Result json=" + listDataJson);

            try {
                // Text that is not a JSON object throws JSONException, which is only printed, so
                // the user sees no dialog.
                JSONObject mainJson = new JSONObject(listDataJson);

                if (mainJson.getString("result") != null) {
                    String res = mainJson.getString("result");

                    // Codes are matched as text ignoring case; 200 confirms, known error codes
                    // show string resources, and any other value is shown unchanged.
                    if (res.equalsIgnoreCase("200")) {
                        showAddDialogAfterWebResponse("Seguindo");
                        // Removing by object finds the tapped item even if positions shifted since
                        // the tap; if it is no longer there, nothing changes.
                        items.remove(removeItem);
                        notifyDataSetChanged();


                    } else if (res.equalsIgnoreCase("500")) {
                        showAddDialogAfterWebResponse(activity.getResources().getString(R.string.str_500));
                    } else if (res.equalsIgnoreCase("501")) {
                        showAddDialogAfterWebResponse(activity.getResources().getString(R.string.str_501));
                    } else if (res.equalsIgnoreCase("502")) {
                        showAddDialogAfterWebResponse(activity.getResources().getString(R.string.str_502));
                    } else if (res.equalsIgnoreCase("400")) {
                        showAddDialogAfterWebResponse(activity.getResources().getString(R.string.str_400));
                    }else if (res.equalsIgnoreCase("401")) {
                        showAddDialogAfterWebResponse(activity.getResources().getString(R.string.str_401));
                    }else {

                        showAddDialogAfterWebResponse(res);
                    }
                } else {

                    Log.e("Error", "UnExpected error devname");
                }

            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Sends the unfollow request by the same flow; its error messages are inline text, 402 gets
     * its own message and 502 falls to the default.
     */
    class TaskUnFallowFriends extends AsyncTask<Void, Void, Void> {
        String listDataJson;

        String finalUrl = unFallowFriendService + userId + "&followingid=" + fallowinId + "&action=unfollow";
        // the row tapped for this request, whatever is tapped or removed meanwhile
        ItemFalloerFallowing removeItem = items.get(removePositon);
        ProgressDialog pDialog;

        @Override
        protected Void doInBackground(Void... params) {
            listDataJson = Utils.getJSONString(finalUrl);
            System.out.println("Final url=" + finalUrl);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            System.out.println("Result json=" + listDataJson);

            try {
                JSONObject mainJson = new JSONObject(listDataJson);

                if (mainJson.getString("result") != null) {
                    String res = mainJson.getString("result");

                    // On 200 the person leaves the list, as after a successful follow.
                    if (res.equalsIgnoreCase("200")) {

                        showAddDialogAfterWebResponse("Você deixou de seguir esta pessoa");

                        items.remove(removeItem);
                        notifyDataSetChanged();

                    } else if (res.equalsIgnoreCase("500")) {
                        showAddDialogAfterWebResponse("Ainda não é seu amigo.");

                    } else if (res.equalsIgnoreCase("501")) {
                        showAddDialogAfterWebResponse("Ação inválida.");

                    } else if (res.equalsIgnoreCase("400")) {
                        showAddDialogAfterWebResponse("Amigo não encontrado.");
                    } else if (res.equalsIgnoreCase("401")) {
                        showAddDialogAfterWebResponse("Usuário ou ação não encontrados.");
                    } else if (res.equalsIgnoreCase("402")) {
                        showAddDialogAfterWebResponse("Usuário não existe.");
                    } else {
                        showAddDialogAfterWebResponse(res);
                    }
                }


            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

}
