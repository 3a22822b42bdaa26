package com.lannera.gif;

/**
 * Single-method listener told the outcome of parsing a GIF.
 */
public interface GifAction {
	/**
	 * 解析 gif 回调接口
	 * @param parseStatus 解析结果 true 解析成功   false 解析失败 
	 * @param frameIndex 如果解析成功 返回帧索引
	 */
	public void parseOk(boolean parseStatus,int frameIndex);
	
}
