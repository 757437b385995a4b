/*
 * Runs the common GHome flow around a channel SDK that subclasses plug in through the abstract
 * hooks. initialize sets up GamePlus, reads the orientation from the bundled config asset and sets
 * isInitial from the result of channelInitial. login chains channelLogin, a GamePlus handshake and
 * a signed, encrypted POST to getLoginUrl, with an optional activation step, and then stores
 * userid. pay needs both isInitial and a non-empty userid: it posts a signed order to getOrderUrl,
 * hands the returned order data to channelPay and then checks the order status. destroy and logout
 * clear that shared state, so initialize must run before login, and login before pay.
 */
package com.quararex.ghome.sdk.common;

import android.app.Activity;
import android.content.Context;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.api.impl.network.GLPostRequest;
import com.nornetia.gameplus.api.impl.network.GLRequestExecutor;
import com.nornetia.gameplus.callback.CheckPayOrderStatusCallback;
import com.nornetia.gameplus.callback.ConfigurationCallback;
import com.nornetia.gameplus.callback.LogoutCallback;
import com.nornetia.gameplus.callback.my_activateCodeCallback;
import com.nornetia.gameplus.callback.my_handshakeCallback;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.log.LogDebugger;
import com.nornetia.gameplus.model.LoginInfoModel;
import com.nornetia.gameplus.util.DESUtil;
import com.nornetia.gameplus.util.EncoderUtil;
import com.nornetia.gameplus.util.IMEIUtil;
import com.nornetia.gameplus.util.MD5Util;
import com.nornetia.gameplus.util.SharedPreferencesUtil;
import com.nornetia.gameplus.util.SignUtil;
import com.nornetia.gameplus.util.StringUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GHomeOnlineBase extends GHomeApiBase {

	// 日志开关，SharedPreferences的Key
	private static final String LOG_ENABLE_KEY = "LOG_ENABLE_KEY";
	// 空Map
	private static final Map<String, String> EMPTY_MAP = new HashMap<String, String>();
		
	//是否已初始化
	private boolean isInitial = false;
	//屏幕方向
	private int screenOrientation = 0;
	//用户ID
	private String userid = "";
	
	/**
	 * 获取屏幕方向
	 * @return
	 */
	protected int getScreenOrientation() {
		return screenOrientation;
	}
	
	/**
	 * Reads the config asset again on every call. A missing floatIconPos becomes the text "null"
	 * through String.valueOf, and like any other unmatched value it falls through to Auto; for
	 * example "RightMiddle" gives 4.
	 */
	protected int getFloatIconPos(Context context) {
		String pos = String.valueOf(getConfigMap(context).get("floatIconPos"));
		return (pos.equals("LeftTop"))?FloatIconPosition.LeftTop: (pos.equals("LeftMiddle"))?FloatIconPosition.LeftMiddle: (pos.equals("LeftBottom"))? FloatIconPosition.LeftBottom:(pos.equals("RightTop"))?FloatIconPosition.RightTop: (pos.equals("RightMiddle"))?FloatIconPosition.RightMiddle: (pos.equals("RightBottom"))? FloatIconPosition.RightBottom:(pos.equals("MiddleTop"))? FloatIconPosition.MiddleTop:(pos.equals("MiddleBottom"))? FloatIconPosition.MiddleBottom:FloatIconPosition.Auto; 
	}
	
	/**
	 * json string to map
	 * only one level, all values as String
	 * Important ！！！  map内的值全部当成字符串来处理
	 * 
	 * @param json
	 * @return
	 */
	protected Map<String, String> json2Map(String json) {
		// Flattens only the top level: a nested object or array is stored as its JSON text, so
		// {"a":1,"b":{"c":2}} gives a="1" and b="{\"c\":2}". Unparseable input is logged and an
		// empty map is returned, so callers cannot tell bad JSON from an empty object.
		Map<String, String> valueMap = new HashMap<String, String>();
		try { 
			JSONObject jsonObject = new JSONObject(json);
	        Iterator<String> keyIter= jsonObject.keys();
	        while (keyIter.hasNext()) {
	           String key = keyIter.next();
	           valueMap.put(key, jsonObject.get(key)!=null? jsonObject.get(key).toString(): null);
	        }
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
		return valueMap;
	}
		
	/**
	 * 获取相关配置信息，读取CP提供的ghome/config.json
	 * 
	 * @param context
	 * @return
	 */
	protected Map<String, String> getConfigMap(Context context) {
		// Opens the asset anew on each call and returns an empty map if the asset is absent or
		// unreadable, so a missing key reads as null for callers.
		Map<String, String> configMap = new HashMap<String, String>();
		try (InputStream is = context.getAssets().open("ghome/config.json")) {
			byte[] buffer = new byte[is.available()];
			is.read(buffer);		
			String config = new String(buffer, "UTF-8");
			configMap = json2Map(config);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return configMap;
	}
	
	/**
	 * Map转换为query String
	 * 
	 * @param data
	 * @return
	 */
	protected String map2QueryString(Map<String, String> data) {
		StringBuffer sb = new StringBuffer();		
		for (String key : data.keySet()) {
			String value = data.get(key);
			if (sb.length() > 0) {
				sb.append("&");
			}
			sb.append(key);
			sb.append("=");
			sb.append(EncoderUtil.encode(value));
		}
		return sb.toString();
	}
	
	@Override
	public void initialize(final Activity activity, final String gameId, final Callback callback) {
		LogDebugger.println("GHomeOnlineApiBase.initialize() -> GHome Core SDK Version=3.5.0.3GHome SDK Version=3.5.0.3channelSDK="+ getChannelSDKVersion() +"gameId="+gameId);
		
		// The whole setup runs on the UI thread and returns at once; the result arrives only
		// through the callback.
		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				// A second initialize after success reports code 0 with an empty map and does not
				// touch GamePlus or the channel again.
				if (isInitial) {
					GHomeApiBase.doCallback(activity, callback, 0, "", EMPTY_MAP);
				} else {
					
					// 读取本地保存的日志开关
					boolean logEnable = SharedPreferencesUtil.getSharedPreferencesValue(activity.getApplicationContext(), LOG_ENABLE_KEY, false);
					GamePlus.setLogEnabled(logEnable);
					GamePlus.setMarketCode(getChannelCode());
					GamePlus.setSdkVersion("3.5.0.3");
					GamePlus.setChannelSdkVersion(getChannelSDKVersion());
					
					GamePlus.my_initGame(activity, gameId);		
					
					//获取屏幕方向
					Map<String, String> configMap = getConfigMap(activity);
					// Only "1" selects Landscape; a missing or other value, including "2", gives
					// Portrait, and Auto is never chosen here.
					screenOrientation = "1".equals(configMap.get("orientation")) ? ScreenOrientation.Landscape: ScreenOrientation.Portrait;
					
					channelInitial(activity, configMap, new Callback() {

						@Override
						public void callback(int code, String message, Map<String, String> data) {
							LogDebugger.println("GHomeOnlineApiBase.initialize() -> code="+code+",message="+message+",data="+data);
							// isInitial is set only here, so login and pay stay blocked until the
							// channel reports code 0.
							isInitial = (code == 0);
							
							GHomeApiBase.doCallback(activity, callback, code, message, data);
						}
					});
											
					// 获取应用配置，保存日志开关
					ConfigurationCallback configCallback = new ConfigurationCallback(){
						public void callback(int code, String msg, String data) {
							try {
								LogDebugger.print("GHomeOnlineApiBase.initialize() -> data = " + data);
								JSONObject json = new JSONObject(data);								
								int enable = json.optInt("log_enable", 0);							
								// 将发布者设置的日志开关存储到本地							
								SharedPreferencesUtil.setSharedPreferences(activity.getApplicationContext(), LOG_ENABLE_KEY, enable == 1);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}							
					};		
					// Requested alongside channelInitial and independent of it; its result is only
					// persisted and does not affect the initialize callback.
					GamePlus.my_getAppConfiguration(activity, getChannelCode(), configCallback);					
				}
			}
		};		
		activity.runOnUiThread(runnable);		
	}

	@Override
	public void destroy(Activity activity) {
		LogDebugger.println("GHomeOnlineApiBase.destroy()");
		
		// Clearing both fields makes later login and pay calls fail their checks until initialize
		// succeeds again.
		isInitial = false;
		userid = "";
	}
			
	/**
	 * 激活流程
	 * 
	 * @param activity
	 * @param callback
	 */
	private void activate(final Activity activity, final Callback callback) {
		my_activateCodeCallback activateCodeCallback = new my_activateCodeCallback() {	
					
			@Override
			public void callback(int code, Map<?, ?> result) {
			    GHomeApiBase.doCallback(activity, callback, code, "", new HashMap<String, String>());
			}
		};
		// The last argument is true only when the stored orientation is Portrait.
		GamePlus.my_activateView(activity, activateCodeCallback, false, getScreenOrientation() == ScreenOrientation.Portrait);
	}	
		
	/**
	 *  发起第三方渠道登录请求
	 */
	private void thirdLoginReq(final Activity activity, final Map<String, String> data, final Callback callback) {
		// The same plain string "deviceid=<id>" is both signed and 3DES-encrypted with
		// Config.RANDOM_KEY; the signature travels beside the body, and the cipher is appended to
		// the channel's login data, so {token:"x"} becomes "token=x&cipher=…".
		String deviceId = GamePlus.getDeviceId(activity);
			
		String signData = "deviceid=" + deviceId;
		String sign = SignUtil.sign(signData);
				
		// 加密
		String postData = "";
		try {
			String cipher = DESUtil.des3encrypt(signData,Config.RANDOM_KEY);
			postData = map2QueryString(data) + "&cipher=" + cipher;
		} catch (Exception e) {
			e.printStackTrace();
			
			//加解密失败
			doCallback(activity, callback, -10869608, "加解密失败", EMPTY_MAP);
			return;
		}
		
		GLRequestExecutor.doAsync(new GLPostRequest(getLoginUrl(), postData, sign) {
			@Override
			protected void onSuccess(Map<?, ?> map) {
				Map<String, String> data =new HashMap<String, String>();
				try {
					// 获取到ticket
					String dataStr = (String) map.get("data");
					JSONObject mjson = new JSONObject(dataStr);
					final String userid = mjson.getString("user_id");
					final String ticket = mjson.getString("ticket");
					// getString throws when any of the three fields is absent, which lands in the
					// catch below and reports -10869608.
					String activation = mjson.getString("activation");
					// With activation "1" the ticket and userid are added only if activation
					// returns 0; otherwise the activation code is passed through without them.
					if ("1".equals(activation)) {
						activate(activity, new Callback() {
							
							@Override
							public void callback(int code, String message, Map<String, String> data) {
								if (code == 0) {
									data.put("ticket", ticket);
									data.put("userid", userid);
								}
								doCallback(activity, callback, code, message, data);
							}
						});
					} else {
						data.put("ticket", ticket);
						data.put("userid", userid);
						doCallback(activity, callback, 0, "登录成功", data);
					}
				} catch (Exception e) {
					e.printStackTrace();
					doCallback(activity, callback, -10869608, e.getMessage(), data);
				}				
			}
			@Override
			protected void onFailure(Map<?, ?> map) {
				// A server-supplied message is reported with -10869602, anything else with
				// -10869601, and in both cases the channel's own login data is returned.
				if (map != null && map.get("message") != null) {
					doCallback(activity, callback, -10869602, map.get("message").toString(), data);
				} else {
					doCallback(activity, callback, -10869601, Constants.getErrorMsg(-10869601), data);
				}				
			}
		});
	}
	
	/**
	 *  第三方渠道登录后处理
	 */
	private void thirdLogin(final Activity activity, final Map<String, String> data, final Callback callback) {
		LogDebugger.println("GHomeOnlineApiBase.thirdLogin()");

		my_handshakeCallback handshakeCallback = new my_handshakeCallback() {
			public void callback(Map<?, ?> result) {
				// The handshake code is compared as the string "0"; a null result, a missing code
				// or any other value ends the login with -10869601.
				if (result != null && result.get("code") != null && "0".equals(result.get("code"))) {	
					thirdLoginReq(activity, data, callback);
				} else {
					doCallback(activity, callback, -10869601, Constants.getErrorMsg(-10869601), new HashMap<String, String>());
				}
			}
		};
		
		GamePlus.my_handshake(activity, handshakeCallback);
	}
	
	@Override
	public void login(final Activity activity, final Callback callback) {
		LogDebugger.println("GHomeOnlineApiBase.login()");
		
		// Login before a successful initialize is refused with -10869611, and no channel call is
		// made.
		if (!isInitial) {
			doCallback(activity, callback, Integer.valueOf("-10869611"), "没有初始化", new HashMap<String, String>());
		} else {
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					channelLogin(activity, new Callback() {
						@Override
						public void callback(int code, String message, Map<String, String> data) {
							if (code == 0) {
								// The login reaches the GHome server only after the channel login
								// returns 0; a channel failure is reported unchanged.
								thirdLogin(activity, data, new Callback() {
									
									@Override
									public void callback(int code, String message, Map<String, String> data) {
										if (code == 0){
											LoginInfoModel loginInfo = new LoginInfoModel();
											loginInfo.setUserid(data.get("userid"));
											loginInfo.setTicket(data.get("ticket"));
											
											//保存
											userid = loginInfo.getUserid();
											GamePlus.setLoginInfo(activity, loginInfo);
											
											//显示游戏内浮动按钮
											showFloatIcon(activity, true, FloatIconPosition.Auto);
										}
										
										doCallback(activity, callback, code, message, data);
									}
								});
							} else {
								doCallback(activity, callback, code, message, data);
							}
						}
					});
				}
			};
			activity.runOnUiThread(runnable);
		}
	}

	@Override
	public void logout(final Activity activity, final Callback callback) {
		LogDebugger.println("GHomeOnlineApiBase.logout()");
		
		// userid is cleared before the channel logout even starts, so pay is refused from this
		// point whatever logout reports; isInitial is left as it is.
		userid = "";
		
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				channelLogout(activity, new Callback() {
							
					@Override
					public void callback(int code, String message, Map<String, String> data) {
						// The GamePlus logout runs whatever code the channel logout returned, and
						// the caller receives GamePlus's code, not the channel's.
						GamePlus.my_logout(activity, new LogoutCallback() {
							
							@Override
							public void callback(int code, String message, Map<String, String> data) {
								//隐藏游戏内浮动按钮
								showFloatIcon(activity, false, FloatIconPosition.Auto);
								
								doCallback(activity, callback, code, message, data);
							}
						});
					}
				});
			}
		});		
	}
	
	/**
	 * The signature covers seven fields in alphabetical order with raw values, wrapped on both
	 * sides by the channel key, lowercased, MD5-hashed and uppercased; for example key "K" gives
	 * md5("kareaid=1&…&userid=u" + "k"). The body sends the same fields URL-encoded in another
	 * order, so changing oriParas changes the signature.
	 */
	private void payOrder(final Activity activity, final String orderId, final String areaId, final String proudctId, final String extend, final Callback callback) {
		StringBuffer oriParas = new StringBuffer();
		String deviceid = IMEIUtil.getDeviceIdAndroidId(activity);
		String simid = IMEIUtil.getSimId(activity);
		oriParas.append("areaid="+ areaId);
		oriParas.append("&deviceid="+deviceid);
		oriParas.append("&ext="+extend);
		oriParas.append("&gameorder="+orderId);
		oriParas.append("&productid="+proudctId);
		oriParas.append("&simid="+simid);
		oriParas.append("&userid=" + userid);
		
		String unsignedStr = (getChannelKey() + oriParas.toString() + getChannelKey()).toLowerCase();
		String signedStr = MD5Util.md5(unsignedStr).toUpperCase();
		String postStr = "areaid="+ EncoderUtil.encode(areaId)+"&productid="
						+ EncoderUtil.encode(proudctId)+"&userid="
						+ EncoderUtil.encode(userid)+"&gameorder="
						+ EncoderUtil.encode(orderId)+"&deviceid="
						+ EncoderUtil.encode(deviceid)+"&simid="
						+ EncoderUtil.encode(simid)+"&ext="
						+ EncoderUtil.encode(extend);
		
		GLRequestExecutor.doAsync(new GLPostRequest(getOrderUrl(), postStr ,signedStr) {
			
			@Override
			protected void onSuccess(Map<?, ?> map) {
				try {
					// A data string that is not JSON still yields code 0 with an empty map, since
					// json2Map handles its own parse errors.
					String dataStr = (String) map.get("data");
					Map<String, String> data = json2Map(dataStr);
					
					doCallback(activity, callback, 0, Constants.getErrorMsg(0), data);
				} catch (Exception e) {
					e.printStackTrace();					
					doCallback(activity, callback, -10869604, Constants.getErrorMsg(-10869604), EMPTY_MAP);
				}
				
			}
			
			@Override
			protected void onFailure(Map<?, ?> map) {
				if (map != null && map.get("message") != null) {
					doCallback(activity, callback, -10869602, map.get("message").toString(), EMPTY_MAP);
				} else {
					doCallback(activity, callback, -10869601, Constants.getErrorMsg(-10869601), EMPTY_MAP);
				}
			}
		});		
	}
			
	/**
	 *  检查订单状态，结果返回给CP
	 *  
	 * @param activity
	 * @param orderid
	 * @param callback
	 */
	private void checkOrderStatus(final Activity activity, String orderid, final Callback callback) {
		// Any nonzero status is reported as -10869604, and success as 0; the status data is
		// forwarded but pay replaces it.
		GamePlus.checkOrderStatus(activity, orderid, getScreenOrientation() == ScreenOrientation.Portrait, new CheckPayOrderStatusCallback() {
					
			@Override
			public void callback(int code, String message, Map<String, String> data) {
				if (code == 0) {
					doCallback(activity, callback, 0, "支付成功", data);				
				} else {
					doCallback(activity, callback, -10869604, "订单暂未发货", data);
				}				
			}
		});
	}
	

	@Override
	public void pay(final Activity activity, final String orderId, final String areaId, final String productId, final String extend, final Callback callback) {
		// 输出日志
		LogDebugger.println("GHome.pay() ->orderId=" + orderId + " areaId=" + areaId + " productId=" + productId + " extend=" + extend);
				
		// retMap holds the request's own fields, and every result of pay returns it instead of
		// server or channel data.
		final Map<String, String> retMap = new HashMap<String, String>();
		retMap.put("orderid", orderId);
		retMap.put("areaid", areaId);
		retMap.put("productid", productId);
		retMap.put("extend", extend);
		retMap.put("userid", userid);
		
		// The checks run in this order: not initialized gives -10869611, then an empty userid
		// gives -10869607, and no request is sent in either case.
		if (!isInitial) {
			// 提示没有进行初始化
			doCallback(activity, callback, -10869611, Constants.getErrorMsg(-10869611), retMap);
		} else {
			if (StringUtils.isEmpty(userid)) {
				// 未登录
				doCallback(activity, callback, -10869607, Constants.getErrorMsg(-10869607), retMap);
			} else {
				Runnable runnable = new Runnable() {
					public void run() {
						// 请求GHome后台生成订单
						payOrder(activity, orderId, areaId, productId, extend, new Callback() {
							@Override
							public void callback(int code, String message, Map<String, String> data) {
								if (code == 0) {
									// order_id is kept here because the status check needs it
									// after channelPay, whose callback data may differ.
									final String ghomeOrderId = data.get("order_id");
									channelPay(activity, data, new Callback() {
										@Override
										public void callback(int code, String message, Map<String, String> data) {
											// The status check runs only after the channel reports
											// 0; a channel failure is returned directly with
											// retMap.
											if (code == 0) {// 渠道发起支付成功后才进行结果检查
												checkOrderStatus(activity, ghomeOrderId, new Callback() {
													@Override
													public void callback(int code, String message, Map<String, String> data) {
														// The code and message come from the status check,
														// but the data is always retMap.
														doCallback(activity, callback, code, message, retMap);
													}
												});	
																						
											} else {
												doCallback(activity, callback, code, message, retMap);
											}
										}
									});
								} else {
									doCallback(activity, callback, code, message, retMap);
								}
							}
						});
					}
				};				
				
				activity.runOnUiThread(runnable);
			}
		}
	}
	
	/******************************************************/
	// 以下为第三方渠道需要的接口
	/******************************************************/

	/**
	 * 得到应用渠道号
	 *  
	 * @return
	 * 
	 */
	@Override
	public abstract String getChannelCode();

	/**
	 *  得到应用渠道对应的channelKey
	 *  
	 * @return
	 */
	protected abstract String getChannelKey();
		
	/**
	 * 获取渠道SDK版本号
	 * 
	 * @return
	 */
	protected abstract String getChannelSDKVersion();

	/**
	 * 登录Url
	 * 
	 * @return
	 */
	protected abstract String getLoginUrl();

	/**
	 * 支付Url
	 * 
	 * @return
	 */
	protected abstract String getOrderUrl();
	
	/******************************************************/
	// 以下为抽象接口，由于渠道SDK的差异，细节需要第三方渠道自己实现
	/******************************************************/
	
	/**
	 * 渠道SDK初始化
	 * 
	 * @param activity
	 * @param config	来自于CP的配置（ghome/config.json）
	 * 	
	 * @param callback
	 */
	protected abstract void channelInitial(Activity activity, Map<String, String> config, Callback callback);
	
	/**
	 * 渠道Sdk登录<br/>
	 * 在调用前已经确保初始化成功
	 *  
	 * @param activity
	 * @param callback<br/>
	 * 			0：成功<br/>
	 * 			其他：失败
	 */
	protected abstract void channelLogin(Activity activity, Callback callback);
	
	/**
	 * 渠道SDK注销
	 * 
	 * @param activity
	 * @param callback
	 */
	protected abstract void channelLogout(Activity activity, Callback callback);
	
	/**
	 * 渠道Sdk支付<br/>
	 * 在调用前已经确保初始化成功
	 *  
	 * @param activity
	 * @param orderData	申请订单接口返回的参数信息<br/>
	 * 		 	order_id				订单号
	 * 	
	 * @param callback
	 */
	protected abstract void channelPay(Activity activity, Map<String, String> orderData, Callback callback);
	
}
