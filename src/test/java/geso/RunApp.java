/*
 * Replays a sign-in against replies stored in stubs/sample and saves a PNG of each screen it
 * reaches under target/screens. The login screen and the main screen are saved after picking route
 * 0 and customer 1.
 */
package geso;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import geso.activity.LoginActivity;
import geso.activity.MainActivity;
import geso.best.pdaichnhannew.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.SoapServer;

/**
 * The README's run: the server stand-in on stubs/sample, the app from LoginActivity, and a PNG of
 * each screen it reaches in target/screens/ (mvn -o test -Dtest=RunApp).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp extends AppTest {
	/**
	 * This override replaces AppTest's startServer completely. No temporary folder or default
	 * replies are written, and every answer comes from the files in stubs/sample.
	 */
	@Override
	public void startServer() throws Exception {
		server = new SoapServer(new File("stubs/sample"));
		startOnAppPort(server);
	}

	@Test
	public void run() throws Exception {
		shot(start(LoginActivity.class, new android.content.Intent()), "1-login");
		MainActivity main = loginAndPick(0, 1);
		shot(main, "2-main");
	}

	private static void shot(Activity a, String name) throws Exception {
		settle();
		View v = a.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size. Under w360dp-h640dp at xhdpi, twice the
		// base density, that is about 720 by 1280 pixels.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		// mkdirs creates any missing parent folders and does nothing if the folder already exists.
		new File("target/screens").mkdirs();
		try (FileOutputStream o = new FileOutputStream("target/screens/" + name + ".png")) {
			// PNG is lossless, so the quality argument has no effect here.
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
	}
}
