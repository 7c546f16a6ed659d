package br.com.obnelia.carnauol.blocos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import br.com.obnelia.carnauol.AppTest;
import br.com.obnelia.carnauol.HomeScreen;
import br.com.obnelia.carnauol.R;
import br.com.obnelia.carnauol.mapa.MapaScreenAllBlocose;
import br.com.obnelia.carnauol.mapa.MapaScreenMonoBlocose;
import br.com.obnelia.carnauol.webservices.UtilDate;

import java.text.DateFormatSymbols;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J5 Hoje / Todos / Data lists, J6 Top blocos, J7 map of a list, J8 bloco detail, and the rules of the lists. */
public class BlocosTabTest extends AppTest {

	/** The Blocos tab's start screen, whose buttons open the lists. */
	private static Activity start(HomeScreen home) {
		// Tab index 0 is the Blocos tab.
		return tab(home, 0);
	}

	private static TextView text(Activity screen, int id) {
		return (TextView) screen.findViewById(id);
	}

	/** Header text as the app shows it for the day today+offset. */
	private static String header(int offset) {
		// For an offset of -1 the input is yesterday's ISO date, such as 2015-02-13, and the "# "
		// prefix matches the form rows() gives to a header row.
		return "# " + UtilDate.getConvertedDate(LocalDate.now().plusDays(offset).toString());
	}

	/** Opens a list by its button and waits until its rows (or something else) are there. */
	private static BlocosChildSectionActivity list(HomeScreen home, int button) {
		start(home).findViewById(button).performClick();
		return shownList(home);
	}

	/** Waits until the tab shows a list with its rows (or something else) there. */
	private static BlocosChildSectionActivity shownList(HomeScreen home) {
		// A non-null adapter marks a finished fetch. With no network the adapter stays null, so
		// tests of that case use waitForScreen directly instead of this helper.
		BlocosChildSectionActivity list = waitForScreen(home, BlocosChildSectionActivity.class);
		waitUntil("list rows", () -> ((ListView) list.findViewById(R.id.listview)).getAdapter() != null);
		return list;
	}

	/** Opens the custom date list for the day today+offset through the date picker. */
	private static void pickDate(HomeScreen home, int offset) {
		start(home).findViewById(R.id.imageButton_data).performClick();
		DatePickerDialog picker = null;
		// The loop keeps the last DatePickerDialog it finds among all shown dialogs, so an older
		// picker still listed is passed over.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof DatePickerDialog) {
				picker = (DatePickerDialog) d;
			}
		}
		// With offset 10 this is the date ten days ahead. The picker's month is 0-based, which is
		// why getMonthValue is reduced by 1.
		LocalDate day = LocalDate.now().plusDays(offset);
		picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		// The positive button confirms the date, and that is what opens the Data list.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** The rows of a list as shown: "# header" for a date header, "name time" for a bloco. */
	private static List<String> rows(Activity screen) {
		ListView view = (ListView) screen.findViewById(R.id.listview);
		ListAdapter adapter = view.getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Passing a null convertView builds a new row for each position, whether or not it is
			// on screen.
			View row = adapter.getView(i, null, view);
			List<String> texts = texts(row);
			// A bloco row joins its texts, so "Carmelitas" and "13h00" give "Carmelitas 13h00". A
			// disabled row is a header, and only its first text is kept.
			rows.add(view.getAdapter().isEnabled(i) ? String.join(" ", texts) : "# " + texts.get(0));
		}
		return rows;
	}

	/** The map stand-in's entries: one title per marker. */
	private static List<String> markers(Activity map) {
		ViewGroup entries = mapEntries(map);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < entries.getChildCount(); i++) {
			// The first child of each map entry is the TextView holding that marker's title.
			titles.add(((TextView) ((ViewGroup) entries.getChildAt(i)).getChildAt(0)).getText().toString());
		}
		return titles;
	}

	private static Activity waitForMap(HomeScreen home) {
		Activity map = waitForScreen(home, MapaScreenAllBlocose.class);
		// The count label ends with "Blocos" only once the markers are counted, as in "7 Blocos".
		waitUntil("map count", () -> text(map, R.id.textView_count).getText().toString().endsWith("Blocos"));
		return map;
	}

	private static void back(HomeScreen home) {
		// Back is sent to the tab group's current child, and the wait holds until the start screen
		// is on top again.
		home.getCurrentActivity().onBackPressed();
		waitUntil("back", () -> top(home) instanceof BlocoseStartScreen);
	}

	@Test
	public void hojeAndDataListTheCitysBlocosUnderTheirDate() {
		HomeScreen home = home(RIO);
		Activity hoje = list(home, R.id.imageButton_hoze);
		// The title names the list type and the city's state code.
		assertEquals("HOJE - RJ", text(hoje, R.id.imageView_lista_blocose_text).getText().toString());
		assertEquals(Arrays.asList(header(0), "Cordão da Bola Preta 09h00", "Carmelitas 13h00", "Que Merda É Essa? 15h00",
				"Sargento Pimenta 19h30"), rows(hoje));

		back(home);
		pickDate(home, 1);
		BlocosChildSectionActivity data = shownList(home);
		assertEquals("DATA - RJ", text(data, R.id.imageView_lista_blocose_text).getText().toString());
		assertEquals(Arrays.asList(header(1), "Escravos da Mauá 10h00", "Simpatia é Quase Amor 16h00"), rows(data));
	}

	@Test
	public void todosHasOneHeaderPerDateWithThatDaysBlocosUnderIt() {
		HomeScreen home = home(SAO_PAULO);
		Activity todos = list(home, R.id.imageButton_todos);
		assertEquals("TODOS - SP", text(todos, R.id.imageView_lista_blocose_text).getText().toString());
		assertEquals(View.GONE, todos.findViewById(R.id.imageView_lista_blocose_mapa).getVisibility());
		// Dates are in ascending order and include past days. Day -2 has no blocos, so it gets no
		// header.
		assertEquals(Arrays.asList(header(-3), "Domingo Ela Não Vai 10h30", header(-1), "Bastardo 15h00",
				header(0), "Casa Comigo 10h00", "Acadêmicos do Baixo Augusta 14h00", "Explode Coração 16h30",
				"Siga Bem Caminhoneira 19h00", header(1), "Sakura na Folia 11h00", "Agora Vai 15h00",
				header(2), "Tarado Ni Você 13h30", "Unidos do Swing 20h30", header(3), "Bloco do Pinheirão 09h00",
				header(4), "Vai Quem Qué 18h30"), rows(todos));
	}

	@Test
	public void aDateWithoutBlocosShowsTheAlertWhoseOkClosesTheListAndTheNextDateOpensItsOwn() {
		HomeScreen home = home(RIO);
		// The tab is opened first; pickDate then presses the date button on it.
		start(home);
		// Ten days ahead has no blocos in RIO.
		pickDate(home, 10);
		AlertDialog alert = EuVouTest.alert("no blocos alert");
		assertEquals("Alerta", shadowOf(alert).getTitle().toString());
		assertEquals("Nenhum bloco encontrado.", shadowOf(alert).getMessage().toString());
		// The list screen has already been pushed when the alert appears, so OK has something to
		// close.
		assertTrue(top(home) instanceof BlocosChildSectionActivity);
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After OK the list is gone and the start screen is back on top.
		waitUntil("list closed", () -> top(home) instanceof BlocoseStartScreen);

		pickDate(home, 1);
		BlocosChildSectionActivity data = shownList(home);
		assertEquals(Arrays.asList(header(1), "Escravos da Mauá 10h00", "Simpatia é Quase Amor 16h00"), rows(data));
	}

	@Test
	public void withoutNetworkTheListsOnlyShowTheToast() {
		HomeScreen home = home(RIO);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With a null active network the ConnectivityManager reports no connection, which the
		// lists check before fetching.
		shadowOf(cm).setActiveNetworkInfo(null);
		start(home).findViewById(R.id.imageButton_hoze).performClick();
		Activity hoje = waitForScreen(home, BlocosChildSectionActivity.class);
		assertEquals("Sem conexão com a internet.", ShadowToast.getTextOfLatestToast());
		// No adapter is ever set, so the Hoje list stays empty.
		assertNull(((ListView) hoje.findViewById(R.id.listview)).getAdapter());

		// Clearing the toast log ensures the next check reads the Top screen's own toast.
		ShadowToast.reset();
		back(home);
		start(home).findViewById(R.id.imageButton_topblocose).performClick();
		Activity top = waitForScreen(home, TopBlocoseScreen.class);
		assertEquals("Sem conexão com a internet.", ShadowToast.getTextOfLatestToast());
		// The ranking list also has no rows.
		assertEquals(0, ((ListView) top.findViewById(R.id.listview)).getCount());
		// no fetch ran, so neither list shows the empty-result alert
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void topBlocosRanksOpensTheDetailAndMapsTheRanking() {
		HomeScreen home = home(RIO);
		start(home).findViewById(R.id.imageButton_topblocose).performClick();
		Activity top = waitForScreen(home, TopBlocoseScreen.class);
		ListView ranking = (ListView) top.findViewById(R.id.listview);
		waitUntil("ranking", () -> ranking.getAdapter() != null);
		String[] names = { "Cordão da Bola Preta", "Monobloco", "Simpatia é Quase Amor", "Sargento Pimenta", "Carmelitas",
				"Céu na Terra", "Boitatá", "Que Merda É Essa?", "Bafo da Onça", "Escravos da Mauá" };
		// The ranking has ten rows, each showing rank, name and date. The first bloco is today and
		// the second is two days ahead.
		assertEquals(10, ranking.getAdapter().getCount());
		assertEquals(Arrays.asList("1", names[0], UtilDate.getConvertedDate(LocalDate.now().toString())),
				texts(ranking.getAdapter().getView(0, null, ranking)));
		assertEquals(Arrays.asList("2", names[1], UtilDate.getConvertedDate(LocalDate.now().plusDays(2).toString())),
				texts(ranking.getAdapter().getView(1, null, ranking)));

		// Row 1 is Monobloco, and its detail must load that title.
		ranking.performItemClick(ranking.getAdapter().getView(1, null, ranking), 1, 1);
		Activity detail = waitForScreen(home, BlocoseListSelectionScreen.class);
		waitUntil("detail", () -> text(detail, R.id.tv_monoblocos_titlebar).getText().toString().equals("Monobloco"));

		home.getCurrentActivity().onBackPressed();
		// Back returns to the same TopBlocoseScreen instance, not a new one.
		waitUntil("back to ranking", () -> top(home) == top);
		top.findViewById(R.id.imageView_lista_blocose_mapa).performClick();
		Activity map = waitForMap(home);
		// The ranking's map shows exactly the ten ranked blocos in rank order, with no points of
		// interest.
		assertEquals("10 Blocos", text(map, R.id.textView_count).getText().toString());
		assertEquals(Arrays.asList(names), markers(map));
	}

	@Test
	public void mapOfTodaysListShowsMarkersWhoseInfoWindowOpensTheBloco() {
		HomeScreen home = home(RIO);
		list(home, R.id.imageButton_hoze).findViewById(R.id.imageView_lista_blocose_mapa).performClick();
		Activity map = waitForMap(home);
		// the day's blocos and the city's points of interest; the label counts every marker
		assertEquals(Arrays.asList("Cordão da Bola Preta", "Carmelitas", "Que Merda É Essa?", "Sargento Pimenta",
				"Posto médico - Central do Brasil", "Metrô Cinelândia", "Banheiros químicos - Posto 9"), markers(map));
		// The label counts every marker: 4 blocos plus 3 points give 7.
		assertEquals("7 Blocos", text(map, R.id.textView_count).getText().toString());
		assertEquals(UtilDate.getConvertedDate(LocalDate.now().toString()), text(map, R.id.textView_date).getText().toString());

		// Entry 1 is Carmelitas. Clicking its title shows the info window as the entry's second
		// child, which holds name and address split by a newline.
		ViewGroup entry = (ViewGroup) mapEntries(map).getChildAt(1);
		entry.getChildAt(0).performClick();
		View window = entry.getChildAt(1);
		assertEquals(Arrays.asList("Carmelitas\nLargo do Curvelo - Santa Teresa"), texts(window));
		window.performClick();
		Activity bloco = mapaDetail(home);
		waitUntil("bloco", () -> text(bloco, R.id.tv_monoblocos_titlebar).getText().toString().equals("Carmelitas"));
		assertEquals("Largo do Curvelo - Santa Teresa", text(bloco, R.id.textView_address).getText().toString());
		assertEquals("13h00", text(bloco, R.id.textView_time).getText().toString());
		// its map image shows the bloco alone
		bloco.findViewById(R.id.imageView_como).performClick();
		// From the detail, the map gets the single-event URL for id 102 in "finalUrl".
		assertEquals("http://203.0.113.10/carnauol/events_list_v.php?id=102",
				waitForScreen(home, MapaScreenMonoBlocose.class).getIntent().getStringExtra("finalUrl"));
	}

	@Test
	public void blocoDetailShowsAddressPortugueseDateTimeDescriptionAndTitle() {
		HomeScreen home = home(RIO);
		Activity hoje = list(home, R.id.imageButton_hoze);
		ListView view = (ListView) hoje.findViewById(R.id.listview);
		// row 4: Sargento Pimenta, under the date header
		view.getAdapter().getView(4, null, view).performClick();
		Activity detail = waitForScreen(home, BlocoseListSelectionScreen.class);
		waitUntil("detail", () -> text(detail, R.id.tv_monoblocos_titlebar).getText().length() > 0);
		assertEquals("Sargento Pimenta", text(detail, R.id.tv_monoblocos_titlebar).getText().toString());
		assertEquals("Praia de Botafogo, 400 - Botafogo", text(detail, R.id.textView_address).getText().toString());
		assertEquals("19h30", text(detail, R.id.textView_time).getText().toString());
		assertEquals("Canções dos Beatles em ritmo de samba, marchinha e frevo.",
				text(detail, R.id.textView_Info).getText().toString());
		String date = text(detail, R.id.textView_date).getText().toString();
		LocalDate today = LocalDate.now();
		DateFormatSymbols pt = new DateFormatSymbols(new Locale("pt"));
		// DayOfWeek numbers Monday 1 to Sunday 7, while getWeekdays uses Calendar indexes Sunday 1
		// to Saturday 7. So value % 7 + 1 maps Sunday 7 to 1 and Monday 1 to 2.
		assertTrue(date, date.startsWith(pt.getWeekdays()[today.getDayOfWeek().getValue() % 7 + 1] + ", "));
		// The months array is 0-based, so February, month 2, is index 1, "fevereiro".
		assertTrue(date, date.contains(" " + today.getDayOfMonth() + " de " + pt.getMonths()[today.getMonthValue() - 1]
				+ " de " + today.getYear()));
	}
}
