package com.dormetia.pms.platform.dbproxy;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class ExecuteRequestOper
{
	private static final Logger m_logger = Logger.getLogger("JdaLog");
    /**
     * Stays null if parsing the body fails, in which case execute writes nothing.
     */
    private AbstractRequest m_request;
    private final HttpServletResponse m_response;        
    public ExecuteRequestOper(HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        m_response = response;
        InputStream inputStream = request.getInputStream();
        try
        {
        	m_request = AbstractRequest.getRequest(inputStream);
        }
        catch (JdaException e)
        {
        	m_logger.error(e.toString());
        }       
    }    
    public void execute()
    {
    	// Runs the request with an empty data source name.
    	execute("");
    }
	public void execute(String m_dataSourceName)
	{
		if (m_request != null)
		{
			try
			{
				ServletOutputStream outputStream = m_response.getOutputStream();
				Response response = null;
				try
				{
					response = m_request.execute(m_dataSourceName);
				}
				catch (JdaException e)
				{
				    // Codes of zero or below build no reply, so the client gets an empty body.
				    if (e.getCode() > 0)
				    {
				        // Create Response
				        PacketHeader responseHeader = new PacketHeader();
				        // Encodes the error text in the request's own charset and copies its
				        // charset and message type into the header, with the exception code as the
				        // response code.
				        byte[] messageBytes = e.getMessage().getBytes(m_request.getStringCharsetString());
						ResponseMessage message = new ResponseMessage(messageBytes);
						responseHeader.setStringCharset(m_request.getStringCharset());
						responseHeader.setMessageType(m_request.getMessageType());
						responseHeader.setResponseCode(e.getCode());
						response = new Response(responseHeader, message);

				    }
				    else
				    {
				    	m_logger.error(e.getMessage());
				    }
				}
				if (response != null)
				{
					response.output(outputStream);
					outputStream.flush();
				}
			}
			catch (IOException e)
			{
				m_logger.error(e.getMessage());
			}

			catch (JdaException e)
			{
				m_logger.error(e.getMessage());
			}
		}
	}
}
