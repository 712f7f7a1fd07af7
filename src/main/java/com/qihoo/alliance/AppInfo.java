/*
 * Carries an app's name, version code and name, timestamp and an SDK version string between
 * Android components as a Parcelable, rebuilt on the receiving side through CREATOR.
 */
package com.qihoo.alliance;

import android.os.Parcel;
import android.os.Parcelable;

public class AppInfo implements Parcelable {

	public String appName;
	public int versionCode;
	public String versionName;
	public long timeStamp;
	public String qSDKVersion;

	public AppInfo() {
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Fields are written in a fixed order that readFromParcel must repeat exactly, because a
	 * Parcel is read back sequentially with no field names.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(appName);
		dest.writeInt(versionCode);
		dest.writeString(versionName);
		dest.writeLong(timeStamp);
		dest.writeString(qSDKVersion);
	}

	private AppInfo(Parcel in) {
		readFromParcel(in);
	}

	private void readFromParcel(Parcel in) {
		appName = in.readString();
		versionCode = in.readInt();
		versionName = in.readString();
		timeStamp = in.readLong();
		qSDKVersion = in.readString();
	}

	public static final Parcelable.Creator<AppInfo> CREATOR = new Parcelable.Creator<AppInfo>() {

		public AppInfo createFromParcel(Parcel in) {
			return new AppInfo(in);
		}

		public AppInfo[] newArray(int size) {
			return new AppInfo[size];
		}
	};
}
