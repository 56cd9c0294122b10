package branovex.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.sun.net.httpserver.HttpServer;

import dataset.DataRow;
import dataset.DataSet;
import dataset.DataTable;
import modeling.ModelingServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class BranoVexAgentTest
{
	private static HttpServer server;
	private static String url;

	@BeforeClass
	public static void startServer() throws Exception
	{
		// Port 0 takes a free port, and the URL is then built from the port actually bound.
		server = ModelingServer.start(0, "/modeling/");
		url = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterClass
	public static void stopServer()
	{
		server.stop(0);
	}

	@Test
	public void echoGivesBackTheSameRows() throws Exception
	{
		DataSet request = new DataSet();
		DataRow row = request.addTable("T").addRow();
		row.setString("A", "Z\u00fcrich");
		// The ampersand and angle brackets check that values are escaped on the way out and
		// restored on the way back.
		row.setString("B", "x & <y>");
		request.addTable("T").addRow().setString("A", "2");

		DataTable reply = new BranoVexAgent(url).getServiceInfo("ECHO", request).getTable("T");

		assertEquals(2, reply.getRowCount());
		assertEquals("Z\u00fcrich", reply.getRow(0).getString("A"));
		assertEquals("x & <y>", reply.getRow(0).getString("B"));
		assertEquals("2", reply.getRow(1).getString("A"));
		// With no table the server replies with a bare SUCC, and the agent gives that back as
		// null.
		assertNull(new BranoVexAgent(url).getServiceInfo("ECHO", new DataSet()));
	}

	@Test
	public void echoXmlGivesBackTheReplyXml() throws Exception
	{
		String xml = "<NewDataSet><T><A>Z\u00fcrich</A></T></NewDataSet>";
		assertEquals(xml, new BranoVexAgent(url).getServiceInfoXml("ECHO", xml));
	}

	@Test
	public void failRepliesThrow() throws Exception
	{
		BranoVexAgent agent = new BranoVexAgent(url);
		assertEquals("Service not found: NOPE", assertThrows(Exception.class, () -> agent.getServiceInfo("NOPE", new DataSet())).getMessage());
		// A body that is not XML makes the server fail, and the agent's message is expected to be
		// Unknown Exception.
		assertEquals("Unknown Exception", assertThrows(Exception.class, () -> agent.getServiceInfoXml("ECHO", "not xml")).getMessage());
	}

	@Test
	public void emptyUrlIsRefused()
	{
		assertThrows(Exception.class, () -> new BranoVexAgent(" "));
	}
}
