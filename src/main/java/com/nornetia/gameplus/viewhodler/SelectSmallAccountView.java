/*
 * Shows a dialog page that lists the signed-in user's master account and its extra accounts, then
 * logs in with whichever row is tapped. Setup wires the close button and asks the server for the
 * account list using the static mloginInfo user id. The reply is decrypted and parsed into a
 * SmallAccountModel, which is handed to the inner adapter on the UI thread. A row tap maps back
 * into that same model and starts a second request. That reply leads to the activation page, the
 * real-info page, or a finished login. Both requests report failures through doToastAndCallback
 * and hide the progress indicator when they end.
 */
package com.nornetia.gameplus.viewhodler;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.callback.LoginCallback;
import com.nornetia.gameplus.callback.my_querySmallAccountCallback;
import com.nornetia.gameplus.callback.my_smallAccountLoginCallback;
import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.model.LoginInfoModel;
import com.nornetia.gameplus.model.SmallAccountModel;
import com.nornetia.gameplus.util.DESUtil;
import com.nornetia.gameplus.util.DensityUtil;
import com.nornetia.gameplus.util.ErrorCodeUtil;
import com.nornetia.gameplus.util.JsonUtils;
import com.nornetia.gameplus.util.ResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectSmallAccountView extends ViewHodler {

    /**
     * Shared by all instances and overwritten by every getlayoutId call; it only holds the last
     * choice made there.
     */
    private static int layoutId;

    /**
     * The layout is resolved before delegating because the superclass constructor inflates it and
     * so needs the chosen id.
     */
    public SelectSmallAccountView(Activity act, GLoginDialog dialog, LoginCallback logincallback) {
        this(act, getlayoutId(act), logincallback, dialog);
        mydialog = dialog;
    }

    /**
     * Chooses the portrait or landscape layout from Assembly.isPortrait at call time; it is static
     * so the public constructor can call it inside this(...).
     */
    public static int getlayoutId(Activity act) {
        if (Assembly.isPortrait) {
            layoutId = ResourceUtil.getLayoutId(act, "gl_login_select_small_account_portrait");
        }else {
            layoutId = ResourceUtil.getLayoutId(act, "gl_login_select_small_account");
        }
        return layoutId;
    }

    /**
     * Set only after a list reply parses with result 0, so row taps are ignored until then; row 0
     * maps to the master account and row n to extendAccs entry n-1.
     */
    private SmallAccountModel mSmallAccountModel;
    private ListView listView;
    /**
     * Must be assigned before initDataAndSetLiscener runs, because querySmallAccount reads its
     * user id for the request.
     */
    public static LoginInfoModel mloginInfo;

    private SelectSmallAccountView(Activity context, int layoutId, LoginCallback logincallback,GLoginDialog _dialog) {
        super(context, layoutId, logincallback,_dialog);
    }

    @Override
    public void initDataAndSetLiscener() {
        System.out.println("init data and setLiscener");
        // The list and close button are looked up on the dialog, not on this holder's inflated
        // root, so the dialog must already contain this page's layout.
        listView = (ListView) mydialog.findViewById(ResourceUtil.getId(myact, "gl_list_login_small_account"));
        mydialog.findViewById(ResourceUtil.getId(myact, "gl_btn_close")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gobackView();
            }
        });
        //初始化数据
        querySmallAccount();

        // The listener is attached just after the query starts; taps that come before the reply do
        // nothing because mSmallAccountModel is still null.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (mSmallAccountModel != null) {
                    // Example: with two extra accounts the rows are 0 master, 1 extendAccs[0] and
                    // 2 extendAccs[1], the same order the adapter draws.
                    if (position == 0) {
                        smallAccountLogin(mSmallAccountModel.getMasterAcc().getUsername());
                    } else {
                        smallAccountLogin(mSmallAccountModel.getExtendAccs().get(position - 1).getAccname());
                    }
                }
            }
        });

    }

    /**
     * 查询小号接口
     */
    private void querySmallAccount() {
        // The reply map must hold "code" as a String; a non-string value, even a numeric zero,
        // fails the equals test and takes the error branch.
        my_querySmallAccountCallback _callback = new my_querySmallAccountCallback() {

            @Override
            public void callback(Map<?, ?> data) {
                if (data != null && data.get("code")!=null) {
                    if ("0".equals(data.get("code"))) {
                        //成功得到data数据
                        String dataStr = (String) data.get("data");
                        SmallAccountModel smallAccountModel = null;
                        //对data数据进行解密
                        try {
                            // Decryption uses the shared Config.RANDOM_KEY; on failure the text is
                            // blanked, so the JSON parse below throws and the reply becomes a data
                            // error.
                            dataStr = DESUtil.des3decrypt(dataStr, Config.RANDOM_KEY);
                        } catch (Exception e) {
                            e.printStackTrace();
                            dataStr = "";
                        }
                        //将json数据转换成实体类
                        smallAccountModel = new SmallAccountModel();

                        // Fields are filled in order: result, then masterAcc, then extendAccs. A
                        // missing or mistyped key drops the model and reports -10869602.
                        try {
                            JSONObject jsonData = new JSONObject(dataStr);
                            // Each get call throws JSONException on a missing or mistyped key, so
                            // a partial reply never leaves a half-filled model in use.
                            smallAccountModel.setResult(jsonData.getInt("result"));
                            SmallAccountModel.MasterAcc masterAcc = new SmallAccountModel.MasterAcc();
                            JSONObject masterAccJson = jsonData.getJSONObject("masterAcc");
                            masterAcc.setUserid(masterAccJson.getString("userid"));
                            masterAcc.setUsername(masterAccJson.getString("username"));
                            smallAccountModel.setMasterAcc(masterAcc);

                            JSONArray extendAccsesArray = jsonData.getJSONArray("extendAccs");
                            List<SmallAccountModel.ExtendAccs> extendAccses = new ArrayList<SmallAccountModel.ExtendAccs>();
                            // Keeps the server's order, which becomes the row order after the
                            // master row; an empty array gives a list with only the master row.
                            for (int i = 0; i < extendAccsesArray.length(); i++) {
                                SmallAccountModel.ExtendAccs extendAccs = new SmallAccountModel.ExtendAccs();
                                extendAccs.setAccid(extendAccsesArray.getJSONObject(i).getString("accid"));
                                extendAccs.setAccname(extendAccsesArray.getJSONObject(i).getString("accname"));
                                extendAccses.add(extendAccs);
                            }
                            smallAccountModel.setExtendAccs(extendAccses);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            smallAccountModel = null;
                        }
                        // Three outcomes: a parse failure or a nonzero result reports -10869602,
                        // while result 0 installs the model and the adapter.
                        if (smallAccountModel == null) {
                            doToastAndCallback(Integer.valueOf("-10869602"), ErrorCodeUtil.getMessageByErrorCode("-10869602", "请求数据错误"), new HashMap<String, String>());
                        } else if (smallAccountModel.getResult() == 0) {
                            // The adapter is built on the callback's thread, but setAdapter and
                            // the size change are posted to the UI thread, as Android view calls
                            // require.
                            final SmallAccountAdapter adapter = new SmallAccountAdapter(myact, smallAccountModel);
                            // The model is stored before the adapter is attached, so any row that
                            // becomes visible can already be resolved on tap.
                            mSmallAccountModel = smallAccountModel;
                            //设置显示，最多显示4行
                            myact.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    listView.setAdapter(adapter);
                                    ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
                                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                    // The height is capped at four rows of 35dp. For six extra
                                    // accounts getCount is 7, so the list is 4 × 35dp tall and
                                    // scrolls. With one extra account it is 2 × 35dp.
                                    int maxNumberOfShow = (adapter.getCount() > 4) ? 4 : adapter.getCount();
                                    layoutParams.height = DensityUtil.dip2px(myact, 35.0F) * maxNumberOfShow;
                                    listView.setLayoutParams(layoutParams);
                                }
                            });
                        } else {
                            doToastAndCallback(Integer.valueOf("-10869602"), ErrorCodeUtil.getMessageByErrorCode("-10869602", "请求数据错误"), new HashMap<String, String>());
                        }
                    } else {
                        if ("18".equals(data.get("code"))) {
                            //重置加密key
                            GamePlus.resetSecureKey();
                        }
                        // Integer.valueOf needs the code to be a decimal integer string, and the
                        // message entry must be present, because both are turned into text with
                        // toString.
                        doToastAndCallback(Integer.valueOf(data.get("code").toString()), ErrorCodeUtil.getMessageByErrorCode(data.get("code").toString(), data.get("message").toString()), new HashMap<String, String>());
                    }
                } else {
                    // A null map or a missing code is reported as a network timeout, -10869601.
                    doToastAndCallback(Integer.valueOf("-10869601"), ErrorCodeUtil.getMessageByErrorCode("-10869601", "网络超时，请稍候再试。"), new HashMap<String, String>());
                }
                //hidden layout
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Posted with the same 100 ms delay as the show message, which was posted
                        // earlier, so on the main looper the show runs before this hide.
                        mydialog.sendMessage(GLoginDialog.MSG_HIDE_PROGRESS);
                    }
                }, 100);
            }
        };
        //show progree
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                mydialog.sendMessage(GLoginDialog.MSG_SHOW_PROGRESS);
            }
        }, 100);
        // The request starts right after the delayed progress message is queued; mloginInfo must
        // be non-null here.
        GamePlus.my_querySmallAccount(myact, _callback,mloginInfo.getUserid());
    }

    /**
     * 小号登陆接口
     *
     * @param accName 要登录的账号
     */
    private void smallAccountLogin(String accName) {
        // processingFlag blocks a second login while one is pending. It is set here and cleared by
        // the MSG_HIDE_PROGRESS message at the end of the callback.
        if (mydialog.processingFlag == false) {
            mydialog.processingFlag = true;

            my_smallAccountLoginCallback _callback = new my_smallAccountLoginCallback() {
                @SuppressWarnings("unchecked")
                @Override
                public void callback(Map<?, ?> data) {
                    LoginInfoModel mLoginInfo = null;
                    if (data != null && data.get("code")!=null) {
                        if ("0".equals(data.get("code"))) {
                            //成功得到data数据
                            String dataStr = (String) data.get("data");
                            //对data数据进行解密
                            try {
                                dataStr = DESUtil.des3decrypt(dataStr, Config.RANDOM_KEY);
                            } catch (Exception e) {
                                e.printStackTrace();
                                dataStr = "";
                            }
                            //将json数据转换成实体类
                            mLoginInfo = JsonUtils.bindData(dataStr, LoginInfoModel.class);
                            // A null from bindData is the only parse-failure signal checked on
                            // this path.
                            if (mLoginInfo == null) {
                                doToastAndCallback(Integer.valueOf("-10869602"), ErrorCodeUtil.getMessageByErrorCode("-10869602", "请求数据错误"), new HashMap<String, String>());
                            } else if ("0".equals(mLoginInfo.getResult())) {
                                // The phone number comes from the static field on
                                // LoginInputPasswordView, not from this reply.
                                mLoginInfo.setPhone(LoginInputPasswordView.phoneNum);
                                // activation is read straight from the decrypted JSON rather than
                                // from the model, and an activation of "1" takes precedence over
                                // the real-info check.
                                String activation=JsonUtils.getValue(dataStr, "activation");
                                if ("1".equals(activation)) {
                                    //到激活界面
                                    ActivateView.mloginInfo = mLoginInfo;
                                    // The static handoff field on the target page is set before
                                    // the switch, so that page can read it when it is shown.
                                    switchViews("VIEW_TAG_ACTIVE");
                                }else {
                                    if ("1".equals(mLoginInfo.getRealInfo_status())) {
                                        //去完善信息界面
                                        FillRealInfoView.mloginInfo = mLoginInfo;
                                        switchViews("VIEW_TAG_REALINFO");
                                    } else {
                                        //登录成功
                                        mydialog.successLogin(mLoginInfo);
                                    }
                                }
                            } else {
                                // A parsed reply whose result is not "0" is reported as a data
                                // error, not with its own result value.
                                doToastAndCallback(Integer.valueOf("-10869602"), ErrorCodeUtil.getMessageByErrorCode("-10869602", "请求数据错误"), new HashMap<String, String>());
                            }
                        } else {
                            if ("18".equals(data.get("code"))) {
                                //重置加密key
                                GamePlus.resetSecureKey();
                            }
                            doToastAndCallback(Integer.valueOf(data.get("code").toString()), ErrorCodeUtil.getMessageByErrorCode(data.get("code").toString(), data.get("message").toString()), new HashMap<String, String>());
                        }
                    } else {
                        doToastAndCallback(Integer.valueOf("-10869601"), ErrorCodeUtil.getMessageByErrorCode("-10869601", "网络超时，请稍候再试。"), new HashMap<String, String>());
                    }
                    //hidden layout
                    mydialog.sendMessage(GLoginDialog.MSG_HIDE_PROGRESS);
                }
            };
            // Unlike the list query, this progress message is sent at once, with no delay, and so
            // is the hide at the end of the callback.
            mydialog.sendMessage(GLoginDialog.MSG_SHOW_PROGRESS);
            GamePlus.my_smallAccountLogin(myact, _callback, accName);
        }
    }

    // -------------------------------------------------- SmallAccountAdapter ----------------------------
    private class SmallAccountViewHolder {

        ImageView icon;
        ImageView arrow;
        TextView content;
        View divideLine;

        /**
         * Looks up the four row views once per inflated row, so recycled rows skip the id lookups.
         */
        public SmallAccountViewHolder(View v) {
            icon = (ImageView) v.findViewById(ResourceUtil.getId(v.getContext(), "iv_item_small_account_icon"));
            arrow = (ImageView) v.findViewById(ResourceUtil.getId(v.getContext(), "iv_item_small_account_arrow"));
            content = (TextView) v.findViewById(ResourceUtil.getId(v.getContext(), "tv_item_small_account_content"));
            divideLine = v.findViewById(ResourceUtil.getId(v.getContext(), "view_item_small_account_divide_line"));
        }

    }

    /**
     * 选择小号的listview item adapter
     */
    private class SmallAccountAdapter extends BaseAdapter {
        Context context;
        SmallAccountModel smallAccountModel;

        public SmallAccountAdapter(Context context, SmallAccountModel smallAccountModel) {
            this.context = context;
            this.smallAccountModel = smallAccountModel;
        }

        @Override
        public int getCount() {
            // One row more than the extra accounts, because the master account takes position 0.
            return smallAccountModel.getExtendAccs().size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // Neither getItem nor getItemId is used for lookup; the click listener indexes the
            // model by position directly.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SmallAccountViewHolder viewHolder = null;
            if (convertView == null) {
                // A row is inflated only when the list offers none to recycle, and its holder
                // travels with it in the view tag.
                convertView=LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "item_select_small_account"), null);
                // 获取组件实例
                viewHolder=new SmallAccountViewHolder(convertView);
                // 在View视图中设置一个标记
                convertView.setTag(viewHolder);
            } else {
                viewHolder=(SmallAccountViewHolder) convertView.getTag();
            }
            // Row 0 shows the master username with the phone icon; every other row shows
            // extendAccs[position-1] with the person icon.
            if (position == 0) {
                viewHolder.icon.setImageDrawable(context.getResources().getDrawable(ResourceUtil.getDrawableId(context, "gl_icon_gx_tel")));
                viewHolder.content.setText(smallAccountModel.getMasterAcc().getUsername());
            } else {
                viewHolder.icon.setImageDrawable(context.getResources().getDrawable(ResourceUtil.getDrawableId(context, "gl_icon_gx_person")));
                viewHolder.content.setText(smallAccountModel.getExtendAccs().get(position - 1).getAccname());
            }
            // The last row's position equals extendAccs.size(); with two extra accounts that is
            // row 2, which hides its divider. Both branches set visibility because recycled rows
            // keep their earlier state.
            if (position == smallAccountModel.getExtendAccs().size()) {
                viewHolder.divideLine.setVisibility(View.GONE);
            } else {
                viewHolder.divideLine.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

    }
    // ----------------------------------------------- SmallAccountAdapter end ------------------------------
}
