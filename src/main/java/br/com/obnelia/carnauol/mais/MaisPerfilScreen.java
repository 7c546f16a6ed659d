/*
 * Shows the signed-in user's profile inside a tab group. onCreate reads the user id and name from
 * the default shared preferences. Only when an id exists does it show the name, load the profile
 * picture and start CountTask, which fetches follower and following counts in the background. Taps
 * open child activities through the parent TabGroupActivity and pass the user id along. The
 * settings icon either sends a signed-out user to StartScreen or opens a settings list. That list
 * leads to invite screens, an email share chooser, or a logout that clears the stored id and name
 * and returns to StartScreen.
 */
package br.com.obnelia.carnauol.mais;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.obnelia.carnauol.R;
import br.com.obnelia.carnauol.StartScreen;
import br.com.obnelia.carnauol.TabGroupActivity;
import br.com.obnelia.carnauol.agenda.EuVouBlocosChildActivity;
import br.com.obnelia.carnauol.blocos.facebook.BaseRequestListener;
import br.com.obnelia.carnauol.blocos.facebook.FacebookConnector;
import br.com.obnelia.carnauol.blocos.facebook.SessionEvents;
import br.com.obnelia.carnauol.webservices.Utils;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.selravo.coder.lazy.loader.lib.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for all five clickable views. It must run inside a TabGroupActivity, because
 * every navigation step casts getParent() to that type.
 */
public class MaisPerfilScreen extends Activity implements View.OnClickListener {

	/**
	 * Set to true in callStartScreen and by AmigoseListaScreen; SelectCityScreen resets it.
	 */
	public static boolean exit=false;
	private ImageView imgViewProfilePic;
	private ImageView imgViewAmigose;
	private ImageView imgViewBlocose;
	private ImageView imgViewSetting;
	private ImageLoader imageloader;
	/**
	 * Default preferences hold the "userid" and "name" keys read in onCreate; the logout callback
	 * writes the same keys.
	 */
	private SharedPreferences sharedPreference;
	/**
	 * Null means nobody is signed in. It decides the settings icon, whether counts are fetched,
	 * and whether the friends and blocos icons respond.
	 */
	private String id;
	private TextView tvName;
	private TextView tvfallowerCount;
	private TextView tvfallowingCount;

	// Fallower,Following
	private LinearLayout lnrFallowing;
	private LinearLayout lnrFallower;
	
	/**
	 * Counts are kept as text and start at "0", so tapping followers or following does nothing
	 * until CountTask stores a positive number.
	 */
	String fallowerCount="0";
	String fallowingCount="0";

	private AdView adView;

	/**
	 * CountTask appends the user id plus a query suffix to each of these endpoints.
	 */
	private static final String fallowerCountService = "http://203.0.113.10/carnauol/follower.php?userid=";
	private static final String fallowingCounntService = "http://203.0.113.10/carnauol/following.php?userid=";

	/**
	 * Each invite endpoint is joined with the user id, and the whole URL is passed to
	 * InviteFbFriends as the "finalUrl" extra.
	 */
	private static final String inviteFbFriendService = "http://203.0.113.10/carnauol/may_invite.php?userid=";
	private static final String inviteProcurFriend = "http://203.0.113.10/carnauol/find_more_people.php?userid=";
	
	public void onLowMemory() {
		super.onLowMemory();
		// The image loader is created only when a user id exists, so it can still be null here.
		if (imageloader != null)
			imageloader.clearCache();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mais_perfil_screen);
		adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		// Default shared preferences are one file per application, so reading through the parent's
		// context gives the same values other screens store.
		sharedPreference = PreferenceManager.getDefaultSharedPreferences(getParent());

		String name = sharedPreference.getString("name", null);
		id = sharedPreference.getString("userid", null);

		imgViewProfilePic = (ImageView) findViewById(R.id.imageView_profilepic);
		imgViewAmigose = (ImageView) findViewById(R.id.imageView_amigose);
		imgViewBlocose = (ImageView) findViewById(R.id.imageView_blocose);

		imgViewSetting = (ImageView) findViewById(R.id.imageView_setting);
		imgViewAmigose.setOnClickListener(this);
		imgViewBlocose.setOnClickListener(this);
		imgViewSetting.setOnClickListener(this);

		tvName = (TextView) findViewById(R.id.textView_name);
		tvfallowingCount = (TextView) findViewById(R.id.textView_count_fallowing);
		tvfallowerCount = (TextView) findViewById(R.id.textView_count_fallower);

		lnrFallowing = (LinearLayout) findViewById(R.id.linearLayoutFallowing);
		lnrFallower = (LinearLayout) findViewById(R.id.linearLayoutFallower);
		lnrFallowing.setOnClickListener(this);
		lnrFallower.setOnClickListener(this);

		Utils.setTitle(this, R.id.imageView_perfil_text, false);

		// The same null test on id is repeated in onClick, where it decides whether a tap on this
		// icon logs in or opens the settings list.
		if (id == null) {
			imgViewSetting.setImageResource(R.drawable.login_android);
		} else {
			imgViewSetting.setImageResource(R.drawable.settings_icon);
		}

		if (id != null) {
			tvName.setVisibility(View.VISIBLE);
			tvName.setText(name);
			
			imageloader = new ImageLoader(this);
			// Requests the large profile picture for this id from the Facebook Graph picture
			// endpoint.
			imageloader.DisplayImage("http://graph.facebook.com/" + id
					+ "/picture?type=large", imgViewProfilePic);
			
			// Network work stays off the main thread; the count TextViews are filled in
			// CountTask.onPostExecute.
			new CountTask().execute();
			
		}
		Utils.resetAd();
	}

	@Override
	protected void onResume() {
		if (adView != null) {
			adView.resume();
		}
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

	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.imageView_setting:

			if (id == null) {
				callStartScreen();
			} else {
				// Managed dialog: onCreateDialog builds case 100 on the first call, and the
				// activity reuses that dialog on later taps.
				showDialog(100);
			}
			break;
		case R.id.linearLayoutFallowing:
		{
			try
			{
			// The counts arrive as server text. A value such as "12" opens the list, "0" does
			// nothing, and non-numeric text throws NumberFormatException, which is caught so the
			// tap is ignored.
			int count = Integer.parseInt(fallowingCount);
			if(count>0)
			{
				Intent childIntent = new Intent(getParent(),FallowerFalloingList.class);
				childIntent.putExtra("userId", id);
				// Both panels open the same list class with the same user id; only the TAG extra
				// differs ("Seguindo" here, "Seguidores" below).
				childIntent.putExtra("TAG", "Seguindo");
				((TabGroupActivity) getParent()).startChildActivity(
						"maisfallowing", childIntent);
			}
			}
			catch(NumberFormatException ex)
			{
				ex.printStackTrace();
			}
		}
		
			break;
			
		case R.id.linearLayoutFallower:
			{
				try {
					int count = Integer.parseInt(fallowerCount);
					
					if(count>0)
					{
						Intent childIntent = new Intent(getParent(),FallowerFalloingList.class);
						childIntent.putExtra("TAG", "Seguidores");
						childIntent.putExtra("userId", id);
						((TabGroupActivity) getParent()).startChildActivity(
								"maisfallower", childIntent);
						
					}
				}catch (NumberFormatException ex) {
					ex.printStackTrace();
					
				}
			}
			break;
		case R.id.imageView_amigose:

			// The friends and blocos icons are ignored when no user is signed in.
			if (id != null) {
				callAmogoseScreen();
			}

			break;
		case R.id.imageView_blocose:

			if (id != null) {
				callBlocoseScreenPerfil();
			}
			break;
		}
	}

	/**
	 * Sets the static exit flag and starts StartScreen with FLAG_ACTIVITY_CLEAR_TOP. It then
	 * finishes both the tab parent and this activity, so the whole tab group closes.
	 */
	private void callStartScreen() {
		exit = true;
		Intent intent = new Intent(getApplicationContext(), StartScreen.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		if (getParent() != null) {
			getParent().finish();
		}
		finish();
	}

	private void callBlocoseScreenPerfil() {
		Intent childIntent = new Intent(getParent(),
				EuVouBlocosChildActivity.class);
		((TabGroupActivity) getParent()).startChildActivity("maisperfileuvou",
				childIntent);
	}

	private void callAmogoseScreen() {
		Intent childIntent = new Intent(getParent(),
				FriendsAmigoseScreen.class);
		TabGroupActivity parentActivity = ((TabGroupActivity) getParent());
		childIntent.putExtra("userId", id);
		parentActivity.startChildActivity("maisperfilamigose", childIntent);

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 100:
			// Rows are shown from select_items_settings, but the tapped index is looked up in
			// select_items_settings_values. The two arrays must therefore keep the same order and
			// length.
			dialog = new AlertDialog.Builder(getParent())
					.setItems(R.array.select_items_settings,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									System.out.println("Not insertrd in db");
									String sC_ITEMS[] = MaisPerfilScreen.this.getResources().getStringArray(R.array.select_items_settings_values);
									callPerfilSetting(sC_ITEMS[which]);
								}
							}).create();
			break;

		default:
			break;
		}
		return dialog;
	}

	/**
	 * Compares the chosen value case-insensitively against four keys, spelled exactly as written
	 * here. Any other value does nothing.
	 */
	protected void callPerfilSetting(String str) {

		if (str.equalsIgnoreCase("invietefb")) {
			inviteyourFbFriends();
			
		} else if (str.equalsIgnoreCase("inviteemail")) {
			callEmailIntent();
			
		} else if (str.equalsIgnoreCase("inviteprocurusero")) {
			this.inviteProcurFriend();
		} else if (str.equalsIgnoreCase("logout")) {
			this.callLogout();
			
		}
	}

	private void callLogout() {
		Facebook fb = new Facebook(getResources().getString(R.string.face_book_aap_id));
		logout(fb);
	}
	private void callLogOutFb() {
		
		String FACEBOOK_PERMISSION = "publish_stream";
		FacebookConnector facebookConnector = new FacebookConnector(
				getResources().getString(R.string.face_book_aap_id), getParent(),
			getParent().getApplicationContext(), new String[] { FACEBOOK_PERMISSION });
		 logout(facebookConnector.getFacebook());

	}
	
	 public void logout(Facebook facebook) {
		 // The handler is created on the thread that calls logout, the UI thread when reached from
		 // the dialog click. It must exist before the async logout starts, because
		 // LogoutRequestListener posts through it.
		 mHandler = new Handler();
     	SessionEvents.onLogoutBegin();
             AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(facebook);
             asyncRunner.logout(getParent(), new LogoutRequestListener());
     }
     
     public class LogoutRequestListener extends BaseRequestListener {
     	@Override
     	public void onComplete(String response, final Object state) {
     		// callback should be run in the original thread,
     		// not the background thread
     		mHandler.post(new Runnable() {
     			@Override
     			public void run() {
     				SessionEvents.onLogoutFinish();
     				
     				// The id is set to null and the name to empty before leaving, so the next
     				// profile screen created finds no user. commit writes synchronously.
     				sharedPreference.edit().putString("userid", null)
					.putString("name", "").commit();
     				callStartScreen();
     			}
     		});
     	}
     }
     
     private Handler mHandler;
	 
	private void inviteProcurFriend() {
		
		Intent childIntent = new Intent(getParent(),
				InviteFbFriends.class);
		// Opens the same InviteFbFriends screen as the Facebook invite, but with a different key,
		// title and endpoint.
		childIntent.putExtra("key", "Seguir");
		childIntent.putExtra("finalUrl", inviteProcurFriend+id);
		childIntent.putExtra("title", "Procurar usuários");
		((TabGroupActivity) getParent()).startChildActivity("procurfrnds",
				childIntent);
	}

	private void inviteyourFbFriends() {
		Intent childIntent = new Intent(getParent(),
				InviteFbFriends.class);
		childIntent.putExtra("finalUrl", inviteFbFriendService+id);
		childIntent.putExtra("key", "Convidar");
		childIntent.putExtra("title", "Convidar pelo Facebook");
		((TabGroupActivity) getParent()).startChildActivity("maisinvitefrnds",
				childIntent);
	}

	
	/**
	 * doInBackground makes two blocking requests one after the other and writes the outer
	 * fallowerCount and fallowingCount fields. onPostExecute then copies them into the TextViews
	 * on the UI thread. When a response is null, that count keeps its previous value, which starts
	 * as "0".
	 */
	class CountTask extends AsyncTask<Void, Void, Void> {
	
		@Override
		protected Void doInBackground(Void... params) {
			
			System.out.println("Fallowing="+fallowingCounntService+id+"&action=current&count");
			System.out.println("Fallower="+fallowerCountService+id+"&count");
			
			String fallowerJson = Utils.getJSONString(fallowerCountService+id+"&count");
			String fallowingJson = Utils.getJSONString(fallowingCounntService+id+"&action=current&count");
			
			JSONObject mainJsonFallower = null;
			JSONObject mainJsonFallowing = null;
			
			try {
				
				if(fallowerJson!=null)
				{
					// Both responses are parsed before either count is read. Malformed follower
					// JSON therefore jumps to the catch, and neither count changes.
					mainJsonFallower = new JSONObject(fallowerJson);
				}
				if(fallowingJson!=null)
				{
					mainJsonFallowing = new JSONObject(fallowingJson);
				}
				
				if(mainJsonFallower!=null)
				if(mainJsonFallower.getString("follower")!=null)
				{
					fallowerCount = mainJsonFallower.getString("follower");
				}
				
				if(mainJsonFallowing!=null)
				if(mainJsonFallowing.getString("following")!=null)
				{
					fallowingCount = mainJsonFallowing.getString("following");
				}
			
			
				
			} catch (JSONException e) {
				e.printStackTrace();
				
			}
			
			return null;
		}
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// These strings also drive the tap checks in onClick, so the panels only open after a
			// positive count is shown.
			tvfallowerCount.setText(fallowerCount);
			tvfallowingCount.setText(fallowingCount);
			
		}
	}
	private void callEmailIntent()
	{
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/html");
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.email_sub));
		// Html.fromHtml turns the HTML into styled text with links for the EXTRA_TEXT body; the
		// MIME type is text/html.
		emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<html><body>Baixe o aplicativo CarnaUOL na <a href=\"https://itunes.apple.com/br/app/carnauol/id808401332?mt=8\">App Store</a> e no </body>" +
				"<a href=\"https://play.google.com/store/apps/details?id=br.com.obnelia.carnauol&hl=pt_BR\">Google Play</a> e saiba tudo sobre os blocos de rua do Rio e São Paulo</html>"));
		// The chooser is started from the tab parent rather than from this child activity.
		getParent().startActivity(Intent.createChooser(emailIntent, "Send mail..."));
	}
	
}
