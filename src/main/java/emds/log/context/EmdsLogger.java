package emds.log.context;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Filter;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

/**
 * Utility to initialize the scenario loogging and provide access to the
 * scenario logger for activation logging
 *
 */

public class EmdsLogger
{
    /**
     * Property to define the logger name with a %s pattern
     */
	static final String SCENARIO_LOGGER = "emds.log.scenario.loggername";

    /**
     * Property to define if the scenario logging enable
     */
	static final String SCENARIO_ENABLED = "emds.log.scenario.enabled";

    /**
     * A map indexed by scenario id that maintain the logger hierarchy
     */
	static Map<String, ScenarioLogger> intLoggerMap = new HashMap<String, ScenarioLogger>();

    /**
     * The file name that contain the scenario log default properties
     */
	static String configFile;

    /**
     * The properties currently modified by the log configuration
     */
	static Properties properties = new Properties();

    /**
     * Initialize the scenario logging
     *
     * @param fileprop The file name that define the scenario logging properties
     * @throws IOException 
     */
	public static void initScenarioLoging(String fileprop) throws IOException
	{
		
		// The file name is kept so initProperties can reload the same file each time a scenario
		// logger is initialized.
		configFile = fileprop;
		initProperties();				
	}
	
	/**
	 * Clears before loading so keys removed from the file disappear; readers that do not hold the
	 * map lock see an empty map between clear and load, and if the file cannot be opened the old
	 * values stay.
	 */
	static void initProperties() throws IOException {
				
		FileInputStream fIn = new FileInputStream(configFile);
		try
		{
			properties.clear();
			properties.load(fIn);
		}
		finally
		{
			fIn.close();
		}
	}	
	
	
	static Properties getScenarioLogProp()
	{
		return properties;
	}	

    /**
     * Access the scenario logger name based on the unique scenario identification
     * @param scenarioID The unique scenario id
     * @return the logger name
     */
	public static String getLoggerName(String scenarioID)
	{
		// The pattern replaces every %s with the scenario id, e.g. "emds.log.scenario.%s" with id
		// "42" gives "emds.log.scenario.42".
		String name =  getStringProperty(properties, SCENARIO_LOGGER, "emds.log.scenario.%s");
		return name.replace("%s", scenarioID);		
	}
	
    /**
     * Initialize a scenario logger. Use an existing logger if previously initialized.
     * This method is normally called first in the scenario execution.
     * @param scenarioID The unique scenario id
     * @param parameters The parameters map use to construct the log file pattern
     * @throws IOException
     */
	public static void initScenarioLogger(String scenarioID, Map<String, Object> parameters) throws IOException
	{		
		// Holding the map lock across the enabled check, reload and create keeps two threads from
		// building two handlers for the same scenario id, and from reading the flag mid-reload.
		synchronized (intLoggerMap) {
			// The enabled flag is read from the properties already loaded, before the reload below,
			// so a file change only takes effect on the next call.
			if (!getBooleanProperty(properties,SCENARIO_ENABLED, false))
			{	
				return;
			}
			
			initProperties();
			if (!intLoggerMap.containsKey(scenarioID))
			{
				Logger logger = Logger.getLogger(getLoggerName(scenarioID));
				
				intLoggerMap.put(scenarioID, new ScenarioLogger(logger, scenarioID, parameters));
			}
			else
			{		
				// An existing logger keeps its handler; only its pattern, parent flag and level
				// are recomputed.
				intLoggerMap.get(scenarioID).reInit(parameters);				
			}
		}
	}
	
	/**
	 * This method release any resources allocated to support the scenario log.
	 */
	public static void releaseLogging(String scenarioID)
	{
		synchronized (intLoggerMap) {
			if (intLoggerMap.containsKey(scenarioID)) 
			{
				ScenarioLogger logger = intLoggerMap.get(scenarioID);
				// The handler is closed before the entry is dropped so the log file is not left
				// open.
				logger.release();
				intLoggerMap.remove(scenarioID);
			}	
		}
	}
	
	/**
	 * Access the scenario logger identified by the unique scenarioID
	 * with the file handler initialized. 
	 * <b>Note:</b> The initScenarioLogger must be called previously to set 
	 * the pattern properties. 
	 * 
	 * @param scenarioID The unique scenario id
	 * @return java.util.Logger
	 * @throws IOException
	 */	
	public static Logger getLogger(String scenarioID) throws IOException
	{	
		synchronized (intLoggerMap) {		

		if (!intLoggerMap
				.containsKey(scenarioID)) 
		{
			// Scenarios that were never initialized, or whose logging is disabled, share one
			// fallback logger with no scenario file.
			return Logger.getLogger("emds.scenario.default");
		}
		else
		{  
		    return intLoggerMap.get(scenarioID).getLogger();
		}
		}
	}	
	
	static String getStringProperty(Properties prop, String name, String defaultValue)
	{
		String val = prop.getProperty(name);
		
		if (val == null)
		{
			return defaultValue;
		}
		
		return val.trim();
	}

	
	static int getIntProperty(Properties prop, String name, int defaultValue)
	{
		String val = prop.getProperty(name);
		
		if (val == null)
		{
			return defaultValue;
		}
		try
		{
			// A value that is not an integer falls back to the default instead of failing.
			return Integer.parseInt(val.trim());						
		}
		catch(Exception ex)
		{
			return defaultValue;
		}
	}
	
	/**
	 * Reads from the global LogManager configuration rather than the scenario file.
	 */
	static boolean getBooleanProperty(String name, boolean defaultValue)
	{
		String val = LogManager.getLogManager().getProperty(name);
		
		if (val == null)
		{
			return defaultValue;
		}
		
		// Only "true", "1", "false" and "0" are recognized, in any case; anything else gives the
		// default. The value is not trimmed, so "true " gives the default.
		val = val.toLowerCase();
		
		if(val.equals("true") || val.equals("1"))
		{		
			return true;
		}
		else if (val.equals("false") || val.equals("0"))
		{
			return false;
		}

		return defaultValue;
	}
	
	static boolean getBooleanProperty(Properties prop, String name, boolean defaultValue)
	{
		String val = prop.getProperty(name);
		
		if (val == null)
		{
			return defaultValue;
		}
		
		val = val.toLowerCase();
		
		if(val.equals("true") || val.equals("1"))
		{		
			return true;
		}
		else if (val.equals("false") || val.equals("0"))
		{
			return false;
		}

		return defaultValue;
	}
	
	
    static  Level getLevelProperty(Properties prop, String name, Level defaultValue)
    {
    	String val = prop.getProperty(name);
    	if (val == null)
    	{
    	  return defaultValue;
    	}

    	try
    	{
    		// Level.parse accepts names such as "FINE" or numeric values; an unknown name gives
    		// the default.
    		return Level.parse(val.trim());
    	}
    	catch(Exception ex)
    	{
    		return defaultValue;
    	}
    }
	
    static Filter getFilterProperty(Properties prop, String name, Filter defaultValue)
    {
    	String val = prop.getProperty(name);
    	
    	try
    	{
            if (val == null)
            {
            	return defaultValue;
            }
            @SuppressWarnings("rawtypes")
            Class clz = ClassLoader.getSystemClassLoader().loadClass(val);	
            return (Filter)clz.newInstance();

    	}
        catch (Exception e)
        {
        	return defaultValue;
        }
    }

    static Formatter getFormatterProperty(Properties prop, String name, Formatter defaultValue)
    {
    	String val = prop.getProperty(name);
    	
    	try
    	{
            if (val == null)
            {
            	return defaultValue;
            }
            @SuppressWarnings("rawtypes")
            Class clz =  ClassLoader.getSystemClassLoader().loadClass(val);
        	
            return (Formatter)clz.newInstance();

    	}
        catch (Exception e)
        {
        	return defaultValue;
        }
    }


}
