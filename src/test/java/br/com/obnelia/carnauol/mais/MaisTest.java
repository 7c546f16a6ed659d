/*
 * Robolectric tests drive the Mais tab through HomeScreen. Each test builds the home screen for a
 * city, sometimes signs in first, then clicks views and waits for the expected child screen, list
 * rows or alert message. Backend and Graph state are read back with Utils.getJSONString so that
 * each effect is checked where it is stored, not only on screen. The static helpers imported from
 * PeopleTest find screens, rows and messages, and the private helpers at the bottom open the
 * settings alert, the Procurar screen and a result list chosen by its TAG extra. Settings items
 * are addressed by position 0 to 3, so their order is part of what these tests fix.
 */
package br.com.obnelia.carnauol.mais;

import static br.com.obnelia.carnauol.mais.PeopleTest.BACKEND;
import static br.com.obnelia.carnauol.mais.PeopleTest.button;
import static br.com.obnelia.carnauol.mais.PeopleTest.message;
import static br.com.obnelia.carnauol.mais.PeopleTest.perfil;
import static br.com.obnelia.carnauol.mais.PeopleTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.obnelia.carnauol.AppTest;
import br.com.obnelia.carnauol.HomeScreen;
import br.com.obnelia.carnauol.R;
import br.com.obnelia.carnauol.StartScreen;
import br.com.obnelia.carnauol.TabGroupActivity;
import br.com.obnelia.carnauol.agenda.EuVouBlocosChildActivity;
import br.com.obnelia.carnauol.blocos.BlocoseListSelectionScreen;
import br.com.obnelia.carnauol.webservices.Utils;

import com.facebook.Session;
import com.facebook.widget.WebDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.function.Supplier;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** J24-J29: the Mais tab's Perfil (signed out and in), settings dialog, Procurar, Noticias and the friends screen. */
public class MaisTest extends AppTest {

	@Test
	public void signedOutPerfilOpensNothingButTheLoginIconGoesBackToStart() {
		// Signed out, the friends, blocos and follower entries are each clicked, and the top
		// screen must still be the same Perfil instance, so none of them pushed a child screen.
		HomeScreen home = home(RIO);
		MaisPerfilScreen perfil = perfil(home);
		perfil.findViewById(R.id.imageView_amigose).performClick();
		perfil.findViewById(R.id.imageView_blocose).performClick();
		perfil.findViewById(R.id.linearLayoutFallower).performClick();
		assertTrue(top(home) == perfil);

		// Signed out, the settings icon leaves the tab host: StartScreen is the next started
		// intent and HomeScreen is finishing.
		perfil.findViewById(R.id.imageView_setting).performClick();
		assertEquals(StartScreen.class.getName(), startedClass());
		assertTrue(home.isFinishing());
	}

	@Test
	public void signedInPerfilShowsNamePictureCountsAndOpensItsScreens() {
		signIn();
		HomeScreen home = home(RIO);
		MaisPerfilScreen perfil = perfil(home);
		// The expected name has two spaces between its parts, so any change to how the screen
		// joins the name breaks this assertion.
		assertEquals("Ana  Souza", text(perfil, R.id.textView_name));
		// Both counts arrive after the screen is shown, so they are polled together instead of
		// asserted at once.
		waitUntil("counts", () -> "2".equals(text(perfil, R.id.textView_count_fallower)) && "2".equals(text(perfil, R.id.textView_count_fallowing)));
		ImageView picture = (ImageView) perfil.findViewById(R.id.imageView_profilepic);
		waitUntil("picture", () -> picture.getDrawable() instanceof BitmapDrawable);

		perfil.findViewById(R.id.imageView_amigose).performClick();
		// The friends list is filled after the screen opens, so its rows are polled before any
		// button is looked up.
		ListView friends = (ListView) waitForScreen(home, FriendsAmigoseScreen.class).findViewById(R.id.listview);
		waitUntil("friends", () -> texts(friends).containsAll(Arrays.asList("Bruno Lima", "Carla Mendes", "Diego Rocha")));
		// Ana follows Diego, who is no Facebook friend
		assertEquals("Parar de seguir", button(friends, "Diego Rocha").getText().toString());
		// This tap unfollows user 1004. The row must then disappear, and the backend check below
		// proves the change reached the server and not only the adapter.
		button(friends, "Diego Rocha").performClick();
		waitUntil("unfollowed", () -> "Voc\u00ea deixou de seguir esta pessoa".equals(message()));
		waitUntil("row removed", () -> !texts(friends).contains("Diego Rocha"));
		assertFalse(Utils.getJSONString(BACKEND + "following.php?userid=1001&action=current").contains("\"1004\""));
		perfil.findViewById(R.id.imageView_blocose).performClick();
		waitForScreen(home, EuVouBlocosChildActivity.class);
		// Each pass pushes a new FallowerFalloingList from the same Perfil screen. Only the TAG
		// extra tells the following list from the follower list, while userId must be the
		// signed-in OWNER in both cases.
		for (String tag : new String[] { "Seguindo", "Seguidores" }) {
			perfil.findViewById(tag.equals("Seguindo") ? R.id.linearLayoutFallowing : R.id.linearLayoutFallower).performClick();
			Intent list = waitForScreen(home, FallowerFalloingList.class).getIntent();
			assertEquals(tag, list.getStringExtra("TAG"));
			assertEquals(OWNER, list.getStringExtra("userId"));
		}
	}

	@Test
	public void settingsInviteFacebookFriendsByFeedDialogAndByEmail() {
		signIn();
		HomeScreen home = home(RIO);
		MaisPerfilScreen perfil = perfil(home);
		AlertDialog settings = settings(perfil);
		// Later tests call clickOnItem(0) to clickOnItem(3) on this alert, so this list also fixes
		// which index invites, emails, searches or logs out.
		assertEquals(Arrays.asList("Convidar amigos do Facebook", "Convidar por e-mail", "Procurar pessoas", "Sair"),
				Arrays.asList(shadowOf(settings).getItems()).stream().map(String::valueOf).toList());

		shadowOf(settings).clickOnItem(0);
		// Item 0 opens InviteFbFriends in invite mode, which is told apart from the search mode of
		// item 2 only by its header text.
		InviteFbFriends invite = waitForScreen(home, InviteFbFriends.class);
		assertEquals("Convidar pelo Facebook", text(invite, R.id.text_amigose_text));
		ListView list = (ListView) invite.findViewById(R.id.listview);
		// Ana's Facebook friends who don't use the app, names and pictures from Graph
		waitUntil("friends", () -> texts(list).containsAll(Arrays.asList("Felipe Nunes", "Gabriela Alves")));
		// Exactly two rows are expected, so app users must not appear among the invitable friends.
		assertEquals(2, list.getAdapter().getCount());
		// getChildAt counts the rows that are laid out, so index 1 is the second visible row.
		waitUntil("pictures", () -> ((ImageView) list.getChildAt(1).findViewById(R.id.imgViewThumb)).getDrawable() instanceof BitmapDrawable);
		assertEquals("Convidar", button(list, "Felipe Nunes").getText().toString());

		button(list, "Felipe Nunes").performClick();
		// The Invite button opens a feed WebDialog whose content names recipient 1006. Publishing
		// is then checked through that user's Graph feed.
		Dialog feed = ShadowDialog.getLatestDialog();
		assertTrue(feed instanceof WebDialog);
		assertTrue(texts(feed.getWindow().getDecorView()).contains("Para: 1006"));
		withText(feed.getWindow().getDecorView(), "Publicar").performClick();
		// The token is read before publishing so that the Graph feed query below can be built with
		// it.
		String token = Session.getActiveSession().getAccessToken();
		waitUntil("post", () -> Utils.getJSONString("https://graph.facebook.com/1006/feed?access_token=" + token).contains("Baixe o aplicativo"));

		// settings(perfil) clicks the icon again and takes the newest alert. Item 1 must start a
		// chooser that wraps a SEND intent carrying the invitation subject.
		shadowOf(settings(perfil)).clickOnItem(1);
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("Convite: blocos de rua", email.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void settingsFindPeopleFollowsAndRemovesTheRow() {
		signIn();
		HomeScreen home = home(RIO);
		// Item 2 reuses the InviteFbFriends class, this time listing app users the owner does not
		// follow.
		shadowOf(settings(perfil(home))).clickOnItem(2);
		InviteFbFriends find = waitForScreen(home, InviteFbFriends.class);
		assertEquals("Procurar usu\u00e1rios", text(find, R.id.text_amigose_text));
		ListView list = (ListView) find.findViewById(R.id.listview);
		// app users Ana does not follow
		waitUntil("people", () -> texts(list).containsAll(Arrays.asList("Carla Mendes", "Elisa Castro")));
		assertEquals("Seguir", button(list, "Elisa Castro").getText().toString());

		// both rows tapped before the first answer comes
		button(list, "Carla Mendes").performClick();
		button(list, "Elisa Castro").performClick();
		waitUntil("followed", () -> "Seguindo".equals(message()));
		// A count of 0 shows that each answer removed its own row, even though the second tap came
		// before the first answer arrived.
		waitUntil("rows removed", () -> list.getAdapter().getCount() == 0);
		String following = Utils.getJSONString(BACKEND + "following.php?userid=1001&action=current");
		// The response body is passed as the assertion message so that a failure shows what the
		// server returned.
		assertTrue(following, following.contains("\"1003\"") && following.contains("\"1005\""));
	}

	@Test
	public void logoutRevokesTheTokenClearsThePreferencesAndGoesBackToStart() {
		signIn();
		String token = Session.getActiveSession().getAccessToken();
		HomeScreen home = home(RIO);
		// Item 3 logs out. The userid preference going to null is the signal that the logout steps
		// have run.
		shadowOf(settings(perfil(home))).clickOnItem(3);
		waitUntil("logged out", () -> pref("userid") == null);
		// The name preference is expected to be an empty string, not absent, unlike userid above.
		assertEquals("", pref("name"));
		assertEquals(StartScreen.class.getName(), startedClass());
		assertTrue(home.isFinishing());
		assertNull(Session.getActiveSession());
		// The token saved before logout must no longer work: the Graph query for it now yields an
		// empty string.
		assertEquals("", Utils.getJSONString("https://graph.facebook.com/me?access_token=" + token));
	}

	@Test
	public void inviteListLoadsTenFriendsAPageAndTheNextPageWhenTheLastRowIsShown() {
		signIn();
		// Builds a JSON array of twelve friends. For i = 1 the entry is {"id":"3001","name":"Amigo
		// 01"}, and for i = 12 it is id 3012, "Amigo 12".
		StringBuilder friends = new StringBuilder("[");
		for (int i = 1; i <= 12; i++) {
			friends.append(i > 1 ? "," : "").append(String.format("{\"id\":\"30%02d\",\"name\":\"Amigo %02d\"}", i, i));
		}
		// Registers the twelve friends for user 1001, URL-encoding the array. Together with the
		// two Graph friends from the invite test this gives 14 invitable rows.
		Utils.getJSONString(BACKEND + "add_user_friends.php?userid=1001&friends=" + Uri.encode(friends + "]"));
		HomeScreen home = home(RIO);
		shadowOf(settings(perfil(home))).clickOnItem(0);
		ListView list = (ListView) waitForScreen(home, InviteFbFriends.class).findViewById(R.id.listview);
		waitUntil("first page", () -> list.getAdapter() != null);
		// The first page holds 10 rows, even though 14 are available.
		assertEquals(10, list.getAdapter().getCount());

		// the list binds its last row when it scrolls there
		list.getAdapter().getView(9, null, list);
		waitUntil("second page", () -> list.getAdapter().getCount() == 14);
		// Binding the new last row, 13, shows a progress alert again. Once that alert hides, the
		// count must still be 14, proving there is no third page.
		list.getAdapter().getView(13, null, list);
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		waitUntil("no third page", () -> !progress.isShowing());
		assertEquals(14, list.getAdapter().getCount());
		// Rows 9 and 10 are the page boundary. The Graph friend at 13 shows that the added friends
		// are listed before the two original ones.
		assertEquals("Amigo 10", rowName(list, 9));
		assertEquals("Amigo 11", rowName(list, 10));
		assertEquals("Gabriela Alves", rowName(list, 13));
	}

	@Test
	public void procurarTextSearchNeedsTextListsMatchesAndOpensTheDetail() {
		HomeScreen home = home(RIO);
		MaisProcurScreen procurar = procurar(home);
		// With empty text the search button does nothing, so Procurar stays on top.
		procurar.findViewById(R.id.imageView_searchbutton).performClick();
		assertTrue(top(home) == procurar);

		((EditText) procurar.findViewById(R.id.editText_search)).setText("samba");
		procurar.findViewById(R.id.imageView_searchbutton).performClick();
		ListView list = results(home, "SEARCHCALL");
		assertEquals(Arrays.asList("Sargento Pimenta", "Escravos da Mau\u00e1"), rowTexts(list, R.id.tv_Name));
		((View) withText(list, "Sargento Pimenta").getParent()).performClick();
		assertEquals("103", waitForScreen(home, BlocoseListSelectionScreen.class).getIntent().getStringExtra("id"));
	}

	@Test
	public void procurarBairroRegiaoPeriodoAndDataListTheCitysBlocos() {
		HomeScreen home = home(RIO);
		MaisProcurScreen procurar = procurar(home);
		// In Rio the bairro alert lists 8 entries. Item 3 selects the fourth, which yields a
		// single bloco.
		AlertDialog bairros = pick(procurar, R.id.imageView_bairro);
		assertEquals(8, shadowOf(bairros).getItems().length);
		shadowOf(bairros).clickOnItem(3);
		assertEquals(Arrays.asList("Monobloco"), rowTexts(results(home, "BAIRROCALL"), R.id.tv_Name));

		AlertDialog regioes = pick(procurar, R.id.imageView_regio);
		assertEquals("Zona Norte", String.valueOf(shadowOf(regioes).getItems()[2]));
		shadowOf(regioes).clickOnItem(2);
		assertEquals(Arrays.asList("Bafo da On\u00e7a"), rowTexts(results(home, "REGIOCALL"), R.id.tv_Name));

		AlertDialog periodos = pick(procurar, R.id.imageView_periodo);
		assertEquals("Noite", String.valueOf(shadowOf(periodos).getItems()[2]));
		shadowOf(periodos).clickOnItem(2);
		assertEquals(Arrays.asList("Boitat\u00e1", "Sargento Pimenta", "Empurra Que Pega", "Bafo da On\u00e7a"), rowTexts(results(home, "PERIDOCALL"), R.id.tv_Name));

		procurar.findViewById(R.id.imageView_data).performClick();
		// Clicking the date icon shows a DatePickerDialog, taken here as the newest dialog and set
		// to two days after today.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 2);
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		assertEquals(Arrays.asList("Monobloco", "Empurra Que Pega"), rowTexts(results(home, "DATECALL"), R.id.tv_Name));

		// back to Procurar, whose next date opens its own list
		while (top(home) != procurar) {
			// Pops child screens until Procurar is back on top. Otherwise the earlier DATECALL
			// list would still be on top, and results() would match it with its old rows.
			home.getCurrentActivity().onBackPressed();
		}
		procurar.findViewById(R.id.imageView_data).performClick();
		// The day moves to three days ahead. The picker from the first click is updated again, so
		// this relies on the second click showing that same dialog.
		day.add(Calendar.DAY_OF_MONTH, 1);
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		assertEquals(Arrays.asList("Bafo da On\u00e7a"), rowTexts(results(home, "DATECALL"), R.id.tv_Name));
	}

	@Test
	public void procurarInSaoPauloOffersTheCitysBairrosAndRegioes() {
		HomeScreen home = home(SAO_PAULO);
		MaisProcurScreen procurar = procurar(home);
		// São Paulo uses its own region and bairro lists: index 4 of the regions and 7 bairros
		// starting with Vila Madalena.
		AlertDialog regioes = pick(procurar, R.id.imageView_regio);
		assertEquals("Zona Leste", String.valueOf(shadowOf(regioes).getItems()[4]));
		AlertDialog bairros = pick(procurar, R.id.imageView_bairro);
		assertEquals(7, shadowOf(bairros).getItems().length);
		assertEquals("Vila Madalena", String.valueOf(shadowOf(bairros).getItems()[0]));
		shadowOf(bairros).clickOnItem(0);
		assertEquals(Arrays.asList("Siga Bem Caminhoneira", "Tarado Ni Voc\u00ea"), rowTexts(results(home, "BAIRROCALL"), R.id.tv_Name));
	}

	@Test
	public void noticiasOpenedByIntentListsNewsWithThumbnailsAndOpensTheDetail() {
		HomeScreen home = home(RIO);
		Activity start = tab(home, 4);
		// The Mais start screen hides the news button, so the news screen is pushed directly into
		// the tab group under the id maisNoticias.
		assertEquals(View.GONE, start.findViewById(R.id.imageButton_noticias).getVisibility());
		TabGroupActivity group = (TabGroupActivity) home.getCurrentActivity();
		group.startChildActivity("maisNoticias", new Intent(group, MaisNoticiasScreen.class));
		ListView list = (ListView) waitForScreen(home, MaisNoticiasScreen.class).findViewById(R.id.listview);
		waitUntil("news", () -> texts(list).size() == 3);
		assertEquals(Arrays.asList("Dicas para curtir os blocos com seguran\u00e7a", "Blocos batem recorde de inscri\u00e7\u00f5es",
				"Esquema especial de metr\u00f4 no carnaval"), texts(list));
		waitUntil("thumbnail", () -> ((ImageView) list.getChildAt(0).findViewById(R.id.imgViewThumb)).getDrawable() instanceof BitmapDrawable);

		// Item position 1 opens the detail of the second headline.
		list.performItemClick(list.getChildAt(1), 1, 1);
		MiasNoticiasDetailScreen detail = waitForScreen(home, MiasNoticiasDetailScreen.class);
		assertEquals("Blocos batem recorde de inscri\u00e7\u00f5es", text(detail, R.id.textView_noticias_title));
		assertEquals("Reda\u00e7\u00e3o", text(detail, R.id.textView_noticias_author));
		assertTrue(text(detail, R.id.textView_noticias_description).startsWith("Mais de quatrocentos blocos"));
		// Only a non-empty date is required, so its format is not fixed by this test.
		assertTrue(text(detail, R.id.textView_noticias_date).length() > 0);
		ImageView image = (ImageView) detail.findViewById(R.id.imageView_noticias_image);
		waitUntil("image", () -> image.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void myFriendsScreenOpenedByIntentListsFriendsWithPictures() {
		signIn();
		HomeScreen home = home(RIO);
		tab(home, 4);
		TabGroupActivity group = (TabGroupActivity) home.getCurrentActivity();
		// This screen has no button on the Mais start screen, so it is started directly as a child
		// of the tab group.
		group.startChildActivity("maisperfilamigose", new Intent(group, AmigoseListaScreenPerfil.class));
		ListView list = (ListView) waitForScreen(home, AmigoseListaScreenPerfil.class).findViewById(R.id.listview);
		// Equality, not containsAll, so the order of the friends and the absence of extra rows are
		// both checked.
		waitUntil("friends", () -> texts(list).equals(Arrays.asList("Bruno Lima", "Carla Mendes", "Diego Rocha")));
		waitUntil("pictures", () -> ((ImageView) list.getChildAt(2).findViewById(R.id.imgViewThumb)).getDrawable() instanceof BitmapDrawable);
	}

	private static String startedClass() {
		// getNextStartedActivity removes the intent it returns, so each call checks a different
		// launch.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
	}

	private static AlertDialog settings(MaisPerfilScreen perfil) {
		return pick(perfil, R.id.imageView_setting);
	}

	/** Clicks the view and gives the alert it opened. */
	private static AlertDialog pick(Activity screen, int id) {
		screen.findViewById(id).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static MaisProcurScreen procurar(HomeScreen home) {
		tab(home, 4).findViewById(R.id.imageButton_procurar).performClick();
		return waitForScreen(home, MaisProcurScreen.class);
	}

	/** The result list of the search of that kind, once loaded. */
	private static ListView results(HomeScreen home, String tag) {
		// Yields the list only when the top screen is a ProcurBlocoseList whose TAG matches, else
		// null. The wait also needs an adapter, so an older list of another kind, or one still
		// loading, never passes.
		Supplier<ListView> list = () -> top(home) instanceof ProcurBlocoseList && tag.equals(top(home).getIntent().getStringExtra("TAG"))
				? (ListView) top(home).findViewById(R.id.listview) : null;
		waitUntil(tag, () -> list.get() != null && list.get().getAdapter() != null);
		return list.get();
	}

	private static String rowName(ListView list, int position) {
		// Binds the row through the adapter with no recycled view, so positions that are not laid
		// out, such as 13, can still be read.
		return String.valueOf(((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_Title)).getText());
	}
}
