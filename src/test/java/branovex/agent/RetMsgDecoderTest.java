/*
 * Checks how a reply text is split into a SUCC or FAIL header and the DataSet XML after it, and
 * how FAIL details are read.
 */
package branovex.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RetMsgDecoderTest {

    @Test
    public void failMessageGivesTypeMessageAndAdditionalData() throws Exception {
        // The first MESSAGE row gives the exception type and message, and the two later rows count
        // as additional data keyed by KEY.
        RetMsgDecoder rmd = new RetMsgDecoder("FAIL<NewDataSet>"
                + "<MESSAGE><KEY>MSSE</KEY><VALUE>boom</VALUE></MESSAGE>"
                + "<MESSAGE><KEY>A</KEY><VALUE>1</VALUE></MESSAGE>"
                + "<MESSAGE><KEY>B</KEY><VALUE>2</VALUE></MESSAGE></NewDataSet>");

        assertFalse(rmd.getResult());
        assertEquals("MSSE", rmd.getExceptionType());
        assertEquals("boom", rmd.getExceptionMessage());
        assertTrue(rmd.getIsAdditionalDataExist());
        assertEquals(2, rmd.getAdditionalDataKeySet().size());
        assertEquals("1", rmd.getAdditionalDataValue("A"));
        assertEquals("2", rmd.getAdditionalDataValue("B"));
        // checkReturnValue throws for a FAIL reply, carrying the first row's VALUE as its message.
        assertEquals("boom", assertThrows(Exception.class, rmd::checkReturnValue).getMessage());
    }

    @Test
    public void successHeaderIsMatchedWithoutRegardToCase() throws Exception {
        RetMsgDecoder rmd = new RetMsgDecoder("succ<x/>");

        assertTrue(rmd.getResult());
        // Only the text after the four-letter header is kept as the DataSet XML.
        assertEquals("<x/>", rmd.getDataSetXml());
        rmd.checkReturnValue();
    }

    @Test
    public void badTextIsRefusedAndABareFailIsUnknown() throws Exception {
        // Both a text too short for a header and an unknown header are refused when the decoder is
        // built.
        assertThrows(Exception.class, () -> new RetMsgDecoder("SUC"));
        assertThrows(Exception.class, () -> new RetMsgDecoder("OKAY<x/>"));
        assertEquals("Unknown Exception", assertThrows(Exception.class, new RetMsgDecoder("FAIL")::checkReturnValue).getMessage());
    }
}
