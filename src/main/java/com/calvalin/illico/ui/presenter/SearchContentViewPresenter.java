/*
 * Binds one search result to its view entirely in the constructor. It sets three text lines from
 * ContentViewLabelUtils and chooses the image binding from the object type. Films, seasons and
 * episodes get a selection view. A click logs an analytics event and navigates to the content's
 * link. After the view settles its own visibility, tablets show the third line only for linear
 * content.
 */
package com.calvalin.illico.ui.presenter;

import android.view.View;

import com.dynatrace.android.callback.Callback;
import com.calvalin.illico.IllicoApplication;
import com.calvalin.illico.R;
import com.calvalin.illico.data.business.content.Content;
import com.calvalin.illico.data.business.content.media.Episode;
import com.calvalin.illico.data.business.content.media.Film;
import com.calvalin.illico.data.business.content.media.Linear;
import com.calvalin.illico.data.business.content.media.Season;
import com.calvalin.illico.ui.navigation.NavigationLink;
import com.calvalin.illico.ui.navigation.NavigationManager;
import com.calvalin.illico.ui.view.search.SearchContentView;
import com.calvalin.illico.utils.ContentViewLabelUtils;

public class SearchContentViewPresenter {

    private SearchContentView mContentView;

    public SearchContentViewPresenter(SearchContentView contentView, final Content content) {
        mContentView = contentView;

        mContentView.initContentViewPlayButton(content);

        // Line 1
        int isTablet = contentView.getContext().getResources().getBoolean(R.bool.is_tablet) ? 1 : 0;
        mContentView.setFirstLine(ContentViewLabelUtils.getFirstLine(mContentView.getContext(), content, isTablet));

        // Line 2
        mContentView.setSecondLine(ContentViewLabelUtils.getSecondLine(mContentView.getContext(), content, isTablet));

        // Line 3
        mContentView.setThirdLine(ContentViewLabelUtils.getThirdLine(mContentView.getContext(), content));

        // Image
        String imageUrl = content.getImage();
        // ACTIONIMAGE contents use the custom image binding; every other type uses the large
        // thumbnail.
        if (content.getObjectType() == Content.ObjectType.ACTIONIMAGE) {
            mContentView.bindCustomImage(imageUrl);
        } else {
            mContentView.bindLargeThumbsImage(imageUrl);
        }

        // Recordable view
        if (content instanceof Film || content instanceof Season || content instanceof Episode) {
            mContentView.showSelectionView(content);
        }

        // OnClickListener
        mContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Dynatrace ENTER/EXIT pair brackets the whole handler, so EXIT still runs
                // when the content has no link and the click does nothing else.
                Callback.onClick_ENTER(view);
                if (content.getLink() != null) {
                    IllicoApplication.getDefaultTracker().send("Recherche", "Click sur r\u00e9sultats", content.getTitle());
                    NavigationManager.navigateTo(mContentView.getContext(), new NavigationLink(content.getLink()));
                }
                Callback.onClick_EXIT();
            }
        });

        mContentView.manageViewsVisibility();

        // Runs after manageViewsVisibility so that on tablets its choice wins. On phones the third
        // line keeps whatever manageViewsVisibility set.
        manageThirdLineVisibility(content);
    }

    private void manageThirdLineVisibility(Content content) {
        if (mContentView.getContext().getResources().getBoolean(R.bool.is_tablet)) {
            if (content != null && content instanceof Linear) {
                mContentView.setThirdLineVisibility(View.VISIBLE);
            } else {
                mContentView.setThirdLineVisibility(View.GONE);
            }
        }
    }

}
