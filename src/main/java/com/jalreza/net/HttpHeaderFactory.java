package com.jalreza.net;

public abstract class HttpHeaderFactory {

	public abstract String getWeiboAuthHeader(String method, String url, JalrezaParameters params);

	public abstract JalrezaParameters generateSignatureList(JalrezaParameters params);

	public abstract String generateSignature(String paramString);

	public abstract void addAdditionalParams(JalrezaParameters des, JalrezaParameters src);
}
