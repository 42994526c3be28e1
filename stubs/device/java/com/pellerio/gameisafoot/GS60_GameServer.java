// Stands in for the game's update server (www.update-server.example, HTTPS on port 443) on this machine: update check, microtransaction prices, usage upload, content downloads.
package com.pellerio.gameisafoot;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class GS60_GameServer
{
	/** Bodies of the usage uploads received so far, oldest first. */
	public static final List<String> usage_uploads = new ArrayList<String>();
	/** Headers of the latest request. */
	public static volatile Headers last_request_headers;
	private static HttpsServer server;

	/** Starts the server unless it runs; the key store comes from javax.net.ssl.keyStore. */
	public static synchronized void startOnce()
	{
		if (server != null)
		{
			return;
		}
		try
		{
			server = HttpsServer.create(new InetSocketAddress("www.update-server.example", 443), 0);
			server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
			server.createContext("/", GS60_GameServer::Answer);
			server.start();
		}
		catch (Exception e)
		{
			server = null;
			throw new RuntimeException(e);
		}
	}

	public static synchronized void stop()
	{
		if (server != null)
		{
			server.stop(0);
			server = null;
		}
	}

	private static void Answer(HttpExchange exchange) throws IOException
	{
		last_request_headers = exchange.getRequestHeaders();
		String path = exchange.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		byte[] body = exchange.getRequestBody().readAllBytes();
		byte[] reply = null;

		if (name.equals("sherlock2_dl_check.php"))
		{
			reply = KeyValueAnswer("stubs/device/update_answer.txt");
		}
		else if (name.equals("get_microtransaction_info.php"))
		{
			reply = KeyValueAnswer("stubs/device/price_answer.txt");
		}
		else if (name.equals("usage_tracking.php"))
		{
			synchronized (usage_uploads)
			{
				usage_uploads.add(new String(body, "UTF-8"));
			}
			reply = "~~~done=1~~~\n".getBytes("UTF-8");
		}
		else
		{
			File file = new File("target/server_content", name);
			if (file.isFile())
			{
				reply = Files.readAllBytes(file.toPath());
			}
		}

		if (reply == null)
		{
			exchange.sendResponseHeaders(404, -1);
		}
		else
		{
			exchange.sendResponseHeaders(200, reply.length);
			OutputStream out = exchange.getResponseBody();
			out.write(reply);
			out.close();
		}
		exchange.close();
	}

	// Turns "key=value" lines into the "~~~key=value~~~" form the game's parser reads; the parser needs a byte after the last "~~~".
	private static byte[] KeyValueAnswer(String file_name) throws IOException
	{
		StringBuilder sb = new StringBuilder("~~~");
		for (String line : Files.readAllLines(Paths.get(file_name)))
		{
			if (line.indexOf('=') > 0)
			{
				sb.append(line).append("~~~");
			}
		}
		return sb.append('\n').toString().getBytes("UTF-8");
	}
}
