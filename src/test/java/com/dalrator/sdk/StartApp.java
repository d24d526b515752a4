/*
 * Starts the replacement server on the port of the app's configured address and launches the home
 * activity. If the dalrator.key system property is set, it first stores that key and starts the
 * engine. It then runs the main looper for up to ten seconds, until the first module has rendered.
 * Finally it prints the key, the screen title and every visible text, and draws the window into a
 * PNG.
 */
package com.dalrator.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.stub.DalratorServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.net.URI;

/**
 * The README's start command: the replacement server on the address of the app's setting, then
 * the launcher activity; prints the first screen and saves target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		String address = RuntimeEnvironment.getApplication().getString(A.Y("R.string.dalrator_server_address"));
		// Only the port of the configured address is used, so the server listens where the app
		// will send its requests.
		DalratorServer server = new DalratorServer(URI.create(address).getPort(), null);
		server.start();
		String key = System.getProperty("dalrator.key");
		// An absent or empty property leaves the stored key and the engine untouched. Otherwise
		// the key is written before SpotLiveEngine.start, so the setting is already in place when
		// the engine starts.
		if (key != null && !key.isEmpty()) {
			MousekeTools.getAppSettingHandler().writeSetting("uni_key", key, "dalrator");
			SpotLiveEngine.start(RuntimeEnvironment.getApplication());
		}
		SpotliveTabBarRootActivity activity = Robolectric.buildActivity(SpotliveTabBarRootActivity.class).setup().get();
		View decor = activity.getWindow().getDecorView();
		// The loop ends either at this ten-second deadline or once the screen is ready. Reaching
		// the deadline is not a failure: the code still goes on to print and draw whatever is
		// shown.
		long end = System.currentTimeMillis() + 10000;
		// Ready means a module layout exists, has at least two children, and its currentLayout
		// holds at least one child. The null check comes first so the later calls never run on a
		// missing layout.
		while (System.currentTimeMillis() < end && (activity.getModuleLayout() == null || activity.getModuleLayout().getChildCount() < 2
				|| ((ViewGroup) activity.getModuleLayout().currentLayout).getChildCount() == 0)) {
			// Robolectric queues main-looper work until idle() runs it, and the sleep gives
			// background threads time to post their results.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// A last pause and idle picks up tasks posted just after the loop ended.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("App key: " + SpotLiveEngine.SecretKey);
		System.out.println("Screen: " + (activity.getModuleLayout() == null ? "(none)" : activity.getModuleLayout().getTitle()));
		for (String text : AppTestBase.texts(decor))
			if (!text.isEmpty())
				System.out.println("  " + text);
		// The size comes from the window laid out under the class's screen qualifiers.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		// Because the class uses GraphicsMode NATIVE, draw produces real pixels rather than an
		// empty bitmap.
		decor.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so the target directory must already
		// exist or the stream cannot open.
		try (FileOutputStream out = new FileOutputStream("target/home.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved target/home.png");
		server.stop();
	}
}
