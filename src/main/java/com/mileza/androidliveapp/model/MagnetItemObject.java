/*
 * Holds one image record of nine strings and a file size, and makes it Parcelable. writeToParcel
 * writes the strings in declaration order and then fileSize. The Parcel constructor, reached
 * through CREATOR, reads them back in exactly that sequence, so the two methods form one format
 * that must change together.
 */
package com.mileza.androidliveapp.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MagnetItemObject implements Parcelable {
	/**
	 * Fields start null. Parcel.writeString accepts null and readString returns it, so unset
	 * fields survive a round trip as null rather than as empty text.
	 */
	public String p_img_id, p_id, p_img_name, p_img, p_img_bg, p_bg_height, p_bg_offset_x, p_bg_offset_y, p_img_datetime;

    private double fileSize;

    public double getFileSize() {
        return fileSize;
    }

    public void setFileSize(double fileSize) {
        this.fileSize = fileSize;
    }

    public String getP_img_datetime() {
        return p_img_datetime;
    }

    public void setP_img_datetime(String p_img_datetime) {
        this.p_img_datetime = p_img_datetime;
    }

    public String getP_bg_offset_y() {
        return p_bg_offset_y;
    }

    public void setP_bg_offset_y(String p_bg_offset_y) {
        this.p_bg_offset_y = p_bg_offset_y;
    }

    public String getP_bg_offset_x() {
        return p_bg_offset_x;
    }

    public void setP_bg_offset_x(String p_bg_offset_x) {
        this.p_bg_offset_x = p_bg_offset_x;
    }

    public String getP_bg_height() {
        return p_bg_height;
    }

    public void setP_bg_height(String p_bg_height) {
        this.p_bg_height = p_bg_height;
    }

    public String getP_img_bg() {
        return p_img_bg;
    }

    public void setP_img_bg(String p_img_bg) {
        this.p_img_bg = p_img_bg;
    }

    public String getP_img() {
        return p_img;
    }

    public void setP_img(String p_img) {
        this.p_img = p_img;
    }

    public String getP_img_name() {
        return p_img_name;
    }

    public void setP_img_name(String p_img_name) {
        this.p_img_name = p_img_name;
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

    /**
     * Parcel values carry no names, only positions. Swapping two reads silently swaps fields such
     * as p_bg_offset_x and p_bg_offset_y, and skipping one shifts every later value. A new field
     * must be added at the same place here and in writeToParcel.
     */
    protected MagnetItemObject(Parcel in) {
		p_img_id = in.readString();
		p_id = in.readString();
		p_img_name = in.readString();
		p_img = in.readString();
		p_img_bg = in.readString();
		p_bg_height = in.readString();
		p_bg_offset_x = in.readString();
		p_bg_offset_y = in.readString();
		p_img_datetime = in.readString();
        fileSize = in.readDouble();
	}

	/**
	 * Android looks up this static field by the name CREATOR when it rebuilds the object from a
	 * Parcel. newArray gives a correctly typed MagnetItemObject[] of the requested size, with
	 * every slot null.
	 */
	public static final Creator<MagnetItemObject> CREATOR = new Creator<MagnetItemObject>() {
		@Override
		public MagnetItemObject createFromParcel(Parcel in) {
			return new MagnetItemObject(in);
		}

		@Override
		public MagnetItemObject[] newArray(int size) {
			return new MagnetItemObject[size];
		}
	};

	@Override
	public int describeContents() {
		// Zero tells the framework that the flattened object contains no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(p_img_id);
		dest.writeString(p_id);
		dest.writeString(p_img_name);
		dest.writeString(p_img);
		dest.writeString(p_img_bg);
		dest.writeString(p_bg_height);
		dest.writeString(p_bg_offset_x);
		dest.writeString(p_bg_offset_y);
		dest.writeString(p_img_datetime);
        // Written after all nine strings, matching the final readDouble in the constructor.
        dest.writeDouble(fileSize);
	}
}
