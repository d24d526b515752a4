/*
 * Gives every app test a fresh start: before each test it clears static state left by the previous
 * one, starts a new DalratorServer and points DalratorConfSetting.ServerAddress at it, and after
 * the test it stops that server. Subclasses drive screens through Robolectric's paused main
 * looper. pause moves its clock past the tap window, next and nextController build the activity a
 * screen started, and waitFor polls until asynchronous answers have arrived. ask, askBytes and
 * options call the same server over HTTP under a tenant key, and texts flattens a view tree into
 * its visible strings for assertions.
 */
package com.dalrator.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.alipay.Fiap;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.PostErrLog;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.PreferenceUtil;
import com.dalrator.sdk.ui.module.task.GetCurrentHostTask;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;
import com.dalrator.stub.DalratorServer;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Starts the replacement server for each test and points the app's server setting at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * Created anew in startServer and stopped in stopServer, so no test sees another test's data;
	 * subclasses read its baseUrl and the orders, bids and applications it stores.
	 */
	protected DalratorServer server;

	@Before
	public void startServer() throws Exception {
		// each test is a fresh start of the app, but its statics outlive a test: the last counted
		// click (the clock starts anew), the host probe's preferences and the crash folder (each
		// test has its own external storage)
		reset(AvoidDoubleClick.class, "lastClick", -1000L);
		reset(GetCurrentHostTask.class, "preferences", null);
		reset(PreferenceUtil.class, "preferences", null);
		DalratorLoginAdapter.saveCookiesOnWebview("");
		// the pay stand-ins answer unpaid again and hold no earlier request
		Fiap.nextAnswer = Fiap.failed;
		Fiap.lastOrderNumber = null;
		Fiap.lastAmount = 0;
		WXAPIFactory.lastRequest = null;
		WXAPIFactory.lastAppId = null;
		reset(PostErrLog.class, "crashLogDir", new File(Environment.getExternalStorageDirectory(), "dalrator/dalratorCrash").getPath());
		// The server is started only after every static is reset, and ServerAddress is set last,
		// before any screen is built, so the first request of the test already reaches this
		// server.
		server = new DalratorServer(0, null);
		server.start();
		DalratorConfSetting.ServerAddress = server.baseUrl();
	}

	/**
	 * Writes a static field through reflection so that private statics can be cleared.
	 * getDeclaredField only sees fields declared on owner itself, so a renamed or inherited field
	 * throws NoSuchFieldException and fails setup for every test.
	 */
	private static void reset(Class<?> owner, String name, Object value) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Runs the app under another tenant's key, as the app's switch leaves it. */
	protected void useKey(String key) {
		// Stores the key under the setting the app reads, then restarts the engine so it takes the
		// key up.
		MousekeTools.getAppSettingHandler().writeSetting("uni_key", key, "dalrator");
		SpotLiveEngine.start(RuntimeEnvironment.getApplication());
		// Set again after the restart, so whatever the engine wrote there, requests still go to
		// this test's server.
		DalratorConfSetting.ServerAddress = server.baseUrl();
	}

	/** A user's next tap comes later than half a second after the last. */
	protected static void pause() {
		// Advances the main looper's clock by one second and runs every posted task that falls due
		// in that time, so the next performClick counts as a new tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Builds and sets up the screen the activity started last. */
	static UIViewAcitivity next(Activity from) {
		return nextController(from).get();
	}

	/** The same, with its controller, for a test that pauses, resumes or ends the screen. */
	static ActivityController<UIViewAcitivity> nextController(Activity from) {
		// getNextStartedActivity consumes the recorded intent, so a second call for one start
		// returns the following start or null. setup runs create, start and resume before the
		// activity is returned.
		return Robolectric.buildActivity(UIViewAcitivity.class, shadowOf(from).getNextStartedActivity()).setup();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Runs the main looper until the condition holds, for at most ten seconds.
	 */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline uses the wall clock, not the looper clock, because the server answers on
		// its own threads. Each round first drains the main looper so posted callbacks run before
		// the check. A condition that throws ends the wait with that exception.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	/** What the server answers a request of the tenant's app (a POST when there is a body). */
	protected String ask(String key, String path, String body) throws Exception {
		return new String(askBytes(key, path, body), StandardCharsets.UTF_8);
	}

	protected byte[] askBytes(String key, String path, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
		// The tenant key travels in the Aysecret header. Without a body the request stays a GET;
		// setDoOutput makes HttpURLConnection send a POST.
		c.setRequestProperty("Aysecret", key);
		if (body != null) {
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		// getInputStream throws an IOException on an error status, so a failing answer fails the
		// test instead of returning an error body.
		try (InputStream in = c.getInputStream()) {
			return in.readAllBytes();
		}
	}

	/** The options the catalog (/zapp/isupdate) answers a request of the tenant's app. */
	protected JSONArray options(String key, String request) throws Exception {
		// Returns null if the answer has no options key, and parseObject fails if the answer is
		// not a JSON object.
		return JSON.parseObject(ask(key, "/zapp/isupdate", request)).getJSONArray("options");
	}

	protected static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// Buttons and EditTexts count because they are TextViews. Only each TextView's own
		// visibility is checked, so the visible TextViews inside a hidden ViewGroup are still
		// collected.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
	}
}
