/*
 * Exercises helper classes directly, outside the tab screens. It covers the form POST and JSON
 * reading of user registration against the stub server, and the date and time formatting. It also
 * covers the lifecycle calls of the base activity, as seen in the analytics cache preferences, and
 * the row binding of the bloco adapter for two row layouts, including recycled rows.
 */
package br.com.obnelia.carnauol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import br.com.obnelia.carnauol.blocos.ItemBlocose;
import br.com.obnelia.carnauol.blocos.RowAdapterBlocose;
import br.com.obnelia.carnauol.util.BaseActivity;
import br.com.obnelia.carnauol.webservices.UserFunctions;
import br.com.obnelia.carnauol.webservices.UtilDate;
import br.com.obnelia.carnauol.webservices.Utils;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J33 UserFunctions/JSONParser, J34 UtilDate, J35 BaseActivity and RowAdapterBlocose. */
public class LibrariesTest extends AppTest {

	@Test
	public void registerUserPostsTheFormAndReadsTheJsonAnswer() throws Exception {
		String myFriends = "http://203.0.113.10/carnauol/my_friends.php?userid=1005";
		// The friend list is read before and after the call, so the last assertion shows that the
		// POST itself added the friend, not the reset data.
		assertTrue(!Utils.getJSONString(myFriends).contains("Diego Rocha"));
		JSONObject answer = new UserFunctions().registerUser("1005", "[{\"id\":\"1004\",\"name\":\"Diego Rocha\"}]",
				"userid", "friends", "http://203.0.113.10/carnauol/add_user_friends.php");
		assertEquals("200", answer.getString("result"));
		assertEquals(1, answer.getInt("friends"));
		assertTrue(Utils.getJSONString(myFriends).contains("Diego Rocha"));
		// an answer that is no JSON gives null
		assertNull(new UserFunctions().registerUser("1005", "[]", "userid", "friends", "http://203.0.113.10/carnauol/none.php"));
	}

	@Test
	public void utilDateFormatsTheDatesAndTimesOfTheServerAndTheApp() {
		// Three input forms give the same long Portuguese date: dashes, slashes with a time, and
		// unpadded slashes. Text that does not parse, and null, give an empty string instead of
		// throwing.
		String carnaval = "s\u00e1bado, 14 de fevereiro de 2015";
		assertEquals(carnaval, UtilDate.getConvertedDate("2015-02-14"));
		assertEquals(carnaval, UtilDate.getConvertedDate("2015/02/14 20:30:00"));
		assertEquals("quarta-feira, 4 de fevereiro de 2015", UtilDate.getConvertedDate("2015/2/4"));
		assertEquals("", UtilDate.getConvertedDate("amanh\u00e3"));
		assertEquals("", UtilDate.getConvertedDate(null));
		// Times become the hour, the letter h and the minutes, with seconds dropped. Text that is
		// no time passes through unchanged.
		assertEquals("20h30", UtilDate.formatTime("20:30:00"));
		assertEquals("9h30", UtilDate.formatTime("9:30"));
		assertEquals("tarde", UtilDate.formatTime("tarde"));
	}

	/**
	 * A minimal BaseActivity subclass. screenTag is assigned before super.onCreate so that it is
	 * already set while the base class's onCreate runs.
	 */
	public static class AnalyticsScreen extends BaseActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			screenTag = "Teste";
			super.onCreate(savedInstanceState);
			setContentView(new TextView(this));
		}
	}

	@Test
	public void baseActivityRunsTheAdobeLifecycle() {
		ActivityController<AnalyticsScreen> c = Robolectric.buildActivity(AnalyticsScreen.class).setup();
		// The analytics library keeps its launch count and close flags in this preferences file;
		// mode 0 is MODE_PRIVATE.
		SharedPreferences adobe = RuntimeEnvironment.getApplication().getSharedPreferences("APP_MEASUREMENT_CACHE", 0);
		// Polled rather than asserted at once, with the launch count expected to reach exactly one
		// for this single activity.
		waitUntil("launch counted", () -> adobe.getInt("ADMS_Launches", 0) == 1);
		// Pausing the activity records both the successful close flag and the pause date checked
		// below.
		c.pause();
		waitUntil("close recorded", () -> adobe.getBoolean("ADMS_SuccessfulClose", false));
		assertTrue(adobe.contains("ADMS_PauseDate"));
	}

	private static ItemBlocose bloco(String name, String time, String date, String localeDate) {
		ItemBlocose b = new ItemBlocose();
		b.setName(name);
		b.setTime(time);
		b.setDate(date);
		b.setLocaleDate(localeDate);
		return b;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void rowAdapterBlocoseBindsNameTimeAndDate() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// The name carries HTML bold tags, which the adapter strips, as the first assertion shows.
		// The second bloco has an empty time and empty dates.
		ItemBlocose lapa = bloco("Escravos <b>da</b> Mau\u00e1", "10h00", "2015-02-14", "s\u00e1bado, 14 de fevereiro de 2015");
		ItemBlocose undated = bloco("Boitat\u00e1", "", "", "");
		RowAdapterBlocose timed = new RowAdapterBlocose(a, R.layout.rowviews_section, Arrays.asList(lapa, undated));
		// A null convertView makes the adapter inflate a new row; the null parent is accepted
		// here.
		View row = timed.getView(0, null, null);
		assertEquals("Escravos da Mau\u00e1", text(row, R.id.tv_Name));
		assertEquals("10h00", text(row, R.id.tv_Time));
		// no time of its own: the recycled row shows none
		assertEquals("", text(timed.getView(1, row, null), R.id.tv_Time));

		// feeds_row has a date view. It is shown for a bloco with a locale date and set to GONE
		// for one without.
		RowAdapterBlocose dated = new RowAdapterBlocose(a, R.layout.feeds_row, Arrays.asList(lapa, undated));
		View first = dated.getView(0, null, null);
		assertEquals("s\u00e1bado, 14 de fevereiro de 2015", text(first, R.id.tv_Date));
		assertEquals(View.VISIBLE, first.findViewById(R.id.tv_Date).getVisibility());
		View recycled = dated.getView(1, first, null);
		// The passed convertView is reused as is, so the date view's visibility has to be set
		// again for every row, as the GONE check proves.
		assertSame(first, recycled);
		assertEquals("Boitat\u00e1", text(recycled, R.id.tv_Name));
		assertEquals(View.GONE, recycled.findViewById(R.id.tv_Date).getVisibility());
	}
}
