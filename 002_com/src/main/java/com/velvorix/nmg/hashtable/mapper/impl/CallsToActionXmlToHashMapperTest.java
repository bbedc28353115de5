/*
 * Tests CallsToActionXmlToHashMapper, a nested mapper, by checking its construction settings, the
 * element count and byte size it reaches with no children, and the size it reaches when a stub
 * parser feeds it one call to action. The stub parser ParseFactory reacts to the indexed name of
 * the mapper it is handed. At the callstoaction level it creates a calltoaction mapper and hands
 * it the same parser, and at the calltoaction level it adds a numbered action and track URL. Its
 * name formatter keeps a counter across those calls, so a fresh ParseFactory starts the numbering
 * over.
 */
package com.velvorix.nmg.hashtable.mapper.impl;

import com.velvorix.nmg.hashtable.IMessageVersions;
import com.velvorix.nmg.hashtable.IXmlEntryParser;
import com.velvorix.nmg.hashtable.mapper.IIndexName;
import com.velvorix.nmg.hashtable.mapper.IIndexNameFormatter;
import com.velvorix.nmg.hashtable.mapper.IXmlToHashMapper;
import com.velvorix.nmg.hashtable.mapper.impl.nameformatter.CallToActionChildIndexNameFormatter;

import java.net.URLEncoder;

import org.junit.Test;
import org.mockito.Mockito;

/**
 * Unit tests
 */
public class CallsToActionXmlToHashMapperTest extends XmlToHashMapperHelper {

	private static final class ParseFactory implements IXmlEntryParser {

		/**
		 * Shared across both branches; its counter sets the suffix on the action and trackurl
		 * names, which the size test expects to be 1 for the first call to action.
		 */
		private IIndexNameFormatter nameFormatter = new CallToActionChildIndexNameFormatter();

		public ParseFactory() {
		}

		@Override
		public void parseEntry(final IXmlToHashMapper parentMapper) throws Exception {
			// Passing this parser to the new mapper is what lets the calltoaction branch below
			// run; the expected size counts action1 and trackurl1 entries that only that branch
			// produces.
			if (callsToActionIndexName.getIndexedName().equals(parentMapper.getFieldName().getIndexedName())) {
				IXmlToHashMapper cta = new CallToActionXmlToHashMapper(callToActionIndexName, IMessageVersions.MessageVersionsType.VERSION_2_4, parentMapper);
				cta.mapFromXmlToHash(this, null);
			}

			if (callToActionIndexName.getIndexedName().equals(parentMapper.getFieldName().getIndexedName())) {
				// The counter is bumped before the names are formatted, so the names come out
				// matching ACTION1 and TRACKURL1 used in the size test.
				nameFormatter.bumpCounter();
				IIndexName actionName = nameFormatter.getFormattedIndexName(ACTION);
				IXmlToHashMapper action = new StringXmlToHashMapper(actionName, IMessageVersions.MessageVersionsType.VERSION_2_4, parentMapper);
				action.mapFromXmlToHash(this, ACTION_LANDINGPAGE);
				IIndexName trackUrlName = nameFormatter.getFormattedIndexName(TRACKURL);
				IXmlToHashMapper trackUrl = new StringXmlToHashMapper(trackUrlName, IMessageVersions.MessageVersionsType.VERSION_2_4, parentMapper);
				trackUrl.mapFromXmlToHash(this, TRACKURL_VALUE);
			}
		}
	}

	private static final String CALLS_TO_ACTION = "callstoaction";
	private static final String CALL_TO_ACTION = "calltoaction";
	private static final String ACTION = "action";
	private static final String ACTION_LANDINGPAGE = "LANDINGPAGE";
	private static final String TRACKURL = "trackurl";
	private static final String TRACKURL_VALUE = "http://www.dubdubdub.ya/trackdatyo?id=1234567890987655432211";

	private static final String ACTION1 = "action1";
	private static final String TRACKURL1 = "trackurl1";

	private static final IIndexName callsToActionIndexName = new IndexName( CALLS_TO_ACTION, CALLS_TO_ACTION );
	private static final IIndexName callToActionIndexName = new IndexName( CALL_TO_ACTION, CALL_TO_ACTION );

	@Test
	public void testConstructor() throws Exception {
		IXmlToHashMapper mockParent = Mockito.mock(IXmlToHashMapper.class);

		assertConstructor(callsToActionIndexName, IMessageVersions.MessageVersionsType.VERSION_2_4, mockParent, true);
	}

	@Test
	public void testMapFromXmlToHashNoElementsOtherThanActionCount() throws Exception {
		IXmlToHashMapper mockParent = Mockito.mock(IXmlToHashMapper.class);

		// name of "callstoaction" + 4 bytes for an integer count + "\0" to indicate the end.
		String utfName = URLEncoder.encode(callsToActionIndexName.getIndexedName(), "UTF-8");
		// With the 13-character name this is 1 + 13 + 1 + 4 = 19, and the two additions below
		// bring the total to 19 + 17 + 4 = 40 bytes.
		int size = 1 + utfName.length() + 1 + 4;

		// name of "actioncount" + 4 bytes for an integer count + "\0" to indicate the end.
		size += 4 + 1 + "actioncount".length() + 1;

		// 4 bytes for the count
		size += 4;

		// The mock parser adds nothing, so only the callstoaction element itself is expected to be
		// counted.
		assertMapFromXmlToHash(createMapperInstance(callsToActionIndexName,
				IMessageVersions.MessageVersionsType.VERSION_2_4, mockParent), null, 1, size);
	}

	@Test
	public void testMapFromXmlToHashOneCallToAction() throws Exception {
		IXmlToHashMapper mockParent = Mockito.mock(IXmlToHashMapper.class);

		// name of "callstoaction" + 4 bytes for an integer count + "\0" to indicate the end.
		String utfName = URLEncoder.encode(callsToActionIndexName.getIndexedName(), "UTF-8");
		int size = 1 + utfName.length() + 1 + 4;

		// name of "actioncount" + 4 bytes for an integer count + "\0" to indicate the end.
		size += 4 + 1 + "actioncount".length() + 1;

		// 4 bytes for the count
		size += 4;

		// name of "action1" + 4 bytes for an integer count + "\0" to indicate the end.
		size += 1 + "action1".length() + 1;
		// From the 40-byte base, the action1 entry brings the total to 53, the LANDINGPAGE and
		// trackurl1 parts reach 75, and the 60-character track URL adds 4 + 60 for 139 in all.
		size += 4;

		// LANDINGPAGE
		size += ACTION_LANDINGPAGE.length() + 1;

		// trackurl1
		size += TRACKURL1.length() + 1;

		// trackurlvalue
		size += 4 + TRACKURL_VALUE.length();

		// The stub parser is passed explicitly here, so one call to action is mapped and three
		// elements are expected instead of one.
		assertMapFromXmlToHash(new ParseFactory(), createMapperInstance(callsToActionIndexName,
				IMessageVersions.MessageVersionsType.VERSION_2_4, mockParent), null, 3, size);
	}

	@Test
	public void testRendering() throws Exception {
		// TODO: Always passes - no logic here
	}

	@Override
	protected IXmlEntryParser createParser() throws Exception {
		return Mockito.mock(IXmlEntryParser.class);
	}

	@Override
	protected IXmlToHashMapper createMapperInstance(final IIndexName xmlElementName,
			final IMessageVersions.MessageVersionsType mvt, final IXmlToHashMapper parent) throws Exception {
		return new CallsToActionXmlToHashMapper(xmlElementName, mvt, parent);
	}
}
