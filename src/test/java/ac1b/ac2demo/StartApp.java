/*
 * Builds the launcher activity ac1d under Robolectric with native graphics and makes it visible.
 * It runs pending main-looper work, then draws the window's decor view into an ARGB bitmap. It
 * saves that bitmap as a PNG and prints the rows AppTestBase reads from the activity.
 */
package ac1b.ac2demo;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app's launcher under Robolectric, its host here: writes a picture of the screen to
 * target/ac1d.png and prints the rows on it. Run with mvn test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		ac1d a = Robolectric.buildActivity(ac1d.class).setup().visible().get();
		// Idling the main looper first means work that setup posted to the main thread has run
		// before the screen is drawn and its rows are read.
		shadowOf(Looper.getMainLooper()).idle();

		View screen = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream("target/ac1d.png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("ac1d shows:\n" + AppTestBase.rows(a) + "picture of the screen: target/ac1d.png");
	}
}
