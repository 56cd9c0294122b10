/*
 * Builds a two-row PERSON table, sends it to the server's ECHO service first as a DataSet and then
 * as XML, prints what comes back, and shows that an unknown service throws.
 */
import branovex.agent.BranoVexAgent;

import dataset.DataRow;
import dataset.DataSet;
import dataset.DataTable;
import dataset.converter.DotNetXmlDataSetConverter;

/**
 * Calls the services of a modeling server, such as the stand-in in stubs/modeling.
 * Run: java -cp "target/classes:target/dependency/*" examples/AgentExample.java http://localhost:8080
 */
public class AgentExample
{
	public static void main(String[] args) throws Exception
	{
		// The first argument, when given, is the server's base URL.
		BranoVexAgent agent = new BranoVexAgent(args.length > 0 ? args[0] : "http://localhost:8080");

		DataSet request = new DataSet();
		DataTable people = request.addTable("PERSON");
		DataRow row = people.addRow();
		row.setString("NAME", "Ana");
		row.setString("CITY", "Z\u00fcrich");
		row = people.addRow();
		row.setString("NAME", "Ben");
		row.setString("CITY", "Oslo");

		// ECHO writes the request back, so the reply holds the same PERSON rows in the same order.
		DataTable echoed = agent.getServiceInfo("ECHO", request).getTable("PERSON");
		for (int idx = 0; idx < echoed.getRowCount(); idx++)
			System.out.println(echoed.getRow(idx).getString("NAME") + ", " + echoed.getRow(idx).getString("CITY"));

		System.out.println(agent.getServiceInfoXml("ECHO", DotNetXmlDataSetConverter.convertFromDataSet(request)));

		try
		{
			// The server answers an unknown service with a FAIL reply, which the agent turns into
			// an exception.
			agent.getServiceInfo("NO_SUCH_SERVICE", request);
		}
		catch (Exception e)
		{
			System.out.println("Error: " + e.getMessage());
		}
	}
}
