/*
 * An abstract list item that shows one Content as a thumbnail, three text lines, a selection view
 * and a play button. Subclasses only choose the layout: every constructor calls init, which calls
 * inflateLayout and then looks up the child views by id. setValues fills the views and makes a tap
 * on the whole item act as a tap on the play button. It then hides any line that ended up empty.
 * resetValues clears text, image, selection and listeners so the item can be bound again.
 */
package com.calvalin.illico.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dynatrace.android.callback.Callback;
import com.calvalin.illico.R;
import com.calvalin.illico.data.business.content.Content;
import com.calvalin.illico.data.business.content.media.Episode;
import com.calvalin.illico.data.business.content.media.Film;
import com.calvalin.illico.data.business.content.media.Media;
import com.calvalin.illico.data.business.content.media.Season;
import com.calvalin.illico.utils.AccessUtils;
import com.calvalin.illico.utils.ContentActionUtils;
import com.calvalin.illico.utils.ContentViewLabelUtils;
import com.calvalin.illico.utils.PicassoHelper;

public abstract class SimilarContentView extends LinearLayout {
    private ImageView mBackgroundImage;
    private ImageView mPlayButton;
    private TextView  mFirstLine;
    private TextView  mSecondLine;
    private TextView  mThirdLine;
    private SelectionView mSelectionView;

    public SimilarContentView(Context context) {
        super(context);
        init();
    }

    public SimilarContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SimilarContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public SimilarContentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * The layout added by inflateLayout must contain every id looked up below. Otherwise a field
     * stays null and the first setValues or resetValues throws NullPointerException.
     */
    private void init() {
        inflateLayout();
        mBackgroundImage = findViewById(R.id.detailed_list_image);
        mPlayButton = findViewById(R.id.play_button);
        mFirstLine = findViewById(R.id.detailed_list_line_1);
        mSecondLine = findViewById(R.id.detailed_list_line_2);
        mThirdLine = findViewById(R.id.detailed_list_line_3);
        mSelectionView = findViewById(R.id.detailed_list_selection_view);
    }

    /**
     * This is called from the base constructor, before any subclass field initialisers run. An
     * implementation should rely only on getContext() and constants, as both implementations here
     * do.
     */
    protected abstract void inflateLayout();

    public void setValues(final Content content) {
        PicassoHelper.bindLargeThumbsImage(getContext(), mBackgroundImage, content.getImage());
        mFirstLine.setText(ContentViewLabelUtils.getFirstLine(getContext(), content, 0));
        mSecondLine.setText(ContentViewLabelUtils.getSecondLine(getContext(), content, 0));

        // A Media with a rental expiration string shows the rental label instead of the generic
        // third line. TextUtils.isEmpty treats null and "" alike, so either one falls back to
        // getThirdLine.
        if ((content instanceof Media) && !TextUtils.isEmpty(((Media) content).getRentalExpiration())) {
            mThirdLine.setText(AccessUtils.getRentalExpirationLabel(getContext(), (Media) content));
        } else {
            mThirdLine.setText(ContentViewLabelUtils.getThirdLine(getContext(), content));
        }

        // Only Film, Season and Episode drive the selection view. For any other Content type, the
        // selection view is not touched by this call.
        if ((content instanceof Film) || (content instanceof Season) || content instanceof Episode) {
            mSelectionView.setSelection(content);
            mSelectionView.refreshProgressBarDisplay();
            mSelectionView.updateViewState();
        }

        // Only Media configures the play button here. For other types, the button keeps whatever
        // state it already had.
        if (content instanceof Media) {
            ContentActionUtils.managePlayOnDeviceVOD(mPlayButton, (Media) content, false);
        }

        // A tap anywhere on the item is forwarded to the play button through performClick. The
        // button's own listener therefore decides what a tap does.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Callback.onClick_ENTER(v);
                mPlayButton.performClick();
                Callback.onClick_EXIT();
            }
        });

        manageViewsVisibility(content);
    }

    private void manageViewsVisibility(Content content) {
        if (!TextUtils.isEmpty(mFirstLine.getText())) {
            mFirstLine.setVisibility(View.VISIBLE);
        } else {
            mFirstLine.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(mSecondLine.getText())) {
            mSecondLine.setVisibility(View.VISIBLE);
        } else {
            mSecondLine.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(mThirdLine.getText())) {
            mThirdLine.setVisibility(View.VISIBLE);
        } else {
            mThirdLine.setVisibility(View.GONE);
        }

        // Image visibility depends on the image string being non-empty, not on whether the
        // thumbnail actually loaded.
        if (!TextUtils.isEmpty(content.getImage())) {
            mBackgroundImage.setVisibility(View.VISIBLE);
        } else {
            mBackgroundImage.setVisibility(View.GONE);
        }
    }

    /**
     * Visibilities are left unchanged here; the next setValues recomputes them. Removing both
     * listeners means a tap between reset and rebind cannot act on the previous content.
     */
    public void resetValues() {
        mBackgroundImage.setImageDrawable(null);
        mFirstLine.setText("");
        mSecondLine.setText("");
        mThirdLine.setText("");
        mSelectionView.blankSelection();
        mPlayButton.setOnClickListener(null);
        setOnClickListener(null);
    }
}
