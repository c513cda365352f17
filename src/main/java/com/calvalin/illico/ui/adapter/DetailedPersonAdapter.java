/*
 * Grid adapter for Person entries shown as SearchPersonView cells. The constructor decodes each
 * background resource listed by SearchPersonView once into a map. When a bound person has no
 * background yet, getRandomImageResourceId picks an id given the last one used, and the matching
 * bitmap is stored on the person so later binds reuse it.
 */
package com.calvalin.illico.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.calvalin.illico.data.business.content.Content;
import com.calvalin.illico.data.business.content.Person;
import com.calvalin.illico.ui.view.search.SearchPersonView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetailedPersonAdapter extends DetailedGridAdapter {

    private Map<Integer, Bitmap> mImages;
    /**
     * Zero until the first pick, then passed to getRandomImageResourceId on each new pick.
     */
    private int mLastImageResourceId;

    public DetailedPersonAdapter(Context context, List<Content> persons) {
        super(context, persons);
        mImages = new HashMap<>();

        for (int i = 0; i < SearchPersonView.PERSON_BACKGROUND_IMAGE_RESOURCE_IDS.length; i++) {
            // Decoded up front so binding never decodes; every person given the same id shares one
            // Bitmap instance.
            mImages.put(SearchPersonView.PERSON_BACKGROUND_IMAGE_RESOURCE_IDS[i], BitmapFactory.decodeResource(context.getResources(), SearchPersonView.PERSON_BACKGROUND_IMAGE_RESOURCE_IDS[i]));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SearchPersonView searchPersonView = new SearchPersonView(mContext);
        setViewHeight(searchPersonView);

        return new ViewHolder(searchPersonView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SearchPersonView searchPersonView = (SearchPersonView) holder.itemView;
        Person person = (Person) mContentList.get(position);

        // Only persons without an image get one, so scrolling back to a person shows the same
        // background.
        if (person.getBackgroundImage() == null) {
            int imageResourceId = SearchPersonView.getRandomImageResourceId(mLastImageResourceId);
            Bitmap bitmapForResourceId = mImages.get(imageResourceId);
            person.setBackgroundImage(bitmapForResourceId);
            mLastImageResourceId = imageResourceId;
        }

        searchPersonView.setValues(person);
    }
}
