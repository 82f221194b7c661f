/*
 * Pager adapter that shows the path of each media item as a zoomable image, one page per item,
 * loaded with Glide. Each page is inflated from imageview_row, added to the pager by hand and
 * returned as its own key, so isViewFromObject and destroyItem compare and remove that same view.
 */
package com.velrabex.statussaver.velrabex.directmessage.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.velrabex.statussaver.velrabex.directmessage.R;
import com.velrabex.statussaver.velrabex.directmessage.models.MediaItem;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {
    Context context;
    private ArrayList<MediaItem> items = new ArrayList<>();
    private LayoutInflater inflater;

    /**
     * Stores a reference to the passed list. Because the parameter is a raw ArrayList, its
     * elements are cast to MediaItem only when they are read.
     */
    public ImagePagerAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Because of this cast, the root of imageview_row must be a RelativeLayout, and
        // destroyItem relies on that as well.
        return view == (RelativeLayout) object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The page is inflated without attaching and then added to the container explicitly,
        // because the returned view serves as the page key.
        View itemView = inflater.inflate(R.layout.imageview_row, container,
                false);
        PhotoView photoView;
        photoView = itemView.findViewById(R.id.imgDisplay);
        Glide.with(context).load(items.get(position).getPath()).into(photoView);
        ((ViewPager) container).addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);
    }

}
