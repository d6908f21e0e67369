/*
 * Pairs a Tools entry with its id and a display duration in milliseconds. getTopUtil builds the
 * list of pinned entries. setTopUtil replaces the static list, but the next getTopUtil call
 * overwrites it with a newly built one.
 */
package com.selvebex.pregnantassistant.date;

import com.selvebex.pregnantassistant.util.Constants;
import com.selvebex.pregnantassistant.util.Tools;

import java.util.ArrayList;

/**
 * 首页上置顶的工具及其显示时长
 */
public class TopNewUtil {
	/**
	 * All durations are milliseconds at 86,400,000 per day: 999 × 86,400,000 = 86,313,600,000. In
	 * the same way, 30 and 14 days give 2,592,000,000 and 1,209,600,000.
	 */
	private static final long DURATION_999DAY = 86313600000l;
	private static final long DURATION_30DAY = 2592000000l;
	private static final long DURATION_14DAY = 1209600000l;
	private static final long DURATION_7DAY = 7 * 86400000l;	

	int id;
	long timeDuration;
	Tools tools;
	
	private static ArrayList<TopNewUtil> topNewUtils = null;
	
	public static ArrayList<TopNewUtil> getTopUtil() {
			// Each call creates a new two-item list, so callers never share one, and whatever
			// setTopUtil stored is dropped.
			topNewUtils = new ArrayList<TopNewUtil>();
			// Each entry's id is copied from its own Tools object, so the two match unless setId
			// is called later.
			topNewUtils.add(new TopNewUtil(Constants.TOOLS_YUNMATUCAO.getId(), DURATION_999DAY, Constants.TOOLS_YUNMATUCAO));
			topNewUtils.add(new TopNewUtil(Constants.TOOLS_YUNMAKANKAN.getId(), DURATION_14DAY, Constants.TOOLS_YUNMAKANKAN));
		return topNewUtils;
	}
	public static void setTopUtil(ArrayList<TopNewUtil> utils) {
		topNewUtils = utils;
	}
	
	public TopNewUtil(){
		
	}
	public TopNewUtil(int id, long timeDuration, Tools tools) {
		super();
		this.id = id;
		this.timeDuration = timeDuration;
		this.tools = tools;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public long getTimeDuration() {
		return timeDuration;
	}
	public void setTimeDuration(long timeDuration) {
		this.timeDuration = timeDuration;
	}
	public Tools getTools() {
		return tools;
	}
	public void setTools(Tools tools) {
		this.tools = tools;
	}
	
}
