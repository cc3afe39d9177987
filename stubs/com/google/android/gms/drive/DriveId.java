/*
 * Stand-in for Google Drive's DriveId: names a file of the local drive folder by its title.
 */
package com.google.android.gms.drive;

import android.os.Parcel;
import android.os.Parcelable;

public class DriveId implements Parcelable {
    final String title;

    DriveId(String title) {
        this.title = title;
    }

    /**
     * Any string is taken as a title here; the real method throws on strings that are not encoded
     * DriveIds.
     */
    public static DriveId decodeFromString(String encoded) {
        return new DriveId(encoded);
    }

    public String encodeToString() {
        return title;
    }

    public DriveFile asDriveFile() {
        return new DriveFile(this);
    }

    @Override
    public String toString() {
        return "DriveId:" + title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
    }

    public static final Creator<DriveId> CREATOR = new Creator<DriveId>() {
        @Override
        public DriveId createFromParcel(Parcel source) {
            return new DriveId(source.readString());
        }

        @Override
        public DriveId[] newArray(int size) {
            return new DriveId[size];
        }
    };
}
