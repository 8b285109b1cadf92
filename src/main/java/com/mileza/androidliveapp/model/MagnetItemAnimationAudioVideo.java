/*
 * Parcelable record of thirteen string fields plus a double fileSize, carried inside
 * CompleteMagnet's Animation_AudioVideo list. The Parcel constructor and writeToParcel move the
 * strings in declaration order and put fileSize last, and CREATOR connects the two for typed-list
 * reads. Height and offset values are held as strings, and nothing in this class converts them to
 * numbers.
 */
package com.mileza.androidliveapp.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MagnetItemAnimationAudioVideo implements Parcelable {


    /**
     * Public fields with matching getters and setters; both routes read and write the same
     * storage.
     */
    public String s_av_id;
    public String s_id;
    public String av_id;
    public String s_av_height;
    public String s_av_offsetx;
    public String s_av_offsety;
    public String av_name;
    public String av_type;
    public String audio_video;
    public String video_poster;
    public String av_datetime;
    public String is_deleted;
    public String p_img_id;

    /**
     * The only non-string and only private field. It travels through writeDouble and readDouble
     * rather than as a string, and it is always the final value in this record's slot.
     */
    private double fileSize;

    /**
     * Performs thirteen readString calls, then one readDouble, in writeToParcel's order. Placing
     * the double read at any other position would interpret string bytes as a number and misalign
     * every later read. That includes the next record in CompleteMagnet's list.
     */
    protected MagnetItemAnimationAudioVideo(Parcel in) {
        s_av_id = in.readString();
        s_id = in.readString();
        av_id = in.readString();
        s_av_height = in.readString();
        s_av_offsetx = in.readString();
        s_av_offsety = in.readString();
        av_name = in.readString();
        av_type = in.readString();
        audio_video = in.readString();
        video_poster = in.readString();
        av_datetime = in.readString();
        is_deleted = in.readString();
        p_img_id = in.readString();
        fileSize = in.readDouble();
    }

    public double getFileSize() {
        return fileSize;
    }

    public void setFileSize(double fileSize) {
        this.fileSize = fileSize;
    }

    public String getP_img_id() {
        return p_img_id;
    }

    public void setP_img_id(String p_img_id) {
        this.p_img_id = p_img_id;
    }

    public String getIs_deleted() {
        return is_deleted;
    }

    public void setIs_deleted(String is_deleted) {
        this.is_deleted = is_deleted;
    }

    public String getAv_datetime() {
        return av_datetime;
    }

    public void setAv_datetime(String av_datetime) {
        this.av_datetime = av_datetime;
    }

    public String getVideo_poster() {
        return video_poster;
    }

    public void setVideo_poster(String video_poster) {
        this.video_poster = video_poster;
    }

    public String getAudio_video() {
        return audio_video;
    }

    public void setAudio_video(String audio_video) {
        this.audio_video = audio_video;
    }

    public String getAv_type() {
        return av_type;
    }

    public void setAv_type(String av_type) {
        this.av_type = av_type;
    }

    public String getAv_name() {
        return av_name;
    }

    public void setAv_name(String av_name) {
        this.av_name = av_name;
    }

    public String getS_av_offsety() {
        return s_av_offsety;
    }

    public void setS_av_offsety(String s_av_offsety) {
        this.s_av_offsety = s_av_offsety;
    }

    public String getS_av_offsetx() {
        return s_av_offsetx;
    }

    public void setS_av_offsetx(String s_av_offsetx) {
        this.s_av_offsetx = s_av_offsetx;
    }

    public String getS_av_height() {
        return s_av_height;
    }

    public void setS_av_height(String s_av_height) {
        this.s_av_height = s_av_height;
    }

    public String getAv_id() {
        return av_id;
    }

    public void setAv_id(String av_id) {
        this.av_id = av_id;
    }

    public String getS_id() {
        return s_id;
    }

    public void setS_id(String s_id) {
        this.s_id = s_id;
    }

    public String getS_av_id() {
        return s_av_id;
    }

    public void setS_av_id(String s_av_id) {
        this.s_av_id = s_av_id;
    }


    /**
     * Used by CompleteMagnet's createTypedArrayList to rebuild each element; newArray returns an
     * empty array of the given length.
     */
    public static final Creator<MagnetItemAnimationAudioVideo> CREATOR = new Creator<MagnetItemAnimationAudioVideo>() {
        @Override
        public MagnetItemAnimationAudioVideo createFromParcel(Parcel in) {
            return new MagnetItemAnimationAudioVideo(in);
        }

        @Override
        public MagnetItemAnimationAudioVideo[] newArray(int size) {
            return new MagnetItemAnimationAudioVideo[size];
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
     * Writes the thirteen strings in declaration order and fileSize last, matching the constructor
     * read for read. Changing the order on one side only would swap values silently, since every
     * slot here is a string except the last.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(s_av_id);
        dest.writeString(s_id);
        dest.writeString(av_id);
        dest.writeString(s_av_height);
        dest.writeString(s_av_offsetx);
        dest.writeString(s_av_offsety);
        dest.writeString(av_name);
        dest.writeString(av_type);
        dest.writeString(audio_video);
        dest.writeString(video_poster);
        dest.writeString(av_datetime);
        dest.writeString(is_deleted);
        dest.writeString(p_img_id);
        dest.writeDouble(fileSize);
    }

}
