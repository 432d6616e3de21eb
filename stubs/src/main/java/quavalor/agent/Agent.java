// Plain stand-in for the QuavaLor agent: it only makes reportDir, so that the test JVM starts with
// it, and records no coverage. See the README.
package quavalor.agent;

import java.io.File;

public class Agent
{
	public static void premain(String options)
	{
		if (options != null && options.startsWith("reportDir="))
		{
			new File(options.substring("reportDir=".length())).mkdirs();
		}
	}
}
