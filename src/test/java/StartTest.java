import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The MIDlet starts on the login screen; keys reach its fields, menu and soft keys.
 */
public class StartTest {

	static LoginScreen login;

	@BeforeClass
	public static void start() throws Exception {
		Phone.start(1);
		login = (LoginScreen) DeviceScreen.getCurrent();
	}

	@Test
	public void loginScreenIsLaidOut() throws Exception {
		assertEquals(240, DeviceScreen.width);
		assertEquals(320, DeviceScreen.height);
		ModalPanel nick = Phone.field(login, "nickField");
		ModalPanel pass = Phone.field(login, "passField");
		MenuItem remember = Phone.field(login, "rememberBox");
		Vector<?> items = Phone.field(login.buttonPanel, "items");
		assertTrue(items.contains(nick) && items.contains(pass) && items.contains(remember));
		assertFalse("confirm field only in register mode", items.contains(Phone.field(login, "confirmField")));
		assertTrue(nick.width > 100 && pass.top > nick.top && remember.top > pass.top);
		assertEquals(TextTable.get(266), login.rightCommand.label);
		assertEquals(TextTable.get(275), login.leftCommand.label);
		assertEquals("127.0.0.1", Protocol.selectedHost);
	}

	@Test
	public void typedKeysGoToTheFocusedField() throws Exception {
		ModalPanel nick = Phone.field(login, "nickField");
		ModalPanel pass = Phone.field(login, "passField");
		nick.clear();
		pass.clear();
		Phone.set(login.buttonPanel, "focus", -1);
		Phone.type("an");
		Phone.key(-8);
		Phone.type("nh");
		Phone.key(-2);
		Phone.type("m\u1eadt");
		assertEquals("anh", nick.getText());
		assertEquals("m\u1eadt", pass.getText());
		Phone.key(-1);
		assertEquals("anh", nick.getText());
	}

	@Test
	public void checkBoxTogglesAndMenuOpensOnTheLeftKey() throws Exception {
		MenuItem remember = Phone.field(login, "rememberBox");
		Phone.set(login.buttonPanel, "focus", -1);
		Phone.key(-2);
		Phone.key(-2);
		boolean before = remember.checked;
		Phone.key(-4);
		assertEquals(!before, remember.checked);
		Phone.key(-6);
		assertEquals(TextTable.get(385), ((MenuItem) login.popupMenu.items[0]).command.label);
		Phone.key(-7);
		assertNull(login.popupMenu);
	}
}
