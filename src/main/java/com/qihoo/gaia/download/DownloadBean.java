/*
 * Carries a download both as a table row and as a Parcelable. The parcel constructor reads the
 * fields in exactly the order writeToParcel writes them, so a new field must be added to both at
 * the same position. downloadHandler is transient and never parceled, so a bean rebuilt from a
 * parcel has no handler.
 */
package com.qihoo.gaia.download;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.UUID;

/**
 * One download record, a row of the DownloadBean table. It travels in broadcast extras
 * ("gaia_id_bean"); the running handler stays behind.
 */
public class DownloadBean implements Parcelable {

    public int id;
    public UUID uuid;
    public String mimeType;
    public String userAgent;
    public String url;
    public String fileName;
    public String filePath;
    public String cookies;
    public String referer;
    public Date time;
    public long count;
    public long current;
    public long speed;
    public DownloadState downloadState;
    public transient HttpDownloadTask downloadHandler;

    public DownloadBean() {
    }

    protected DownloadBean(Parcel in) {
        id = in.readInt();
        String u = in.readString();
        // A null uuid is written as a null string and read back as null.
        uuid = u == null ? null : UUID.fromString(u);
        mimeType = in.readString();
        userAgent = in.readString();
        url = in.readString();
        fileName = in.readString();
        filePath = in.readString();
        cookies = in.readString();
        referer = in.readString();
        long t = in.readLong();
        // A null time is written as -1, and any negative value reads back as null, so null
        // survives the round trip.
        time = t < 0 ? null : new Date(t);
        count = in.readLong();
        current = in.readLong();
        speed = in.readLong();
        String s = in.readString();
        // The state travels by enum name; a name that is not a constant makes valueOf throw.
        downloadState = s == null ? null : DownloadState.valueOf(s);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(uuid == null ? null : uuid.toString());
        dest.writeString(mimeType);
        dest.writeString(userAgent);
        dest.writeString(url);
        dest.writeString(fileName);
        dest.writeString(filePath);
        dest.writeString(cookies);
        dest.writeString(referer);
        dest.writeLong(time == null ? -1 : time.getTime());
        dest.writeLong(count);
        dest.writeLong(current);
        dest.writeLong(speed);
        dest.writeString(downloadState == null ? null : downloadState.name());
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Android uses this creator to rebuild beans and bean arrays from parcels such as intent
     * extras.
     */
    public static final Creator<DownloadBean> CREATOR = new Creator<DownloadBean>() {
        @Override
        public DownloadBean createFromParcel(Parcel in) {
            return new DownloadBean(in);
        }

        @Override
        public DownloadBean[] newArray(int size) {
            return new DownloadBean[size];
        }
    };
}
