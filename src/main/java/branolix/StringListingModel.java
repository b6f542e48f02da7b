package branolix;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * Read-only single-column table model over the data list.
 */
class StringListingModel extends AbstractTableModel {

    ArrayList data = new ArrayList();
    String col_name;
    public StringListingModel(String col_name){
    	this.col_name=col_name;
    }
    public int getColumnCount() {
      return 1;
    }

    public int getRowCount() {
      return data.size();
    }

    public String getColumnName(int column) {
    	return col_name;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
      return data.get(rowIndex);
    }

    /* JTable uses this method to determine the default renderer
     * and editor for each column, taken from the first row.
     */
    public Class getColumnClass(int c) {
      // Uses the class of row 0 for every column, so this throws when data is empty.
      return getValueAt(0, c).getClass();
    }
    
  }
