/*
 * Takes a settings file path, a scenario id and name=value parameters from the arguments. It loads
 * the scenario settings, starts that scenario's logger, writes records at several levels and then
 * releases it, and the settings must load before the logger starts.
 */
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import emds.log.context.EmdsLogger;

/**
 * Logs one scenario to its own file.
 * Arguments: settings file, scenario id, then name=value parameters for the file pattern.
 */
public class ScenarioLogExample
{
	public static void main(String[] args) throws Exception
	{
		String scenarioID = args[1];
		Map<String, Object> parameters = new HashMap<String, Object>();
		for (int i = 2; i < args.length; i++)
		{
			// Limit 2 keeps later '=' signs in the value; an argument with no '=' leaves one
			// element, so pair[1] throws.
			String[] pair = args[i].split("=", 2);
			parameters.put(pair[0], pair[1]);
		}

		EmdsLogger.initScenarioLoging(args[0]);
		EmdsLogger.initScenarioLogger(scenarioID, parameters);

		Logger logger = EmdsLogger.getLogger(scenarioID);
		logger.fine("not written: below the scenario's level");
		logger.log(Level.INFO, "scenario {0} started", scenarioID);
		logger.warning("step 2 took longer than expected");
		logger.log(Level.SEVERE, "step 3 failed", new IllegalStateException("no reply"));

		EmdsLogger.releaseLogging(scenarioID);

		System.out.println("logger " + logger.getName() + " wrote to the file named by"
				+ " emds.log.scenario.FileHandler.pattern in " + args[0]);
	}
}
