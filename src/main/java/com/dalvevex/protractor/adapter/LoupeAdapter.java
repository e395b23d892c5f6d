/*
 * Feeds a list of four protractor cards, each with an image, title and description taken from the
 * RES table. The image width is half the screen width after a 36dp margin is removed, and its
 * height keeps a fixed ratio to that width.
 */
package com.dalvevex.protractor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvevex.protractor.Myapp;
import com.dalvevex.protractor.R;
import com.dalvevex.protractor.util.UiUtil;

public class LoupeAdapter extends BaseAdapter {
    /**
     * Each row is {drawable, title string, description string}; the first two rows use the same
     * drawable but different texts.
     */
    private int[][] RES = {{R.drawable.protractor2, R.string.protractor1, R.string.protractor1_des},
    {R.drawable.protractor2, R.string.protractor2, R.string.protractor2_des},
            {R.drawable.protractor4, R.string.protractor4, R.string.protractor4_des},
            {R.drawable.protractor3, R.string.protractor3, R.string.protractor3_des}};

    LayoutInflater inflater;
    int width;

    public LoupeAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        // Computed once per adapter. Example: a 1080px screen at 3x density gives 36dp = 108px, so
        // (1080 - 108) / 2 = 486px.
        width = (Myapp.getmSWidth() - UiUtil.dp2px(context, 36)) / 2;
    }

    @Override
    public int getCount() {
        return RES.length;
    }

    @Override
    public Object getItem(int position) {
        return RES[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = inflater.inflate(R.layout.protractor_item_layout, null);
        ImageView protractor_item_bg = view.findViewById(R.id.protractor_item_bg);
        TextView protractor_item_title = view.findViewById(R.id.protractor_item_title);
        TextView protractor_item_des = view.findViewById(R.id.protractor_item_des);
        // Writes into the layout params the inflated layout already carries, so the item layout
        // must give protractor_item_bg params.
        protractor_item_bg.getLayoutParams().width = width;
        // Integer arithmetic keeps a 481:278 width-to-height ratio; with width 486 this is 135108
        // / 481 = 280px, truncated.
        protractor_item_bg.getLayoutParams().height = width * 278 / 481;
        protractor_item_bg.setImageResource(RES[position][0]);
        protractor_item_title.setText(RES[position][1]);
        protractor_item_des.setText(RES[position][2]);
        return view;
    }
}
