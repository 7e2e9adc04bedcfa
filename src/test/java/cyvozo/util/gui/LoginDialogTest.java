/*
 * Tests the login dialog shown at start-up through the real entry point. It checks the dialog's
 * title and theme, the refusal of a wrong password, and the acceptance of the listed one. It
 * checks a failure when the proxy setting is removed, and that Cancel ends the process with status
 * 0. That last check runs in a child JVM, so the exit does not end the test run.
 */
package cyvozo.util.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.junit.Test;

public class LoginDialogTest extends StandIns {
	/**
	 * Fills the plain text field and the password field on the event thread, then posts the Log In
	 * click without waiting, since a failure opens a modal message.
	 */
	static void logIn(LoginDialog dialog, String id, String password) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			find(dialog, JTextField.class, f -> !(f instanceof JPasswordField)).setText(id);
			find(dialog, JPasswordField.class, f -> true).setText(password);
		});
		click(find(dialog, JButton.class, b -> b.getText().equals("Log In")));
	}

	@Test
	public void startShowsTheLoginDialogAndOnlyAListedPasswordOpensTheMainWindow() throws Exception {
		// main runs on its own thread so this one can drive the dialog; the join below waits up to
		// 15 seconds for it after the accepted login.
		Thread start = new Thread(() -> GUISplitter.main(new String[0]));
		start.start();
		LoginDialog dialog = showing(LoginDialog.class);
		assertEquals("CRM Player", dialog.getTitle());
		assertTrue(MetalLookAndFeel.getCurrentTheme() instanceof MyMetalTheme);

		logIn(dialog, "alice", "builder");
		assertEquals("Login Failed", closeMessage());
		assertTrue(dialog.isShowing());

		logIn(dialog, "alice", "wonder&land");
		start.join(15000);
		GUISplitter main = showing(GUISplitter.class);
		assertFalse(dialog.isShowing());
		main.dispose();
	}

	@Test
	public void withoutTheNetworkLoginFailsAndTheDialogStays() throws Exception {
		// Without the proxy host, requests go to the server names themselves rather than the local
		// server and get no answer; finally restores the proxy for later tests.
		System.clearProperty("http.proxyHost");
		LoginDialog dialog = new LoginDialog(null, true);
		try {
			dialog.pack();
			SwingUtilities.invokeLater(() -> dialog.setVisible(true));
			logIn(showing(LoginDialog.class), "alice", "wonder&land");
			assertEquals("Login Failed: Network connection unavailable", closeMessage());
			assertTrue(dialog.isShowing());
		} finally {
			System.setProperty("http.proxyHost", "127.0.0.1");
			dialog.dispose();
		}
	}

	@Test
	public void cancelExitsTheProgram() throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// Runs this class's main in a fresh JVM with the same class path, so its System.exit ends
		// only the child.
		Process program = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), getClass().getName())
				.inheritIO().start();
		assertTrue(program.waitFor(30, TimeUnit.SECONDS));
		assertEquals(0, program.exitValue());
	}

	/** Starts the program and presses Cancel on its login dialog: exits 0 only when Cancel exits. */
	public static void main(String[] args) {
		// Presses Cancel once the dialog shows; if the program is still alive ten seconds later,
		// exit status 1 marks the failure.
		new Thread(() -> {
			try {
				click(find(showing(LoginDialog.class), JButton.class, b -> b.getText().equals("Cancel")));
				Thread.sleep(10000);
			} catch (InterruptedException e) {
			}
			System.exit(1);
		}).start();
		GUISplitter.main(args);
		// Reaching this line means main returned instead of exiting, which fails with status 2.
		System.exit(2);
	}
}
