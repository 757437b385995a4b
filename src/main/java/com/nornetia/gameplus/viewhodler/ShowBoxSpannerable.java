/*
 * Shows a modal box with a title, styled Spannable content and one or two buttons, and reports the
 * choice through a LoginCallback. showUI creates and shows it on the UI thread unless the activity
 * is finishing. onCreate inflates the shared box layout, and initView fills the texts, hides the
 * positive button in one-button mode, dims the background and blocks outside-touch cancel. The
 * positive button and the back key report 0, and the negative button reports -100. A static
 * reference to the last created layout lets takeShotBox save it as an image.
 */
package com.nornetia.gameplus.viewhodler;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Spannable;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornetia.gameplus.callback.LoginCallback;
import com.nornetia.gameplus.util.ImageUtil;
import com.nornetia.gameplus.util.ResourceUtil;

import java.util.HashMap;

public class ShowBoxSpannerable extends Dialog implements android.view.View.OnClickListener{

	public final static int ShowOnePannelBut = 1;
	public final static int ShowTwoBut = 2;

	private TextView myTitle;
	private TextView myContent;
	private TextView negativeBut;
	private TextView positiveBut;
	private Activity myAct;
	private LoginCallback myCallback;
	private String positiveTxt;
	private String negativeTxt;
	private String titleText;
	/**
	 * Held as a Spannable so that spans such as colors or links survive when it is set on the
	 * TextView.
	 */
	private Spannable contentText;
	private int type;
	/**
	 * Static and replaced by every box's initView, so it refers to the latest box created from
	 * this class; it is null before the first one.
	 */
	private static LinearLayout boxLayout;

	public ShowBoxSpannerable(Activity context, String title, Spannable content,String positivetxt, String negativetxt, LoginCallback callback, int Type) {
		super(context, ResourceUtil.getStyleId(context, "gl_dialog_login"));
		myAct = context;
		this.titleText = title;
		this.contentText = content;
		myCallback = callback;
		this.positiveTxt = positivetxt;
		this.negativeTxt = negativetxt;
		this.type = Type;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(myAct, "gl_guest_login_success_sun"));
		initView();
	}

	private void initView() {
		myTitle = (TextView) findViewById(ResourceUtil.getId(myAct, "boxtitle"));
		myTitle.setText(titleText);
		myContent = (TextView) findViewById(ResourceUtil.getId(myAct, "boxcontent"));
		myContent.setText(contentText);
		positiveBut = (TextView) findViewById(ResourceUtil.getId(myAct, "boxpositive"));
		boxLayout = (LinearLayout) findViewById(ResourceUtil.getId(myAct, "boxlayout"));
		// Only type 1 hides the positive button; any other value shows both buttons and wires the
		// positive click.
		if(ShowOnePannelBut == type){
			positiveBut.setVisibility(View.GONE);
		}else{
			positiveBut.setVisibility(View.VISIBLE);
			positiveBut.setText(positiveTxt);
			positiveBut.setOnClickListener(this);
		}
		negativeBut = (TextView) findViewById(ResourceUtil.getId(myAct, "boxnegative"));
		negativeBut.setText(negativeTxt);
		negativeBut.setOnClickListener(this);
		//背景变暗
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// A strong dim behind the box; FLAG_DIM_BEHIND, added next, is what makes this amount take
		// effect.
		lp.dimAmount = 0.9f;
		getWindow().setAttributes(lp);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// Outside touches do not cancel the box, so only the buttons or the back key close it with
		// a report.
		setCanceledOnTouchOutside(false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key reports 0 like the positive button, then the default
		// handling still runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			myCallback.callback(0, "" , new HashMap<String, String>());
		}
		return super.onKeyDown(keyCode, event);
	}

	//关闭弹出框
	@Override
	public void onClick(View v) {
		// Ids are resolved by name on each click; a view matching neither id dismisses the box
		// without a callback.
		if(v.getId()==ResourceUtil.getId(myAct, "boxpositive")){
			myCallback.callback(0, "" , new HashMap<String, String>());
		}else if(v.getId()==ResourceUtil.getId(myAct, "boxnegative")){
			myCallback.callback(-100, "" , new HashMap<String, String>());
		}
		dismiss();
	}
	/**
	 * 显示
	 */
	public static void showUI(final Activity act, final String title, final Spannable content,final String positivetxt, final String negativetxt, final LoginCallback callback, final int Type) {
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// When the activity is finishing, no box is created and the callback is never
				// called.
				if (!act.isFinishing()) {
					ShowBoxSpannerable showbox = new ShowBoxSpannerable(act, title, content, positivetxt, negativetxt, callback, Type);
					showbox.show();
				}
			}
		});
	}
	
	/**
	 * 截图
	 *
	 * @param activity
	 */
	public static void takeShotBox(Activity activity) {
		// Saves the layout of whichever box last ran initView.
		ImageUtil.screenshotAndSave2Gallary(activity, boxLayout);
	}
	 
}
