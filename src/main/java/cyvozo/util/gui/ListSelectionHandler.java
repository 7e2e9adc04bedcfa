/*
 * Links table selection to the frame. On each change from the table's selection model, it takes
 * the selected row, or the first changed index if nothing is selected. It then shows that record
 * through `setText` and stores the row in `selectID`.
 */
package cyvozo.util.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ListSelectionHandler implements ListSelectionListener{
	int selectedRow;
	private GUISplitter main; 

	@Override
	public void valueChanged(ListSelectionEvent e) {
	    // Only react to row selection changes of the table's selection model
	    if (e.getSource() == main.table.getSelectionModel()
	              && main.table.getRowSelectionAllowed()) {
	        int first = e.getFirstIndex();
		int selectedRow=main.table.getSelectedRow();
		// fall back to the changed index when nothing is selected
		if (selectedRow < 0) selectedRow=first;
		System.out.println("Row "+selectedRow);
		main.setText(selectedRow);
		main.selectID=selectedRow;
	    }
	}

	public ListSelectionHandler(GUISplitter main) {
		this.main = main;
	}
}
