package br.com.obnelia.carnauol;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import java.util.ArrayList;

/**
 * Host of one tab: shows its screens one at a time inside the tab and keeps a stack of their ids.
 * Back, or a child's finish(), goes back to the previous screen; at the first screen it leaves as
 * the tab would.
 */
public class TabGroupActivity extends ActivityGroup {

	private ArrayList<String> mIdList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mIdList == null)
			mIdList = new ArrayList<String>();
	}

	/**
	 * Shows the child inside this tab. An id already on the stack is restarted with the new intent
	 * and moved to the top, so it is never listed twice.
	 */
	public void startChildActivity(String id, Intent intent) {
		Window window = getLocalActivityManager().startActivity(id,
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		if (window != null) {
			mIdList.remove(id);
			mIdList.add(id);
			setContentView(window.getDecorView());
		}
	}

	/**
	 * A child's finish() lands here: the top child is dropped and the one below shown again. A child
	 * that is not on top is only dropped.
	 */
	@Override
	public void finishFromChild(Activity child) {
		LocalActivityManager manager = getLocalActivityManager();
		for (int i = mIdList.size() - 1; i >= 0; i--) {
			if (manager.getActivity(mIdList.get(i)) == child) {
				if (i == mIdList.size() - 1) {
					goBack();
				} else {
					manager.destroyActivity(mIdList.remove(i), true);
				}
				return;
			}
		}
		// a child no longer on the stack: nothing left to do
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	/**
	 * Back reaches this group before the shown child, so it is handled here for all of them.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled())
				onBackPressed();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	private void goBack() {
		int last = mIdList.size() - 1;
		if (last < 1) {
			// first screen of the tab: leave as the tab would
			finish();
			return;
		}
		LocalActivityManager manager = getLocalActivityManager();
		manager.destroyActivity(mIdList.remove(last), true);
		String previousId = mIdList.get(last - 1);
		Activity previous = manager.getActivity(previousId);
		// the same intent without CLEAR_TOP resumes the kept child instead of recreating it
		Intent intent = new Intent(previous.getIntent());
		intent.setFlags(intent.getFlags() & ~Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Window window = manager.startActivity(previousId, intent);
		setContentView(window.getDecorView());
	}
}
