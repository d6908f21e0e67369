package com.selvebex.pregnantassistant;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;
import android.content.Context;

import com.selvebex.pregnantassistant.util.HttpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void serverAnswers() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		assertEquals("3", new HttpUtils().httpGet("http://api.mama-assistant.example/pregnantAssistant/content/get_published_count?lastTime=0", c).getString("count"));
		assertEquals("{\"count\":\"3\"}", HttpUtils.httpGetS("https://api.forum.example/pregnantAssistant/content/get_published_count?lastTime=0", c));
	}
}
