/*
 * Tests the pay step after a video has been downloaded into a temporary folder before each test.
 * While the billing side answers unpaid, paying shows a failure and decodes nothing. Once it
 * accepts, paying lowers the gold balance and writes the decrypted video, which the next press
 * then hands to the player. The log file is deleted first so each test sees only its own lines.
 */
package cyvozo.util.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.StandInServer;

public class payButtonHandlerTest extends StandIns {
	GUISplitter main;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Opens the main window and downloads Mountain Rail (2 grams of gold) into a set folder. */
	@Before
	public void download() throws Exception {
		Files.deleteIfExists(LOG);
		main = openMainWindow();
		selectAndSetFolder(main, 1, tmp.getRoot());
		click(main.downButton);
		waitFor(main.downloadTick::isVisible);
	}

	@After
	public void close() {
		// Payments are refused again, so later tests start from the unpaid state.
		StandInServer.setAcceptPayments(false);
		main.dispose();
	}

	@Test
	public void payUnpaidShowsSubmissionFailedAndDecodesNothing() throws Exception {
		click(main.payButton);
		assertEquals("Submission Failed", closeMessage());
		assertNull(main.currentDfile);
		assertFalse(main.payTick.isVisible());
	}

	@Test
	public void paidPayReloadsBalancesAndDecodesWhatPlayThenPlays() throws Exception {
		click(main.submitButton);
		StandInServer.setAcceptPayments(true);
		click(main.payButton);
		waitFor(main.payTick::isVisible);
		// 10 gold before, less the 2-gram charge, leaves 8.
		assertEquals("Gold:8", main.goldLabel.getText());
		File decoded = new File(tmp.getRoot(), "rail.wmv");
		assertArrayEquals(Files.readAllBytes(Path.of("stubs/data/videos/rail.wmv")), Files.readAllBytes(decoded.toPath()));

		click(main.submitButton);
		// The log is complete once its line ends with a newline.
		waitFor(() -> log().endsWith("\n"));
		assertEquals("player plays " + decoded + " (" + decoded.length() + " bytes)\n", log());
	}

	@Test
	public void helpOpensTheHelpPage() throws Exception {
		click(main.helpButton);
		waitFor(() -> log().endsWith("\n"));
		assertEquals("browser opens http://www.moviehelp.example/crm2t.php\n", log());
	}
}
