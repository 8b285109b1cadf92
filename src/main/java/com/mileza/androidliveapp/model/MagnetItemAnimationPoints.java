/*
 * Parcelable record of ten string fields plus a double fileSize, carried inside CompleteMagnet's
 * Animation_Points list. The Parcel constructor and writeToParcel use the declaration order for
 * the strings and put fileSize last, and CREATOR links them for typed-list reads. Offset, start,
 * end and duration values are held as strings; this class does no numeric conversion.
 */
package com.mileza.androidliveapp.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MagnetItemAnimationPoints implements Parcelable {

    /**
     * Public fields with getters and setters; both routes share the same storage and feed
     * writeToParcel.
     */
    public String ar_id;
    public String s_id;
    public String ar_offset;
    public String ar_start;
    public String ar_end;
    public String ar_duration;
    public String animation_type;
    public String move_direction;
    public String ar_date_modified;
    public String is_deleted;

    /**
     * The only private and only non-string field; it moves as a double after the ten strings.
     */
    private  double fileSize;
    /**
     * Performs ten readString calls in declaration order, then readDouble. The order must stay
     * identical to writeToParcel, because a skipped or swapped read shifts every later field and
     * leaves the double read misaligned.
     */
    protected MagnetItemAnimationPoints(Parcel in) {
        ar_id = in.readString();
        s_id = in.readString();
        ar_offset = in.readString();
        ar_start = in.readString();
        ar_end = in.readString();
        ar_duration = in.readString();
        animation_type = in.readString();
        move_direction = in.readString();
        ar_date_modified = in.readString();
        is_deleted = in.readString();
        fileSize = in.readDouble();
    }


    public double getFileSize() {
        return fileSize;
    }

    public void setFileSize(double fileSize) {
        this.fileSize = fileSize;
    }

    public String getIs_deleted() {
        return is_deleted;
    }

    public void setIs_deleted(String is_deleted) {
        this.is_deleted = is_deleted;
    }

    public String getAr_id() {
        return ar_id;
    }

    public void setAr_id(String ar_id) {
        this.ar_id = ar_id;
    }

    public String getS_id() {
        return s_id;
    }

    public void setS_id(String s_id) {
        this.s_id = s_id;
    }

    public String getAr_offset() {
        return ar_offset;
    }

    public void setAr_offset(String ar_offset) {
        this.ar_offset = ar_offset;
    }

    public String getAr_start() {
        return ar_start;
    }

    public void setAr_start(String ar_start) {
        this.ar_start = ar_start;
    }

    public String getAr_end() {
        return ar_end;
    }

    public void setAr_end(String ar_end) {
        this.ar_end = ar_end;
    }

    public String getAr_duration() {
        return ar_duration;
    }

    public void setAr_duration(String ar_duration) {
        this.ar_duration = ar_duration;
    }

    public String getMove_direction() {
        return move_direction;
    }

    public void setMove_direction(String move_direction) {
        this.move_direction = move_direction;
    }

    public String getAnimation_type() {
        return animation_type;
    }

    public void setAnimation_type(String animation_type) {
        this.animation_type = animation_type;
    }

    public String getAr_date_modified() {
        return ar_date_modified;
    }

    public void setAr_date_modified(String ar_date_modified) {
        this.ar_date_modified = ar_date_modified;
    }

    /**
     * Used by CompleteMagnet's createTypedArrayList to rebuild each element; newArray returns an
     * empty array of the given length.
     */
    public static final Creator<MagnetItemAnimationPoints> CREATOR = new Creator<MagnetItemAnimationPoints>() {
        @Override
        public MagnetItemAnimationPoints createFromParcel(Parcel in) {
            return new MagnetItemAnimationPoints(in);
        }

        @Override
        public MagnetItemAnimationPoints[] newArray(int size) {
            return new MagnetItemAnimationPoints[size];
        }
    };

    /**
     * Zero because only strings and a double are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the ten strings in declaration order, then fileSize. This matches the constructor
     * read for read, so a change here must be copied there at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ar_id);
        dest.writeString(s_id);
        dest.writeString(ar_offset);
        dest.writeString(ar_start);
        dest.writeString(ar_end);
        dest.writeString(ar_duration);
        dest.writeString(animation_type);
        dest.writeString(move_direction);
        dest.writeString(ar_date_modified);
        dest.writeString(is_deleted);
        dest.writeDouble(fileSize);
    }


}
