/*
 * Flattens two channel lists into one RecyclerView list: a header row, then for each list a
 * section heading followed by its channels. Each row kind is drawn with its own layout. The
 * constructor builds the ChannelListItem list once. getItemViewType turns each item's kind into an
 * int and splits channels by isSelection() into two layouts; onCreateViewHolder and
 * onBindViewHolder switch on that same int, so the holder casts in binding match. The header row's
 * text comes from the Page.Section given at construction, not from the item list. Tapping a
 * channel row forwards a click to its SelectionView's main view.
 */
package com.calvalin.illico.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dynatrace.android.callback.Callback;
import com.calvalin.illico.R;
import com.calvalin.illico.data.business.Page;
import com.calvalin.illico.data.business.content.provider.Channel;
import com.calvalin.illico.ui.view.SelectionView;
import com.calvalin.illico.utils.PicassoHelper;

import java.util.ArrayList;
import java.util.List;

public class SettingsChannelsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These ints are handed to RecyclerView as view types. Channels get two values so that
     * selected and unselected rows use separate layouts and separate recycled-view pools.
     * VIEW_TYPE_NONE falls through to a blank view.
     */
    public static final int VIEW_TYPE_NONE = -1;
    public static final int VIEW_TYPE_SECTION = 0;
    public static final int VIEW_TYPE_CHANNEL_NOT_SELECTED = 1;
    public static final int VIEW_TYPE_CHANNEL_SELECTED = 2;

    public static final int VIEW_TYPE_HEADER = 3;

    private Context mContext;

    // List containing HEADER, SECTION and CHANNEL view types
    private ArrayList<ChannelListItem> mChannelListItems;

    /**
     * Used only by the header row, for its subtitle and its first extra label.
     */
    private final Page.Section mSection;

    /**
     * For 3 package channels and 2 other channels the list becomes 8 items: the header at 0, the
     * first heading at 1, channels at 2 to 4, the second heading at 5, and channels at 6 and 7.
     * Both lists must be non-null because they are iterated.
     */
    public SettingsChannelsAdapter(Context context, List<Channel> packageChannels, List<Channel> otherChannels, Page.Section section) {
        this.mContext = context;
        this.mChannelListItems = new ArrayList<>();
        this.mSection = section;

        // Add header
        this.mChannelListItems.add(new ChannelListItem(ChannelListItemViewType.TYPE_HEADER, "", null));

        addChannelListToChannelListItems(packageChannels, mContext.getString(R.string.package_channels));
        addChannelListToChannelListItems(otherChannels, mContext.getString(R.string.other_channels));
    }

    /**
     * The heading row is added even when channels is empty, so an empty group still shows its
     * title. Each channel item also stores the heading text, though channel rows never display it.
     */
    private void addChannelListToChannelListItems(List<Channel> channels, String section)
    {
        mChannelListItems.add(new ChannelListItem(ChannelListItemViewType.TYPE_SECTION, section, null));

        for(Channel channel : channels)
        {
            mChannelListItems.add(new ChannelListItem(ChannelListItemViewType.TYPE_CHANNEL, section, channel));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view;
        switch (viewType)
        {
            case VIEW_TYPE_HEADER:
                // Inflating with a null parent means the root element's layout_ attributes from
                // each XML layout are not applied.
                view = inflater.inflate(R.layout.settings_channels_list_item_header_view, null);
                viewHolder = new ViewHolderHeader(view);
                break;
            case VIEW_TYPE_SECTION:
                view = inflater.inflate(R.layout.settings_channels_list_item_section_view, null);
                viewHolder = new ViewHolderSection(view);
                break;
            case VIEW_TYPE_CHANNEL_NOT_SELECTED:
                view = inflater.inflate(R.layout.settings_channels_list_item_background_item_view_not_selected, null);
                viewHolder = new ViewHolderChannel(view);
                break;
            case VIEW_TYPE_CHANNEL_SELECTED:
                view = inflater.inflate(R.layout.settings_channels_list_item_background_item_view_selected, null);
                viewHolder = new ViewHolderChannel(view);
                break;
            // Any type not listed, such as VIEW_TYPE_NONE, gets a blank View so that a holder is
            // always returned.
            default:
                // Generate empty ViewHolder
                view = new View(mContext);
                viewHolder = new ViewHolderNone(view);
                break;
        }
        return viewHolder;
    }

    /**
     * The selected or unselected layout is chosen from the channel's isSelection() at the moment
     * RecyclerView asks for the type. A change in selection therefore only swaps layouts once that
     * position is rebound.
     */
    @Override
    public int getItemViewType(int position)
    {
        int viewType;
        switch (mChannelListItems.get(position).channelListItemViewType)
        {
            case TYPE_HEADER:
                viewType = VIEW_TYPE_HEADER;
                break;
            case TYPE_CHANNEL:
                viewType = mChannelListItems.get(position).channel.isSelection() ? VIEW_TYPE_CHANNEL_SELECTED : VIEW_TYPE_CHANNEL_NOT_SELECTED;
                break;
            case TYPE_SECTION:
                viewType = VIEW_TYPE_SECTION;
                break;
            default:
                viewType = VIEW_TYPE_NONE;
                break;
        }
        return viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Switching on the same type that onCreateViewHolder used is what makes each cast below
        // match the holder's class. VIEW_TYPE_NONE binds nothing.
        int viewType = getItemViewType(position);
        ChannelListItem channelListItem = mChannelListItems.get(position);

        switch (viewType)
        {
            case VIEW_TYPE_HEADER:
                // The subtitle shows only when the label exists and its text is non-empty. Both
                // branches set visibility, so a reused header never keeps the other state.
                if (mSection.getSubtitleLabel() != null && !TextUtils.isEmpty(mSection.getSubtitleLabel().getText())) {
                    ((ViewHolderHeader) holder).subtitleTextView.setText(mSection.getSubtitleLabel().getText());
                    ((ViewHolderHeader) holder).subtitleTextView.setVisibility(View.VISIBLE);
                } else {
                    ((ViewHolderHeader) holder).subtitleTextView.setVisibility(View.GONE);
                }

                // Only the first extra label is shown. A null or empty
                // list, or blank text, hides the view.
                if (mSection.getExtraLabels() != null && !mSection.getExtraLabels().isEmpty()
                        && !TextUtils.isEmpty(mSection.getExtraLabels().get(0).getText())) {
                    ((ViewHolderHeader) holder).extraTextView.setText(mSection.getExtraLabels().get(0).getText());
                    ((ViewHolderHeader) holder).extraTextView.setVisibility(View.VISIBLE);
                } else {
                    ((ViewHolderHeader) holder).extraTextView.setVisibility(View.GONE);
                }
                break;
            case VIEW_TYPE_SECTION:
                ((ViewHolderSection) holder).sectionTextView.setText(channelListItem.sectionText);
                break;
            case VIEW_TYPE_CHANNEL_SELECTED:
            case VIEW_TYPE_CHANNEL_NOT_SELECTED:
                bindHolderChannel((ViewHolderChannel) holder, channelListItem);
                break;
        }
    }

    /**
     * Fills a channel row from the item's channel. Holders are recycled, so every visible
     * attribute, including the HD image's visibility, is set on both branches rather than only
     * when present.
     */
    private void bindHolderChannel(ViewHolderChannel viewHolder, ChannelListItem channelListItem)
    {
        Channel channel = channelListItem.channel;

        PicassoHelper.bindProviderLogo(mContext, viewHolder.channelBackgroundImage, channel.getImage());

        viewHolder.channelPositionTextView.setText(channel.getProviderPositionsString());

        if(channel.hasHdPosition())
        {
            viewHolder.channelHDImage.setVisibility(View.VISIBLE);
        }
        else
        {
            viewHolder.channelHDImage.setVisibility(View.GONE);
        }

        // A channel layout without a channel_selection_view leaves this null, and the selection
        // steps are skipped. When the view is present, it is pointed at this channel before its
        // progress bar and state are refreshed.
        if(viewHolder.selectionView != null)
            {
            // Set the selection view with the channel
            viewHolder.selectionView.setSelection(channelListItem.channel);

            // update the displayed progress bar
            viewHolder.selectionView.refreshProgressBarDisplay();

            // Update the view
            viewHolder.selectionView.updateViewState();
        }
    }

    @Override
    public int getItemCount() {
        // Always the channel count plus three, because the header and the two section headings are
        // counted as rows.
        return mChannelListItems.size();
    }

    private class ViewHolderNone extends RecyclerView.ViewHolder
    {
        public ViewHolderNone(View itemView) {
            super(itemView);
        }
    }

    private class ViewHolderHeader extends RecyclerView.ViewHolder
    {
        private TextView subtitleTextView;
        private TextView extraTextView;

        public ViewHolderHeader(View view) {
            super(view);
            subtitleTextView = (TextView) view.findViewById(R.id.settings_channels_header_subtitle_text_view);
            extraTextView = (TextView) view.findViewById(R.id.settings_channels_header_extra_text_view);
        }
    }

    private class ViewHolderSection extends RecyclerView.ViewHolder
    {
        private TextView sectionTextView;

        public ViewHolderSection(View view) {
            super(view);
            sectionTextView = (TextView) view.findViewById(R.id.sectionTextView);
        }
    }

    private class ViewHolderChannel extends RecyclerView.ViewHolder
    {
        private ImageView channelBackgroundImage;
        private TextView channelPositionTextView;
        private SelectionView selectionView;
        private ImageView channelHDImage;

        public ViewHolderChannel(final View view) {
            super(view);
            channelBackgroundImage = (ImageView) view.findViewById(R.id.channel_background_image);
            selectionView = (SelectionView) view.findViewById(R.id.channel_selection_view);
            channelPositionTextView = (TextView) view.findViewById(R.id.channel_position);
            channelHDImage = (ImageView) view.findViewById(R.id.channel_hd_image);
            // Tapping anywhere on the channel row performs a click on the SelectionView's main
            // view, so the row behaves like the selection control itself.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Callback.onClick_ENTER(view);
                    selectionView.getMainSelectionView().performClick();
                    Callback.onClick_EXIT();
                }
            });
        }
    }

    /**
     * One row of the flat list. Header rows carry empty text and no channel, heading rows carry
     * the heading text and no channel, and channel rows carry both the channel and their group's
     * heading.
     */
    private class ChannelListItem
    {
        private String sectionText;
        private ChannelListItemViewType channelListItemViewType;
        private Channel channel;

        public ChannelListItem(ChannelListItemViewType channelListItemViewType, String text, Channel channel)
        {
            this.channelListItemViewType = channelListItemViewType;
            this.channel = channel;
            this.sectionText = text;
        }
    }

    /**
     * Row kinds before selection state is considered; getItemViewType maps these to the int
     * constants.
     */
    private enum ChannelListItemViewType
    {
        TYPE_HEADER,
        TYPE_SECTION,
        TYPE_CHANNEL
    }
}
