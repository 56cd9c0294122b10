/*
 * Parses DataSet XML into rows, then writes it back and parses it again, checking the same values
 * both times.
 */
package dataset.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import dataset.DataSet;
import dataset.DataTable;

import org.junit.Test;

public class DotNetXmlDataSetConverterTest {

    @Test
    public void xmlConvertsToRowsAndBack() throws Exception {
        DataSet ds = DotNetXmlDataSetConverter.convertToDataSet(
                "<NewDataSet><T><A>1</A><B>x &amp; y</B></T><T><A>2</A></T></NewDataSet>");

        assertRows(ds);
        // Row 1 has no B, so nothing is written for it and it still reads back as null.
        assertRows(DotNetXmlDataSetConverter.convertToDataSet(DotNetXmlDataSetConverter.convertFromDataSet(ds)));
    }

    private static void assertRows(DataSet ds) {
        DataTable table = ds.getTable("T");
        assertEquals(2, table.getRowCount());
        // The &amp; in the source text reads back as a plain ampersand.
        assertEquals("x & y", table.getRow(0).getString("B"));
        assertEquals("2", table.getRow(1).getString("A"));
        assertNull(table.getRow(1).getString("B"));
    }
}
