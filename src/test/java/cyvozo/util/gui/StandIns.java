/*
 * Base for the GUI tests. Before each test class it starts StandInServer on a free loopback port
 * and routes HTTP through it as a proxy, so requests keep their full URLs. It also presets the
 * logged-in user name and password, and it stops the server after the class. The static helpers
 * post clicks to the event thread, search component trees, and poll with a 15-second limit for
 * windows, message boxes or states.
 */
package cyvozo.util.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import com.sun.net.httpserver.HttpServer;

import standin.StandInServer;

/** Starts the stand-in servers in-process for each test class; finds, clicks and closes what the player shows. */
public abstract class StandIns {
	/**
	 * Read by log(); the tests expect one line in it for each player or browser launch.
	 */
	static final Path LOG = Path.of("stand-ins.log");
	static HttpServer server;

	@BeforeClass
	public static void startStandIns() throws IOException {
		server = StandInServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		GUISplitter.usrName = "alice";
		GUISplitter.passWd = "wonder&land"; // its &, like any typed character, must reach the servers as typed
	}

	@AfterClass
	public static void stopStandIns() {
		server.stop(0);
	}

	/** The main window, as a logged-in alice sees it. */
	static GUISplitter openMainWindow() throws Exception {
		// The one-element array lets the lambda hand back the window created on the event thread.
		GUISplitter[] main = new GUISplitter[1];
		SwingUtilities.invokeAndWait(() -> {
			main[0] = new GUISplitter();
			main[0].setVisible(true);
		});
		return main[0];
	}

	/** Selects the video and sets the download folder the way a user types it. */
	static void selectAndSetFolder(GUISplitter main, int row, File folder) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			main.table.setRowSelectionInterval(row, row);
			main.setToPathText(folder.getPath());
		});
		click(main.splitButton);
		waitFor(main.setTick::isVisible);
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The condition is checked first, so one already true returns at once; otherwise it is
		// polled every 50 ms and fails with an AssertionError after about 15 seconds.
		for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); Thread.sleep(50)) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
		}
	}

	/**
	 * Depth-first in component order: a match is returned before its own children are searched,
	 * and null means none was found.
	 */
	static <T extends Component> T find(Container in, Class<T> type, Predicate<T> which) {
		for (Component c : in.getComponents()) {
			if (type.isInstance(c) && which.test(type.cast(c)))
				return type.cast(c);
			T found = c instanceof Container ? find((Container) c, type, which) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	/** Waits until a window shows a component of this type, and returns it. */
	static <T extends Component> T showing(Class<T> type) throws InterruptedException {
		Object[] found = new Object[1];
		waitFor(() -> {
			for (Window w : Window.getWindows()) {
				// Only showing windows count. A window of the wanted type is returned whole;
				// otherwise the result is the first showing component of that type inside it.
				if (w.isShowing())
					found[0] = type.isInstance(w) ? w : find(w, type, Component::isShowing);
				if (found[0] != null)
					return true;
			}
			return false;
		});
		return type.cast(found[0]);
	}

	/** Waits for a message box, closes it, and returns its message. */
	static String closeMessage() throws Exception {
		JOptionPane pane = showing(JOptionPane.class);
		// Setting the value closes the message dialog and unblocks the code that showed it.
		SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
		return (String) pane.getMessage();
	}

	/** Clicks without waiting: the click may open a modal dialog. */
	static void click(AbstractButton button) {
		SwingUtilities.invokeLater(button::doClick);
	}

	static String log() {
		try {
			return Files.readString(LOG);
		} catch (IOException noLogYet) {
			return "";
		}
	}
}
