/*
 * Parcelable record of one magnet entry held as seventeen string fields. Each field is public, and
 * every field except size also has a getter and setter. The Parcel constructor and writeToParcel
 * move the strings in one fixed order that differs from the declaration order, and CREATOR links
 * the two. This lets CompleteMagnet carry lists of these entries through createTypedArrayList and
 * writeTypedList.
 */
package com.mileza.androidliveapp.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MagnetItem implements Parcelable {


    /**
     * Public fields and their accessors share the same storage, so writes through either route are
     * equally visible to writeToParcel.
     */
    public String p_category;
    public String p_id;
    public String size;
    public String p_name;
    public String p_magnet;
    public String p_description;
    public String p_datetime;
    public String p_magnetsdpath;
    /**
     * The empty default is set before the constructor body runs and is then replaced by whatever
     * the parcel holds in that slot, including null.
     */
    public String p_updated_datetime="";
    public String p_real_magnet;
    public String p_real_magnetSdPath;
    public String p_tips;
    public String p_tip1;
    public String p_tip2;
    public String p_tip3;
    public String p_tip4;
    public String p_tip5;

    /**
     * Unlike the protected parcel constructors of the other model classes, this one is public. It
     * reads strings strictly in writeToParcel's order, and each readString consumes the next
     * string slot. A single swapped or missing read shifts every later field. For example, if the
     * p_tips read were dropped, p_real_magnet would receive the p_tips string and p_tip5 would
     * receive the size string.
     */
    public MagnetItem(Parcel in) {
        p_id = in.readString();
        p_category = in.readString();
        p_name = in.readString();
        p_magnet = in.readString();
        p_description = in.readString();
        p_datetime = in.readString();
        p_magnetsdpath = in.readString();
        p_updated_datetime = in.readString();
        p_tips = in.readString();
        p_real_magnet = in.readString();
        p_real_magnetSdPath = in.readString();
        p_tip1 = in.readString();
        p_tip2 = in.readString();
        p_tip3 = in.readString();
        p_tip4 = in.readString();
        p_tip5 = in.readString();
        // size is read last and has no accessor pair, so callers reach it only through the public
        // field.
        size = in.readString();
    }

    public String getP_category() {
        return p_category;
    }

    public void setP_category(String p_category) {
        this.p_category = p_category;
    }

    public String getP_id() {
        return p_id;
    }

    public void setP_id(String p_id) {
        this.p_id = p_id;
    }

    public String getP_name() {
        return p_name;
    }

    public void setP_name(String p_name) {
        this.p_name = p_name;
    }

    public String getP_magnet() {
        return p_magnet;
    }

    public void setP_magnet(String p_magnet) {
        this.p_magnet = p_magnet;
    }

    public String getP_description() {
        return p_description;
    }

    public void setP_description(String p_description) {
        this.p_description = p_description;
    }

    public String getP_datetime() {
        return p_datetime;
    }

    public void setP_datetime(String p_datetime) {
        this.p_datetime = p_datetime;
    }

    public String getP_magnetsdpath() {
        return p_magnetsdpath;
    }

    public void setP_magnetsdpath(String p_magnetsdpath) {
        this.p_magnetsdpath = p_magnetsdpath;
    }

    public String getP_updated_datetime() {
        return p_updated_datetime;
    }

    public void setP_updated_datetime(String p_updated_datetime) {
        this.p_updated_datetime = p_updated_datetime;
    }

    public String getP_tips() {
        return p_tips;
    }

    public void setP_tips(String p_tips) {
        this.p_tips = p_tips;
    }

    public String getP_real_magnet() {
        return p_real_magnet;
    }

    public void setP_real_magnet(String p_real_magnet) {
        this.p_real_magnet = p_real_magnet;
    }

    public String getP_real_magnetSdPath() {
        return p_real_magnetSdPath;
    }

    public void setP_real_magnetSdPath(String p_real_magnetSdPath) {
        this.p_real_magnetSdPath = p_real_magnetSdPath;
    }

    public String getP_tip1() {
        return p_tip1;
    }

    public void setP_tip1(String p_tip1) {
        this.p_tip1 = p_tip1;
    }

    public String getP_tip2() {
        return p_tip2;
    }

    public void setP_tip2(String p_tip2) {
        this.p_tip2 = p_tip2;
    }

    public String getP_tip3() {
        return p_tip3;
    }

    public void setP_tip3(String p_tip3) {
        this.p_tip3 = p_tip3;
    }

    public String getP_tip4() {
        return p_tip4;
    }

    public void setP_tip4(String p_tip4) {
        this.p_tip4 = p_tip4;
    }

    public String getP_tip5() {
        return p_tip5;
    }

    public void setP_tip5(String p_tip5) {
        this.p_tip5 = p_tip5;
    }

    /**
     * Rebuilds entries for CompleteMagnet's createTypedArrayList call; newArray serves typed-array
     * reads of the requested length.
     */
    public static final Creator<MagnetItem> CREATOR = new Creator<MagnetItem>() {
        @Override
        public MagnetItem createFromParcel(Parcel in) {
            return new MagnetItem(in);
        }

        @Override
        public MagnetItem[] newArray(int size) {
            return new MagnetItem[size];
        }
    };

    /**
     * Zero because the entry holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Mirrors the constructor slot for slot. p_id goes first although p_category is declared
     * first, and size goes last although it is declared third. Any new field must be added at the
     * same position here and in the constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(p_id);
        dest.writeString(p_category);
        dest.writeString(p_name);
        dest.writeString(p_magnet);
        dest.writeString(p_description);
        dest.writeString(p_datetime);
        dest.writeString(p_magnetsdpath);
        dest.writeString(p_updated_datetime);
        dest.writeString(p_tips);
        dest.writeString(p_real_magnet);
        dest.writeString(p_real_magnetSdPath);
        dest.writeString(p_tip1);
        dest.writeString(p_tip2);
        dest.writeString(p_tip3);
        dest.writeString(p_tip4);
        dest.writeString(p_tip5);
        dest.writeString(size);
    }

}
