package br.com.obnelia.carnauol;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J1: the app starts at its launcher activity; also the README's start command. */
public class LaunchAppTest extends AppTest {

	private Activity launch() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return Robolectric.buildActivity(StartScreen.class, launcher).setup().get();
	}

	@Test
	public void startScreenShowsLoginButtonAndWithoutFacebookImage() {
		Activity start = launch();
		View login = start.findViewById(R.id.imgBtn_FbLogin);
		View withoutFb = start.findViewById(R.id.imageView_withoutfb);
		assertEquals(View.VISIBLE, login.getVisibility());
		assertEquals(View.VISIBLE, withoutFb.getVisibility());
		System.out.println("App started: " + start.getClass().getSimpleName() + " shows the Facebook login button and the 'without Facebook' image");
	}

	@Test
	public void storedSessionAndUserGoStraightToCityChoice() {
		signIn();
		Activity start = launch();
		waitUntil("city choice", () -> shadowOf(start).peekNextStartedActivity() != null);
		assertEquals(SelectCityScreen.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}
}
