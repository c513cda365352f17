/*
 * Grid adapter listing the avatar colours from Constants.PROFILE_AVATAR_COLOR_MAP, with one cell
 * per map entry, each an AvatarItemView whose image is tinted with that entry's colour value. The
 * entries are copied into a list once at construction, so grid positions follow the map's
 * iteration order. findAvatarPosition maps an avatar key back to its position in the grid.
 */
package com.calvalin.illico.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calvalin.illico.Constants;
import com.calvalin.illico.R;
import com.calvalin.illico.ui.view.AvatarItemView;

import java.util.ArrayList;
import java.util.Map;

public class ProfileAvatarGridAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList mAvatars;
    private static int DEFAULT_AVATAR_POSITION;

    public ProfileAvatarGridAdapter(Context context) {
        mContext = context;
        mAvatars = new ArrayList();
        mAvatars.addAll(Constants.PROFILE_AVATAR_COLOR_MAP.entrySet());
    }

    public int getCount() {
        return mAvatars.size();
    }

    /**
     * Each item is a map entry whose key identifies the avatar and whose value is the colour
     * string passed to Color.parseColor.
     */
    public Map.Entry<String, String> getItem(int position) {
        return (Map.Entry<String, String>) mAvatars.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // A new cell is created only when there is no recycled view to reuse; in both cases
            // the image is looked up by avatar_image and then re-tinted.
            view = new AvatarItemView(mContext);
        }
        ImageView imageView = (ImageView) view.findViewById(R.id.avatar_image);
        imageView.setColorFilter(Color.parseColor(getItem(position).getValue()), PorterDuff.Mode.MULTIPLY);
        return view;
    }

    public int findAvatarPosition(String avatarHexa) {
        for (int i = 0; i < mAvatars.size(); i++) {
            if (getItem(i).getKey().equals(avatarHexa)) {
                return i;
            }
        }
        // When no key matches, the static default position is returned. This class never assigns
        // it, so it holds 0, which is the first avatar.
        return DEFAULT_AVATAR_POSITION;
    }
}
