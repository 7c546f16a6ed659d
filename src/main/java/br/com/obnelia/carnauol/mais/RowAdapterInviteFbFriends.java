/*
 * Binds each friend row to a name, a lazily loaded picture and one action button whose label and
 * behaviour come from key. A tap stores the row's position and user id in adapter fields. With key
 * "Convidar" it opens a Facebook feed dialog through the connector built in the constructor;
 * otherwise an AsyncTask calls the follow web service and, on a 200 result, drops the row and
 * refreshes the list. Each server result is reported in an alert, and binding the last row asks
 * the owning InviteFbFriends to load more friends.
 */
package br.com.obnelia.carnauol.mais;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.obnelia.carnauol.R;
import br.com.obnelia.carnauol.blocos.facebook.FacebookConnector;
import br.com.obnelia.carnauol.webservices.Utils;

import com.facebook.FacebookException;
import com.facebook.widget.WebDialog;
import com.selravo.coder.lazy.loader.lib.ImageLoader;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RowAdapterInviteFbFriends extends ArrayAdapter<ItemFalloerFallowing>
{
	private Activity activity;
	private List<ItemFalloerFallowing> items;
	private int row;
	public ImageLoader imageLoader;
	private String key;

	private InviteFbFriends inviteActivity;
	/**
	 * Base of the follow request; TaskFallowFriends appends the user id, then followingid and
	 * action=follow as query parameters.
	 */
	private static final String fallowFriendService = "http://203.0.113.10/carnauol/add_follower_following.php?userid=";
	/**
	 * Friend id of the most recently tapped row, shared by the click handler, postOnFriendsWall
	 * and TaskFallowFriends, and overwritten by each tap.
	 */
	private String fallowinId = "";
	/**
	 * Position of the most recently tapped row, read when a TaskFallowFriends is created to pick
	 * the item to remove.
	 */
	private int removePositon;
	private String userId;

	private FacebookConnector facebookConnector;
	private String FACEBOOK_PERMISSION = "publish_stream";

	public RowAdapterInviteFbFriends(Activity act, InviteFbFriends inviteActivity, int resource, List<ItemFalloerFallowing> arrayList, String key, String userId, ImageLoader imageLoader)
	{
		super(act, resource, arrayList);
		activity = act;
		this.inviteActivity= inviteActivity;
		row = resource;
		items = arrayList;
		this.key= key;
		this.userId = userId;
		this.imageLoader = imageLoader;

		// One connector per adapter, made with the app id resource and the publish_stream
		// permission; postOnFriendsWall takes the Facebook session for its feed dialog from it.
		facebookConnector = new FacebookConnector(activity.getResources().getString(R.string.face_book_aap_id), activity, activity.getApplicationContext(), new String[]{FACEBOOK_PERMISSION});
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;

		ViewHolder holder;	

		// Only a fresh view is inflated and given a ViewHolder; a recycled one reuses the holder
		// in its tag, so the findViewById lookups run once per view.
		if (view == null)
		{
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(row, null);			

			holder = new ViewHolder();
			holder.tv_Title = (TextView) view.findViewById(R.id.tv_Title);	
			holder.image= (ImageView) view.findViewById(R.id.imgViewThumb);
			holder.button_invite= (Button) view.findViewById(R.id.button_invite);

			view.setTag(holder);
		}
		else
			holder = (ViewHolder) view.getTag();

		// Positions past the end return the view unbound; with 3 items, position 3 gives 4 > 3.
		if ((items == null) || ((position + 1) > items.size()))
			return view;

		final ItemFalloerFallowing objBean = items.get(position);

		if ((holder.tv_Title != null) && (objBean.getUserName() != null))
			holder.tv_Title.setText(objBean.getUserName());


		imageLoader.DisplayImage(items.get(position).getPicture(),holder.image);


		if (holder.button_invite != null) 
		{
			holder.button_invite.setText(key);

			// The listener is set again on every bind because a recycled button would otherwise
			// still act on the row it showed before; objBean and position are captured for this
			// bind.
			holder.button_invite.setOnClickListener(
					new View.OnClickListener() {				

						@Override
						public void onClick(View v) {

							Log.e("fdgfgf", "Button click- "+objBean.getUserName());
							// Both fields must be set before either branch runs: the feed dialog
							// reads fallowinId, and the task reads both when it is constructed.
							removePositon= position;
							fallowinId=objBean.getUserId();
							Log.e("fallowing id at rowadapterinviteFbfriends",""+fallowinId);
							// Any key other than Convidar, compared case-insensitively, is treated
							// as a follow action.
							if(key.equalsIgnoreCase("Convidar"))
							{
								//    when key is invite it opens a Facebook feed dialog addressed to the friend

								postOnFriendsWall("Post Via CarnaUOL", objBean.getUserId(), System.currentTimeMillis()+"CarnaUOL");
							}
							else
							{

								// Creating the task snapshots the URL and the item from the fields
								// just set, so a later tap cannot change this request.
								TaskFallowFriends fallowFriend= new TaskFallowFriends();
								fallowFriend.execute();
							}	
						}
					}
					);

		}

		// last row reached: let the activity load more friends
		if(position== items.size()-1)
		{
			// Runs on every bind of the last row, so scrolling back to it asks again; an empty
			// list never reaches it.
			inviteActivity.callAsynFriendList();
		}

		return view;

	}




	/**
	 * Builds a fixed feed post with name, link and description and shows it as a WebDialog; the
	 * recipient in "to" is read from fallowinId, so the click handler must set it first, and the
	 * completion callback takes no action.
	 */
	public void postOnFriendsWall( final String msg, final String toID, final String description) {



		final Bundle params = new Bundle();
		params.putString("name", "CarnaUOL");
		params.putString("caption", "");
		params.putString("link", "http://carnaval.example/");
		params.putString("description", "Baixe o aplicativo CarnaUOL e saiba tudo sobre os blocos de rua do Rio e SP!");
		params.putString("to", fallowinId);

		WebDialog feedDialog = (
				new WebDialog.FeedDialogBuilder(activity,  facebookConnector.getFacebook().getSession(),params))
		.setOnCompleteListener(new WebDialog.OnCompleteListener() {
			@Override
			public void onComplete(Bundle values, FacebookException error) {

			}

		})
		.build();

		feedDialog.show();

	}

	/**
	 * Caches the row's child views so recycled rows skip findViewById; getView tests the title and
	 * button for null in case the layout lacks those ids.
	 */
	public class ViewHolder
	{		
		public TextView tv_Title;
		public ImageView image;
		public Button button_invite;
	}

	class TaskInviteFbFriend extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected Void doInBackground(Void... params) {

			postOnFriendsWall("CaranaUOL", fallowinId, "Via"+System.currentTimeMillis());

			return null;
		}

	}

	class TaskFallowFriends extends AsyncTask<Void, Void, Void>
	{
		/**
		 * Field initializers run when the task is constructed on the UI thread, fixing userId and
		 * the tapped friend id into the URL.
		 */
		private String finalUrl = fallowFriendService+userId+"&followingid="+fallowinId+"&action=follow";
		// the row tapped for this request, whatever is tapped or removed meanwhile
		private ItemFalloerFallowing removeItem = items.get(removePositon);
		private String listDataJson;


		@Override
		protected Void doInBackground(Void... params)
		{
			// The network call runs off the UI thread; the raw response is kept for onPostExecute,
			// which runs back on the UI thread.
			listDataJson = Utils.getJSONString(finalUrl);
			Log.e("final url in asyncTask invitefb friends adapter", listDataJson);
			Log.e("final url in asyncTask invitefb friends adapter", finalUrl);

			return null;

		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			System.out.println("Result json="+listDataJson);

			try
			{
				// A parse failure or a missing result key ends in the JSONException catch, so no
				// dialog appears in those cases.
				JSONObject mainJson = new JSONObject(listDataJson);

				if(mainJson.getString("result")!=null)
				{
					String res= mainJson.getString("result");
						// Result is compared as text: 200 means followed, so the row is removed
						// and the list redrawn; 400, 401, 500, 501 and 502 map to their own string
						// resources, and any other value is shown as it came.
						if(res.equalsIgnoreCase("200"))
						{
							showAddDialogAfterWebResponse("Seguindo");
							// remove(Object) drops the first matching element, so the snapshot
							// item is found even if positions shifted since the tap.
							items.remove(removeItem);
							notifyDataSetChanged();
						}
						else if(res.equalsIgnoreCase("500"))
						{
							showAddDialogAfterWebResponse(activity.getResources().getString(R.string.str_500));
						}
						else if(res.equalsIgnoreCase("502"))
						{
							showAddDialogAfterWebResponse(activity.getResources().getString(R.string.str_502));
						}
						else if(res.equalsIgnoreCase("501"))
						{
							showAddDialogAfterWebResponse(activity.getResources().getString(R.string.str_501));
						}
							else if(res.equalsIgnoreCase("400"))
							{
								showAddDialogAfterWebResponse(activity.getResources().getString(R.string.str_400));
							}
							else if(res.equalsIgnoreCase("401"))
							{
								showAddDialogAfterWebResponse(activity.getResources().getString(R.string.str_401));
							}
							else 
							{
								showAddDialogAfterWebResponse(res);
							}

						}
						else
						{
							Log.e("Error","UnExpected error jdoe");
						}

					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
		}

	}

	/**
	 * Shows msg in a non-cancelable alert titled Adicionando whose only button dismisses it, so
	 * the user must acknowledge each result.
	 */
	private void showAddDialogAfterWebResponse(String msg)
	{
		System.out.println("inside show dialog");
		new AlertDialog.Builder(activity)
		.setTitle("Adicionando")
		.setCancelable(false)
		.setMessage(msg)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.dismiss();
			}
		}).create().show();	
	}




}
