package com.jalreza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalreza.Entity.LoginResult;
import com.jalreza.global.JalrezaCommon;
import com.jalreza.net.JalrezaException;
import com.jalreza.net.JalrezaParameters;
import com.jalreza.net.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** The client's requests against the backend stand-in, by family, where no screen test goes. */
@RunWith(RobolectricTestRunner.class)
public class JalrezaInfoTest extends AppTestBase {

	@Test
	public void anUnknownPhoneIsToldSo() throws Exception {
		stub("reset");
		LoginResult result = JalrezaCommon.getJalrezaInfo().getLogin("13899999999", "123456");
		assertEquals(1, result.mState.code);
		assertEquals("该手机号未注册", result.mState.message);
	}

	@Test
	public void anUploadIsServedBackByteForByte() throws Exception {
		signIn("13800000001");
		File file = picture("up.jpg");
		String url = JalrezaCommon.getJalrezaInfo().uploadFile(file.getAbsolutePath(), 2);
		assertTrue(url, url.startsWith("http://"));
		InputStream in = new URL(url).openStream();
		byte[] served = in.readAllBytes();
		in.close();
		assertArrayEquals(Files.readAllBytes(file.toPath()), served);
	}

	/** Every catch site shows getString(statusCode): a failed request carries a string id. */
	@Test
	public void anUnreachableServerGivesTheNetworkErrorText() {
		try {
			Utility.openUrl("http://127.0.0.1:9/", "POST", new JalrezaParameters(), null);
		} catch (JalrezaException e) {
			assertEquals(R.string.network_error, e.getStatusCode());
			return;
		}
		throw new AssertionError("no exception");
	}
}
