/*
 * DatePickerDialog subclass that only passes its context, listener and starting date to the
 * platform constructor; month counts from zero, as in DatePickerDialog.
 */
package com.evletix.mzsdk.gfmone;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * Android 7.0 (API 24) 的日期对话框, 以给定的主题上下文显示
 */
public class DatePickerDialogForAndroid24 extends DatePickerDialog {
	public DatePickerDialogForAndroid24(Context context, OnDateSetListener listener, int year, int month, int dayOfMonth) {
		super(context, listener, year, month, dayOfMonth);
	}
}
