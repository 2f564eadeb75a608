package com.zenlanor.muslim.qibla;

import android.location.Location;

/**
 * 定位回调方法
 */
public interface LocationCallback {

    /**
     * 定位成功获取到地理信息
     * 
     * @param location 地理信息
     */
    void onLocated(Location location);

    /**
     * 正在开启定位服务
     */
    void onSearching();

    /**
     * 定位失败
     */
    void onFailed();
    
    /**
     * 定位服务不可用
     */
    void onUnavailable();
}
