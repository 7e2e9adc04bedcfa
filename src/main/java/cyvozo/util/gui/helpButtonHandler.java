/*
 * Opens a fixed help page in Internet Explorer through cmd.exe's start command when the button is
 * clicked.
 */
package cyvozo.util.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

/**
 * Handler to handle click event of help button
 *
 * <br><br>
 */
public class helpButtonHandler
	implements ActionListener{


	private GUISplitter main;

	public helpButtonHandler(GUISplitter main){
		this.main = main;
	}

	public void actionPerformed(ActionEvent ev){
		try {
		// A launch failure is swallowed, so the click then does nothing visible.
		Runtime.getRuntime().exec("cmd.exe /c start iexplore http://www.moviehelp.example/crm2t.php");
		}
		catch (IOException e) {
		}

	}

	

}
