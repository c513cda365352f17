/*
 * Shows a generic search result, meaning anything SearchSectionView does not treat as a person,
 * channel or recording, as an image with a play button, a selection overlay and up to three text
 * lines. The view holds no logic of its own. setValues hands itself and the content to a
 * SearchContentViewPresenter, and the public setters and binders are the surface through which
 * that presenter or any other caller fills it. The text setters never change visibility, so
 * manageViewsVisibility must be called after the lines are set for empty lines to collapse.
 */
package com.calvalin.illico.ui.view.search;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvalin.illico.R;
import com.calvalin.illico.data.business.content.Content;
import com.calvalin.illico.ui.ContentViewPlayButton;
import com.calvalin.illico.ui.presenter.SearchContentViewPresenter;
import com.calvalin.illico.ui.view.SelectionView;
import com.calvalin.illico.utils.PicassoHelper;

public class SearchContentView extends RelativeLayout {


	private ImageView mBackgroundImage;
	private TextView mFirstLine;
	private TextView mSecondLine;
	private TextView mThirdLine;
	private ContentViewPlayButton mContentViewPlayButton;
	/**
	 * Only a reference is held here, and each setValues call overwrites it with a new presenter.
	 */
	private SearchContentViewPresenter mSearchContentViewPresenter;
	private SelectionView mSelectionView;

	public SearchContentView(Context context, Content content) {
		super(context);
		init();
		// init runs first so that every child field is set before the presenter can call back into
		// the setters.
		setValues(content);

	}

	public SearchContentView(Context context) {
		super(context);
		init();
	}

	public SearchContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SearchContentView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	/**
	 * Following layout will be displayed
	 * 
	 * ***********************************
	 * *                                 *
	 * *                                 *
	 * *                                 *
	 * *    Medium/Large  Thumbs Image   *
	 * *                                 *
	 * *         Button Play             *
	 * ***********************************
	 * *     Short Description           *
	 * *     header info                 *
	 * *     short description           *
	 * ***********************************
	 */
	private void init() {
		inflate(getContext(), R.layout.search_content_view, this);
		mBackgroundImage = (ImageView) findViewById(R.id.background_image);
		mContentViewPlayButton = (ContentViewPlayButton) findViewById(R.id.content_view_play_button);
		mFirstLine = (TextView) findViewById(R.id.content_view_line_1);
		mSecondLine = (TextView) findViewById(R.id.content_view_line_2);
		mThirdLine = (TextView) findViewById(R.id.content_view_line_3);
		mSelectionView = (SelectionView) findViewById(R.id.selection_view);

	}

	public void setValues(Content content) {
		// A fresh presenter is built on every call, so rebinding to other content starts over
		// rather than reusing the old one.
		mSearchContentViewPresenter = new SearchContentViewPresenter(this, content);
	}

	public void setFirstLine(String line) {
		mFirstLine.setText(line);
	}

	public void setSecondLine(String line) {
		mSecondLine.setText(line);
	}

	public void setThirdLine(String line) {
		mThirdLine.setText(line);
	}

	public void initContentViewPlayButton(Content content) {
		mContentViewPlayButton.init(content);
	}

	public void bindLargeThumbsImage(String imageUrl) {
		// This method and bindCustomImage both target the same background ImageView, so the one
		// called later decides the image.
		PicassoHelper.bindLargeThumbsImage(getContext(), mBackgroundImage, imageUrl);
	}

	public void bindCustomImage(String url) {
		PicassoHelper.bindCustomImage(getContext(), mBackgroundImage, url);
	}

	/**
	 * The selection is set first, because the progress bar and the view state are then refreshed
	 * from that selection.
	 */
	public void showSelectionView(Content content) {
		mSelectionView.setSelection(content);
		mSelectionView.refreshProgressBarDisplay();
		mSelectionView.updateViewState();
	}

	/**
	 * A line whose text is null or empty becomes GONE, so it takes no space. For example, with
	 * lines one and three set and line two set to "", only line two collapses and line three moves
	 * up under line one.
	 */
	public void manageViewsVisibility() {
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
	}

	/**
	 * This overrides what manageViewsVisibility chose for the third line, and a later call to
	 * manageViewsVisibility resets it from the text again.
	 */
	public void setThirdLineVisibility(int visibility) {
		mThirdLine.setVisibility(visibility);
	}

}
