/*
 * Binds one content item to a list cell made of an image, three text lines, access icons, a play
 * button and a selection view, and makes the cell navigate to the item's link on tap. The
 * constructors inflate the layout and find the widgets. setValues fills them synchronously on the
 * calling thread, so it must run on the UI thread. The text lines always use label variant 1, with
 * no tablet check. The access helper runs after all the text is set and receives every widget it
 * may show or hide.
 */
package com.calvalin.illico.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dynatrace.android.callback.Callback;
import com.calvalin.illico.IllicoApplication;
import com.calvalin.illico.R;
import com.calvalin.illico.data.business.Link;
import com.calvalin.illico.data.business.content.Content;
import com.calvalin.illico.data.business.content.media.Episode;
import com.calvalin.illico.data.business.content.media.Film;
import com.calvalin.illico.data.business.content.media.Linear;
import com.calvalin.illico.data.business.content.media.Season;
import com.calvalin.illico.ui.ContentViewPlayButton;
import com.calvalin.illico.ui.navigation.NavigationLink;
import com.calvalin.illico.ui.navigation.NavigationManager;
import com.calvalin.illico.utils.AccessUtils;
import com.calvalin.illico.utils.ContentViewLabelUtils;
import com.calvalin.illico.utils.PicassoHelper;

public class ContentViewCell extends RelativeLayout {

    private TextView mFirstLine;
    private TextView mSecondLine;
    private TextView mThirdLine;
    private ImageView mImage;
    private ImageView mIcoRental;
    private ImageView mIcoPlus;
    private ContentViewPlayButton mContentViewPlayButton;
    private SelectionView mSelectionView;

    public ContentViewCell(Context context) {
        super(context);
        init();
    }

    public ContentViewCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ContentViewCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Called by every constructor, so the widget fields are ready before setValues.
     */
    private void init() {
        inflate(getContext(), R.layout.cell_content_view, this);

        mImage = (ImageView) findViewById(R.id.detailed_list_image);
        mContentViewPlayButton = (ContentViewPlayButton) findViewById(R.id.content_view_play_button);
        mFirstLine = (TextView) findViewById(R.id.detailed_list_line_1);
        mSecondLine = (TextView) findViewById(R.id.detailed_list_line_2);
        mThirdLine = (TextView) findViewById(R.id.detailed_list_line_3);
        mSelectionView = (SelectionView) findViewById(R.id.detailed_list_selection_view);
        mIcoRental = (ImageView) findViewById(R.id.detail_ico_rental);
        mIcoPlus = (ImageView) findViewById(R.id.detail_ico_plus);
    }


    /**
     * Binds without analytics; a null category turns tracking off in the click handler.
     */
    public void setValues(final Content content) {
        setValues(content, null);
    }

    public void setValues(final Content content, final String analyticsCategory) {
        PicassoHelper.bindLargeThumbsImage(getContext(), mImage, content.getImage());
        mContentViewPlayButton.init(content);

        mFirstLine.setText(ContentViewLabelUtils.getFirstLine(getContext(), content, 1));
        mSecondLine.setText(ContentViewLabelUtils.getSecondLine(getContext(), content, 1));

        // Only linear content shows a third line. For every other type the line is hidden and its
        // text cleared, so a recycled cell shows no leftover text.
        if (content instanceof Linear) {
            mThirdLine.setVisibility(View.VISIBLE);
            mThirdLine.setText(ContentViewLabelUtils.getThirdLine(getContext(), content));
        } else {
            mThirdLine.setVisibility(View.GONE);
            mThirdLine.setText(null);
        }

        // The selection view is updated only for films, seasons and episodes. Other types keep
        // whatever state it had before. Unlike ContentView, mSelectionView is not null-checked
        // here, so the layout must contain it.
        if (content instanceof Film || content instanceof Season || content instanceof Episode) {
            mSelectionView.setSelection(content);
            mSelectionView.refreshProgressBarDisplay();
            mSelectionView.updateViewState();
        }
        // Runs after the lines and selection are set, so the helper can override their visibility
        // based on the content's access.
        AccessUtils.manageAccessVisibility(mImage, mIcoPlus, mSelectionView, mIcoRental, mFirstLine, mSecondLine, mThirdLine, content);

        // Replaces any earlier listener. A null link makes the tap a no-op apart from the enter
        // and exit callbacks.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Callback.onClick_ENTER(view);
                Link link = content.getLink();
                if (link != null) {
                    if (analyticsCategory != null) {
                        // The event is sent before navigating and only when a category was
                        // supplied.
                        IllicoApplication.getDefaultTracker().send(analyticsCategory, "S\u00e9lectionner un contenu");
                    }
                    NavigationManager.navigateTo(getContext(), new NavigationLink(link));
                }
                Callback.onClick_EXIT();
            }
        });
    }
}
