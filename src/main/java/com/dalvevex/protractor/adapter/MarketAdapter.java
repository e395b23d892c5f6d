/*
 * Shows the MarketFragment.LOUPE_MARKET images as square tiles and marks the tile at selectPos
 * with a visible in-use label. setSelectPos stores the new index and calls notifyDataSetChanged so
 * the label moves on redraw. The tile side is half the screen width after a 30dp margin is
 * removed.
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
import com.dalvevex.protractor.fragment.MarketFragment;
import com.dalvevex.protractor.util.UiUtil;

public class MarketAdapter extends BaseAdapter {
    LayoutInflater inflater;
    /**
     * Index into LOUPE_MARKET; a value outside 0 to length-1 leaves every tile unlabelled.
     */
    private int selectPos;//选中使用
    private int size;

    public int getSelectPos() {
        return selectPos;
    }

    public void setSelectPos(int selectPos) {
        this.selectPos = selectPos;
        notifyDataSetChanged();
    }

    public MarketAdapter(Context context, int selectPos) {
        this.inflater = LayoutInflater.from(context);
        this.selectPos = selectPos;
        // Example: a 1080px screen at 3x density gives 30dp = 90px, so (1080 - 90) / 2 = 495px per
        // side.
        size = (Myapp.getmSWidth() - UiUtil.dp2px(context, 30)) / 2;
    }

    @Override
    public int getCount() {
        return MarketFragment.LOUPE_MARKET.length;
    }

    @Override
    public Object getItem(int position) {
        return MarketFragment.LOUPE_MARKET[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = inflater.inflate(R.layout.market_item_layout, null);
        ImageView market_item_iv = view.findViewById(R.id.market_item_iv);
        market_item_iv.bringToFront();
        market_item_iv.setImageResource(MarketFragment.LOUPE_MARKET[position]);
        market_item_iv.getLayoutParams().width=size;
        market_item_iv.getLayoutParams().height=size;
        View market_using_root = view.findViewById(R.id.market_using_root);
        // Brought to front after the image, so the in-use overlay ends up drawn above the image.
        market_using_root.bringToFront();
        TextView market_using = view.findViewById(R.id.market_using);
        if (position==selectPos){
            //选中使用
            market_using.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE rather than GONE keeps the label's space, so selected and unselected tiles
            // lay out the same.
            market_using.setVisibility(View.INVISIBLE);
        }
        return view;
    }
}
