// The start: boots the game on the device stand-in under Robolectric and runs console commands from standard input.
package com.pellerio.gameisafoot;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

public class GS60_Device_Console
{
	public static void main(String[] args)
	{
		Result result = JUnitCore.runClasses(Session.class);
		for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** Prints the screen, then runs one command per input line and prints the screen after it, until quit or the end of input. */
	@RunWith(RobolectricTestRunner.class)
	public static class Session
	{
		@Test
		public void run() throws Exception
		{
			try
			{
				GS60_GameServer.startOnce();
			}
			catch (RuntimeException e)
			{
				System.out.println("game server stand-in not started: " + e.getCause());
			}
			GS60_Device device = GS60_Device.start();
			System.out.print(device.screen());
			System.out.flush();
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
			String line;
			while ((line = in.readLine()) != null)
			{
				if (line.trim().isEmpty()) continue;
				System.out.print("$ " + line + "\n" + device.command(line));
				System.out.flush();
				if (line.trim().equals("quit")) break;
			}
		}
	}
}
