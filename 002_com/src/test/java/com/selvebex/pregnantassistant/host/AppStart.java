package com.selvebex.pregnantassistant.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start command's host (not a test; surefire leaves it out unless asked with -Dtest=AppStart). It
 * launches the app's launcher activity, or -Dactivity=<class name> (with -Daction=<action>), then follows
 * -Dsteps, a space-separated list of
 *   click:<view id>          clicks the shown view with that id
 *   type:<view id>=<text>    sets the text of an EditText
 *   date:<view id>=<y-M-d>   sets a DatePicker
 *   page:<view id>=<n>       turns a ViewPager to page n (from 0)
 *   back                     presses back
 *   wait:<ms>                lets the app run that long
 *   link:<view id>=<url>     taps a link to url on the page shown in that web view
 * For every screen it reaches it prints the activity's class and its visible texts ([id] before the ones
 * that take clicks) and saves a PNG of it under -Dscreens (default target/screens).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	private final List<Activity> stack = new ArrayList<Activity>();

	private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<Activity, ActivityController<? extends Activity>>();

	private int shot;

	private File screens;

	@Test
	public void run() throws Exception {
		screens = new File(System.getProperty("screens", "target/screens"));
		screens.mkdirs();
		for (File old : screens.listFiles()) {
			old.delete();
		}
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		// WeChat is installed on this device (the forum's bind and the shares look for it)
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
		// every media source the app plays is a minute long and ready at once
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		String name = System.getProperty("activity", "");
		Intent intent;
		if (name.isEmpty()) {
			intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
		} else {
			intent = new Intent().setComponent(new ComponentName(pkg, name.startsWith(".") ? pkg + name : name));
			if (!System.getProperty("action", "").isEmpty()) {
				intent.setAction(System.getProperty("action"));
			}
		}
		start(intent);
		settle();
		for (String step : System.getProperty("steps", "").trim().split("\\s+")) {
			if (step.isEmpty()) {
				continue;
			}
			System.out.println("> " + step);
			act(step);
			settle();
		}
	}

	private Activity current() {
		return stack.get(stack.size() - 1);
	}

	private void start(Intent intent) throws Exception {
		// the app's declared services answer a bind with a fresh instance, as the system starts one
		PackageInfo app = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_SERVICES);
		for (ServiceInfo declared : app.services) {
			if (declared.name.startsWith(app.packageName)) {
				Service service = Robolectric.buildService(Class.forName(declared.name).asSubclass(Service.class)).create().get();
				shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
						new ComponentName(app.packageName, declared.name), service.onBind(new Intent()));
			}
		}
		Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		if (!stack.isEmpty()) {
			controllers.get(current()).pause();
		}
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(c, intent).setup();
		controllers.put(controller.get(), controller);
		stack.add(controller.get());
	}

	private void act(String step) throws Exception {
		int colon = step.indexOf(':');
		String verb = colon < 0 ? step : step.substring(0, colon);
		String arg = colon < 0 ? "" : step.substring(colon + 1);
		String value = arg.contains("=") ? arg.substring(arg.indexOf('=') + 1) : "";
		String id = arg.contains("=") ? arg.substring(0, arg.indexOf('=')) : arg;
		if (verb.equals("back")) {
			current().onBackPressed();
		} else if (verb.equals("wait")) {
			idle(Long.parseLong(arg));
		} else if (verb.equals("link")) {
			// a tap on a link of the page shown in that web view (pages' scripts don't run here)
			WebView web = (WebView) find(current().getWindow().getDecorView(), current().getResources()
					.getIdentifier(id, "id", current().getPackageName()));
			shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, value);
		} else {
			View view = find(current().getWindow().getDecorView(), current().getResources()
					.getIdentifier(id, "id", current().getPackageName()));
			if (view == null) {
				throw new IllegalArgumentException("no shown view " + id + " on " + current().getClass().getName());
			}
			if (verb.equals("click")) {
				view.performClick();
			} else if (verb.equals("type")) {
				((TextView) view).setText(value);
			} else if (verb.equals("page")) {
				((ViewPager) view).setCurrentItem(Integer.parseInt(value));
			} else if (verb.equals("date")) {
				String[] ymd = value.split("-");
				((DatePicker) view).updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1,
						Integer.parseInt(ymd[2]));
			} else {
				throw new IllegalArgumentException("unknown step " + step);
			}
		}
	}

	/** The shown view with that id (a hidden one with the same id does not count). */
	private static View find(View view, int id) {
		if (view.getId() == id && view.isShown()) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void idle(long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}

	/**
	 * Lets the app run, follows the screens it opens or closes, and shows the screen it rests on (and any
	 * screen that closed before that without having been shown since the last step).
	 */
	private void settle() throws Exception {
		List<Activity> shown = new ArrayList<Activity>();
		for (int quiet = 0; quiet < 40 && !stack.isEmpty(); quiet++) {
			idle(50);
			Intent started = shadowOf(current()).getNextStartedActivity();
			if (started == null) {
				started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
			if (started != null && started.getComponent() != null) {
				Activity below = current();
				if (below.isFinishing()) {
					closing(below, shown);
				}
				start(started);
				quiet = 0;
			} else if (current().isFinishing()) {
				closing(current(), shown);
				quiet = 0;
			}
		}
		if (stack.isEmpty()) {
			System.out.println("== the app closed");
		} else {
			show(current());
		}
	}

	private void closing(Activity activity, List<Activity> shown) throws Exception {
		if (!shown.contains(activity)) {
			show(activity);
			shown.add(activity);
		}
		stack.remove(activity);
		if (!stack.isEmpty() && !current().isFinishing()) {
			// the screen below comes back to the front
			controllers.get(current()).resume();
		}
	}

	private void show(Activity activity) throws Exception {
		System.out.println("== " + activity.getClass().getName());
		View root = activity.getWindow().getDecorView();
		print(activity, root);
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File(screens, String.format("%03d_%s.png", ++shot, activity.getClass().getSimpleName()));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("   (" + file + ")");
	}

	private static void print(Activity activity, View view) {
		if (!view.isShown()) {
			return;
		}
		String id = view.getId() > 0 && view.isClickable() ? "[" + idName(activity, view.getId()) + "] " : "";
		CharSequence text = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
		if (text != null && text.length() > 0) {
			System.out.println("   " + id + text);
		} else if (!id.isEmpty()) {
			System.out.println("   " + id.trim());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(activity, ((ViewGroup) view).getChildAt(i));
			}
		}
	}

	private static String idName(Activity activity, int id) {
		try {
			return activity.getResources().getResourceEntryName(id);
		} catch (Exception e) {
			return String.valueOf(id);
		}
	}
}
