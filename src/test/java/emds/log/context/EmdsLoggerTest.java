/*
 * Tests scenario logging end to end. Each test writes a settings file into a JUnit temporary
 * folder, loads it, starts a scenario logger with a name parameter, logs, releases, and reads back
 * the file the handler wrote. Cases cover level filtering, restarting with changed settings,
 * fallbacks for bad values and the shared default logger.
 */
package emds.log.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EmdsLoggerTest
{
	private static final String SEP = System.lineSeparator();
	private static final String LINE_FORMATTER = "emds.log.scenario.FileHandler.formatter=emds.log.context.LineFormatter";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Writes the settings file, with a logger name and a file pattern in the temporary folder. */
	private String settings(String... lines) throws IOException
	{
		// The %s placeholders take the scenario id, as the logger name test.scenario.7 shows, and
		// $(name) comes from the parameters. logFile expects %d to be the yyyyMMdd date and %g
		// generation 0, e.g. run_7_demo_<date>_0.log.
		StringBuilder text = new StringBuilder("emds.log.scenario.loggername=test.scenario.%s\n")
			.append("emds.log.scenario.FileHandler.pattern=").append(folder.getRoot().getPath())
			.append("/run_%s_$(name)_%d_%g.log\n");
		for (String line : lines)
		{
			text.append(line).append('\n');
		}
		// Every call writes the same scenario.properties, so a later call replaces the settings an
		// earlier one wrote.
		File file = new File(folder.getRoot(), "scenario.properties");
		Files.write(file.toPath(), text.toString().getBytes("UTF-8"));
		return file.getPath();
	}

	private String logFile(String scenarioID, String name) throws IOException
	{
		String date = new SimpleDateFormat("yyyyMMdd").format(new Date());
		File file = new File(folder.getRoot(), "run_" + scenarioID + "_" + name + "_" + date + "_0.log");
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	private Map<String, Object> name(String value)
	{
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("name", value);
		return parameters;
	}

	@Test
	public void scenarioLogsToItsOwnFileUntilReleased() throws Exception
	{
		// The WARNING level for test.scenario.7 drops the info record, and the line formatter
		// writes only the formatted message, so the file holds exactly 'step 3 failed'.
		EmdsLogger.initScenarioLoging(settings("emds.log.scenario.enabled=true", LINE_FORMATTER,
				"test.scenario.7.level=WARNING"));
		EmdsLogger.initScenarioLogger("7", name("demo"));

		Logger logger = EmdsLogger.getLogger("7");
		assertEquals("test.scenario.7", logger.getName());
		assertFalse(logger.getUseParentHandlers());
		logger.info("below the level");
		logger.log(Level.WARNING, "step {0} failed", 3);
		EmdsLogger.releaseLogging("7");

		assertEquals("step 3 failed" + SEP, logFile("7", "demo"));
		// Once released, the id maps back to the shared default logger.
		assertEquals("emds.scenario.default", EmdsLogger.getLogger("7").getName());
	}

	@Test
	public void secondStartReloadsSettingsAndWritesToTheNewFile() throws Exception
	{
		EmdsLogger.initScenarioLoging(settings("emds.log.scenario.enabled=true", LINE_FORMATTER));
		EmdsLogger.initScenarioLogger("8", name("a"));
		EmdsLogger.getLogger("8").info("first");

		// Overwrites the settings file. Starting scenario 8 again rereads it, opens the file for
		// name b, turns on parent handlers and lowers the level to FINE, so 'second' is written
		// while 'first' stays in the name-a file.
		settings("emds.log.scenario.enabled=true", LINE_FORMATTER, "emds.log.scenario.FileHandler.parent=true",
				"test.scenario.8.level=FINE");
		EmdsLogger.initScenarioLogger("8", name("b"));
		Logger logger = EmdsLogger.getLogger("8");
		logger.fine("second");
		EmdsLogger.releaseLogging("8");

		assertTrue(logger.getUseParentHandlers());
		assertEquals("first" + SEP, logFile("8", "a"));
		assertEquals("second" + SEP, logFile("8", "b"));
	}

	@Test
	public void unknownFormatterAndLevelFallBackToXmlAndInfo() throws Exception
	{
		// 'TRUE' in upper case still enables logging. The unknown formatter class gives XML output
		// and the unparseable level LOUD gives INFO.
		EmdsLogger.initScenarioLoging(settings("emds.log.scenario.enabled=TRUE",
				"emds.log.scenario.FileHandler.formatter=no.such.Formatter", "test.scenario.9.level=LOUD"));
		EmdsLogger.initScenarioLogger("9", name("x"));

		Logger logger = EmdsLogger.getLogger("9");
		assertEquals(Level.INFO, logger.getLevel());
		logger.info("kept");
		EmdsLogger.releaseLogging("9");

		String text = logFile("9", "x");
		assertTrue(text, text.startsWith("<?xml") && text.contains("<message>kept</message>"));
	}

	@Test
	public void disabledOrUnstartedScenarioSharesTheDefaultLogger() throws Exception
	{
		File file = folder.newFile("disabled.properties");
		Files.write(file.toPath(), "emds.log.scenario.enabled=false\n".getBytes("UTF-8"));
		EmdsLogger.initScenarioLoging(file.getPath());
		EmdsLogger.initScenarioLogger("10", name("x"));

		// getLoggerName still builds a name from the id while logging is disabled, but getLogger
		// returns the default logger, as it does for an id that was never started.
		assertEquals("emds.log.scenario.10", EmdsLogger.getLoggerName("10"));
		assertEquals("emds.scenario.default", EmdsLogger.getLogger("10").getName());
		assertEquals("emds.scenario.default", EmdsLogger.getLogger("never-started").getName());
	}
}
