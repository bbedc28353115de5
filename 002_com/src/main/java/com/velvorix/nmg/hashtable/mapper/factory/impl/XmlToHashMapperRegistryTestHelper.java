/*
 * Checks that a versioned mapper registry picks the right mapper for each XML element, given the
 * element's name, its parent and a message version. Subclasses supply the registry and a list of
 * expected cases, usually filled through loadCommonFields for one version. The single test walks
 * that list and asks the registry for a mapper, using a formatter that leaves names unchanged. It
 * then checks both the concrete class and the reported mapper type. Parent mappers are Mockito
 * mocks that answer only getFieldName, so the parent's name is all the registry can learn from
 * them.
 */
package com.velvorix.nmg.hashtable.mapper.factory.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.velvorix.nmg.hashtable.IMessageVersions.MessageVersionsType;
import com.velvorix.nmg.hashtable.mapper.IIndexName;
import com.velvorix.nmg.hashtable.mapper.IIndexNameFormatter;
import com.velvorix.nmg.hashtable.mapper.IXmlToHashMapper;
import com.velvorix.nmg.hashtable.mapper.IXmlToHashMapper.XmlToHashMapperType;
import com.velvorix.nmg.hashtable.mapper.factory.IVersionedXmlToHashMapperRegistry;
import com.velvorix.nmg.hashtable.mapper.impl.BooleanXmlToHashMapper;
import com.velvorix.nmg.hashtable.mapper.impl.ByteArrayXmlToHashMapper;
import com.velvorix.nmg.hashtable.mapper.impl.CallToActionXmlToHashMapper;
import com.velvorix.nmg.hashtable.mapper.impl.CallsToActionXmlToHashMapper;
import com.velvorix.nmg.hashtable.mapper.impl.ErrorMessageXmlToHashMapper;
import com.velvorix.nmg.hashtable.mapper.impl.ILAPResponseXMLToHashMapper;
import com.velvorix.nmg.hashtable.mapper.impl.ImageXmlToHashMapper;
import com.velvorix.nmg.hashtable.mapper.impl.IndexName;
import com.velvorix.nmg.hashtable.mapper.impl.IntegerXmlToHashMapper;
import com.velvorix.nmg.hashtable.mapper.impl.KeywordMatchXmlToHashMapper;
import com.velvorix.nmg.hashtable.mapper.impl.LongXmlToHashMapper;
import com.velvorix.nmg.hashtable.mapper.impl.MessageXmlToHashMapper;
import com.velvorix.nmg.hashtable.mapper.impl.NoOpXmlToHashMapper;
import com.velvorix.nmg.hashtable.mapper.impl.StorefrontXmlToHashMapper;
import com.velvorix.nmg.hashtable.mapper.impl.StringXmlToHashMapper;

import java.util.List;

import org.junit.Test;

public abstract class XmlToHashMapperRegistryTestHelper {
	
	/**
	 * Builds an IndexName with baseName in both arguments, so a lookup sees the element name
	 * exactly as given, and counter bumps do nothing. Because it holds no state, one instance can
	 * serve every lookup in a test run without earlier calls changing later names.
	 */
	private static final class EchoFormatter implements IIndexNameFormatter {
		@Override
		public IIndexName getFormattedIndexName(String baseName) {
			return new IndexName(baseName, baseName);
		}

		@Override
		public void bumpCounter() {
			//Noop this.
		}
	}
	
	/**
	 * One expected case: for this element name, parent mapper and version, the registry should
	 * return an instance of clazz that reports mapperType. There are no setters, so a row stays as
	 * built.
	 */
	protected static final class VersionClass {
		private String xmlFieldName;
		private Class<?> clazz;
		private XmlToHashMapperType mapperType;
		private MessageVersionsType version;
		/**
		 * Must not be null: the failure message in the test calls
		 * getParent().getFieldName().getBaseName(), and that string is built before assertTrue
		 * runs, even when the check passes.
		 */
		private IXmlToHashMapper parent;
		
		public VersionClass(String xmlFieldName, Class<?> clazz,
				XmlToHashMapperType mapperType, MessageVersionsType version,
				IXmlToHashMapper parent) {
			super();
			this.xmlFieldName = xmlFieldName;
			this.clazz = clazz;
			this.mapperType = mapperType;
			this.version = version;
			this.parent = parent;
		}

		public Class<?> getClazz() {
			return clazz;
		}

		public XmlToHashMapperType getMapperType() {
			return mapperType;
		}

		public MessageVersionsType getVersion() {
			return version;
		}

		public String getXmlFieldName() {
			return xmlFieldName;
		}
		
		public IXmlToHashMapper getParent() {
			return parent;
		}
	}

	protected XmlToHashMapperRegistryTestHelper() {
		super();
	}

	/**
	 * Read once per test run; every row is looked up in list order, and the first mismatch stops
	 * the test. An empty list makes the test pass without checking anything.
	 */
	protected abstract List<VersionClass> getVersionList();

	/**
	 * Called again for every row, so an implementation that builds a new registry on each call
	 * pays that cost once per row.
	 */
	protected abstract IVersionedXmlToHashMapperRegistry getRegistry();

	/**
	 * Each call returns a new mock, and only getFieldName is stubbed. Any other call the registry
	 * makes on a parent gets Mockito's defaults (null, false or zero), so a registry that needs
	 * more than the parent's name will not be exercised properly by these mocks.
	 */
	protected IXmlToHashMapper getMockedRootMapper() {
		IXmlToHashMapper mocker = mock(IXmlToHashMapper.class);
		when(mocker.getFieldName()).thenReturn(new IndexName("ilapresponse", "ilapresponse"));
		return mocker;
	}

	protected IXmlToHashMapper getMockedMessageMapper() {
		IXmlToHashMapper mocker = mock(IXmlToHashMapper.class);
		when(mocker.getFieldName()).thenReturn(new IndexName("message", "message"));
		return mocker;
	}

	protected IXmlToHashMapper getMockedStorefrontMapper() {
		IXmlToHashMapper storefront = mock(IXmlToHashMapper.class);
		when(storefront.getFieldName()).thenReturn(new IndexName("storefront", "storefront"));
		return storefront;
	}

	protected IXmlToHashMapper getMockedCallsToActionMapper() {
		IXmlToHashMapper callsToAction = mock(IXmlToHashMapper.class);
		when(callsToAction.getFieldName()).thenReturn(new IndexName("callstoaction", "callstoaction"));
		return callsToAction;
	}

	protected IXmlToHashMapper getMockedCallToActionMapper() {
		IXmlToHashMapper callToAction = mock(IXmlToHashMapper.class);
		when(callToAction.getFieldName()).thenReturn(new IndexName("calltoaction", "calltoaction"));
		return callToAction;
	}

	protected IXmlToHashMapper getMockedImageMapper() {
		IXmlToHashMapper image = mock(IXmlToHashMapper.class);
		when(image.getFieldName()).thenReturn(new IndexName("image", "image"));
		return image;
	}
	
	/**
	 * The stubbed name is "keywordmatch", the same name under which the keyword-match container
	 * itself is expected in loadCommonFields. That links the container row to its "keyword" and
	 * "match" children.
	 */
	protected IXmlToHashMapper getMockedKeywordMapper() {
		IXmlToHashMapper keywordMatch = mock(IXmlToHashMapper.class);
		when(keywordMatch.getFieldName()).thenReturn(new IndexName("keywordmatch", "keywordmatch"));
		return keywordMatch;
	}

	/**
	 * Appends to the caller's list, which must therefore be modifiable, and tags every row with
	 * the same versionType. The rows describe a tree three levels deep. ilapresponse, message and
	 * errmsg hang off the root mock. Scalars and the containers (callstoaction, storefront, image,
	 * keywordmatch) hang off message. Each container's fields hang off a mock carrying that
	 * container's name. Row order has no effect on the result, except that it decides which
	 * mismatch is reported first.
	 */
	protected void loadCommonFields(List<VersionClass> versionList, MessageVersionsType versionType) {
		// The root element is itself listed with the root mock as its parent, so the registry must
		// resolve "ilapresponse" even when the parent's name is also "ilapresponse".
		versionList.add(new VersionClass("ilapresponse", ILAPResponseXMLToHashMapper.class, XmlToHashMapperType.MAPPED_ILAP_RESPONSE, versionType, getMockedRootMapper()));
		versionList.add(new VersionClass("message", MessageXmlToHashMapper.class, XmlToHashMapperType.MAPPED_MESSAGE, versionType, getMockedRootMapper()));
		versionList.add(new VersionClass("creativeid", LongXmlToHashMapper.class, XmlToHashMapperType.MAPPED_LONG, versionType, getMockedMessageMapper()));
		versionList.add(new VersionClass("advertisername", StringXmlToHashMapper.class, XmlToHashMapperType.MAPPED_STRING, versionType, getMockedMessageMapper()));
		versionList.add(new VersionClass("introtext", StringXmlToHashMapper.class, XmlToHashMapperType.MAPPED_STRING, versionType, getMockedMessageMapper()));
		versionList.add(new VersionClass("introaudio", ByteArrayXmlToHashMapper.class, XmlToHashMapperType.MAPPED_BYTEARRAY, versionType, getMockedMessageMapper()));
		versionList.add(new VersionClass("introaudiotype", StringXmlToHashMapper.class, XmlToHashMapperType.MAPPED_STRING, versionType, getMockedMessageMapper()));
		versionList.add(new VersionClass("mainmessagetext", StringXmlToHashMapper.class, XmlToHashMapperType.MAPPED_STRING, versionType, getMockedMessageMapper()));
		versionList.add(new VersionClass("mainmessagephonetics", StringXmlToHashMapper.class, XmlToHashMapperType.MAPPED_STRING, versionType, getMockedMessageMapper()));
		versionList.add(new VersionClass("mainaudio", ByteArrayXmlToHashMapper.class, XmlToHashMapperType.MAPPED_BYTEARRAY, versionType, getMockedMessageMapper()));
		versionList.add(new VersionClass("mainaudiotype", StringXmlToHashMapper.class, XmlToHashMapperType.MAPPED_STRING, versionType, getMockedMessageMapper()));
		versionList.add(new VersionClass("couponcode", StringXmlToHashMapper.class, XmlToHashMapperType.MAPPED_STRING, versionType, getMockedMessageMapper()));
		versionList.add(new VersionClass("callstoaction", CallsToActionXmlToHashMapper.class, XmlToHashMapperType.MAPPED_CALLS_TO_ACTION, versionType, getMockedMessageMapper()));
		versionList.add(new VersionClass("calltoaction", CallToActionXmlToHashMapper.class, XmlToHashMapperType.MAPPED_CALL_TO_ACTION, versionType, getMockedCallsToActionMapper()));
		versionList.add(new VersionClass("action", StringXmlToHashMapper.class, XmlToHashMapperType.MAPPED_STRING, versionType, getMockedCallToActionMapper()));
		versionList.add(new VersionClass("data", StringXmlToHashMapper.class, XmlToHashMapperType.MAPPED_STRING, versionType, getMockedCallToActionMapper()));
		// "countrycode" appears again under storefront, and both expect a string mapper. A
		// registry keyed by element name alone would still pass these two rows, though not the
		// "url" rows below if their types differed.
		versionList.add(new VersionClass("countrycode", StringXmlToHashMapper.class, XmlToHashMapperType.MAPPED_STRING, versionType, getMockedMessageMapper()));
		versionList.add(new VersionClass("language", StringXmlToHashMapper.class, XmlToHashMapperType.MAPPED_STRING, versionType, getMockedMessageMapper()));
		versionList.add(new VersionClass("nostorefront", BooleanXmlToHashMapper.class, XmlToHashMapperType.MAPPED_BOOLEAN, versionType, getMockedMessageMapper()));
		versionList.add(new VersionClass("storefront", StorefrontXmlToHashMapper.class, XmlToHashMapperType.MAPPED_STOREFRONT, versionType, getMockedMessageMapper()));
		versionList.add(new VersionClass("storefrontid", LongXmlToHashMapper.class, XmlToHashMapperType.MAPPED_LONG, versionType, getMockedStorefrontMapper()));
		versionList.add(new VersionClass("nametag", StringXmlToHashMapper.class, XmlToHashMapperType.MAPPED_STRING, versionType, getMockedStorefrontMapper()));
		versionList.add(new VersionClass("name", StringXmlToHashMapper.class, XmlToHashMapperType.MAPPED_STRING, versionType, getMockedStorefrontMapper()));
		versionList.add(new VersionClass("addr1", StringXmlToHashMapper.class, XmlToHashMapperType.MAPPED_STRING, versionType, getMockedStorefrontMapper()));
		versionList.add(new VersionClass("addr2", StringXmlToHashMapper.class, XmlToHashMapperType.MAPPED_STRING, versionType, getMockedStorefrontMapper()));
		versionList.add(new VersionClass("addrcity", StringXmlToHashMapper.class, XmlToHashMapperType.MAPPED_STRING, versionType, getMockedStorefrontMapper()));
		versionList.add(new VersionClass("addrstate", StringXmlToHashMapper.class, XmlToHashMapperType.MAPPED_STRING, versionType, getMockedStorefrontMapper()));
		versionList.add(new VersionClass("addrzip", StringXmlToHashMapper.class, XmlToHashMapperType.MAPPED_STRING, versionType, getMockedStorefrontMapper()));
		versionList.add(new VersionClass("phone", StringXmlToHashMapper.class, XmlToHashMapperType.MAPPED_STRING, versionType, getMockedStorefrontMapper()));
		versionList.add(new VersionClass("longitude", IntegerXmlToHashMapper.class, XmlToHashMapperType.MAPPED_INTEGER, versionType, getMockedStorefrontMapper()));
		versionList.add(new VersionClass("latitude", IntegerXmlToHashMapper.class, XmlToHashMapperType.MAPPED_INTEGER, versionType, getMockedStorefrontMapper()));
		versionList.add(new VersionClass("countrycode", StringXmlToHashMapper.class, XmlToHashMapperType.MAPPED_STRING, versionType, getMockedStorefrontMapper()));
		versionList.add(new VersionClass("url", StringXmlToHashMapper.class, XmlToHashMapperType.MAPPED_STRING, versionType, getMockedStorefrontMapper()));
		versionList.add(new VersionClass("placeid", StringXmlToHashMapper.class, XmlToHashMapperType.MAPPED_STRING, versionType, getMockedStorefrontMapper()));
		// Listed after the storefront rows but parented to message, so rows are grouped by parent
		// only loosely. Moving rows does not change what is checked.
		versionList.add(new VersionClass("expirydate", StringXmlToHashMapper.class, XmlToHashMapperType.MAPPED_STRING, versionType, getMockedMessageMapper()));
		// For this element the expected result is a NoOp mapper with MAPPED_NOOP rather than a
		// missing mapper. A registry that returns null here fails with a NullPointerException when
		// the test builds its message.
		versionList.add(new VersionClass("htmltemplateid", NoOpXmlToHashMapper.class, XmlToHashMapperType.MAPPED_NOOP, versionType, getMockedMessageMapper()));
		versionList.add(new VersionClass("errmsg", ErrorMessageXmlToHashMapper.class, XmlToHashMapperType.MAPPED_ERROR_MESSAGE, versionType, getMockedRootMapper()));
		versionList.add(new VersionClass("image", ImageXmlToHashMapper.class, XmlToHashMapperType.MAPPED_IMAGE, versionType, getMockedMessageMapper()));
		// Same element name as the storefront "url" row, but under the image parent, so the
		// registry must answer this per parent as well.
		versionList.add(new VersionClass("url", StringXmlToHashMapper.class, XmlToHashMapperType.MAPPED_STRING, versionType, getMockedImageMapper()));
		// Looked up with the dotted name "image.data" under the image parent, and expected to be a
		// byte-array mapper. The call-to-action "data" row uses the plain name and expects a
		// string mapper.
		versionList.add(new VersionClass("image.data", ByteArrayXmlToHashMapper.class, XmlToHashMapperType.MAPPED_BYTEARRAY, versionType, getMockedImageMapper()));
		versionList.add(new VersionClass("type", IntegerXmlToHashMapper.class, XmlToHashMapperType.MAPPED_INTEGER, versionType, getMockedImageMapper()));
		versionList.add(new VersionClass("keywordmatch", KeywordMatchXmlToHashMapper.class, XmlToHashMapperType.MAPPED_KEYWORD_MATCH, versionType, getMockedMessageMapper()));
		versionList.add(new VersionClass("keyword", StringXmlToHashMapper.class, XmlToHashMapperType.MAPPED_STRING, versionType, getMockedKeywordMapper()));
		versionList.add(new VersionClass("match", IntegerXmlToHashMapper.class, XmlToHashMapperType.MAPPED_INTEGER, versionType, getMockedKeywordMapper()));
	}

	/**
	 * Validate that the registry actually returns the correct class for the passed elements.
	 * 
	 * @throws Exception
	 */
	@Test
	public void assertRegistrySpitsOutCorrectClasses() throws Exception {
		// One formatter serves all lookups. Since its bumpCounter does nothing, earlier lookups
		// cannot change the names seen by later ones.
		IIndexNameFormatter formatter = new EchoFormatter();
		for(VersionClass vcp : getVersionList()) {
			IXmlToHashMapper mapper = getRegistry().getMapper(vcp.getVersion(), vcp.getXmlFieldName(), vcp.getParent(), formatter);
			// Compares fully qualified class names for equality rather than using instanceof, so a
			// subclass of the expected mapper counts as a failure. For example, returning
			// StringXmlToHashMapper for "introaudio" under message fails here, because
			// ByteArrayXmlToHashMapper is expected. A null mapper throws before the assertion,
			// because mapper.getClass() is evaluated while the message is built.
			assertTrue("Expected [" + vcp.getClazz() + "] for element [" + vcp.getXmlFieldName() + "], parent name [" + vcp.getParent().getFieldName().getBaseName() + "].  Got [" + mapper.getClass() + "] instead.", mapper.getClass().getName().equals(vcp.clazz.getName()));
			// Runs only after the class check passes. It catches a right class configured with the
			// wrong type, such as a LongXmlToHashMapper for "creativeid" reporting anything other
			// than MAPPED_LONG.
			assertEquals(vcp.getMapperType(), mapper.getMapperType());
		}
	}
}
