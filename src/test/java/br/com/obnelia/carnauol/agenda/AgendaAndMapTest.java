/*
 * Covers the Eu Vou agenda tab and the Mapa tab against the stub server. Blocos are fetched from
 * the server's event list, saved to the local table when no one is signed in, and listed grouped
 * by date. When signed in, the favourites come from the server. A content provider registered
 * under the calendar authority lets the removal of a bloco be checked against device events. The
 * map tests read the markers from the list inside the map fragment, change the day with the date
 * picker, and open a detail from an info window.
 */
package br.com.obnelia.carnauol.agenda;

import static br.com.obnelia.carnauol.blocos.EuVouTest.BOLA_PRETA;
import static br.com.obnelia.carnauol.blocos.EuVouTest.loaded;
import static br.com.obnelia.carnauol.blocos.EuVouTest.messageOf;
import static br.com.obnelia.carnauol.blocos.EuVouTest.nextStarted;
import static br.com.obnelia.carnauol.blocos.EuVouTest.progressShown;
import static br.com.obnelia.carnauol.blocos.EuVouTest.share;
import static br.com.obnelia.carnauol.blocos.EuVouTest.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import br.com.obnelia.carnauol.AppTest;
import br.com.obnelia.carnauol.HomeScreen;
import br.com.obnelia.carnauol.R;
import br.com.obnelia.carnauol.TabGroupActivity;
import br.com.obnelia.carnauol.blocos.database.util.DataBaseOperationSupport;
import br.com.obnelia.carnauol.mapa.MapaScreenMonoBlocose;
import br.com.obnelia.carnauol.mapa.MapaStartScreen;
import br.com.obnelia.carnauol.webservices.UtilDate;
import br.com.obnelia.carnauol.webservices.Utils;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J13-J16: the Eu Vou tab (local and server agenda, its detail) and the Mapa tab. */
public class AgendaAndMapTest extends AppTest {
	private static final String CARMELITAS = "Carmelitas", SIMPATIA = "Simpatia \u00e9 Quase Amor";

	/** The device calendar: rows of id and title. */
	public static class FakeCalendar extends ContentProvider {
		/**
		 * An insertion-ordered map from event id to title. Queries return rows in that order, and
		 * delete removes by the id at the end of the URI.
		 */
		final Map<Long, String> events = new LinkedHashMap<Long, String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Columns follow the caller's projection, and each row is id then title, so the
			// projection must name those two columns in that order.
			MatrixCursor c = new MatrixCursor(projection);
			for (Map.Entry<Long, String> e : events.entrySet()) {
				c.addRow(new Object[] { e.getKey(), e.getValue() });
			}
			return c;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// Returns the number of rows removed: 1 if the id was present, otherwise 0.
			return events.remove(ContentUris.parseId(uri)) == null ? 0 : 1;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * The server's single-bloco answer wraps the record in a data array; its first element is the
	 * bloco.
	 */
	private static JSONObject bloco(String id) throws JSONException {
		return new JSONObject(Utils.getJSONString("http://203.0.113.10/carnauol/events_list_v.php?id=" + id)).getJSONArray("data").getJSONObject(0);
	}

	/**
	 * Gives the bloco's long Portuguese date, the form the agenda rows and the share text show.
	 */
	private static String day(String id) throws JSONException {
		return UtilDate.getConvertedDate(bloco(id).getString("date"));
	}

	/** Stores the bloco in the local table as the detail's "Eu vou" does without login. */
	private static void saveLocally(String id) throws JSONException {
		JSONObject b = bloco(id);
		// The arguments are date, id, address, converted date, time, description and name, in the
		// order the table insert takes them.
		new DataBaseOperationSupport(RuntimeEnvironment.getApplication()).insertRecordInToEVVOU(b.getString("date"), id,
				b.getString("address"), UtilDate.getConvertedDate(b.getString("date")), b.getString("time"),
				b.getString("description"), b.getString("name"));
	}

	private static View list(EuVouBlocosChildActivity agenda, String firstRow) {
		View list = agenda.findViewById(R.id.listview);
		// Rows come from a background load. Waiting for the first row and for the progress dialog
		// to close avoids reading a half-filled list.
		waitUntil("agenda rows", () -> withText(list, firstRow) != null && !progressShown());
		return list;
	}

	private static BlocoseListSelectionScreenEuVou open(HomeScreen home, View list, String name) {
		((View) withText(list, name).getParent()).performClick();
		return loaded(home, BlocoseListSelectionScreenEuVou.class, name);
	}

	@Test
	public void agendaWithoutLoginShowsLocalRowsByDateHelpOnceAndSharesThem() throws Exception {
		// Saved out of date order. The list below still shows them sorted by day, each day under
		// its header, with blocos in time order within the first day (09h00 before 13h00).
		saveLocally("105");
		saveLocally("101");
		saveLocally("102");
		HomeScreen home = home(RIO);
		EuVouBlocosChildActivity agenda = (EuVouBlocosChildActivity) tab(home, 1);
		// On the first visit the help panel for users without login is shown and the share button
		// is hidden.
		assertEquals(View.VISIBLE, agenda.findViewById(R.id.rel_evou_withour_fb).getVisibility());
		assertEquals(View.GONE, agenda.findViewById(R.id.imageView_topShare).getVisibility());
		assertEquals(Arrays.asList(day("101"), BOLA_PRETA, "09h00", CARMELITAS, "13h00", day("105"), SIMPATIA, "16h00"),
				texts(list(agenda, BOLA_PRETA)));
		// Leaving and re-entering the tab hides the help and shows share, and the same child
		// screen instance is reused.
		tab(home, 0);
		assertEquals(agenda, tab(home, 1));
		assertEquals(View.GONE, agenda.findViewById(R.id.rel_evou_withour_fb).getVisibility());
		assertEquals(View.VISIBLE, agenda.findViewById(R.id.imageView_topShare).getVisibility());

		// A new home screen also skips the help, so the once-only choice outlives the activity.
		EuVouBlocosChildActivity again = (EuVouBlocosChildActivity) tab(home(RIO), 1);
		assertEquals(View.GONE, again.findViewById(R.id.rel_evou_withour_fb).getVisibility());
		AlertDialog share = share(again);
		// The agenda's share dialog offers three items; item 0 leads to the mail text checked
		// below.
		assertEquals(3, share.getListView().getAdapter().getCount());
		shadowOf(share).clickOnItem(0);
		// The started intent is a chooser, and the mail intent is its EXTRA_INTENT.
		Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		// The text is a heading, then each day followed by its blocos' names, each name ending in
		// a blank line.
		assertEquals("Minha agenda de Blocos de Carnaval: " + day("101") + "\n" + BOLA_PRETA + "\n\n" + CARMELITAS + "\n\n"
				+ day("105") + "\n" + SIMPATIA + "\n\n", mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void agendaLoggedInListsTheServerFavourites() throws Exception {
		signIn();
		// the tab is left and shown again while its first load is still pending
		List<Runnable> pending = new ArrayList<Runnable>();
		// Async tasks started from here on are queued, not run. Restoring the executor and running
		// the queue afterwards lets the load finish once the tab has been shown again.
		ShadowPausedAsyncTask.overrideExecutor(pending::add);
		HomeScreen home = home(RIO);
		EuVouBlocosChildActivity agenda = (EuVouBlocosChildActivity) tab(home, 1);
		tab(home, 0);
		tab(home, 1);
		ShadowPausedAsyncTask.overrideExecutor(null);
		pending.forEach(Runnable::run);
		// The server favourites sorted by date: three day headers, each followed by its bloco and
		// its time.
		assertEquals(Arrays.asList(day("111"), "C\u00e9u na Terra", "08h30", day("101"), BOLA_PRETA, "09h00", day("105"), SIMPATIA, "16h00"),
				texts(list(agenda, "C\u00e9u na Terra")));
		// three days, a bloco each
		assertEquals(6, ((ListView) agenda.findViewById(R.id.listview)).getAdapter().getCount());
		assertEquals(View.GONE, agenda.findViewById(R.id.rel_evou_withour_fb).getVisibility());
	}

	@Test
	public void agendaDetailWithoutLoginOpensMapSharesAndRemovesRowAndCalendarEvent() throws Exception {
		saveLocally("101");
		// Registered under the calendar authority, so the detail's calendar queries and deletes
		// reach this provider.
		FakeCalendar calendar = Robolectric.setupContentProvider(FakeCalendar.class, "com.android.calendar");
		// Two events, only one of them titled like the bloco; the removal below must leave event 8
		// in place.
		calendar.events.put(7L, BOLA_PRETA);
		calendar.events.put(8L, CARMELITAS);
		HomeScreen home = home(RIO);
		BlocoseListSelectionScreenEuVou detail = open(home, list((EuVouBlocosChildActivity) tab(home, 1), BOLA_PRETA), BOLA_PRETA);

		// Opens the single-marker map for this bloco inside the same tab.
		detail.findViewById(R.id.imageView_como).performClick();
		MapaScreenMonoBlocose map = waitForScreen(home, MapaScreenMonoBlocose.class);
		waitUntil("marker", () -> withText(mapEntries(map), BOLA_PRETA) != null);
		// Exactly one entry, because this map shows only the one bloco.
		assertEquals(1, mapEntries(map).getChildCount());
		((TabGroupActivity) map.getParent()).onBackPressed();
		assertEquals(detail, waitForScreen(home, BlocoseListSelectionScreenEuVou.class));

		AlertDialog share = share(detail);
		// The detail offers four share items. Item 0 is mail, and item 2 posts with the user_token
		// and user_secret preferences.
		assertEquals(4, share.getListView().getAdapter().getCount());
		shadowOf(share).clickOnItem(0);
		Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Bloco de Carnaval: " + BOLA_PRETA + "\n" + day("101") + "\n"));
		// Twitter credentials the server no longer knows: the post is told as failed
		setPref("user_token", "revoked");
		setPref("user_secret", "secret");
		shadowOf(share(detail)).clickOnItem(2);
		// The post fails in the background, so the test polls for the failure toast.
		waitUntil("refused tweet", () -> string(R.string.twiteer_not_updated).equals(ShadowToast.getTextOfLatestToast()));

		// Without login, removal deletes the local row and the calendar event with the bloco's
		// title, then returns to the agenda.
		detail.findViewById(R.id.imageView_remove_euVou).performClick();
		assertEquals(string(R.string.removeeuvoudialog), messageOf("removed"));
		// Event 7 held the bloco's title and is gone, while event 8 stays.
		assertEquals(Arrays.asList(8L), Arrays.asList(calendar.events.keySet().toArray()));
		assertTrue(new DataBaseOperationSupport(detail).getAllEVVOUIdFromEVVOUProfiles().isEmpty());
		EuVouBlocosChildActivity agenda = waitForScreen(home, EuVouBlocosChildActivity.class);
		// The agenda reloaded from the now empty table.
		assertEquals(0, ((ListView) agenda.findViewById(R.id.listview)).getAdapter().getCount());
	}

	@Test
	public void agendaDetailLoggedInUnfavouritesOnServerWithItsMessages() throws Exception {
		signIn();
		// the last of Ana's favourites
		Utils.getJSONString("http://203.0.113.10/app/unfavourite.php?userid=1001&events=111");
		// With the other two removed, bloco 101 is the only favourite left, so removing it empties
		// the agenda.
		Utils.getJSONString("http://203.0.113.10/app/unfavourite.php?userid=1001&events=105");
		HomeScreen home = home(RIO);
		EuVouBlocosChildActivity agenda = (EuVouBlocosChildActivity) tab(home, 1);
		open(home, list(agenda, BOLA_PRETA), BOLA_PRETA).findViewById(R.id.imageView_remove_euVou).performClick();
		// The 200 answer gives the success message, and the server no longer lists 101.
		assertEquals(string(R.string.result_200_success_remove), messageOf("removed"));
		assertFalse(Utils.getJSONString("http://203.0.113.10/carnauol/get_my_favourites.php?userid=1001").contains("\"101\""));
		waitForScreen(home, EuVouBlocosChildActivity.class);
		ListView emptied = (ListView) agenda.findViewById(R.id.listview);
		waitUntil("emptied agenda", () -> emptied.getAdapter().getCount() == 0 && !progressShown());

		// A user id the server does not know, so that the removal gets the 401 answer.
		setPref("userid", "9999");
		TabGroupActivity group = (TabGroupActivity) agenda.getParent();
		// The detail is opened by id through the tab group directly, since the emptied list has no
		// row to click.
		group.startChildActivity("monoblocosescreennsseuvou", new Intent(group, BlocoseListSelectionScreenEuVou.class).putExtra("id", "105"));
		loaded(home, BlocoseListSelectionScreenEuVou.class, SIMPATIA).findViewById(R.id.imageView_remove_euVou).performClick();
		assertEquals(string(R.string.result_401_user_not_exist_remove), messageOf("401"));
		// An empty id makes the server answer 400, a missing field.
		group.startChildActivity("monoblocosescreennsseuvou", new Intent(group, BlocoseListSelectionScreenEuVou.class).putExtra("id", ""));
		loaded(home, BlocoseListSelectionScreenEuVou.class, "").findViewById(R.id.imageView_remove_euVou).performClick();
		assertEquals(string(R.string.result_400_field_missing_remove), messageOf("400"));
	}

	@Test
	public void mapaTabShowsTodayAnotherDayAndOpensDetailFromInfoWindow() throws Exception {
		HomeScreen home = home(RIO);
		MapaStartScreen map = (MapaStartScreen) tab(home, 2);
		TextView count = (TextView) map.findViewById(R.id.textView_count), date = (TextView) map.findViewById(R.id.textView_date);
		// Today's map is ready once the count text reads four blocos and the progress dialog has
		// closed; seven map entries are shown.
		waitUntil("today's map", () -> "4 Blocos".equals(count.getText().toString()) && !progressShown());
		assertEquals(day("101"), date.getText().toString());
		assertEquals(7, mapEntries(map).getChildCount());

		map.findViewById(R.id.textView_mapa_data).performClick();
		waitUntil("date picker", () -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The date of bloco 105 is parsed to set the picker. DatePicker months count from 0, hence
		// the minus one.
		LocalDate tomorrow = LocalDate.parse(bloco("105").getString("date"));
		picker.updateDate(tomorrow.getYear(), tomorrow.getMonthValue() - 1, tomorrow.getDayOfMonth());
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		waitUntil("tomorrow's map", () -> "2 Blocos".equals(count.getText().toString()) && !progressShown());
		assertEquals(day("105"), date.getText().toString());
		assertTrue(withText(mapEntries(map), SIMPATIA) != null);

		// The today link brings back the first day and its four blocos.
		map.findViewById(R.id.textView_mapa_today).performClick();
		waitUntil("today again", () -> "4 Blocos".equals(count.getText().toString()) && !progressShown());
		assertEquals(day("101"), date.getText().toString());

		// Clicking the marker entry opens its info window, and clicking that window's address
		// entry opens the detail.
		withText(mapEntries(map), BOLA_PRETA).performClick();
		withText(mapEntries(map), "Rua Primeiro de Mar\u00e7o, s/n - Centro").performClick();
		// mapaDetail checks that the bloco is read off the main thread before the views are
		// filled.
		Activity detail = mapaDetail(home);
		waitUntil("detail", () -> BOLA_PRETA.equals(((TextView) detail.findViewById(R.id.tv_monoblocos_titlebar)).getText().toString()));
	}

	@Test
	public void mapaTabTakesTheLocationTheClientReports() {
		HomeScreen home = home(RIO);
		MapaStartScreen map = (MapaStartScreen) tab(home, 2);
		waitUntil("today's map", () -> "4 Blocos".equals(((TextView) map.findViewById(R.id.textView_count)).getText().toString()));
		// A position in Rio, given to the group's location manager as the last known GPS location.
		Location lapa = new Location(LocationManager.GPS_PROVIDER);
		lapa.setLatitude(-22.9133);
		lapa.setLongitude(-43.18);
		// the device's position, as the group (the client's context) sees it
		shadowOf((LocationManager) map.getParent().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, lapa);
		// Before any tab switch the screen holds no location, so the value checked below can only
		// come from a later refresh.
		assertEquals(null, ReflectionHelpers.getField(map, "location"));

		// Leaving the tab and showing it again makes the screen take a location once more.
		tab(home, 0);
		tab(home, 2);
		// Polled, since the location reaches the screen asynchronously; the latitude identifies
		// the position set above.
		waitUntil("location update", () -> {
			Location fed = ReflectionHelpers.getField(map, "location");
			return fed != null && fed.getLatitude() == -22.9133;
		});
	}
}
