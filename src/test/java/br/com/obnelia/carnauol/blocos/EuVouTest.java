/*
 * Robolectric tests of a bloco detail screen: the "Eu vou" button, the share dialog and the local
 * EVVOU table behind DataBaseOperationSupport. "Eu vou" first offers a reminder list, then shows a
 * result alert and starts a calendar insert. Signed out, the choice is stored in the EVVOU table;
 * signed in, it goes to the server's favourites, and the server's result codes become alert
 * messages. Sharing offers e-mail, a Facebook feed dialog and Twitter, which needs an OAuth token
 * in the preferences. The public static helpers are also used by the other test classes. They read
 * ShadowAlertDialog's latest dialog, so share resets that record before opening its dialog.
 */
package br.com.obnelia.carnauol.blocos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.obnelia.carnauol.AppTest;
import br.com.obnelia.carnauol.HomeScreen;
import br.com.obnelia.carnauol.R;
import br.com.obnelia.carnauol.TabGroupActivity;
import br.com.obnelia.carnauol.blocos.database.util.DataBaseOperationSupport;
import br.com.obnelia.carnauol.mapa.MapaScreenMonoBlocose;
import br.com.obnelia.carnauol.twitter.OAuthActivity;
import br.com.obnelia.carnauol.webservices.Utils;

import com.facebook.widget.WebDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.List;

import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.basic.DefaultOAuthProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J9-J12: "Eu vou" and share on a bloco's detail; the add-favourite codes and the local EVVOU table. */
public class EuVouTest extends AppTest {
	/**
	 * The escaped form is matched against row text, the calendar title and shared text.
	 */
	public static final String BOLA_PRETA = "Cord\u00e3o da Bola Preta";

	/** The detail as a tap on the row of today's list opens it. */
	private static BlocoseListSelectionScreen detailFromTodayList(HomeScreen home, String name) {
		// Opens today's list from the start screen of tab 0.
		tab(home, 0).findViewById(R.id.imageButton_hoze).performClick();
		BlocosChildSectionActivity list = waitForScreen(home, BlocosChildSectionActivity.class);
		waitUntil("row " + name, () -> withText(list.getWindow().getDecorView(), name) != null);
		((View) withText(list.getWindow().getDecorView(), name).getParent()).performClick();
		return loaded(home, BlocoseListSelectionScreen.class, name);
	}

	/** The detail of any id, started in the Blocos tab as the list rows start it. */
	private static BlocoseListSelectionScreen detail(HomeScreen home, String id, String name) {
		// Starting the detail through tab 0's TabGroupActivity accepts any id, including ones not
		// in today's list, such as 999.
		TabGroupActivity group = (TabGroupActivity) tab(home, 0).getParent();
		group.startChildActivity("monoblocosescreennsns", new Intent(group, BlocoseListSelectionScreen.class).putExtra("id", id));
		return loaded(home, BlocoseListSelectionScreen.class, name);
	}

	/** Waits until the tab shows a detail screen of the type with that title, its progress dialog gone. */
	public static <T extends Activity> T loaded(HomeScreen home, Class<T> type, String name) {
		T detail = waitForScreen(home, type);
		TextView title = (TextView) detail.findViewById(R.id.tv_monoblocos_titlebar);
		// The title must equal the given name, which may be empty for an unknown id, and no
		// progress dialog may still be showing.
		waitUntil("detail of " + name, () -> name.equals(title.getText().toString()) && !progressShown());
		return detail;
	}

	public static boolean progressShown() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Only the latest alert is checked, so a progress dialog that has been replaced by a newer
		// alert counts as not shown.
		return d instanceof ProgressDialog && d.isShowing();
	}

	/** Waits for the newest alert (not a progress dialog) to show. */
	public static AlertDialog alert(String what) {
		waitUntil(what, () -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// ProgressDialog is an AlertDialog, so it is excluded here to wait for a real message.
			return d != null && d.isShowing() && !(d instanceof ProgressDialog);
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Reads the alert's message and closes it with its button. */
	public static String messageOf(String what) {
		AlertDialog d = alert(what);
		String message = shadowOf(d).getMessage().toString();
		// The message is read before the alert is closed, so the next alert() call waits for a
		// newer dialog rather than this one.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return message;
	}

	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	public static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void euVouWithoutLoginSavesRowOpensCalendarAndRefusesSecondTime() throws Exception {
		HomeScreen home = home(RIO);
		BlocoseListSelectionScreen detail = detailFromTodayList(home, BOLA_PRETA);
		detail.findViewById(R.id.imageView_euVou).performClick();
		AlertDialog reminders = alert("reminder list");
		// Four reminder choices, of which index 1 is thirty minutes before.
		assertEquals(4, reminders.getListView().getAdapter().getCount());
		assertEquals("30 minutos antes", reminders.getListView().getAdapter().getItem(1).toString());
		shadowOf(reminders).clickOnItem(1);
		assertEquals(string(R.string.result_200_success), messageOf("added"));

		// The calendar intent is started after the success alert.
		Intent calendar = nextStarted();
		assertEquals(Intent.ACTION_INSERT, calendar.getAction());
		assertEquals("vnd.android.cursor.item/event", calendar.getType());
		assertEquals(BOLA_PRETA, calendar.getStringExtra("title"));
		JSONObject bloco = new JSONObject(Utils.getJSONString("http://203.0.113.10/carnauol/events_list_v.php?id=101"))
				.getJSONArray("data").getJSONObject(0);
		// Begin time comes from the event's own date and time from the service, parsed in the
		// default time zone.
		long begin = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(bloco.getString("date") + " " + bloco.getString("time")).getTime();
		// from 30 minutes before the bloco to its start
		assertEquals(begin - 30 * 60000L, calendar.getLongExtra("beginTime", 0));
		assertEquals(begin, calendar.getLongExtra("endTime", 0));
		assertFalse(calendar.getBooleanExtra("allDay", true));

		// Signed out, the choice is kept locally: one EVVOU row for id 101.
		List<ItemBlocose> rows = new DataBaseOperationSupport(detail).getAllRecordEVVOUData();
		assertEquals(1, rows.size());
		assertEquals("101", rows.get(0).getId());
		assertEquals(BOLA_PRETA, rows.get(0).getName());

		detail.findViewById(R.id.imageView_euVou).performClick();
		assertEquals(string(R.string.result_500_already_added), messageOf("already added"));
		// A second tap is refused and the table still holds a single row.
		assertEquals(1, new DataBaseOperationSupport(detail).getAllEVVOUIdFromEVVOUProfiles().size());
	}

	@Test
	public void euVouLoggedInShowsEachResultOfAddFavourite() {
		signIn();
		HomeScreen home = home(RIO);
		BlocoseListSelectionScreen detail = detail(home, "102", "Carmelitas");
		detail.findViewById(R.id.imageView_euVou).performClick();
		AlertDialog reminders = alert("reminder list");
		assertEquals(4, reminders.getListView().getAdapter().getCount());
		shadowOf(reminders).clickOnItem(0);
		assertEquals(string(R.string.result_200_success), messageOf("added"));
		assertEquals("Carmelitas", nextStarted().getStringExtra("title"));
		assertTrue(Utils.getJSONString("http://203.0.113.10/carnauol/get_my_favourites.php?userid=1001").contains("\"102\""));
		// Signed in, the favourite goes to the server and nothing is written to the local table.
		assertEquals(0, new DataBaseOperationSupport(detail).getAllEVVOUIdFromEVVOUProfiles().size());

		detail.findViewById(R.id.imageView_euVou).performClick();
		// Repeating the add for the same event shows the 500 message.
		assertEquals(string(R.string.result_500_already_added), messageOf("500"));

		detail(home, "111", "C\u00e9u na Terra").findViewById(R.id.imageView_euVou).performClick();
		// Event 111 gets code 502, whose message is a fixed text rather than a string resource.
		assertEquals("Bloco j\u00e1 saiu.", messageOf("502"));

		// Unknown id 999 loads with an empty title and is answered with the 400 message.
		detail(home, "999", "").findViewById(R.id.imageView_euVou).performClick();
		assertEquals(string(R.string.result_400_block_is_incorrect), messageOf("400"));

		// An unknown userid makes the same add fail with the 401 message.
		setPref("userid", "9999");
		detail(home, "102", "Carmelitas").findViewById(R.id.imageView_euVou).performClick();
		assertEquals(string(R.string.result_401_user_does_not_exist), messageOf("401"));
	}

	@Test
	public void mapIconShowsTheBlocoAlone() {
		HomeScreen home = home(RIO);
		detailFromTodayList(home, BOLA_PRETA).findViewById(R.id.imageView_como).performClick();
		MapaScreenMonoBlocose map = waitForScreen(home, MapaScreenMonoBlocose.class);
		ViewGroup markers = mapEntries(map);
		waitUntil("marker", () -> markers.getChildCount() > 0 && !progressShown());
		// The map from a detail shows one marker, the bloco alone.
		assertEquals(1, markers.getChildCount());
		assertEquals(BOLA_PRETA, texts(markers).get(0));
	}

	@Test
	public void shareByEmailAndFacebookFeedDialog() throws Exception {
		BlocoseListSelectionScreen detail = detailFromTodayList(home(RIO), BOLA_PRETA);
		AlertDialog share = share(detail);
		assertEquals("Compartilhar com:", shadowOf(share).getTitle().toString());
		// Four share choices: 0 is e-mail, 1 Facebook and 2 Twitter, as used below.
		assertEquals(4, share.getListView().getAdapter().getCount());
		shadowOf(share).clickOnItem(0);
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps an ACTION_SEND whose text starts with the bloco's name and address.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Bloco de Carnaval: " + BOLA_PRETA
				+ "\nRua Primeiro de Mar\u00e7o, s/n - Centro\n"));

		// The user signs in after the e-mail share, and the same detail stays open, so the
		// Facebook choice now posts as the signed-in user.
		signIn();
		shadowOf(share(detail)).clickOnItem(1);
		waitUntil("feed dialog", () -> ShadowDialog.getLatestDialog() instanceof WebDialog && ShadowDialog.getLatestDialog().isShowing());
		Dialog feed = ShadowDialog.getLatestDialog();
		withText(feed.getWindow().getDecorView(), "Publicar").performClick();
		waitUntil("post", () -> !feed.isShowing());
		// The post is read back from OWNER's feed on the graph endpoint, and the newest entry is
		// the one just published.
		JSONObject post = new JSONObject(Utils.getJSONString("https://graph.facebook.com/" + OWNER + "/feed"))
				.getJSONArray("data").getJSONObject(0);
		assertTrue(post.getString("description").startsWith("Bloco de Carnaval: " + BOLA_PRETA));
		assertEquals("http://blocos.example/2015/blocos-de-rua/", post.getString("link"));
	}

	@Test
	public void shareOnTwitterOpensOAuthThenPostsWithStoredToken() throws Exception {
		BlocoseListSelectionScreen detail = detailFromTodayList(home(RIO), BOLA_PRETA);
		// The expected tweet embeds the date exactly as the detail shows it.
		String text = "#CarnaUOL\n\n" + BOLA_PRETA + "\n" + ((TextView) detail.findViewById(R.id.textView_date)).getText()
				+ "\n\ncarnaval.example";
		// With no token stored, the Twitter choice starts OAuthActivity and hands it the text as
		// "msg".
		shadowOf(share(detail)).clickOnItem(2);
		Intent oauth = nextStarted();
		assertEquals(OAuthActivity.class.getName(), oauth.getComponent().getClassName());
		assertEquals(text, oauth.getStringExtra("msg"));

		// credentials the server no longer knows: the post is told as failed
		setPref("user_token", "revoked");
		setPref("user_secret", "secret");
		shadowOf(share(detail)).clickOnItem(2);
		waitUntil("refused tweet", () -> string(R.string.twiteer_not_updated).equals(ShadowToast.getTextOfLatestToast()));

		storeTwitterToken();
		// With a valid token stored, the post succeeds and becomes the newest entry on the
		// timeline.
		shadowOf(share(detail)).clickOnItem(2);
		waitUntil("tweet", () -> string(R.string.twiteer_updated).equals(ShadowToast.getTextOfLatestToast()));
		JSONArray timeline = new JSONArray(Utils.getJSONString("https://api.twitter.com/1.1/statuses/user_timeline.json"));
		assertEquals(text, timeline.getJSONObject(0).getString("text"));
	}

	public static AlertDialog share(Activity detail) {
		// Resetting first keeps alert() from returning an earlier dialog that is still showing.
		ShadowAlertDialog.reset();
		detail.findViewById(R.id.imageView_topShare).performClick();
		return alert("share choices");
	}

	/** Signs the stub's Twitter user in as OAuthActivity leaves it: user_token / user_secret stored. */
	private static void storeTwitterToken() throws Exception {
		DefaultOAuthConsumer consumer = new DefaultOAuthConsumer("stub-consumer-key", "stub-consumer-secret");
		DefaultOAuthProvider provider = new DefaultOAuthProvider("https://api.twitter.com/oauth/request_token",
				"https://api.twitter.com/oauth/access_token", "https://api.twitter.com/oauth/authorize");
		// The request token comes with the callback URL. The authorize page is opened with
		// redirects off, so its Location header carries the callback and its oauth_verifier.
		HttpURLConnection authorize = (HttpURLConnection) new URL(provider.retrieveRequestToken(consumer, "bloa-app://twitt")).openConnection();
		authorize.setInstanceFollowRedirects(false);
		// Exchanging the verifier gives the consumer an access token and secret, which are stored
		// under the keys the share code reads.
		provider.retrieveAccessToken(consumer, Uri.parse(authorize.getHeaderField("Location")).getQueryParameter("oauth_verifier"));
		setPref("user_token", consumer.getToken());
		setPref("user_secret", consumer.getTokenSecret());
	}

	@Test
	public void evvouTableKeepsRowsByDateAndRemovesById() {
		DataBaseOperationSupport db = new DataBaseOperationSupport(RuntimeEnvironment.getApplication());
		// A new app starts with an empty EVVOU table.
		assertTrue(db.getAllRecordEVVOUData().isEmpty());
		assertTrue(db.getAllEVVOUIdFromEVVOUProfiles().isEmpty());
		// Rows are inserted out of date order.
		db.insertRecordInToEVVOU("2015-02-16", "105", "Pra\u00e7a General Os\u00f3rio", "segunda 16", "16:00:00", "Roxo", "Simpatia");
		db.insertRecordInToEVVOU("2015-02-14", "101", "Rua Primeiro de Mar\u00e7o", "s\u00e1bado 14", "09:00:00", "Bolinhas", "Bola Preta");
		db.insertRecordInToEVVOU("2015-02-15", "106", "Arcos da Lapa", "domingo 15", "10:00:00", "Samba", "Escravos");

		// Rows come back ordered by their first field, the date: 14 (101), 15 (106), then 16
		// (105).
		List<ItemBlocose> rows = db.getAllRecordEVVOUData();
		assertEquals(3, rows.size());
		assertEquals("101", rows.get(0).getId());
		assertEquals("Bola Preta", rows.get(0).getName());
		assertEquals("s\u00e1bado 14", rows.get(0).getLocaleDate());
		assertEquals("09:00:00", rows.get(0).getTime());
		assertEquals("106", rows.get(1).getId());
		assertEquals("105", rows.get(2).getId());

		db.deleteRowFromEVVOUProfile("106");
		// After deleting 106 the id list reads 105 then 101, unlike the row list, which still
		// starts with 101.
		assertEquals(java.util.Arrays.asList("105", "101"), db.getAllEVVOUIdFromEVVOUProfiles());
		assertEquals("101", db.getAllRecordEVVOUData().get(0).getId());
	}
}
