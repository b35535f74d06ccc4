/*
 * Keeps one Logger per scenario and the FileHandler attached to it, with settings from the shared
 * properties in EmdsLogger. The file name is the pattern property with %s set to the scenario id,
 * $(name) variables filled from the parameters map, and any %d set to the current date at each
 * getLogger call. getLogger opens the handler lazily and swaps it when the resolved name changes,
 * so reInit and a new day both take effect there.
 */
package emds.log.context;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.XMLFormatter;

public class ScenarioLogger {
	
	static final String SCENARIO_PATTERN = "emds.log.scenario.FileHandler.pattern";
	/**
	 * %g is left for FileHandler, which fills in the rotation generation number.
	 */
	static final String SCENARIO_DEFAULT = "orchestra_%s_%g.mlog";
	
	static final String SCENARIO_LIMIT =  "emds.log.scenario.FileHandler.limit";
	static final String SCENARIO_COUNT =  "emds.log.scenario.FileHandler.count";
	static final String SCENARIO_FORMATTER =  "emds.log.scenario.FileHandler.formatter";
	static final String SCENARIO_PARENT =  "emds.log.scenario.FileHandler.parent";
	
	public static final String SCENARIO_ID = "SCENARIO.ID";
	public static final String SCENARIO_NAME = "SCENARIO.NAME";	
	
	/**
	 * SimpleDateFormat is not thread-safe and this instance is shared by all scenario loggers, so
	 * it is only used while holding its own lock.
	 */
	private static SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd"); 
	
	private Logger logger;
	
	private FileHandler handler;
	private Formatter formatter;
	
	private String scenarioID;
	private String fileNamePattern;
	private String lastPatternInstance;
	private boolean hasDatePattern;
	
	public ScenarioLogger(Logger logger, 
			      String scenarioID, 
			      Map<String, Object> parameters)
			      throws SecurityException, IOException
	{
		this.logger = logger;		
		
		this.scenarioID = scenarioID;
		
		// Set only here, so reInit never reloads it and every handler this object opens shares it;
		// a missing or unloadable class gives XMLFormatter.
		this.formatter = EmdsLogger.getFormatterProperty(EmdsLogger.getScenarioLogProp(), SCENARIO_FORMATTER, new XMLFormatter());
		reInit(parameters); 		
	}
	
	
	public void reInit(Map<String, Object> parameters) throws IOException
	{
		fileNamePattern = prepareFileName(parameters, scenarioID);
		
		if (fileNamePattern.contains("%d")) 
		{
		  hasDatePattern = true;
		}
		else
		{
		  hasDatePattern = false;
		}	
		
		logger.setUseParentHandlers(EmdsLogger.getBooleanProperty(EmdsLogger.getScenarioLogProp(),SCENARIO_PARENT, false));					
		// The level key is the logger name plus .level, for example emds.log.scenario.42.level
		// under the default name pattern; an absent or unparseable value gives INFO.
		logger.setLevel(EmdsLogger.getLevelProperty(EmdsLogger.getScenarioLogProp(), EmdsLogger.getLoggerName(scenarioID) + ".level", Level.INFO));		
	}
	
	public void release()
	{
		if (handler != null)
		{
		  logger.removeHandler(handler);
		  handler.close();
		  handler = null;
		}
	}

	private String prepareFileName(Map<String, Object> params, String scenarioID)
	{
		String logPattern = EmdsLogger.getStringProperty(EmdsLogger.getScenarioLogProp(), SCENARIO_PATTERN, SCENARIO_DEFAULT);

		if (logPattern.contains("%s"))
		{
			logPattern = logPattern.replace("%s", scenarioID);
		}
		
		LoggingParameterResolver parameterParser = new LoggingParameterResolver(logPattern);
		
		// Each $(name) becomes the trimmed value from the map, and a name missing from the map
		// vanishes, leaving only the surrounding text.
		return parameterParser.buildText(params);	
	}
	
	public Logger getLogger() throws IOException
	{
		// Switch the file handler when the resolved file name changes (e.g. a new day)
		String newPattern = makeFilePatternName();
		
		// The null check reopens a file after release, when the name may still equal
		// lastPatternInstance.
		if (!newPattern.equals(lastPatternInstance) || handler == null)
		{
		  lastPatternInstance = newPattern;
		  createOrChangeFileHandler();
		}  
				
		return logger;
	}
	
	public void setLogger(Logger logger) {
		this.logger = logger;
	}


	private String makeFilePatternName()
	{
		
		if (hasDatePattern)
		{
		  String strDate;
		  synchronized (format)
		  {
		    strDate = format.format(new Date());
		  }
		  
		  return fileNamePattern.replace("%d", strDate);
		}
		else
		{
		  return fileNamePattern;	
		}
	}

	private void createOrChangeFileHandler() throws SecurityException, IOException
	{
		Properties prop = EmdsLogger.getScenarioLogProp();
		if (handler != null)
		{
			logger.removeHandler(handler);
			handler.close();
		}

		// Limit is bytes per file and count the number of rotated files; 250000 and 4 apply when
		// missing or not integers.
		handler = new FileHandler(lastPatternInstance, EmdsLogger.getIntProperty(prop, SCENARIO_LIMIT,250000),
				                EmdsLogger.getIntProperty(prop, SCENARIO_COUNT, 4));
		handler.setFormatter(formatter);

		logger.addHandler(handler);
	}
	
}
