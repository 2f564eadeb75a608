/*
 * Lazily created singleton that looks up locations by city through LocationDatabase and reports
 * the outcome to one registered listener. The lookup runs synchronously on the calling thread.
 * setListener must be called before search, because search calls the listener directly.
 */
package com.zenlanor.muslim.pray;

import com.zenlanor.muslim.database.LocationDatabase;

import java.util.List;

public final class LocationSearcher {

    private LocationSearchListener listener;
    /**
     * 搜索到的地理位置
     */
    List<LocationBean> results = null;
    
	public final void setListener(LocationSearchListener listener) {
		this.listener = listener;
	}
	
    private static LocationSearcher instance;
    private static final Object lock = new Object();
	/**
	 * 单例模式。
	 */
    public static LocationSearcher getInstance() {
        synchronized (lock){
            if (instance == null) {
                instance = new LocationSearcher();
            }
        }
        return instance;
    }
    
    
    /**
     * 搜索
     * @param city 根据城市进行搜索
     */
    public final void search(String city) {
    	LocationDatabase.getInstance();
    	List<LocationBean> results = LocationDatabase.searchLocations(city);
        // A null result and an empty list both go to onNoResult.
        if (results != null && results.size()!=0) {
            listener.onResult(results);
        } else {
        	listener.onNoResult();
        }
    }
    
}
