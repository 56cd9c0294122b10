package branovex.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.sun.net.httpserver.HttpServer;

import dataset.DataSet;
import modeling.ModelingServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;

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
		HttpServer bare = answering("FAIL<NewDataSet><MESSAGE><KEY>MSSE</KEY></MESSAGE></NewDataSet>", new AtomicInteger(), new CountDownLatch(0));
		AtomicInteger slowCalls = new AtomicInteger();
		CountDownLatch decided = new CountDownLatch(1);
		HttpServer slow = answering("SUCC", slowCalls, decided);
		try
		{
			DataSet request = new DataSet();
			request.addTable("T").addRow().setString("A", "1");
			String xml = "<NewDataSet><T><A>1</A></T></NewDataSet>";

			// A failure with "404" in its message, or with no message, is no 404 and leaves the kind undecided.
			assertEquals("Service not found: NOPE404", assertThrows(Exception.class, () -> new BranoVexAgent(urlOf(was)).getServiceInfo("NOPE404", request)).getMessage());
			assertNull(assertThrows(Exception.class, () -> new BranoVexAgent(urlOf(bare)).getServiceInfo("ECHO", request)).getMessage());

			// A first call that succeeds while another call settles the kind is not sent again.
			FutureTask<String> first = new FutureTask<>(() -> new BranoVexAgent(urlOf(slow)).getServiceInfoXml("ECHO", xml));
			new Thread(first).start();
			while (slowCalls.get() == 0)
				Thread.sleep(10);

			assertEquals("1", new BranoVexAgent(urlOf(tomcat)).getServiceInfo("ECHO", request).getTable("T").getRow(0).getString("A"));
			decided.countDown();
			assertNull(first.get());
			assertEquals(1, slowCalls.get());

			assertEquals(xml, new BranoVexAgent(urlOf(tomcat)).getServiceInfoXml("ECHO", xml));
			// The kind is settled for the process: "/modeling/" is not tried again.
			assertEquals("404", assertThrows(Exception.class, () -> new BranoVexAgent(urlOf(was)).getServiceInfoXml("ECHO", xml)).getMessage());
		}
		finally
		{
			tomcat.stop(0);
			was.stop(0);
			bare.stop(0);
			slow.stop(0);
		}
	}

	/** A server that counts its requests and, once let go, answers each of them with the given reply. */
	private static HttpServer answering(String reply, AtomicInteger calls, CountDownLatch go) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			calls.incrementAndGet();
			try
			{
				go.await();
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
			exchange.sendResponseHeaders(200, reply.length());
			exchange.getResponseBody().write(reply.getBytes());
			exchange.close();
		});
		server.start();
		return server;
	}

	private static String urlOf(HttpServer server)
	{
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}
}
