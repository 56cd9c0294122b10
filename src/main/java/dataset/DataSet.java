package dataset;

import java.util.Collection;
import java.util.LinkedHashMap;

/**
 * A set of named tables, kept in the order they were added.
 */
public class DataSet {

    private final LinkedHashMap<String, DataTable> m_tables = new LinkedHashMap<>();

    public boolean isExistTable(String tableName) {
        return m_tables.containsKey(tableName);
    }

    public DataTable getTable(String tableName) {
        return m_tables.get(tableName);
    }

    /**
     * Returns the table of that name, adding an empty one first if there is none.
     */
    public DataTable addTable(String tableName) {
        return m_tables.computeIfAbsent(tableName, DataTable::new);
    }

    public Collection<DataTable> getTables() {
        return m_tables.values();
    }
}
