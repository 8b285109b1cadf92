/*
 * Holds one gift record as eight public string fields plus a private fileSize, each with a getter
 * and setter. The strings can be read or written directly or through the accessors. fileSize can
 * be reached only through getFileSize and setFileSize, and it stays 0.0 until set.
 */
package com.mileza.androidliveapp.model;

import java.io.Serializable;

/**
 * Unlike the image and WTC item classes, this one is not Parcelable: CompleteMagnet writes its
 * gifts into a parcel as Serializable values.
 */
public class MagnetItemGifts implements Serializable {

	/**
	 * Each string starts as null. Nothing here parses or checks them, so the offsets, height and
	 * datetime stay as text, and callers must convert them before doing any arithmetic.
	 */
	public String s_gift_id, s_id, pg_gift_image, pg_offset_y, pg_offset_x, pg_height, pg_gift_datetime, pg_gift_name;

    /**
     * The class is Serializable and declares no serialVersionUID, so the runtime derives one from
     * the class shape. Adding, removing or retyping a field such as this one changes that id.
     */
    private double fileSize;

    public double getFileSize() {
        return fileSize;
    }

    public void setFileSize(double fileSize) {
        this.fileSize = fileSize;
    }

    public String getPg_gift_datetime() {
        return pg_gift_datetime;
    }

    public void setPg_gift_datetime(String pg_gift_datetime) {
        this.pg_gift_datetime = pg_gift_datetime;
    }

    public String getPg_offset_y() {
        return pg_offset_y;
    }

    public void setPg_offset_y(String pg_offset_y) {
        this.pg_offset_y = pg_offset_y;
    }

    public String getPg_offset_x() {
        return pg_offset_x;
    }

    public void setPg_offset_x(String pg_offset_x) {
        this.pg_offset_x = pg_offset_x;
    }

    public String getPg_height() {
        return pg_height;
    }

    public void setPg_height(String pg_height) {
        this.pg_height = pg_height;
    }

    public String getPg_gift_image() {
        return pg_gift_image;
    }

    public void setPg_gift_image(String pg_gift_image) {
        this.pg_gift_image = pg_gift_image;
    }

    public String getPg_gift_name() {
        return pg_gift_name;
    }

    public void setPg_gift_name(String pg_gift_name) {
        this.pg_gift_name = pg_gift_name;
    }

    public String getS_id() {
        return s_id;
    }

    public void setS_id(String s_id) {
        this.s_id = s_id;
    }

    public String getS_gift_id() {
        return s_gift_id;
    }

    public void setS_gift_id(String s_gift_id) {
        this.s_gift_id = s_gift_id;
    }
}
