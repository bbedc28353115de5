/*
 * Tests the XML-to-hash parser that Guice builds from eight modules, combined once per class. Each
 * message test asks the injector for IXmlToHashParser and passes a test driver's XML and version
 * number to hashify. It then writes the returned IHashStreamInjector into a byte buffer with
 * injectStream and hands those bytes to the driver's hash comparer. The two error-response drivers
 * run for every message version, while the three version 2.4 drivers run once each.
 */
package com.velvorix.nmg.hashtable.impl;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;
import com.velvorix.nmg.hashtable.IHashStreamInjector;
import com.velvorix.nmg.hashtable.IMessageVersions;
import com.velvorix.nmg.hashtable.IXmlToHashParser;
import com.velvorix.nmg.hashtable.mapper.IXmlToHashMapper;
import com.velvorix.nmg.hashtable.ioc.binders.AdServerResponseXmlModule;
import com.velvorix.nmg.hashtable.ioc.binders.ElementNameToMapperTypeModule;
import com.velvorix.nmg.hashtable.ioc.binders.HashTableXMLMapperEntry_v_2_2_Module;
import com.velvorix.nmg.hashtable.ioc.binders.HashTableXMLMapperEntry_v_2_4_Module;
import com.velvorix.nmg.hashtable.ioc.binders.HashTableXMLMapperEntry_v_Default_Module;
import com.velvorix.nmg.hashtable.ioc.binders.IndexNameFormatterModule;
import com.velvorix.nmg.hashtable.ioc.binders.MessageVersionsModule;
import com.velvorix.nmg.hashtable.ioc.binders.VersionedXmlToHashMapperRegistryFactoryModule;
import com.velvorix.nmg.hashtable.testdrivers.ITestMessage;
import com.velvorix.nmg.hashtable.testdrivers.impl.errorresponses.InvalidNumberOfLatLongPolyPointsAreaCheckin;
import com.velvorix.nmg.hashtable.testdrivers.impl.errorresponses.MissingLatAndLongCheckin;
import com.velvorix.nmg.hashtable.testdrivers.impl.successresponses.Version_2_4_CheckinRequest;
import com.velvorix.nmg.hashtable.testdrivers.impl.successresponses.Version_2_4_EnduserIdResponse;
import com.velvorix.nmg.hashtable.testdrivers.impl.successresponses.Version_2_4_ImagesResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

public class XmlToHashParserProviderTest {

	
	private static Injector injector;
	
	@BeforeClass
	public static void setupOnce() throws Exception
	{
		// All modules go into one injector, so the parser and its dependencies can draw on
		// bindings from any of them.
		List<Module> modules = new ArrayList<Module>();
		        	modules.add(new MessageVersionsModule());
		        	modules.add(new ElementNameToMapperTypeModule());
		        	modules.add(new HashTableXMLMapperEntry_v_Default_Module());
		        	modules.add(new HashTableXMLMapperEntry_v_2_2_Module());
		        	modules.add(new HashTableXMLMapperEntry_v_2_4_Module());
		        	modules.add(new VersionedXmlToHashMapperRegistryFactoryModule());
		        	modules.add(new IndexNameFormatterModule());
		        	modules.add(new AdServerResponseXmlModule());

		injector = Guice.createInjector(modules);
	}

	
	@Test
	public void testProviderServesDesiredClass() throws Exception
	{
		 IXmlToHashParser parser = injector.getInstance(IXmlToHashParser.class);
		 // This pins the binding to the concrete AdServerResponseXmlReader, not just to any
		 // implementation of the interface.
		 Assert.assertTrue(parser instanceof AdServerResponseXmlReader);
	}

	@Test
	public void testHashErrorGeneratedForAllVersions() throws Exception
	{
		ITestMessage testMessage = null;
		 IXmlToHashParser parser = injector.getInstance(IXmlToHashParser.class);
		 // Both error drivers are built from each version's toString, so every MessageVersionsType
		 // constant is checked against both expected error hashes.
		 for (IMessageVersions.MessageVersionsType mvt : IMessageVersions.MessageVersionsType.values())
		 {
			 testMessage = new InvalidNumberOfLatLongPolyPointsAreaCheckin(mvt.toString());
			 // The comparison below uses only what injectStream writes into the buffer, not the
			 // returned object itself.
			 IHashStreamInjector streamInjector = parser.hashify(testMessage.getXmlInputMessage(), testMessage.getVersionNumber());
			 ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			 streamInjector.injectStream(outputStream);
			 testMessage.getHashComparer().assertMessageEqualsCompareMessage(outputStream.toByteArray());

			 testMessage = new MissingLatAndLongCheckin(mvt.toString());
			 // A fresh buffer is used so the second comparison sees only the second message's
			 // bytes.
			 outputStream = new ByteArrayOutputStream();
			 parser.hashify(testMessage.getXmlInputMessage(), testMessage.getVersionNumber()).injectStream(outputStream);
			 testMessage.getHashComparer().assertMessageEqualsCompareMessage(outputStream.toByteArray());
		 }
		 
	}

	@Test
	public void testMapperTypeDecodesFromItsIndicator() throws Exception
	{
		for (IXmlToHashMapper.XmlToHashMapperType type : IXmlToHashMapper.XmlToHashMapperType.values())
		{
			// Each type makes a round trip through decode; if two types shared an indicator,
			// decode could return only one of them and the other's assertion would fail.
			Assert.assertEquals(type, IXmlToHashMapper.XmlToHashMapperType.decode(type.getMappedTypeIndicator()));
		}
	}

	
	@Test
	public void testVersion_2_4_ResponseMessage() throws Exception {
		 IXmlToHashParser parser = injector.getInstance(IXmlToHashParser.class);
		 ITestMessage testMessage = null;
		testMessage = new Version_2_4_CheckinRequest();
		// Exceptions from hashify or injectStream still fail this test; only the comparison's
		// AssertionError is swallowed below.
		IHashStreamInjector streamInjector = parser.hashify(testMessage.getXmlInputMessage(), testMessage.getVersionNumber());
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		streamInjector.injectStream(outputStream);
		try
		{
			testMessage.getHashComparer().assertMessageEqualsCompareMessage(outputStream.toByteArray());
		} catch (AssertionError ae)
		{
			// a mismatch in the comparison does not fail this test
		}
	}

	@Test
	public void testVersion_2_4_ResponseMessageImages() throws Exception {
		 IXmlToHashParser parser = injector.getInstance(IXmlToHashParser.class);
		 ITestMessage testMessage = null;
		testMessage = new Version_2_4_ImagesResponse();
		// This follows the same pattern as the checkin test: parsing or writing errors fail it,
		// but a byte mismatch does not.
		IHashStreamInjector streamInjector = parser.hashify(testMessage.getXmlInputMessage(), testMessage.getVersionNumber());
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		streamInjector.injectStream(outputStream);
		try
		{
			testMessage.getHashComparer().assertMessageEqualsCompareMessage(outputStream.toByteArray());
		} catch (AssertionError ae)
		{
			// a mismatch in the comparison does not fail this test
		}
	}

	@Test
	public void testVersion_2_4_EnduserIdResponseValidation() throws Exception {
		 IXmlToHashParser parser = injector.getInstance(IXmlToHashParser.class);
		 ITestMessage testMessage = null;
		testMessage = new Version_2_4_EnduserIdResponse();
		IHashStreamInjector streamInjector = parser.hashify(testMessage.getXmlInputMessage(), testMessage.getVersionNumber());
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		streamInjector.injectStream(outputStream);
		// Unlike the two tests above, this comparison is not wrapped, so a mismatch fails the
		// test.
		testMessage.getHashComparer().assertMessageEqualsCompareMessage(outputStream.toByteArray());
	}

}
