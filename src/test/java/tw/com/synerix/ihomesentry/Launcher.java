package tw.com.synerix.ihomesentry;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a phone would: the manifest's launcher activity, in Robolectric, with the stand-in gateway.
 * It lets the splash delay pass, follows the screen the splash starts, prints that screen's class and writes its
 * screenshot to target/. With -Ddev_uid=UID (and -Ddev_pwd=PASSWORD) that gateway is first saved, as if it had
 * been added before. Run: mvn -B test -Dtest=Launcher [-Ddev_uid=... -Ddev_pwd=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher extends AppTest {

	@Test
	public void start() throws Exception {
		// Without dev_uid, no gateway is saved and the app starts as if first installed.
		String uid = System.getProperty("dev_uid");
		if (uid != null)
			saveGateway(RuntimeEnvironment.getApplication(), uid, System.getProperty("dev_pwd", ""));
		Activity screen = startApp();
		// The extra time lets the screen connect and draw before the screenshot.
		run(3000);
		System.out.println("Started screen: " + screen.getClass().getName());
		View root = screen.getWindow().getDecorView();
		// createBitmap refuses a zero width or height, so the decor view must already be laid out.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// The target directory must already exist, as it does under Maven. Each screen class
		// overwrites its own file.
		File file = new File("target", "screen-" + screen.getClass().getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getPath());
	}
}
