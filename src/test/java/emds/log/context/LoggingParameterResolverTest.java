/*
 * Tests LoggingParameterResolver, which expands $(name) variables in a template. It fills them
 * from a map, lists their names, and builds dummy text or an expression from them.
 */
package emds.log.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.naming.ConfigurationException;

import org.junit.Test;

public class LoggingParameterResolverTest
{
	@Test
	public void buildTextResolvesTrimmedParametersAndDropsMissingOnes()
	{
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("x", " 1 ");

		// ' 1 ' is trimmed to '1', and $(y), absent from the map, becomes nothing.
		assertEquals("a_1_b.log", new LoggingParameterResolver("a_$(x)_b$(y).log").buildText(parameters));
	}

	@Test
	public void replaceRewritesLiteralsOnly()
	{
		LoggingParameterResolver resolver = new LoggingParameterResolver("a.b$(a.b)");
		// Only text outside variables changes: 'a.b' becomes 'a_b' while $(a.b) still looks up key
		// a.b.
		resolver.replace(".", "_");
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("a.b", "v");

		assertEquals("a_bv", resolver.buildText(parameters));
	}

	@Test
	public void parseParametersListsNamesInOrder() throws Exception
	{
		assertEquals(Arrays.asList("a", "b", "a"), LoggingParameterResolver.parseParameters("$(a)-$(b)$(a)"));
		assertTrue(LoggingParameterResolver.parseParameters(null).isEmpty());
	}

	@Test
	public void dummyTextAndExpressionReplaceEachParameter()
	{
		// Each distinct variable gets T plus its first-appearance number plus the suffix, so the
		// repeated a is T1_X again.
		assertEquals("T1_X-T2_X-T1_X", new LoggingParameterResolver("$(a)-$(b)-$(a)").buildDummyText("_X"));

		StringBuilder expression = new StringBuilder();
		new LoggingParameterResolver("a_$(x)$(y)_b").buildExpression(expression);
		// A run of variables is wrapped as [' + ... + '], and a closing quote ends the expression.
		assertEquals("a_[' + $(x) + $(y) + ']_b'", expression.toString());

		expression = new StringBuilder();
		new LoggingParameterResolver("$(x)").buildExpression(expression);
		assertEquals("[' + $(x) + ']'", expression.toString());
	}

	@Test
	public void unclosedVariableIsRejected()
	{
		try
		{
			LoggingParameterResolver.parseParameters("a_$(x");
			fail("parseParameters accepted an unclosed variable");
		}
		catch (ConfigurationException expected)
		{
		}
		// The constructor instead fails with an unchecked exception.
		try
		{
			new LoggingParameterResolver("a_$(x");
			fail("the constructor accepted an unclosed variable");
		}
		catch (RuntimeException expected)
		{
		}
	}
}
