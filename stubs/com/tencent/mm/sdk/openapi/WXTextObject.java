package com.tencent.mm.sdk.openapi;

/*
 * Stand-in for the WeChat SDK's text object.
 */
public class WXTextObject {
	public String text;
}
