/*
 * Starts the app through its launch intent and checks the first screen. With no session it shows
 * both entry images, and with a stored session and user id it moves on to the city choice by
 * itself.
 */
package br.com.obnelia.carnauol;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import org.junit.Test;

/** J1: the app starts at its launcher activity; also the README's start command. */
public class LaunchAppTest extends AppTest {

	@Test
	public void startScreenShowsLoginButtonAndWithoutFacebookImage() {
		Activity start = launchApp();
		View login = start.findViewById(R.id.imgBtn_FbLogin);
		View withoutFb = start.findViewById(R.id.imageView_withoutfb);
		assertEquals(View.VISIBLE, login.getVisibility());
		assertEquals(View.VISIBLE, withoutFb.getVisibility());
		System.out.println("App started: " + start.getClass().getSimpleName() + " shows the Facebook login button and the 'without Facebook' image");
	}

	@Test
	public void storedSessionAndUserGoStraightToCityChoice() {
		signIn();
		Activity start = launchApp();
		// The start-up work runs in the background, so the test polls for the next started
		// activity. Peeking leaves that activity in the queue for the assertion below.
		waitUntil("city choice", () -> shadowOf(start).peekNextStartedActivity() != null);
		assertEquals(SelectCityScreen.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}
}
