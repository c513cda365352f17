/*
 * Shows one favourite channel as a row: its logo, plus the title, genre and air time of the first
 * program in its schedule. All binding happens once at construction from the
 * ChannelWithChannelSchedule passed in. There is no setter, so showing another channel means
 * building a new view. Missing parts are skipped rather than cleared, leaving the inflated
 * defaults in place.
 */
package com.calvalin.illico.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvalin.illico.R;
import com.calvalin.illico.data.business.ChannelWithChannelSchedule;
import com.calvalin.illico.data.business.content.media.LinearProgram;
import com.calvalin.illico.data.business.content.provider.Channel;
import com.calvalin.illico.utils.ContentViewLabelUtils;
import com.calvalin.illico.utils.DateUtils;
import com.calvalin.illico.utils.PicassoHelper;

/**
 * Built only in code; there is no AttributeSet constructor, so it cannot be declared in XML.
 */
public class FavoriteChannelView extends LinearLayout {

    private ChannelWithChannelSchedule mChannelWithChannelSchedule;

    private ImageView mChannelImageView;
    private TextView mTitleTextView;
    private TextView mGenreTextView;
    private TextView mLinearProgramAirTime;


    public FavoriteChannelView(Context context, ChannelWithChannelSchedule channelWithChannelSchedule) {
        super(context);
        mChannelWithChannelSchedule = channelWithChannelSchedule;
        init();
    }

    /**
     * The layout is inflated and the views found before setModel, which needs them to exist.
     */
    private void init() {
        inflate(getContext(), R.layout.remote_favorite_channel_row, this);
        initViews();
        setModel();
    }

    private void initViews() {
        mChannelImageView = (ImageView) findViewById(R.id.channel_image_view);
        mTitleTextView = (TextView) findViewById(R.id.title_text_view);
        mGenreTextView = (TextView) findViewById(R.id.genre_text_view);
        mLinearProgramAirTime = (TextView) findViewById(R.id.air_time_text_view);
    }

    private void setModel() {
        setImage();
        setText();
    }

    /**
     * Without a channel the logo view keeps its inflated content.
     */
    private void setImage() {
        if(mChannelWithChannelSchedule.getChannel() != null) {
            PicassoHelper.bindProviderLogo(getContext(), mChannelImageView, mChannelWithChannelSchedule.getChannel().getImage());
        }
    }

    private void setText() {
        // Requires a non-null schedule with at least one program; an empty list leaves all three
        // texts untouched.
        if(mChannelWithChannelSchedule.getChannelSchedule() != null && mChannelWithChannelSchedule.getChannelSchedule().getPrograms().size() > 0 ) {
            // The first program must be a LinearProgram, or reading it throws.
            LinearProgram linearProgram = mChannelWithChannelSchedule.getChannelSchedule().getPrograms().get(0);

            // A null first program likewise leaves title, genre and air time unchanged.
            if (linearProgram != null) {
                mTitleTextView.setText(linearProgram.getTitle());
                mGenreTextView.setText(linearProgram.getGenre());
                setTimeLeftString(linearProgram);
            }
        }
    }

    /**
     * Computes the program's full length in whole minutes from start to end and passes it with the
     * start time to the label helper. For example, a start of 20:00 and an end of 21:30 give
     * 5,400,000 ms, then 5,400 s, then 90 min. Integer division truncates, so 89.5 minutes becomes
     * 89.
     */
    private void setTimeLeftString(LinearProgram linearProgram) {
        String endTime = linearProgram.getEndTime();
        String startTime = linearProgram.getStartTime();
        // If either time is missing, the air-time text is not set.
        if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
            long startMilli = DateUtils.getDateInMillis(startTime);
            long endMilli = DateUtils.getDateInMillis(endTime);
            long diffMilli = endMilli - startMilli;
            long diffSeconds = diffMilli / 1000;
            long diffMinutes = diffSeconds / 60;
            mLinearProgramAirTime.setText(ContentViewLabelUtils.getRemainingTime(startTime, (int) diffMinutes));
        }
    }

    /**
     * May return null when the model has no channel.
     */
    public Channel getChannel() {
        return mChannelWithChannelSchedule.getChannel();
    }
}
