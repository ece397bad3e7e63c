/*
 * Reads a device-unique byte array from a MediaDrm property and returns it as digits only; show()
 * separately posts run() to the UI thread, which loads a native library.
 */
package simons.components.des;

import android.app.Activity;
import android.media.MediaDrm;
import android.os.Build;

import java.util.Arrays;
import java.util.UUID;

public class dev_id implements Runnable {

	private long m_V8Object = 0;
	private Activity m_Activity = null;

	public dev_id(Activity activity, long v8object) {
		m_V8Object = v8object;
		m_Activity = activity;
	}

	@Override
	public void run() {
		System.loadLibrary("simons_components_des");
	}

	public void show() {
		this.m_Activity.runOnUiThread(this);
	}
	
	public String ret() {
		 UUID myWidevineID = new UUID(-1301668207276963122L, -6645017420763422227L);
		 try {
		  MediaDrm wvDrm = new MediaDrm(myWidevineID);
		  byte[] wideVineId = wvDrm.getPropertyByteArray("deviceUniqueId");
		if (Build.VERSION.SDK_INT >= 28){
		  wvDrm.close();
		}
		else {
		 wvDrm.release();
		}
		  // Arrays.toString gives e.g. "[12, -5]", which becomes "125" once all non-digits,
		  // including minus signs, are stripped.
		  return Arrays.toString(wideVineId).replaceAll("[\\D]","");
		 } catch (Exception e) {
		  // Any failure in creating the session or reading the property yields an empty string.
		  return "";
     }
	}
	
	
	
}
