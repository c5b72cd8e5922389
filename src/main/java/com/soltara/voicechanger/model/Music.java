/*
 * Parcelable model of one audio track: file and tag metadata plus UI flags for checked, clicked
 * and playing state. The public constructor cleans the name and path strings through
 * StringUtils.clean, stores the album art Uri as a string and starts the click and playing flags
 * at false. writeToParcel and the protected constructor move the fields in one fixed order that
 * differs from declaration order, and CREATOR uses that constructor to rebuild instances.
 */
package com.soltara.voicechanger.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import util.StringUtils;

public class Music implements Parcelable {
    public String artist;
    public String title;
    public String displayName;
    public String album;
    public String relativePath;
    public String absolutePath;
    public String size;
    /**
     * Stored as the Uri's string form, not as a Uri, so it parcels with writeString.
     */
    public String albumArt;
    public int year;

    public int track;
    public int startFrom;
    public boolean isChecked;
    public boolean isPreviousClicked;
    public boolean isCurrentClicked;
    public boolean playing;

    /**
     * Accessors for the public playing field, which other code can also set directly.
     */
    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public long dateAdded;
    public long mediaId;
    public long duration;
    public long albumId;




    /**
     * Protected, so code outside this package and its subclasses gets instances from parcels only
     * through CREATOR.
     */
    protected Music(Parcel in) {
        artist = in.readString();
        title = in.readString();
        displayName = in.readString();
        album = in.readString();
        relativePath = in.readString();
        absolutePath = in.readString();
        albumArt = in.readString();
        year = in.readInt();
        track = in.readInt();
        startFrom = in.readInt();
        dateAdded = in.readLong();
        mediaId = in.readLong();
        duration = in.readLong();
        albumId = in.readLong();
        // size comes after the longs here, matching where writeToParcel puts it rather than its
        // place among the declared fields.
        size = in.readString();
        // Booleans travel as one byte each; any non-zero byte reads as true.
        isChecked = in.readByte() != 0;
        isPreviousClicked = in.readByte() != 0;
        isCurrentClicked = in.readByte() != 0;
        playing = in.readByte() != 0;

    }

    public Music(String artist,
                 String title,
                 String displayName,
                 String album,
                 String relativePath,
                 String absolutePath,
                 int year,
                 int track,
                 int startFrom,
                 long dateAdded,
                 long mediaId,
                 long duration,
                 long albumId,
                 Uri albumArt,
                 String size,
                 boolean isChecked) {
        // Only these six strings pass through StringUtils.clean; size is stored as given.
        this.artist = StringUtils.clean(artist);
        this.title = StringUtils.clean(title);
        this.displayName = StringUtils.clean(displayName);
        this.album = StringUtils.clean(album);
        this.relativePath = StringUtils.clean(relativePath);
        this.absolutePath = StringUtils.clean(absolutePath);

        this.year = year;
        this.track = track;
        this.startFrom = startFrom;
        this.dateAdded = dateAdded;
        this.mediaId = mediaId;
        this.duration = duration;
        this.albumId = albumId;
        // A null albumArt Uri throws NullPointerException here.
        this.albumArt = albumArt.toString();
        this.size = size;
        this.isChecked = isChecked;
        this.isPreviousClicked = false;
        this.isCurrentClicked = false;
        this.playing = false;
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public String toString() {
        // Lists every field, labelling mediaId as id and playing as isPlaying.
        return "Music{" +
                "artist='" + artist + '\'' +
                ", title='" + title + '\'' +
                ", displayName='" + displayName + '\'' +
                ", album='" + album + '\'' +
                ", relativePath='" + relativePath + '\'' +
                ", absolutePath='" + absolutePath + '\'' +
                ", year=" + year +
                ", track=" + track +
                ", startFrom=" + startFrom +
                ", dateAdded=" + dateAdded +
                ", id=" + mediaId +
                ", duration=" + duration +
                ", albumId=" + albumId +
                ", albumArt=" + albumArt +
                ", size=" + size +
                ", isChecked=" + isChecked +
                ", isPreviousClicked=" + isPreviousClicked +
                ", isCurrentClicked=" + isCurrentClicked +
                ", isPlaying=" + playing +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must stay identical to the read order in Music(Parcel); moving a field
        // in only one of them shifts every value read after it.
        dest.writeString(artist);
        dest.writeString(title);
        dest.writeString(displayName);
        dest.writeString(album);
        dest.writeString(relativePath);
        dest.writeString(absolutePath);
        dest.writeString(albumArt);
        dest.writeInt(year);
        dest.writeInt(track);
        dest.writeInt(startFrom);
        dest.writeLong(dateAdded);
        dest.writeLong(mediaId);
        dest.writeLong(duration);
        dest.writeLong(albumId);
        dest.writeString(size);
        dest.writeByte((byte) (isChecked ? 1 : 0));
        dest.writeByte((byte) (isPreviousClicked ? 1 : 0));
        dest.writeByte((byte) (isCurrentClicked ? 1 : 0));
        dest.writeByte((byte) (playing ? 1 : 0));
    }




    /**
     * Lets Parcel and Bundle rebuild Music objects, and arrays of them, through the protected
     * constructor.
     */
    public static final Creator<Music> CREATOR = new Creator<Music>() {
        @Override
        public Music createFromParcel(Parcel in) {
            return new Music(in);
        }

        @Override
        public Music[] newArray(int size) {
            return new Music[size];
        }
    };

}
