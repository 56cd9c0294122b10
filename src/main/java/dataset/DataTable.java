/*
 * An ordered list of rows under a fixed table name, where each row is added empty and then filled
 * through the returned reference.
 */
package dataset;

import java.util.ArrayList;

public class DataTable {

    private final String m_tableName;
    private final ArrayList<DataRow> m_rows = new ArrayList<>();

    public DataTable(String tableName) {
        m_tableName = tableName;
    }

    public String getTableName() {
        return m_tableName;
    }

    public int getRowCount() {
        return m_rows.size();
    }

    public DataRow getRow(int index) {
        // Indexes run from 0 to getRowCount() minus 1, and ArrayList throws for any other index.
        return m_rows.get(index);
    }

    /**
     * Appends an empty row and returns it.
     */
    public DataRow addRow() {
        DataRow row = new DataRow();
        m_rows.add(row);
        return row;
    }
}
