/*
 * Carries the details the player needs about one media item and passes them between Android
 * components as a Parcelable. Instances come from the checked constructor, from a Parcel, or from
 * the two static factories. The factories map a VSD media or a live content onto the constructor
 * and turn a rejected order URI into null. writeToParcel and the Parcel constructor must handle
 * the same fields in the same order. A null rental duration or price is written as a fixed default
 * and comes back as that value, not null.
 */
package com.calvalin.illico.player.business;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.calvalin.illico.data.business.Link;
import com.calvalin.illico.data.business.content.AccessInfo;
import com.calvalin.illico.data.business.content.Action;
import com.calvalin.illico.data.business.content.Content;
import com.calvalin.illico.data.business.content.media.Media;
import com.calvalin.illico.utils.ContentActionUtils;

public class MediaInfo implements Parcelable {

    private final Long id;
    private final String orderUri;
    private String title;
    private final Content.ObjectType objectType;
    private final Integer rentalDuration;
    private final Float price;
    private final String definition;
    private final String lang;
    private final String channel;
    private final AccessInfo accessInfo;
    private final Link link;
    private final String imageUri;
    private final Action sendToChromecastAction;
    private final String source;

    /**
     * The only check is on orderUri; an empty string is rejected the same as null, and every other
     * argument, including null ones, is stored as given.
     */
    public MediaInfo(Long id, String orderUri, String title, Content.ObjectType objectType, Integer rentalDuration, Float price, String definition, String lang, String channel, AccessInfo accessInfo, Link link, String imageUri, Action sendToChromecastAction, String source) throws MediaInfoException {

        //Contract: orderUri must be present
        if(TextUtils.isEmpty(orderUri)) throw new MediaInfoException("orderUri cannot be null");

        this.id = id;
        this.orderUri = orderUri;
        this.title = title;
        this.objectType = objectType;
        this.rentalDuration = rentalDuration;
        this.price = price;
        this.definition = definition;
        this.lang = lang;
        this.channel = channel;
        this.accessInfo = accessInfo;
        this.link = link;
        this.imageUri = imageUri;
        this.sendToChromecastAction = sendToChromecastAction;
        this.source = source;
    }

    public Long getId() {
        return id;
    }
    public String getOrderUri() { return orderUri; }
    public String getTitle() { return title; }
    public Content.ObjectType getObjecType() { return objectType; }
    public Integer getRentalDuration() {
        return rentalDuration;
    }
    public Float getPrice() { return price; }
    public String getDefinition() { return definition; }
    public String getLang() { return lang; }
    public String getChannel() { return channel; }
    public AccessInfo getAccessInfo() { return accessInfo; }
    public Link getLink() { return link; }
    public String getImageUri() { return imageUri; }
    public Action getSendToChromecastAction() { return sendToChromecastAction; }
    public String getSource() { return source; }

    //#################### EXCEPTION ##################################################
    public class MediaInfoException extends Exception {

        /**
         * Thrown only by the checking constructor, and both factories catch it and return null
         * instead.
         */
        public MediaInfoException(String detailMessage) {
            super(detailMessage);
        }
    }

    //####################### SERIALIZATION #################################################
    public MediaInfo(Parcel parcel) {
        // Reads in exactly the order writeToParcel writes: id, objectType, accessInfo, link, the
        // string array, rentalDuration, price, sendToChromecastAction. Any change to one side must
        // be mirrored on the other, or later fields read the wrong bytes.
        this.id = parcel.readLong();

        //noinspection ResourceType
        this.objectType = (Content.ObjectType) parcel.readSerializable();

        //noinspection ResourceType
        this.accessInfo = (AccessInfo) parcel.readSerializable();

        this.link = parcel.readParcelable(Link.class.getClassLoader());

        // The seven slots match the array written in writeToParcel: orderUri, title, definition,
        // lang, channel, imageUri, source.
        final String[] arrData = new String[7];
        parcel.readStringArray(arrData);

        this.orderUri = arrData[0];
        this.title = arrData[1];
        this.definition = arrData[2];
        this.lang = arrData[3];
        this.channel = arrData[4];
        this.imageUri = arrData[5];
        this.source = arrData[6];

        // Read back as a primitive int, so a rental duration that was null when written arrives as
        // 24, not null.
        this.rentalDuration = parcel.readInt();
        // A price that was null when written arrives here as 0.0.
        this.price = parcel.readFloat();

        //noinspection ResourceType
        this.sendToChromecastAction = (Action) parcel.readSerializable();

    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(this.id);
        parcel.writeSerializable(this.objectType);
        parcel.writeSerializable(this.accessInfo);
        parcel.writeParcelable(this.link, flags);

        // Packing these seven strings into one array fixes their order; the Parcel constructor
        // unpacks them by index.
        parcel.writeStringArray(new String[]{this.orderUri, this.title, this.definition, this.lang, this.channel, this.imageUri, this.source});

        //We check that rentalDuration exists. Else we write default 24H. Because the serialization is w8 on a int and it will crash with a null int :S...
        if(rentalDuration != null) parcel.writeInt(this.rentalDuration);
        else parcel.writeInt(24);

        // A null price is written as 0.0F because the Parcel stores a primitive float.
        parcel.writeFloat(this.price == null ? 0.0F : this.price);;
        parcel.writeSerializable(this.sendToChromecastAction);
    }

    /**
     * Lets Android rebuild a MediaInfo from a Parcel through the Parcel constructor.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public MediaInfo createFromParcel(Parcel parcel) {
            return new MediaInfo(parcel);
        }

        @Override
        public MediaInfo[] newArray(int i) {
            return new MediaInfo[i];
        }
    };

    //#################### METHODS ##################################################

    //Factory method to build a MediaInfo out of a VSD media, using the preview URI when playing the trailer
    public static MediaInfo getVsdTag(Media media, boolean playTrailer, Context context){
        try {
            // The order URI slot receives the preview URI when playTrailer is true, so a trailer
            // with no preview URI fails the constructor check even if the order URI exists.
            return new MediaInfo(
                    media.getId(),
                    playTrailer ? media.getPreviewURI() : media.getOrderURI(),
                    media.getTitle(),
                    media.getObjectType(),
                    media.getRentalDuration(),
                    media.getPrice(),
                    media.getJoinDefinitions(),
                    media.getLang(),
                    media.getChannelName(),
                    media.getAccessInfo(),
                    media.getLink(),
                    media.getImage(),
                    ContentActionUtils.getAction(media, Action.ActionType.SEND_TO_CHROMECAST),
                    media.getSource(context));
        } catch (MediaInfoException e) {
            // Callers get null when the chosen URI was empty, so they must check the result before
            // using it.
            return null;
        }
    }

    //Factory method to build a MediaInfo out of a live content
    public static MediaInfo getLiveTag(Content liveTagContent){
        try {
            // A live content has no rental duration or price here, both passed as null, and its
            // title is reused as the channel name. Source is set to "".
            return new MediaInfo(
                    liveTagContent.getId(),
                    liveTagContent.getOrderURI(),
                    liveTagContent.getTitle(),
                    liveTagContent.getObjectType(),
                    null,
                    null,
                    liveTagContent.getJoinDefinitions(),
                    liveTagContent.getLang(),
                    liveTagContent.getTitle(),
                    liveTagContent.getAccessInfo(),
                    liveTagContent.getLink(),
                    liveTagContent.getImage(),
                    ContentActionUtils.getAction(liveTagContent, Action.ActionType.SEND_TO_CHROMECAST),
                    "");
        } catch (MediaInfoException e) {
            return null;
        }
    }

    public AccessInfo.GeolocMode getGeolocMode() {
        // Returns null when there is no AccessInfo, so callers must handle a missing geolocation
        // mode.
        if(getAccessInfo() != null) return getAccessInfo().getGeolocMode();
        else return null;
    }
}
