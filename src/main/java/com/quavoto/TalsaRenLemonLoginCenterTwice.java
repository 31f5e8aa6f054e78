/*
 * Shows the repeat-login dialog and its drop-down list of stored accounts. lemonLoginCenter picks
 * a layout and social login buttons by TalsaRen.LANG and fills the account row from the
 * TalsaRen.db tables. It stores the chosen account in the static person_* fields, shows the
 * dialog, then calls initPopuWindow, which builds the drop-down from every stored account plus a
 * trailing "other" entry. All state is static, so each call replaces the views, popup and account
 * fields of the previous one. popupShowing is shared by the pull button, the parent row and the
 * popup's dismiss listener so the list is shown once at a time. Calls must come from a thread with
 * a Looper, such as the UI thread, because initPopuWindow creates a Handler with the no-argument
 * constructor.
 */
package com.quavoto;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.talsaren.android.utils.TalsaRenRhelper;
import com.quavoto.authorization.TalsaRenLemonBindAccount;
import com.quavoto.authorization.TalsaRenLemonBtn.TalsaRenLemonBtnFacebook;
import com.quavoto.authorization.TalsaRenLemonBtn.TalsaRenLemonBtnGooglePlus;
import com.quavoto.authorization.TalsaRenLemonBtn.TalsaRenLemonBtnQQweibo;
import com.quavoto.authorization.TalsaRenLemonBtn.TalsaRenLemonBtnSinaWeibo;
import com.quavoto.authorization.TalsaRenLemonBtn.TalsaRenLemonBtnTwitter;
import com.quavoto.authorization.TalsaRenLemonRegist;
import com.quavoto.dao.TalsaRenPerson;
import com.quavoto.util.TalsaRenLemonLanguageManage;

import java.util.ArrayList;
import java.util.HashMap;

public class TalsaRenLemonLoginCenterTwice
{

	/**
	 * Log tag for the android Log and TalsaRenLogUtil calls in this class.
	 */
	private static final String TAG = "TalsaRenLemonLoginCenterTwice";
	/**
	 * True from the moment the drop-down is shown until it is dismissed. Both click listeners
	 * return early while it is set.
	 */
	static boolean popupShowing = false;
	/**
	 * The account currently shown in the text field, copied from the last database row read by
	 * lemonLoginCenter. initDatas reads person_type, and the guest bind-account click reads
	 * person_pwd when it fires.
	 */
	static String person_type, person_name, person_nick, person_pwd;
	/**
	 * Backing list of the drop-down, rebuilt in place by initDatas and passed to the adapter.
	 * Database accounts come first, followed by the single "other" entry.
	 */
	static ArrayList<TalsaRenPerson> mOriginalValues = new ArrayList<TalsaRenPerson>();
	/**
	 * Reused across calls while the owner Activity is the same. See the check at the top of
	 * lemonLoginCenter.
	 */
	public static Dialog dialog;
	static Button btnUserRegister;
	/**
	 * Null until initPopuWindow runs. Each lemonLoginCenter call replaces it with a new popup,
	 * which then gets the dismiss listener.
	 */
	public static PopupWindow selectPopupWindow = null;
	static TalsaRenLemonOptionsAdapter optionsAdapter = null;
	static TextView lemontextView;
	static ImageView EditTextImage;
	/**
	 * The account row that the drop-down anchors under. Its measured width becomes the popup
	 * width, so it must be looked up before initPopuWindow runs.
	 */
	private static RelativeLayout parent;
	private static ListView listView = null;
	/**
	 * Popup width in pixels, taken from the parent row's measured width.
	 */
	private static int pwidth;
	/**
	 * user_id of the last row read into the text field. Both fill branches overwrite it.
	 */
	static String editText_userid;
	/**
	 * Rebuilt by every initPopuWindow call, and bound to the Looper of the thread that makes that
	 * call.
	 */
	private static Handler handler;

	/**
	 * 初始化下拉列表数据
	 */
	private static void initDatas()
	{
		// Clearing first keeps repeated calls from stacking duplicate accounts in the shared list.
		mOriginalValues.clear();
		try
		{
			Cursor account = TalsaRen.db.select_lemonaccount_Cursor();

			// The inner while drains every row on the first pass. Later passes of the for loop
			// find the cursor already past its last row, so each row is added once. For example,
			// with 3 rows the first pass adds all 3 and the next two passes add nothing.
			for (int i = 0; i < account.getCount() && account != null; i++)
			{
				while (account.moveToNext())
				{
					// Column indexes are resolved by name for each row. getColumnIndex returns -1
					// when a column is absent from the query.
					int nameColumnIndex_type = account.getColumnIndex("type");
					int nameColumnIndex_nick = account.getColumnIndex("nick");
					int nameColumnIndex_name = account.getColumnIndex("account");
					int nameColumnIndex_pwd = account.getColumnIndex("pwd");
					int nameColumnIndex_userid = account.getColumnIndex("user_id");

					String db_type = account.getString(nameColumnIndex_type);
					String db_nick = account.getString(nameColumnIndex_nick);
					String db_name = account.getString(nameColumnIndex_name);
					String db_pwd = account.getString(nameColumnIndex_pwd);
					String db_userid = account.getString(nameColumnIndex_userid);

					Log.d(TAG, String.valueOf(db_type));
					Log.d(TAG, String.valueOf(db_nick));
					Log.d(TAG, String.valueOf(db_name));
					Log.d(TAG, String.valueOf(db_userid));

					// Colours the text field by the account already chosen in lemonLoginCenter,
					// not by the row being read. This depends on person_type being set before
					// initPopuWindow calls this method.
					if (person_type.equals("guest"))
					{
						lemontextView.setTextColor(Color.RED);
					}

					TalsaRenPerson person = new TalsaRenPerson();
					person.setType(db_type);
					person.setNick_name(db_nick);
					person.setName(db_name);
					person.setPwd(db_pwd);
					person.setUser_id(db_userid);

					// Rows keep the cursor's order, so the drop-down shows them in query order
					// ahead of the "other" entry.
					mOriginalValues.add(person);
				}
			}
			account.close();
		}
		catch (Exception e)
		{
			// Any failure is passed to the shared handler, and the method carries on. The rows
			// added before the failure stay in the list.
			TalsaRenExceptionUtil.handle(e);
		}

		// The "other" entry is always appended last, even when the query fails, so the drop-down
		// list is never empty. Tapping it opens the account login (see the adapter).
		TalsaRenPerson person = new TalsaRenPerson();
		person.setType("other");
		// The label of the "other" entry comes from a static TalsaRen string. No user id is set on
		// this entry.
		person.setNick_name(TalsaRen.NOTICE_LANAGE_13);
		person.setName("");
		person.setPwd("");
		mOriginalValues.add(person);
	}

	/**
	 * Rebuilds the drop-down: fresh data, a new handler, a list view and a new PopupWindow. parent
	 * must already be set, and context must be an Activity because its LayoutInflater is used.
	 */
	private static void initPopuWindow(final Context context)
	{
		initDatas();
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				// Not handed to the adapter, which reports to TalsaRenLemonLoginCenterTwiceOptionsHandler with a
				// Bundle; this handler reads a map with the keys "position", "type", "nick" and "name".
				HashMap<String, String> map = (HashMap<String, String>) msg.obj;
				// Every value is read from the map without a default. position tells the "other"
				// entry apart from stored accounts.
				String position = map.get("position");
				String type = map.get("type");
				String nick = map.get("nick");
				String name = map.get("name");
				// Choosing "other" empties the field and turns it black. The icon below still
				// follows whatever type the message carries.
				if (position.equals("other"))
				{
					lemontextView.setText("");
					lemontextView.setTextColor(Color.BLACK);
				}
				else
				{
					lemontextView.setText(nick);// 数据库查到的数据
					// Only lemon and guest accounts are reset to black here. For other types the
					// field keeps its current colour, and guests are turned red again in the
					// language blocks below.
					if(type.equals("lemon")||type.equals("guest"))
					{
						lemontextView.setTextColor(Color.BLACK);		
					}
				}

				// Lemon and guest icons depend on language: zh-cn, zh-tw and vi each have their
				// own icon, and any other language falls through to the foreign icon. Social
				// account icons below are the same for every language.
				if (TalsaRen.LANG.equals("zh-cn"))
				{
					if (type.equals("lemon"))
					{
						EditTextImage.setBackgroundResource(com.talsaren.android.utils.TalsaRenRhelper
								.getDrawableResIDByName(context, "com_talsaren_longtugame_icon"));
					}
					if (type.equals("guest"))
					{
						EditTextImage.setBackgroundResource(com.talsaren.android.utils.TalsaRenRhelper
								.getDrawableResIDByName(context, "com_talsaren_longtugame_icon"));
						lemontextView.setTextColor(Color.RED);
					}
				}
				if (TalsaRen.LANG.equals("zh-tw"))
				{
					if (type.equals("lemon"))
					{
						EditTextImage.setBackgroundResource(com.talsaren.android.utils.TalsaRenRhelper
								.getDrawableResIDByName(context, "com_talsaren_lemon_tw_icon"));
					}
					if (type.equals("guest"))
					{
						EditTextImage.setBackgroundResource(com.talsaren.android.utils.TalsaRenRhelper
								.getDrawableResIDByName(context, "com_talsaren_lemon_tw_icon"));
						lemontextView.setTextColor(Color.RED);
					}
				}
				if (TalsaRen.LANG.equals("vi"))
				{
					if (type.equals("lemon"))
					{
						EditTextImage.setBackgroundResource(com.talsaren.android.utils.TalsaRenRhelper
								.getDrawableResIDByName(context, "com_talsaren_lemon_vi_icon"));
					}
					if (type.equals("guest"))
					{
						EditTextImage.setBackgroundResource(com.talsaren.android.utils.TalsaRenRhelper
								.getDrawableResIDByName(context, "com_talsaren_lemon_vi_icon"));
						lemontextView.setTextColor(Color.RED);
					}
				}
				if (!TalsaRen.LANG.equals("zh-cn") && !TalsaRen.LANG.equals("vi") && !TalsaRen.LANG.equals("zh-tw"))
				{
					if (type.equals("lemon"))
					{
						EditTextImage.setBackgroundResource(com.talsaren.android.utils.TalsaRenRhelper
								.getDrawableResIDByName(context, "com_talsaren_lemon_foreign_icon"));
					}
					if (type.equals("guest"))
					{
						EditTextImage.setBackgroundResource(com.talsaren.android.utils.TalsaRenRhelper
								.getDrawableResIDByName(context, "com_talsaren_lemon_foreign_icon"));
						lemontextView.setTextColor(Color.RED);
					}
				}
				if (type.equals("sinaweibo"))
				{
					EditTextImage.setBackgroundResource(com.talsaren.android.utils.TalsaRenRhelper
							.getDrawableResIDByName(context, "com_talsaren_sinaweibo_icon"));
				}
				if (type.equals("qqweibo"))
				{
					EditTextImage.setBackgroundResource(com.talsaren.android.utils.TalsaRenRhelper
							.getDrawableResIDByName(context, "com_talsaren_qqweibo_icon"));
				}
				if (type.equals("facebook"))
				{
					EditTextImage.setBackgroundResource(com.talsaren.android.utils.TalsaRenRhelper
							.getDrawableResIDByName(context, "com_talsaren_facebook_icon"));
				}
				if (type.equals("twitter"))
				{
					EditTextImage.setBackgroundResource(com.talsaren.android.utils.TalsaRenRhelper
							.getDrawableResIDByName(context, "com_talsaren_twitter_icon"));
				}
				if (type.equals("googleplus"))
				{
					EditTextImage.setBackgroundResource(com.talsaren.android.utils.TalsaRenRhelper
							.getDrawableResIDByName(context, "com_talsaren_google_icon"));
				}
				// Closing the popup and clearing popupShowing lets the pull button open it again.
				selectPopupWindow.dismiss();
				popupShowing = false;
			}
		};

		// measure(0, 0) passes a measure spec of zero, which is UNSPECIFIED, so the row reports
		// the width its content asks for. Because the row may not have been laid out yet, this is
		// used instead of getWidth.
		parent.measure(0, 0);
		int parent_width = parent.getMeasuredWidth();
		TalsaRenLogUtil.i(TAG, "parent_width:" + parent_width);
		pwidth = parent_width;
		// The null root means the inflated view gets no layout params from a parent. The
		// PopupWindow constructor below supplies its size instead.
		View loginwindow = ((Activity) context).getLayoutInflater().inflate(
				com.talsaren.android.utils.TalsaRenRhelper.getLayoutResIDByName(context, "com_talsaren_options"), null);

		listView = (ListView) loginwindow.findViewById(com.talsaren.android.utils.TalsaRenRhelper.getIdResIDByName(context, "list"));
		listView.setBackgroundResource(com.talsaren.android.utils.TalsaRenRhelper.getDrawableResIDByName(context,
				"com_talsaren_listskin"));
		// The adapter receives the shared mOriginalValues list, so later clears and adds in
		// initDatas change what it shows. Item taps are reported to
		// TalsaRenLemonLoginCenterTwiceOptionsHandler.
		optionsAdapter = new TalsaRenLemonOptionsAdapter(context, new TalsaRenLemonLoginCenterTwiceOptionsHandler(context), mOriginalValues);
		listView.setAdapter(optionsAdapter);

		// Width matches the account row; height is fixed at 270 pixels. Passing focusable=true
		// lets the popup take key and touch focus while it is open.
		selectPopupWindow = new PopupWindow(loginwindow, pwidth, 270, true);
		TalsaRenLogUtil.i(TAG, "slectwindow_width:" + selectPopupWindow.getWidth());
		selectPopupWindow.setOutsideTouchable(true);
		// PopupWindow needs a background drawable for outside touches to dismiss it on older
		// Android versions. An empty BitmapDrawable supplies one without painting anything.
		selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());

	}

	/**
	 * Builds and shows the repeat-login dialog for an Activity context, fills the account row and
	 * then sets up the drop-down. lemonloginCenterListener is passed to the social login buttons
	 * and the login button. The register and bind-account clicks use
	 * TalsaRenLemonLoginCenter.ilemonLoginCenterListener instead.
	 */
	public static void lemonLoginCenter(final Context context, final TalsaRen.ILemonLoginCenterListener lemonloginCenterListener)
	{
		// The dialog is created once per Activity and reused. Later calls only replace its content view, which
		// means the earlier click listeners are dropped.
		if (dialog == null || dialog.getOwnerActivity() != context)
		{
			// The theme is looked up by name at runtime. If the style is missing, getIdentifier
			// returns 0 and Dialog falls back to its default theme.
			dialog = new Dialog(context, context.getResources().getIdentifier("Translucent_NoTitle", "style", context.getPackageName()));
			dialog.setOwnerActivity((Activity) context);
		}
		// With cancelable off, the back key does not close the dialog. Touches outside it are
		// turned off further down.
		dialog.setCancelable(false);

		// zh-cn gets the root2 layout with Sina and QQ weibo buttons. Every other language gets
		// root1 with Facebook, Google and Twitter.
		if (TalsaRen.LANG.equals("zh-cn"))
		{
			dialog.setContentView(com.talsaren.android.utils.TalsaRenRhelper.getLayoutResIDByName(context,
					"com_talsaren_skinlayout_root2_twice"));
			Button btnsinaweiboLogin = (Button) dialog.findViewById(com.talsaren.android.utils.TalsaRenRhelper.getIdResIDByName(context,
					"lemonsinaweibologin"));
			Button btnqqweiboLogin = (Button) dialog.findViewById(com.talsaren.android.utils.TalsaRenRhelper.getIdResIDByName(context,
					"lemonqqweibologin"));
			ImageView image_logo2 = (ImageView) dialog.findViewById(com.talsaren.android.utils.TalsaRenRhelper.getIdResIDByName(context,
					"root2_logo"));

			image_logo2.setBackgroundResource(com.talsaren.android.utils.TalsaRenRhelper.getDrawableResIDByName(context,
					"com_talsaren_longtugame_logo"));

			btnqqweiboLogin.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The shared TalsaRen.mSpinner is shown before the QQ weibo login is started
					// with this context and the caller's listener.
					TalsaRen.mSpinner.show();
					TalsaRenLemonBtnQQweibo.TalsaRenLemonbtnqqweibo(context, lemonloginCenterListener);
				}
			});

			btnsinaweiboLogin.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View arg0)
				{

					// Same pattern for Sina weibo: the shared spinner is shown first, then the
					// login is handed the context and the caller's listener.
					TalsaRen.mSpinner.show();
					TalsaRenLemonBtnSinaWeibo.TalsaRenLemonbtnsinaweibo(context, lemonloginCenterListener);
				}
			});

		}
		else if (!TalsaRen.LANG.equals("zh-cn"))
		{
			dialog.setContentView(com.talsaren.android.utils.TalsaRenRhelper.getLayoutResIDByName(context,
					"com_talsaren_skinlayout_root1_twice"));
			Button btnFacebookLogin = (Button) dialog.findViewById(com.talsaren.android.utils.TalsaRenRhelper.getIdResIDByName(context,
					"lemonfacebooklogin"));
			Button btnGoogle = (Button) dialog.findViewById(com.talsaren.android.utils.TalsaRenRhelper.getIdResIDByName(context,
					"lemongooglelogin"));
			Button btnTwitter = (Button) dialog.findViewById(com.talsaren.android.utils.TalsaRenRhelper.getIdResIDByName(context,
					"lemontwitterlogin"));

			ImageView image_logo1 = (ImageView) dialog.findViewById(com.talsaren.android.utils.TalsaRenRhelper.getIdResIDByName(context,
					"root1_logo"));

			// zh-tw uses the tw logo, and any language other than zh-tw and vi uses the default
			// lemon logo. vi sets no logo, so the layout's own background for root1_logo stays.
			if (TalsaRen.LANG.equals("zh-tw"))
			{
				image_logo1.setBackgroundResource(com.talsaren.android.utils.TalsaRenRhelper.getDrawableResIDByName(context,
						"com_talsaren_lemon_tw_logo"));
			}
			else if (!TalsaRen.LANG.equals("zh-tw") && !TalsaRen.LANG.equals("vi"))
			{
				image_logo1.setBackgroundResource(com.talsaren.android.utils.TalsaRenRhelper.getDrawableResIDByName(context,
						"com_talsaren_lemon_logo"));
			}

			btnFacebookLogin.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Each social button shows the shared spinner and then hands off to its own
					// login class with the caller's listener.
					TalsaRen.mSpinner.show();
					TalsaRenLemonBtnFacebook.TalsaRenLemonbtnfacebook(context, lemonloginCenterListener);
				}
			});

			btnGoogle.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					TalsaRen.mSpinner.show();
					TalsaRenLemonBtnGooglePlus.TalsaRenLemonbtngoogleplus(context, lemonloginCenterListener);
				}
			});

			btnTwitter.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					TalsaRen.mSpinner.show();
					TalsaRenLemonBtnTwitter.TalsaRenLemonbtntwitter(context, lemonloginCenterListener);
				}
			});
		}

		// These lookups search the content view set above, so they must follow setContentView.
		// Both root layouts must define the same ids.
		parent = (RelativeLayout) dialog.findViewById(com.talsaren.android.utils.TalsaRenRhelper.getIdResIDByName(context,
				"parent"));

		lemontextView = (TextView) dialog.findViewById(com.talsaren.android.utils.TalsaRenRhelper.getIdResIDByName(context,
				"lemonTwiceEditTextInput"));
		EditTextImage = (ImageView) dialog.findViewById(com.talsaren.android.utils.TalsaRenRhelper.getIdResIDByName(context,
				"editTextImage"));
		Button lemonbtnpull = (Button) dialog.findViewById(com.talsaren.android.utils.TalsaRenRhelper.getIdResIDByName(context,
				"lemonbtnpull"));
		Button btnUserLogin = (Button) dialog.findViewById(com.talsaren.android.utils.TalsaRenRhelper.getIdResIDByName(context,
				"lemonlogin"));
		btnUserRegister = (Button) dialog.findViewById(com.talsaren.android.utils.TalsaRenRhelper.getIdResIDByName(context,
				"lemonregist"));

		// The login button's text is set by the language helper rather than by the layout.
		TalsaRenLemonLanguageManage.TalsaRenLanguageManageLogin(context, btnUserLogin);
		// Padding is in pixels: 10 on the left and 20 on the top.
		lemontextView.setPadding(10, 20, 0, 0);

		// The "twice" table feeds the text field, and the other table feeds the drop-down, as the
		// log messages state. These two cursors are only counted and then closed.
		Cursor c_lemonAccount = TalsaRen.db.select_lemonaccount();
		Cursor c_lemonAccountTwice = TalsaRen.db.select_lemonaccountTwice_Cursor();
		TalsaRenLogUtil.i(TAG, "editText中数据：" + c_lemonAccountTwice.getCount());
		TalsaRenLogUtil.i(TAG, "下拉列表中数据：" + c_lemonAccount.getCount());
		// The counts start at 0, so a null cursor counts as an empty table in the branch choice
		// below.
		int c_lemonAccount_int = 0;
		int c_lemonAccountTwice_int = 0;
		if (c_lemonAccount != null)
		{
			c_lemonAccount_int = c_lemonAccount.getCount();
			c_lemonAccount.close();
		}
		if (c_lemonAccountTwice != null)
		{
			c_lemonAccountTwice_int = c_lemonAccountTwice.getCount();
			c_lemonAccountTwice.close();
		}
		TalsaRenLogUtil.i(TAG, "editText中数据数量：" + c_lemonAccountTwice_int);
		TalsaRenLogUtil.i(TAG, "下拉列表中数据数量：" + c_lemonAccount_int);

		// With twice=2 and main=5, the first branch runs and the last twice row decides what is
		// shown. With twice=0 and main=3, only the first main row is used. With both at 0, neither
		// branch runs: the field keeps the layout's defaults and person_* keep the values from the
		// previous call.
		if (c_lemonAccountTwice_int != 0)
		{
			try
			{
				// A new query is opened because the counting cursor above is already closed.
				Cursor account = TalsaRen.db.select_lemonaccountTwice_Cursor();
				// Each row overwrites the text, icon, register button and person_* fields, so with
				// several rows only the last one stays visible.
				for (int i = 0; i < account.getCount() && account != null; i++)
				{
					while (account.moveToNext())
					{
						int nameColumnIndex_type = account.getColumnIndex("type");
						int nameColumnIndex_nick = account.getColumnIndex("nick");
						int nameColumnIndex_name = account.getColumnIndex("account");
						int nameColumnIndex_pwd = account.getColumnIndex("pwd");
						int nameColumnIndex_userid = account.getColumnIndex("user_id");

						String db_type = account.getString(nameColumnIndex_type);
						String db_nick = account.getString(nameColumnIndex_nick);
						String db_name = account.getString(nameColumnIndex_name);
						String db_pwd = account.getString(nameColumnIndex_pwd);
						editText_userid = account.getString(nameColumnIndex_userid);

						Log.d(TAG, "edittext:" + db_type);
						Log.d(TAG, "edittext:" + db_nick);
						Log.d(TAG, "edittext:" + db_name);
						Log.d(TAG, "edittext:" + editText_userid);

						// Only guest rows set the text red. Other types keep the colour they
						// already have.
						if (db_type.equals("guest"))
						{
							lemontextView.setTextColor(Color.RED);
						}
						lemontextView.setText(db_nick);// 数据库查到的数据
						// Icon choice follows the same language and type table as the drop-down
						// handler in initPopuWindow.
						if (TalsaRen.LANG.equals("zh-cn"))
						{
							if (db_type.equals("lemon"))
							{
								EditTextImage.setBackgroundResource(com.talsaren.android.utils.TalsaRenRhelper.getDrawableResIDByName(context,
										"com_talsaren_longtugame_icon"));
							}
							if (db_type.equals("guest"))
							{
								EditTextImage.setBackgroundResource(com.talsaren.android.utils.TalsaRenRhelper.getDrawableResIDByName(context,
										"com_talsaren_longtugame_icon"));
							}
						}
						if (TalsaRen.LANG.equals("zh-tw"))
						{
							if (db_type.equals("lemon"))
							{
								EditTextImage.setBackgroundResource(com.talsaren.android.utils.TalsaRenRhelper.getDrawableResIDByName(context,
										"com_talsaren_lemon_tw_icon"));
							}
							if (db_type.equals("guest"))
							{
								EditTextImage.setBackgroundResource(com.talsaren.android.utils.TalsaRenRhelper.getDrawableResIDByName(context,
										"com_talsaren_lemon_tw_icon"));
							}
						}
						if (TalsaRen.LANG.equals("vi"))
						{
							if (db_type.equals("lemon"))
							{
								EditTextImage.setBackgroundResource(com.talsaren.android.utils.TalsaRenRhelper.getDrawableResIDByName(context,
										"com_talsaren_lemon_vi_icon"));
							}
							if (db_type.equals("guest"))
							{
								EditTextImage.setBackgroundResource(com.talsaren.android.utils.TalsaRenRhelper.getDrawableResIDByName(context,
										"com_talsaren_lemon_vi_icon"));
							}
						}
						if (!TalsaRen.LANG.equals("zh-cn") && !TalsaRen.LANG.equals("vi") && !TalsaRen.LANG.equals("zh-tw"))
						{
							if (db_type.equals("lemon"))
							{
								EditTextImage.setBackgroundResource(com.talsaren.android.utils.TalsaRenRhelper.getDrawableResIDByName(context,
										"com_talsaren_lemon_foreign_icon"));
							}
							if (db_type.equals("guest"))
							{
								EditTextImage.setBackgroundResource(com.talsaren.android.utils.TalsaRenRhelper.getDrawableResIDByName(context,
										"com_talsaren_lemon_foreign_icon"));
							}
						}
						if (db_type.equals("sinaweibo"))
						{
							EditTextImage.setBackgroundResource(com.talsaren.android.utils.TalsaRenRhelper.getDrawableResIDByName(context,
									"com_talsaren_sinaweibo_icon"));
						}
						if (db_type.equals("qqweibo"))
						{
							EditTextImage.setBackgroundResource(com.talsaren.android.utils.TalsaRenRhelper.getDrawableResIDByName(context,
									"com_talsaren_qqweibo_icon"));
						}
						if (db_type.equals("facebook"))
						{
							EditTextImage.setBackgroundResource(com.talsaren.android.utils.TalsaRenRhelper.getDrawableResIDByName(context,
									"com_talsaren_facebook_icon"));
						}
						if (db_type.equals("twitter"))
						{
							EditTextImage.setBackgroundResource(com.talsaren.android.utils.TalsaRenRhelper.getDrawableResIDByName(context,
									"com_talsaren_twitter_icon"));
						}
						if (db_type.equals("googleplus"))
						{
							EditTextImage.setBackgroundResource(com.talsaren.android.utils.TalsaRenRhelper.getDrawableResIDByName(context,
									"com_talsaren_google_icon"));
						}

						// db_type.equals(null) is false for any non-null string, so this branch
						// runs for every type except guest.
						if (!db_type.equals("guest") || db_type.equals(null))
						{
							TalsaRenLemonLanguageManage.TalsaRenLanguageManageRegist(context, btnUserRegister);
						}
						else
						{
							// A guest account gets a red bind-account label instead of the
							// register label.
							btnUserRegister.setTextColor(Color.RED);
							TalsaRenLemonLanguageManage.TalsaRenLanguageManageBindAccount(context, btnUserRegister);
						}

						if (db_type.equals("guest"))
						{
							// For guests, the dialog is closed before the bind-account screen
							// opens. person_pwd is read when the click happens, so it carries the
							// password of the last account loaded by the most recent call.
							btnUserRegister.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									dialog.dismiss();
									TalsaRenLemonBindAccount.TalsaRenLemonBindAccount(context,
											TalsaRenLemonLoginCenter.ilemonLoginCenterListener, person_pwd);
								}
							});
						}
						else
						{
							// Non-guest accounts open registration without closing this dialog.
							btnUserRegister.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									TalsaRenLemonRegist.TalsaRenLemonRegist(context,
											TalsaRenLemonLoginCenter.ilemonLoginCenterListener);
								}
							});
						}

						// These static fields outlive the call. initDatas reads person_type when
						// the popup is built just after, and the guest bind-account click reads
						// person_pwd.
						person_type = db_type;
						person_name = db_name;
						person_nick = db_nick;
						person_pwd = db_pwd;
						TalsaRenLogUtil.i(TAG, "进入1");
						TalsaRenLogUtil.i(TAG, "person_type:" + person_type);

					}
				}
				// Closed only after every row has been read, so the values held in the statics
				// come from fully read rows.
				account.close();
			}
			catch (Exception e)
			{
				TalsaRenExceptionUtil.handle(e);
			}

		}
		else if (c_lemonAccountTwice_int == 0 && c_lemonAccount_int != 0)
		{
			try
			{
				// Falls back to the drop-down's table when the text-field table is empty.
				Cursor account = TalsaRen.db.select_lemonaccount();
				// Only the first stored account is shown.
				if (account != null)
				{
					// moveToFirst returns false on an empty cursor. Nothing is set then, and the
					// cursor is still closed below.
					if (account.moveToFirst())
					{
						int nameColumnIndex_type = account.getColumnIndex("type");
						int nameColumnIndex_nick = account.getColumnIndex("nick");
						int nameColumnIndex_name = account.getColumnIndex("account");
						int nameColumnIndex_pwd = account.getColumnIndex("pwd");
						int nameColumnIndex_userid = account.getColumnIndex("user_id");

						String db_type = account.getString(nameColumnIndex_type);
						String db_nick = account.getString(nameColumnIndex_nick);
						String db_name = account.getString(nameColumnIndex_name);
						String db_pwd = account.getString(nameColumnIndex_pwd);
						editText_userid = account.getString(nameColumnIndex_userid);

						Log.d(TAG, "输入框中没有数据，现在从下拉列表数据表中取数据");
						Log.d(TAG, "edittext:" + db_type);
						Log.d(TAG, "edittext:" + db_nick);
						Log.d(TAG, "edittext:" + db_name);
						Log.d(TAG, "edittext:" + editText_userid);

						// Guest rows turn the text red before the nick is shown, as in the first
						// branch.
						if (db_type.equals("guest"))
						{
							lemontextView.setTextColor(Color.RED);
						}
						lemontextView.setText(db_nick);// 数据库查到的数据
						if (TalsaRen.LANG.equals("zh-cn"))
						{
							if (db_type.equals("lemon"))
							{
								EditTextImage.setBackgroundResource(com.talsaren.android.utils.TalsaRenRhelper.getDrawableResIDByName(context,
										"com_talsaren_longtugame_icon"));
							}
							if (db_type.equals("guest"))
							{
								EditTextImage.setBackgroundResource(com.talsaren.android.utils.TalsaRenRhelper.getDrawableResIDByName(context,
										"com_talsaren_longtugame_icon"));
							}
						}
						if (TalsaRen.LANG.equals("zh-tw"))
						{
							if (db_type.equals("lemon"))
							{
								EditTextImage.setBackgroundResource(com.talsaren.android.utils.TalsaRenRhelper.getDrawableResIDByName(context,
										"com_talsaren_lemon_tw_icon"));
							}
							if (db_type.equals("guest"))
							{
								EditTextImage.setBackgroundResource(com.talsaren.android.utils.TalsaRenRhelper.getDrawableResIDByName(context,
										"com_talsaren_lemon_tw_icon"));
							}
						}
						if (TalsaRen.LANG.equals("vi"))
						{
							if (db_type.equals("lemon"))
							{
								EditTextImage.setBackgroundResource(com.talsaren.android.utils.TalsaRenRhelper.getDrawableResIDByName(context,
										"com_talsaren_lemon_vi_icon"));
							}
							if (db_type.equals("guest"))
							{
								EditTextImage.setBackgroundResource(com.talsaren.android.utils.TalsaRenRhelper.getDrawableResIDByName(context,
										"com_talsaren_lemon_vi_icon"));
							}
						}
						if (!TalsaRen.LANG.equals("zh-cn") && !TalsaRen.LANG.equals("vi") && !TalsaRen.LANG.equals("zh-tw"))
						{
							if (db_type.equals("lemon"))
							{
								EditTextImage.setBackgroundResource(com.talsaren.android.utils.TalsaRenRhelper.getDrawableResIDByName(context,
										"com_talsaren_lemon_foreign_icon"));
							}
							if (db_type.equals("guest"))
							{
								EditTextImage.setBackgroundResource(com.talsaren.android.utils.TalsaRenRhelper.getDrawableResIDByName(context,
										"com_talsaren_lemon_foreign_icon"));
							}
						}
						if (db_type.equals("sinaweibo"))
						{
							EditTextImage.setBackgroundResource(com.talsaren.android.utils.TalsaRenRhelper.getDrawableResIDByName(context,
									"com_talsaren_sinaweibo_icon"));
						}
						if (db_type.equals("qqweibo"))
						{
							EditTextImage.setBackgroundResource(com.talsaren.android.utils.TalsaRenRhelper.getDrawableResIDByName(context,
									"com_talsaren_qqweibo_icon"));
						}
						if (db_type.equals("facebook"))
						{
							EditTextImage.setBackgroundResource(com.talsaren.android.utils.TalsaRenRhelper.getDrawableResIDByName(context,
									"com_talsaren_facebook_icon"));
						}
						if (db_type.equals("twitter"))
						{
							EditTextImage.setBackgroundResource(com.talsaren.android.utils.TalsaRenRhelper.getDrawableResIDByName(context,
									"com_talsaren_twitter_icon"));
						}
						if (db_type.equals("googleplus"))
						{
							EditTextImage.setBackgroundResource(com.talsaren.android.utils.TalsaRenRhelper.getDrawableResIDByName(context,
									"com_talsaren_google_icon"));
						}

						// As above: this branch is taken for every type except guest.
						if (!db_type.equals("guest") || db_type.equals(null))
						{
							TalsaRenLemonLanguageManage.TalsaRenLanguageManageRegist(context, btnUserRegister);
						}
						else
						{
							btnUserRegister.setTextColor(Color.RED);
							TalsaRenLemonLanguageManage.TalsaRenLanguageManageBindAccount(context, btnUserRegister);
						}

						if (db_type.equals("guest"))
						{
							// Guest: the dialog closes, then bind-account opens with the
							// person_pwd value current at click time.
							btnUserRegister.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									dialog.dismiss();
									TalsaRenLemonBindAccount.TalsaRenLemonBindAccount(context,
											TalsaRenLemonLoginCenter.ilemonLoginCenterListener, person_pwd);
								}
							});
						}
						else
						{
							btnUserRegister.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									TalsaRenLemonRegist.TalsaRenLemonRegist(context,
											TalsaRenLemonLoginCenter.ilemonLoginCenterListener);
								}
							});
						}

						// Same static hand-off as the first branch, using only the first row of
						// the drop-down table.
						person_type = db_type;
						person_name = db_name;
						person_nick = db_nick;
						person_pwd = db_pwd;
						TalsaRenLogUtil.i(TAG, "进入2");
						TalsaRenLogUtil.i(TAG, "person_type:" + person_type);
					}
					account.close();
				}
			}
			catch (Exception e)
			{
				TalsaRenExceptionUtil.handle(e);
			}

		}

		// The arrow starts pointing down. It flips up when the list opens and back down in the
		// dismiss listener.
		lemonbtnpull.setBackgroundResource(com.talsaren.android.utils.TalsaRenRhelper.getDrawableResIDByName(context,
				"com_talsaren_downpull"));
		dialog.setCanceledOnTouchOutside(false);

		// Showing a dialog for an Activity that is finishing can fail because its window token is
		// no longer valid. In that case showing is skipped, but the rest of the setup still runs.
		if (!((Activity) context).isFinishing())
		{
			dialog.show();
		}
		// Must follow the fill branches and the view lookups above, because initPopuWindow
		// measures parent and initDatas reads person_type and lemontextView.
		initPopuWindow(context);
		// Dismissal from an outside touch goes through this listener. It resets the arrow and popupShowing
		// so the next tap can reopen the list.
		selectPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				// The down arrow is restored, whatever closed the popup.
				lemonbtnpull.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context,
						"com_talsaren_downpull"));
				selectPopupWindow.dismiss();
				popupShowing = false;
			}
		});
		lemonbtnpull.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				TalsaRenLogUtil.i(TAG, "v.getId()");
				TalsaRenLogUtil.i(TAG, v.getId() + "");
				TalsaRenLogUtil.i(TAG,
						"down:"
								+ TalsaRenRhelper.getDrawableResIDByName(context,
										"com_talsaren_downpull"));
				TalsaRenLogUtil.i(TAG,
						"up:"
								+ TalsaRenRhelper.getDrawableResIDByName(context, "com_talsaren_uppull"));
				// popupShowing guards against showing the popup twice while it is already open. The
				// pull button and the parent row share the same logic.
				if (popupShowing)
				{
					return;
				}
				TalsaRenLogUtil.i(TAG, "此时向上");
				lemonbtnpull.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context,
						"com_talsaren_uppull"));
				selectPopupWindow.showAsDropDown(parent, 0, -5);
				popupShowing = true;
			}
		});
		parent.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				TalsaRenLogUtil.i(TAG, "v.getId()");
				TalsaRenLogUtil.i(TAG, v.getId() + "");
				TalsaRenLogUtil.i(TAG,
						"down:"
								+ TalsaRenRhelper.getDrawableResIDByName(context,
										"com_talsaren_downpull"));
				TalsaRenLogUtil.i(TAG,
						"up:"
								+ TalsaRenRhelper.getDrawableResIDByName(context, "com_talsaren_uppull"));
				// The same guard as the pull button, so tapping anywhere on the row while the list
				// is open does nothing.
				if (popupShowing)
				{
					return;
				}
				TalsaRenLogUtil.i(TAG, "此时向上");
				lemonbtnpull.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context,
						"com_talsaren_uppull"));
				// Uses the same anchor and offset as the pull button, so both taps open the list
				// in the same place.
				selectPopupWindow.showAsDropDown(parent, 0, -5);
				popupShowing = true;
			}
		});
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rootViewLogin =
				inflater.inflate(TalsaRenRhelper.getLayoutResIDByName(context, "com_talsaren_skinlayout_login"),
						null);
		final PopupWindow popup_login = new PopupWindow(rootViewLogin, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popup_login.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		popup_login.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		// Credential login is handled by a separate click class, which receives this context and
		// the caller's listener.
		btnUserLogin.setOnClickListener(new TalsaRenLemonLoginCenterTwiceLoginClick(context, lemonloginCenterListener));

	}
}
