/*
 * doInBackground takes the request from params[0] and the target path from params[1]. It returns
 * either the written File or the exception it caught. onPostExecute, on the main thread, turns
 * that result into onSuccess or onFailure.
 */
package com.jalreza.global;

import android.os.AsyncTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Downloads a file: execute(get, targetPath) runs the HttpGet with the given client and writes
 * the body to targetPath, then calls back with the File or the failure.
 */
public class VoiceTask<T> extends AsyncTask<Object, Object, Object> {

	private AbstractHttpClient mClient;
	private HttpContext mHttpContext;
	private AjaxCallBack<T> mCallBack;

	public VoiceTask(AbstractHttpClient client, HttpContext httpContext, AjaxCallBack<T> callBack) {
		mClient = client;
		mHttpContext = httpContext;
		mCallBack = callBack;
	}

	@Override
	protected Object doInBackground(Object... params) {
		File file = new File((String) params[1]);
		try {
			HttpResponse response = mClient.execute((HttpGet) params[0], mHttpContext);
			int code = response.getStatusLine().getStatusCode();
			// Any status other than 200 counts as a failure, so an error page is never saved as
			// the file.
			if (code != 200) {
				throw new IOException("HTTP " + code);
			}
			FileOutputStream out = new FileOutputStream(file);
			response.getEntity().writeTo(out);
			out.close();
			return file;
		} catch (Exception e) {
			// no half-written file, or the player would take it for a downloaded one
			file.delete();
			return e;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onPostExecute(Object result) {
		if (result instanceof Throwable) {
			mCallBack.onFailure((Throwable) result, ((Throwable) result).getMessage());
		} else {
			// The result here is always a File, so T has to be File or a supertype of it, or the
			// subclass's cast fails.
			mCallBack.onSuccess((T) result);
		}
	}
}
