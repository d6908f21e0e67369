/*
 * Holds the app's fixed lookup tables as public static arrays: fetal pictures by week, per-day
 * baby size figures, the tool bar's tools and their stage lists, the check-up calendar's texts and
 * the hospital bag's item lists. The static block fills BABYINFOS once, at class load, by
 * interpolating the week tables. Java runs static initializers in textual order, so the week
 * tables must stay declared above that block. The tool ids are the keys CommonUtil.toolsClick
 * looks up, and the bag lists follow the type order of CommonUtil.getDcbTypeString.
 */
package com.selvebex.pregnantassistant.util;

import com.selvebex.pregnantassistant.R;

import java.util.Locale;

/** The app's fixed tables: fetal pictures and sizes by day, and the tools of the home's tool bar. */
public class Constants {

	/** Fetal development picture of each week, 0 to 39. */
	public static int[] FAYUTU = {
			R.drawable.fayutu_1, R.drawable.fayutu_2, R.drawable.fayutu_3, R.drawable.fayutu_4, R.drawable.fayutu_5,
			R.drawable.fayutu_6, R.drawable.fayutu_7, R.drawable.fayutu_8, R.drawable.fayutu_9, R.drawable.fayutu_10,
			R.drawable.fayutu_11, R.drawable.fayutu_12, R.drawable.fayutu_13, R.drawable.fayutu_14,
			R.drawable.fayutu_15, R.drawable.fayutu_16, R.drawable.fayutu_17, R.drawable.fayutu_18,
			R.drawable.fayutu_19, R.drawable.fayutu_20, R.drawable.fayutu_21, R.drawable.fayutu_22,
			R.drawable.fayutu_23, R.drawable.fayutu_24, R.drawable.fayutu_25, R.drawable.fayutu_26,
			R.drawable.fayutu_27, R.drawable.fayutu_28, R.drawable.fayutu_29, R.drawable.fayutu_30,
			R.drawable.fayutu_31, R.drawable.fayutu_32, R.drawable.fayutu_33, R.drawable.fayutu_34,
			R.drawable.fayutu_35, R.drawable.fayutu_36, R.drawable.fayutu_37, R.drawable.fayutu_38,
			R.drawable.fayutu_39, R.drawable.fayutu_40 };

	/**
	 * Crown-rump (to week 19) and crown-heel (from week 20) length in cm, and weight in g, at the start of
	 * weeks 0 to 40; the days between are interpolated.
	 */
	private static final double[] WEEK_HEIGHT = { 0, 0, 0, 0, 0.1, 0.2, 0.4, 1.0, 1.6, 2.3, 3.1, 4.1, 5.4, 7.4, 8.7,
			10.1, 11.6, 13.0, 14.2, 15.3, 25.6, 26.7, 27.8, 28.9, 30.0, 34.6, 35.6, 36.6, 37.6, 38.6, 39.9, 41.1, 42.4,
			43.7, 45.0, 46.2, 47.4, 48.6, 49.8, 50.7, 51.6 };

	/**
	 * Grams, in 41 entries like WEEK_HEIGHT; entry 40 is read only as the upper end when the days
	 * of week 39 are interpolated.
	 */
	private static final double[] WEEK_WEIGHT = { 0, 0, 0, 0, 0, 0, 0, 1, 1, 2, 4, 7, 14, 23, 43, 70, 100, 140, 190,
			240, 300, 360, 430, 501, 600, 660, 760, 875, 1005, 1153, 1319, 1502, 1702, 1918, 2146, 2383, 2622, 2859,
			3083, 3288, 3400 };

	/** What the baby is as big as, week 0 to 39. */
	private static final String[] WEEK_SHAPE = { "一粒种子", "一粒种子", "一粒种子", "一个针尖", "一颗罂粟籽", "一粒芝麻",
			"一颗扁豆", "一颗蓝莓", "一颗覆盆子", "一颗葡萄", "一个金桔", "一个无花果", "一个青柠", "一个豌豆荚", "一个柠檬", "一个苹果",
			"一个牛油果", "一个石榴", "一个甜椒", "一个西红柿", "一根香蕉", "一根胡萝卜", "一个木瓜", "一个葡萄柚", "一根玉米", "一棵花椰菜",
			"一棵生菜", "一棵卷心菜", "一个茄子", "一个小南瓜", "一根黄瓜", "一个菠萝", "一个哈密瓜", "一个榴莲", "一个甜瓜", "一个椰子",
			"一棵罗马生菜", "一个冬瓜", "一个大南瓜", "一个西瓜" };

	/** The 280 days of the pregnancy, by day index 0 to 279: {height cm, weight g, size text}. */
	public static String[][] BABYINFOS = new String[280][];

	static {
		// Day index 279 gives week 39, and week + 1 then reads entry 40, which is why the week
		// tables hold 41 entries while WEEK_SHAPE, read only at week, holds 40.
		for (int day = 0; day < 280; day++) {
			int week = day / 7;
			// Fraction of the way through the week, from 0 to 6/7; the first day of each week
			// takes that week's own figures exactly.
			double f = (day % 7) / 7.0;
			// Linear step between this week's start and the next, e.g. day 100: week 14, f = 2/7,
			// height 8.7 + (10.1 - 8.7) × 2/7 = 9.1 cm. The days of week 19 rise from 15.3 toward
			// week 20's crown-heel figure of 25.6.
			double height = WEEK_HEIGHT[week] + (WEEK_HEIGHT[week + 1] - WEEK_HEIGHT[week]) * f;
			// Same step for weight: day 100 gives 43 + (70 - 43) × 2/7 ≈ 50.7 g, which is rounded
			// to 51 below.
			double weight = WEEK_WEIGHT[week] + (WEEK_WEIGHT[week + 1] - WEEK_WEIGHT[week]) * f;
			// Stored as text: height with one decimal under Locale.US so the separator is always a
			// dot, weight as a whole number, then the week's size phrase; day 100 yields {"9.1",
			// "51", "宝宝跟一个柠檬一样大"}.
			BABYINFOS[day] = new String[] { String.format(Locale.US, "%.1f", height), String.valueOf(Math.round(weight)),
					"宝宝跟" + WEEK_SHAPE[week] + "一样大" };
		}
	}

	/**
	 * Tool ids 100001 to 100023 are the keys CommonUtil.toolsClick matches to pick a screen; for
	 * 100011 it also adds the current week as the "week" extra.
	 */
	public static Tools TOOLS_HCG = new Tools(100001, R.drawable.tool_hcg, 1, R.string.tool_hcg_tv);
	public static Tools TOOLS_YUNTONG = new Tools(100002, R.drawable.tool_yuntong, 1, R.string.tool_yuntong_tv);
	public static Tools TOOLS_YUNMARIJI = new Tools(100003, R.drawable.tool_yunmariji, 1, R.string.tool_yunmariji_tv);
	public static Tools TOOLS_DAICHANBAO = new Tools(100004, R.drawable.tool_daichanbao, 1, R.string.tool_daichanbao_tv);
	public static Tools TOOLS_CHANJIAN = new Tools(100005, R.drawable.tool_chanjian, 1, R.string.tool_chanjian_tv);
	public static Tools TOOLS_TAIERTIZHONG = new Tools(100006, R.drawable.tool_taiertizhong, 1, R.string.tool_taiertizhong_tv);
	public static Tools TOOLS_BUNENGCHI = new Tools(100007, R.drawable.tool_bunengchi, 1, R.string.tool_bunengchi_tv);
	public static Tools TOOLS_BCHAODAN = new Tools(100008, R.drawable.tool_bchaodan, 1, R.string.tool_bchaodan_tv);
	public static Tools TOOLS_YUNQITIZHONG = new Tools(100009, R.drawable.tool_yunqitizhong, 1, R.string.tool_yunqitizhong_tv);
	public static Tools TOOLS_GONGSUO = new Tools(100010, R.drawable.tool_gongsuo, 1, R.string.tool_gongsuo_tv);
	public static Tools TOOLS_TAIERFAYUTU = new Tools(100011, R.drawable.tool_taierfayutu, 1, R.string.tool_taierfayutu_tv);
	public static Tools TOOLS_TAIERFAYUPINGCE = new Tools(100012, R.drawable.tool_taierfayupingce, 1, R.string.tool_taierfayupingce_tv);
	public static Tools TOOLS_DUXINGJILU = new Tools(100013, R.drawable.tool_duxingjilu, 1, R.string.tool_duxingjilu_tv);
	public static Tools TOOLS_ZUOYUEZI = new Tools(100014, R.drawable.tool_zuoyuezi, 1, R.string.tool_zuoyuezi_tv);
	public static Tools TOOLS_TAIDONG = new Tools(100015, R.drawable.tool_taidong, 1, R.string.tool_taidong_tv);
	public static Tools TOOLS_YUNQIJISUANQI = new Tools(100016, R.drawable.tool_yunqijisuanqi, 1, R.string.tool_yunqijisuanqi_tv);
	public static Tools TOOLS_SHENGNANSHENGNV = new Tools(100017, R.drawable.tool_shengnanshengnv, 1, R.string.tool_shengnanshengnv_tv);
	public static Tools TOOLS_TANGSHAICHA = new Tools(100018, R.drawable.tool_tangshaicha, 1, R.string.tool_tangshaicha_tv);
	public static Tools TOOLS_TAIMENG = new Tools(100019, R.drawable.tool_taimeng, 1, R.string.tool_taimeng_tv);
	/**
	 * No row of CommonUtil's tool table has 100020, so toolsClick starts no screen for this tool,
	 * and none of the four stage lists below includes it.
	 */
	public static Tools TOOLS_RENGNIAOBU = new Tools(100020, R.drawable.tool_rengniaobu, 1, R.string.tool_rengniaobu_tv);
	public static Tools TOOLS_CHANJIANDANGAN = new Tools(100021, R.drawable.tool_chanjiandangan, 1, R.string.tool_chanjiandangan_tv);
	public static Tools TOOLS_YUNMATUCAO = new Tools(100022, R.drawable.tool_yunmatucao, 1, R.string.tool_yunmatucao_tv);
	public static Tools TOOLS_YUNMAKANKAN = new Tools(100023, R.drawable.tool_yunmakankan, 1, R.string.tool_yunmakankan_tv);

	/** The tool bar's recommendations by stage: before week 12, weeks 12-19, 20-27, from week 28. */
	public static Tools[] FIRST_TOOLS = { TOOLS_HCG, TOOLS_YUNTONG, TOOLS_CHANJIAN, TOOLS_BUNENGCHI, TOOLS_YUNMARIJI,
			TOOLS_TAIERFAYUTU, TOOLS_YUNQIJISUANQI };

	/**
	 * Seven tools per stage; the lists hold references to the same Tools objects, and
	 * TOOLS_CHANJIAN and TOOLS_TAIERFAYUTU appear in all four.
	 */
	public static Tools[] SECOND_TOOLS = { TOOLS_TANGSHAICHA, TOOLS_CHANJIAN, TOOLS_BCHAODAN, TOOLS_YUNQITIZHONG,
			TOOLS_BUNENGCHI, TOOLS_TAIERFAYUTU, TOOLS_DUXINGJILU };

	public static Tools[] THIRD_TOOLS = { TOOLS_TAIERTIZHONG, TOOLS_BCHAODAN, TOOLS_CHANJIAN, TOOLS_TAIDONG,
			TOOLS_YUNQITIZHONG, TOOLS_TAIERFAYUPINGCE, TOOLS_TAIERFAYUTU };

	/**
	 * From week 28 on; TOOLS_GONGSUO, TOOLS_DAICHANBAO and TOOLS_ZUOYUEZI appear only in this
	 * list.
	 */
	public static Tools[] FOURTH_TOOLS = { TOOLS_TAIDONG, TOOLS_GONGSUO, TOOLS_DAICHANBAO, TOOLS_CHANJIAN,
			TOOLS_TAIERTIZHONG, TOOLS_ZUOYUEZI, TOOLS_TAIERFAYUTU };

	/**
	 * The 11 check-ups of the check-up calendar, CJRL_ACTION_1WEEK to 11WEEK: {when, its text, what is
	 * checked, its text, what to mind, its text}.
	 */
	public static String[][] CJRL_WEEK_DEATIL = {
			{ "第1次产检", "孕12周", "检查项目", "建档；体重、血压、血常规、尿常规、肝肾功能、NT检查", "注意事项", "抽血前空腹，带好身份证和母子健康手册" },
			{ "第2次产检", "孕16周", "检查项目", "唐氏筛查、体重、血压、宫高、腹围、胎心", "注意事项", "唐筛要在孕15到20周之间做，抽血前空腹" },
			{ "第3次产检", "孕20周", "检查项目", "体重、血压、宫高、腹围、胎心、尿常规", "注意事项", "开始感到胎动，可以记录胎动" },
			{ "第4次产检", "孕24周", "检查项目", "B超大排畸、体重、血压、宫高、腹围、胎心", "注意事项", "大排畸在孕22到26周做，提前预约" },
			{ "第5次产检", "孕28周", "检查项目", "糖耐量试验、血常规、体重、血压、宫高、腹围、胎心", "注意事项", "糖耐前一天晚上10点后禁食" },
			{ "第6次产检", "孕30周", "检查项目", "体重、血压、宫高、腹围、胎心、胎位", "注意事项", "留意水肿，每天数胎动" },
			{ "第7次产检", "孕32周", "检查项目", "B超、体重、血压、宫高、腹围、胎心、尿常规", "注意事项", "B超看胎儿大小和羊水" },
			{ "第8次产检", "孕34周", "检查项目", "体重、血压、宫高、腹围、胎心、胎位", "注意事项", "准备待产包" },
			{ "第9次产检", "孕36周", "检查项目", "胎心监护、血常规、尿常规、体重、血压", "注意事项", "从这周起每周一次产检" },
			{ "第10次产检", "孕38周", "检查项目", "胎心监护、B超、体重、血压、宫高、腹围", "注意事项", "留意见红、破水和规律宫缩" },
			{ "第11次产检", "孕39到40周", "检查项目", "胎心监护、B超、骨盆检查，与医生商量分娩方式", "注意事项", "过了预产期还没动静，按医生安排住院" } };

	/** The hospital bag's categories, types 110001 to 110010: {item, what for, "数量:" how many, rating}. */
	public static String[][] DCB_ZHUYUANQINGDAN = { { "身份证", "办理住院", "数量:1张", "5" },
			{ "母子健康手册", "产检记录", "数量:1本", "5" }, { "医保卡", "结算费用", "数量:1张", "4.5" },
			{ "产检资料", "历次检查单", "数量:1套", "4" } };

	/**
	 * Type 110002. Each list here sits at the position of its type in CommonUtil.getDcbTypeString,
	 * with 110001 being DCB_ZHUYUANQINGDAN above. The rating is text such as "4.5" and must be
	 * parsed to be used as a number.
	 */
	public static String[][] DCB_CFWEISHENGYONGPIN = { { "产妇卫生巾", "产后恶露用", "数量:2包", "5" },
			{ "一次性内裤", "产后更换方便", "数量:10条", "4.5" }, { "产褥垫", "护理垫在床上", "数量:1包", "4" } };

	public static String[][] DCB_CFHULI = { { "哺乳文胸", "方便喂奶", "数量:2件", "4.5" }, { "防溢乳垫", "防止漏奶", "数量:1盒", "4" },
			{ "收腹带", "产后收腹", "数量:1条", "3.5" }, { "拖鞋", "防滑包跟", "数量:1双", "4" } };

	public static String[][] DCB_BBRIYONG = { { "纸尿裤", "新生儿码", "数量:1包", "5" }, { "湿巾", "清洁小屁屁", "数量:2包", "4.5" },
			{ "隔尿垫", "防止尿湿床单", "数量:2张", "4" } };

	public static String[][] DCB_BBXIHU = { { "婴儿浴盆", "洗澡用", "数量:1个", "4" }, { "婴儿沐浴露", "温和无泪", "数量:1瓶", "4" },
			{ "纱布巾", "擦脸擦身", "数量:5条", "4.5" } };

	public static String[][] DCB_BBWEIYANG = { { "奶瓶", "备用喂奶", "数量:2个", "4.5" }, { "新生儿奶粉", "母乳不足时备用", "数量:1罐", "4" },
			{ "吸奶器", "挤奶用", "数量:1个", "3.5" } };

	public static String[][] DCB_BBFUSHI = { { "和尚服", "纯棉系带", "数量:3套", "5" }, { "婴儿帽", "保暖", "数量:1顶", "4" },
			{ "袜子", "保护小脚", "数量:3双", "4" } };

	public static String[][] DCB_BBHUFU = { { "护臀膏", "预防红屁屁", "数量:1支", "4.5" }, { "婴儿润肤乳", "滋润皮肤", "数量:1瓶", "4" } };

	public static String[][] DCB_BBCHUANGSHANGYONGPIN = { { "包被", "出院和睡觉包裹", "数量:2条", "5" }, { "小被子", "盖着睡觉", "数量:1条", "4" } };

	/**
	 * Type 110010, the last of the ten types getDcbTypeString names; a new category needs a name
	 * there and a list here.
	 */
	public static String[][] DCB_BBCHUXING = { { "安全提篮", "坐车出院", "数量:1个", "4.5" }, { "婴儿推车", "外出散步", "数量:1辆", "3.5" } };
}
