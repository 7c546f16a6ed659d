/*
 * Drives the start screen and the city choice. It covers entering without Facebook, and the
 * Facebook login that stores the profile and posts the friend list. It also covers login failures
 * at the profile request or the friends request, and the city buttons that store the city and open
 * the five-tab home screen. Background work runs on real threads, so the tests poll for the next
 * started activity or for log lines while the main looper is idled.
 */
package br.com.obnelia.carnauol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TabWidget;
import android.widget.TextView;

import br.com.obnelia.carnauol.agenda.EuvouScreen;
import br.com.obnelia.carnauol.amigos.AmigosScreen;
import br.com.obnelia.carnauol.blocos.BlocosScreen;
import br.com.obnelia.carnauol.blocos.BlocoseStartScreen;
import br.com.obnelia.carnauol.mais.MaisScreen;
import br.com.obnelia.carnauol.mapa.MapaScreen;
import br.com.obnelia.carnauol.webservices.Utils;

import com.facebook.Session;
import com.facebook.model.GraphUser;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** J2 enter without Facebook, J3 Facebook login through the stand-in and its failures, J4 city choice. */
public class StartAndCityTest extends AppTest {

	/**
	 * Class names are compared, since a started intent holds a component name rather than a class
	 * object.
	 */
	private static void assertOpens(Class<?> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void withoutFacebookOpensCityChoice() {
		Activity start = launchApp();
		start.findViewById(R.id.imageView_withoutfb).performClick();
		assertOpens(SelectCityScreen.class, shadowOf(start).getNextStartedActivity());
		// The start screen finishes itself, and no user id is stored when no login took place.
		assertTrue(start.isFinishing());
		assertNull(pref("userid"));
	}

	@Test
	public void facebookLoginRegistersUserAndFriendsThenOpensCityChoice() {
		Activity start = launchApp();
		start.findViewById(R.id.imgBtn_FbLogin).performClick();
		// The login runs the Graph requests and the register POST in the background, so the test
		// polls until the city choice is started.
		waitUntil("city choice", () -> shadowOf(start).peekNextStartedActivity() != null);
		assertOpens(SelectCityScreen.class, shadowOf(start).getNextStartedActivity());
		// from /me: the id and "first  last"
		assertEquals(OWNER, pref("userid"));
		assertEquals("Ana  Souza", pref("name"));
		// StartScreen logs the answer of the add_user_friends.php POST, which carried /me/friends' four friends
		List<ShadowLog.LogItem> logged = ShadowLog.getLogsForTag("user id=");
		assertEquals(1, logged.size());
		assertTrue(logged.get(0).msg, logged.get(0).msg.contains(OWNER) && logged.get(0).msg.contains("\"friends\":4"));
	}

	/** Runs the main looper once the Facebook stand-in has logged the failed Graph request. */
	private static void afterFailedGraphRequest(String path) throws InterruptedException {
		// Waits for the log line of the failed request, then sleeps briefly and idles the looper.
		// This lets any callback the failure posts to the main thread run before the assertions.
		waitUntil("failed " + path, () -> ShadowLog.getLogsForTag("Request").stream().anyMatch(l -> l.msg.startsWith("GET " + path + " failed")));
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void failedProfileOrFriendsRequestLeavesTheStartScreen() throws InterruptedException {
		// a cached token the server no longer knows: the profile request fails at launch
		Session.openActiveSessionWithAccessToken(RuntimeEnvironment.getApplication(), "revoked");
		Activity start = launchApp();
		afterFailedGraphRequest("me");
		// No screen was started and no profile stored, so a failed profile request keeps the user
		// on the start screen.
		assertNull(shadowOf(start).peekNextStartedActivity());
		assertNull(pref("userid"));

		// signed in, then the session closes before the friends request
		Session.getActiveSession().closeAndClearTokenInformation();
		// Clearing the active session lets the next launch start without the revoked token.
		Session.setActiveSession(null);
		Activity again = launchApp();
		// closed as the profile is stored, before the register task that leads to the friends request
		SharedPreferences.OnSharedPreferenceChangeListener closeOnSignIn = (prefs, key) -> {
			// Only the userid key triggers the close, so the login's other preference writes go
			// through untouched.
			if ("userid".equals(key))
				Session.getActiveSession().closeAndClearTokenInformation();
		};
		// Registered on the default preferences, the same file that setPref and pref use.
		PreferenceManager.getDefaultSharedPreferences(again).registerOnSharedPreferenceChangeListener(closeOnSignIn);
		again.findViewById(R.id.imgBtn_FbLogin).performClick();
		afterFailedGraphRequest("me/friends");
		// The profile was stored before the close, yet the failed friends request starts no screen
		// and the start screen stays open.
		assertEquals(OWNER, pref("userid"));
		assertNull(shadowOf(again).peekNextStartedActivity());
		assertFalse(again.isFinishing());
		// Unregistered so that the listener does not outlive this test.
		PreferenceManager.getDefaultSharedPreferences(again).unregisterOnSharedPreferenceChangeListener(closeOnSignIn);
	}

	@Test
	public void registrationSendsAFirstNameWithSpacesAndAccents() throws JSONException {
		StartScreen start = (StartScreen) launchApp();
		// signIn opens the session and stores the owner first. updateViewForUser then continues
		// with an open session, while the profile comes from the anonymous GraphUser below.
		signIn();
		// An anonymous GraphUser that gives only an id and names. Its first name contains a space
		// and an accent, and both must reach the server intact.
		start.updateViewForUser(new GraphUser() {
			public JSONObject getInnerJSONObject() {
				return new JSONObject();
			}

			public String getId() {
				return "1010";
			}

			public String getName() {
				return "Maria Jos\u00e9 Lima";
			}

			public String getFirstName() {
				return "Maria Jos\u00e9";
			}

			public String getLastName() {
				return "Lima";
			}
		});
		waitUntil("city choice", () -> shadowOf(start).peekNextStartedActivity() != null);
		// The server's record for this id holds the first name unchanged, so the registration kept
		// the space and the accent.
		assertEquals("Maria Jos\u00e9", new JSONObject(Utils.getJSONString("https://graph.facebook.com/1010")).getString("first_name"));
	}

	@Test
	public void cityButtonsStoreTheCityAndOpenHomeWithItsFiveTabs() {
		// The city screen is built directly, since its buttons need no prior login.
		Activity select = Robolectric.buildActivity(SelectCityScreen.class).setup().get();
		select.findViewById(R.id.imageButton_saopolocity).performClick();
		assertEquals(SAO_PAULO, pref("city"));
		assertEquals("SP", pref("cityAbr"));
		// The chosen city also travels as the intent extra that the home screen reads.
		assertEquals(SAO_PAULO, shadowOf(select).getNextStartedActivity().getStringExtra("city"));

		select.findViewById(R.id.imageButton_riocity).performClick();
		assertEquals(RIO, pref("city"));
		assertEquals("RJ", pref("cityAbr"));
		Intent toHome = shadowOf(select).getNextStartedActivity();
		assertOpens(HomeScreen.class, toHome);

		// Home is built from the exact intent that the Rio button started.
		HomeScreen home = Robolectric.buildActivity(HomeScreen.class, toHome).setup().get();
		TabWidget tabs = home.getTabWidget();
		assertEquals(5, tabs.getTabCount());
		// Each tab's background is checked, in tab order, against the drawable it was created
		// from.
		int[] selectors = { R.drawable.blocose_selector, R.drawable.evvou_selector, R.drawable.mapa_selector,
				R.drawable.amigos_selector, R.drawable.mais_selector };
		for (int i = 0; i < 5; i++) {
			assertEquals(selectors[i], shadowOf(tabs.getChildTabViewAt(i).getBackground()).getCreatedFromResId());
		}
		// the Blocos tab got the city: its start screen's title ends with the city's abbreviation
		Activity blocos = top(home);
		assertTrue(home.getCurrentActivity() instanceof BlocosScreen);
		assertTrue(blocos instanceof BlocoseStartScreen);
		assertTrue(((TextView) blocos.findViewById(R.id.imageView_blocose_text)).getText().toString().endsWith("RJ"));
		Class<?>[] groups = { BlocosScreen.class, EuvouScreen.class, MapaScreen.class, AmigosScreen.class, MaisScreen.class };
		String[] tags = { "Blocos", "EvVou", "Mapa", "Amigos", "Mais" };
		// The loop starts at 1 because tab 0 is current after setup and was checked above; each
		// tab switch idles the main looper.
		for (int i = 1; i < 5; i++) {
			tab(home, i);
			assertEquals(tags[i], home.getTabHost().getCurrentTabTag());
			assertEquals(groups[i], home.getCurrentActivity().getClass());
		}
		// the Mapa tab's download ends before the test does
		tab(home, 2);
		// The count text ends with "Blocos" only after the download has filled it, so the test
		// does not end while the task still runs.
		waitUntil("Mapa tab count", () -> ((TextView) top(home).findViewById(R.id.textView_count)).getText().toString().endsWith("Blocos"));
	}
}
