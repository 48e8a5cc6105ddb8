/*
 * Returns the last known GPS position as a JSON string for Unity, reading only the cached fix and
 * never requesting a new one.
 */
package com.utility.helper;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class LocationHelper {
      protected static Gson mGson = null;

      public static String GetLocation() {
    	if(mGson == null) {
 		    mGson =  new GsonBuilder().create();
 		}
    	
		LocationManager locationManager =(LocationManager)UnityPlayer.currentActivity.getSystemService(Context.LOCATION_SERVICE);
		Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		// No cached GPS fix gives {"lat":0, "lng":0}, the same string as a JSON failure, so Unity
		// cannot tell either case from a real position at 0,0.
		if (location == null) {
			return "{\"lat\":0, \"lng\":0}";
		}
		double lat = location.getLatitude();
        double lng = location.getLongitude();
        try {  
			 JSONObject m_ntf = new JSONObject();
			 m_ntf.put("lat", lat);
             m_ntf.put("lng", lng);
             return m_ntf.toString();
       } catch (Exception ex) { 
		     ex.printStackTrace();  
           	 return "{\"lat\":0, \"lng\":0}";	
	    } 
      }
}
