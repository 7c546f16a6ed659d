/*
 * Robolectric tests of the Amigos tab, reached as tab 3 of a HomeScreen built for RIO. The
 * signed-out test checks that the help panel shows on the first visit only, and that the login
 * button restarts StartScreen. The signed-in tests first wait for the friends adapter to be
 * filled, then tap the feed icon, which swaps in a RowAdapterFeeds on the same ListView, and read
 * its rows by view id. Loading is asynchronous, so each step polls with waitUntil instead of
 * asserting at once. The feed helper writes the userid preference before the home screen is built,
 * so the tab loads that user's friends.
 */
package br.com.obnelia.carnauol.amigos;

import static br.com.obnelia.carnauol.blocos.EuVouTest.progressShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import br.com.obnelia.carnauol.AppTest;
import br.com.obnelia.carnauol.HomeScreen;
import br.com.obnelia.carnauol.R;
import br.com.obnelia.carnauol.StartScreen;
import br.com.obnelia.carnauol.mais.ProfileScreenFriends;
import br.com.obnelia.carnauol.webservices.Utils;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J17-J19: the Amigos tab signed out (help and login), its friends list and its feed. */
public class AmigosTest extends AppTest {

	@Test
	public void signedOutShowsHelpOnceAndLoginButtonGoesBackToStart() {
		HomeScreen home = home(RIO);
		Activity amigos = tab(home, 3);
		assertTrue(amigos instanceof AmigoseListaScreen);
		// On the first visit the help panel for users without Facebook is visible.
		assertEquals(View.VISIBLE, amigos.findViewById(R.id.amigos_without_facebook).getVisibility());

		// A fresh HomeScreen still finds the panel GONE, so whatever records that the help was
		// seen outlives the first home screen.
		HomeScreen again = home(RIO);
		assertEquals(View.GONE, tab(again, 3).findViewById(R.id.amigos_without_facebook).getVisibility());

		amigos.findViewById(R.id.imgBtn_amigos_fb_login).performClick();
		// The shadow application queues every started intent, and this pops the oldest one not yet
		// read.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(StartScreen.class.getName(), started.getComponent().getClassName());
		// The login button must clear the back stack above StartScreen and also finish the home
		// screen.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(home.isFinishing());
	}

	@Test
	public void friendsListShowsNamesAndPicturesAndTapOpensTheProfile() {
		// Signing in comes before home(RIO) so the tab is built in its signed-in state.
		signIn();
		HomeScreen home = home(RIO);
		ListView list = (ListView) tab(home, 3).findViewById(R.id.listviewAmigose);
		// app users among Ana's Facebook friends, then whom she follows
		waitUntil("friends", () -> texts(list).equals(Arrays.asList("Bruno Lima", "Carla Mendes", "Diego Rocha")));
		// Child 2 is the third visible row; a BitmapDrawable in its thumbnail means that friend's
		// picture has finished loading.
		waitUntil("pictures", () -> ((ImageView) list.getChildAt(2).findViewById(R.id.imgViewThumb)).getDrawable() instanceof BitmapDrawable);

		// Position 1 and id 1 select the second friend, whose profile must receive userId "1003".
		list.performItemClick(list.getChildAt(1), 1, 1);
		ProfileScreenFriends profile = waitForScreen(home, ProfileScreenFriends.class);
		assertEquals("1003", profile.getIntent().getStringExtra("userId"));
	}

	@Test
	public void feedShowsGraphNamesAndWhatFriendsDid() {
		signIn();
		HomeScreen home = home(RIO);
		Activity amigos = tab(home, 3);
		ListView list = (ListView) amigos.findViewById(R.id.listviewAmigose);
		// Waiting for all three friends first means the feed tap acts on a loaded list rather than
		// racing the friends fetch.
		waitUntil("friends", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);

		amigos.findViewById(R.id.imageView_feeds).performClick();
		// Rows can show before their names are filled, so the wait also requires that no tv_Name
		// is empty.
		waitUntil("feed", () -> list.getAdapter() instanceof RowAdapterFeeds && !rowTexts(list, R.id.tv_Name).contains(""));
		assertEquals(Arrays.asList("Diego Rocha", "Bruno Lima", "Carla Mendes", "Carla Mendes", "Carla Mendes", "Bruno Lima"),
				rowTexts(list, R.id.tv_Name));
		assertEquals(Arrays.asList("Vai ao Tarado Ni Voc\u00ea", "Vai ao Sargento Pimenta", "Vai ao Que Merda \u00c9 Essa?",
				"N\u00e3o vai mais ao Rola Pregui\u00e7osa", "Seguindo Ana Souza", "Seguindo Ana Souza"),
				rowTexts(list, R.id.tv_event_fallowing_name));
		// Every feed entry must carry a date.
		assertFalse(rowTexts(list, R.id.tv_Date).contains(""));

		// a tap on a feed row opens nothing
		list.performItemClick(list.getChildAt(0), 0, 0);
		// The list screen is still on top, so a tap on a feed row starts no new screen.
		assertTrue(top(home) instanceof AmigoseListaScreen);
	}

	/** The Amigos tab of a user, its friends list loaded, then its feed tapped until the feed shows. */
	private static ListView feed(String userId, int friends) {
		// The userid preference is written after signIn, so the given id is the one in place when
		// the tab loads.
		signIn();
		setPref("userid", userId);
		Activity amigos = tab(home(RIO), 3);
		ListView list = (ListView) amigos.findViewById(R.id.listviewAmigose);
		waitUntil("friends", () -> list.getAdapter() != null && list.getAdapter().getCount() == friends);
		amigos.findViewById(R.id.imageView_feeds).performClick();
		// Unlike the name check in the feed test, this waits for the progress dialog to close, so
		// an empty feed with zero rows also counts as shown.
		waitUntil("feed", () -> list.getAdapter() instanceof RowAdapterFeeds && !progressShown());
		return list;
	}

	@Test
	public void feedTappedAgainAfterAnEmptyOneShowsWhatFriendsDidSince() {
		// Felipe's only friend, Ana, has done nothing yet
		ListView list = feed("1006", 1);
		// Zero rows: the friend has no activity yet.
		assertEquals(0, list.getAdapter().getCount());
		Activity amigos = (Activity) list.getContext();
		amigos.findViewById(R.id.imageView_lista).performClick();
		// Tapping the list icon swaps the adapter back straight away, with no wait.
		assertTrue(list.getAdapter() instanceof RowAdapterLista);

		// This adds event 102 to OWNER's favourites through the same web service, which gives the
		// friend a new action.
		Utils.getJSONString("http://203.0.113.10/carnauol/add_my_favourites.php?userid=" + OWNER + "&eventid=102");
		// A second tap on the feed fetches again instead of reusing the earlier empty result, so
		// the new entry appears.
		amigos.findViewById(R.id.imageView_feeds).performClick();
		waitUntil("new feed", () -> list.getAdapter() instanceof RowAdapterFeeds
				&& Arrays.asList("Vai ao Carmelitas").equals(rowTexts(list, R.id.tv_event_fallowing_name)));
	}

	@Test
	public void feedEntryFollowingAGoneAccountSaysOnlySeguindo() {
		// Elisa followed an account that is gone; Carla sees it
		ListView list = feed("1003", 2);
		// When the followed account no longer exists, the entry carries no name after "Seguindo".
		assertEquals(Arrays.asList("Seguindo"), rowTexts(list, R.id.tv_event_fallowing_name));
	}
}
