package com.jalreza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.jalreza.DB.DBHelper;
import com.jalreza.DB.MessageTable;
import com.jalreza.DB.SessionTable;
import com.jalreza.Entity.MessageInfo;
import com.jalreza.Entity.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** The screens that need no backend: picture, local chat data, about. */
@RunWith(RobolectricTestRunner.class)
public class ActsDeviceTest extends AppTestBase {

	@Test
	public void rotateImageReturnsTheTurnedPicture() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File src = picture("pic.jpg");
		Activity a = Robolectric.buildActivity(RotateImageActivity.class,
				new Intent(app(), RotateImageActivity.class).putExtra("path", src.getPath())).setup().get();
		a.findViewById(R.id.imageviewer_imageview_rotateright).performClick();
		a.findViewById(R.id.right_btn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Bitmap turned = BitmapFactory.decodeFile(shadowOf(a).getResultIntent().getStringExtra("path"));
		assertEquals(20, turned.getWidth());
		assertEquals(40, turned.getHeight());
	}

	@Test
	public void commentSetClearsMyChatHistory() {
		login("10001", "13800000001");
		SQLiteDatabase db = DBHelper.getInstance(app()).getWritableDatabase();
		new SessionTable(db).insert(session("10002", 1));
		MessageInfo msg = new MessageInfo("hi", 1);
		msg.setFromId("10002");
		msg.setToId("10001");
		new MessageTable(db).insert(msg);
		Activity a = Robolectric.buildActivity(CommentSetActivity.class).setup().get();
		a.findViewById(R.id.clear_msg).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(new SessionTable(db).query());
		assertEquals(0, DatabaseUtils.queryNumEntries(db, MessageTable.TABLE_NAME));
		assertNotNull(sent(ChatsTab.ACTION_RESECT_SESSION_RECORD));
	}

	@Test
	public void aboutShowsTheVersionAndOpensTheAboutText() {
		Activity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("1.0", ((TextView) a.findViewById(R.id.VersionNumberText)).getText().toString());
		a.findViewById(R.id.user_protocol).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(UserProtocolActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("hide_btn", false));
	}

	private static Session session(String fromId, int type) {
		Session s = new Session();
		s.setFromId(fromId);
		s.setListType(type);
		s.setSendTime(System.currentTimeMillis());
		return s;
	}
}
