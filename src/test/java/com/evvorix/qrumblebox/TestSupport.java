package com.evvorix.qrumblebox;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evvorix.qrumblebox.dao.DAO;
import com.evvorix.qrumblebox.dbadapter.DBAdapter;
import com.evvorix.qrumblebox.utils.Preferences;
import com.evvorix.qrumblebox.utils.VolleySingleton;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What the tests share: the stand-in server, fresh singletons, and waiting for Volley. */
public final class TestSupport {

	private static String serverUrl;

	/** The app's singletons outlive a Robolectric test and would keep the previous test's state. */
	public static void resetSingletons() {
		try {
			for (Class<?> type : new Class<?>[] { DBAdapter.class, DAO.class, VolleySingleton.class,
					Preferences.class }) {
				Field instance = type.getDeclaredField("instance");
				instance.setAccessible(true);
				if (instance.get(null) instanceof DBAdapter)
					((DBAdapter) instance.get(null)).close();
				if (instance.get(null) instanceof VolleySingleton)
					((VolleySingleton) instance.get(null)).getRequestQueue().stop();
				instance.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Starts one stand-in server for the test JVM and points qrumblebox.server at it. */
	public static synchronized void startServer() throws Exception {
		resetSingletons();
		if (serverUrl != null)
			return;
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		final Process server = new ProcessBuilder(java, "stubs/server/QrumbleBoxServer.java", "0")
				.redirectErrorStream(true).start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		serverUrl = line.substring(line.indexOf("http://"));
		System.setProperty("qrumblebox.server", serverUrl);
	}

	/** Calls the server as another client would and gives its responseObject. */
	public static Object post(String call, String... namesAndValues) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < namesAndValues.length; i += 2)
			body.append(i == 0 ? "" : "&").append(namesAndValues[i]).append('=')
					.append(URLEncoder.encode(namesAndValues[i + 1], "UTF-8"));
		HttpURLConnection connection = (HttpURLConnection) new URL(
				serverUrl + "/QrumbleBoxServer/rest/service/" + call).openConnection();
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		StringBuilder answer = new StringBuilder();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
			for (String line; (line = in.readLine()) != null;)
				answer.append(line);
		}
		JSONObject response = new JSONObject(answer.toString());
		if (response.getInt("errorCode") != 0)
			throw new AssertionError(call + " refused: " + response.getString("errorMessage"));
		return response.get("responseObject");
	}

	/** A new user on the server, with a mobile number no other test uses. */
	private static long nextMobile = 9000000000L + (System.nanoTime() % 100000) * 1000;

	public static String[] newUser(String name) throws Exception {
		String mobile = String.valueOf(nextMobile++);
		return new String[] { (String) post("registerUserUpdated", "name", name, "mobile", mobile), name, mobile };
	}

	/** Makes this phone the given user's, as the registration leaves it. */
	public static void signIn(String[] user) {
		Context context = RuntimeEnvironment.getApplication();
		Preferences prefs = Preferences.getInstance();
		prefs.loadPreferences(context);
		prefs.userId = user[0];
		prefs.name = user[1];
		prefs.phoneNumber = user[2];
		prefs.isLoggedIn = true;
		prefs.isFirstLaunch = false;
		prefs.savePreferences(context);
	}

	/** Runs the main looper, where Volley answers, until the condition holds. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
		}
		fail("timed out");
	}

	/** Presses a button of the dialog shown last. */
	public static void answerDialog(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The visible text below a view, one line per TextView. */
	public static String textOf(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return "";
		if (view instanceof TextView)
			return ((TextView) view).getText() + "\n";
		StringBuilder text = new StringBuilder();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				text.append(textOf(((ViewGroup) view).getChildAt(i)));
		return text.toString();
	}

	/** The rows of a list as its adapter makes them. */
	public static List<View> rows(ListView list) {
		List<View> rows = new ArrayList<View>();
		if (list.getAdapter() != null)
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				rows.add(list.getAdapter().getView(i, null, list));
		return rows;
	}
}
