/*
 * Shows the filters from GPUImageFilterTools as a full-width grid under an anchor view, with the
 * entry at selectPos highlighted by the adapter. A tap moves the highlight, then passes the
 * filter, its name and its index to the callback, and finally dismisses the popup. Each show call
 * builds a new grid and a new popup.
 */
package com.dalvevex.protractor.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.dalvevex.protractor.adapter.MirrorPopAdapter;
import com.dalvevex.protractor.mycamera.GPUImageFilterTools;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * One row of filter thumbnails under the anchor. A tap marks the filter, hands it to the
 * callback and closes the popup.
 */
public class MirrorPopWindow {
    private Context context;
    /**
     * Index of the filter to mark when the popup opens. It is only passed to the adapter; taps do
     * not change this field.
     */
    private int selectPos;
    private MirrorCallback callback;

    public MirrorPopWindow(Context context, int selectPos, MirrorCallback callback) {
        this.context = context;
        this.selectPos = selectPos;
        this.callback = callback;
    }

    public void show(View anchor) {
        final GPUImageFilterTools.FilterList filters = GPUImageFilterTools.getFilterList(context);
        final MirrorPopAdapter adapter = new MirrorPopAdapter(context, filters, selectPos);
        GridView gridView = new GridView(context);
        // The column count equals the number of names, which keeps every thumbnail on one row
        // however many filters there are.
        gridView.setNumColumns(filters.names.size());
        gridView.setBackgroundColor(0xCC000000);
        gridView.setAdapter(adapter);
        // The final true makes the popup focusable, so it takes input until it is dismissed.
        final PopupWindow popupWindow = new PopupWindow(gridView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background lets a touch outside close the popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setSelectPos(position);
                if (callback != null) {
                    // filters and names are read at the same position, so the two lists must keep
                    // the same order and length.
                    callback.setMirror(filters.filters.get(position), filters.names.get(position), position);
                }
                popupWindow.dismiss();
            }
        });
        popupWindow.showAsDropDown(anchor);
    }

    public interface MirrorCallback {
        void setMirror(GPUImageFilter filter, String name, int pos);
    }
}
