package com.ixravan.command.service;

/**
 * @brief 用于通知 ZhphoneService 类已准备好的简单接口。
 */
public interface ServiceWaitThreadListener {
	/**
	 * @brief	当 ZhphoneService 已准备好时调用。
	 */
	void onServiceReady();
}
