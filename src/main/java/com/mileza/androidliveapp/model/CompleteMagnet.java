/*
 * Carries one magnet's full data set across Android Parcels: a status string, six typed model
 * lists, a list of gift items and a long file size. CREATOR rebuilds an instance through the
 * protected Parcel constructor, and writeToParcel emits the fields in the matching sequence, so
 * the two must change together. Each typed-list element is written by its own class's
 * writeToParcel and rebuilt by that class's CREATOR. A layout change inside any element class
 * therefore also changes what passes through here. Getters hand out the stored list objects
 * themselves, not copies.
 */
package com.mileza.androidliveapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Parcelable bundle of one magnet's lists. The parcel layout is Status, then six typed lists in a
 * fixed order, then the story gifts, then filesize. The constructor and writeToParcel must keep that same sequence.
 */
public class CompleteMagnet implements Parcelable {

    private String Status;
    private List<MagnetItem> Magnet_Details = new ArrayList<>();
    private List<MagnetItemObject> Magnet_Objects = new ArrayList<>();
    private List<MagnetItemWTC> Magnet_WTC = new ArrayList<>();
    private List<MagnetItemAnimationDetails> Animation_Details = new ArrayList<>();
    private List<MagnetItemAnimationPoints> Animation_Points = new ArrayList<>();
    private List<MagnetItemAnimationAudioVideo> Animation_AudioVideo = new ArrayList<>();
    protected CompleteMagnet(Parcel in) {
        Status = in.readString();
        // createTypedArrayList builds a new list that replaces the empty initializer. Each element
        // is read by the CREATOR named here, so that CREATOR must belong to the same type that
        // writeToParcel passes to writeTypedList in the same slot.
        Magnet_Details = in.createTypedArrayList(MagnetItem.CREATOR);
        Magnet_Objects = in.createTypedArrayList(MagnetItemObject.CREATOR);
        Magnet_WTC = in.createTypedArrayList(MagnetItemWTC.CREATOR);
        Animation_Details = in.createTypedArrayList(MagnetItemAnimationDetails.CREATOR);
        Animation_Points = in.createTypedArrayList(MagnetItemAnimationPoints.CREATOR);
        Animation_AudioVideo = in.createTypedArrayList(MagnetItemAnimationAudioVideo.CREATOR);
        // readList appends into an existing list, so Story_Gifts must already be non-null. Its
        // initializer runs before this constructor body even though it is declared further down
        // the class. The class loader is needed because writeList tags each element with its class
        // rather than relying on a CREATOR named by the reader.
        in.readList(Story_Gifts, MagnetItemGifts.class.getClassLoader());
        // Read last because writeToParcel writes it last; reading it earlier would consume bytes
        // that belong to the gift list.
        filesize = in.readLong();
    }

    private long filesize;

    public long getFilesize() {
        return filesize;
    }

    public void setFilesize(long filesize) {
        this.filesize = filesize;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    /**
     * Returns the stored list, so changes a caller makes to it also change what writeToParcel
     * sends later.
     */
    public List<MagnetItemGifts> getStory_Gifts() {
        return Story_Gifts;
    }

    public void setStory_Gifts(List<MagnetItemGifts> story_Gifts) {
        Story_Gifts = story_Gifts;
    }

    private List<MagnetItemGifts> Story_Gifts = new ArrayList<>();
    /**
     * Parcel looks up this static field by name to rebuild instances; newArray supplies arrays of
     * the requested length for typed-array reads.
     */
    public static final Creator<CompleteMagnet> CREATOR = new Creator<CompleteMagnet>() {
        @Override
        public CompleteMagnet createFromParcel(Parcel in) {
            return new CompleteMagnet(in);
        }

        @Override
        public CompleteMagnet[] newArray(int size) {
            return new CompleteMagnet[size];
        }
    };

    public List<MagnetItemAnimationAudioVideo> getAnimation_AudioVideo() {
        return Animation_AudioVideo;
    }

    public void setAnimation_AudioVideo(List<MagnetItemAnimationAudioVideo> animation_AudioVideo) {
        Animation_AudioVideo = animation_AudioVideo;
    }

    public List<MagnetItemAnimationPoints> getAnimation_Points() {
        return Animation_Points;
    }

    public void setAnimation_Points(List<MagnetItemAnimationPoints> animation_Points) {
        Animation_Points = animation_Points;
    }

    public List<MagnetItemAnimationDetails> getAnimation_Details() {
        return Animation_Details;
    }

    public void setAnimation_Details(List<MagnetItemAnimationDetails> animation_Details) {
        Animation_Details = animation_Details;
    }

    public List<MagnetItemWTC> getMagnet_WTC() {
        return Magnet_WTC;
    }

    public void setMagnet_WTC(List<MagnetItemWTC> magnet_WTC) {
        Magnet_WTC = magnet_WTC;
    }

    public List<MagnetItemObject> getMagnet_Objects() {
        return Magnet_Objects;
    }

    public void setMagnet_Objects(List<MagnetItemObject> magnet_Objects) {
        Magnet_Objects = magnet_Objects;
    }

    public List<MagnetItem> getMagnet_Details() {
        return Magnet_Details;
    }

    public void setMagnet_Details(List<MagnetItem> magnet_Details) {
        Magnet_Details = magnet_Details;
    }

    /**
     * Returns zero because no field written here is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the exact order the constructor reads. The six typed lists use writeTypedList,
     * which stores only element data and relies on the reader naming the CREATOR. Story_Gifts uses
     * the generic writeList instead, which is why the constructor reads it with readList and a
     * class loader.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Status);
        dest.writeTypedList(Magnet_Details);
        dest.writeTypedList(Magnet_Objects);
        dest.writeTypedList(Magnet_WTC);
        dest.writeTypedList(Animation_Details);
        dest.writeTypedList(Animation_Points);
        dest.writeTypedList(Animation_AudioVideo);
        dest.writeList(Story_Gifts);
        dest.writeLong(filesize);
    }

}
