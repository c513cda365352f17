/*
 * Pages through tutorial images, one ImageView per image string, loaded through PicassoHelper.
 * Each page is built fresh in instantiateItem, added to the container and returned as its own key.
 * That is why isViewFromObject compares by identity and destroyItem can remove the key directly as
 * a View.
 */
package com.calvalin.illico.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calvalin.illico.utils.PicassoHelper;

import java.util.ArrayList;
import java.util.List;

public class TutorialViewPagerAdapter extends PagerAdapter {

    private Context mContext;

    private List<String> mImages = new ArrayList<String>();

    public TutorialViewPagerAdapter(Context context, List<String> images)
    {
        this.mContext = context;
        this.mImages = images;
    }

    @Override
    public int getCount() {
        return mImages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        PicassoHelper.bindTutorialImage(mContext, imageView, mImages.get(position));
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
         return (view == object);
    }
}
