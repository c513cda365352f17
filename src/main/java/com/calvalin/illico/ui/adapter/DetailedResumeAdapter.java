/*
 * Flattens two content lists into one RecyclerView list of section-title and content rows. Each
 * entry is tagged with a kind that getItemViewType turns into an int view type. onCreateViewHolder
 * builds a view for that type and onBindViewHolder fills it from the entry at the same position,
 * so the entry list, item count and view types always stay in step. Available contents come first
 * with no heading, and unavailable ones follow under a "not available" title.
 */
package com.calvalin.illico.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvalin.illico.R;
import com.calvalin.illico.data.business.content.Content;
import com.calvalin.illico.data.business.content.media.Media;
import com.calvalin.illico.ui.navigation.TemplateFactory;
import com.calvalin.illico.ui.view.BlenderProBoldTextView;
import com.calvalin.illico.ui.view.ContentViewRow;

import java.util.ArrayList;
import java.util.List;

public class DetailedResumeAdapter extends DetailedListAdapter {

    /**
     * Int view types returned by getItemViewType and matched in onCreateViewHolder; VIEW_TYPE_NONE
     * falls through to a blank View that onBindViewHolder leaves untouched.
     */
    public static final int VIEW_TYPE_NONE =-1;
    public static final int VIEW_TYPE_SECTION = 0;
    public static final int VIEW_TYPE_CONTENT = 1;

    /**
     * Filled in the constructor; its order is the display order and its size is the item count.
     */
    protected List<ContentListItem> mContentListItems = new ArrayList<>();

    private enum ContentListItemViewType {
        TYPE_SECTION,
        TYPE_CONTENT
    }

    /**
     * Item of the list: either a section title or a content
     */
    private class ContentListItem {
        private String sectionText;
        private Content content;
        private ContentListItemViewType contentListItemViewType;

        /**
         * Section entries carry only sectionText and content entries only content; the other field
         * stays null.
         */
        public ContentListItem(ContentListItemViewType contentListItemViewType, String sectionText, Content content){
            this.contentListItemViewType = contentListItemViewType;
            this.content = content;
            this.sectionText = sectionText;
        }
    }

    public DetailedResumeAdapter(Context context, List<Content> availableContents, List<Content> notAvailableContents) {
        // The parent gets an empty list because rows come from mContentListItems, which
        // getItemCount reads; mContext is usable once super returns.
        super(context,new ArrayList<>());
        addContentListToContentListItems(availableContents,null);
        // Example: 2 available and 3 unavailable contents give 6 entries (content, content, title,
        // content, content, content); with no unavailable contents the title is skipped and the
        // count is 2. Both lists must be non-null, since size() and the loop dereference them.
        addContentListToContentListItems(notAvailableContents,mContext.getString(R.string.content_not_available));
    }

    private void addContentListToContentListItems(List<Content> contentList,String topSectionText) {
        ContentListItemViewType contentListItemViewType;
        // Add title
        if(topSectionText!=null && contentList.size()>0) {
            contentListItemViewType = ContentListItemViewType.TYPE_SECTION;
            mContentListItems.add(new ContentListItem(contentListItemViewType, topSectionText,null));
        }
        // Add all the other Content
        for(Content content: contentList) {
            contentListItemViewType = ContentListItemViewType.TYPE_CONTENT;
            mContentListItems.add(new ContentListItem(contentListItemViewType,null,content));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        switch (viewType) {
            case VIEW_TYPE_SECTION:
                // Inflating with a null parent drops the root's XML layout params, so they are set
                // here to make the title span the row width.
                view = inflater.inflate(R.layout.detailed_list_section_title,null);
                // Set layout params:
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                break;
            case VIEW_TYPE_CONTENT:
                view = new ContentViewRow(mContext);
                break;
            default:
                view = new View(mContext);
                break;

        }
        return new ViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = VIEW_TYPE_NONE;

        ContentListItem contentListItem = mContentListItems.get(position);
        switch (contentListItem.contentListItemViewType) {
            case TYPE_SECTION:
                viewType = VIEW_TYPE_SECTION;
                break;
            case TYPE_CONTENT:
                viewType = VIEW_TYPE_CONTENT;
                break;
        }
        return viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int viewType = getItemViewType(position);

        ContentListItem contentListItem = mContentListItems.get(position);
        switch (viewType) {
            case VIEW_TYPE_SECTION:
                // Relies on the root of detailed_list_section_title being this view class; any
                // other root makes the cast throw ClassCastException.
                BlenderProBoldTextView titleText= ((BlenderProBoldTextView)viewHolder.itemView);
                titleText.setText(contentListItem.sectionText);
                break;
            // Each content must be a Media, or the cast throws; the row is drawn with the
            // RESUME_VIEWING template.
            case VIEW_TYPE_CONTENT:
                ((ContentViewRow)viewHolder.itemView).setValues((Media)contentListItem.content, TemplateFactory.Template.RESUME_VIEWING);
                break;
        }

    }

    @Override
    public int getItemCount() {
        return mContentListItems.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View v) {
            super(v);
        }
    }
}
