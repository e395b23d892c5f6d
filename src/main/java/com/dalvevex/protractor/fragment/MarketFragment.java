/*
 * Shows a grid of selectable items and remembers which one the user picked. The choice is stored
 * as an int in the shared settings under SELECT_POS. It is read back when the view is built and
 * handed to the adapter. Tapping an item updates the adapter and saves the new position straight
 * away.
 */
package com.dalvevex.protractor.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.dalvevex.protractor.Myapp;
import com.dalvevex.protractor.R;
import com.dalvevex.protractor.adapter.MarketAdapter;

public class MarketFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Ten drawable IDs, made public and static so other code can reach them without an instance;
     * this class itself never reads them.
     */
    public static final int[] LOUPE_MARKET = new int[]{R.drawable.screen_pick_bg,
            R.drawable.protractor1,
            R.drawable.screen_pick_bg2,
            R.drawable.screen_pick_bg3,
            R.drawable.screen_pick_bg4,
            R.drawable.screen_pick_bg5,
            R.drawable.screen_pick_bg6,
            R.drawable.screen_pick_bg7,
            R.drawable.screen_pick_bg8,
            R.drawable.screen_pick_bg9,
    };
    private MarketAdapter adapter;
    /**
     * Starts at 1 to match the default in getSelectPos, and onCreateView overwrites it with the
     * saved value.
     */
    private int selectPos = 1;
    public static final String SELECT_POS = "select_pos";
    /**
     * Returns the saved position, or 1 when nothing has been saved yet. It is static so code
     * outside this fragment can read the same choice.
     */
    public static int getSelectPos(){
        return Myapp.mSettings.getInt(SELECT_POS, 1);
    }
    public MarketFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.market_layout, container, false);
        selectPos = getSelectPos();
        initView(view);
        return view;
    }

    private void initView(View root) {

        GridView gridView = (GridView) root.findViewById(R.id.market_grid);
        adapter = new MarketAdapter(context, selectPos);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        adapter.setSelectPos(position);
        // commit writes synchronously, so the position is stored before the toast appears. The
        // position is saved as given, with no range check.
        Myapp.mSettings.edit().putInt(SELECT_POS, position).commit();
        Toast.makeText(context, R.string.change_success, Toast.LENGTH_LONG).show();
    }
}
