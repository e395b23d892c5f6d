/*
 * Lists GPUImage filter choices as 50dp square thumbnails and outlines the one at selectPos with a
 * board image. The count comes from filters.names, the item from filters.filters and the icon from
 * filters.imgId at the same position, so those lists must line up and be at least as long as
 * names. setSelectPos updates the index and refreshes the list.
 */
package com.dalvevex.protractor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dalvevex.protractor.R;
import com.dalvevex.protractor.mycamera.GPUImageFilterTools;
import com.dalvevex.protractor.util.UiUtil;

public class MirrorPopAdapter extends BaseAdapter {
    private Context context;
    LayoutInflater inflater;
    GPUImageFilterTools.FilterList filters;
    int selectPos = 0;
    int size;
    public MirrorPopAdapter(Context context, GPUImageFilterTools.FilterList filters,int selectPos) {
        this.context = context;
        this.filters = filters;
        this.selectPos=selectPos;
        inflater = LayoutInflater.from(context);
        // 50dp converted to pixels once, used as both thumbnail width and height.
        size = UiUtil.dp2px(context, 50);
    }

    public int getSelectPos() {
        return selectPos;
    }

    public void setSelectPos(int selectPos) {
        this.selectPos = selectPos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // getItem and getView index filters and imgId with positions below this count, so a
        // shorter list there fails with an index error.
        return filters.names.size();
    }

    @Override
    public Object getItem(int position) {
        return filters.filters.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = inflater.inflate(R.layout.mirror_item_layout, null);
        ImageView iv = view.findViewById(R.id.mirror_item);
        iv.getLayoutParams().width=size;
        iv.getLayoutParams().height=size;
        iv.setImageResource(filters.imgId.get(position));
        ImageView mirror_board = view.findViewById(R.id.mirror_board);
        // Only the selected position shows mirror_board; INVISIBLE keeps the other items the same
        // size.
        if (position==selectPos){
            mirror_board.setVisibility(View.VISIBLE);
        }else{
            mirror_board.setVisibility(View.INVISIBLE);
        }

        return view;
    }
}
