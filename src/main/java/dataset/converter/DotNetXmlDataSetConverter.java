package dataset.converter;

import dataset.DataRow;
import dataset.DataSet;
import dataset.DataTable;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Converts between a DataSet and the XML that a .NET DataSet writes without a schema: the root
 * element is the DataSet, each child element is one row of the table named by that element, and
 * each child of a row is one column holding its value as text.
 */
public class DotNetXmlDataSetConverter {

    private static final String DATASET_NAME = "NewDataSet";

    /**
     * Returns null for a null or blank string, and throws for text that is not XML.
     */
    public static DataSet convertToDataSet(String xml) throws Exception {
        if (xml == null || xml.trim().length() == 0)
            return null;

        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getDocumentElement();

        DataSet ds = new DataSet();
        for (Element rowElement : childElements(root)) {
            DataRow row = ds.addTable(rowElement.getTagName()).addRow();
            for (Element column : childElements(rowElement))
                row.setString(column.getTagName(), column.getTextContent());
        }
        return ds;
    }

    /**
     * Writes every row of every table; a null value is left out, and so reads back as null.
     */
    public static String convertFromDataSet(DataSet ds) {
        StringBuilder sb = new StringBuilder("<" + DATASET_NAME + ">");
        for (DataTable table : ds.getTables()) {
            for (int idx = 0; idx < table.getRowCount(); idx++) {
                DataRow row = table.getRow(idx);
                sb.append('<').append(table.getTableName()).append('>');
                for (String column : row.getColumnNames()) {
                    if (row.getString(column) != null)
                        sb.append('<').append(column).append('>').append(escape(row.getString(column)))
                                .append("</").append(column).append('>');
                }
                sb.append("</").append(table.getTableName()).append('>');
            }
        }
        return sb.append("</" + DATASET_NAME + ">").toString();
    }

    private static ArrayList<Element> childElements(Element parent) {
        ArrayList<Element> elements = new ArrayList<>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE)
                elements.add((Element) node);
        }
        return elements;
    }

    private static String escape(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
