/*
 * Lays out one search section. Construction starts a SearchSectionViewPresenter, which downloads
 * the section's contents and calls addContents with them. addContents clears the bucket, takes the
 * orientation and the item limit from the first item, and adds one child per item. Each child's
 * size comes from the bucket's measured width, the content type and whether the device is a
 * tablet. Person tiles get random backgrounds chosen so that two persons in a row never share one.
 */
package com.calvalin.illico.ui.view.search;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.calvalin.illico.R;
import com.calvalin.illico.data.business.Page;
import com.calvalin.illico.data.business.content.Content;
import com.calvalin.illico.data.business.content.Person;
import com.calvalin.illico.data.business.content.media.Recording;
import com.calvalin.illico.data.business.content.provider.Channel;
import com.calvalin.illico.ui.view.ContentViewRow;

import java.util.List;

/**
 * Section widget will contain main layout for section.
 * Format of the layout will be as follows
 *
 * *******************************************
 *          Section Title                    *
 * *     *     *     *     *     *     *     *
 * *     *     *     *     *     *     *     *    
 * *     *     *     *     *     *     *     *
 * *     *     *     *     *     *     *     *
 * *******************************************
 */
public class SearchSectionView extends LinearLayout {
	
	private LinearLayout mSearchSectionBucket;

	/**
	 * This is set only when a non-empty list arrives. It starts at 0, so an empty first response
	 * adds nothing.
	 */
	private int mNumberOfContentsPerSection;

	/**
	 * It starts at 0, which matches no drawable id, so the first person can get any of the nine
	 * images.
	 */
	private int mLastImageResourceId;

	private boolean mIsTablet = false;
	
	public SearchSectionView(Context context,final Page.Section section) {
		super(context);
		init();
		setSection(section);

	}

	private void init(){
		
		// The tablet flag is read once from resources, and it decides both orientation and tile
		// sizing.
		mIsTablet = getContext().getResources().getBoolean(R.bool.is_tablet);
		inflate(getContext(), R.layout.search_section_widget, this);
		initView();
	}

	private void initView(){
		mSearchSectionBucket = (LinearLayout)findViewById(R.id.search_section_bucket);
	}

	public void setLayoutOrientation( Content content ) {
		// Person and Channel items are laid out horizontally, Recordings vertically even on
		// tablets, and other content horizontally on tablets and vertically on phones.
		mSearchSectionBucket.setOrientation( ( (mIsTablet && !(content instanceof Recording)) || content instanceof Person || content instanceof Channel) ? HORIZONTAL : VERTICAL );
	}

	/**
	 * The presenter is not stored, and this view only hears back from it through addContents.
	 */
	public void setSection(final Page.Section section){
		// The presenter loads the section's contents and fills this view
		new SearchSectionViewPresenter(this, section);
	}

	/**
	 * Method called when the contents come back from server are updated
	 * @param contents
	 */
	public void addContents(List<Content> contents){
		// The bucket is cleared first, so a repeated response replaces the tiles instead of
		// appending to them.
		mSearchSectionBucket.removeAllViews();

		if(!contents.isEmpty()){
			// The first item decides orientation and limit for the whole list, so a mixed list is
			// laid out as the first item's type.
			setLayoutOrientation(contents.get(0));
			// Persons and channels may show up to the download count, while other content is
			// capped at the display count.
			mNumberOfContentsPerSection = 
					(contents.get(0) instanceof Person || contents.get(0) instanceof Channel) ?
					getContext().getResources().getInteger(R.integer.search_bucket_number_of_content_to_download) :
						getContext().getResources().getInteger(R.integer.search_bucket_number_of_content);
		}

		// Contains the views that will be inserted into mSearchSectionBucket layout.
		for (int i = 0; i < contents.size() && i < mNumberOfContentsPerSection; i++) {

			Content content = contents.get(i);

			View view = getViewForContentType(content);

			// The bucket's inner width is its measured width minus its left and right margins. For
			// example, 1000 minus 20 and 20 gives 960. The cast assumes the bucket's layout params
			// are margin params.
			int width = mSearchSectionBucket.getMeasuredWidth()
					- ((ViewGroup.MarginLayoutParams) mSearchSectionBucket
							.getLayoutParams()).leftMargin
							- ((ViewGroup.MarginLayoutParams) mSearchSectionBucket
									.getLayoutParams()).rightMargin;
			int height = LinearLayout.LayoutParams.WRAP_CONTENT;
			
			if(content instanceof Person || content instanceof Channel) {
				// Person and channel tiles split the width evenly, with integer division. For
				// example, 960 split 6 ways gives 160.
				width /= mNumberOfContentsPerSection;
				
				if(content instanceof Channel) {
					// Channel tiles are square, which matches SearchChannelView measuring its
					// height from its width.
					height = width;
				}
			} else {
				
				// On a tablet, non-recording content shares the row at a 16:9 ratio. For example,
				// 960 split 4 ways gives 240 wide and 135 high. Elsewhere the tile keeps the full
				// width and wraps its height.
				if ( mIsTablet && !(content instanceof Recording)) {
					width /= mNumberOfContentsPerSection;

					// 16:9 ratio
					height = (int) (width / (16.0 / 9.0));
				}
			}

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
			mSearchSectionBucket.addView(view, params);

		}
	}


	private View getViewForContentType(final Content content){

		View view;

		if (content instanceof Person) {
			// The previous image id is passed as the exclusion, so adjacent persons get different
			// backgrounds.
			int randomImageResourceId = SearchPersonView.getRandomImageResourceId(mLastImageResourceId);
			((Person) content).setBackgroundImage(BitmapFactory.decodeResource(getContext().getResources(), randomImageResourceId));
			view = new SearchPersonView(getContext(), (Person) content);
			// The id is remembered only after use, so it becomes the exclusion for the next
			// person.
			mLastImageResourceId = randomImageResourceId;
		} else if (content instanceof Channel) {
			view = new SearchChannelView(getContext(), (Channel) content);
		} else if( content instanceof Recording ) {
			// Recordings are shown as a full row through ContentViewRow, with null passed for its
			// second argument.
			view = new ContentViewRow(getContext());
			((ContentViewRow)view).setValues((Recording)content, null);
		} else {
			view = new SearchContentView(getContext(), content);
		}
		return view;
	}

}
