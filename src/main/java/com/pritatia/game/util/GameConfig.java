/*
 * Loads the JSON object in the asset channel/gameConfig.json into a key-value map and serves
 * lookups from one shared instance made lazily by getInstance. init must run before any lookup,
 * because the map is created only there. Each init call replaces the map. A read or parse failure
 * is printed and leaves the map empty or partly filled, so later lookups return their defaults.
 */
package com.pritatia.game.util;

import android.app.Activity;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class GameConfig {
	private Activity gameActivity;
	private static GameConfig instance;
	private Map<String, Object> map;
	private GameConfig(){
		
	}
	
	public static GameConfig getInstance(){
		if(instance == null){
			instance = new GameConfig();
		}
		return instance;
	}
	
	public void init(Activity act){
		this.gameActivity = act;
		this.map = new HashMap<>();
		try (InputStream is = this.gameActivity.getAssets().open("channel/gameConfig.json")) {
			int size = is.available();
			byte buffer[] = new byte[size];
			is.read(buffer);
			
			String config = new String(buffer, "utf8");
			JSONObject json = new JSONObject(config);
			Iterator<String> it = json.keys();
			while(it.hasNext()){
				String key = it.next();
				Object value = json.get(key);
				this.map.put(key, value);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	public String getAdjustAppId(){
		return (String) this.getValue("adjustAppId");
	}
	
	public boolean isAdjustEnabled(){
		// Counts as enabled only when the stored value is the number 1; a missing key defaults to
		// 0, which means off.
		return (int)this.getValue("adjustEnabled", 0) == 1;
	}
	
	public Object getValue(String key){
		return this.getValue(key, null);
	}
	
	public Object getValue(String key, Object def){
		Object obj = this.map.get(key);
		if(obj == null){
			return def;
		}
		return obj;
	}
	
}
