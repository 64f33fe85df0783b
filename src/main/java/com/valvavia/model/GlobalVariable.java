/*
 * String constants shared across the app, plus a save directory path that is built when the class
 * loads.
 */
package com.valvavia.model;

import android.os.Environment;

public class GlobalVariable {

	public static final String MENU_HOME = "tab_home";

	public static final String MENU_RECENT = "tab_recent";

	public static final String MENU_MARK = "tab_mark";

	public static final String MENU_VIEW = "tab_view";

	public static final String MENU_MORE = "tab_more";


	public static final String MY_ORDER ="my_order";

	public static final String ORDER_DETAILED="order_detailed";

	public static final String PASS_OBJECT = "pass_object";

	public static final String RESULT_OBJECT = "result_object";

	public static final String PASS_VALUE = "pass_value";

	public static final String PASS_ACTION = "pass_action";

	public static final String DEFAULT_VALUE = "default_value";

	/**
	 * Computed once, when the class is first loaded, from the external storage root at that
	 * moment. It ends with a slash so a file name can be appended directly. For example, a root of
	 * /sdcard gives /sdcard/KF5/FILES/.
	 */
	public static final String SAVE = Environment.getExternalStorageDirectory().getAbsolutePath() + "/KF5/FILES/";

	public static final String BROADCAST_CLOSE = "broadcast_close";


	public static final String URL = "[http://www.3g37.com/haotu/UploadFiles_5488/200902/20090203233350696.png]nhskrgfkarfglsargalrk[http://www.3g37.com/haotu/UploadFiles_5488/200902/20090203233350696.png]";

}
