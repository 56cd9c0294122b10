/*
 * Parses a raw server reply whose first four characters, in any case, are "SUCC" or "FAIL"; the
 * constructor picks the parser, so all state is set once construction returns. A success keeps
 * everything after the header as DataSet XML, flagging whether any follows. A failure converts the
 * remainder to a DataSet and reads its MESSAGE table: row 0 gives the exception type and message,
 * later rows fill the additional-data map. checkReturnValue is called after construction to turn a
 * failure into an exception, as the agent does for each reply it decodes.
 */
package branovex.agent;

import dataset.DataSet;
import dataset.converter.DotNetXmlDataSetConverter;

import java.util.HashMap;
import java.util.Set;

public class RetMsgDecoder {

    public static final String HEADER_SUCC = "SUCC";
    public static final String HEADER_FAIL = "FAIL";
    
    public static final String EXCEPTION_TYPE_MODELING_SERVER_EXCEPTION = "MSSE";
    
    private boolean m_result = false;
    private String m_dataSetXml = "";
    private boolean m_isDataSetXmlExist = false;
    private boolean m_isAdditionalDataExist = false;
    private String m_exceptionType = "";
    private String m_exceptionMessage = "";
    /**
     * Filled from FAIL replies with more than one MESSAGE row, or through putAdditionalDataValue.
     */
    private HashMap<String, String> m_additionalData = new HashMap<>();

    private String m_srcRetMessage = null;

    //region Getter

    public boolean getIsAdditionalDataExist() {
        return m_isAdditionalDataExist;
    }

    public boolean getResult() {
        return m_result;
    }

    public String getDataSetXml() {
        return m_dataSetXml;
    }

    public boolean getIsDataSetXmlExist()
    {
        return m_isDataSetXmlExist;
    }

    public String getExceptionType() {
        return m_exceptionType;
    }

    public String getExceptionMessage() {
        return m_exceptionMessage;
    }

    //endregion

    //region Put&Get AdditionalData

    public void putAdditionalDataValue(String key, String value)
    {
        m_additionalData.put(key, value);
    }

    public String getAdditionalDataValue(String key)
    {
        return m_additionalData.get(key);
    }

    public Set<String> getAdditionalDataKeySet()
    {
        return m_additionalData.keySet();
    }

    //endregion

    //region Constructor

    public RetMsgDecoder(String retMsg) throws Exception {
        // Replies shorter than four characters, including an empty body, are rejected before the
        // header is read.
        if (retMsg == null || retMsg.length() < 4)
            throw new Exception("Invalid return message");

        m_srcRetMessage = retMsg;

        String result = m_srcRetMessage.substring(0, 4);

        if (result.equalsIgnoreCase(HEADER_SUCC)) {
            parseSuccMessage();
        } else if (result.equalsIgnoreCase(HEADER_FAIL)) {
            parseFailMessage();
        } else {
            throw new Exception("Fail to parse message. The message doesn't start with a defined header.\n" + " message : " + m_srcRetMessage);
        }
    }

    //endregion

    private void parseSuccMessage() throws Exception {
        int startIdx = 4;

        try {
            // "SUCC" alone yields no XML; for example "SUCC<x/>" gives "<x/>" with the flag set.
            if (m_srcRetMessage.length() == 4) {
                m_dataSetXml = "";
                m_isDataSetXmlExist = false;
            } else {
                m_dataSetXml = m_srcRetMessage.substring(startIdx);
                m_isDataSetXmlExist = true;
            }

            m_result = true;

        } catch (Exception e) {
            m_result = false;

            m_dataSetXml = null;
            m_isDataSetXmlExist = false;

            m_isAdditionalDataExist = false;
            m_additionalData.clear();

            throw e;
        }
    }

    private void parseFailMessage() throws Exception {
        int startIdx = 4;

        DataSet ds;
        try {
        	 m_dataSetXml = m_srcRetMessage.substring(startIdx);
        	 ds = DotNetXmlDataSetConverter.convertToDataSet(m_dataSetXml);
        	 
            // Without a MESSAGE table the exception type stays "", so checkReturnValue throws
            // "Unknown Exception".
            if(ds != null && ds.isExistTable("MESSAGE"))
            {
	            m_exceptionType = ds.getTable("MESSAGE").getRow(0).getString("KEY");
	            m_exceptionMessage = ds.getTable("MESSAGE").getRow(0).getString("VALUE");
	            
	            if(ds.getTable("MESSAGE").getRowCount() > 1)
	            {
	            	// Rows from index 1 on go into the map; a repeated KEY keeps the last VALUE
	            	// seen.
	            	for(int idx = 1 ; idx < ds.getTable("MESSAGE").getRowCount() ; idx++)
	            		m_additionalData.put(ds.getTable("MESSAGE").getRow(idx).getString("KEY"), ds.getTable("MESSAGE").getRow(idx).getString("VALUE"));
	            	
	            	m_isAdditionalDataExist = true;
	            }
	            else
	                m_isAdditionalDataExist = false;
            }
            
            // A FAIL reply always ends with a false result, whether or not a MESSAGE table was
            // found.
            m_result = false;
        }
        catch(Exception e) {
            m_result = false;

            m_dataSetXml = null;
            m_exceptionType = "";
            m_exceptionMessage = "";

            m_isAdditionalDataExist = false;
            m_additionalData.clear();

            throw e;
        }
    }

    public void checkReturnValue() throws Exception {
        if (m_result) {
            return;
        } else if (m_exceptionType.equalsIgnoreCase(EXCEPTION_TYPE_MODELING_SERVER_EXCEPTION)) {
            throw new Exception(m_exceptionMessage);
        } else {
            throw new Exception("Unknown Exception");
        }
    }

}
