import static org.junit.Assert.assertEquals;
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
		assertEquals(240, DeviceScreen.screenWidth);
		assertEquals(320, DeviceScreen.screenHeight);
		ModalPanel nick = Phone.field(login, "nickField");
		ModalPanel pass = Phone.field(login, "passField");
		MenuItem remember = Phone.field(login, "rememberBox");
		Vector<?> items = Phone.field(login.buttonPanel, "items");
		assertTrue(items.contains(nick) && items.contains(pass) && items.contains(remember));
		assertTrue(nick.width > 100 && pass.top > nick.top && remember.top > pass.top);
		assertEquals(TextTable.get(266), login.rightCommand.label);
		assertEquals(TextTable.get(275), login.leftCommand.label);
		assertEquals("127.0.0.1", Protocol.selectedHost);
	}

	@Test
	public void checkBoxTogglesByKeyAndTapAndMenuOpensOnTheLeftKey() throws Exception {
		MenuItem remember = Phone.field(login, "rememberBox");
		// Focus -1 gives a known start, so two -2 presses land on the check box, which -4 then
		// toggles.
		Phone.set(login.buttonPanel, "focus", -1);
		Phone.key(-2);
		Phone.key(-2);
		boolean before = remember.checked;
		Phone.key(-4);
		assertEquals(!before, remember.checked);
		// a tap on the last letter of its label toggles it too
		int labelEnd = remember.x + 2 * Layout.padding + Theme.iconImage.getWidth() + Resources.getFont().stringWidth(TextTable.get(488)) - 2;
		// The tap falls 2 px inside the label's end: box x, two paddings, the icon and the label's
		// width, less 2; it toggles the box back.
		Phone.display().pointerPressed(labelEnd, remember.top + 2);
		Phone.display().pointerReleased(labelEnd, remember.top + 2);
		Phone.flush();
		assertEquals(before, remember.checked);
		Phone.key(-6);
		assertTrue(login.popupMenu != null);
		Phone.key(-7);
		assertNull(login.popupMenu);
	}
}
