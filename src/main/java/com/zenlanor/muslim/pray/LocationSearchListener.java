package com.zenlanor.muslim.pray;

import java.util.List;

/**
 * 和用户填写地址后的监听
 */
public interface LocationSearchListener{
	/**
	 * 没有结果
	 */
	public void onNoResult();
	/**
	 * 返回结果
	 */
	public void onResult(List<LocationBean> list);
}
