package com.quararex.ghome.sdk.common;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import java.util.Map;

/**
 * 所有与GHome交互的渠道Api接口，渠道不同决定这些接口方法的实现也不一样
 *
 */
public interface IGHomeApi {
	/**
	 * 屏幕方向
	 * 
	 */
	public class ScreenOrientation {
		/** 
		 * 跟随设备
		 */
		public static final int Auto = 0;

		/** 
		 * 横屏
		 */
		public static final int Landscape = 1;

		/** 
		 * 竖屏
		 */
		public static final int Portrait = 2;
	}

	/** 
	 * 浮动按钮位置
	 */
	public class FloatIconPosition {
		/** 
		 * 左上显示
		 */
		public static final int LeftTop = 0;
		
		/** 
		 * 左中显示
		 */
		public static final int LeftMiddle = 1;
		
		/** 
		 * 左下显示
		 */
		public static final int LeftBottom = 2;
		
		/** 
		 * 右上显示
		 */
		public static final int RightTop = 3;
		
		/** 
		 * 右中显示
		 */
		public static final int RightMiddle = 4;
		
		/** 
		 * 右下显示
		 */
		public static final int RightBottom = 5;
		
		/** 
		 * 上中显示
		 */
		public static final int MiddleTop = 6;
		
		/** 
		 * 下中显示
		 */
		public static final int MiddleBottom = 7;
		
		/** 
		 * 自动
		 */
		public static final int Auto = 999;
	}
	
	/** 
	 * 共同的接口回调
	 */
	public interface Callback {
		/**
		 * 
		 * @param code		返回码，0为成功，其它为失败
		 * @param message	返回码为0时，具体的文本信息；否则为具体的错误信息
		 * @param data		Key-Value形式存放的数据信息
		 */
		public void callback(int code, String message, Map<String, String> data);
	}
	
	/**  
	 * 获得当前渠道标识（渠道id）
	 * 
	 * @return  
	 */
	public String getChannelCode();
	
	/**
	 * 在Activity的onCreate中调用
	 * 
	 * @param activity
	 */
	public void create(Activity activity);
	
	/**
	 * 在Activity的onNewIntent中调用
	 * 
	 * @param intent
	 */
	public void onNewIntent(Intent intent);
	
	/**
	 * 在Activity的onNewIntent中调用
	 *
	 * @param activity
	 * @param intent
	 */
	public void onNewIntent(Activity activity, Intent intent);
	
	
	/**
	 * 在Activity的onConfigurationChanged中调用
	 * @param activity
	 * @param newConfig
	 */
	public void onConfigurationChanged(Activity activity,Configuration newConfig);
	
	
	/**
	 * 在Activity的onSaveInstanceState中调用
	 * @param activity
	 * @param outState
	 */
	public void onSaveInstanceState(Activity activity,Bundle outState);
	
	
	/**
	 * 在Activity的onRestoreInstanceState中调用
	 * @param activity
	 * @param savedInstanceState
	 */
	public void onRestoreInstanceState(Activity activity,Bundle savedInstanceState);
	
	/**
	 * 在Activity的onKeyDown中调用
	 * 
	 * @param activity
	 * @param keyCode
	 * @param event
	 * @return
	 */
	public boolean onKeyDown(Activity activity,int keyCode, KeyEvent event);
	
	
	/**
	 * 在Activity的onKeyUP中调用
	 * 
	 * @param activity
	 * @param keyCode
	 * @param event
	 * @return
	 */
	public boolean onKeyUp(Activity activity,int keyCode, KeyEvent event);
	
	/**
	 * 在Activity的onDestroy中调用
	 * <br/>
	 * @param activity
	 */
	public void destroy(Activity activity);

	/**
	 * 
	 * 在Activity的onResume中调用<br/>
	 * @param activity
	 */
	public void resume(Activity activity);
	
	/**
	 * 在Activity的onPause中调用
	 * <br/>
	 * 
	 * @param activity
	 */
	public void pause(Activity activity);
	
	/**
	 * 重新启动
	 * <br/>
	 * @param activity
	 */
	public void restart(Activity activity);
	
	/**
	 * 在Activity的onStart中调用
	 * <br/>
	 * @param activity
	 */
	public void start(Activity activity);
	
	/**
	 * 在Activity的onStop中调用
	 * <br/>
	 * @param activity
	 */
	public void stop(Activity activity);
	

	/**
	 * 参考onActivityResult
	 * 
	 * @param activity
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
	
	/**
	 * 在Activity的onBackPressed中调用
	 * 
	 * @param activity
	 */
	public void onBackPressed(Activity activity);
	
	
	/****************GHome接口  start ************************************************/

	/** 
	 * 设置使用的游戏引擎信息
	 * 
	 * @param engine
	 */
	public void setGameEngine(String engine);
	
	/** 
	 * 是否启用sdk的正式环境
	 * 
	 * @param is_release_environment
	 */
	public void setReleaseEnvironment(boolean is_release_environment);
		
	/******************************************************/
	// 以下为与Ghome标准接口定义
	/******************************************************/
	/** 
	 * 登录前初始化，主要用于调用第三方具体sdk初始化
	 * 
	 * @param activity	主界面
	 * @param gameId	gameId
	 * @param callback
	 */
	public void initialize(Activity activity, String gameId, Callback callback);
	
	/** 
	 * 登录
	 * 
	 * @param activity
	 * @param callback
	 */
	public void login(Activity activity, Callback callback);
	
	/**
	 * 注销
	 * 
	 * @param activity
	 * @param callback
	 */
	public void logout(Activity activity, Callback callback);

	/** 
	 * 发起支付
	 * 
	 * @param activity
	 * @param orderId
	 * @param areaId
	 * @param productId
	 * @param extend
	 * @param callback
	 */
	public void pay(Activity activity, String orderId, String areaId, String productId, String extend, Callback callback);

	public void pay(Activity activity, String orderId, String areaId, String productId, String extend, String level, String type, Callback callback);
	
	/** 
	 * 登录area；
	 * 
	 * @param activity
	 * @param areaId
	 * @param roleId
	 */
	public void loginArea(Activity activity, String areaId, String roleId);
	
	/** 
	 * 登录area；
	 * 
	 * @param activity
	 * @param areaId
	 */
	public void loginArea(Activity activity, String areaId);

	/** 
	 * 显示或隐藏浮动按钮
	 * 
	 * @param activity 
	 * @param show 是否显示
	 * @param position 浮动按钮位置
	 */
	public void showFloatIcon(Activity activity, boolean show, int position);
	
	/** 
	 * 判断用户进行支付后，是否成功充值
	 * 
	 * @param activity
	 * @param callback
	 */
	public void checkOrder(Activity activity, Callback callback);
		
	/**
	 * 切换账号登录
	 * 
	 * @param activity
	 */	
	public void switchAccount(Activity activity, Callback callback);
	
	/**
	 * 补单——检查是否有未支付成功的订单
	 * 
	 * @param activity
	 * @param callback
	 */
	public void reorder(Activity activity, Callback callback);
	
	/**
	 *扫码接口
	 *
	 *@param activity
	 *@param strRequest
	 */
	public void scanQRCode(Activity activity,String strRequest,Callback callback);


	/** 
	 * 获取商品配置信息
	 * 
	 * @param activity
	 * @param callback
	 */
	public void getProductConfig(Activity activity, Callback callback);

	/** * 获取区服配置信息
	 * 
	 * @param activity
	 * @param callback
	 */
	public void getAreaConfig(Activity activity, Callback callback);
	
	/** 
	 * 得到ticket
	 * 
	 * @param activity
	 * @param areaId
	 * @param roleId
	 * @param callback
	 */
	public void getTicket(Activity activity, String areaId, String roleId, Callback callback);
	
	
	/******************************************************/
	// 以下为扩展接口
	/******************************************************/
	
	public static final int EXTEND_COMMAND_UC_SUBMIT_EXTEND_DATA = 1003;		//UC渠道自定义复杂扩展接口
	public static final int EXTEND_COMMAND_DUOWAN_OPEN_USER_CENTER = 1001;	//多玩渠道打开用户中心
	public static final int EXTEND_COMMAND_DUOWAN_OPEN_BBS = 1002;			//多玩渠道打开论坛
	public static final int EXTEND_COMMAND_SUBMIT_EXTEND_DATA = 1003;		//发起扩展UI操作
	public static final int EXTEND_COMMAND_PAUSE_PAGE = 1004;				//暂停页面(91渠道)
	public static final int EXTEND_COMMAND_EXIT_PAGE = 1005;				//退出页面(91渠道)
	
	public static final int EXTEND_COMMAND_91_PAUSE_PAGE = 1004;				//暂停页面(91渠道)
	public static final int EXTEND_COMMAND_91_EXIT_PAGE = 1005;				//退出页面(91渠道)
	
	public static final int EXTEND_COMMAND_SET_MARKET_CODE = 1006;				// 更新后台设置的渠道号
	public static final int EXTEND_COMMAND_CREATE_NEW_ROLE = 1007;				// 创建新角色
	public static final int EXTEND_COMMAND_ENTER_GAME = 1008;				// 进入游戏
	
	public static final int EXTEND_COMMAND_GUEST_UPGRADE = 1009;			//将游客身份升级为正式账号
	public static final int EXTEND_COMMAND_CHECK_ORDER = 1010; 				//验证订单信息
	// 360 统计相关接口定义
	public static final int EXTEND_COMMAND_360_STAT_INIT = 1101;		    //360统计--初始化
	public static final int EXTEND_COMMAND_360_STAT_STARTLEVEL = 1102;		//360统计--开始关卡
	public static final int EXTEND_COMMAND_360_STAT_FINISHLEVEL = 1103;	    //360统计--完成关卡
	public static final int EXTEND_COMMAND_360_STAT_FAILLEVEL = 1104;		//360统计--失败关卡
	public static final int EXTEND_COMMAND_360_STAT_STARTTASK = 1105;		//360统计--开始任务
	public static final int EXTEND_COMMAND_360_STAT_FINISHTASK = 1106;		//360统计--完成任务
	public static final int EXTEND_COMMAND_360_STAT_FAILTASK = 1107;		//360统计--失败任务
	public static final int EXTEND_COMMAND_360_STAT_PAY = 1108;		        //360统计--支付
	public static final int EXTEND_COMMAND_360_STAT_BUY = 1109;		        //360统计--购买
	public static final int EXTEND_COMMAND_360_STAT_USE = 1110;		        //360统计--使用
	public static final int EXTEND_COMMAND_360_STAT_PLAYER = 1111;		    //360统计--登录
	public static final int EXTEND_COMMAND_360_STAT_ROLE = 1112;		    //360统计--角色
	public static final int EXTEND_COMMAND_360_STAT_EVENT = 1113;		    //360统计--事件
	public static final int EXTEND_COMMAND_360_STAT_EVENTBEGIN = 1114;		//360统计--事件开始
	public static final int EXTEND_COMMAND_360_STAT_EVENTEND = 1115;		//360统计--事件结束
	public static final int EXTEND_COMMAND_360_STAT_GETCONFPARAM = 1116;	//360统计--获取平台配置的参数
	
	
	// 360推送相关接口定义
	public static final int EXTEND_COMMAND_360_PUSH_INIT = 1201;		    //360推送--初始化
	public static final int EXTEND_COMMAND_360_PUSH_SETTAGS = 1202;		    //360推送--设置tags	
	public static final int EXTEND_COMMAND_360_PUSH_SETALIAS = 1203;		//360推送--设置alias
	public static final int EXTEND_COMMAND_360_PUSH_SETTAGSANDALIAS = 1204; //360推送--设置tags和alias
	public static final int EXTEND_COMMAND_360_PUSH_GETREGISTERID = 1205;	//360推送--获取registerid
	public static final int EXTEND_COMMAND_360_PUSH_GETAPPID = 1206;		//360推送--获取appid
	
	
	// 360 积分上传接口定义
	public static final int EXTEND_COMMAND_360_UPLOAD_SCORE = 1301;		 //360上传积分
	
	// 将上层的请求转换为某渠道的请求，在Api实现类中实现<br/>
	// @param command 命令字
	// @param params 参数信息
	// @param callback
	// 	正常返回：code: 0 ， data: 返回结果 <br/>
	//	异常返回：code: 非0， message: 错误信息 <br/>
	public void doExtend(Activity activity, int command, Map<String, String> params, Callback callback);
	
	/****************GHome  end************************************************/
}
