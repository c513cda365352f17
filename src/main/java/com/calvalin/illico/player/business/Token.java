/*
 * Holds a token with its DRM session, ticket and licence URL, bookmark, rental and keep-alive
 * values, and moves it between components as a Parcelable. Each String getter returns "" instead
 * of null, and the bookmark getter clamps negatives to zero. isValid and getMediaStreamToken both
 * work from the main token. The Parcel constructor must read in the order writeToParcel writes:
 * objectType, channel and content ids, seven strings, seven ints, the closing credits ratio, then
 * the link.
 */
package com.calvalin.illico.player.business;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.calvalin.illico.data.business.Link;

public class Token implements Parcelable {

    //################################### FIELDS #############################################
    private enum ObjectType {
        TOKEN
    }
    /**
     * The enum has the single constant TOKEN, so this field is either TOKEN or null.
     */
    private ObjectType objectType;
    private String bookmarkUrl;
    private int bookmarkValue;
    private String drmSessionId;
    private String drmTicket;
    private String drmLicenceUrl;
    private int keepAliveTime;
    private String mainToken;
    private String mediaContentId;
    private boolean mediaEncryption;
    private int mediaSecureId;
    private String rentalExpiration;
    private Boolean rented;
    private int returnCode;
    private Long channelId;
    private Long contentId;
    private Link link;
    private boolean geolocUpdateRequired;
    private float closingCreditsRatio;

    //################################# METHODS ################################################
    public String getBookmarkUrl() {
        if (bookmarkUrl == null) return "";
        return bookmarkUrl;
    }
    public int getBookmarkValue() {
        // A negative bookmark is overwritten with 0 in the field itself, so later reads and
        // writeToParcel see 0 as well.
        if(bookmarkValue < 0) bookmarkValue = 0;
        return bookmarkValue;
    }
    public String getDrmSessionId() {
        if (drmSessionId == null) return "";
        return drmSessionId;
    }
    public String getDrmTicket() {
        if (drmTicket == null) return "";
        return drmTicket;
    }
    public int getKeepAliveTime() {
        return keepAliveTime;
    }
    public String getMainToken() {
        if (mainToken == null) return "";
        return mainToken;
    }
    public String getMediaContentId() {
        if (mediaContentId == null) return "";
        return mediaContentId;
    }
    public boolean isMediaEncryption() {
        return mediaEncryption;
    }
    public int getMediaSecureId() {
        return mediaSecureId;
    }
    public ObjectType getObjectType() {
        return objectType;
    }
    public String getRentalExpiration() {
        if (rentalExpiration == null) return "";
        return rentalExpiration;
    }
    public Boolean getRented() {
        return rented;
    }
    public int getReturnCode() {
        return returnCode;
    }
    /**
     * True only when the main token has at least one character; null and "" are both invalid.
     */
    public boolean isValid() { return !TextUtils.isEmpty(mainToken); }
    public Long getChannelId() {return channelId;}
    public Long getContentId() {return contentId;}
    public Link getLink() {return link;}
    public float getClosingCreditsRatio() {return closingCreditsRatio;}
    /**
     * Takes the part of the main token between the last '/' and the last '.'. For example,
     * "a/b/abc123.m3u8" has its last slash at index 3 and last dot at index 10, so substring(4,
     * 10) gives "abc123".
     */
    public String getMediaStreamToken() {

        if(mainToken == null || mainToken.isEmpty()) return "";

        final int indexOfLastSlash = mainToken.lastIndexOf('/');
        final int indexOfLastDot = mainToken.lastIndexOf('.');

        // A token with no '/' or no '.' after the last '/' yields "", the same as a missing token.
        if(indexOfLastSlash == -1 || indexOfLastDot == -1 || indexOfLastDot < indexOfLastSlash) return "";

        return mainToken.substring(indexOfLastSlash + 1, indexOfLastDot);
    }
    public boolean isGeolocUpdateRequired() {
        return geolocUpdateRequired;
    }
    public String getDrmLicenceUrl() {
        if (drmLicenceUrl == null) return "";
        return drmLicenceUrl;
    }

    //######################### SERIALIZATION ###################################################
    public Token(Parcel parcel) {

        //noinspection ResourceType
        this.objectType = (ObjectType) parcel.readSerializable();

        // Read through readSerializable rather than readLong, so a null id written by
        // writeToParcel comes back as null.
        this.channelId = (Long) parcel.readSerializable();
        this.contentId = (Long) parcel.readSerializable();

        // Slot order matches the array written in writeToParcel: bookmarkUrl, drmSessionId,
        // drmTicket, mainToken, mediaContentId, rentalExpiration, drmLicenceUrl.
        final String[] strings = new String[7];
        parcel.readStringArray(strings);

        this.bookmarkUrl = strings[0];
        this.drmSessionId = strings[1];
        this.drmTicket = strings[2];
        this.mainToken = strings[3];
        this.mediaContentId = strings[4];
        this.rentalExpiration = strings[5];
        this.drmLicenceUrl = strings[6];

        // Booleans travel inside this int array: 1 means true, and any other value reads as false.
        final int[] ints = new int[7];
        parcel.readIntArray(ints);

        this.bookmarkValue = ints[0];
        this.keepAliveTime = ints[1];
        this.mediaSecureId = ints[2];
        this.returnCode = ints[3];
        this.mediaEncryption = ints[4] == 1;
        // rented has three states: -1 restores null, 1 true and any other value false.
        this.rented = ints[5] == -1 ? null : (ints[5] == 1);
        this.geolocUpdateRequired = ints[6] == 1;
        this.closingCreditsRatio = parcel.readFloat();

        this.link = parcel.readParcelable(Link.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {

        // The write order here is the read order in the Parcel constructor; adding a field means
        // changing both, including the fixed array sizes of seven.
        parcel.writeSerializable(this.objectType);

        parcel.writeSerializable(this.channelId);
        parcel.writeSerializable(this.contentId);

        parcel.writeStringArray(new String[]{
                this.bookmarkUrl,
                this.drmSessionId,
                this.drmTicket,
                this.mainToken,
                this.mediaContentId,
                this.rentalExpiration,
                this.drmLicenceUrl
        });

        // Seven ints, matching the size-seven array the Parcel constructor reads: bookmarkValue,
        // keepAliveTime, mediaSecureId, returnCode, then the three booleans encoded as ints.
        parcel.writeIntArray(new int[]{
                this.bookmarkValue,
                this.keepAliveTime,
                this.mediaSecureId,
                this.returnCode,
                this.mediaEncryption ? 1 : 0,
                this.rented == null ? -1 : (this.rented ? 1 : 0),
                this.geolocUpdateRequired ? 1 : 0,
        });

        parcel.writeFloat(this.closingCreditsRatio);

        // The link is written last, so it must also stay last in the Parcel constructor.
        parcel.writeParcelable(this.link, flags);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Token createFromParcel(Parcel parcel) {
            return new Token(parcel);
        }

        @Override
        public Token[] newArray(int i) {
            return new Token[i];
        }
    };
}
