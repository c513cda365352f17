/*
 * Binds one page section to a horizontal scrolling widget. The constructor stores the section,
 * contents, tips and total count, then at once sets the widget's title and refills its adapter, so
 * the widget and its adapter must exist before this presenter is built.
 */
package com.calvalin.illico.ui.presenter;

import com.calvalin.illico.data.business.Page;
import com.calvalin.illico.data.business.Tip;
import com.calvalin.illico.data.business.content.Content;
import com.calvalin.illico.ui.view.LandingHorizontalScrollingWidget;

import java.util.List;

/*-- The presenter for the landingHorizontalScrollingWidget --*/

public class LandingHorizontalScrollingWidgetPresenter {

	private final LandingHorizontalScrollingWidget mLandingHorizontalScrollingWidget;

	private final Page.Section mSection;
	private final List<Content> mContents;
	private final List<Tip> mTips;
	/**
	 * Boxed, so it may be null; it is passed to the adapter unchanged.
	 */
	private final Integer mTotalElementCount;

	public LandingHorizontalScrollingWidgetPresenter(final LandingHorizontalScrollingWidget landingHorizontalScrollingWidget, final Page.Section section, final List<Content> contents, final List<Tip> tips, Integer totalElementCount) {
		mLandingHorizontalScrollingWidget = landingHorizontalScrollingWidget;
		mSection = section;
		mContents = contents;
		mTips = tips;
		mTotalElementCount = totalElementCount;
		init();
	}

	private void init() {
		updateTitleSection();
		updateDataInAdapter();
	}

	/*
	 * Updates the view with values saved in the section.
	 */
	private void updateTitleSection() {
		if(mSection != null) { // If we have one section, we have its title
			mLandingHorizontalScrollingWidget.setTitle(mSection.getTitle());
		} else {
			// A null section yields an empty title instead of keeping whatever text the widget
			// already showed.
			mLandingHorizontalScrollingWidget.setTitle("");
		}
	}

	/*
	 * Updates the data in the adapter.
	 */
	private void updateDataInAdapter() {
		// Clearing first makes the adapter hold only this presenter's values; the notify comes
		// last so the list redraws with the new data.
		mLandingHorizontalScrollingWidget.getLandingHorizontalScrollingWidgetAdapter().clearAdapter();
		mLandingHorizontalScrollingWidget.getLandingHorizontalScrollingWidgetAdapter().setValues(mSection, mContents, mTips, mTotalElementCount);
		mLandingHorizontalScrollingWidget.getLandingHorizontalScrollingWidgetAdapter().notifyDataSetChanged();
	}
}
