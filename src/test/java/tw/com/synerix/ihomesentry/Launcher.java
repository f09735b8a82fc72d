package tw.com.synerix.ihomesentry;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.tutk.widget.DatabaseManager;
import com.tutk.widget.SharedPreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as a phone would: the manifest's launcher activity, in Robolectric, with the stand-in gateway.
 * It lets the splash delay pass, follows the screen the splash starts, prints that screen's class and writes its
 * screenshot to target/. With -Ddev_uid=UID (and -Ddev_pwd=PASSWORD) that gateway is first saved, as if it had
 * been added before. Run: mvn -B test -Dtest=Launcher [-Ddev_uid=... -Ddev_pwd=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void start() throws Exception {
		Activity app = Robolectric.setupActivity(Activity.class);
		String uid = System.getProperty("dev_uid");
		if (uid != null) {
			String password = System.getProperty("dev_pwd", "");
			new DatabaseManager(app).addDevice("Gateway", uid, password, -1, 0);
			SharedPreferencesManager.getInstance().setDeviceUID(app, uid);
			SharedPreferencesManager.getInstance().setDevicePassWord(app, password);
			SharedPreferencesManager.getInstance().setDeviceNickName(app, "Gateway");
		}
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class), launch).setup().get();
		run(3000);
		Intent next = shadowOf(splash).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
				.asSubclass(Activity.class), next).setup().get();
		run(3000);
		System.out.println("Started screen: " + screen.getClass().getName());
		View root = screen.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File file = new File("target", "screen-" + screen.getClass().getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getPath());
	}

	/** Lets the main looper and the gateway's threads run for about that many milliseconds. */
	private static void run(long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
	}
}
