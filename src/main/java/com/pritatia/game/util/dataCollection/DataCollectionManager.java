/*
 * Keeps analytics components by key and sends events out to all of them. The constructor creates
 * and initializes the Adjust component under "ADJUST", so it is ready before any call. traceEvent
 * passes the same four values to every registered component. getDataCollection returns one
 * component by key, or null for a null or unknown key.
 */
package com.pritatia.game.util.dataCollection;

import android.content.Context;

import java.util.HashMap;
import java.util.Set;

public class DataCollectionManager {
	private HashMap<String,DCComponentInterface> dcMap;
	
	public DataCollectionManager(Context context, String appid) {	
		dcMap = new HashMap<String,DCComponentInterface>();
		
		this.initAdjustDataCollection(context, appid);
	}
	
	private void initAdjustDataCollection(Context context, String appid){
		DCComponentAdjust dc = new DCComponentAdjust();
		dc.init(context, appid);
		dcMap.put("ADJUST", dc);
	}
	
	public DCComponentInterface getDataCollection(String key){
		if(key == null){
			return null;
		}
		
		if(dcMap.get(key) != null){
			return dcMap.get(key);
		}
		
		return null;
	}
	
	public void traceEvent(String eventName, String eventValue, String revenue, String orderId){
		Set<String> keys = dcMap.keySet();
		for( String key: keys ){
			dcMap.get(key).traceEvent(eventName, eventValue, revenue, orderId);
		}
	}
}
