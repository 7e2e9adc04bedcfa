/*
 * Builds the player's main window and fills it from two line-based HTTP replies. `main` shows a
 * modal `LoginDialog` and builds this frame only if the dialog reports success. `construct` first
 * loads the video listing into the shared static `list` through `loadtodata`, then loads the
 * balances through `loadInfo`, and only then builds the labels and the table that show them. The
 * handler classes get this frame and call back into `setText`, `setTickVisible`, the path getters
 * and setters, and the enable/disable methods. They share state through `selectID` and
 * `downloadDir`.
 */
package cyvozo.util.gui;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.plaf.metal.MetalLookAndFeel;

import cyvozo.util.ProgressEvent;
import cyvozo.util.ProgressListener;

/** 
 * (GUISplitter.java)
 * Graphical UI for the player
 */

public class GUISplitter extends JFrame implements ProgressListener
{
	JTextField fromFile;
	JTextField toPath;
	JTextField ssize;
	JTextField TitleField = null;
	JTextField LocationField;
	JTextField ChargeField;
	JTextArea  DescField;
	JLabel titleLabel;
	JLabel authorLabel;
	JLabel timeLabel;
	JLabel chargeLabel;
	JLabel descriptionLabel;
	JLabel descriptionText;
	JLabel statusLabel;
	JLabel accountLabel;
	JLabel goldLabel;
	JLabel silverLabel;
	JLabel setTick;
	JLabel downloadTick;
	JLabel payTick;
	JButton downButton;
	JButton payButton;
	JButton tBrowseButton;
	JButton splitButton;
	JButton submitButton;
	JButton helpButton;
	JProgressBar progressAll;
	JProgressBar progressFile;
	JTable table;

	URL posterurl;
	Icon postericon;
	JLabel posterlabel;

	Container contentPane;

	/**
	 * Holds -1 until a table row is chosen; `ListSelectionHandler` then stores the row index here.
	 */
	int selectID=-1;
	/**
	 * Written both by the Browse handler and by a successful Set.
	 */
	String downloadDir;
	String currentSfile;
	String currentDfile;

	/**
	 * These three balance fields are filled by `loadInfo` and stay null if its request fails, so
	 * the labels then read "Account:null" and so on.
	 */
	public static String bal; //account balance
	public static String gbal;//gold balance
	public static String sbal;//silver balance
	/**
	 * Holds one record per row, at most 50; records beyond that are ignored. `loadtodata` fills
	 * slots 0 to 10 of each row, and `setText` reads 1 title, 2 author, 4 time, 6 poster URL, 8
	 * charge and 10 description.
	 */
	public static Object [][] list=new Object[50][12];
	private static Frame  topFrame = null;
	/**
	 * Set by `LoginDialog` before this frame is built; `construct` and `loadInfo` read `usrName`.
	 */
	public static String usrName;
	public static String passWd;

	public GUISplitter()
	{
		super("CRM Player -- http://www.videoshop.example");
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		construct();
	}

	protected void construct()
	{
		Icon smalltickicon=null;
		Icon tickicon=null;
		Icon bgicon=null;
		//load images
		URL logourl=this.getClass().getResource("/resource/crmlogo.jpg");
		URL smalltickurl=this.getClass().getResource("/resource/tick1.jpg");
		URL tickurl=this.getClass().getResource("/resource/tick.jpg");
		URL bgurl=this.getClass().getResource("/resource/sun1.png");

		// `posterlabel` starts with a fixed poster, and `setText` later swaps only its icon.
		try{
			posterurl=new URL("http://www.videoshop.example/images/poster1.jpg");
			postericon=new ImageIcon(posterurl);
			posterlabel=new JLabel(postericon);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		posterlabel.setBounds(535,5,213,313);

		if (logourl!=null) this.setIconImage(new ImageIcon(logourl).getImage());
		if (smalltickurl!=null) smalltickicon=new ImageIcon(smalltickurl);
		if (tickurl!=null) tickicon=new ImageIcon(tickurl);
		if (bgurl!=null) bgicon=new ImageIcon(bgurl);

		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();

		contentPane = this.getContentPane();
		// With no layout manager, a component shows only where its `setBounds` places it.
		contentPane.setLayout(null);
		
	 	setSize(760, 450);
		// Halving through `>> 1` uses the offsets 400 and 180, not the frame size; on a 1920x1080
		// screen this gives x=760 and y=450.
		setLocation((dim.width - 400) >> 1 ,
			(dim.height - 180) >> 1
		);

		if (posterlabel!=null)
			contentPane.add(posterlabel);

		JLabel bg=new JLabel(bgicon);
		bg.setBounds(0,0,760,450);

		statusLabel = new JLabel("Passwd: ");
		statusLabel.setBounds(390, 135, 200, 20);
		contentPane.add(statusLabel);
		// Stays hidden until `setTickVisible` reports a bad save path.
		statusLabel.setVisible(false);

		titleLabel = new JLabel("Title");
		titleLabel.setBounds(390, 180, 200, 20);
		contentPane.add(titleLabel);
		titleLabel.setVisible(true);

		authorLabel = new JLabel("Author");
		authorLabel.setBounds(390, 195, 200, 20);
		contentPane.add(authorLabel);
		authorLabel.setVisible(true);

		timeLabel = new JLabel("Time");
		timeLabel.setBounds(390, 210, 200, 20);
		contentPane.add(timeLabel);
		timeLabel.setVisible(true);

		chargeLabel = new JLabel("Charge");
		chargeLabel.setBounds(390, 225, 200, 20);
		contentPane.add(chargeLabel);
		chargeLabel.setVisible(true);

		descriptionLabel = new JLabel("Description:");
		descriptionLabel.setBounds(390, 240, 200, 20);
		contentPane.add(descriptionLabel);
		descriptionLabel.setVisible(true);

		descriptionText = new JLabel("   ");
		descriptionText.setBounds(390, 250, 200, 20);
		contentPane.add(descriptionText);
		descriptionText.setVisible(true);

		setTick = new JLabel(tickicon);
		setTick.setBounds(430, 100, 120, 60);
		contentPane.add(setTick);
		setTick.setVisible(false);

		downloadTick = new JLabel(smalltickicon);
		downloadTick.setBounds(415,350,20,20);
		contentPane.add(downloadTick);
		downloadTick.setVisible(false);

		payTick = new JLabel(smalltickicon);
		payTick.setBounds(515,350,20,20);
		contentPane.add(payTick);
		payTick.setVisible(false);

		String[] columnName = {"Name", "Provider", "Date"};

		// Has as many rows as `list`; rows the listing does not reach stay null and show as empty
		// cells.
		Object [][] data=new Object[list.length][3];

		loadtodata(data);

		// Must run before the balance labels are built, because their text is joined once here and
		// is not refreshed later.
		loadInfo();
		accountLabel =new JLabel("Account:"+bal);
		accountLabel.setBounds(340,30, 200, 20);
		accountLabel.setForeground(Color.white);
		contentPane.add(accountLabel);
		accountLabel.setVisible(true);
	
		goldLabel =new JLabel("Gold:"+gbal);
		goldLabel.setBounds(340,45, 200, 20);
		goldLabel.setForeground(Color.white);
		contentPane.add(goldLabel);
		goldLabel.setVisible(true);

		silverLabel =new JLabel("Silver:"+sbal);
		silverLabel.setBounds(340,60, 200, 20);
		silverLabel.setForeground(Color.white);
		contentPane.add(silverLabel);
		silverLabel.setVisible(true);
	
		table = new JTable(data, columnName);

		table.setPreferredScrollableViewportSize(new Dimension(350,210));

		table.setFillsViewportHeight(true);

	   //Create the scroll pane and add the table to it. 
	    JScrollPane scrollPane = new JScrollPane(table);
	    scrollPane.setBounds(10,195, 350,210 );
	     
		contentPane.add(scrollPane);

	    ListSelectionHandler selectListener=new ListSelectionHandler(this);
	    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	    table.setSurrendersFocusOnKeystroke(true);  
	    table.setRowSelectionAllowed(true);
	    // `setCellSelectionEnabled(true)` also allows column selection, so the next line has to
	    // follow it to turn column selection back off and leave selection by whole rows.
	    table.setCellSelectionEnabled(true);
	    table.setColumnSelectionAllowed(false);   
                
      	    table.getSelectionModel().addListSelectionListener(selectListener);

		JLabel weltxt=new JLabel("Welcome, "+usrName+"@accounts.example !");
		weltxt.setBounds(320,15,480,20);
		contentPane.add(weltxt);

		JLabel path=new JLabel("Path to save");
		path.setBounds(10, 105, 80, 20);
		contentPane.add(path);

		toPath = new JTextField(30);
		toPath.setBounds(100,105,205, 20);
		contentPane.add(toPath);

		tBrowseButton=new JButton("Browse");
		tBrowseButton.addActionListener(new PathSelectHandler(this));
		tBrowseButton.setBounds(320, 105, 80, 20);
		contentPane.add(tBrowseButton);

		splitButton = new JButton("Set");
		splitButton.addActionListener(new SplitButtonHandler(this));
		
		splitButton.setBounds(150, 135, 100, 25);
		contentPane.add(splitButton);

		helpButton=new JButton("Help");
		helpButton.addActionListener(new helpButtonHandler(this));
		helpButton.setBounds(660,375,70,25);
		contentPane.add(helpButton);

		JLabel hline=new JLabel("----------------------------------------------------------------------------------------------------------------------------------------");
		hline.setBounds(10, 165, 600, 10);
		contentPane.add(hline);

		JLabel seg2=new JLabel("Video Information:");
		seg2.setBounds(10, 175, 100, 20);
		seg2.setFont(this.getFont());
		contentPane.add(seg2);

		downButton=new JButton("Download");
		downButton.addActionListener(new downButtonHandler(this));
		downButton.setBounds(390, 375, 85,25);
		contentPane.add(downButton);

		payButton=new JButton("Pay");
		payButton.addActionListener(new payButtonHandler(this));
		payButton.setBounds(490, 375, 70, 25);
		contentPane.add(payButton);

		JLabel location = new JLabel("UsrName:");
		location.setBounds(390, 315, 70, 20);
		LocationField = new JTextField("", 30);
		LocationField.setBounds(450,315, 100, 20);

		JLabel charge = new JLabel("Passwd:");
		charge.setBounds(390, 345, 70, 20);
		ChargeField = new JTextField(30);
		ChargeField.setBounds(450,345, 100, 20);

		submitButton=new JButton("Play");
		submitButton.addActionListener(new SubmitButtonHandler(this));
		submitButton.setBounds(575, 375, 70, 25);
		contentPane.add(submitButton);

		// Added last: in a null-layout container, later children are painted beneath earlier ones,
		// so this keeps the background behind everything else.
		contentPane.add(bg);

		setResizable(false);

	}

	/**
	 * Reads the listing as blocks of 11 lines, one block per record, into `list`. Columns 1, 2 and
	 * 4 go into the table's `data`. Example: a 23-line body fills records 0 and 1; record 2 gets
	 * only its first line, and its table cells stay null. Errors are only printed, and rows read
	 * before the failure are kept.
	 */
	private void loadtodata( Object[][] data) {
	
		String urlcmd="http://www.videoserver.example/listv.php";

		HttpURLConnection connection;
		InputStream is;
		BufferedReader br;

		try {
			URL requestUrl = new URL(urlcmd);
	    		connection = (HttpURLConnection) requestUrl.openConnection();
			
			connection.setRequestMethod("GET");
			connection.setDoInput(true);
			connection.setDoOutput(true);
			
			is = connection.getInputStream();
			
			System.out.println(urlcmd);
			
			br=new BufferedReader(new InputStreamReader(is));
			int i=0,j=0;

			// Peeking through `hasMoreLines` stops the loop exactly at the end of the body, so no
			// all-null record is started once the body is used up.
			while(i<list.length && hasMoreLines(br)){
				for (j=0; j<11; j++){
					list[i][j]=br.readLine();
					System.out.print(list[i][j]+": ");
				}
				System.out.println();
				data[i][0]=list[i][1];
				data[i][1]=list[i][2];
				data[i][2]=list[i][4];
				i++;
			}

			is.close();
		} catch (MalformedURLException mue) {
			mue.printStackTrace();
		} catch (UnknownHostException uhe) {
			System.err.println("Network connection unavailable.");
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}


	}

	public void loadInfo () {
		// little communication with server
		String urlcmd="http://www.videoserver.example/getaccount.php?";
		HttpURLConnection connection;
		InputStream is;
		BufferedReader br;

		urlcmd +="id="+usrName;
		System.out.println(urlcmd);
		try {
			URL requestUrl = new URL(urlcmd);
	    		connection = (HttpURLConnection) requestUrl.openConnection();
			
			connection.setRequestMethod("GET");
			connection.setDoInput(true);
			connection.setDoOutput(true);
			
			is = connection.getInputStream();
			
			System.out.println(urlcmd);
			
			br=new BufferedReader(new InputStreamReader(is));
			while(hasMoreLines(br)){
				bal=br.readLine();
				gbal=br.readLine();
				sbal=br.readLine();
			}
			System.out.println("AUD: "+bal+", Gold: "+gbal+", Silver: "+sbal);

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
	}

	// waits until the next line has arrived, or the body has ended
	private static boolean hasMoreLines(BufferedReader br) throws IOException {
		// A read-ahead limit of 1 is enough, because only one character is read before `reset`
		// restores the position.
		br.mark(1);
		boolean more = br.read() >= 0;
		br.reset();
		return more;
	}

	/**
	 * Code 5 hides any earlier path error and shows the large tick. Codes 3 and 4 reuse
	 * `statusLabel` with their own message. Code 1 does nothing, and any other code toggles
	 * `accountLabel`.
	 */
	public void setTickVisible(int num, boolean vis) {
		// Utility method to set status label/tick visibility
		// (used by SplitButtonHandler to indicate result)
		switch(num) {
			case 5:
					statusLabel.setVisible(false);
					setTick.setVisible(vis);
					break;
			case 3:
					statusLabel.setText("Not Exist!");
					statusLabel.setVisible(vis);
					break;
			case 4:
					statusLabel.setText("Not a Directory!");
					statusLabel.setVisible(vis);
					break;
			case 1:
				break;
			default:
					accountLabel.setVisible(vis);
					break;
		}
	}

	/**
	 * `num` indexes `list` directly, which works because `loadtodata` fills table row i and `list`
	 * row i together. If the poster entry is null or is not a valid URL, the exception is printed
	 * and the previous poster stays.
	 */
	public void setText(int num){
		
		System.out.println("num = "+num);
		titleLabel.setText("Title: "+list[num][1]);
		authorLabel.setText("Author: "+list[num][2]);
		timeLabel.setText("Time: "+list[num][4]);
		chargeLabel.setText("Charge: "+list[num][8]+" grams (Gold)");
		descriptionText.setText("   "+list[num][10]);
		try{
			String posterloc=(String)(list[num][6]);
			posterurl=new URL(posterloc);
			System.out.println(posterurl);
			postericon=new ImageIcon(posterurl);
			posterlabel.setIcon(postericon);
		}catch(Exception e){
			e.printStackTrace();
		}

		validate();
	}


	public void setFromFileText(String label) {
		fromFile.setText(label);
		validate();
	}

	public void setToPathText(String label) {
		toPath.setText(label);
		validate();
	}

	public String getFromFileText() {
		return fromFile.getText();
	}

	/**
	 * Used as the chooser's starting folder and as the path that the Set handler checks.
	 */
	public String getToPathText() {
		return toPath.getText();
	}

	/**
	 * Returns the text of `LocationField`, the field labelled "UsrName:".
	 */
	public String getURL() {
		return LocationField.getText();
	}
	public String getCharge() {
		return ChargeField.getText();
	}

	/**
	 * Called after a path is accepted; `enableSplit` turns the button back on when
	 * `progressFinished` is called.
	 */
	public void disableSplit() {
		splitButton.setEnabled(false);
		System.out.println("Set disabled");
	}

	public void disableSubmit() {
		submitButton.setEnabled(false);
		System.out.println("Submit disabled");
	}

	public void enableSplit() {
		splitButton.setEnabled(true);
		System.out.println("Set enabled");
	}

	/**
	 * The event's maximum becomes `progressAll`'s maximum, so later `progressRunning` values are
	 * measured against it.
	 */
	public void progressStarted(ProgressEvent event) {
		progressAll.setMaximum(event.getMaxValue());
	}

	public void progressRunning(ProgressEvent event) {
		progressAll.setValue(event.getValue());
	}

	public void progressFinished(ProgressEvent event) {
		enableSplit();
	}
	
	private void showLoginError() {
        JOptionPane.showMessageDialog(null, "Submission Failed", "Error", JOptionPane.ERROR_MESSAGE);
    }
    
    private void showNetworkError() {
        JOptionPane.showMessageDialog(null, "Submission Failed: Network connection unavailable", "Error", JOptionPane.ERROR_MESSAGE);
    }

	/**
	 * Sets the Metal theme before any component is created. The dialog is modal, so
	 * `setVisible(true)` blocks until it is hidden, and only then is `getResult` checked.
	 * `Math.max` keeps the dialog's corner on screen when the dialog is larger than the screen.
	 */
	public static void main(String[] args)
	{
           //Set metal look and feel.
           MetalLookAndFeel.setCurrentTheme(new MyMetalTheme());
	   
           LoginDialog ld=new LoginDialog(topFrame, true);
           ld.setResizable(false);
           ld.pack();
           Dimension screenSize =
		Toolkit.getDefaultToolkit().getScreenSize();
           Dimension windowSize = ld.getSize();
           ld.setLocation(
		Math.max(0, (screenSize.width - windowSize.width) / 2),
		Math.max(0, (screenSize.height - windowSize.height) / 2));
           ld.setVisible(true);

	   if(ld.getResult()){
	          GUISplitter mainF = new GUISplitter();
           	  mainF.setVisible(true);
		}
	}
}
