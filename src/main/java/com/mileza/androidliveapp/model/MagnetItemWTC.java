/*
 * Holds a record of five strings and a file size, and makes it Parcelable. writeToParcel writes
 * p_wimg_id, p_id, p_wtc_img_name, p_wtc_img and p_wtc_datetime, then fileSize. The Parcel
 * constructor reads them back in the same order.
 */
package com.mileza.androidliveapp.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MagnetItemWTC implements Parcelable {
	/**
	 * Each string starts null. Parcel's string methods carry null through a write and read
	 * unchanged.
	 */
	public String p_wimg_id, p_id, p_wtc_img_name, p_wtc_img, p_wtc_datetime;

    private double fileSize;

    public double getFileSize() {
        return fileSize;
    }

    public void setFileSize(double fileSize) {
        this.fileSize = fileSize;
    }

    public String getP_wtc_datetime() {
        return p_wtc_datetime;
    }

    public void setP_wtc_datetime(String p_wtc_datetime) {
        this.p_wtc_datetime = p_wtc_datetime;
    }

    public String getP_wimg_id() {
        return p_wimg_id;
    }

    public void setP_wimg_id(String p_wimg_id) {
        this.p_wimg_id = p_wimg_id;
    }

    public String getP_id() {
        return p_id;
    }

    public void setP_id(String p_id) {
        this.p_id = p_id;
    }

    public String getP_wtc_img_name() {
        return p_wtc_img_name;
    }

    public void setP_wtc_img_name(String p_wtc_img_name) {
        this.p_wtc_img_name = p_wtc_img_name;
    }

    public String getP_wtc_img() {
        return p_wtc_img;
    }

    public void setP_wtc_img(String p_wtc_img) {
        this.p_wtc_img = p_wtc_img;
    }

    /**
     * The reads depend only on position. If they drift from writeToParcel's order, values land in
     * the wrong fields, or the double is read from string data.
     */
    protected MagnetItemWTC(Parcel in) {
		p_wimg_id = in.readString();
		p_id = in.readString();
		p_wtc_img_name = in.readString();
		p_wtc_img = in.readString();
		p_wtc_datetime = in.readString();
        fileSize = in.readDouble();
	}

	/**
	 * Android finds this field by the name CREATOR to unparcel the object. newArray returns a
	 * MagnetItemWTC[] of the given size, with all slots null.
	 */
	public static final Creator<MagnetItemWTC> CREATOR = new Creator<MagnetItemWTC>() {
		@Override
		public MagnetItemWTC createFromParcel(Parcel in) {
			return new MagnetItemWTC(in);
		}

		@Override
		public MagnetItemWTC[] newArray(int size) {
			return new MagnetItemWTC[size];
		}
	};

	@Override
	public int describeContents() {
		// No file descriptors are written, so the flags returned are zero.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(p_wimg_id);
		dest.writeString(p_id);
		dest.writeString(p_wtc_img_name);
		dest.writeString(p_wtc_img);
		dest.writeString(p_wtc_datetime);
        // Kept last to match the final readDouble in the constructor.
        dest.writeDouble(fileSize);
	}
}
