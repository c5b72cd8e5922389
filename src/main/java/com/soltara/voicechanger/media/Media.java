/*
 * Parcelable holder for a media file's metadata. writeToParcel and the Parcel constructor handle
 * the fields in the same order, and each must stay in step with the other.
 */
package com.soltara.voicechanger.media;

import android.os.Parcel;
import android.os.Parcelable;

public class Media implements Parcelable {
    public String artist;
    public String title;
    public String album;
    public String relativePath;
    public String absolutePath;
    public String size;
    public long year;

    private long duration;
    /**
     * Boxed so it can be null; writeValue and readValue carry null through a parcel, which
     * writeLong could not.
     */
    private Long dateAdded;

    public Media(Parcel in) {
        artist = in.readString();
        title = in.readString();
        album = in.readString();
        relativePath = in.readString();
        absolutePath = in.readString();
        size = in.readString();
        year = in.readLong();
        dateAdded = (Long) in.readValue(Long.class.getClassLoader());
        // duration is set only here; no constructor argument or setter assigns it.
        duration = in.readLong();
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public void setDateAdded(Long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    /**
     * Leaves every field null or 0 until the public fields and setters fill it.
     */
    public Media() {
    }

    public static final Creator<Media> CREATOR = new Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel in) {
            return new Media(in);
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(artist);
        dest.writeString(title);
        dest.writeString(album);
        dest.writeString(relativePath);
        dest.writeString(absolutePath);
        dest.writeString(size);
        dest.writeLong(year);
        dest.writeValue(dateAdded);
        dest.writeLong(duration);
    }
}
