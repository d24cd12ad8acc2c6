package com.jalreza.DB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.jalreza.Entity.Login;
import com.jalreza.Entity.MessageInfo;
import com.jalreza.Entity.NotifiyVo;
import com.jalreza.Entity.Session;
import com.jalreza.global.JalrezaCommon;
import com.jalreza.map.BMapApiApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * The four tables through DBHelper: each row belongs to the logged-in user (JalrezaCommon uid).
 */
@RunWith(RobolectricTestRunner.class)
public class TablesTest {

	private SQLiteDatabase db;

	@Before
	public void setUp() {
		JalrezaCommon.setUid("1001");
		db = DBHelper.getInstance(BMapApiApp.getInstance()).getWritableDatabase();
	}

	private static MessageInfo message(String from, String to, long sendTime) {
		MessageInfo m = new MessageInfo("hi", 1);
		m.setFromId(from);
		m.setToId(to);
		m.setType(3);
		m.setSendTime(sendTime);
		return m;
	}

	@Test
	public void messages() {
		MessageTable table = new MessageTable(db);
		table.insert(message("1001", "1002", 1000));
		table.insert(message("1002", "1001", 2000));
		table.insert(message("1002", "1001", 2000));
		List<MessageInfo> list = table.query("1002", 3000);
		assertEquals(2, list.size());
		assertEquals(1000, list.get(0).getSendTime());
		assertEquals(3, list.get(1).getType());
		assertEquals(1, table.query("1002", 2000).size());
		list.get(1).setSendState(0);
		table.update(list.get(1));
		table.delete(list.get(0));
		list = table.query("1002", 3000);
		assertEquals(1, list.size());
		assertEquals(0, list.get(0).getSendState());
		JalrezaCommon.setUid("1003");
		assertNull(table.query("1002", 3000));
	}

	private static Session session(String from, long sendTime, int type) {
		Session s = new Session();
		s.setFromId(from);
		s.setSendTime(sendTime);
		s.setListType(type);
		return s;
	}

	@Test
	public void sessions() {
		SessionTable table = new SessionTable(db);
		Session order = session("1002", 1000, 11);
		assertTrue(table.insert(order));
		assertFalse(table.insert(order));
		table.insert(session("1004", 2000, 0));
		order.setSendTime(3000);
		order.setUnreadNum(2);
		table.update(order);
		List<Session> list = table.query();
		assertEquals("1002", list.get(0).getFromId());
		assertEquals(2, list.get(0).getUnreadNum());
		assertEquals(2, list.size());
		assertEquals(1, table.queryOrderList().size());
		table.delete("1002");
		assertNull(table.query("1002"));
		JalrezaCommon.setUid("1003");
		assertNull(table.query());
	}

	@Test
	public void users() {
		UserTable table = new UserTable(db);
		Login login = new Login();
		login.userID = "1002";
		login.Name = "张三";
		login.isOrder = 1;
		table.insert(login);
		Login read = table.query("1002");
		assertEquals("张三", read.Name);
		assertEquals("z", read.index);
		assertEquals(1, read.isOrder);
		read.userDetail.name = "12345";
		table.update(read);
		assertEquals("#", table.query("1002").index);
		JalrezaCommon.setUid("1003");
		assertNull(table.query("1002"));
		JalrezaCommon.setUid("1001");
		table.delete(read);
		assertNull(table.query("1002"));
	}

	private static NotifiyVo notice(int type, String userId, long time) {
		NotifiyVo n = new NotifiyVo();
		n.setType(type);
		n.setUserId(userId);
		n.setTime(time);
		return n;
	}

	@Test
	public void notices() {
		NotifyTable table = new NotifyTable(db);
		table.insert(Arrays.asList(notice(2, "1002", 100), notice(7, "1004", 200)));
		List<NotifiyVo> list = table.query();
		assertEquals("添加好友成功 ", list.get(0).getContent());
		NotifiyVo request = list.get(1);
		assertEquals("好友申请 ", request.getContent());
		request.setProcessed(1);
		table.update(request);
		table.deleteSame(notice(2, "1002", 0));
		table.deleteSame(notice(7, "1004", 0));
		list = table.query();
		assertEquals(1, list.size());
		assertEquals(1, list.get(0).getProcessed());
		JalrezaCommon.setUid("1003");
		assertNull(table.query());
		JalrezaCommon.setUid("1001");
		table.delete(request);
		assertNull(table.query());
	}
}
