/*
 * Backs a list of six loudness bands, one row per band, each showing a range and its description
 * from the fixed audioLevel table.
 */
package com.dalvevex.protractor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvevex.protractor.R;

public class AudioCheckAdapter extends BaseAdapter {
    /**
     * Each inner array is {range, description}; index 0 fills audio_level and index 1 fills
     * audio_level_intro, and getCount follows the outer length.
     */
    private static final String[][] audioLevel = {
            {"0-20", "很静、几乎感觉不到"},{"20-40", "安静、犹如轻声语，较为理想的安静环境"}, {"40-70", "一般普通室内谈话，影响睡眠"},
            {"70-90", "吵闹，影响学习和工作"}, {"90-150", "吵闹加剧、听力受损"},{">150", "鼓膜会破裂出血，双耳完全失去听力"}
    };

    LayoutInflater inflater;

    public AudioCheckAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return audioLevel.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the two-element String array for the row, not a single string.
        return audioLevel[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused.
        View view = inflater.inflate(R.layout.audio_item_layout, null);
        TextView audio_level = view.findViewById(R.id.audio_level);
        TextView audio_level_intro = view.findViewById(R.id.audio_level_intro);
        audio_level.setText(audioLevel[position][0]);
        audio_level_intro.setText(audioLevel[position][1]);
        return view;
    }
}
