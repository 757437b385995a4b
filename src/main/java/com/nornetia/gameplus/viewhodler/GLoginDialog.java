/*
 * Hosts a login dialog that swaps its content among many screen holders keyed by string tags,
 * keeps a back stack of earlier screens, and reports the outcome to a LoginCallback.
 * selectDialogView turns a tag into a lazily created ViewHodler, goContentView installs that
 * holder's layout and records the screen being left, and onDialogChanged makes the holder current
 * and wires it up. gobackView pops that record, with special exits for some screens that log out
 * and report -100. successLogin finishes a login by offering a guest upgrade or by calling back
 * with code 0 and closing. While attached, the dialog also watches SMS broadcasts and the SMS
 * inbox and passes any verification code to the current screen.
 */
package com.nornetia.gameplus.viewhodler;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.callback.LoginCallback;
import com.nornetia.gameplus.callback.LogoutCallback;
import com.nornetia.gameplus.impl.BaseDialog;
import com.nornetia.gameplus.log.LogDebugger;
import com.nornetia.gameplus.model.LoginInfoModel;
import com.nornetia.gameplus.util.AlertAndToastUtil;
import com.nornetia.gameplus.util.ErrorCodeUtil;
import com.nornetia.gameplus.util.ResourceUtil;
import com.nornetia.gameplus.util.SharedPreferencesUtil;
import com.nornetia.gameplus.util.StringUtils;
import com.nornetia.gameplus.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The screen classes take this dialog in their constructors and call back into it to switch
 * screens, go back or finish a login.
 */
public class GLoginDialog extends BaseDialog {
	

	/**
	 * Prefix for this class's debug log lines.
	 */
	public static final String TAG="GLoginDialog";
	
	/**
	 * dialog是否打开标志
	 */
	public static boolean hasShowDialog=false;

	/** 记录是否升级 */
	public static boolean update = false;
	
	/**
	 * Only read in successLogin: when true, a guest login also calls back with code 0 before the
	 * upgrade prompt, and the flag then resets to false.
	 */
	private boolean mEnterGame=false;
	/**登录方式*/
	private int mLoginType=LOGIN_TYPE_NORMAL;
	/**一般登录*/
	public static final int LOGIN_TYPE_NORMAL=0;
	/**游客升级登录*/
	public static final int LOGIN_TYPE_UPGRADE=1;
	
	///////////////////界面类型///////////////////
	/** 大账号选择登录模式或注册界面 */
	public static final String VIEW_TAG_CHOOSE_TYPE = "VIEW_TAG_CHOOSE_TYPE";
	/**选择注册、登录、忘记密码时的标志**/
	public boolean register=false;
		
	/**
	 * Public flag that screen holders can set; this class never reads it.
	 */
	public boolean restpw=false;
	
	/**
	 * Public flag that screen holders can set; this class never reads it.
	 */
	public boolean smsLogin=false;
	
	/** 记录是否直接进入到手机游客升级界面 */
	public boolean updateRegister = false;
	
	/** 大账号密码登录、手机验证码登录界面 */
	public static final String VIEW_TAG_INPUT_PASSWORD = "VIEW_TAG_INPUT_PASSWORD";	
	/** 手机验证码激活界面 */
	public static final String VIEW_TAG_ACTIVE = "VIEW_TAG_ACTIVE";
	/** 通过账号密码直接进行登录的界面 */
	public static final String VIEW_TAG_LOGIN_FROM_GAPP = "VIEW_TAG_LOGIN_FROM_GAPP";
	/** 选择国家界面 */
	public static final String VIEW_TAG_SELECT_COUNTRY_CODE = "VIEW_TAG_SELECT_COUNTRY_CODE";
	/** 重置密码界面 */
	public static final String VIEW_TAG_RESET = "VIEW_TAG_RESET";
	/**游客升级最终成功界面*/
	public static final String VIEW_TAG_UPDADE_FINAL_SUCCESS = "VIEW_TAG_UPDADE_FINAL_SUCCESS";
	/** 输入手机号界面 */
	public static final String VIEW_TAG_INPUT_PHONE = "VIEW_TAG_INPUT_PHONE";
	/**游客升级绑定手机界面*/
	public static final String VIEW_TAG_UPGRADE_INPUT_PHONE = "VIEW_TAG_UPGRADE_INPUT_PHONE";
	/**检测游客是否可以升级界面*/
	public static final String VIEW_TAG_CHECK_GUEST_LOGIN = "VIEW_TAG_CHECK_GUEST_LOGIN";
	/**游客升级成功界面*/
	public static final String VIEW_TAG_UPGRADE_SUCCESS = "VIEW_TAG_UPGRADE_SUCCESS";
	/**游客升级获取验证码界面*/
	public static final String VIEW_TAG_GUEST_GET_CODE = "VIEW_TAG_GUEST_GET_CODE";
	/**设置密码界面*/
	public static final String VIEW_TAG_ACCOUNT_SET_PW = "VIEW_TAG_ACCOUNT_SET_PW";
	/**设置密码并进入游戏界面*/
	public static final String VIEW_TAG_SETPASSWORD_AND_ENTERGAME = "VIEW_TAG_SETPASSWORD_AND_ENTERGAME";
	/**账号升级成功界面*/
	public static final String VIEW_TAG_ACCOUNT_UPDATE_SUCCESS = "VIEW_TAG_ACCOUNT_UPDATE_SUCCESS";
	/**游客升级为大账号失败界面的切换*/
	public static final String VIEW_TAG_ACCOUNT_UPDATE_FAIL = "VIEW_TAG_ACCOUNT_UPDATE_FAIL";
	/**游客升级付费前的获取验证码界面*/
	public static final String VIEW_TAG_GUEST_UPGRADE_BEFORE_PAY = "VIEW_TAG_GUEST_UPGRADE_BEFORE_PAY";
	/**填写真实信息界面*/
	public static final String VIEW_TAG_REALINFO = "VIEW_TAG_REALINFO";
	/**子账号选择界面*/
	public static final String VIEW_SMALL_ACCOUNT = "VIEW_TAG_SMALL_ACCOUNT";
	/**子账号选择界面*/
	public static final String VIEW_TAG_SMALL_ACCOUNT = "VIEW_TAG_SMALL_ACCOUNT";
	/**
	 * Tag for the graphic verification code screen, resolved to GraphicVerificationCodeView in
	 * getViewHodlerByViewTag.
	 */
	public static final String VIEW_TAG_GRAPHIC_VER_CODE = "VIEW_TAG_GRAPHIC_VER_CODE";
	
	/**
	 * Holder whose layout is on screen; set only by onDialogChanged and used by the SMS receivers
	 * to decide which screen gets a code.
	 */
	private ViewHodler currentview;
	/** 大账号选择登录模式或注册界面 */
	private SelectLoginModeView mSelectLoginmodeview;
	/** 大账号密码登录、手机验证码登录界面 */
	private LoginInputPasswordView mLoginInputPasswordView;
	/** 手机验证码激活界面 */
	private ActivateView mActivateView;
	/** 选择国家界面 */
	private CountryCodeView mCountryCodeView;
	/** 重置密码界面 */
	private ResetPasswordView mResetPasswordView;
	/** 输入手机号界面 */
	private InputPhoneView mInputPhoneView;
	/**游客升级检测是否可以升级界面*/
	private GuestLoginView mGuestLoginView;
	/**游客升级成功界面*/
	private GuestLoginSuccessView mGuestLoginSuccessView;
	/**游客升级获取验证码界面*/
	private GuestGetCodeView mGuestGetCodeView;
	/**设置密码界面*/
	private SetPasswordView mSetPasswordView;
	/**账号升级成功界面*/
	private GuestUpdateSuccessView mGuestUpdateSuccessView;
	/**游客升级为大账号失败界面的切换*/
	private GuestUpdateFailedView mGuestUpdateFailedView;
	/**游客升级付费前的获取验证码界面*/
	private GuestUpdateBeforePayView mGuestUpdateBeforePayView;
	/**设置密码并进入游戏界面*/
	private SetPasswordAndEnterGameView mSetPasswordAndEnterGameView;
	/**游戏真实信息填写界面**/
	private FillRealInfoView mFillRealInfoView;
	/** 显示子账号信息界面	 */
	private SelectSmallAccountView mSelectSmallAccountView;
	/** 图形验证码界面	 */
	private GraphicVerificationCodeView mGraphicVerView;
	/**
	 * Receives -100 when the dialog closes without a login, 0 with phone, userid and ticket on
	 * success, and any code passed to doToastAndCallback.
	 */
	private LoginCallback mycallback;
	/**
	 * Tag of the screen on screen; null until the first goContentView, so the first screen pushes
	 * no tag.
	 */
	private String currentViewTag;
	/**
	 * Layout id of the screen on screen; 0 until the first goContentView, so the first screen
	 * pushes no layout.
	 */
	private int backLayout;
	/**
	 * The two lists form the back stack and are pushed, popped and cleared together, with the
	 * newest entry at the end.
	 */
	private ArrayList<Integer> backLayouts = new ArrayList<Integer>();
	private ArrayList<String> backViewTags = new ArrayList<String>();
	private Activity myactivity;
	/**设置默认跳转的viewTag*/
	private String mViewTag;
	
	/**
	 * The activity is both owner and context; the owner is used later to register and unregister
	 * the SMS listeners.
	 */
	public GLoginDialog(Activity context, int theme,LoginCallback _callback,String viewtag) {
		super(context, theme);
		setOwnerActivity(context);
		// Touches outside the dialog are ignored, so it closes only through the back key,
		// gobackView or a finished login.
		setCanceledOnTouchOutside(false);
		mycallback=_callback;
		myactivity=context;
		mViewTag=viewtag;
		// The observer's Handler binds to the looper of the thread that builds the dialog, so
		// onChange runs on that thread.
		mSmsContentObserver=new SmsContentObserver(myactivity, new Handler());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The first screen is chosen here rather than in the constructor because setContentView
		// needs the dialog's window set up by onCreate.
		init();
	}

	private void init() {
		// Prefills the password screen's static phone number from preferences, or an empty string
		// when nothing is saved, before that screen is built.
		LoginInputPasswordView.phoneNum = SharedPreferencesUtil.getSharedPreferencesValue(myactivity,"gl_phone", "");
		// The tag given to the constructor decides the first screen; afterwards the static update
		// flag is reset so a new dialog does not inherit an earlier upgrade flow.
		selectDialogView(mViewTag);
		//重置
		update=false;
		
	}

	/**
	 * 显示UI逻辑前判断依据获取view，viewtag然后跳转界面
	 * @param viewtag
	 */
	public void selectDialogView(String viewtag){
		// Forward navigation: always records the screen being left, so gobackView can return to
		// it.
		ViewHodler hodler = getViewHodlerByViewTag(myactivity,viewtag);
		goContentView(hodler.getRootViewId(),true,viewtag);
		onDialogChanged(hodler);
	}
	
	/**
	 * 点击返回按钮跳转界面，参数配置是否进入回退方法列表
	 * @param viewtag
	 * @param needback
	 */
	public void gobackDialogView(String viewtag,boolean needback){
		// Used when going back; with needback false nothing is pushed, so popping an entry does
		// not put the current screen back on the stack.
		ViewHodler hodler = getViewHodlerByViewTag(myactivity,viewtag);
		goContentView(hodler.getRootViewId(),needback,viewtag);
		onDialogChanged(hodler);
	}
	

	/**
	 * Runs after goContentView, since the holder's initDataAndSetLiscener needs its layout already
	 * set as the dialog content.
	 */
	protected void onDialogChanged(ViewHodler holder){
		this.currentview=holder;
		currentview.initDataAndSetLiscener();
	}
	
	/**
	 * 根据VIEW_TAG 生成ViewHodler
	 * 
	 * @param act
	 * @param viewTag
	 * @return
	 */
	public ViewHodler getViewHodlerByViewTag(Activity act, String viewTag) {
		// Each tag maps to one field that is built on first use and reused after that, so a screen
		// keeps its state when the user returns to it. A tag without a branch, such as
		// VIEW_TAG_LOGIN_FROM_GAPP, yields null, so callers must pass a tag listed here.
		// VIEW_SMALL_ACCOUNT and VIEW_TAG_SMALL_ACCOUNT hold the same string, so either one
		// matches.
		ViewHodler controlHodler = null;
		if (VIEW_TAG_CHOOSE_TYPE.equals(viewTag)) {
			if (mSelectLoginmodeview == null){
				mSelectLoginmodeview = new SelectLoginModeView(myactivity, this, mycallback);
			}
			controlHodler = mSelectLoginmodeview;
		} else if (VIEW_TAG_INPUT_PASSWORD.equals(viewTag)) {
			if (mLoginInputPasswordView == null){
				mLoginInputPasswordView = new LoginInputPasswordView(myactivity, this, mycallback);
			}
			controlHodler = mLoginInputPasswordView;
		} else if (VIEW_TAG_ACTIVE.equals(viewTag)) {
			if (mActivateView == null){
				mActivateView = new ActivateView(myactivity, this, mycallback);
			}
			controlHodler = mActivateView;
		} else if (VIEW_TAG_SELECT_COUNTRY_CODE.equals(viewTag)) {
			if (mCountryCodeView == null){
				mCountryCodeView = new CountryCodeView(myactivity, this, mycallback);
			}
			controlHodler = mCountryCodeView;
		} else if (VIEW_TAG_RESET.equals(viewTag)) {
			if (mResetPasswordView == null){
				mResetPasswordView = new ResetPasswordView(myactivity, this, mycallback);
			}
			controlHodler = mResetPasswordView;
		} else if(VIEW_TAG_INPUT_PHONE.equals(viewTag)){
			if(mInputPhoneView == null){
				mInputPhoneView = new InputPhoneView(myactivity, this, mycallback);
			}
			controlHodler = mInputPhoneView;
		}else if(VIEW_TAG_CHECK_GUEST_LOGIN.equals(viewTag)){
			if(mGuestLoginView == null){
				mGuestLoginView = new GuestLoginView(myactivity, this, mycallback);
			}
			controlHodler = mGuestLoginView;
		}else if(VIEW_TAG_UPGRADE_SUCCESS.equals(viewTag)){
			if(mGuestLoginSuccessView == null){
				mGuestLoginSuccessView = new GuestLoginSuccessView(myactivity, this, mycallback);
			}
			controlHodler = mGuestLoginSuccessView;
		}else if(VIEW_TAG_GUEST_GET_CODE.equals(viewTag)){
			if(mGuestGetCodeView == null){
				mGuestGetCodeView = new GuestGetCodeView(myactivity, this, mycallback);
			}
			controlHodler = mGuestGetCodeView;
		}else if(VIEW_TAG_ACCOUNT_SET_PW.equals(viewTag)){
			if(mSetPasswordView == null){
				mSetPasswordView = new SetPasswordView(myactivity, this, mycallback);
			}
			controlHodler = mSetPasswordView;
		}else if(VIEW_TAG_ACCOUNT_UPDATE_SUCCESS.equals(viewTag)){
			if(mGuestUpdateSuccessView == null){
				mGuestUpdateSuccessView = new GuestUpdateSuccessView(myactivity, this, mycallback);
			}
			controlHodler = mGuestUpdateSuccessView;
		}else if(VIEW_TAG_ACCOUNT_UPDATE_FAIL.equals(viewTag)){
			if(mGuestUpdateFailedView == null){
				mGuestUpdateFailedView = new GuestUpdateFailedView(myactivity, this, mycallback);
			}
			controlHodler = mGuestUpdateFailedView;
		}else if(VIEW_TAG_GUEST_UPGRADE_BEFORE_PAY.equals(viewTag)){
			if(mGuestUpdateBeforePayView == null){
				mGuestUpdateBeforePayView = new GuestUpdateBeforePayView(myactivity, this, mycallback);
			}
			controlHodler = mGuestUpdateBeforePayView;
		}else if(VIEW_TAG_SETPASSWORD_AND_ENTERGAME.equals(viewTag)){
			if(mSetPasswordAndEnterGameView == null){
				mSetPasswordAndEnterGameView = new SetPasswordAndEnterGameView(myactivity, this, mycallback);
			}
			controlHodler = mSetPasswordAndEnterGameView;
		}else if(VIEW_TAG_REALINFO.equals(viewTag)){
			if(mFillRealInfoView == null){
				mFillRealInfoView = new FillRealInfoView(myactivity, this, mycallback);
			}
			controlHodler = mFillRealInfoView;
		}else if(VIEW_SMALL_ACCOUNT.equals(viewTag)){
			if(mSelectSmallAccountView == null){
				mSelectSmallAccountView = new SelectSmallAccountView(myactivity, this, mycallback);
			}
			controlHodler = mSelectSmallAccountView;
		}else if(VIEW_TAG_GRAPHIC_VER_CODE.equals(viewTag)){
			if(mGraphicVerView == null){
				mGraphicVerView = new GraphicVerificationCodeView(myactivity, this, mycallback);
			}
			controlHodler = mGraphicVerView;
		}else{
			controlHodler = null;
		}
		return controlHodler;
	}
	
	/**
	 * Swaps the layout, then pushes the old layout and tag when needBack is true. Example: opening
	 * VIEW_TAG_CHOOSE_TYPE with layout A pushes nothing; then opening VIEW_TAG_INPUT_PASSWORD with
	 * layout B pushes A and VIEW_TAG_CHOOSE_TYPE; going back pops both and shows the choose screen
	 * again.
	 */
	public void goContentView(int layoutResID,boolean needBack,String view_tag) {
		super.setContentView(layoutResID);
		// A previous layout is recorded only if it was set (not 0) and inflating it again gives a
		// non-null view.
		if (backLayout != 0 && needBack&& factory.inflate(backLayout, null)!= null) {
			backLayouts.add(backLayout);
		}
		if (needBack && !StringUtils.isNull(currentViewTag)) {
			backViewTags.add(currentViewTag);
		}
		// The new screen becomes the current entry only after the old one has been pushed;
		// swapping these steps would push the new screen instead of the one being left.
		currentViewTag = view_tag;
		backLayout = layoutResID;
		
		// Hides the keyboard on every switch so it does not stay open over a screen that has no
		// input field.
		InputMethodManager imm = (InputMethodManager) myactivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		}
	}

	/**
	 * 返回上一界面，部分界面有单独的返回处理；没有可返回的界面时关闭对话框
	 */
	public void gobackView() {
		int index;
		// With an empty back stack the else branch closes the dialog and reports -100; otherwise
		// the current tag picks a special exit or a plain pop.
		if (backLayouts != null && backLayouts.size() > 0) {
			// Leaving activation clears the stored login info, then returns to the login-from-app
			// screen if that was the previous entry, or else to the password screen with the whole
			// stack cleared.
			if(currentViewTag!=null&&VIEW_TAG_ACTIVE.equals(currentViewTag)){
				index = backLayouts.size() - 1;
				GamePlus.setLoginInfo(myactivity, null);
				// 清空登录信息，确保点击返回后的登录success回调中没有登录信息
				// 上一界面为账号密码直接登录界面时返回该界面，否则返回密码登录界面
				if (backViewTags.get(index)
						.equals(VIEW_TAG_LOGIN_FROM_GAPP)) {
					gobackDialogView(backViewTags.get(index),false);
					backLayouts.remove(index);
					backViewTags.remove(index);
				} else {
					gobackDialogView(VIEW_TAG_INPUT_PASSWORD,false);
					backLayouts.clear();
					backViewTags.clear();
				}
				
			}else if(currentViewTag != null && VIEW_TAG_INPUT_PHONE.equals(currentViewTag)&&update){
				hasShowDialog = false;
				myactivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (mycallback != null) {
							// -100 is the code this dialog reports when the login window is closed
							// without logging in.
							mycallback.callback(-100, "登录窗口关闭。", new HashMap<String, String>());
						}
					}
				});
				dismiss();
				
			}else if(currentViewTag != null && VIEW_SMALL_ACCOUNT.equals(currentViewTag) || VIEW_TAG_LOGIN_FROM_GAPP.equals(currentViewTag)){
				dismiss();
				
				GamePlus.my_logout(myactivity,new LogoutCallback() {
					@Override
					public void callback(int code, String message, Map<String, String> data) {
					}
				});
				if (mycallback != null) {
					mycallback.callback(-100, "登录窗口关闭。", new HashMap<String, String>());
				}
				
				backLayouts.clear();
				backViewTags.clear();
			}else if(VIEW_TAG_UPGRADE_SUCCESS.equals(currentViewTag)){
				//登出游戏账号
				GamePlus.my_logout(myactivity,new LogoutCallback() {
					@Override
					public void callback(int code, String message, Map<String, String> data) {
					}
				});
				if (mycallback != null) {
					mycallback.callback(-100, "登录窗口关闭。", new HashMap<String, String>());
				}
				index = backLayouts.size() - 1;
				gobackDialogView(backViewTags.get(index), false);
				backViewTags.remove(index);
				backLayouts.remove(index);
				dismiss();
			}else if(currentViewTag != null && VIEW_TAG_REALINFO.equals(currentViewTag)){
				GamePlus.my_logout(myactivity,new LogoutCallback() {
					
					@Override
					public void callback(int code, String message, Map<String, String> data) {
						
					}
				});
				gobackDialogView(VIEW_TAG_INPUT_PASSWORD,false);
				backLayouts.clear();
				backViewTags.clear();
				
			}
			
			
			else {// 跳转到上一个界面
				index = backLayouts.size() - 1;
				gobackDialogView(backViewTags.get(index), false);
				backViewTags.remove(index);
				backLayouts.remove(index);
				
			}

		} else {
			// Nothing to go back to, so the dialog closes; the flag is cleared first so a later
			// show() opens it again.
			hasShowDialog = false;
			myactivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (mycallback != null) {
						mycallback.callback(-100, "登录窗口关闭。",new HashMap<String, String>());
					}
				}
			});
		    
		    dismiss();
		   
		}
	}

	/**
	 * Undoes the registrations made in onAttachedToWindow; an exception from unregistering is
	 * caught and printed.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		Activity owner = getOwnerActivity();
		if (owner != null) {
			try {
				owner.unregisterReceiver(mHandleSMSReceiver);
				owner.unregisterReceiver(sendMessageReceiver);
				owner.unregisterReceiver(receiveMessageReceiver);
				if(mSmsContentObserver!=null){
					owner.getContentResolver().unregisterContentObserver(mSmsContentObserver);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * 重写dismiss方法，重置打开标志并关闭dialog
	 */
	@Override
	public void dismiss(){
		// Clearing the static flag on every dismiss path lets the next show() open a dialog
		// instead of closing one.
		hasShowDialog=false;
		super.dismiss();
	}
	

	
	/**
	 * Registers the SMS receivers and the inbox observer with the owner activity while the dialog
	 * is attached; onStop removes them.
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Activity owner = getOwnerActivity();
		if (owner != null) {
			try {
				IntentFilter mIntentFilter=new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
				// Integer.MAX_VALUE asks for the highest priority, so this receiver is among the
				// first to get the ordered SMS_RECEIVED broadcast.
				mIntentFilter.setPriority(Integer.MAX_VALUE);
				owner.registerReceiver(mHandleSMSReceiver,mIntentFilter);
				// These two actions are custom strings; the receivers fire only for intents sent
				// with exactly these actions.
				owner.registerReceiver(sendMessageReceiver, new IntentFilter("SENT_SMS_ACTION"));
				owner.registerReceiver(receiveMessageReceiver, new IntentFilter("DELIVERED_SMS_ACTION"));

				// With notifyForDescendants true, any change under the SMS provider calls
				// onChange.
				owner.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), 
						true,mSmsContentObserver);
				
			}catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * Works as a toggle on the static flag: a first call shows the dialog unless the activity is
	 * finishing, and a call while the flag is set closes the dialog instead.
	 */
	@Override
    public void show() {
		LogDebugger.println(TAG + " hasShowDialog=" + hasShowDialog);
		if (!hasShowDialog) {
			if (!myactivity.isFinishing()) {
				hasShowDialog = true;
				super.show();
			}
		}else{
			dismiss();
		}
    }

	
	/**
	 * Only the back key is handled here: it closes the whole dialog instead of popping the screen
	 * stack, and the key is consumed.
	 */
	@Override
     public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
	        boolean result;

	        if (keyCode == KeyEvent.KEYCODE_BACK) {
	            /* Our key. We do something with it. */
	        	hasShowDialog = false;
	        	myactivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (mycallback != null) {
							mycallback.callback(-100, "登录窗口关闭。",new HashMap<String, String>());
						}
					}
				});
	            dismiss();
	            // 未登录时点击返回键调用登出接口
				if (!GamePlus.isLogin(myactivity)) {
					GamePlus.my_logout(myactivity,new LogoutCallback() {
						@Override
						public void callback(int code, String message, Map<String, String> data) {
						}
					});
				}
	            result = true;
	        } else {
	            /* Every other key is passed to the super class: */
	            result = super.onKeyDown(keyCode, event);
	         
	        }

	        return result;
	    }
	 
	/**
	 * Null login info is ignored. A guest login stores the info, saves phone and ticket for the
	 * upgrade success screen, and shows the upgrade prompt. Any other login either closes at once
	 * in upgrade mode or, in normal mode, calls back with code 0 and phone, userid and ticket,
	 * then closes.
	 */
	public void successLogin(LoginInfoModel _logininfo){
		 if(_logininfo != null){
			 //游客
			 if(_logininfo.isGuest()){
				 GamePlus.setUpgradeForLogin(true);
				 Map<String,String> data = new HashMap<String,String>();
				 String phone = _logininfo.getPhone();
				 String ticket = _logininfo.getTicket();
				 String userid = _logininfo.getGuestid();
				 // A new static map on each guest login, so the upgrade success screen reads this
				 // login's phone and ticket, not those of an earlier one.
				 GuestLoginSuccessView.mLoginMap = new HashMap<String,String>();
				 GuestLoginSuccessView.mLoginMap.put("phone", phone);
				 GuestLoginSuccessView.mLoginMap.put("ticket", ticket);
				 data.put("phone", phone);
				 data.put("userid", userid);
				 data.put("ticket", ticket);
				 GamePlus.setLoginInfo(myactivity, _logininfo);
				 if(mEnterGame){
					 mEnterGame=false;
					 if(mycallback != null){
							mycallback.callback(0, "", data);
						}
					
				 }
				 GamePlus.setLoginInfo(myactivity, _logininfo);
				 showUpgradeUI(data);
			 //正常账号
			 }else{
				 if(mLoginType == LOGIN_TYPE_UPGRADE){
					 Map<String,String> tepdata = new HashMap<String,String>();
					 String phone = _logininfo.getPhone();
					 String ticket = _logininfo.getTicket();
					 String userid = _logininfo.getUserid();
					 // Read before setLoginInfo below replaces the stored info, so this is the id
					 // of the guest being upgraded.
					 String mGuestid = GamePlus.getLoginInfo(myactivity).getGuestid();
					 tepdata.put("phone", phone);
					 tepdata.put("userid", userid);
					 tepdata.put("ticket", ticket);
					 tepdata.put("guestid", mGuestid);
					 GamePlus.setLoginInfo(myactivity, _logininfo);
					 dismiss();
				 }else if(mLoginType == LOGIN_TYPE_NORMAL){//正常登录，到此为止
					 Map<String,String> data = new HashMap<String,String>();
					 String phone = _logininfo.getPhone();
					 String ticket = _logininfo.getTicket();
					 String userid = _logininfo.getUserid();
					data.put("phone", phone);
					data.put("userid", userid);
					data.put("ticket", ticket);
				    GamePlus.setLoginInfo(myactivity, _logininfo);
					if(mycallback != null){
						mycallback.callback(0, "", data);
					 }
						dismiss();
				 }
			 }
		 }
	 }
	 
	 /**
	  * The two-button box returns 0 for the enter-game button and -100 for the upgrade button;
	  * these codes come from the box, not from a login.
	  */
	 private void showUpgradeUI(final Map<String,String> datamap){
		 ShowBox.showUI(myactivity,"游客登录",myactivity.getString(ResourceUtil.getStringId(myactivity, "gl_guest_instructions")),"进入游戏","立即升级",new LoginCallback() {
				@Override
				public void callback(int code, String message, Map<String, String> data) {
					if(code == 0){//进入游戏
						if(mycallback != null){
							mycallback.callback(0, "", datamap);
						}
						dismiss();
					}else if(code == -100){//此时表示进入了游客升级流程
						 // Setting update here makes gobackView on the phone screen close the
						 // dialog instead of returning to the prompt.
						 update = true;
						//切换页面——手机号登录界面
						 currentview.switchViews(VIEW_TAG_INPUT_PHONE);
					}
				}
			},ShowBox.ShowTwoBut);
	 }
	 
	 /**
	  * The message is shown with a type taken from the error code, and the callback is then posted
	  * to the UI thread with the same code, message and data.
	  */
	 public void doToastAndCallback(final int code,final String msg,final Map<String,String> data){
			AlertAndToastUtil.showMessage(myactivity, msg, ErrorCodeUtil.getTypeByErrorCode(String.valueOf(code)));
			myactivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(mycallback != null){
						mycallback.callback(code, msg, data);
					}
				}
			});
		}
	 
	 /**
	  * 短信广播获取器
	  */
		private final BroadcastReceiver mHandleSMSReceiver = new BroadcastReceiver(){

			@Override
			public void onReceive(Context context, Intent intent) {
				// Parsing of the incoming message is left to Util.handsmsReceive.
				Util.handsmsReceive(context, intent);
			}
		};

		/**
		 * Runs for SENT_SMS_ACTION and hands the result to whichever of three screens is current;
		 * on any other screen the broadcast is ignored.
		 */
		private BroadcastReceiver sendMessageReceiver = new BroadcastReceiver(){
			public void onReceive(Context context, Intent intent)
			{	
				// currentview is on the left because the screen fields may still be null when
				// those screens were never opened.
				if(currentview.equals(mLoginInputPasswordView)){
					System.out.println("Input sendMessageReceiver onReceive");
					mLoginInputPasswordView.oneStepLoginResult(context,intent,this);
				}else if(currentview.equals(mSetPasswordAndEnterGameView)){
					System.out.println("SetPassword sendMessageReceiver onReceive");
					mSetPasswordAndEnterGameView.oneStepLoginResult(context,intent,this);
				}else if(currentview.equals(mGuestGetCodeView)){
					System.out.println("Guest sendMessageReceiver onReceive");
					mGuestGetCodeView.guestUpgradeResult(context,intent,this);
				}
			}
		};

		/** 短信送达结果接收器 */
		private BroadcastReceiver receiveMessageReceiver = new BroadcastReceiver()
		{
			public void onReceive(Context context, Intent intent)
			{
				// The delivery result is received but not acted on.
				if(intent.getAction().equals("DELIVERED_SMS_ACTION")){
				}
			}
		};
		
		/**
		 * Created in the constructor; registered in onAttachedToWindow and unregistered in onStop.
		 */
		private SmsContentObserver mSmsContentObserver;
		
		public class SmsContentObserver extends ContentObserver {
	        private Context context;

	        public SmsContentObserver(Context context, Handler handler) {
	            super(handler);
	            this.context = context;
	        }

	        /**
	         * Each change under the SMS provider rereads the newest inbox message. Only a message
	         * containing either of two fixed keywords is used; its code goes to the reset-password
	         * screen or the guest code screen, whichever is current, and is dropped for any other
	         * screen.
	         */
	        @Override
	        public void onChange(boolean selfChange) {
	            super.onChange(selfChange);
	            String body = getSmsInPhone();
	            if(!StringUtils.isNull(body)&&(body.indexOf("盛大游戏") > -1||body.indexOf("盛大网络") >-1)){
		            if (currentview.equals(mResetPasswordView)) {
		            	mResetPasswordView.setsmsCode(Util.getValidationNum(body));
					}else if(currentview.equals(mGuestGetCodeView)) {
						mGuestGetCodeView.setcode(Util.getValidationNum(body));
					}
		            
		            
		            LogDebugger.println("短信内容已读取");
	            }
	        }

	        /**
	         * Returns the body of the newest received message, found by filtering type 1 and
	         * sorting by date descending. It returns "no result!" for an empty inbox, which holds
	         * neither keyword, and an empty string when the query throws.
	         */
	        public String getSmsInPhone() {
	            StringBuilder smsBuilder = new StringBuilder();
	            try { 
	                ContentResolver cr = context.getContentResolver();
	                String[] projection = new String[] { "_id", "address", "person", "body", "date", "type" };
	                Uri uri = Uri.parse("content://sms/");
	                Cursor cur = cr.query(uri, projection, "type = ?", new String[] { "1"}, "date desc");

	                if (cur.moveToFirst()) {
	                    int smsbodyColumn = cur.getColumnIndex("body");
	                    String smsbody = cur.getString(smsbodyColumn);
	                    smsBuilder.append(smsbody);
	                } else {
	                    smsBuilder.append("no result!");
	                }
	                cur.close();
	            } catch (Exception e) {
	                LogDebugger.error("Exception in getSmsInPhone", e.getMessage());
	            }
	            return smsBuilder.toString();
	        }
	    }
}
