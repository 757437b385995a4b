/*
 * Lists fixed country codes. Tapping one stores its code in the static countryCode and returns to
 * the previous view, while close returns without changing it. LoginInputPasswordView shows
 * countryCode, or tempCountryCode when nothing has been chosen.
 */
package com.nornetia.gameplus.viewhodler;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.nornetia.gameplus.callback.LoginCallback;
import com.nornetia.gameplus.util.ResourceUtil;

/**
 * @description 选择国家码，选中后返回上一界面
 */
public class CountryCodeView extends LoginViewHodler {
	/** 选中的国家码，未选择时为null */
	public static String countryCode = null;
	/** 默认国家码 */
	public static String tempCountryCode = "+86";

	/**
	 * Each entry is the code, one space, then a label. List positions index this array directly,
	 * so order and display must stay in step.
	 */
	private static final String[] CODES = {"+86 中国大陆", "+852 中国香港", "+853 中国澳门", "+886 中国台湾",
			"+1 美国/加拿大", "+44 英国", "+61 澳大利亚", "+65 新加坡", "+60 马来西亚", "+81 日本", "+82 韩国"};

	public CountryCodeView(Activity act, GLoginDialog dialog, LoginCallback logincallback) {
		super(act, layout(act, "gl_select_country_code"), logincallback, dialog);
	}

	@Override
	public void initDataAndSetLiscener() {
		ListView list = (ListView) mydialog.findViewById(ResourceUtil.getId(myact, "gl_list_country_code"));
		list.setAdapter(new ArrayAdapter<String>(myact, android.R.layout.simple_list_item_1, CODES));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Keeps the text before the first space; for example, "+852 中国香港" gives "+852".
				countryCode = CODES[position].substring(0, CODES[position].indexOf(" "));
				gobackView();
			}
		});
		mydialog.findViewById(ResourceUtil.getId(myact, "gl_btn_close")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gobackView();
			}
		});
	}
}
