package br.com.obnelia.carnauol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import br.com.obnelia.carnauol.blocos.BlocoseListSelectionScreenMapa;
import br.com.obnelia.carnauol.webservices.Utils;

import com.facebook.Session;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** Base of the app's tests: the stub server runs, its data is fresh, nobody is signed in. */
@RunWith(AppTest.Runner.class)
public abstract class AppTest {
	/**
	 * Loads org.apache.http outside the sandbox, from httpclient 4.2.6: android-all's own few classes of that
	 * package (its SSLSocketFactory among them) would otherwise break the app's HTTPS calls.
	 */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.doNotAcquirePackage("org.apache.http.").build();
		}
	}

	protected static final String RIO = "Rio de Janeiro";
	protected static final String SAO_PAULO = "S\u00e3o Paulo";
	/** The data file's phone owner, whom the Facebook stand-in signs in. */
	protected static final String OWNER = "1001";

	@Before
	public void freshServer() {
		StubServer.ensureStarted();
		StubServer.reset();
		Session.setActiveSession(null);
	}

	/** Runs the main looper until the condition holds (background tasks run on real threads). */
	protected static void waitUntil(String what, BooleanSupplier condition) {
		poll(what, condition, true);
	}

	/** Checks the condition every 10 ms for up to 15 s; with idle, runs the main looper before each check. */
	private static void poll(String what, BooleanSupplier condition, boolean idle) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			if (idle) {
				shadowOf(Looper.getMainLooper()).idle();
			}
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	protected static void setPref(String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(key, value).commit();
	}

	protected static String pref(String key) {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(key, null);
	}

	/** Starts the app as the launcher does. */
	protected static Activity launchApp() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return Robolectric.buildActivity(StartScreen.class, launcher).setup().get();
	}

	/** The map stand-in's list of entries (one per marker) inside the map fragment's view. */
	protected static ViewGroup mapEntries(Activity map) {
		View v = ((FragmentActivity) map).getSupportFragmentManager().findFragmentById(R.id.map).getView();
		while (!(v instanceof ScrollView)) {
			v = ((ViewGroup) v).getChildAt(0);
		}
		return (ViewGroup) ((ViewGroup) v).getChildAt(0);
	}

	/** Opens HomeScreen for the city as SelectCityScreen does, with the city stored. */
	protected static HomeScreen home(String city) {
		setPref("city", city);
		setPref("cityAbr", RIO.equals(city) ? "RJ" : "SP");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeScreen.class).putExtra("city", city);
		HomeScreen home = Robolectric.buildActivity(HomeScreen.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	/** Switches to the tab and gives its current child screen. */
	protected static Activity tab(HomeScreen home, int index) {
		home.getTabHost().setCurrentTab(index);
		shadowOf(Looper.getMainLooper()).idle();
		return top(home);
	}

	/** The screen shown in the current tab. */
	protected static Activity top(HomeScreen home) {
		return ((TabGroupActivity) home.getCurrentActivity()).getCurrentActivity();
	}

	/** Waits until the current tab shows a screen of the class. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T waitForScreen(HomeScreen home, Class<T> type) {
		waitUntil(type.getSimpleName(), () -> type.isInstance(top(home)));
		return (T) top(home);
	}

	/**
	 * The detail that a map's info window opened, once its task has filled it. The task reads the
	 * bloco off the main thread (its field name last) and leaves the views to the main thread.
	 */
	protected static Activity mapaDetail(HomeScreen home) {
		Activity detail = top(home);
		if (!(detail instanceof BlocoseListSelectionScreenMapa)) {
			fail("no map detail but " + detail);
		}
		poll("the map detail's bloco", () -> !"".equals(ReflectionHelpers.getField(detail, "name")), false);
		TextView address = (TextView) detail.findViewById(R.id.textView_address);
		assertEquals("no view is set off the main thread", "", address.getText().toString());
		waitUntil("the map detail", () -> address.getText().length() > 0);
		return detail;
	}

	/** Signs the phone's owner in through the Facebook stand-in, as StartScreen's login leaves things. */
	protected static void signIn() {
		setPref("userid", OWNER);
		setPref("name", "Ana  Souza");
		try {
			String token = new JSONObject(Utils.getJSONString(
					"https://graph.facebook.com/oauth/access_token?client_id=100000000000001")).getString("access_token");
			Session.openActiveSessionWithAccessToken(RuntimeEnvironment.getApplication(), token);
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
	}

	protected static List<TextView> textViews(View root) {
		List<TextView> found = new ArrayList<TextView>();
		collect(root, found);
		return found;
	}

	private static void collect(View v, List<TextView> found) {
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			found.add((TextView) v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), found);
			}
		}
	}

	protected static List<String> texts(View root) {
		List<String> all = new ArrayList<String>();
		for (TextView t : textViews(root)) {
			all.add(t.getText().toString());
		}
		return all;
	}

	/** The text of one view of every row that has it, each row bound by the list's adapter. */
	protected static List<String> rowTexts(ListView list, int viewId) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView text = (TextView) list.getAdapter().getView(i, null, list).findViewById(viewId);
			if (text != null) {
				texts.add(text.getText().toString());
			}
		}
		return texts;
	}

	protected static TextView withText(View root, String text) {
		for (TextView t : textViews(root)) {
			if (t.getText().toString().equals(text)) {
				return t;
			}
		}
		return null;
	}
}
