package com.zenlanor.muslim.mosques;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One mosque found around the user: position, name, description and distance in metres from
 * the place searched from. Handed to NearByGoogleActivity as "dest_location".
 */
public class NearBy implements Parcelable {

	public double latitude;
	public double longitude;
	public String name;
	public String description;
	public double distance;

	public NearBy() {
	}

	NearBy(Parcel in) {
		latitude = in.readDouble();
		longitude = in.readDouble();
		name = in.readString();
		description = in.readString();
		distance = in.readDouble();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeString(name);
		dest.writeString(description);
		dest.writeDouble(distance);
	}

	public static final Parcelable.Creator<NearBy> CREATOR = new Parcelable.Creator<NearBy>() {
		@Override
		public NearBy createFromParcel(Parcel in) {
			return new NearBy(in);
		}

		@Override
		public NearBy[] newArray(int size) {
			return new NearBy[size];
		}
	};
}
