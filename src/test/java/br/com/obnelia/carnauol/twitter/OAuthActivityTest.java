/*
 * Drives OAuthActivity through its sign-in and posting, with the test playing the browser. launch
 * builds the activity with a message extra. authorizePage waits for the ACTION_VIEW intent the
 * activity starts. approve fetches that page without following redirects to get the callback URI.
 * authorizeAndPost hands the callback back through newIntent and waits until the user timeline
 * holds one status. Preferences are read through pref and written through setPref. waitUntil is
 * used wherever the activity's work ends later than the call that started it.
 */
package br.com.obnelia.carnauol.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import br.com.obnelia.carnauol.AppTest;
import br.com.obnelia.carnauol.R;
import br.com.obnelia.carnauol.webservices.Utils;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J30: OAuthActivity against the stub Twitter; the test plays the browser. */
public class OAuthActivityTest extends AppTest {

	/**
	 * setup() runs create, start and resume, so the activity starts its work with the message from
	 * the msg extra before launch returns.
	 */
	private static ActivityController<OAuthActivity> launch(String msg) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OAuthActivity.class).putExtra("msg", msg);
		return Robolectric.buildActivity(OAuthActivity.class, intent).setup();
	}

	/** The page the activity opened by ACTION_VIEW. */
	private static Uri authorizePage(OAuthActivity a) {
		// The page is opened after launch has returned, so it is awaited. peek leaves the intent
		// queued so that the next line can take it.
		waitUntil("authorize page", () -> shadowOf(a).peekNextStartedActivity() != null);
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		return view.getData();
	}

	/** What the browser gets from the authorize page: the redirect to the app's callback. */
	private static Uri approve(Uri page) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(page.toString()).openConnection();
		// Redirects are not followed so that the 302 and its Location header, the app's callback,
		// can be read here instead of being fetched.
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		Uri callback = Uri.parse(c.getHeaderField("Location"));
		c.disconnect();
		return callback;
	}

	private static JSONArray timeline() {
		try {
			// The timeline is read through the app's own Utils.getJSONString. A body that is not a
			// JSON array fails the test as an unchecked AssertionError, so this helper can be
			// called inside waitUntil's lambda.
			return new JSONArray(Utils.getJSONString("https://api.twitter.com/1.1/statuses/user_timeline.json"));
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
	}

	private static ActivityController<OAuthActivity> authorizeAndPost(String msg) throws Exception {
		ActivityController<OAuthActivity> c = launch(msg);
		Uri page = authorizePage(c.get());
		// The authorize URL must carry the request token the activity stored before it opened the
		// page.
		assertEquals("https://api.twitter.com/oauth/authorize?oauth_token=" + pref("request_token"), page.toString());
		Uri callback = approve(page);
		assertEquals("bloa-app://twitt", callback.getScheme() + "://" + callback.getHost());
		// newIntent delivers the callback as a browser return would; after it the test only waits
		// for the status to appear.
		c.newIntent(new Intent(Intent.ACTION_VIEW, callback));
		// Exactly one status is expected, so each test depends on an empty timeline at its start,
		// as the refusal test also asserts.
		waitUntil("status posted", () -> timeline().length() == 1);
		return c;
	}

	@Test
	public void authorizesStoresTheAccessTokenAndPostsTheMessage() throws Exception {
		// The message mixes line breaks and a non-ASCII character, so the check below shows both
		// reach the timeline unchanged.
		String msg = "#Folia\n\nCord\u00e3o da Bola Preta\nhoje";
		ActivityController<OAuthActivity> c = authorizeAndPost(msg);
		assertEquals(msg, timeline().getJSONObject(0).getString("text"));
		assertEquals("ana_folia", timeline().getJSONObject(0).getJSONObject("user").getString("screen_name"));
		assertTrue(c.get().isFinishing());
		assertNotNull(pref("user_token"));
		assertNotNull(pref("user_secret"));
		// After success the request token pair is expected to be removed and the user token pair
		// kept.
		assertNull(pref("request_token"));
		assertNull(pref("request_secret"));
	}

	@Test
	public void storedCredentialsPostAsSoonAsARequestTokenComes() throws Exception {
		authorizeAndPost("primeiro");
		// The second launch finds the user token pair stored by the first, so it is expected to
		// post without opening a page. The newest status is expected first, hence index 0.
		ActivityController<OAuthActivity> again = launch("segundo");
		waitUntil("second status", () -> timeline().length() == 2);
		assertEquals("segundo", timeline().getJSONObject(0).getString("text"));
		assertTrue(again.get().isFinishing());
		// no authorize page is opened for credentials already stored
		assertNull(shadowOf(again.get()).peekNextStartedActivity());
	}

	@Test
	public void aPostRefusedForStoredCredentialsIsReported() {
		// A stored token the server refuses: the activity is expected to show the not-updated
		// string as a toast and finish, with nothing posted.
		setPref("user_token", "revoked");
		setPref("user_secret", "secret");
		ActivityController<OAuthActivity> c = launch("terceiro");
		String refused = RuntimeEnvironment.getApplication().getString(R.string.twiteer_not_updated);
		waitUntil("refusal", () -> refused.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, timeline().length());
		assertTrue(c.get().isFinishing());
	}

	@Test
	public void callbackWithoutTheSavedRequestTokenFails() throws Exception {
		ActivityController<OAuthActivity> c = launch("x");
		Uri callback = approve(authorizePage(c.get()));
		// Removing the saved request token between the page and the callback leaves the callback
		// unmatched. commit writes synchronously, so the removal is in place before onNewIntent
		// runs.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.remove("request_token").commit();
		try {
			// onNewIntent is called directly on the activity so that the IllegalStateException it
			// throws can be caught here.
			c.get().onNewIntent(new Intent(Intent.ACTION_VIEW, callback));
			fail("no IllegalStateException");
		} catch (IllegalStateException e) {
			assertEquals("We should have saved!", e.getMessage());
		}
		assertNull(pref("user_token"));
	}
}
