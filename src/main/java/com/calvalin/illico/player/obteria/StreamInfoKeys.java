/*
 * Collects the string keys used to read stream information as plain static String fields. They
 * fall into one group per level: top-level entries, entries of each stream array element, the
 * custom attributes and tracks of that element, tag information, and the picture and text parts of
 * a tag. Fields hold only literal values and the class has no methods, so keys match by the exact
 * text of each string. Several keys in different groups share one string, such as "Type", "ID" and
 * "Name", so the group a key comes from, not its text, says where it applies.
 */
package com.calvalin.illico.player.obteria;

public class StreamInfoKeys {
    //---------------------------------------------------------------------------------
    //                             Stream Info Dictionary Keys
    //---------------------------------------------------------------------------------
    public static String infoKey_StreamNum                    = "StreamNum";
    /**
     * Each value is the same as its field name after the infoKey_ prefix, so a new key in this
     * group follows that pattern.
     */
    public static String infoKey_IsPausable                   = "IsPausable";
    public static String infoKey_IsSeekable                   = "IsSeekable";
    public static String infoKey_MediaDuration                = "MediaDuration";
    public static String infoKey_CurrVideoStreamID            = "CurrVideoStreamID";

    public static String infoKey_CurrAudioStreamID            = "CurrAudioStreamID";
    public static String infoKey_CurrTextStreamID             = "CurrTextStreamID";
    public static String infoKey_MediaType                    = "MediaType";
    /**
     * The stream array element keys further down apply to the entries found under this key.
     */
    public static String infoKey_ArrStreamInformation         = "ArrStreamInformation";
    public static String infoKey_ID3Tag                       = "ID3Tag";
    public static String infoKey_OriginalChannelCount         = "OriginalChannelCount";
    public static String infoKey_AudioDownMixed               = "AudioDownMixed";
    public static String infoKey_CaptionLanguages             = "CaptionLanguages";

    public static String infoKey_VideoWidth                   = "VideoWidth";
    public static String infoKey_VideoHeight                  = "VideoHeight";
    public static String infoKey_VideoBitRate                 = "VideoBitRate";
    public static String infoKey_VideoFrameRate               = "VideoFrameRate";
    public static String infoKey_VideoCodec                   = "VideoCodec";
    public static String infoKey_VideoFourCC                  = "VideoFourCC";
    public static String infoKey_VideoProfile                 = "VideoProfile";
    public static String infoKey_VideoLevel                   = "VideoLevel";
    public static String infoKey_VideoCodecClass              = "VideoCodecClass";
    public static String infoKey_VideoCodecError              = "VideoCodecError";

    public static String infoKey_AudioBitRate                 = "AudioBitRate";
    public static String infoKey_AudioSamplingRate            = "AudioSamplingRate";
    public static String infoKey_AudioCodec                   = "AudioCodec";
    public static String infoKey_AudioNumOfChannel            = "AudioNumOfChannel";
    public static String infoKey_AudioFourCC                  = "AudioFourCC";

    //---------------------------------------------------------------------------------
    //                             Stream Info Array Element Keys
    //---------------------------------------------------------------------------------
    public static String streamInfoKey_Type                   = "Type";
    /**
     * Together with streamInfoKey_Type above, this group reuses strings found elsewhere: "Type" is
     * also trackInfoKey_Type and "ID" is also customAttrInfoKey_ID.
     */
    public static String streamInfoKey_ID                     = "ID";
    public static String streamInfoKey_Language               = "Language";
    /**
     * The string drops the Arr prefix that the field name carries, unlike
     * infoKey_ArrStreamInformation, so lookups must use "CustomAttrInfo".
     */
    public static String streamInfoKey_ArrCustomAttrInfo      = "CustomAttrInfo";
    public static String streamInfoKey_CurrCustomAttrID       = "CurrCustomAttrID";
    public static String streamInfoKey_AttrCount              = "AttrCount";

    public static String streamInfoKey_Name                   = "Name";
    public static String streamInfoKey_IsDisabled             = "IsDisabled";
    public static String streamInfoKey_IsIframeTrack          = "IsIframeTrack";
    public static String streamInfoKey_TrackCount             = "TrackCount";
    /**
     * Like the custom attribute key above, the value leaves out the Arr prefix and is just
     * "TrackInfo"; the track keys further down apply to its entries.
     */
    public static String streamInfoKey_ArrTrackInfo           = "TrackInfo";
    public static String streamInfoKey_CurrTrackID            = "CurrTrackID";


    //---------------------------------------------------------------------------------
    //                   Stream Info Array Element "Custom Attribute" Keys
    //---------------------------------------------------------------------------------
    public static String customAttrInfoKey_ID                 = "ID";
    /**
     * Shares the string "Name" with streamInfoKey_Name, so both groups look up the same text at
     * different levels.
     */
    public static String customAttrInfoKey_Name               = "Name";
    public static String customAttrInfoKey_Value              = "Value";


    //---------------------------------------------------------------------------------
    //                           Stream Info Array Element "Track" Keys
    //---------------------------------------------------------------------------------
    public static String trackInfoKey_Type                    = "Type";
    public static String trackInfoKey_CustomAttribID          = "CustomAttribID";
    public static String trackInfoKey_Valid                   = "Valid";
    public static String trackInfoKey_Reason                  = "Reason";
    /**
     * Track entries carry their own "TrackID", distinct from the plain "ID" used by stream and
     * custom attribute entries.
     */
    public static String trackInfoKey_TrackID                 = "TrackID";
    public static String trackInfoKey_BandWidth               = "BandWidth";
    public static String trackInfoKey_CodecType               = "CodecType";


    //---------------------------------------------------------------------------------
    //                             Tag Information keys
    //---------------------------------------------------------------------------------
    public static String tagInfoKey_TrackNum                  = "TrackName";
    /**
     * The constant tagInfoKey_TrackNum above holds the string "TrackName", so code must match that
     * text rather than the field name.
     */
    public static String tagInfoKey_Title                     = "Title";
    public static String tagInfoKey_Album                     = "Album";
    public static String tagInfoKey_Artist                    = "Artist";
    public static String tagInfoKey_Year                      = "Year";
    public static String tagInfoKey_Genre                     = "Genre";
    public static String tagInfoKey_Comment                   = "Comment";

    public static String tagInfoKey_SessionInfo               = "SessionInfo";
    public static String tagInfoKey_Date                      = "Date";
    public static String tagInfoKey_Text                      = "Text";
    public static String tagInfoKey_Lyric                     = "Lyric";
    /**
     * The picture element keys below apply to entries found under this "Picture" key.
     */
    public static String tagInfoKey_Picture                   = "Picture";
    public static String tagInfoKey_PrivateFrame              = "PrivateFrame";

    //---------------------------------------------------------------------------------
    //                 Tag Information "Picture" element keys
    //---------------------------------------------------------------------------------
    public static String tagPictureInfoKey_MimeType           = "MimeType";
    /**
     * Pairs with tagPictureInfoKey_MimeType; both are read from the same "Picture" element.
     */
    public static String tagPictureInfoKey_PictureData        = "PictureData";

    //---------------------------------------------------------------------------------
    //                 Tag Information "Text" element keys
    //---------------------------------------------------------------------------------
    public static String tagTextInfoKey_EncodingType          = "EncodingType";
    /**
     * Pairs with tagTextInfoKey_EncodingType; both are read from the "Text" element of the tag
     * information.
     */
    public static String tagTextInfoKey_TextData              = "TextData";
}
