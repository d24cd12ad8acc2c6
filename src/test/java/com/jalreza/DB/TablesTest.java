/*
 * Checks that the four local tables tie every row to the uid held in JalrezaCommon. Rows inserted
 * while uid 1001 is set are found by each table's query, and the same queries return null once the
 * uid becomes 1003. A second test checks that both of the user table's list queries return the
 * inserted peer 1002 for owner 1001.
 */
package com.jalreza.DB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import com.jalreza.Entity.Login;
import com.jalreza.Entity.MessageInfo;
import com.jalreza.Entity.NotifiyVo;
import com.jalreza.Entity.Session;
import com.jalreza.global.JalrezaCommon;
import com.jalreza.map.BMapApiApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The four tables' rule: each row belongs to the logged-in user (JalrezaCommon uid).
 */
@RunWith(RobolectricTestRunner.class)
public class TablesTest {

	@Test
	public void rowsBelongToTheLoggedInUser() {
		// The uid is set before any insert, because the later null checks show that rows are tied
		// to the uid that is current when they are written.
		JalrezaCommon.setUid("1001");
		// All four tables share one writable database from the DBHelper singleton, so both halves
		// of the test look at the same stored rows.
		SQLiteDatabase db = DBHelper.getInstance(BMapApiApp.getInstance()).getWritableDatabase();
		MessageTable messages = new MessageTable(db);
		MessageInfo m = new MessageInfo("hi", 1);
		m.setFromId("1002");
		m.setToId("1001");
		m.setType(3);
		m.setSendTime(1000);
		messages.insert(m);
		SessionTable sessions = new SessionTable(db);
		Session s = new Session();
		s.setFromId("1002");
		s.setSendTime(1000);
		sessions.insert(s);
		UserTable users = new UserTable(db);
		Login login = new Login();
		login.userID = "1002";
		login.Name = "张三";
		users.insert(login);
		NotifyTable notices = new NotifyTable(db);
		NotifiyVo n = new NotifiyVo();
		n.setType(7);
		n.setUserId("1002");
		n.setTime(100);
		notices.insert(n);
		// While uid 1001 is current, each table must return a non-null result for the rows
		// inserted just above.
		assertNotNull(messages.query("1002", 3000));
		assertNotNull(sessions.query());
		assertNotNull(users.query("1002"));
		assertNotNull(notices.query());

		// Only the uid changes here and the rows stay in the database, so the null results show
		// that each query filters by the current uid rather than finding no rows at all.
		JalrezaCommon.setUid("1003");
		assertNull(messages.query("1002", 3000));
		assertNull(sessions.query());
		assertNull(users.query("1002"));
		assertNull(notices.query());
	}

	@Test
	public void listsGiveEachUserItsOwnId() {
		JalrezaCommon.setUid("1001");
		UserTable users = new UserTable(DBHelper.getInstance(BMapApiApp.getInstance()).getWritableDatabase());
		Login login = new Login();
		login.userID = "1002";
		login.isOrder = 1;
		users.insert(login);
		// Both list queries take the owner uid 1001, and row 0 must be peer 1002. isOrder is set
		// to 1 before the insert, and queryOrdreList is expected to return that row as well.
		assertEquals("1002", users.queryList("1001").get(0).userID);
		assertEquals("1002", users.queryOrdreList("1001").get(0).userID);
	}
}
