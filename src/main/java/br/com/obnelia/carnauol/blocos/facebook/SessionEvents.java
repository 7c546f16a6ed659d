package br.com.obnelia.carnauol.blocos.facebook;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the screens how a Facebook sign-in ended. A screen adds its listener right before
 * FacebookConnector.login(); each listener hears one sign-in outcome and is then dropped, so a
 * finished screen is not called again by a later sign-in. Called on the main thread.
 */
public class SessionEvents {

	private static final List<AuthListener> authListeners = new ArrayList<AuthListener>();

	public interface AuthListener {
		void onAuthSucceed();

		void onAuthFail(String error);
	}

	public static void addAuthListener(AuthListener listener) {
		authListeners.add(listener);
	}

	public static void onLoginSuccess() {
		for (AuthListener listener : takeAuthListeners()) {
			listener.onAuthSucceed();
		}
	}

	public static void onLoginError(String error) {
		for (AuthListener listener : takeAuthListeners()) {
			listener.onAuthFail(error);
		}
	}

	/** Nothing in the app listens for logout; the events are only announced. */
	public static void onLogoutBegin() {
	}

	public static void onLogoutFinish() {
	}

	private static List<AuthListener> takeAuthListeners() {
		List<AuthListener> listeners = new ArrayList<AuthListener>(authListeners);
		authListeners.clear();
		return listeners;
	}
}
