/*
 * Handles the submit button for a GUISplitter window: a click launches a fixed external media
 * player on the window's decoded video file. The inner SubmitThread checks the video URL and
 * charge fields in turn and marks ticks 3 and 4 valid or invalid. It then posts author, location,
 * charge and Splitter.passwd as a form body to a fixed server address. A one-character reply of
 * '1' disables the submit button and shows tick 6.
 */
package cyvozo.util.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

import javax.swing.JOptionPane;

import cyvozo.util.Splitter;

/**
 * Handler to handle click event of submit button
 *
 * <br><br>
 */
public class SubmitButtonHandler
	implements ActionListener{

	/**
	 * Shared GUISplitter window that supplies the form values and receives tick and submit-button
	 * updates.
	 */
	private GUISplitter main;

	public SubmitButtonHandler(GUISplitter main){
		this.main = main;
	}

	/**
	 * Returns silently when no decoded file exists; the array form of exec passes the player path
	 * and file name as single arguments even when they contain spaces, and a launch failure is
	 * only printed.
	 */
	public void actionPerformed(ActionEvent ev){
		String playerPath="C:\\Program Files\\Windows Media Player\\wmplayer.exe";
		if (main.currentDfile == null)
			return;
		try {
			Runtime.getRuntime().exec(new String[]{playerPath, main.currentDfile});
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	class SubmitThread implements Runnable{
		public void run(){
			String location = main.getURL();
			String charge = main.getCharge();
			
			String author = GUISplitter.usrName;
			String passwd = Splitter.passwd;
			// A null Splitter.passwd is checked before any field, so no tick changes in that case.
			if (passwd==null){
				Incomplete("Please transform video to CRM format first.");
				return;
			}
			
			if(location.trim().length() < 3 || !(location.trim().startsWith("http://"))){
				Incomplete("Please complete correct URL of video.");
				main.setTickVisible(3, false);
				return;
			}
			main.setTickVisible(3, true);
			
			if(charge.trim().length() < 1){
				Incomplete("Please complete correct charge of video.");
				main.setTickVisible(4, false);
				return;
			}
			try {
				// Checked only as a number: "2.5" or "1e3" pass and "abc" falls to the catch; the
				// raw text is what gets posted.
				Float.parseFloat(charge.trim());
			} catch (NumberFormatException err) {
				Incomplete("Please complete correct charge of video.");
				main.setTickVisible(4, false);
				return;
			}
			main.setTickVisible(4, true);
			
			
			
			System.out.println(location);
			System.out.println(charge);
			
			String urlcmd="http://www.videoportal.example/addvideo.php";
			String sqlcmd="";

			
			// Each value is URL-encoded as UTF-8 and the body starts with a leading '&', e.g.
			// "&author=bob&location=http%3A%2F%2F...".
			sqlcmd += "&author="+URLEncoder.encode(author, StandardCharsets.UTF_8);
			sqlcmd += "&location="+URLEncoder.encode(location, StandardCharsets.UTF_8);
			sqlcmd += "&charge="+URLEncoder.encode(charge, StandardCharsets.UTF_8);
			sqlcmd += "&class="+URLEncoder.encode(passwd, StandardCharsets.UTF_8);
			try{
				URL submitURL = new URL(urlcmd);
				
				HttpURLConnection con1 = (HttpURLConnection) submitURL.openConnection();
				con1.setRequestMethod("POST");
				con1.setDoInput(true);
				con1.setDoOutput(true);

				// writeBytes keeps only the low byte of each char, which is enough because the
				// encoded body is plain ASCII; closing the stream finishes the request before the
				// reply is read.
				DataOutputStream wr = new DataOutputStream(con1.getOutputStream());
				wr.writeBytes(sqlcmd);
				wr.flush();
				wr.close();
				InputStream is = con1.getInputStream();			
				// A two-byte buffer lets a longer reply show up as a count of 2, which fails like
				// an empty reply (-1); only the exact reply "1" reaches the success branch.
				byte[] buf = new byte[2];
				// the server answers with a single character, '1' meaning success
				if (is.read(buf)!=1) {
					System.out.println("error");
					showLoginError();
					return;
				}else{
					System.out.println((char)buf[0]);
					char res = (char)buf[0];
					if(res=='1'){
						main.disableSubmit();
						main.setTickVisible(6, true);
					}else{
						showLoginError();
						return;
					}
				}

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
