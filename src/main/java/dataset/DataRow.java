package dataset;

import java.util.LinkedHashMap;
import java.util.Set;

/**
 * One row: column values by column name. A column the row does not hold reads as null.
 */
public class DataRow {

    private final LinkedHashMap<String, String> m_values = new LinkedHashMap<>();

    public String getString(String columnName) {
        return m_values.get(columnName);
    }

    public void setString(String columnName, String value) {
        m_values.put(columnName, value);
    }

    public Set<String> getColumnNames() {
        return m_values.keySet();
    }
}
