/*
 * Tests message-version handling built through Guice, with one injector per class from
 * MessageVersionsModule. It checks that the injector serves MessageVersions, that every version
 * string from 1.1 to 2.6 decodes to its constant, and that each version maps to its reference
 * version. The last method is a timing comparison with no assertions.
 */
package com.velvorix.nmg.hashtable.impl;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.velvorix.nmg.hashtable.IMessageVersions;
import com.velvorix.nmg.hashtable.IMessageVersions.MessageVersionsType;
import com.velvorix.nmg.hashtable.ioc.binders.MessageVersionsModule;

import static org.junit.Assert.assertEquals;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

public class MessageVersionsTest {
	
	private static Injector injector;
	@BeforeClass
	public static void setupOnce() throws Exception
	{
		injector = Guice.createInjector(new MessageVersionsModule());
	}

	@Test
	public void testInjectionServesDesiredClass() throws Exception
	{
		IMessageVersions messageVersions = injector.getInstance(IMessageVersions.class);
		Assert.assertTrue(messageVersions instanceof MessageVersions);
	}
	
	@Test
	public void testDecode() throws Exception
	{
		assertEquals(MessageVersionsType.VERSION_1_1,IMessageVersions.MessageVersionsType.decode("1.1"));
		assertEquals(MessageVersionsType.VERSION_1_2,IMessageVersions.MessageVersionsType.decode("1.2"));
		assertEquals(MessageVersionsType.VERSION_2_0,IMessageVersions.MessageVersionsType.decode("2.0"));
		assertEquals(MessageVersionsType.VERSION_2_1,IMessageVersions.MessageVersionsType.decode("2.1"));
		assertEquals(MessageVersionsType.VERSION_2_2,IMessageVersions.MessageVersionsType.decode("2.2"));
		assertEquals(MessageVersionsType.VERSION_2_3,IMessageVersions.MessageVersionsType.decode("2.3"));
		assertEquals(MessageVersionsType.VERSION_2_4,IMessageVersions.MessageVersionsType.decode("2.4"));
		assertEquals(MessageVersionsType.VERSION_2_5,IMessageVersions.MessageVersionsType.decode("2.5"));
		assertEquals(MessageVersionsType.VERSION_2_6,IMessageVersions.MessageVersionsType.decode("2.6"));
	}

	@Test
	public void testMappingReferenceVersions() throws Exception
	{
		IMessageVersions messageVersions = injector.getInstance(IMessageVersions.class);
		// Versions fall into three groups, each mapped to its first member: 1.1 through 2.1 map to
		// 1.1, 2.2 and 2.3 map to 2.2, and 2.4 through 2.6 map to 2.4; for example, 2.5 gives 2.4.
		assertEquals(MessageVersionsType.VERSION_1_1,messageVersions.getReferenceVersion(MessageVersionsType.VERSION_1_1));
		assertEquals(MessageVersionsType.VERSION_1_1,messageVersions.getReferenceVersion(MessageVersionsType.VERSION_1_2));
		assertEquals(MessageVersionsType.VERSION_1_1,messageVersions.getReferenceVersion(MessageVersionsType.VERSION_2_0));
		assertEquals(MessageVersionsType.VERSION_1_1,messageVersions.getReferenceVersion(MessageVersionsType.VERSION_2_1));
		assertEquals(MessageVersionsType.VERSION_2_2,messageVersions.getReferenceVersion(MessageVersionsType.VERSION_2_2));
		assertEquals(MessageVersionsType.VERSION_2_2,messageVersions.getReferenceVersion(MessageVersionsType.VERSION_2_3));
		assertEquals(MessageVersionsType.VERSION_2_4,messageVersions.getReferenceVersion(MessageVersionsType.VERSION_2_4));
		assertEquals(MessageVersionsType.VERSION_2_4,messageVersions.getReferenceVersion(MessageVersionsType.VERSION_2_5));
		assertEquals(MessageVersionsType.VERSION_2_4,messageVersions.getReferenceVersion(MessageVersionsType.VERSION_2_6));
	}

	@Test
	public void youShouldNotDoThatWithStrings() throws Exception{
		// Runs two loops of one million iterations that build the same query string. The first
		// uses three replace calls on this template and the second appends literal pieces. It
		// prints each loop's elapsed nanoseconds, discards the strings and asserts nothing.
		String template =  "?myValue={whatibereplacin}&someotherthing={other}&yetanother={yetanother}";
		long startTime = System.nanoTime();
		for (int x = 0; x < 1000000; x++)
		{
			// Each replace returns a new string, so localCopy is reassigned at every step while
			// template stays unchanged.
			String localCopy = template;
			localCopy = localCopy.replace("{whatibereplacin}", "fizzle");
			localCopy = localCopy.replace("{other}", "sizzle");
			localCopy = localCopy.replace("{yetanother}", "winning");
		}
		long run1 = System.nanoTime() - startTime;
		System.out.println("Run 1 = " + Long.toString(run1));
		
		startTime = System.nanoTime();
		for (int x = 0; x < 1000000; x++)
		{
			// A capacity of 96 covers the 56-character result
			// "?myValue=fizzle&someotherthing=sizzle&yetanother=winning", so the builder never has
			// to grow.
			StringBuilder sb = new StringBuilder(96);
			sb.append("?myValue=");
			sb.append("fizzle");
			sb.append("&someotherthing=");
			sb.append("sizzle");
			sb.append("&yetanother=");
			sb.append("winning");
			
			sb.toString();
		}
		
		long run2 = System.nanoTime() - startTime;
		System.out.println("Run 2 = " + Long.toString(run2));

	}

	
}
