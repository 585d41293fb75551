/*
 * Supplies a ViewPager with one image page per drawable in pageImages. instantiateItem inflates a
 * fresh page, adds it to the container and returns the page view itself as the key object.
 * isViewFromObject can then compare by identity, and destroyItem can remove that same view. Pages
 * are not reused; a new layout is inflated every time the pager asks for a page.
 */
package com.norvora.school.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.norvora.school.R;

/**
 * Pager for the three premium pages. Page count and order come from pageImages.
 */
public class AdapterSlider extends PagerAdapter {

    private Context context;
    LayoutInflater mLayoutInflater;
    Integer[] pageImages;
    String [] pageNames;

    public AdapterSlider(Context context) {
        this.context = context;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        pageImages = new Integer[] {R.drawable.ic_premium_page1, R.drawable.ic_premium_page2, R.drawable.ic_premium_page3};
 }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View itemView = mLayoutInflater.inflate(R.layout.image_slider_layout_item, container, false);

         ImageView imageView = itemView.findViewById(R.id.iv_auto_image_slider);

        // The position indexes pageImages directly, so it must stay below getCount.
        imageView.setImageResource(pageImages[position]);

        container.addView(itemView);

        return itemView;
    }


    @Override
    public int getCount() {
        return pageImages.length;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The cast requires the root of image_slider_layout_item to be a RelativeLayout; any other
        // root type throws ClassCastException here and in isViewFromObject.
        container.removeView((RelativeLayout) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == ((RelativeLayout) object);
    }
}
