/*
 * Parcelable record of nineteen string fields plus a double fileSize, carried inside
 * CompleteMagnet's Animation_Details list. The Parcel constructor and writeToParcel share one
 * field order that departs from declaration order in a single place, the wimg_height and
 * wimg_keyframewidth pair. CREATOR ties the two together so typed-list reads in CompleteMagnet can
 * rebuild each element. Every value except fileSize is a public string with a getter and setter;
 * widths, heights, offsets, durations and repeat counts are all held as text with no conversion
 * here.
 */
package com.mileza.androidliveapp.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MagnetItemAnimationDetails implements Parcelable {

    /**
     * The first three fields, s_id, p_id and p_img_id, lead the parcel layout in this order.
     */
    public String s_id;
    public String p_id;
    public String p_img_id;
    public String story_name;
    public String sequence;
    /**
     * Declared before wimg_height, but the parcel order puts wimg_height first.
     */
    public String wimg_keyframewidth;
    public String wimg_height;
    public String wimg_keyframeheight;
    public String wimg_offset_x;
    public String wimg_offset_y;
    public String duration;
    public String animation_repeat;
    public String s_gift_id;
    public String catch_me;
    public String date_creation;
    public String pg_gift_image;
    /**
     * The three catchme fields are the last strings in the parcel, read and written in the order
     * offsetx, offsety, height.
     */
    public String catchme_offsetx;
    public String catchme_offsety;
    public String catchme_height;

    /**
     * The only non-string and only private field; it is written as a double after all nineteen
     * strings.
     */
    private double fileSize;

    /**
     * Reads nineteen strings, then one double, in exactly the order writeToParcel writes them.
     * Every string slot accepts any string, so a misordered pair would not fail. For example,
     * swapping only the two wimg_height and wimg_keyframewidth reads here would leave each field
     * holding the other's value.
     */
    protected MagnetItemAnimationDetails(Parcel in) {
        s_id = in.readString();
        p_id = in.readString();
        p_img_id = in.readString();
        story_name = in.readString();
        sequence = in.readString();
        // Read before wimg_keyframewidth, the reverse of their declaration order. writeToParcel
        // writes them in the same reversed order, so the pairing holds as long as both sides keep
        // it.
        wimg_height = in.readString();
        wimg_keyframewidth = in.readString();
        wimg_keyframeheight = in.readString();
        wimg_offset_x = in.readString();
        wimg_offset_y = in.readString();
        duration = in.readString();
        animation_repeat = in.readString();
        s_gift_id = in.readString();
        catch_me = in.readString();
        date_creation = in.readString();
        pg_gift_image = in.readString();
        catchme_offsetx = in.readString();
        catchme_offsety = in.readString();
        catchme_height = in.readString();
        // Read last; this matches writeDouble being the last call in writeToParcel.
        fileSize = in.readDouble();

    }

    /**
     * Exposed only through this accessor pair, unlike the public string fields.
     */
    public double getFileSize() {
        return fileSize;
    }

    public void setFileSize(double fileSize) {
        this.fileSize = fileSize;
    }

    public String getCatchme_height() {
        return catchme_height;
    }

    public void setCatchme_height(String catchme_height) {
        this.catchme_height = catchme_height;
    }

    public String getS_id() {
        return s_id;
    }

    public void setS_id(String s_id) {
        this.s_id = s_id;
    }

    public String getP_id() {
        return p_id;
    }

    public void setP_id(String p_id) {
        this.p_id = p_id;
    }

    public String getP_img_id() {
        return p_img_id;
    }

    public void setP_img_id(String p_img_id) {
        this.p_img_id = p_img_id;
    }

    public String getStory_name() {
        return story_name;
    }

    public void setStory_name(String story_name) {
        this.story_name = story_name;
    }

    public String getSequence() {
        return sequence;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public String getWimg_keyframewidth() {
        return wimg_keyframewidth;
    }

    public void setWimg_keyframewidth(String wimg_keyframewidth) {
        this.wimg_keyframewidth = wimg_keyframewidth;
    }

    public String getWimg_height() {
        return wimg_height;
    }

    public void setWimg_height(String wimg_height) {
        this.wimg_height = wimg_height;
    }

    public String getWimg_keyframeheight() {
        return wimg_keyframeheight;
    }

    public void setWimg_keyframeheight(String wimg_keyframeheight) {
        this.wimg_keyframeheight = wimg_keyframeheight;
    }

    public String getWimg_offset_x() {
        return wimg_offset_x;
    }

    public void setWimg_offset_x(String wimg_offset_x) {
        this.wimg_offset_x = wimg_offset_x;
    }

    public String getWimg_offset_y() {
        return wimg_offset_y;
    }

    public void setWimg_offset_y(String wimg_offset_y) {
        this.wimg_offset_y = wimg_offset_y;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getAnimation_repeat() {
        return animation_repeat;
    }

    public void setAnimation_repeat(String animation_repeat) {
        this.animation_repeat = animation_repeat;
    }

    public String getS_gift_id() {
        return s_gift_id;
    }

    public void setS_gift_id(String s_gift_id) {
        this.s_gift_id = s_gift_id;
    }

    public String getCatch_me() {
        return catch_me;
    }

    public void setCatch_me(String catch_me) {
        this.catch_me = catch_me;
    }

    public String getDate_creation() {
        return date_creation;
    }

    public void setDate_creation(String date_creation) {
        this.date_creation = date_creation;
    }

    public String getPg_gift_image() {
        return pg_gift_image;
    }

    public void setPg_gift_image(String pg_gift_image) {
        this.pg_gift_image = pg_gift_image;
    }

    public String getCatchme_offsetx() {
        return catchme_offsetx;
    }

    public void setCatchme_offsetx(String catchme_offsetx) {
        this.catchme_offsetx = catchme_offsetx;
    }

    public String getCatchme_offsety() {
        return catchme_offsety;
    }

    public void setCatchme_offsety(String catchme_offsety) {
        this.catchme_offsety = catchme_offsety;
    }

    /**
     * Parcel finds this static field by name when CompleteMagnet calls createTypedArrayList;
     * newArray returns an empty array of the requested length.
     */
    public static final Creator<MagnetItemAnimationDetails> CREATOR = new Creator<MagnetItemAnimationDetails>() {
        @Override
        public MagnetItemAnimationDetails createFromParcel(Parcel in) {
            return new MagnetItemAnimationDetails(in);
        }

        @Override
        public MagnetItemAnimationDetails[] newArray(int size) {
            return new MagnetItemAnimationDetails[size];
        }
    };

    /**
     * Zero because the record holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nineteen strings and then fileSize, slot for slot with the constructor, including
     * wimg_height written before wimg_keyframewidth. A field added to the class must be inserted
     * at the same position here and in the constructor, otherwise every later value shifts.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(s_id);
        dest.writeString(p_id);
        dest.writeString(p_img_id);
        dest.writeString(story_name);
        dest.writeString(sequence);
        dest.writeString(wimg_height);
        dest.writeString(wimg_keyframewidth);
        dest.writeString(wimg_keyframeheight);
        dest.writeString(wimg_offset_x);
        dest.writeString(wimg_offset_y);
        dest.writeString(duration);
        dest.writeString(animation_repeat);
        dest.writeString(s_gift_id);
        dest.writeString(catch_me);
        dest.writeString(date_creation);
        dest.writeString(pg_gift_image);
        dest.writeString(catchme_offsetx);
        dest.writeString(catchme_offsety);
        dest.writeString(catchme_height);
        dest.writeDouble(fileSize);
    }

}
