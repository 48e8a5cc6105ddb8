/*
 * Starts another installed app's launcher activity from Unity, but only after confirming its
 * package is installed.
 */
package com.utility.helper;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.unity3d.player.UnityPlayer;

import java.util.List;

public class LaunchAppHelper {

	/**
	 * Replaced on every isClientAvilible call, so it holds only the most recent package scan.
	 */
	private static List<PackageInfo> m_ClientsInfo = null;
	    /**
	     * Linear scan of all installed packages for an exact package-name match; a null list
	     * yields false.
	     */
	    protected static boolean isClientAvilible(String packName) {
	        final PackageManager packageManager = UnityPlayer.currentActivity.getPackageManager();
	        m_ClientsInfo = packageManager.getInstalledPackages(0);
	        if (m_ClientsInfo != null) {
	            for (int i = 0; i < m_ClientsInfo.size(); i++) {
	                String pn = m_ClientsInfo.get(i).packageName;
	                if (pn.equals(packName)) {
	                    return true;
	                }
	            }
	            return false;
	        } else {
	            return false;
	        }
	    }
	    
	    @SuppressLint("NewApi")
		public static boolean AndroidLaunchApp(final String m_PackageName,final String m_LaunchActivity) {
	    	boolean bLaunched = false;
	    	// Both names are required; a missing or empty one returns false without querying
	    	// installed packages.
	    	if(m_PackageName == null || m_PackageName.isEmpty()) {
	    		 return bLaunched;   
	    	} 	  
	    	if(m_LaunchActivity == null || m_LaunchActivity.isEmpty()) {
	    		 return bLaunched;
	    	}
	    	
	    	if ( isClientAvilible(m_PackageName)) { 
	    		  Intent  intent = new Intent();
			      ComponentName cmp = new   ComponentName(m_PackageName, m_LaunchActivity);        
			      intent.setAction(Intent.ACTION_MAIN);  
			      intent.addCategory(Intent.CATEGORY_LAUNCHER);    
			      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);     
			      intent.setComponent(cmp);  
			      // Set before startActivity and reset when the activity is missing or blocked, so
			      // true means the start call raised neither exception.
			      bLaunched = true;
			      try {
			    	  UnityPlayer.currentActivity.startActivity(intent);
			      } catch (ActivityNotFoundException | SecurityException e) {
			    	  bLaunched = false;
			      }
	    	}
	    	return bLaunched;
		}
}
