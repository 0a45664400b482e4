/*
 * Supplies a map page with its map state and a fixed list of three places. Place is an immutable
 * name with a latitude and a longitude in degrees. getPlaces wraps the places in a selectable
 * table provider.
 */
package com.talrero.caf.faces.render.pages;

import com.talrero.caf.faces.component.gmap.GMap;
import com.talrero.caf.faces.data.gmap.GMapState;
import com.talrero.caf.faces.data.object.SelectableListTableContentProvider;

import java.util.Arrays;

/**
 * Page bean of render/gmap.xhtml: the state of the map and the places its markers show.
 */
public class GMapBean {
	public static class Place {
		private final String name;
		private final double latitude;
		private final double longitude;

		public Place(String name, double latitude, double longitude) {
			this.name = name;
			this.latitude = latitude;
			this.longitude = longitude;
		}

		public String getName() { return name; }
		public double getLatitude() { return latitude; }
		public double getLongitude() { return longitude; }
	}

	/**
	 * The initial state is built from 48.0, 8.0, GMap.MAP_TYPE_NORMAL and 4. setState replaces it
	 * as a whole.
	 */
	private GMapState state = new GMapState(48.0, 8.0, GMap.MAP_TYPE_NORMAL, 4);

	public GMapState getState() { return state; }
	public void setState(GMapState state) { this.state = state; }

	/**
	 * A new provider is built on every call, so nothing it records lasts from one call to the
	 * next.
	 */
	public SelectableListTableContentProvider getPlaces() {
		return new SelectableListTableContentProvider(Arrays.asList(new Place("Paris", 48.8566, 2.3522),
				new Place("Berlin", 52.52, 13.405), new Place("Rome", 41.9028, 12.4964)), "#{place.name}", "place");
	}
}
