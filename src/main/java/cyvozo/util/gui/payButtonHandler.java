/*
 * Handles the pay button: a click starts PayThread, which starts MicropayThread to post the user,
 * password and the selected row's userID and price to a payment server. An exact "Successful"
 * reply reloads account info, rewrites the balance labels and decrypts the downloaded .crm file.
 * The key comes from column 9 of the selected row, and the output goes to the same path without
 * its extension. It relies on main.currentSfile set by the download handler. It stores the result
 * in main.currentDfile, which the submit handler's player launch opens.
 */
package cyvozo.util.gui;

import code.md5.pbe;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

import javax.crypto.SecretKey;
import javax.swing.JOptionPane;

/**
 * Handler to handle click event of pay button
 *
 * <br><br>
 */
public class payButtonHandler
	implements ActionListener{

	private GUISplitter main;

	public payButtonHandler(GUISplitter main){
		this.main = main;
	}

	public void actionPerformed(ActionEvent ev){
		// A click creates two threads in turn, PayThread and then MicropayThread, and the event
		// thread returns immediately.
		System.out.println("Paying ... ");
		(new Thread(new PayThread())).start();
	}


	class PayThread implements Runnable{
		
		public void run(){
			payment();
		}

		private void payment(){
			(new Thread(new MicropayThread())).start();
		}

		

		/**
		 * Returns false without decrypting when no file was downloaded or the name lacks ".crm".
		 * "C:\dl\a.crm" becomes "C:\dl\a", and currentDfile is set before decryption, so it holds
		 * that name even if decryption throws.
		 */
		private boolean decode() throws Exception{
			String keyCode = (String)GUISplitter.list[main.selectID][9];
			if (main.currentSfile == null)
				return false;
			if (!main.currentSfile.endsWith(".crm")){
				System.out.println("Not correct crm file.");
				return false;
			}
			File sfile = new File(main.currentSfile);
			int i = main.currentSfile.lastIndexOf(".");
			String newfilename =  main.currentSfile.substring(0,i);
			main.currentDfile = newfilename;
			File dfile = new File(newfilename);
			System.out.println("Secret File: "+main.currentSfile);

			SecretKey key = pbe.generateKey(keyCode);
    		pbe.decryptFile(key, sfile, dfile);
			System.out.println("Decoded File: "+main.currentDfile);
			return true;
		}

		private void playvideo(){
		}
		
		
		
		class MicropayThread implements Runnable{
			public void run(){
				String usrID = (String)GUISplitter.list[main.selectID][2];
				String price = (String)GUISplitter.list[main.selectID][8];
				String paytype = "gold";

				String user = GUISplitter.usrName;
		
				String pwd = GUISplitter.passWd;

				String urlcmd="http://www.micropay.example/micropay/micropay1.php";
				String sqlcmd="";

				// Same leading-'&' form body as the submit handler; paytype and productlink are
				// appended without encoding.
				sqlcmd += "&userID="+URLEncoder.encode(usrID, StandardCharsets.UTF_8);
				sqlcmd += "&user="+URLEncoder.encode(user, StandardCharsets.UTF_8);
				sqlcmd += "&passwd="+URLEncoder.encode(pwd, StandardCharsets.UTF_8);
				sqlcmd += "&price="+URLEncoder.encode(price, StandardCharsets.UTF_8);
				sqlcmd += "&paytype="+paytype;
				sqlcmd += "&productlink=http://www.google.com";
				try{
					URL submitURL = new URL(urlcmd);
				
					HttpURLConnection con1 = (HttpURLConnection) submitURL.openConnection();
					con1.setRequestMethod("POST");
					con1.setDoInput(true);
					con1.setDoOutput(true);

					DataOutputStream wr = new DataOutputStream(con1.getOutputStream());
					wr.writeBytes(sqlcmd);
					wr.flush();
					wr.close();
					
					InputStream is = con1.getInputStream();	
					BufferedReader br = new BufferedReader(new InputStreamReader(is));
					String recv = br.readLine();
					System.out.println(recv);
					// Only the first reply line is compared; an empty reply makes recv null, and
					// the NullPointerException lands in the final catch as a "Submission Failed"
					// dialog.
					if(!recv.equals("Successful")){
						System.out.println("error");
						showLoginError();
						return;
					}else{
						main.loadInfo();

						// The labels are hidden while their text changes to the static balances
						// refreshed by loadInfo, then shown again.
						main.accountLabel.setVisible(false);
						main.goldLabel.setVisible(false);
						main.silverLabel.setVisible(false);
						main.accountLabel.setText("Account:"+GUISplitter.bal);
						main.goldLabel.setText("Gold:"+ GUISplitter.gbal);
						main.silverLabel.setText("Silver:"+ GUISplitter.sbal);
						main.accountLabel.setVisible(true);
						main.goldLabel.setVisible(true);
						main.silverLabel.setVisible(true);
						try {
							// A decryption failure is only printed; payTick is still shown and no
							// dialog appears.
							decode();
						} catch (Exception e1) {
							e1.printStackTrace();
						}
							
						main.payTick.setVisible(true);
						playvideo();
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
