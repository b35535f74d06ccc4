/*
 * Checks the two formatters on hand-built records. StandarFormatter writes a fixed-width line with
 * date, level, thread id, source or logger name, message and stack trace, and LineFormatter writes
 * the bare message.
 */
package emds.log.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;

import org.junit.Test;

public class FormatterTest
{
	private static final String SEP = System.lineSeparator();

	private LogRecord record(Level level, String message, Object... parameters)
	{
		LogRecord record = new LogRecord(level, message);
		record.setLoggerName("test.logger");
		// An empty argument list sets no parameters, so '{0}' in the message is left as written.
		record.setParameters(parameters.length == 0 ? null : parameters);
		return record;
	}

	@Test
	public void standardLineHoldsDateLevelThreadSourceMessageAndStackTrace()
	{
		LogRecord record = record(Level.WARNING, "step {0} failed", 3);
		record.setSourceClassName("com.example.orchestration.ScenarioRunner");
		record.setSourceMethodName("runStep");
		record.setThrown(new IllegalStateException("no reply"));

		String text = new StandarFormatter(false).format(record);
		String[] lines = text.split(SEP);

		// The class name is cut to its trailing characters, leaving 'tration.ScenarioRunner', and
		// the thrown exception follows on its own lines.
		assertTrue(lines[0], lines[0].matches("\\d\\d\\.\\d\\d/\\d\\d:\\d\\d:\\d\\d\\.\\d{3} {7}WARNING {8}\\[\\d+\\] {7}"
				+ "tration\\.ScenarioRunner\\.runStep: step 3 failed"));
		assertEquals("java.lang.IllegalStateException: no reply", lines[1]);
		assertTrue(text.endsWith(SEP));
	}

	@Test
	public void configuredStandardFormatterShowsCallDepthAndLoggerName() throws Exception
	{
		LogManager manager = LogManager.getLogManager();
		// The no-argument constructor reads wantStack from the global LogManager, so the test
		// loads it there. The finally block restores the default configuration for later tests.
		manager.readConfiguration(new ByteArrayInputStream(
				"emds.log.context.StandarFormatter.wantStack=true".getBytes("ISO-8859-1")));
		try
		{
			LogRecord record = record(Level.INFO, "raw {0}");
			record.setSourceClassName(null);
			record.setSourceMethodName(null);

			String line = new StandarFormatter().format(record);
			// With no source class the logger name appears, and wantStack adds the dots before the
			// message.
			assertTrue(line, line.matches("\\S+ {7}INFO {11}\\[\\d+\\] {26}test\\.logger: \\.+raw \\{0\\}\\R"));
		}
		finally
		{
			manager.readConfiguration();
		}
	}

	@Test
	public void lineFormatterWritesTheMessageAlone()
	{
		assertEquals("step 3 failed" + SEP, new LineFormatter().format(record(Level.INFO, "step {0} failed", 3)));
		assertEquals("raw {0}" + SEP, new LineFormatter().format(record(Level.INFO, "raw {0}")));
	}
}
