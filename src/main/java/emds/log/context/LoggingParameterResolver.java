package emds.log.context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.ConfigurationException;

/**
 * This class parse parameter variable patterns in the form $(parameterName) and
 * separate regular characters from the parameters for separate resolution. The main propose 
 * of this class is to resolved parameter variable associated to the logger file pattern definition
 * 
 */

public class LoggingParameterResolver
{
	/**
	 * tokens and isParameter are parallel lists: entry i of isParameter tells whether tokens[i] is
	 * a parameter name or literal text.
	 */
	protected List<String> tokens = new ArrayList<String>();
	protected List<Boolean> isParameter = new ArrayList<Boolean>();
	
	public LoggingParameterResolver(String text)
	{
	  if (text == null)
	  {
	    return;	  
	  }
	  
	  int index0 = 0, index1 = 0;
	  
	  
	  // Find the start of the variable
	  index0 = text.indexOf("$(");	  

	  // For "a_$(x)_b" the tokens are "a_", "x" (parameter), "_b".
	  while(index0 >= 0)
	  {
	    // Extract the literal section if one exists	    
	    if (index0 > index1)
	    {
	      String literal = text.substring(index1, index0);
	      
	      tokens.add(literal);
	      isParameter.add(false);
	    }
	    
	    // Look for the variable closing bracket
	    index1 = text.indexOf(")", index0 + 1);
	    
	    // If there is no closing bracket, it is not a formal variable
	    if (index1 < 0)
	    {
	    	// An opened "$(" without a later ")" is rejected rather than kept as literal text.
	    	throw new RuntimeException("Variable name not not closed");
	    }	    
	    
	    // Extract the variable name from the text
	    String varname = text.substring(index0 + 2, index1);
	    // An empty "$()" yields an empty parameter name.
	    tokens.add(varname);
	    isParameter.add(true);	    
	    // Ignore the ending ) bracket
	    index1++;
	    
	    // Find the next variable definition
	    index0 = text.indexOf("$(", index1);
	  }
	  
	  // Extract the literal section if one exists	    
	  index0 = text.length();
	  
	    
	  // index1 points just past the last ")" (or 0 when there was no variable), so this captures
	  // the trailing literal.
	  if (index0 > index1)
	  {
	    String literal = text.substring(index1, index0);
	      
	    tokens.add(literal);
	    isParameter.add(false);
	  }	    

	}

    /**
     * This method replace all characters in all literal that match the expr given as parameter	
     * @param expr
     * @param repc
     */
	public void replace(String expr, String repc)
	{
		// Parameter names are left untouched; only literal text is rewritten.
		for (int i = 0; i < tokens.size(); i++)
		{
			if (!isParameter.get(i))
			{
	          tokens.set(i,tokens.get(i).replace(expr, repc));
			}
		}		
	}

	/**
	 * Returns names in order of appearance, duplicates included; "$(a)$(b)$(a)" gives [a, b, a].
	 */
	public static List<String> parseParameters(String text) throws ConfigurationException
	{
	  List<String> result = new ArrayList<String>();	
	  
	  if (text == null)
	  {
	    return result;	  
	  }
	  
	  int index0 = text.indexOf("$(");
	  int index1 = 0;
	  
	  while(index0 >= 0)
	  {
	    index1 = text.indexOf(")", index0 + 1);
	    
	    if (index1 < 0)
	    {
	    	throw new ConfigurationException("Variable name not closed");
	    }
	    
	    String varname = text.substring(index0 + 2, index1);
	    
	    result.add(varname);
	    
	    index0 = text.indexOf("$(", index1 + 1);	  
	  }
	  
	  return result;
	}

	/**
	 * This method build an align text string using a prefix name and a suffix, this string
	 * is used in the function call replacement in the script, therefore the format is a single
	 * token string 
	 * @param suffix
	 * @return
	 */
	public String buildDummyText(String suffix)
	{
		Map<String, String> props = new HashMap<String,String>();
		
		StringBuilder stringBuilder = new StringBuilder();	    
	    
		int valueIndex = 0;
	    int tokenIndex = 0;

		for(String token:tokens)
	    {
	      String value = token;
	      
	      if (isParameter.get(tokenIndex))
	      {
	    	  if (!props.containsKey(token))
	    	  {
	    		  // Each distinct parameter gets its own placeholder, repeats reuse it: with
	    		  // suffix "_X", "$(a)-$(b)-$(a)" gives "T1_X-T2_X-T1_X".
	    		  value = new StringBuilder("T").append(++valueIndex).append(suffix).toString();
	    		  props.put(token, value);
	    	  }
	    	  else
	    	  {
	    		  value = props.get(token);
	    	  }
	      }
	      
	      if (value != null)
	      {
	        stringBuilder.append(value);
	      }
	      
	      tokenIndex++;
	    }
	    
	    return stringBuilder.toString();	
	}
	
	public void buildExpression(StringBuilder stringBuilder)
	{
	    int tokenCount = tokens.size();
	    boolean lastIsParameter = false;
	    
		for (int i = 0; i < tokenCount; i++)
	    {
	      String token = tokens.get(i);
	      if (isParameter.get(i))
	      {
	    	// Consecutive parameters share one bracket opened by the first and closed by the next
	    	// literal or the end.
	    	if (!lastIsParameter)
	    	{
	          stringBuilder.append("['");
	    	}  
	    	stringBuilder.append(" + $(");
	    	stringBuilder.append(token);
	    	stringBuilder.append(")");
	    	lastIsParameter = true;
	      }
	      else
	      {
	    	if (lastIsParameter)  
	    	{
	    	  stringBuilder.append(" + ']");
	    	}  
		    stringBuilder.append(token);
	    	lastIsParameter = false;
	      }
	    }
	    
		if (lastIsParameter)
    	{  
           stringBuilder.append(" + ']'");
    	}
		else
		{
           stringBuilder.append('\'');		
		}
	    	
	}
		
	
	/**
	 * This method concatened all the tokens in the order in return into the return 
	 * string, if the token is a parameter name, an stored instance is searched in the
	 * parameter table, if it exist it is replaced as part of the string concatenation.  
	 * @param props
	 * @return
	 */
	
	public String buildText(Map<String, Object> props)
	{
		StringBuilder stringBuilder = new StringBuilder();
	    int index = 0;
		for(String token:tokens)
	    {
	      if (isParameter.get(index))
	      {
	    	  Object value = props.get(token);
	    	  
	    	  // A missing or null parameter contributes nothing, so the surrounding literals join
	    	  // directly.
	    	  if (value != null)
	          {
	    	    stringBuilder.append(value.toString().trim());
	          }
	      }
	      else
	      {
	    	  stringBuilder.append(token);
	      }
	      
	      index++;
	    }
	    
	    return stringBuilder.toString();
	}	
}
