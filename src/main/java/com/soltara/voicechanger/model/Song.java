/*
 * Carries a song's fields between components, in two forms. writeToParcel and the Parcel
 * constructor move all six fields in one fixed order through CREATOR. Java serialization covers
 * the same fields, since they are Strings and a long. Title, artist, id and path are fixed at
 * construction; uri and artworkUri are not.
 */
package com.soltara.voicechanger.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A song handed to the effects screen and the playback service: title, artist, id, file path,
 * content uri and artwork uri. Parcelable for broadcasts; Serializable because the pickers put a
 * list of songs in an intent as one serializable extra.
 */
public class Song implements Parcelable, Serializable {

    private final String title;
    private final String artist;
    private final long id;
    private final String path;
    /**
     * The public constructor leaves uri and artworkUri null. uri can be set through setUri, while
     * artworkUri gets a value only when read from a Parcel.
     */
    private String uri;
    private String artworkUri;

    public Song(String title, String artist, long id, String path) {
        this.title = title;
        this.artist = artist;
        this.id = id;
        this.path = path;
    }

    /**
     * The read order must match writeToParcel exactly. Reading in another order would shift each
     * value into the wrong field.
     */
    protected Song(Parcel in) {
        title = in.readString();
        artist = in.readString();
        id = in.readLong();
        path = in.readString();
        uri = in.readString();
        artworkUri = in.readString();
    }

    /**
     * Parcelable requires a public static field named CREATOR, which the platform uses to rebuild
     * the object. Being static, it is not part of the serialized form.
     */
    public static final Creator<Song> CREATOR = new Creator<Song>() {
        @Override
        public Song createFromParcel(Parcel in) {
            return new Song(in);
        }

        @Override
        public Song[] newArray(int size) {
            return new Song[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getPath() {
        return path;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getArtworkUri() {
        return artworkUri;
    }

    @Override
    public int describeContents() {
        // It returns 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    /** Same order as the Parcel constructor reads. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeLong(id);
        dest.writeString(path);
        dest.writeString(uri);
        dest.writeString(artworkUri);
    }
}
