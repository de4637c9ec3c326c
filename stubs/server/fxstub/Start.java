// The start: does the host's part for the app, with Robolectric as the Android host. It starts the
// replacement server, points the app's hosts at it (http.proxyHost/http.proxyPort), then launches
// the app as a launcher does (the manifest's Application, WelcomActivity from its MAIN/LAUNCHER
// intent), lets the splash hand over to MainActivity and prints what the home screen shows.
// Run with stubs/start [port]. It is not one of the tests.
package fxstub;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.talvozo.fx.R;
import com.talvozo.fx.app.AppContext;
import com.talvozo.fx.view.MainActivity;
import com.talvozo.fx.view.WelcomActivity;

import java.io.FileOutputStream;
import java.io.FileDescriptor;
import java.io.PrintStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

public class Start {

	public static void main(String[] args) throws Exception {
		ShopServer server = ShopServer.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		System.out.println("replacement server on 127.0.0.1:" + server.port());
		Result result = new JUnitCore().run(Launcher.class);
		result.getFailures().forEach(f -> System.out.println(f.getTrace()));
		server.stop();
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Launcher {

		@Test
		public void launch() throws Exception {
			PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
			AppContext app = (AppContext) RuntimeEnvironment.getApplication();
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			WelcomActivity welcome = Robolectric.buildActivity(WelcomActivity.class, launch).setup().get();
			waitUntil(() -> app.bannerList != null);
			ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
			Intent next = shadowOf(welcome).getNextStartedActivity();
			MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
			GridView draws = (GridView) main.findViewById(R.id.home_lottery_gridView);
			GridView goods = (GridView) main.findViewById(R.id.good_gridView);
			waitUntil(() -> draws.getAdapter() != null && goods.getAdapter() != null);
			out.println("home screen:");
			out.println("  banners: " + app.bannerList.getBannerCount());
			out.println("  latest draws:");
			for (int i = 0; i < draws.getAdapter().getCount(); i++) {
				View row = draws.getAdapter().getView(i, null, draws);
				out.println("    " + text(row, R.id.tv_lottery1_name1) + "  " + text(row, R.id.textView1));
			}
			out.println("  goods:");
			for (int i = 0; i < goods.getAdapter().getCount(); i++) {
				View row = goods.getAdapter().getView(i, null, goods);
				out.println("    " + text(row, R.id.tv_good_title) + "  " + text(row, R.id.tv_good_total) + "  "
						+ text(row, R.id.tv_good_surplus));
			}
		}

		private static String text(View row, int id) {
			return ((TextView) row.findViewById(id)).getText().toString();
		}

		private static void waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
			for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
		}
	}
}
