/*
 * Holds one charging station's identity, position, address, capabilities and connector lists, and
 * carries it between Android components as a Parcelable. Instances come either from Builder.build,
 * which passes position, address and location name up to LocatableItem and splits the
 * comma-separated connector strings into lists, or from CREATOR, which rebuilds a station from a
 * Parcel. writeToParcel and the Parcel constructor must write and read the same fields in the same
 * order and types, since a Parcel carries no field names. Once built, the station exposes only
 * getters.
 */
package com.renriza.at.occapp.framework.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.renriza.at.occapp.framework.stationlist.LocatableItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Model class representing a charging station.
 */
public class Station extends LocatableItem implements Parcelable {

	private String stationId;
	private String key;
	private String protocol;
	private boolean reservable;
	private boolean mobileStartEnabled;
	private boolean mobileStopEnabled;
	private ArrayList<String> connectorTypes;
	private String city;
	private String street;
	private String zip;
	private int numAvailableConnectors;
	private int latestDataUpdate;
	private String providerEvseId;
	private String status;
	private String csoName;
	private ArrayList<String> connectorEvseIds;

	/**
	 * Copies every builder value; the two comma-separated strings are split here, so a built
	 * station always starts with non-null connector type and EVSE id lists even when the builder
	 * got no string.
	 */
	private Station( Builder builder ) {
		super( builder.id, builder.lat, builder.lng, builder.address, builder.locationName );
		this.stationId = builder.stationId;
		this.key = builder.key;
		this.protocol = builder.protocol;
		this.reservable = builder.reservable;
		this.mobileStartEnabled = builder.mobileStartEnabled;
		this.mobileStopEnabled = builder.mobileStopEnabled;
		this.city = builder.city;
		this.street = builder.street;
		this.zip = builder.zip;
		this.id = builder.id;
		this.connectorTypes = parseSteckers( builder.steckerListString );
		this.numAvailableConnectors = builder.numAvailableConnectors;
		this.latestDataUpdate = builder.latestDataUpdate;
		this.providerEvseId = builder.providerEvseId;
		this.status = builder.status;
		this.connectorEvseIds = parseConnectorEvseIds( builder.connectorEvseIdString );
		this.csoName = builder.csoName;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; moving or inserting one read
	 * without the matching write shifts every later value into the wrong field. Superclass fields
	 * are restored through its setters, including distance, which the builder does not pass.
	 */
	private Station( Parcel in ) {
		setAddress( in.readString() );
		this.stationId = in.readString();
		this.key = in.readString();
		setLatitude( in.readDouble() );
		setLongitude( in.readDouble() );
		setDistance( in.readInt() );
		this.protocol = in.readString();
		// Booleans travel as one byte each, 1 for true and 0 for false, matching writeToParcel;
		// any non-zero byte reads as true.
		this.reservable = in.readByte() != 0;
		this.mobileStartEnabled = in.readByte() != 0;
		this.mobileStopEnabled = in.readByte() != 0;
		// The unchecked cast relies on writeToParcel having written an ArrayList of strings at
		// this position.
		this.connectorTypes = (ArrayList<String>)in.readSerializable();
		this.city = in.readString();
		this.street = in.readString();
		this.zip = in.readString();
		this.id = in.readLong();
		setLocationName(in.readString());
		this.numAvailableConnectors = in.readInt();
		this.latestDataUpdate = in.readInt();
		this.providerEvseId = in.readString();
		this.status = in.readString();
		this.csoName = in.readString();
		this.connectorEvseIds = (ArrayList<String>)in.readSerializable();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Parse steckers string to string list.
	 * @param steckerString Steckers as string, separated by ',' character.
	 * @return Steckers separated into a string array list.
	 */
	private ArrayList<String> parseSteckers( String steckerString ) {
		if (steckerString != null) {
			// String.split drops trailing empty parts and does not trim, so "A,B," gives [A, B],
			// "A, B" gives [A, " B"], and an empty string gives a single empty entry.
			String[] steckerArray = steckerString.split( "," );
			return new ArrayList<String>( Arrays.asList( steckerArray ) );
		} else {
			return new ArrayList<String>( 0 );
		}
	}

	/**
	 * Parse connector evse_ids string to string list.
	 * @param evseIds Connector evse_ids as string, separated by ',' character.
	 * @return Evse_ids separated into a string array list.
	 */
	private ArrayList<String> parseConnectorEvseIds( String evseIds ) {
		// Same splitting rules as parseSteckers: null gives an empty list, "X1,X2" gives [X1, X2].
		if (evseIds == null) {
			return new ArrayList<String>( 0 );
		} else {
			return new ArrayList<String>( Arrays.asList( evseIds.split( "," ) ) );
		}
	}

	public String getStationId() {
		return stationId;
	}

	public String getKey() {
		return key;
	}

	/**
	 *
	 * @return ID of the charging station protocol.
	 */
	public String getProtocol() {
		return protocol;
	}

	/**
	 *
	 * @return true if this charging station is reservable.
	 */
	public boolean isReservable() {
		return reservable;
	}

	/**
	 *
	 * @return true if mobile start command is enabled for this charging station.
	 */
	public boolean isMobileStartEnabled() {
		return mobileStartEnabled;
	}

	/**
	 *
	 * @return true if mobile stop command is enabled for this charging station.
	 */
	public boolean isMobileStopEnabled() {
		return mobileStopEnabled;
	}

	/**
	 *
	 * @return List of connector types supported in this charging station.
	 */
	public List<String> getConnectorTypes() {
		return connectorTypes;
	}

    /**
     *
     * @return number of connector types supported in this charging station.
     */
    public int getSteckerCount() {
        // Returns 0 when the list is null; on the builder path the list is never null, so this
        // counts split entries, e.g. "A,B" gives 2.
        return connectorTypes != null ? connectorTypes.size() : 0;
    }

	/**
	 *
	 * @return City name of this charging station.
	 */
	public String getCity() {
		return city;
	}

	/**
	 *
	 * @return Street of this charging station.
	 */
	public String getStreet() {
		return street;
	}

	/**
	 *
	 * @return ZIP code of this charging station.
	 */
	public String getZip() {
		return zip;
	}

	/**
	 *
	 * @return Number of available connectors in this charging station.
	 */
	public int getNumAvailableConnectors() {
		return numAvailableConnectors;
	}

	/**
	 *
	 * @return Latest data update timestamp.
	 */
	public int getLatestDataUpdate() {
		return latestDataUpdate;
	}

	public String getProviderEvseId() {
		return providerEvseId;
	}

	public String getStatus() {
		return status;
	}

	@Override
	public String toString() {
		// Returns an empty string unless location name, city, street and zip are all non-null, so
		// a station missing any of them prints nothing rather than the text null.
		if( getLocationName() == null || city == null || street == null || zip == null ) {
			return "";
		}

		return getLocationName() + " " + city + " " + street + " " + zip;
	}

	public List<String> getConnectorEvseIds() {
		return connectorEvseIds;
	}

	public String getCsoName() {
		return csoName;
	}

	@Override
	public void writeToParcel( Parcel dest, int flags ) {
		// Write order defines the Parcel layout and must stay in step with the Parcel constructor;
		// address comes first and the EVSE id list last.
		dest.writeString(getAddress());
		dest.writeString(stationId);
		dest.writeString(key);
		dest.writeDouble(getLatitude());
		dest.writeDouble(getLongitude());
		dest.writeInt(getDistance());
		dest.writeString(protocol);
		dest.writeByte((byte) (reservable ? 1 : 0));
		dest.writeByte((byte) (mobileStartEnabled ? 1 : 0));
		dest.writeByte((byte) (mobileStopEnabled ? 1 : 0));
		dest.writeSerializable(connectorTypes);
		dest.writeString(city);
		dest.writeString(street);
		dest.writeString(zip);
		// id is written as a long, so the Parcel constructor must read it with readLong.
		dest.writeLong(id);
		dest.writeString(getLocationName());
		dest.writeInt(numAvailableConnectors);
		dest.writeInt(latestDataUpdate);
		dest.writeString(providerEvseId);
		dest.writeString(status);
		dest.writeString(csoName);
		dest.writeSerializable(connectorEvseIds);
	}

	/**
	 * Required by the Parcelable contract; Android uses it to rebuild stations and arrays of them
	 * from a Parcel.
	 */
	public static final Creator<Station> CREATOR = new Creator<Station>() {
		@Override
		public Station createFromParcel( Parcel in ) {
			return new Station( in );
		}

		@Override
		public Station[] newArray( int size ) {
			return new Station[size];
		}
	};

	/**
	 * Builder for a {@link Station} object.
	 */
	public static class Builder {
		/**
		 * Station id, key and coordinates are fixed at construction; every other field is optional
		 * and keeps Java's default of null, 0 or false when its setter is not called.
		 */
		private final String stationId;
		private final String key;
		private final double lat;
		private final double lng;
		private int id;
		private String protocol;
		private String city;
		private boolean reservable;
		private boolean mobileStartEnabled;
		private boolean mobileStopEnabled;
		private String street;
		private String zip;
		private String address;
		private String steckerListString;
		private String locationName;
		private int numAvailableConnectors;
		private int latestDataUpdate;
		private String providerEvseId;
		private String status;
		private String connectorEvseIdString;
		private ArrayList<String> connectorEvseIds;
		private String csoName;

		public Builder( String stationId, String key, double lat, double lng ) {
			this.stationId = stationId;
			this.key = key;
			this.lat = lat;
			this.lng = lng;
		}

		/**
		 * Each call creates a new Station from the builder's current values, so one builder can
		 * produce several stations.
		 */
		public Station build() {
			return new Station( this );
		}

		public Builder id( int id ) {
			this.id = id;
			return this;
		}

		public Builder protocol( String protocol ) {
			this.protocol = protocol;
			return this;
		}

		public Builder reservable( boolean reservable ) {
			this.reservable = reservable;
			return this;
		}

		public Builder mobileStartEnabled( boolean mobileStartEnabled ) {
			this.mobileStartEnabled = mobileStartEnabled;
			return this;
		}

		public Builder mobileStopEnabled( boolean mobileStopEnabled ) {
			this.mobileStopEnabled = mobileStopEnabled;
			return this;
		}

		public Builder city( String city ) {
			this.city = city;
			return this;
		}

		public Builder street( String street ) {
			this.street = street;
			return this;
		}

		public Builder zip( String zip ) {
			this.zip = zip;
			return this;
		}

		public Builder address( String address ) {
			this.address = address;
			return this;
		}

		/**
		 * Takes the connector types as one comma-separated string; splitting happens in the
		 * Station constructor.
		 */
		public Builder steckersAsString( String steckerListString ) {
			this.steckerListString = steckerListString;
			return this;
		}

		public Builder locationName( String locationName ) {
			this.locationName = locationName;
			return this;
		}

		public Builder numAvailableConnectors( int numAvailableConnectors ) {
			this.numAvailableConnectors = numAvailableConnectors;
			return this;
		}

		public Builder latestDataUpdate( int latestDataUpdate ) {
			this.latestDataUpdate = latestDataUpdate;
			return this;
		}

		public Builder providerEvseId( String providerEvseId ) {
			this.providerEvseId = providerEvseId;
			return this;
		}

		public Builder status( String status ) {
			this.status = status;
			return this;
		}

		/**
		 * Takes connector EVSE ids as one comma-separated string, split into a list when the
		 * station is built.
		 */
		public Builder connectorsAsString( String connectorEvseIdString ) {
			this.connectorEvseIdString = connectorEvseIdString;
			return this;
		}

		public Builder csoName(String csoName) {
			this.csoName = csoName;
			return this;
		}
	}

}
