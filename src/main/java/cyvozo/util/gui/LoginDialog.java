/*
 * A login dialog: it sends the typed id and password to a verification service and treats a
 * one-byte reply of '1' as success. On success it hides itself, so the blocked caller can read
 * `getResult`; Cancel ends the process. The typed values are always copied into `GUISplitter`'s
 * static fields, whatever the result. `createPassword` builds a salted MD5 string from a password.
 */
package cyvozo.util.gui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class LoginDialog extends JDialog {
    
    private Frame owner;
    private JLabel lblId;
    private JLabel lblPassword;
    private JTextField txtId;
    private JPasswordField pwdPassword;
    private JButton btnLogin;
    private JButton btnCancel;
    /**
     * Once set to true it is never reset, so `getResult` and `isVerified` both keep returning
     * true.
     */
    private boolean verified = false;
    
    public LoginDialog(Frame parent, boolean modal) {
        this(parent, "CRM Player", "CRS ID: ", 15, "Password: ", 15, modal);
    }    
    
    public LoginDialog(Frame parent, String title, String userIdLabel, String passwordLabel, boolean modal) {
        this(parent, title, userIdLabel, 15, passwordLabel, 15, modal);
    }
    
    public LoginDialog(Frame parent, String title, String userIdLabel, int userIdLength, String passwordLabel, int passwordLength, boolean modal) {
        super(parent, title, modal);
        
        this.owner = parent;
        
        Container container = getContentPane();
        container.setLayout(new BorderLayout());
        URL url=this.getClass().getResource("/resource/crmlogo.jpg");
 	setIconImage(new ImageIcon(url).getImage());
        JPanel pnlInput = new JPanel();
        GridBagConstraints constraints = new GridBagConstraints();
        GridBagLayout layout = new GridBagLayout();
        pnlInput.setLayout(layout);
        
        // One constraints object is reused for every field; `GridBagLayout` copies it on each add,
        // so changing `gridx`/`gridy` in between places the label at (0,0), the id at (1,0), the
        // password label at (0,1) and the password field at (1,1).
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(5, 10, 3, 10);
        constraints.gridx = 0;
        constraints.gridy = 0;
        lblId = new JLabel(userIdLabel);
        pnlInput.add(lblId, constraints);
        
        constraints.gridx = 1;
        txtId = new JTextField(userIdLength);
        pnlInput.add(txtId, constraints);
        
        constraints.gridx = 0;
        constraints.gridy = 1;
        lblPassword = new JLabel(passwordLabel);
        pnlInput.add(lblPassword, constraints);
        
        constraints.gridx = 1;
        pwdPassword = new JPasswordField(passwordLength);
        // Pressing Enter in the password field runs the same login step as the button.
        pwdPassword.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnLoginActionPerformed(evt);
            }    
        });
        pnlInput.add(pwdPassword, constraints);
        
        JPanel pnlButtons = new JPanel(new FlowLayout());
        
        btnLogin = new JButton("Log In");
        btnLogin.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnLoginActionPerformed(evt);
            }    
        });
        pnlButtons.add(btnLogin);
        
        btnCancel = new JButton("Cancel");
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnCancelActionPerformed(evt);
            }   
        });
        pnlButtons.add(btnCancel);
        
        container.add(pnlInput, BorderLayout.CENTER);
        container.add(pnlButtons, BorderLayout.SOUTH);
    }
    
    private void btnLoginActionPerformed(ActionEvent evt) {
     
	try {
		// Both values are URL-encoded, so characters such as & or spaces cannot break the query
		// string.
		URL verificationURL=new URL("http://www.accounts.example/userVerification.php?user="+URLEncoder.encode(txtId.getText(), "UTF-8")+"&passwd="+URLEncoder.encode(pwdPassword.getText(), "UTF-8"));
		HttpURLConnection con=(HttpURLConnection)verificationURL.openConnection();
		InputStream is=con.getInputStream();
		// The two-byte buffer lets a longer reply show up as a count of 2. Only a read that
		// returns exactly 1 byte counts: "1" verifies, while "1\n" (which can return 2) and an
		// empty body (-1) show an error.
		byte[] buf=new byte[2];
		char res;

			if(is.read(buf) != 1){
				
				System.out.println("error");
				showLoginError();
			}else{
				System.out.println((char)buf[0]);
				res=(char)buf[0];
				if(res=='1'){
				verified=true;
				}else{
				showLoginError();
				}
			}
			is.close();

	} catch (MalformedURLException mue) {
		mue.printStackTrace();
		showLoginError();
	} catch (UnknownHostException uhe) {
		System.err.println("Network connection unavailable.");
		showNetworkError();
	} catch (IOException ioe) {
		ioe.printStackTrace();
		showLoginError();
	} catch (Exception e) {
		e.printStackTrace();
		showLoginError();
	}

	// These are copied even after a failed attempt; `main` builds the frame only when the dialog
	// is verified, so only then are they read.
	GUISplitter.usrName=txtId.getText();
	GUISplitter.passWd=pwdPassword.getText();		

        // On failure the dialog stays visible and the user can try again.
        if (verified) {
            setVisible(false); 
        }        
    }
    
    private void btnCancelActionPerformed(ActionEvent evt) {
        setVisible(false);
	System.exit(0);        
    }
    
    public boolean getResult() {
                return verified;
    }
    
    private void showLoginError() {
        JOptionPane.showMessageDialog(null, "Login Failed", "Error", JOptionPane.ERROR_MESSAGE);
    }
    
    private void showNetworkError() {
        JOptionPane.showMessageDialog(null, "Login Failed: Network connection unavailable", "Error", JOptionPane.ERROR_MESSAGE);
    }

    public boolean isVerified() {
        return verified;
    }

    private String createPassword(String password)
    throws Exception {
        SecureRandom random = new SecureRandom();   // generate a random salt of 12 bytes
        byte[] salt = new byte[12];
        random.nextBytes(salt);

        MessageDigest md = MessageDigest.getInstance("MD5");
        md.update(salt);
        md.update(password.getBytes("UTF8"));       // MD5 hash of salt bytes + plain text password

        byte[] digest = md.digest();

        String result = "";     // convert to string
        for (int i=0; i<salt.length; i++) {
            result += (char)salt[i];
        }
        for (int i=0; i<digest.length; i++) {
            result += (char)digest[i];
        }
        System.out.println(result);
        return result;
    }
}
