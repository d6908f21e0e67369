package com.selvebex.pregnantassistant.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.api.BaseMediaObject;
import com.sina.weibo.sdk.api.share.BaseRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start command's host (not a test; surefire leaves it out unless asked with -Dtest=AppStart). It
 * launches the app's launcher activity, or -Dactivity=<class name> (with -Daction=<action>), then follows
 * -Dsteps, a space-separated list of
 *   click:<view id>          clicks the shown view with that id
 *   tap:<word>               taps the shown control that shows that word (for controls without an id)
 *   type:<view id>=<text>    sets the text of an EditText
 *   date:<view id>=<y-M-d>   sets a DatePicker
 *   page:<view id>=<n>       turns a ViewPager to page n (from 0)
 *   item:<view id>=<n>       taps row n (from 0, header rows not counted) of a list, grid or RecyclerView
 *   pick:<file>              the device's picker or camera answers the app's last request with that picture
 *   back                     presses back (to a dialog or focusable popup on top; twice in a row: within the app's
 *                            double-back window)
 *   wait:<ms>                lets the app run that long
 *   link:<view id>=<url>     taps a link to url on the page shown in that web view
 *   alarms                   the alarm clock fires every alarm the app has set, earliest first
 * A view is looked for in the screen's shown windows, top-most first: its popups and dialogs, then its own.
 * For every screen it reaches it prints the activity's class and the visible texts of its windows ([id]
 * before the ones that take clicks) and saves a PNG of it under -Dscreens (default target/screens). After
 * each step it also prints the toasts, notifications and WeChat/Weibo requests that came since the last one,
 * and the screens of other apps that the app opened (a browser, the mail app) as "== the device's <action>".
 * The scripts that the app loads into its pages run (Pages).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	private final List<Activity> stack = new ArrayList<Activity>();

	private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<Activity, ActivityController<? extends Activity>>();

	/** The screen that started each screen for a result, and its request. */
	private final Map<Activity, Activity> callers = new HashMap<Activity, Activity>();

	private final Map<Activity, Intent> requests = new HashMap<Activity, Intent>();

	/** The app's last request for a result that the system answers (a picker, the camera), and its screen. */
	private Intent asked;

	private Activity asker;

	private int shot;

	private File screens;

	private int toasts, weChats, weibos;

	private final List<Notification> notified = new ArrayList<Notification>();

	private final Pages pages = new Pages();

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
		// the device's clock shows today (the framework's own clock starts at 1970 under Robolectric)
		android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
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
		settle(40);
		String[] steps = System.getProperty("steps", "").trim().split("\\s+");
		for (int i = 0; i < steps.length; i++) {
			if (steps[i].isEmpty()) {
				continue;
			}
			System.out.println("> " + steps[i]);
			act(steps[i]);
			// a back right after a back comes as a double press does, within the app's 2-second window
			settle(steps[i].equals("back") && i + 1 < steps.length && steps[i + 1].equals("back") ? 4 : 40);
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
		if (verb.equals("back") && asked != null) {
			// back in the picker or camera cancels it
			answer(Activity.RESULT_CANCELED, null);
		} else if (verb.equals("back")) {
			back();
		} else if (verb.equals("pick")) {
			// the device's picker (the picture's URI) or camera (the picture written to EXTRA_OUTPUT)
			if (asked == null) {
				throw new IllegalStateException("no request to the picker or camera is waiting");
			}
			File picture = new File(arg).getAbsoluteFile();
			if (MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.getAction())) {
				Uri output = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
				try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(output)) {
					Files.copy(picture.toPath(), out);
				}
				answer(Activity.RESULT_OK, null);
			} else {
				answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
			}
		} else if (verb.equals("wait")) {
			idle(Long.parseLong(arg));
		} else if (verb.equals("alarms")) {
			// the alarm clock reaches the time of each alarm set by now, and fires it
			ShadowAlarmManager clock = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
					.getSystemService(Context.ALARM_SERVICE));
			for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<ShadowAlarmManager.ScheduledAlarm>(
					clock.getScheduledAlarms())) {
				Intent fired = shadowOf(alarm.operation).getSavedIntent();
				System.out.println("   alarm " + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(alarm.triggerAtTime))
						+ ": " + fired.getAction() + " " + fired.getExtras());
				clock.fireAlarm(alarm);
			}
		} else if (verb.equals("tap")) {
			View control = showing(arg);
			if (control == null) {
				// not on the screen: a finger scrolls the screen's lists down to their ends (a footer row) first
				for (View window : windows(current())) {
					for (View view : tree(window)) {
						if (view instanceof AbsListView && view.isShown()) {
							((AbsListView) view).setSelection(((AbsListView) view).getCount() - 1);
						}
					}
				}
				idle(50);
				control = showing(arg);
			}
			if (control == null) {
				throw new IllegalArgumentException("no shown control shows " + arg + " on " + current().getClass().getName());
			}
			control.performClick();
		} else {
			View view = find(id);
			if (view == null) {
				throw new IllegalArgumentException("no shown view " + id + " on " + current().getClass().getName());
			}
			if (verb.equals("click")) {
				view.performClick();
			} else if (verb.equals("type")) {
				((TextView) view).setText(value);
			} else if (verb.equals("link")) {
				// a tap on a link of the page shown in that web view (pages' scripts don't run here)
				shadowOf((WebView) view).getWebViewClient().shouldOverrideUrlLoading((WebView) view, value);
			} else if (verb.equals("item")) {
				tapRow(view, Integer.parseInt(value));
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

	/** Back goes to the focused window: a dialog or focusable popup on top, else the screen. */
	private void back() {
		View top = windows(current()).get(0);
		if (top != current().getWindow().getDecorView() && (((WindowManager.LayoutParams) top.getLayoutParams()).flags
				& WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
			top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		} else {
			current().onBackPressed();
		}
	}

	/** The shown view with that id in the current screen's windows, top-most first. */
	private View find(String id) {
		int res = id(id);
		for (View window : windows(current())) {
			for (View view : tree(window)) {
				if (view.getId() == res && view.isShown()) {
					return view;
				}
			}
		}
		return null;
	}

	/** The shown windows of the activity, top-most first: its popups and dialogs, then its own. */
	private static List<View> windows(Activity activity) {
		List<View> windows = new ArrayList<View>();
		for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
			Context context = root.getContext();
			while (context instanceof ContextWrapper && !(context instanceof Activity)) {
				context = ((ContextWrapper) context).getBaseContext();
			}
			if (context == activity && root.isShown() && root != activity.getWindow().getDecorView()) {
				windows.add(0, root);
			}
		}
		windows.add(activity.getWindow().getDecorView());
		return windows;
	}

	/** The id of that name in the app's package, else in "android" (e.g. a ListActivity's list). */
	private int id(String name) {
		int id = current().getResources().getIdentifier(name, "id", current().getPackageName());
		return id != 0 ? id : current().getResources().getIdentifier(name, "id", "android");
	}

	/** Taps row n of a ListView, GridView, ExpandableListView or RecyclerView, scrolled into view. */
	private static void tapRow(View view, int n) throws InterruptedException {
		if (view instanceof RecyclerView) {
			RecyclerView list = (RecyclerView) view;
			if (list.findViewHolderForAdapterPosition(n) == null) {
				list.scrollToPosition(n);
				idle(50);
			}
			// a tap at the row's centre, which the row or its child there takes
			View row = list.findViewHolderForAdapterPosition(n).itemView;
			float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
			long now = SystemClock.uptimeMillis();
			list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
			list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
			return;
		}
		AdapterView<?> list = (AdapterView<?>) view;
		int position = n + (list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0);
		if (list.getChildAt(position - list.getFirstVisiblePosition()) == null) {
			list.setSelection(position);
			idle(50);
		}
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
				list.getItemIdAtPosition(position));
	}

	/** The app's request to the picker or camera answered: its result, then its screen resumes. */
	private void answer(int resultCode, Intent data) {
		shadowOf(asker).receiveResult(asked, resultCode, data);
		asked = null;
		if (!asker.isFinishing()) {
			controllers.get(asker).resume();
		}
	}

	/** The view and all views within it, each before its children. */
	private static List<View> tree(View view) {
		List<View> views = new ArrayList<View>();
		views.add(view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			views.addAll(tree(((ViewGroup) view).getChildAt(i)));
		}
		return views;
	}

	/**
	 * The shown control that shows that word in the current screen's windows, top-most first: the clickable view
	 * (not a list, whose rows item: taps) that holds a shown TextView with exactly that text.
	 */
	private View showing(String word) {
		for (View window : windows(current())) {
			for (View view : tree(window)) {
				if (view instanceof TextView && view.isShown() && word.equals(((TextView) view).getText().toString())) {
					while (view != null && (!view.isClickable() || view instanceof AdapterView)) {
						view = view.getParent() instanceof View ? (View) view.getParent() : null;
					}
					if (view != null) {
						return view;
					}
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
	private void settle(int quietSteps) throws Exception {
		List<Activity> shown = new ArrayList<Activity>();
		for (int quiet = 0; quiet < quietSteps && !stack.isEmpty(); quiet++) {
			idle(50);
			// the scripts that the app loaded into the screen's web views run (see Pages)
			for (View window : windows(current())) {
				for (View view : tree(window)) {
					if (view instanceof WebView) {
						pages.look((WebView) view);
					}
				}
			}
			ShadowActivity.IntentForResult next = shadowOf(current()).getNextStartedActivityForResult();
			if (next != null) {
				shadowOf(current()).getNextStartedActivity(); // the same start, in the list without request codes
			}
			Intent started = next == null ? null : next.intent;
			if (started != null && started.getComponent() != null) {
				Activity below = current();
				if (below.isFinishing()) {
					closing(below, shown);
				}
				start(started);
				if (next.requestCode >= 0) {
					callers.put(current(), below);
					requests.put(current(), started);
				}
				quiet = 0;
			} else if (started != null && next.requestCode < 0) {
				// another app's screen (the app has no activity for these intents); the device shows it
				System.out.println("== the device's " + started.getAction() + ": " + started.getData());
				quiet = 0;
			} else if (started != null) {
				// the system's picker or camera comes to the front; a pick: step answers it
				asked = started;
				asker = current();
				controllers.get(asker).pause();
				quiet = 0;
			} else if (current().isFinishing()) {
				closing(current(), shown);
				quiet = 0;
			}
		}
		if (stack.isEmpty()) {
			System.out.println("== the app closed");
		} else if (asked != null) {
			System.out.println("== the device's " + (MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.getAction())
					? "camera" : "picker") + " (" + asked.getAction() + "), for pick:<file>");
		} else {
			show(current());
		}
		news();
	}

	/** Prints what the app showed or sent outside its screens since the last step. */
	private void news() {
		List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		for (Toast toast : shown.subList(toasts, shown.size())) {
			System.out.println("   -- toast");
			if (toast.getView() != null) {
				print(toast.getView());
			} else {
				System.out.println("   " + ReflectionHelpers.getField(Shadow.extract(toast), "text"));
			}
		}
		toasts = shown.size();
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification notification : shadowOf(notifications).getAllNotifications()) {
			if (!notified.contains(notification)) {
				notified.add(notification);
				System.out.println("   -- notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
						+ ": " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
			}
		}
		for (BaseReq req : WXAPIFactory.sentRequests.subList(weChats, WXAPIFactory.sentRequests.size())) {
			if (req instanceof SendMessageToWX.Req) {
				SendMessageToWX.Req share = (SendMessageToWX.Req) req;
				System.out.println("   -- WeChat share, scene " + share.scene + ": " + share.message.title + " | "
						+ share.message.description + " | " + (share.message.mediaObject instanceof WXWebpageObject
								? ((WXWebpageObject) share.message.mediaObject).webpageUrl : share.message.mediaObject));
			} else {
				System.out.println("   -- WeChat " + req.getClass().getName().replaceAll(".*\\.", ""));
			}
		}
		weChats = WXAPIFactory.sentRequests.size();
		for (BaseRequest req : WeiboShareSDK.sentRequests.subList(weibos, WeiboShareSDK.sentRequests.size())) {
			SendMultiMessageToWeiboRequest post = (SendMultiMessageToWeiboRequest) req;
			BaseMediaObject media = post.multiMessage.mediaObject;
			System.out.println("   -- Weibo post: " + (post.multiMessage.textObject == null ? "" : post.multiMessage.textObject.text)
					+ (media == null ? "" : " | " + media.title + " | " + media.description + " | " + media.actionUrl));
		}
		weibos = WeiboShareSDK.sentRequests.size();
	}

	private void closing(Activity activity, List<Activity> shown) throws Exception {
		if (!shown.contains(activity)) {
			show(activity);
			shown.add(activity);
		}
		stack.remove(activity);
		Activity caller = callers.remove(activity);
		if (caller != null && stack.contains(caller)) {
			// its result reaches the screen that asked for it, before that one resumes
			shadowOf(caller).receiveResult(requests.remove(activity), shadowOf(activity).getResultCode(),
					shadowOf(activity).getResultIntent());
		}
		if (!stack.isEmpty() && !current().isFinishing()) {
			// the screen below comes back to the front
			controllers.get(current()).resume();
		}
	}

	private void show(Activity activity) throws Exception {
		System.out.println("== " + activity.getClass().getName());
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		List<View> windows = windows(activity);
		for (int i = windows.size() - 1; i >= 0; i--) {
			View window = windows.get(i);
			WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
			if (window != root) {
				System.out.println(params.type
						< WindowManager.LayoutParams.FIRST_SUB_WINDOW ? "   -- dialog" : "   -- popup");
			}
			print(window);
			// where the window manager puts it on the screen
			Rect at = new Rect();
			Gravity.apply(params.gravity, window.getWidth(), window.getHeight(), new Rect(0, 0, bitmap.getWidth(),
					bitmap.getHeight()), params.x, params.y, at);
			canvas.save();
			canvas.translate(at.left, at.top);
			window.draw(canvas);
			canvas.restore();
		}
		File file = new File(screens, String.format("%03d_%s.png", ++shot, activity.getClass().getSimpleName()));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("   (" + file + ")");
	}

	/** Prints the visible texts of a view (a window, or a toast's view that is not in one). */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = view.getId() > 0 && view.isClickable() ? "[" + idName(view) + "] " : "";
		CharSequence text = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
		if (text != null && text.length() > 0) {
			System.out.println("   " + id + text);
		} else if (!id.isEmpty()) {
			System.out.println("   " + id.trim());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	private static String idName(View view) {
		try {
			// the system's own ids (a dialog's buttons) as android:<name>
			return view.getResources().getResourceName(view.getId()).replaceAll("^android:id/", "android:").replaceAll(".*/", "");
		} catch (Exception e) {
			return String.valueOf(view.getId());
		}
	}
}
