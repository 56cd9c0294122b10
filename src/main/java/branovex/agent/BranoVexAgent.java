package branovex.agent;

import dataset.DataSet;
import dataset.converter.DotNetXmlDataSetConverter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

public class BranoVexAgent
{
	/**
	 * Shared by every agent in the process. It is null until the first request settles it to
	 * "tomcat" or "was", and that value then fixes the request path for all later calls.
	 */
	private static String wasType = null;

	private String url = null;

	public BranoVexAgent(String serviceUrl) throws Exception
	{
		if (serviceUrl == null || serviceUrl.trim().length() == 0)
			throw new Exception("SET Request URL ex) http://localhost:8080");

		url = serviceUrl.trim();
	}

	/**
     * This Method Returns a DataSet from BizActor Server
     * - if the message starts with "SUCC", the message has a DataSet Xml String.
     * - if the message starts with "FAIL", the message has a Fail Information Xml String.<br>
     * <br>
     * @param requestCmd service name sent to the server
     * <br>@param ds input DataSet object to connect service
     * <br><b>* You need to check that this Method returns null or not</b>
     * <br>
     * @return DataSet, or null if the server returned no DataSet Xml
     * @throws Exception
     */
	public DataSet getServiceInfo(String requestCmd, DataSet ds) throws Exception
	{
		CloseableHttpClient httpClient = HttpClients.createDefault();
		
		RetMsgDecoder rmd = null;
		
		DataSet retDs = null;
		
		if (url == null)
			return null;

		try
		{
			if (wasType == null)
			{
				try
				{
					rmd = getServiceInfo(httpClient, requestCmd, ds);
				}
				catch (Exception e)
				{
					// The first request goes to "/modeling/". A "404" failure marks the server as
					// "tomcat", and the request is sent once more to "/modeling". Any other
					// failure is rethrown and leaves the type undecided.
					if ("404".equals(e.getMessage()))
						wasType = "tomcat";
					else
						throw e;
				}

				if (rmd == null)
				{
					rmd = getServiceInfo(httpClient, requestCmd, ds);
				}
				else if (wasType == null)
				{
					// The first request succeeded, so, unless another call has settled the type
					// meanwhile, the trailing-slash path stays in use from now on.
					wasType = "was";
				}
			}
			else
			{
				rmd = getServiceInfo(httpClient, requestCmd, ds);
			}
			
			// A FAIL reply never gets here because checkReturnValue throws for it. A bare "SUCC"
			// reply yields null.
			if(rmd.getIsDataSetXmlExist())
				retDs = DotNetXmlDataSetConverter.convertToDataSet(rmd.getDataSetXml());
			
			return retDs;
		}
		catch (Exception e)
		{
			throw e;
		}
		finally
		{
			httpClient.close();
		}
	}

	/**
     * This Method Returns a String Message from BizActor Server
     * - if the message starts with "SUCC", the message has a DataSet Xml String.
     * - if the message starts with "FAIL", the message has a Fail Information Xml String.<br>
     * <br>
     * @param requestCmd service name sent to the server
     * <br>@param ds input DataSet Xml String to connect service
     * <br><b>* You need to check that this Method returns null or not</b>
     * <br>
     * @return String Message
     * @throws Exception
     */
	public String getServiceInfoXml(String requestCmd, String ds) throws Exception
	{
		CloseableHttpClient httpClient = HttpClients.createDefault();
		
		RetMsgDecoder rmd = null;
		
		String retStr = null;

		if (url == null)
			return null;

		try
		{
			if (wasType == null)
			{
				try
				{
					rmd = getServiceInfoXml(httpClient, requestCmd, ds);
				}
				catch (Exception e)
				{
					if ("404".equals(e.getMessage()))
						wasType = "tomcat";
					else
						throw e;
				}

				if (rmd == null)
				{
					rmd = getServiceInfoXml(httpClient, requestCmd, ds);
				}
				else if (wasType == null)
				{
					wasType = "was";
				}
			}
			else
			{
				rmd = getServiceInfoXml(httpClient, requestCmd, ds);
			}
			
			// The XML after the header is returned unchanged. A bare "SUCC" reply yields null.
			if(rmd.getIsDataSetXmlExist())
				retStr = rmd.getDataSetXml();
			
			return retStr;
		}
		catch (Exception e)
		{
			throw e;
		}
		finally
		{
			httpClient.close();
		}
	}
	
	private RetMsgDecoder getServiceInfo(CloseableHttpClient client, String requestCmd, DataSet ds)throws Exception
	{
		HttpPost post = null;

		if (wasType != null && wasType.equals("tomcat"))
			post = new HttpPost(url + "/modeling");
		else
			post = new HttpPost(url + "/modeling/");

		post.addHeader("BIZACTOR_RS", "GETSVC");
		post.addHeader("BIZACTOR_SN", requestCmd);
		post.addHeader("BIZACTOR_SS", "");

		// The DataSet travels as XML in the request body, encoded as UTF-8.
		post.setEntity(new StringEntity(DotNetXmlDataSetConverter.convertFromDataSet(ds), "UTF-8"));

		CloseableHttpResponse httpRes = client.execute(post);

		StringBuilder sb = new StringBuilder();

		BufferedReader br = null;

		RetMsgDecoder rmd = null;
		
		try
		{
			InputStream is = httpRes.getEntity().getContent();
			
			if (is != null)
			{
				br = new BufferedReader(new InputStreamReader(is, "UTF-8"));

				char[] charBuffer = new char[2048];

				int byteRead = -1;

				// read returns -1 at end of stream, which ends the loop.
				while ((byteRead = br.read(charBuffer)) > 0)
				{
					sb.append(charBuffer, 0, byteRead);
				}
			}
			// This check runs after the body has been read. The thrown message "404" is exactly
			// what the public methods look for when switching to the "tomcat" path.
			if (httpRes.getStatusLine().toString().indexOf("404") > -1)
			{
				throw new Exception("404");
			}
		}
		catch (IOException ex)
		{
			throw ex;
		}
		finally
		{
			if (br != null)
			{
				try
				{
					br.close();
				}
				catch (IOException ex)
				{
					throw ex;
				}
			}
		}
		
		// Throws if the body has fewer than four characters or starts with neither "SUCC" nor
		// "FAIL".
		rmd = new RetMsgDecoder(sb.toString());
		
		// Throws for every FAIL reply, so callers only ever receive a decoder for a successful
		// reply.
		rmd.checkReturnValue();
		
		return rmd;
	}
	
	private RetMsgDecoder getServiceInfoXml(CloseableHttpClient client, String requestCmd, String ds)throws Exception
	{
		HttpPost post = null;

		if (wasType != null && wasType.equals("tomcat"))
			post = new HttpPost(url + "/modeling");
		else
			post = new HttpPost(url + "/modeling/");

		post.addHeader("BIZACTOR_RS", "GETSVC");
		post.addHeader("BIZACTOR_SN", requestCmd);
		post.addHeader("BIZACTOR_SS", "");

		post.setEntity(new StringEntity(ds, "UTF-8"));

		CloseableHttpResponse httpRes = client.execute(post);

		StringBuilder sb = new StringBuilder();

		BufferedReader br = null;

		RetMsgDecoder rmd = null;
		
		try
		{
			InputStream is = httpRes.getEntity().getContent();
			
			if (is != null)
			{
				br = new BufferedReader(new InputStreamReader(is, "UTF-8"));

				char[] charBuffer = new char[2048];

				int byteRead = -1;

				while ((byteRead = br.read(charBuffer)) > 0)
				{
					sb.append(charBuffer, 0, byteRead);
				}
			}
			if (httpRes.getStatusLine().toString().indexOf("404") > -1)
			{
				throw new Exception("404");
			}
		}
		catch (IOException ex)
		{
			throw ex;
		}
		finally
		{
			if (br != null)
			{
				try
				{
					br.close();
				}
				catch (IOException ex)
				{
					throw ex;
				}
			}
		}
		
		rmd = new RetMsgDecoder(sb.toString());
		
		rmd.checkReturnValue();
		
		return rmd;
	}
}
