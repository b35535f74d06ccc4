/*
 * Formats a log record as only its message followed by the platform line separator, with no
 * timestamp, level or source.
 */
package emds.log.context;

import java.text.MessageFormat;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class LineFormatter extends Formatter{
    public static String SPACE = "       "; 
    private String lineSeparator = System.getProperty("line.separator");
   
    public String format(LogRecord record) 
    {
      StringBuilder formatString = new StringBuilder();
      // Substitutes {0}-style placeholders only when parameters exist; otherwise the raw message
      // is written.
      if (record.getParameters() !=  null)
      { 
        formatString.append(MessageFormat.format(record.getMessage(), record.getParameters()));          
      }
      else
      {  
        formatString.append(record.getMessage());
      }  
      formatString.append(lineSeparator); 
      return formatString.toString();

    }
}
