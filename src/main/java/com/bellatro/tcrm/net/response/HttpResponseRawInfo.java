/*
 * Response holder that keeps the body as a raw byte array, for callers that parse it themselves.
 */
package com.bellatro.tcrm.net.response;

/**
 * 原始字节形式的响应（BuildType.BUILD_TYPE_RAW），由调用方自行解析
 */
public class HttpResponseRawInfo extends HttpResponseBaseInfo {

	private byte[] raw;

	public byte[] getRaw() {
		return raw;
	}

	public void setRaw(byte[] raw) {
		this.raw = raw;
	}
}
