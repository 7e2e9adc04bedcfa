/*
 * Handles the Set button. A blank save path is ignored; otherwise a new thread checks that the
 * path exists and is a directory. The result goes to `setTickVisible` with code 3 for missing, 4
 * for not a directory and 5 for accepted. On success the Set button and the path field are locked
 * and `downloadDir` is recorded.
 */
package cyvozo.util.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

/**
 * The ActionListener class for the Split button.
 * This class is used internally by GUISplitter to
 * select the parent directory for file save
 */
public class SplitButtonHandler implements ActionListener {
    private GUISplitter main;

    /**
     * Creates a new instance of SplitButtonHandler
     */
    public SplitButtonHandler(GUISplitter main) {
        this.main = main;
    }
    
    /**
     * When the Split button is pressed, <code>actionPerformed</code>
     * method is called to handle the event.
     */
    public void actionPerformed(ActionEvent ev) {
        // `trim` makes whitespace-only text count as blank, so "   " starts no thread.
        if (main.getToPathText().trim().isEmpty()) {
            return;
        }
        
        new Thread(new SplitThread()).start();
    }

    class SplitThread implements Runnable {
        public void run() {
            String to=main.getToPathText();
            File f=new File(to);
            if(!f.exists()){
            	System.out.println("Not exists!");
		main.setTickVisible(3, true);
		return;
            }
            else if(!f.isDirectory()){
                System.out.println("Not a directory!");
                main.setTickVisible(4, true);
		return;
            }

            System.out.println("Save Directory: "+ to);
	    // Code 5 also hides any earlier error text, so after several tries only the tick shows.
	    main.setTickVisible(5, true);
	    main.disableSplit();
	    main.toPath.setEnabled(false);
	    main.downloadDir=to;
        }
    }
}
