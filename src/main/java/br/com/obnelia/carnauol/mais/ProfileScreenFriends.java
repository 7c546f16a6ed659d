/*
 * Shows a user's profile: the Facebook name and large picture, follower and following counts from
 * the app's server, and entry points to the friends screen, the events screen and the follower and
 * following lists. onCreate wires the views and starts PictureTask only when the intent carries
 * "userId". PictureTask fetches both counts and the Graph user object in the background, then
 * fills the views on the UI thread. The counts are kept as strings in fields that the task writes
 * and onClick later parses to decide whether a list opens. A settings dialog with id 100 maps a
 * chosen item to an invite action or an email chooser.
 */
package br.com.obnelia.carnauol.mais;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.obnelia.carnauol.R;
import br.com.obnelia.carnauol.TabGroupActivity;
import br.com.obnelia.carnauol.blocos.facebook.FacebookConnector;
import br.com.obnelia.carnauol.webservices.Utils;

import com.facebook.Session;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.selravo.coder.lazy.loader.lib.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileScreenFriends extends Activity implements View.OnClickListener {

	private ImageView imgViewProfilePic, imgViewAmigose, imgViewBlocose;
	ImageView imgViewSetting;
	private static final String faceBookGraphUserService = "https://graph.facebook.com/";
	/**
	 * Base URLs of the app's server. Each call appends the user id, and the count services also
	 * append extra query parameters.
	 */
	private static final String fallowerCountService = "http://203.0.113.10/carnauol/follower.php?userid=";
	private static final String fallowingCounntService = "http://203.0.113.10/carnauol/following.php?userid=";
	private static final String inviteProcurFriend = "http://203.0.113.10/carnauol/find_more_people.php?userid=";
	private static final String inviteFbFriendService = "http://203.0.113.10/carnauol/may_invite.php?userid=";
	private TextView tvName, tvfallowingCount, tvfallowerCount;
	private FacebookConnector facebookConnector;
	private String userID;
	/**
	 * One of the four permission scopes handed to FacebookConnector in onCreate.
	 */
	private static final String FACEBOOK_READ_STREAMS = "read_stream";

	private static final String FACEBOOK_EMAIL = "email";
	private AdView adView;

	private static final String FACEBOOK_PERMISSION = "publish_stream";

	private static final String FACEBOOK_FRIENDS = "user_friends";

	/**
	 * They start at "0", so if the task fails or never runs, onClick parses zero and opens no
	 * list.
	 */
	private String fallowerCount = "0", fallowingCount = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mais_perfil_screen);

		// The connector gets the app id from resources and the four scopes; PictureTask later
		// reads the access token from its session.
		facebookConnector =  new FacebookConnector(getResources().getString(R.string.face_book_aap_id), this,
				getApplicationContext(), new String[] {FACEBOOK_PERMISSION, FACEBOOK_FRIENDS, FACEBOOK_READ_STREAMS, FACEBOOK_EMAIL });
		
		
		adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		
		imgViewProfilePic = (ImageView) findViewById(R.id.imageView_profilepic);
		imgViewAmigose = (ImageView) findViewById(R.id.imageView_amigose);
		imgViewBlocose = (ImageView) findViewById(R.id.imageView_blocose);
		imgViewSetting = (ImageView) findViewById(R.id.imageView_setting);

		imgViewAmigose.setOnClickListener(this);
		imgViewBlocose.setOnClickListener(this);
		imgViewSetting.setOnClickListener(this);
		// The settings icon is hidden unconditionally, so the null check below only repeats it.
		imgViewSetting.setVisibility(View.GONE);
		tvName = (TextView) findViewById(R.id.textView_name);
		tvfallowingCount = (TextView) findViewById(R.id.textView_count_fallowing);
		tvfallowerCount = (TextView) findViewById(R.id.textView_count_fallower);

		// These layouts are declared at the end of the class; they act as the tap targets for the
		// two counts.
		lnrFallowing = (LinearLayout) findViewById(R.id.linearLayoutFallowing);
		lnrFallower = (LinearLayout) findViewById(R.id.linearLayoutFallower);

		lnrFallowing.setOnClickListener(this);
		lnrFallower.setOnClickListener(this);
		
		// With no userId no task runs, so the name, picture and counts keep their layout defaults.
		userID = getIntent().getStringExtra("userId");
		if (userID == null)
			imgViewSetting.setVisibility(View.GONE);
		Utils.setTitle(this,
				R.id.imageView_perfil_text, false);
		if (userID != null)
			new PictureTask().execute();
		Utils.resetAd();
	}
	
	@Override
	protected void onResume() {
		// Resume ad (in case if it has been paused)
		if (adView != null) {
			adView.resume();
		}		
		Utils.showInsterstial(this);
		super.onResume();		
	}
	
	@Override
	protected void onPause() {
		if (adView != null) {
			// Pause the advertisement
			adView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (adView != null) {
			// Destroy the ad
			adView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * name is set in doInBackground and shown in onPostExecute; it stays null if the Graph lookup
	 * fails.
	 */
	class PictureTask extends AsyncTask<Void, Void, Void> {
		private String name;

		@Override
		protected Void doInBackground(Void... params) {
			System.out.println("Fallowing="+fallowingCounntService+userID+"&action=current&count");
			System.out.println("Fallower="+fallowerCountService+userID+"&count");
			// Two blocking requests run one after the other. Both bodies must parse as JSON
			// objects, otherwise the outer catch skips everything after them, including the name
			// lookup.
			String jsonFallower = Utils.getJSONString(fallowerCountService
					+ userID + "&count");
			String jsonFallowing = Utils.getJSONString(fallowingCounntService
					+ userID + "&action=current&count");
			try {
				JSONObject mainJsonFallower = new JSONObject(jsonFallower);
				JSONObject mainJsonFallowing = new JSONObject(jsonFallowing);
				// JSONObject.getString throws JSONException on a missing key, which jumps to the
				// outer catch and leaves the later fields unchanged.
				if (mainJsonFallower.getString("follower") != null) {
					fallowerCount = mainJsonFallower.getString("follower");
				}
				if (mainJsonFallowing.getString("following") != null) {
					fallowingCount = mainJsonFallowing.getString("following");
				}

				// The access token of the connector's current session is appended to the Graph
				// request for this user id.
				Session session = facebookConnector.getFacebook().getSession();
				String accessToken = session.getAccessToken();

				String listDataJson = Utils
						.getJSONString(faceBookGraphUserService + userID
								+ "?access_token=" + accessToken);
				
				Log.e("url in FriendAmogiScreen async",  faceBookGraphUserService + userID);
				Log.e("listdatajson in FriendAmogiScreen async", ""+listDataJson);
				try {
					JSONObject mainJson = new JSONObject(listDataJson);

					String first_name = mainJson.getString("first_name");
					String last_name = mainJson.getString("last_name");
					System.out.println("Name=" + first_name + last_name);
					// The name is "first last" joined by one space; a failure here is caught by
					// the inner catch, so the counts already read are kept.
					name = first_name + " " + last_name;
					Log.e("name on profile screen friends", ""+name);
				} catch (Exception e) {

					e.printStackTrace();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// The picture comes from the Graph picture endpoint with type=large, so it is
			// requested even when the token lookup failed.
			ImageLoader imageLoader = new ImageLoader(getParent());
			String imgUrl = faceBookGraphUserService + userID
					+ "/picture?type=large";
			System.out.println("Final url=" + imgUrl);
			imageLoader.DisplayImage(imgUrl, imgViewProfilePic);
			tvfallowerCount.setText(fallowerCount);
			tvfallowingCount.setText(fallowingCount);
			Log.e("name in onPostExecute", ""+name);
			// TextView.setText(null) shows empty text, which is the result when the name lookup
			// failed.
			tvName.setText(name);

		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.imageView_setting:
			// showDialog builds dialog 100 through onCreateDialog on first use; after that the
			// activity reuses the managed instance.
			showDialog(100);
			break;
		case R.id.linearLayoutFallowing:

			try {
				// The count is a server string. A non-numeric value throws NumberFormatException,
				// which is caught, and nothing opens. Only a positive count opens the list, and
				// the "TAG" extra tells the two uses of FallowerFalloingList apart.
				int count = Integer.parseInt(fallowingCount);
				if (count > 0) {
					Intent childIntent = new Intent(getParent(),
							FallowerFalloingList.class);
					childIntent.putExtra("userId", userID);
					childIntent.putExtra("TAG", "Seguindo");
					((TabGroupActivity) getParent()).startChildActivity(
							"maisfallowingfriend1", childIntent);
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			break;
		case R.id.linearLayoutFallower:
			try {
				int count = Integer.parseInt(fallowerCount);
				if (count > 0) {
					Intent childIntent = new Intent(getParent(),
							FallowerFalloingList.class);
					childIntent.putExtra("TAG", "Seguidores");
					childIntent.putExtra("userId", userID);
					((TabGroupActivity) getParent()).startChildActivity(
							"maisfallowerfriend1", childIntent);
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			break;
		case R.id.imageView_amigose:
			callAmogoseScreen();

			break;
		case R.id.imageView_blocose:
			callBlocoseScreenPerfil();
			break;

		default:
			break;
		}

	}

	private void callBlocoseScreenPerfil() {
		Intent childIntent = new Intent(getParent(), EuVouBlocoseFriends.class);
		TabGroupActivity parentActivity = ((TabGroupActivity) getParent());
		// This extra key is "userID", while the other screens get "userId"; the receiving screen
		// has to read this exact spelling.
		childIntent.putExtra("userID", userID);
		parentActivity.startChildActivity("maisperfileuvoufriends",
				childIntent);
	}

	private void callAmogoseScreen() {
		Intent childIntent = new Intent(getParent(), FriendsAmigoseScreen.class);
		TabGroupActivity parentActivity = ((TabGroupActivity) getParent());
		childIntent.putExtra("userId", userID);
		parentActivity.startChildActivity("friendamigoscreen", childIntent);

	}
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Only id 100 builds a dialog; any other id returns null.
		switch (id) {
		case 100:
			dialog = new AlertDialog.Builder(getParent())
					.setItems(R.array.select_items_settings, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {

							System.out.println("Not insertrd in db");
							// Labels come from one array and values from another, and which
							// indexes the values array, so both arrays must share the same order
							// and length.
							String[] items = getResources().getStringArray(R.array.select_items_settings_values);
							callPerfilSetting(items[which]);	
					  }
					}).create();
			break;
		}
		return dialog;
	}
	protected void callPerfilSetting(String setting) {

		// Values are compared case-insensitively, and an unknown value does nothing.
		if (setting.equalsIgnoreCase("invietefb")) {
			
			inviteyourFbFriends();
		} else if (setting.equalsIgnoreCase("inviteemail")) {
			callEmailIntent();
		} else if (setting.equalsIgnoreCase("inviteprocurusero")) {
			inviteProcurFriend();
		}

	}
	private void inviteProcurFriend() {
		Intent childIntent = new Intent(getParent(), InviteFbFriends.class);
		// InviteFbFriends serves both invite flows, told apart by the "key" extra and the service
		// URL passed in "finalUrl".
		childIntent.putExtra("key", "Seguir");
		childIntent.putExtra("finalUrl", inviteProcurFriend+userID);
		((TabGroupActivity) getParent()).startChildActivity(
				"procurfrndsfriend", childIntent);

	}

	private void inviteyourFbFriends() {
		Intent childIntent = new Intent(getParent(), InviteFbFriends.class);
		childIntent.putExtra("finalUrl", inviteFbFriendService+userID);
		Log.e("final url at profile screen friends", " "+inviteFbFriendService+userID);
		childIntent.putExtra("key", "Convidar");
		((TabGroupActivity) getParent()).startChildActivity(
				"maisinvitefrndsfriend", childIntent);

	}

	private void callEmailIntent() {

		// ACTION_SEND with the message/rfc822 type offers email-capable apps, and the chooser is
		// started from the parent activity.
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, this.getResources()
				.getString(R.string.email_sub));
		emailIntent.putExtra(Intent.EXTRA_TEXT, this.getResources()
				.getString(R.string.email_text));
		this.getParent().startActivity(
				Intent.createChooser(emailIntent, "Send mail..."));
	}
	/**
	 * Assigned in onCreate and registered with this activity as click listener; onClick tells them
	 * apart by their view ids.
	 */
	LinearLayout lnrFallower, lnrFallowing;

}
