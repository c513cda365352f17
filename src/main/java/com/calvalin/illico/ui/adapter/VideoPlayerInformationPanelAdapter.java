/*
 * Builds a flat RecyclerView list for a post-play information panel from a PostPlayPage: one title
 * item holding the similar-contents widget title, then one item per similar content. Each list
 * item reports its own view type; getItemViewType passes that type to onCreateViewHolder, which
 * picks a holder for it. onBindViewHolder then hands the item to the holder's bindListItem, which
 * casts it to the matching item class. The list is filled once in the constructor and is not
 * changed afterward.
 */
package com.calvalin.illico.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvalin.illico.R;
import com.calvalin.illico.data.business.content.Content;
import com.calvalin.illico.ui.view.BlenderProBoldTextView;
import com.calvalin.illico.ui.view.SimilarContentViewRow;
import com.calvalin.illico.utils.PostPlayPage;

import java.util.ArrayList;
import java.util.List;

public class VideoPlayerInformationPanelAdapter extends RecyclerView.Adapter {

    /**
     * Order matters: index 0 holds the title, followed by the contents in the order the page gives
     * them.
     */
    private List<InformationPanelAdapterListItem> mInformationPanelAdapterListItem;

    public VideoPlayerInformationPanelAdapter(PostPlayPage postPlayPage) {
        mInformationPanelAdapterListItem = new ArrayList<>();
        addItemsToList(postPlayPage);
    }

    private void addItemsToList(PostPlayPage postPlayPage) {

        addSimilarContentsSection(
                postPlayPage.getSimilarContentsWidgetTitle(), postPlayPage.getSimilarContents());
    }

    private void addSimilarContentsSection(String similarContentsWidgetTitle,
                                           List<Content> similarContents) {
        // The title is added before its items so it renders above them; two similar contents give
        // three rows, with the title at position 0.
        addSimilarContentTitle(similarContentsWidgetTitle);
        addSimilarContentItems(similarContents);
    }

    private void addSimilarContentTitle(String similarContentsWidgetTitle) {
        mInformationPanelAdapterListItem.add(new TitleItem(similarContentsWidgetTitle));
    }

    private void addSimilarContentItems(List<Content> similarContents) {
        for (Content similarContent : similarContents) {
            mInformationPanelAdapterListItem.add(new SimilarContentItem(similarContent));
        }
    }

    @Override
    public int getItemViewType(int position) {
        InformationPanelAdapterListItem informationPanelAdapterListItem =
                mInformationPanelAdapterListItem.get(position);
        // Returns TITLE_VIEW or SIMILAR_CONTENT_VIEW, the only two values the item classes
        // produce.
        return informationPanelAdapterListItem.getItemType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case InformationPanelAdapterListItem.TITLE_VIEW:
                // The parent supplies the layout params, but the view is not attached because
                // RecyclerView attaches holder views itself.
                View cardView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.information_panel_title_view, parent, false);
                return new TitleViewHolder(cardView);
            case InformationPanelAdapterListItem.SIMILAR_CONTENT_VIEW:
                // The row is a custom view built in code, so it becomes the holder's item view
                // directly, with no inflation.
                SimilarContentViewRow similarContentViewRow =
                        new SimilarContentViewRow(parent.getContext());
                return new SimilarContentViewHolder(similarContentViewRow);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Both holders created above extend the private ViewHolder, so this cast holds for either
        // type.
        ViewHolder viewHolder = (ViewHolder) holder;

        final InformationPanelAdapterListItem informationPanelAdapterListItem =
                mInformationPanelAdapterListItem.get(position);
        // Holder and item match because both were chosen from the same view type at this position.
        viewHolder.bindListItem(informationPanelAdapterListItem);
    }

    @Override
    public int getItemCount() {
        return mInformationPanelAdapterListItem.size();
    }

    /**
     * A common base that lets onBindViewHolder bind a row without knowing the concrete holder
     * class.
     */
    private abstract class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View viewItem) {
            super(viewItem);
        }

        public abstract void bindListItem(InformationPanelAdapterListItem informationPanelAdapterListItem);
    }

    private class TitleViewHolder extends ViewHolder {
        private final BlenderProBoldTextView mBlenderProBoldTextView;

        public TitleViewHolder(View viewItem) {
            super(viewItem);
            mBlenderProBoldTextView = (BlenderProBoldTextView) viewItem.findViewById(R.id.title_view);
        }

        @Override
        public void bindListItem(InformationPanelAdapterListItem informationPanelAdapterListItem) {
            TitleItem titleItem = (TitleItem) informationPanelAdapterListItem;
            mBlenderProBoldTextView.setText(titleItem.getTitle());
        }
    }

    private class SimilarContentViewHolder extends ViewHolder {
        private final SimilarContentViewRow mSimilarContentViewRow;

        public SimilarContentViewHolder(View viewItem) {
            super(viewItem);
            mSimilarContentViewRow = (SimilarContentViewRow) viewItem;
        }

        @Override
        public void bindListItem(InformationPanelAdapterListItem informationPanelAdapterListItem) {
            SimilarContentItem similarContentItem = (SimilarContentItem) informationPanelAdapterListItem;
            Content similarContent = similarContentItem.getContent();
            // Clears the values of a content bound earlier to this recycled row before setting the
            // new one.
            mSimilarContentViewRow.resetValues();
            mSimilarContentViewRow.setValues(similarContent);
        }
    }

    /**
     * The type constants are shared by the items and onCreateViewHolder, which ties each item
     * class to its holder.
     */
    private interface InformationPanelAdapterListItem {
        int TITLE_VIEW = 0;
        int SIMILAR_CONTENT_VIEW = 1;

        int getItemType();
    }

    private static class TitleItem implements InformationPanelAdapterListItem {
        private String mTitle;

        public TitleItem(String title) {
            setTitle(title);
        }

        private void setTitle(String title) {
            mTitle = title;
        }

        public String getTitle() {
            // A null title is returned as an empty string, so callers never receive null.
            if (mTitle == null) {
                return "";
            } else {
                return mTitle;
            }
        }

        @Override
        public int getItemType() {
            return TITLE_VIEW;
        }
    }

    private static class SimilarContentItem implements InformationPanelAdapterListItem {

        private Content mContent;

        public SimilarContentItem(Content content) {
            setContent(content);
        }

        private void setContent(Content content) {
            mContent = content;
        }

        public Content getContent() {
            return mContent;
        }

        @Override
        public int getItemType() {
            return SIMILAR_CONTENT_VIEW;
        }
    }
}
