package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.lorvilin.zwt.R;
import com.lorvilin.zwt.WelcomeActivity;
import com.lorvilin.zwt.entity.NewsInfo;
import com.lorvilin.zwt.ui.MainActivity;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Launcher, not a test: starts the stub server, runs WelcomeActivity under Robolectric the way
 * Android would, lets the fade and its delay run, follows into MainActivity and prints the column
 * tabs and the first tab's rows; the screen is written to target/main-screen.png.
 * Run: mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		StubServer.start(Integer.getInteger("zwt.stub.port", 18765));
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Intent next = null;
		for (int i = 0; i < 100 && next == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		System.out.println("WelcomeActivity finished: " + welcome.isFinishing() + ", next: " + next.getComponent().getShortClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		ListView list = null;
		for (int i = 0; i < 100 && (list == null || list.getCount() <= 3); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			View page = pager.getChildAt(0);
			list = page == null ? null : (ListView) page.findViewById(R.id.mListView);
		}
		System.out.println("Tabs:");
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			System.out.println("  " + pager.getAdapter().getPageTitle(i));
		}
		System.out.println("Rows of " + pager.getAdapter().getPageTitle(0) + ":");
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof NewsInfo) {
				System.out.println("  " + ((NewsInfo) item).getTitle() + "  " + ((NewsInfo) item).getTime());
			}
		}
		View decor = main.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: target/main-screen.png");
	}
}
