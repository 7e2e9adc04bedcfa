/*
 * Drives a freshly opened, logged-in main window, disposed after each test, against the
 * StandInServer data. The tests read its fields directly and act through the StandIns helpers.
 * They cover the welcome text, table and balances, the details of a selected row, setting the
 * download folder by browsing or typing, and downloading only once a folder is set.
 */
package cyvozo.util.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GUISplitterTest extends StandIns {
	GUISplitter main;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void open() throws Exception {
		main = openMainWindow();
	}

	@After
	public void close() {
		main.dispose();
	}

	/**
	 * Drawing the icon at (-100,-100) into a 1x1 image copies just its pixel (100,100), which is
	 * compared with the same pixel of the poster file; a summed RGB difference below 24 allows
	 * small colour shifts.
	 */
	private void assertPosterShown(String poster) throws Exception {
		// The component at (640,150) of the content pane must be the poster label, or the cast
		// fails.
		JLabel shown = (JLabel) main.contentPane.getComponentAt(640, 150);
		BufferedImage pixel = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
		pixel.getGraphics().drawImage(((ImageIcon) shown.getIcon()).getImage(), -100, -100, null);
		Color want = new Color(ImageIO.read(new File("stubs/data/images/" + poster)).getRGB(100, 100));
		Color got = new Color(pixel.getRGB(0, 0));
		assertTrue(poster + " not shown: " + got, Math.abs(want.getRed() - got.getRed()) + Math.abs(want.getGreen() - got.getGreen())
				+ Math.abs(want.getBlue() - got.getBlue()) < 24);
	}

	@Test
	public void showsWelcomeCatalogueBalancesAndPoster() throws Exception {
		assertNotNull(find(main, JLabel.class, l -> "Welcome, alice@accounts.example !".equals(l.getText())));
		assertEquals("Harbour Lights", main.table.getValueAt(0, 0));
		assertEquals("studio2", main.table.getValueAt(1, 1));
		assertEquals("2026-11-05", main.table.getValueAt(2, 2));
		// A fourth row exists but holds no title.
		assertNull(main.table.getValueAt(3, 0));
		assertEquals("Account:120.00", main.accountLabel.getText());
		assertEquals("Gold:10", main.goldLabel.getText());
		assertEquals("Silver:25", main.silverLabel.getText());
		assertPosterShown("poster1.jpg");
	}

	@Test
	public void selectingAVideoShowsItsDetailsAndItsOwnPoster() throws Exception {
		// invokeAndWait returns only after the selection listeners have run on the event thread,
		// so the labels can be read at once.
		SwingUtilities.invokeAndWait(() -> main.table.setRowSelectionInterval(1, 1));
		assertEquals("Title: Mountain Rail", main.titleLabel.getText());
		assertEquals("Author: studio2", main.authorLabel.getText());
		assertEquals("Time: 2026-10-20", main.timeLabel.getText());
		assertEquals("Charge: 2 grams (Gold)", main.chargeLabel.getText());
		assertEquals("   The slow train over the pass in winter.", main.descriptionText.getText());
		assertPosterShown("poster3.jpg");
	}

	@Test
	public void browseSetsTheDownloadFolder() throws Exception {
		click(main.tBrowseButton);
		// click only posts the press, because the modal chooser would block; showing then waits
		// for the chooser to appear.
		JFileChooser chooser = showing(JFileChooser.class);
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(tmp.getRoot());
			chooser.approveSelection();
		});
		// The folder may be stored only after the modal chooser returns, so the test polls for it.
		waitFor(() -> main.downloadDir != null);
		assertEquals(tmp.getRoot().getAbsolutePath(), main.downloadDir);
		assertEquals(tmp.getRoot().getAbsolutePath(), main.getToPathText());
	}

	@Test
	public void setChecksTheTypedFolderAndMakesItTheDownloadFolder() throws Exception {
		// A missing path, then a plain file: each must be refused with its own message, leaving
		// Set enabled and no download folder.
		main.setToPathText(new File(tmp.getRoot(), "missing").getPath());
		click(main.splitButton);
		waitFor(() -> main.statusLabel.isVisible() && main.statusLabel.getText().equals("Not Exist!"));
		main.setToPathText(tmp.newFile("video.wmv").getPath());
		click(main.splitButton);
		waitFor(() -> main.statusLabel.getText().equals("Not a Directory!"));
		assertTrue(main.splitButton.isEnabled());
		assertNull(main.downloadDir);

		// Once a real folder is accepted, the status hides and both Set and the path field are
		// disabled.
		selectAndSetFolder(main, 0, tmp.getRoot());
		assertFalse(main.statusLabel.isVisible());
		assertFalse(main.splitButton.isEnabled());
		assertFalse(main.toPath.isEnabled());
		assertEquals(tmp.getRoot().getPath(), main.downloadDir);
	}

	@Test
	public void downloadSavesTheSelectedVideoOnlyIntoASetFolder() throws Exception {
		SwingUtilities.invokeAndWait(() -> main.table.setRowSelectionInterval(0, 0));
		click(main.downButton);
		// With no folder nothing should change, so there is no state to wait for; the fixed pause
		// gives a wrongly started download time to show.
		Thread.sleep(500);
		assertNull(main.currentSfile);
		assertFalse(main.downloadTick.isVisible());

		selectAndSetFolder(main, 0, tmp.getRoot());
		click(main.downButton);
		waitFor(main.downloadTick::isVisible);
		// The saved file must match, byte for byte, what the server sends for that .crm URL, so
		// the download stores it still encrypted.
		byte[] sent = new URL("http://www.videoserver.example/videos/harbour.wmv.crm").openStream().readAllBytes();
		assertArrayEquals(sent, Files.readAllBytes(new File(tmp.getRoot(), "harbour.wmv.crm").toPath()));
	}
}
