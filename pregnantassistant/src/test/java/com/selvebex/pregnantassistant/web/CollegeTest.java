package com.selvebex.pregnantassistant.web;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvebex.openwebview.OWWebView;
import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.mainmenu.MainMenuActivity;
import com.selvebex.pregnantassistant.music.CollegeFragment;
import com.selvebex.pregnantassistant.music.MusicActivity;
import com.selvebex.pregnantassistant.util.HttpUtils;
import com.selvebex.pregnantassistant.views.XRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The college tab shows the course page from the server; a course link there opens the course player. */
@RunWith(RobolectricTestRunner.class)
public class CollegeTest {

	@Test
	public void collegeTabShowsTheCoursePageWhoseLinkOpensTheCourse() throws Exception {
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		menu.findViewById(R.id.main_menu_tab_college).performClick();
		// The tab click commits the fragment through the main looper; idling runs that so
		// findFragmentById finds the fragment.
		shadowOf(Looper.getMainLooper()).idle();
		CollegeFragment college = (CollegeFragment) menu.getSupportFragmentManager().findFragmentById(R.id.main_menu_content);
		RecyclerView list = ((XRecyclerView) college.getView().findViewById(R.id.college_list)).getRecyclerView();
		// Without a measure and layout pass the RecyclerView creates no children, and
		// getChildAt(0) would be null.
		list.measure(1080, 1920);
		list.layout(0, 0, 1080, 1920);
		OWWebView web = list.getChildAt(0).findViewById(R.id.discovery_webview);
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals("http://www.app-site.example/course", url);
		assertEquals("adding", web.getScheme());
		// The app appends its own marker to the web view's default user agent string, so only the
		// contained part is checked.
		assertTrue(web.getSettings().getUserAgentString().contains(" PregnantAssistant/"));

		// the page's first course link, as its script hands it to the app
		Matcher link = Pattern.compile("href=\"(adding://putPage[^\"]*)\"").matcher(HttpUtils.httpGetS(url, menu));
		assertTrue(link.find());
		((OWWebView.MyJavaScriptInterface) shadowOf(web).getJavascriptInterface("HTMLOUT"))
				.pugPageAndPerformActivity(link.group(1), "adding://performActivity?name=openReplay&callback=null");
		// The JavaScript interface call posts its work, so the looper must idle before the started
		// activity can be read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent course = shadowOf(menu).getNextStartedActivity();
		assertEquals(MusicActivity.class.getName(), course.getComponent().getClassName());
		// The expected replay id is the one carried in the page's first course link.
		assertEquals("100338", course.getStringExtra("replayId"));
	}

	@Test
	public void collegeTabOfflineShowsTheNetworkErrorToTapAgain() {
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		// With a null active network the connectivity check reports offline before the tab is
		// opened.
		shadowOf((ConnectivityManager) menu.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		menu.findViewById(R.id.main_menu_tab_college).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View list = menu.findViewById(R.id.college_list);
		ImageView icon = list.findViewById(R.id.recycler_view_empty_iv);
		assertEquals(R.drawable.ymkk_network_error, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertEquals(menu.getString(R.string.ymkk_norecord_try_again),
				((TextView) list.findViewById(R.id.recycler_view_empty_tv)).getText().toString());
	}
}
