/*
 * Robolectric tests cover a friend's profile opened from the Amigos tab and the friends, blocos,
 * following and follower screens it leads to, including follow and unfollow through the row
 * buttons. Each test signs in, builds the Rio home, navigates with the static helpers at the
 * bottom, and polls with waitUntil for rows, pictures or alert messages that load later. Several
 * tests change backend state directly before a tap, so that the screen's list is out of date and
 * the answer is the not-a-friend message. MaisTest imports BACKEND and the helpers from here.
 */
package br.com.obnelia.carnauol.mais;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.obnelia.carnauol.AppTest;
import br.com.obnelia.carnauol.HomeScreen;
import br.com.obnelia.carnauol.R;
import br.com.obnelia.carnauol.agenda.BlocoseListSelectionScreenEuVou;
import br.com.obnelia.carnauol.webservices.Utils;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J20-J23: a friend's profile and the screens it opens; the follow and unfollow results. */
public class PeopleTest extends AppTest {

	/**
	 * Base prefix for the backend scripts; the tests append paths such as following.php and
	 * add_follower_following.php to it.
	 */
	static final String BACKEND = "http://203.0.113.10/carnauol/";

	@Test
	public void friendProfileShowsGraphNamePictureAndCounts() {
		signIn();
		ProfileScreenFriends profile = friendProfile(home(RIO), "Bruno Lima");
		TextView name = (TextView) profile.findViewById(R.id.textView_name);
		// The name is filled in after the profile opens, so it is polled. The counts are asserted
		// only after this wait.
		waitUntil("name", () -> "Bruno Lima".equals(name.getText().toString()));
		assertEquals("2", text(profile, R.id.textView_count_fallower));
		assertEquals("2", text(profile, R.id.textView_count_fallowing));
		ImageView picture = (ImageView) profile.findViewById(R.id.imageView_profilepic);
		waitUntil("picture", () -> picture.getDrawable() instanceof BitmapDrawable);
		// A friend's profile hides the settings icon that the owner's Perfil shows.
		assertEquals(View.GONE, profile.findViewById(R.id.imageView_setting).getVisibility());
	}

	@Test
	public void friendsFriendsShowFollowButtonsAndTheUnfollowAnswer() {
		signIn();
		HomeScreen home = home(RIO);
		friendProfile(home, "Bruno Lima").findViewById(R.id.imageView_amigose).performClick();
		FriendsAmigoseScreen friends = waitForScreen(home, FriendsAmigoseScreen.class);
		// The friends screen receives the viewed profile's id, 1002, not the signed-in owner's.
		assertEquals("1002", friends.getIntent().getStringExtra("userId"));
		ListView list = (ListView) friends.findViewById(R.id.listview);
		waitUntil("names", () -> texts(list).containsAll(Arrays.asList("Ana Souza", "Carla Mendes", "Diego Rocha")));
		// Facebook friends get no button; Bruno follows Carla
		assertEquals(View.INVISIBLE, button(list, "Ana Souza").getVisibility());
		assertEquals(View.INVISIBLE, button(list, "Diego Rocha").getVisibility());
		Button carla = button(list, "Carla Mendes");
		assertEquals(View.VISIBLE, carla.getVisibility());
		assertEquals("Parar de seguir", carla.getText().toString());

		// Bruno stopped following Carla elsewhere; the unfollow is sent as the viewed profile
		Utils.getJSONString(BACKEND + "following.php?userid=1002&followingid=1003&action=unfollow");
		// Because the backend no longer has this follow, the answer is the not-a-friend message,
		// and all 3 rows stay.
		carla.performClick();
		waitUntil("answer", () -> "Ainda n\u00e3o \u00e9 seu amigo.".equals(message()));
		assertEquals(3, list.getAdapter().getCount());
	}

	@Test
	public void friendsFriendsTwoUnfollowsTappedTogetherRemoveBothRows() {
		signIn();
		// Makes 1002 follow 1005, so two rows (1003 and 1005) carry an unfollow button for the
		// double tap below.
		Utils.getJSONString(BACKEND + "add_follower_following.php?userid=1002&followingid=1005&action=follow");
		HomeScreen home = home(RIO);
		friendProfile(home, "Bruno Lima").findViewById(R.id.imageView_amigose).performClick();
		ListView list = (ListView) waitForScreen(home, FriendsAmigoseScreen.class).findViewById(R.id.listview);
		waitUntil("names", () -> texts(list).containsAll(Arrays.asList("Carla Mendes", "Elisa Castro")));
		button(list, "Carla Mendes").performClick();
		button(list, "Elisa Castro").performClick();
		// Both unfollowed rows go, leaving the two Facebook friends, which have no button.
		waitUntil("rows removed", () -> list.getAdapter().getCount() == 2);
		assertEquals(Arrays.asList("Ana Souza", "Diego Rocha"), texts(list));
	}

	@Test
	public void friendsBlocosListTheirAgendaInTheCity() {
		signIn();
		HomeScreen home = home(RIO);
		friendProfile(home, "Bruno Lima").findViewById(R.id.imageView_blocose).performClick();
		EuVouBlocoseFriends blocos = waitForScreen(home, EuVouBlocoseFriends.class);
		// This screen's extra key is spelled userID, unlike the userId used by the friends screen.
		assertEquals("1002", blocos.getIntent().getStringExtra("userID"));
		ListView list = (ListView) blocos.findViewById(R.id.listview);
		waitUntil("blocos", () -> list.getAdapter() != null);
		// 201 is his too, but in Sao Paulo
		assertEquals(Arrays.asList("Cord\u00e3o da Bola Preta", "Sargento Pimenta"), rowTexts(list, R.id.tv_Name));
		assertEquals(View.GONE, blocos.findViewById(R.id.rel_evou_withour_fb).getVisibility());

		((View) withText(list, "Sargento Pimenta").getParent()).performClick();
		assertEquals("103", waitForScreen(home, BlocoseListSelectionScreenEuVou.class).getIntent().getStringExtra("id"));
	}

	@Test
	public void followingAndFollowerListsShowGraphNamesAndButtons() {
		signIn();
		HomeScreen home = home(RIO);
		ProfileScreenFriends profile = friendProfile(home, "Bruno Lima");
		// Waiting for the count ensures the profile has loaded before its following entry is
		// clicked.
		waitUntil("counts", () -> "2".equals(text(profile, R.id.textView_count_fallowing)));

		profile.findViewById(R.id.linearLayoutFallowing).performClick();
		FallowerFalloingList following = waitForScreen(home, FallowerFalloingList.class);
		assertEquals("Seguindo", text(following, R.id.text_amigose_text));
		ListView list = (ListView) following.findViewById(R.id.listview);
		waitUntil("following", () -> texts(list).containsAll(Arrays.asList("Ana Souza", "Carla Mendes")));
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(View.INVISIBLE, button(list, "Ana Souza").getVisibility());
		assertEquals(View.VISIBLE, button(list, "Carla Mendes").getVisibility());
		assertEquals("Parar de seguir", button(list, "Carla Mendes").getText().toString());

		profile.findViewById(R.id.linearLayoutFallower).performClick();
		// The follower list is a new FallowerFalloingList pushed on top. Comparing identity with
		// the following screen avoids matching the old one.
		waitUntil("followers", () -> top(home) != following && top(home) instanceof FallowerFalloingList);
		Activity followers = top(home);
		assertEquals("Seguidores", text(followers, R.id.text_amigose_text));
		ListView list2 = (ListView) followers.findViewById(R.id.listview);
		waitUntil("followers", () -> texts(list2).containsAll(Arrays.asList("Ana Souza", "Diego Rocha")));
		assertEquals(2, list2.getAdapter().getCount());
	}

	@Test
	public void unfollowAnswersNotFollowedOrRemovesTheRow() throws JSONException {
		signIn();
		HomeScreen home = home(RIO);
		MaisPerfilScreen perfil = perfil(home);
		waitUntil("counts", () -> "2".equals(text(perfil, R.id.textView_count_fallowing)));
		perfil.findViewById(R.id.linearLayoutFallowing).performClick();
		ListView list = (ListView) waitForScreen(home, FallowerFalloingList.class).findViewById(R.id.listview);
		waitUntil("following", () -> texts(list).containsAll(Arrays.asList("Bruno Lima", "Diego Rocha")));

		// Ana stopped following Diego elsewhere after the list was loaded
		Utils.getJSONString(BACKEND + "following.php?userid=1001&followingid=1004&action=unfollow");
		// The list is now out of date, so the tap answers with the not-a-friend message and
		// removes no row.
		button(list, "Diego Rocha").performClick();
		waitUntil("not followed", () -> "Ainda n\u00e3o \u00e9 seu amigo.".equals(message()));
		assertEquals(2, list.getAdapter().getCount());

		// both rows tapped before the first answer comes
		Utils.getJSONString(BACKEND + "add_follower_following.php?userid=1001&followingid=1004&action=follow");
		button(list, "Bruno Lima").performClick();
		button(list, "Diego Rocha").performClick();
		waitUntil("unfollowed", () -> "Voc\u00ea deixou de seguir esta pessoa".equals(message()));
		waitUntil("rows removed", () -> list.getAdapter().getCount() == 0);
		// The owner's backend following list must end empty, matching the empty adapter.
		assertEquals(0, new JSONArray(Utils.getJSONString(BACKEND + "following.php?userid=1001&action=current")).length());
	}

	@Test
	public void followFromAFriendsFollowerListFollowsAsTheViewedProfile() throws JSONException {
		signIn();
		HomeScreen home = home(RIO);
		ProfileScreenFriends carla = friendProfile(home, "Carla Mendes");
		waitUntil("counts", () -> "2".equals(text(carla, R.id.textView_count_fallower)));
		carla.findViewById(R.id.linearLayoutFallower).performClick();
		ListView list = (ListView) waitForScreen(home, FallowerFalloingList.class).findViewById(R.id.listview);
		waitUntil("followers", () -> texts(list).containsAll(Arrays.asList("Bruno Lima", "Elisa Castro")));
		Button bruno = button(list, "Bruno Lima");
		assertEquals("Seguir", bruno.getText().toString());

		// The follow is sent as the viewed profile 1003. Only that row is removed, leaving 1 of
		// the 2 follower rows.
		bruno.performClick();
		waitUntil("followed", () -> "Seguindo".equals(message()));
		waitUntil("row removed", () -> list.getAdapter().getCount() == 1);
		// the request carries the viewed profile's id: Carla now follows Bruno, Ana's list is unchanged
		assertTrue(Utils.getJSONString(BACKEND + "following.php?userid=1003&action=current").contains("\"1002\""));
		// The owner's following list still has its 2 entries, so the follow was not recorded for
		// the owner.
		assertEquals(2, new JSONArray(Utils.getJSONString(BACKEND + "following.php?userid=1001&action=current")).length());
	}

	/** Amigos tab of the signed-in owner, then a tap on the friend's row. */
	static ProfileScreenFriends friendProfile(HomeScreen home, String name) {
		// Tab index 3 holds the Amigos list. Its rows load later, so the name is polled before the
		// row is clicked.
		ListView list = (ListView) tab(home, 3).findViewById(R.id.listviewAmigose);
		waitUntil("friends", () -> withText(list, name) != null);
		View row = (View) withText(list, name).getParent();
		// The position passed is the row's index among laid-out children, which matches the
		// adapter position only while the list is not scrolled.
		list.performItemClick(row, list.indexOfChild(row), 0);
		return waitForScreen(home, ProfileScreenFriends.class);
	}

	/** Mais tab, then its Perfil button. */
	static MaisPerfilScreen perfil(HomeScreen home) {
		tab(home, 4).findViewById(R.id.imageButton_perfil).performClick();
		return waitForScreen(home, MaisPerfilScreen.class);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The button of the shown row with that name. */
	static Button button(ListView list, String name) {
		// Finds button_invite inside the row that contains the name text, so only rows currently
		// laid out can be reached.
		return (Button) ((View) withText(list, name).getParent()).findViewById(R.id.button_invite);
	}

	/** The message of the latest alert still shown that is no progress dialog. */
	static String message() {
		// Scans from the newest shown dialog backwards. ProgressDialog is an AlertDialog subclass,
		// so it is skipped explicitly, as are dismissed alerts. Returns null when no alert
		// qualifies.
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog) && shown.get(i).isShowing()) {
				return String.valueOf(shadowOf((AlertDialog) shown.get(i)).getMessage());
			}
		}
		return null;
	}
}
