package com.dalvevex.protractor.mycamera;

import android.content.Context;

import com.dalvevex.protractor.R;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;

/**
 * The filters offered on pictures and the slider that tunes the one-parameter ones.
 */
public class GPUImageFilterTools {

    /**
     * A new list of the app's filters (new filter objects each call); position 0 is the
     * original picture.
     */
    public static FilterList getFilterList(Context context) {
        FilterList list = new FilterList();
        list.addFilter(context.getString(R.string.filter_name_none), new GPUImageFilter(), R.drawable.filter_none);
        list.addFilter(context.getString(R.string.filter_name_gray), new GPUImageGrayscaleFilter(), R.drawable.filter_gray);
        list.addFilter(context.getString(R.string.filter_name_sepia), new GPUImageSepiaToneFilter(), R.drawable.filter_sepia);
        list.addFilter(context.getString(R.string.filter_name_contrast), new GPUImageContrastFilter(), R.drawable.filter_contrast);
        list.addFilter(context.getString(R.string.filter_name_bright), new GPUImageBrightnessFilter(), R.drawable.filter_bright);
        return list;
    }

    /**
     * Parallel lists: the same position names one filter, its object and its thumbnail.
     */
    public static class FilterList {
        public List<String> names = new ArrayList<>();
        public List<GPUImageFilter> filters = new ArrayList<>();
        public List<Integer> imgId = new ArrayList<>();

        public void addFilter(String name, GPUImageFilter filter, int img) {
            names.add(name);
            filters.add(filter);
            imgId.add(img);
        }
    }

    /**
     * Maps a slider percent 0..100 onto the one parameter of sepia (intensity 0..2), contrast
     * (0..2) or brightness (-1..1); 50 is the filter's neutral middle. Other filters can't be
     * adjusted.
     */
    public static class FilterAdjuster {
        private GPUImageFilter filter;

        public FilterAdjuster(GPUImageFilter filter) {
            this.filter = filter;
        }

        public boolean canAdjust() {
            return filter instanceof GPUImageSepiaToneFilter || filter instanceof GPUImageContrastFilter
                    || filter instanceof GPUImageBrightnessFilter;
        }

        public void adjust(int percent) {
            if (filter instanceof GPUImageSepiaToneFilter) {
                ((GPUImageSepiaToneFilter) filter).setIntensity(range(percent, 0f, 2f));
            } else if (filter instanceof GPUImageContrastFilter) {
                ((GPUImageContrastFilter) filter).setContrast(range(percent, 0f, 2f));
            } else if (filter instanceof GPUImageBrightnessFilter) {
                ((GPUImageBrightnessFilter) filter).setBrightness(range(percent, -1f, 1f));
            }
        }

        private static float range(int percent, float start, float end) {
            return start + (end - start) * percent / 100f;
        }
    }
}
