package com.zenlanor.muslim.qibla;

import com.zenlanor.muslim.pray.LocationBean;

/**
 * 选择城市事件监听
 */
public interface LocationPickListener {

    /**
     * 选择一个城市
     * 
     * @param location 城市信息
     */
    void onLocationPicked(final LocationBean location);
}
