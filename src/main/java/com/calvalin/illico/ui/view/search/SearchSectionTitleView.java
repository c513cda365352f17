package com.calvalin.illico.ui.view.search;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dynatrace.android.callback.Callback;
import com.calvalin.illico.R;
import com.calvalin.illico.data.business.Link;
import com.calvalin.illico.data.business.Page;
import com.calvalin.illico.ui.navigation.NavigationLink;
import com.calvalin.illico.ui.navigation.NavigationManager;

/**
 * Title of a search section with its content count
 * and a "view all" button
 */
public class SearchSectionTitleView extends LinearLayout {

	
	
	private TextView mTitle;
	private Button   mViewAll;
	public SearchSectionTitleView(Context context,final Page.Section section) {
		super(context);
		init();
		setValues(section);
	}
	
	public SearchSectionTitleView(Context context) {
		super(context);
		init();
	}
	
	
	/**
	 * inflate must run before initView; otherwise findViewById returns null for both fields.
	 */
	private void init(){
		inflate(getContext(), R.layout.search_section_title, this);
		initView();
	}
	
	/**
	 * Initialize views present in the section
	 * title layout
	 */
	public void initView(){
		mTitle = (TextView) findViewById(R.id.search_title_section);
		mViewAll = (Button) findViewById(R.id.search_view_all);
	}
	
	/**
	 * Initialize values for title and view all button
	 * @param section
	 */
	public void setValues(final Page.Section section){
		// For example, title "Films" with a download count of 42 shows "Films (42)".
		setTitleSection(section.getTitle()+" ("+ section.getContentDownloadCount()+")");
		// The button appears only when the section has more contents than one bucket displays.
		// INVISIBLE, not GONE, keeps its space so the title does not shift.
		if(section.getContentDownloadCount() != null && section.getContentDownloadCount() > getContext().getResources().getInteger(R.integer.search_bucket_number_of_content)){
			setViewAllButtonVisibility(View.VISIBLE);
		}
		else{
			setViewAllButtonVisibility(View.INVISIBLE);
		}
		
		setOnViewAllClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Callback.onClick_ENTER(v);
				// The title label's link wins over the section's own link. With neither one set,
				// the click only runs the ENTER/EXIT bracket.
				Link link = null;
				if(section.getTitleLabel() != null && section.getTitleLabel().getLink() != null){
					link = section.getTitleLabel().getLink();
				}
				else if(section.getLink() != null){
					link = section.getLink();
				}
				
				if (link != null) {
					NavigationManager.navigateTo(getContext(), new NavigationLink(link));
				}
				Callback.onClick_EXIT();
			}
		});
	}
	
	
	/**
	 * Set The title of the section
	 * @param title
	 */
	public void setTitleSection(String title){
		mTitle.setText(title);
	}

	/**
	 * Set Visibility of view all button
	 * @param visibility
	 */
	public void setViewAllButtonVisibility(int visibility){
		mViewAll.setVisibility(visibility);
	}
	
	/**
	 * Set listener for view all button
	 * @param onClickListener
	 */
	public void setOnViewAllClickListener(OnClickListener onClickListener){
		mViewAll.setOnClickListener(onClickListener);
	}
}
