/*
 * A slide for a flipper showing an image, a title and a channel-and-genre line. Text is set
 * through setters, while the image view is handed to the caller to load. Both setters ignore null
 * or empty strings.
 */
package com.calvalin.illico.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvalin.illico.R;

public class FlipperItemView extends RelativeLayout {

    private ImageView mFlipperItemImageView;
    private BlenderProBoldTextView mFlipperItemTitle;
    private TextView mFlipperItemChannelAndGenre;

    public FlipperItemView(Context context) {
        super(context);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.flipper_item_view, this);
        mFlipperItemImageView = (ImageView) findViewById(R.id.flipper_item_image_view);
        mFlipperItemTitle = (BlenderProBoldTextView) findViewById(R.id.flipper_item_title);
        mFlipperItemChannelAndGenre = (TextView) findViewById(R.id.flipper_item_channel_and_genre);
    }

    /**
     * Exposed so callers can load the slide image themselves; this class never sets it.
     */
    public ImageView getFlipperItemImageView() {
        return mFlipperItemImageView;
    }

    /**
     * An empty title is ignored, so the previous title stays shown.
     */
    public void setFlipperItemTitle(String flipperItemTitle) {
        if (!TextUtils.isEmpty(flipperItemTitle)) {
            mFlipperItemTitle.setText(flipperItemTitle);
        }
    }

    /**
     * Same rule as the title: empty input keeps the previous text.
     */
    public void setFlipperItemChannelAndGenre(String flipperItemChannel) {
        if (!TextUtils.isEmpty(flipperItemChannel)) {
            mFlipperItemChannelAndGenre.setText(flipperItemChannel);
        }
    }
}
