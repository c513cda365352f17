/*
 * Binds one content item to a list row: image, three text lines, access icons, a recording icon, a
 * play button and a selection view. Tapping the row navigates to the item's link. setValues takes
 * the screen template, which changes two things: how the third line is filled, and whether the
 * access helper runs at all. Steps run in a fixed order. Texts come first, then selection state,
 * then access visibility, then the click handler. manageViewsVisibility comes last and sets the
 * final visibility of the three lines and the image from their content.
 */
package com.calvalin.illico.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dynatrace.android.callback.Callback;
import com.calvalin.illico.R;
import com.calvalin.illico.data.business.Link;
import com.calvalin.illico.data.business.content.Action;
import com.calvalin.illico.data.business.content.Content;
import com.calvalin.illico.data.business.content.media.Episode;
import com.calvalin.illico.data.business.content.media.Film;
import com.calvalin.illico.data.business.content.media.Media;
import com.calvalin.illico.data.business.content.media.Season;
import com.calvalin.illico.ui.ContentViewPlayButton;
import com.calvalin.illico.ui.navigation.NavigationLink;
import com.calvalin.illico.ui.navigation.NavigationManager;
import com.calvalin.illico.ui.navigation.TemplateFactory.Template;
import com.calvalin.illico.utils.AccessUtils;
import com.calvalin.illico.utils.ContentActionUtils;
import com.calvalin.illico.utils.ContentViewLabelUtils;
import com.calvalin.illico.utils.PicassoHelper;

public class ContentViewRow extends RelativeLayout {

    private TextView mFirstLine;
    private TextView mSecondLine;
    private TextView mThirdLine;
    private ImageView mBackgroundImage;
    private ImageView mIcoRental;
    private ImageView mIcoPlus;

    private ContentViewPlayButton mContentViewPlayButton;
    private SelectionView mSelectionView;
    private ImageView mRecordingIconImageView;

    public ContentViewRow(Context context) {
        super(context);
        init();
    }

    public ContentViewRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ContentViewRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Called by every constructor; the row layout must hold all of these ids, because none of the
     * fields is null-checked later.
     */
    private void init() {
        inflate(getContext(), R.layout.row_content_view, this);

        mBackgroundImage = (ImageView) findViewById(R.id.detailed_list_image);
        mContentViewPlayButton = (ContentViewPlayButton) findViewById(R.id.content_view_play_button);
        mFirstLine = (TextView) findViewById(R.id.detailed_list_line_1);
        mSecondLine = (TextView) findViewById(R.id.detailed_list_line_2);
        mThirdLine = (TextView) findViewById(R.id.detailed_list_line_3);
        mSelectionView = (SelectionView) findViewById(R.id.detailed_list_selection_view);
        mIcoRental = (ImageView) findViewById(R.id.detail_ico_rental);
        mRecordingIconImageView = (ImageView) findViewById(R.id.detailed_list_recording_image_view);
        mIcoPlus = (ImageView) findViewById(R.id.detail_ico_plus);
    }

    /**
     * Must run on the UI thread, since it touches views directly. On tablets the first two lines
     * use label variant 1, and on phones variant 0.
     */
    public void setValues(final Content content, Template template) {
        PicassoHelper.bindLargeThumbsImage(getContext(), mBackgroundImage, content.getImage());
        mContentViewPlayButton.init(content);

        boolean isTablet = getContext().getResources().getBoolean(R.bool.is_tablet);

        mFirstLine.setText(ContentViewLabelUtils.getFirstLine(getContext(), content,
                isTablet ? 1 : 0));

        mSecondLine.setText(ContentViewLabelUtils.getSecondLine(getContext(), content,
                isTablet ? 1 : 0));

        // Worked out before the third line so the icon reflects the actions of the content being
        // bound, not a previous one.
        manageRecordingIconVisibility(content);

        // In the resume-viewing template, a media item with a rental expiration shows the
        // expiration label. Anything else gets a single space. Because " " is not empty,
        // manageViewsVisibility keeps the third line visible. Rows in this template therefore keep
        // the same height whether or not they show an expiration.
        if (Template.RESUME_VIEWING == template) {
            if (content instanceof Media) {
                Media media = (Media) content;

                if (!TextUtils.isEmpty(media.getRentalExpiration())) {
                    mThirdLine.setText(AccessUtils.getRentalExpirationLabel(getContext(), media));
                } else {
                    mThirdLine.setText(" ");
                }
            } else {
                mThirdLine.setText(" ");
            }
        } else {

            // In other templates a rental expiration still takes priority; without one, the
            // regular third-line label is used. That label may be empty, which hides the line.
            if (content instanceof Media) {
                Media media = (Media) content;


                if (!TextUtils.isEmpty(media.getRentalExpiration())) {
                    mThirdLine.setText(AccessUtils.getRentalExpirationLabel(getContext(), media));
                } else {
                    mThirdLine.setText(ContentViewLabelUtils.getThirdLine(getContext(), content));
                }
            } else {
                mThirdLine.setText(ContentViewLabelUtils.getThirdLine(getContext(), content));
            }
        }


        // The selection view is refreshed only for films, seasons and episodes. Other types leave
        // it as it was.
        if (content instanceof Film || content instanceof Season || content instanceof Episode) {
            mSelectionView.setSelection(content);
            mSelectionView.refreshProgressBarDisplay();
            mSelectionView.updateViewState();
        }
        // In the three provider-landing templates the access helper is skipped, so the access
        // icons keep their previous or inflated visibility.
        if (Template.PROVIDER_LANDING != template && Template.TAB_PROVIDER_LANDING_SORT != template
                && Template.TAB_PROVIDER_LANDING_FILTER != template) {
            AccessUtils.manageAccessVisibility(mBackgroundImage, mIcoPlus, mSelectionView, mIcoRental, mFirstLine, mSecondLine, mThirdLine, content);
        }

        // Replaces any previous listener; a row whose content has no link does nothing on tap.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Callback.onClick_ENTER(view);
                Link link = content.getLink();
                if (link != null) {
                    NavigationManager.navigateTo(getContext(), new NavigationLink(link));
                }
                Callback.onClick_EXIT();
            }
        });
        // Last step, so it overrides any visibility the access helper set on the three lines and
        // the image.
        manageViewsVisibility(content);
    }

    private void manageRecordingIconVisibility(Content content) {
        int iconVisibility = isShowRecordingIcon(content) ? View.VISIBLE : View.GONE;
        mRecordingIconImageView.setVisibility(iconVisibility);
    }

    /**
     * The icon shows when the content offers a stop-recording or a modify-recording action. Either
     * one is enough.
     */
    private boolean isShowRecordingIcon(Content content) {
        Action stopRecordingAction = ContentActionUtils.getAction(content, Action.ActionType.STOP_RECORDING);
        Action modifyRecordingAction = ContentActionUtils.getAction(content, Action.ActionType.MODIFY_RECORDING);
        return stopRecordingAction != null || modifyRecordingAction != null;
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

        // The space set for resume-viewing rows counts as non-empty here, so that line stays
        // visible.
        if (!TextUtils.isEmpty(mThirdLine.getText())) {
            mThirdLine.setVisibility(View.VISIBLE);
        } else {
            mThirdLine.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(content.getImage())) {
            mBackgroundImage.setVisibility(View.VISIBLE);
        } else {
            mBackgroundImage.setVisibility(View.GONE);
        }
    }
}
