/*
 * Base for the pages shown inside the login dialog: it inflates a page layout and keeps the
 * activity, the dialog and the login callback. It gives subclasses helpers to report a result and
 * to move between pages, while subclasses implement initDataAndSetLiscener to wire views and load
 * data. The callback call and the page switches are posted to the UI thread, so subclasses can
 * call these helpers from background callbacks.
 */
package com.nornetia.gameplus.viewhodler;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.nornetia.gameplus.callback.LoginCallback;
import com.nornetia.gameplus.util.AlertAndToastUtil;
import com.nornetia.gameplus.util.ErrorCodeUtil;

import java.util.Map;

public abstract class ViewHodler {

    private View mRootView;
    private int mRootViewId;
    protected LoginCallback mLoginCallback;
    protected Activity myact;
    protected GLoginDialog mydialog;
    
    public ViewHodler(Activity context, int layoutId, LoginCallback logincallback,GLoginDialog _dialog) {
        // The layout is inflated with no parent, and this constructor then fills in the remaining
        // fields.
        this(LayoutInflater.from(context).inflate(layoutId, null));
        mRootViewId = layoutId;
        myact = context;
        mLoginCallback = logincallback;
        mydialog=_dialog;
        System.out.println("mRootViewId== " + mRootViewId);
    }

    public ViewHodler(View hodlerview) {
        mRootView = hodlerview;
    }

    private View getRootView() {
        return mRootView;
    }

    public int getRootViewId() {
        return mRootViewId;
    }

    public abstract void initDataAndSetLiscener();

    public void doToastAndCallback(final int code, final String msg, final Map<String, String> data) {
        // The message's display kind is derived from the code; the callback runs later on the UI
        // thread and is skipped when none was given.
        AlertAndToastUtil.showMessage(myact, msg, ErrorCodeUtil.getTypeByErrorCode(String.valueOf(code)));
        myact.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLoginCallback != null) {
                    mLoginCallback.callback(code, msg, data);
                }
            }
        });
    }

    protected void gobackView() {
        mydialog.gobackView();
    }

    protected void switchViews(final String viewtags) {
        myact.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mydialog.selectDialogView(viewtags);
            }
        });
    }

    /**
     * Navigates through gobackDialogView with the needback flag, instead of selectDialogView.
     */
    protected void switchViews(final String viewtags, final boolean needback) {
        myact.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mydialog.gobackDialogView(viewtags, needback);
            }
        });
    }

}
