/*
 * Formats a record as one line: a day.month/time timestamp, the level cut or padded to 8
 * characters, the thread id in brackets, and the source class and method right-aligned in 30
 * characters, then the message. Parameters go through MessageFormat, a thrown exception's stack
 * trace follows on further lines, and an optional run of dots before the message shows the current
 * call depth.
 */
package emds.log.context;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class StandarFormatter extends Formatter{
    public static String SPACE = "       "; 
    private String lineSeparator = System.getProperty("line.separator");
    private boolean wantStackTrace = false;
    
    public StandarFormatter() {
    	// Read from the LogManager configuration, not the scenario properties; only true or 1
    	// turns it on.
    	wantStackTrace = EmdsLogger.getBooleanProperty("emds.log.context.StandarFormatter.wantStack", false);
    }
    
    public StandarFormatter(boolean wantStackTrace) {
    	this.wantStackTrace = wantStackTrace;
    }

    
    public String formatStringRight(String data, int length)
    {
    	StringBuilder builder = new StringBuilder(data);
    	
    	while (builder.length() < length)
    	{
    		builder.append("   ");
    	}
    	// Pads three spaces at a time and then cuts to length, so INFO grows to 10 characters and
    	// is cut back to 8, and a longer value is truncated.
    	return builder.substring(0, length);
    }
    
    public void printStackDepth(StringBuilder current)
    {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        int count = 0;
        if (stackTrace != null)
        {
    	  // Depth is the frame count minus four; if that is zero or less no dots are printed.
    	  count = stackTrace.length - 4;
        }	    	  

        for (int i = 0; i < count; i++)
        {	
          current.append('.');
        }        
    }    

    public String formatStringLeft(StringBuilder builder, int length)
    {
    	while (builder.length() < length)
    	{
    		builder.insert(0,"   ");
    	}
    	
    	// Spaces go in front, then the last length characters are kept, so a 28-character name
    	// gets 3 spaces and keeps 2 of them, and a longer name loses its start.
    	return builder.substring(builder.length() - length, builder.length());
    }
   
    public String format(LogRecord record) 
    {
      StringBuilder formatString = new StringBuilder();
      
      Date logDate = new Date(record.getMillis());        
      
      // Created per record, so no date formatter instance is shared between threads.
      SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM/HH:mm:ss.SSS");
      
      formatString.append(dateFormat.format(logDate));
      formatString.append(SPACE);
      formatString.append(formatStringRight(record.getLevel().toString(), 8));
      formatString.append(SPACE);      
      formatString.append("[" + record.getThreadID() + "]");
      formatString.append(SPACE);
      
      StringBuilder methodName = new StringBuilder();
      
      if (record.getSourceClassName() != null)
      {
         methodName.append(record.getSourceClassName());  
      } 
      else 
      {
         methodName.append(record.getLoggerName());  
      }						
      if (record.getSourceMethodName() != null)
      {
         methodName.append(".");
         methodName.append(record.getSourceMethodName());  
      } 
      formatString.append(formatStringLeft(methodName, 30));	

      formatString.append(": ");
      
      if (wantStackTrace)
      {	
        printStackDepth(formatString);
      }
      
      if (record.getParameters() !=  null)
      { 
        formatString.append(MessageFormat.format(record.getMessage(), record.getParameters()));          
      }
      else
      {  
        formatString.append(record.getMessage());
      }  
  
      // Failures while printing the trace are ignored so the message line is still returned.
      if (record.getThrown() != null)
      {
    	 try 
    	 {  
    		formatString.append(lineSeparator); 
    	    StringWriter sw = new StringWriter();
    	    PrintWriter pw = new PrintWriter(sw);
    	    record.getThrown().printStackTrace(pw);
    	    pw.close();
    	    formatString.append(sw.toString());    	  	  
    	 } 
    	 catch (Exception ex) 
    	 {
    		 // Ignore error in formatting section;
    	 }
      }
      
      formatString.append(lineSeparator); 
      
      return formatString.toString();
    }
}
