/*
 * Handles the download button: a click starts a thread that fetches the file URL stored in column
 * 7 of the selected GUISplitter.list row into main.downloadDir. It records the local path in
 * main.currentSfile, which the pay handler later reads to decrypt. The file name is taken from the
 * URL and must resolve inside the download directory. The copy loop stops on reaching the reported
 * length or after repeated empty reads, then shows main.downloadTick.
 */
package cyvozo.util.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;

import javax.swing.JOptionPane;

/**
 * Handler to handle click event of download button
 *
 * <br><br>
 */
public class downButtonHandler
	implements ActionListener{

	private GUISplitter main;

	public downButtonHandler(GUISplitter main){
		this.main = main;
	}

	public void actionPerformed(ActionEvent ev){
		System.out.println("Downloading ... ");
		// A negative selectID means no row is selected; the network work runs on its own thread so
		// the click returns at once.
		if (main.selectID<0)
			return;
		(new Thread(new downloadThread())).start();
	}

	class downloadThread implements Runnable{
		public void run(){
			// A missing directory is only logged to the console, without a dialog.
			if (main.downloadDir == null || main.downloadDir.length() == 0){
				System.out.println("Download Dir has not set.");
				return;
			}
			String sUrl = (String)GUISplitter.list[main.selectID][7];

			// This changes the shared main.downloadDir, so later string concatenation forms a
			// valid path.
			if (!main.downloadDir.endsWith(File.separator)){
				main.downloadDir +=File.separator;
			}
		
			// The name is the text after the last '/', e.g. ".../clips/a.crm" gives "a.crm". A URL
			// ending in '/' gives an empty name, which resolves to the directory itself, lacks the
			// trailing separator and is rejected.
			int i = sUrl.lastIndexOf("/");
			String fileName = sUrl.substring(i+1);
			if (!isInsideDir(new File(main.downloadDir), new File(main.downloadDir, fileName))){
				System.out.println("Invalid file name: "+fileName);
				return;
			}
			fileName = main.downloadDir+fileName;
			// Recorded before the transfer, so it stays set even if the download then fails.
			main.currentSfile = fileName;
			try {
				URL url = new URL(sUrl);
				URLConnection con = url.openConnection();
				int contentLength = con.getContentLength();
				System.out.println("downloading contentLength: "+contentLength);

				if (contentLength < 0){
				//Can not get file size
					System.out.println("contentLength < 0");
					// With an unknown size, the loop can only end through the empty-read limit.
					contentLength = Integer.MAX_VALUE;
				}
				InputStream is = url.openStream();
				FileOutputStream fos = new FileOutputStream(fileName);

	            byte[] buffer = new byte[4096];
			
				int totalread = 0;

	            int read;
	            int retries = 0;
           
	            do {

	                read = is.read(buffer);
					// Math.max stops the -1 end-of-stream result from lowering the total.
					totalread += Math.max(read, 0);
				
				System.out.println("downloading "+read+"bytes ("+totalread+"/"+contentLength+")"+retries);
	                if(read > 0) {
	                    fos.write(buffer, 0, read);
	                    fos.flush();
	                    retries = 0;
	                }
	                // With a length of 10000, reads of 4096, 4096 and 1808 reach 10000 and stop
	                // here.
	                if(totalread >= contentLength) {
	                    break;
	                }
					
	                // retries counts consecutive reads of no data and resets after any data, so at
	                // end of stream with an unknown length the eleventh -1 read breaks out.
	                if (read < 2048 && retries >= 10){
	                	System.out.println("downloading gives up");
						break;
					}
	                if (read < 1) {
	                    Thread.yield();
	                    retries++;
	                }
	            } while (true);
           
				fos.close();
				is.close();

				// The tick is shown whenever the loop ends, whether or not every byte arrived.
				main.downloadTick.setVisible(true);

			} catch (MalformedURLException mue){
				mue.printStackTrace();
				showLoginError();
			} catch(UnknownHostException uhe){
				System.err.println("Network connection unavailable.");
				showNetworkError();
			} catch(IOException ioe){
				ioe.printStackTrace();
				showLoginError();
			} catch(Exception e){
				e.printStackTrace();
				showLoginError();
			}	
		}
	}

	/**
	 * A trailing separator is added to the base path so a sibling such as "/d/abc" is not matched
	 * by "/d/ab"; canonical paths resolve ".." segments, and an IOException counts as outside.
	 */
	private static boolean isInsideDir(File dir, File file){
		try {
			String base = dir.getCanonicalPath();
			if (!base.endsWith(File.separator)){
				base += File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	private void Incomplete(String warning){
		JOptionPane.showMessageDialog(null, warning, "Error", JOptionPane.WARNING_MESSAGE);
	}

	private void showLoginError(){
		JOptionPane.showMessageDialog(null, "Submission Failed", "Error", JOptionPane.ERROR_MESSAGE);
	}

	private void showNetworkError(){
		JOptionPane.showMessageDialog(null, "Submission Failed: Network connection unavailable", "Error", JOptionPane.ERROR_MESSAGE);
	}

}
