// Stand-in for daimajia's BaseSwipeAdapter: builds each row with generateView once, then fills it with fillValues.
package com.daimajia.swipe.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class BaseSwipeAdapter extends BaseAdapter {
    public abstract int getSwipeLayoutResourceId(int position);

    public abstract View generateView(int position, ViewGroup parent);

    public abstract void fillValues(int position, View convertView);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView : generateView(position, parent);
        fillValues(position, v);
        return v;
    }

    public void notifyDatasetChanged() {
        notifyDataSetChanged();
    }
}
