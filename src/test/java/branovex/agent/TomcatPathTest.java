package branovex.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.sun.net.httpserver.HttpServer;

import dataset.DataSet;
import modeling.ModelingServer;

import org.junit.Test;

/**
 * The server kind is static, so this class runs in a JVM of its own (surefire's reuseForks false).
 */
public class TomcatPathTest
{
	@Test
	public void a404AtModelingSlashMovesEveryLaterCallToModeling() throws Exception
	{
		HttpServer tomcat = ModelingServer.start(0, "/modeling");
		HttpServer was = ModelingServer.start(0, "/modeling/");
		try
		{
			DataSet request = new DataSet();
			request.addTable("T").addRow().setString("A", "1");
			String xml = "<NewDataSet><T><A>1</A></T></NewDataSet>";

			assertEquals("1", new BranoVexAgent(urlOf(tomcat)).getServiceInfo("ECHO", request).getTable("T").getRow(0).getString("A"));
			assertEquals(xml, new BranoVexAgent(urlOf(tomcat)).getServiceInfoXml("ECHO", xml));
			// The kind is settled for the process: "/modeling/" is not tried again.
			assertEquals("404", assertThrows(Exception.class, () -> new BranoVexAgent(urlOf(was)).getServiceInfoXml("ECHO", xml)).getMessage());
		}
		finally
		{
			tomcat.stop(0);
			was.stop(0);
		}
	}

	private static String urlOf(HttpServer server)
	{
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}
}
