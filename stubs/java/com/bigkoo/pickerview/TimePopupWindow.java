// Stand-in for bigkoo PickerView's TimePopupWindow: number pickers for year/month/day/hour/minute and a "确定" button, built in code.
package com.bigkoo.pickerview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import java.util.Calendar;
import java.util.Date;

public class TimePopupWindow extends PopupWindow {
    public enum Type { ALL, YEAR_MONTH_DAY, HOURS_MINS, MONTH_DAY_HOUR_MIN }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    /**
     * Platform NumberPickers stand in for the library's own wheel views, so the look and scrolling
     * differ from it.
     */
    private final NumberPicker year, month, day, hour, minute;
    private OnTimeSelectListener listener;

    public TimePopupWindow(Context context, Type type) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        Button ok = new Button(context);
        ok.setText("确定");
        ok.setTag("confirm");
        root.addView(ok);
        LinearLayout row = new LinearLayout(context);
        root.addView(row);
        year = picker(row, "year", 1900, 2100, type != Type.HOURS_MINS && type != Type.MONTH_DAY_HOUR_MIN);
        month = picker(row, "month", 1, 12, type != Type.HOURS_MINS);
        day = picker(row, "day", 1, 31, type != Type.HOURS_MINS);
        hour = picker(row, "hour", 0, 23, type != Type.YEAR_MONTH_DAY);
        minute = picker(row, "minute", 0, 59, type != Type.YEAR_MONTH_DAY);
        NumberPicker.OnValueChangeListener fixDays = new NumberPicker.OnValueChangeListener() {
            public void onValueChange(NumberPicker p, int oldVal, int newVal) { fixDays(); }
        };
        year.setOnValueChangedListener(fixDays);
        month.setOnValueChangedListener(fixDays);
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                c.clear();
                c.set(year.getValue(), month.getValue() - 1, day.getValue(), hour.getValue(), minute.getValue(), 0);
                if (listener != null) listener.onTimeSelect(c.getTime());
                dismiss();
            }
        });
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    private static NumberPicker picker(LinearLayout row, String tag, int min, int max, boolean shown) {
        NumberPicker p = new NumberPicker(row.getContext());
        p.setTag(tag);
        p.setMinValue(min);
        p.setMaxValue(max);
        p.setVisibility(shown ? View.VISIBLE : View.GONE);
        row.addView(p, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return p;
    }

    private void fixDays() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year.getValue(), month.getValue() - 1, 1);
        day.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    public void setOnTimeSelectListener(OnTimeSelectListener l) { listener = l; }

    /** Starts the pickers at date and shows the window. */
    public void showAtLocation(View parent, int gravity, int x, int y, Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        year.setValue(c.get(Calendar.YEAR));
        month.setValue(c.get(Calendar.MONTH) + 1);
        fixDays();
        day.setValue(c.get(Calendar.DAY_OF_MONTH));
        hour.setValue(c.get(Calendar.HOUR_OF_DAY));
        minute.setValue(c.get(Calendar.MINUTE));
        showAtLocation(parent, gravity, x, y);
    }
}
