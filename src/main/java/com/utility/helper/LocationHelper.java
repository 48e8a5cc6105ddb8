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
    	
		String serviceString = Context.LOCATION_SERVICE;
		
		LocationManager locationManager =(LocationManager)UnityPlayer.currentActivity.getSystemService(serviceString);
		String provider = LocationManager.GPS_PROVIDER;
		Location location = locationManager.getLastKnownLocation(provider);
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
           	 String jsonStr =  "{\"lat\":0, \"lng\":0}";
           	 return jsonStr;	
	    } 
      }
}
