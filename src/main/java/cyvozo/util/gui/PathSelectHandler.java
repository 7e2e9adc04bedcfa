/*
 * Handles the Browse button: it opens a directory-only chooser, starting from the current
 * save-path text. If the user approves, it writes the absolute path back into the frame's
 * save-path field and into `downloadDir`.
 */
package cyvozo.util.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFileChooser;

/**
 *  The ActionListener for the Browse button which displays a
 *  JFileChooser to select directory.
 *  This class is used internally by <code>GUISplitter</code>.
 *
 */
public class PathSelectHandler implements ActionListener {
	
	private GUISplitter main;
    /**
     *  Create a new PathSelectHandler
     *
     */
	public PathSelectHandler(GUISplitter main) {
		this.main = main;
	}
    
    /**
     *  <code>actionPerformed(ActionEvent)</code> is called while the
     *  Browse button is pressed.
     *  It displays a JFileChooser and then fills the text field of
     *  GUISplitter class with the directory selected by the user.
     *
     */
    public void actionPerformed(ActionEvent ev){
		JFileChooser fc = new JFileChooser(main.getToPathText());
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int ok=fc.showOpenDialog(main);
        if(ok==JFileChooser.APPROVE_OPTION){
             String filename=fc.getSelectedFile().getAbsolutePath();
             main.setToPathText(filename);
	     // This happens without the Set check, so `downloadDir` can name the chosen folder even if
	     // Set is never pressed.
	     main.downloadDir=filename;
	     System.out.println("downloadDir: " + main.downloadDir);
        }
    }
}
