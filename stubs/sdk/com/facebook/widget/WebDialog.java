// Stand-in for com.facebook.widget.WebDialog of the Facebook Android SDK 3.x (not served by any
// registry). The real feed dialog shows Facebook's web page; this one is a plain Dialog listing the
// post (name, description, link and the 'to' friend) with "Publicar" and "Cancelar".
// Publicar POSTs the parameters to https://graph.facebook.com/<to or me>/feed with the session's
// access_token on a background thread; the listener gets the result on the main thread.
package com.facebook.widget;

import org.json.JSONObject;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.android.Util;

public class WebDialog extends Dialog {

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	public static class FeedDialogBuilder {

		private final Context context;
		private final Session session;
		private final Bundle parameters;
		private OnCompleteListener listener;

		public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
			this.context = context;
			this.session = session;
			this.parameters = parameters;
		}

		public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(context, session, parameters, listener);
		}
	}

	private final Session session;
	private final Bundle parameters;
	private final OnCompleteListener listener;

	private WebDialog(Context context, Session session, Bundle parameters, OnCompleteListener listener) {
		super(context);
		this.session = session;
		this.parameters = parameters;
		this.listener = listener;
		setTitle("Facebook");

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(20, 20, 20, 20);
		addLine(layout, parameters.getString("name"));
		addLine(layout, parameters.getString("description"));
		addLine(layout, parameters.getString("link"));
		String to = parameters.getString("to");
		if (to != null && to.length() > 0) {
			addLine(layout, "Para: " + to);
		}

		Button publish = new Button(context);
		publish.setText("Publicar");
		publish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				publish();
			}
		});
		layout.addView(publish);

		Button cancel = new Button(context);
		cancel.setText("Cancelar");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		layout.addView(cancel);

		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling reports a plain FacebookException here, while the SDK's WebDialog
				// reports a FacebookOperationCanceledException.
				WebDialog.this.listener.onComplete(null, new FacebookException("Cancelado"));
			}
		});
		setContentView(layout);
	}

	private static void addLine(LinearLayout layout, String text) {
		if (text != null && text.length() > 0) {
			TextView line = new TextView(layout.getContext());
			line.setText(text);
			layout.addView(line);
		}
	}

	private void publish() {
		String to = parameters.getString("to");
		final String path = (to == null || to.length() == 0 ? "me" : to) + "/feed";
		final Bundle params = new Bundle(parameters);
		if (session != null && session.getAccessToken() != null) {
			params.putString("access_token", session.getAccessToken());
		}
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				Bundle values = null;
				FacebookException error = null;
				try {
					JSONObject json = Util.parseJson(Util.openUrl(Util.GRAPH_BASE_URL + path, "POST", params));
					values = new Bundle();
					values.putString("post_id", json.getString("id"));
				} catch (Exception e) {
					error = new FacebookException(e.getMessage());
				}
				final Bundle result = values;
				final FacebookException failure = error;
				handler.post(new Runnable() {
					@Override
					public void run() {
						dismiss();
						listener.onComplete(result, failure);
					}
				});
			}
		}.start();
	}
}
