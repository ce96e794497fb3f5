/*
 * Callback interface whose OnViewChange method receives one int argument.
 */
package com.pelbera.custom;

/***
 * 视图切换监听接口
 */
public interface OnViewChangeListener {
	void OnViewChange(int view);
}
