package com.talrero.caf.faces.data.gmap;

import java.io.Serializable;

/**
 * The state of a map: the latitude and longitude of its center, its map type and zoom level.
 */
public class GMapState implements Serializable
{
   private static final long serialVersionUID = 1L;

   protected double m_latitude;

   protected double m_longitude;

   protected String m_type;

   protected int m_zoom;

   /**
    * Values are stored exactly as given, with no range check, so a latitude outside -90..90 or a
    * negative zoom is kept.
    */
   public GMapState(double latitude, double longitude, String type, int zoom)
   {
      m_latitude = latitude;
      m_longitude = longitude;
      m_type = type;
      m_zoom = zoom;
   }

   public double getLatitude()
   {
      return m_latitude;
   }

   public double getLongitude()
   {
      return m_longitude;
   }

   public String getType()
   {
      return m_type;
   }

   public int getZoom()
   {
      return m_zoom;
   }
}
