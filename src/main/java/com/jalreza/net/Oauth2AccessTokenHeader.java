/*
 * Header factory whose auth header is always the fixed text "OAuth2 ", whatever the arguments. It
 * adds no signature or extra parameters; generateSignatureList returns null.
 */
package com.jalreza.net;

public class Oauth2AccessTokenHeader extends HttpHeaderFactory {

    @Override
    public String getWeiboAuthHeader(String method, String url, JalrezaParameters params) {
        return "OAuth2 ";
    }

	@Override
	public JalrezaParameters generateSignatureList(JalrezaParameters paramList) {
		return null;
	}

	@Override
	public String generateSignature(String paramString) {
		return "";
	}

	@Override
	public void addAdditionalParams(JalrezaParameters des, JalrezaParameters src) {
	}

}
