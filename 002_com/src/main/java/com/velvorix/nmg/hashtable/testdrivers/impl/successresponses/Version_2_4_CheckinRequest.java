/*
 * Builds a fixed version 2.4 checkin success response and pairs it with a fixed array of expected
 * hash bytes. The XML is an ilapresponse with one message element holding campaign fields, a
 * default user action, one call to action and one store front. The constructor passes the bytes,
 * and a name of class name plus version, to StaticTestMessage. It then assembles the XML piece by
 * piece, with each text value in a CDATA section, stores it through setXmlInputMessage and wraps
 * the same bytes in a HashMessageMapDrivenContentComparer, which getHashComparer returns. The XML
 * and the byte array are written separately, so a value changed in one is not changed in the
 * other.
 */
package com.velvorix.nmg.hashtable.testdrivers.impl.successresponses;

import com.velvorix.nmg.hashtable.testdrivers.HashMessageMapDrivenContentComparer;
import com.velvorix.nmg.hashtable.testdrivers.IHashCompare;
import com.velvorix.nmg.hashtable.testdrivers.StaticTestMessage;

/**
 * This is a static message intended to test the output message exactly as it appears in this
 * implementation of the hash list and xml messages
 * 
 */
public class Version_2_4_CheckinRequest extends StaticTestMessage
{
    /**
     * Set once, at the end of the constructor; it is null before that, including while the
     * superclass constructor runs.
     */
    private IHashCompare hashComparer;

    /**
     * Static, so one builder is shared by every instance and replaced on each construction; only
     * the string taken from it at the end of the constructor is kept.
     */
    private static StringBuilder checkinResponse;

    /**
     * Expected bytes for this response, handed unchanged to both the superclass and the comparer;
     * being static final, every instance refers to this same array.
     */
    private static final byte[] hashCheckinResponse = { 'i',
        'L',
        'a',
        '\000',
        -41,
        '\003',
        '\000',
        '\000',
        '\002',
        '\000',
        '\000',
        '\000',
        '\b',
        'm',
        'e',
        's',
        's',
        'a',
        'g',
        'e',
        '1',
        '\005',
        -77,
        '\003',
        '\000',
        '\000',
        '\034',
        '\000',
        '\000',
        '\000',
        '\n',
        'c',
        'a',
        'm',
        'p',
        'a',
        'i',
        'g',
        'n',
        'i',
        'd',
        '\004',
        '(',
        '\000',
        '\000',
        '\000',
        '0',
        '0',
        '0',
        '0',
        '0',
        '5',
        'D',
        '7',
        'E',
        '4',
        '1',
        '7',
        '1',
        'C',
        '0',
        'E',
        '1',
        '7',
        '1',
        '6',
        '7',
        '0',
        '4',
        '7',
        '8',
        '5',
        '5',
        '1',
        '3',
        '7',
        '1',
        '8',
        '9',
        '2',
        '1',
        '3',
        '2',
        '0',
        '3',
        '1',
        '\n',
        'c',
        'r',
        'e',
        'a',
        't',
        'i',
        'v',
        'e',
        'i',
        'd',
        '\003',
        -41,
        '\005',
        '\000',
        '\000',
        '\000',
        '\000',
        '\000',
        '\000',
        '\016',
        'a',
        'd',
        'v',
        'e',
        'r',
        't',
        'i',
        's',
        'e',
        'r',
        'n',
        'a',
        'm',
        'e',
        '\004',
        '\017',
        '\000',
        '\000',
        '\000',
        'O',
        'P',
        'R',
        '_',
        '0',
        '7',
        '0',
        '5',
        '1',
        '1',
        '_',
        '1',
        '1',
        '4',
        '4',
        '\t',
        'i',
        'n',
        't',
        'r',
        'o',
        't',
        'e',
        'x',
        't',
        '\004',
        '\017',
        '\000',
        '\000',
        '\000',
        'O',
        'P',
        'R',
        '_',
        '0',
        '7',
        '0',
        '5',
        '1',
        '1',
        '_',
        '1',
        '1',
        '4',
        '4',
        '\017',
        'm',
        'a',
        'i',
        'n',
        'm',
        'e',
        's',
        's',
        'a',
        'g',
        'e',
        't',
        'e',
        'x',
        't',
        '\004',
        '\017',
        '\000',
        '\000',
        '\000',
        'O',
        'P',
        'R',
        '_',
        '0',
        '7',
        '0',
        '5',
        '1',
        '1',
        '_',
        '1',
        '1',
        '4',
        '4',
        '\024',
        'm',
        'a',
        'i',
        'n',
        'm',
        'e',
        's',
        's',
        'a',
        'g',
        'e',
        'p',
        'h',
        'o',
        'n',
        'e',
        't',
        'i',
        'c',
        's',
        '\004',
        '\017',
        '\000',
        '\000',
        '\000',
        'O',
        'P',
        'R',
        '_',
        '0',
        '7',
        '0',
        '5',
        '1',
        '1',
        '_',
        '1',
        '1',
        '4',
        '4',
        '\n',
        'c',
        'o',
        'u',
        'p',
        'o',
        'n',
        'c',
        'o',
        'd',
        'e',
        '\004',
        '\017',
        '\000',
        '\000',
        '\000',
        'O',
        'P',
        'R',
        '_',
        '0',
        '7',
        '0',
        '5',
        '1',
        '1',
        '_',
        '1',
        '1',
        '4',
        '4',
        '\r',
        'c',
        'a',
        'l',
        'l',
        's',
        't',
        'o',
        'a',
        'c',
        't',
        'i',
        'o',
        'n',
        '\t',
        'j',
        '\000',
        '\000',
        '\000',
        '\005',
        '\000',
        '\000',
        '\000',
        '\013',
        'a',
        'c',
        't',
        'i',
        'o',
        'n',
        'c',
        'o',
        'u',
        'n',
        't',
        '\002',
        '\001',
        '\000',
        '\000',
        '\000',
        '\007',
        'a',
        'c',
        't',
        'i',
        'o',
        'n',
        '1',
        '\004',
        '\013',
        '\000',
        '\000',
        '\000',
        'L',
        'A',
        'N',
        'D',
        'I',
        'N',
        'G',
        'P',
        'A',
        'G',
        'E',
        '\005',
        'd',
        'a',
        't',
        'a',
        '1',
        '\004',
        '\000',
        '\000',
        '\000',
        '\000',
        '\t',
        't',
        'r',
        'a',
        'c',
        'k',
        'u',
        'r',
        'l',
        '1',
        '\004',
        '\000',
        '\000',
        '\000',
        '\000',
        '\022',
        'D',
        'e',
        'f',
        'a',
        'u',
        'l',
        't',
        'U',
        's',
        'e',
        'r',
        'A',
        'c',
        't',
        'i',
        'o',
        'n',
        '1',
        '\004',
        '\013',
        '\000',
        '\000',
        '\000',
        'L',
        'A',
        'N',
        'D',
        'I',
        'N',
        'G',
        'P',
        'A',
        'G',
        'E',
        '\013',
        'c',
        'o',
        'u',
        'n',
        't',
        'r',
        'y',
        'c',
        'o',
        'd',
        'e',
        '\004',
        '\000',
        '\000',
        '\000',
        '\000',
        '\n',
        'e',
        'x',
        'p',
        'i',
        'r',
        'y',
        'd',
        'a',
        't',
        'e',
        '\004',
        '\023',
        '\000',
        '\000',
        '\000',
        '2',
        '0',
        '1',
        '2',
        '.',
        '0',
        '7',
        '.',
        '0',
        '5',
        '.',
        '2',
        '3',
        '.',
        '5',
        '9',
        '.',
        '5',
        '9',
        '\n',
        'i',
        'm',
        'a',
        'g',
        'e',
        'c',
        'o',
        'u',
        'n',
        't',
        '\002',
        '\000',
        '\000',
        '\000',
        '\000',
        '\f',
        'n',
        'o',
        's',
        't',
        'o',
        'r',
        'e',
        'f',
        'r',
        'o',
        'n',
        't',
        '\002',
        '\000',
        '\000',
        '\000',
        '\000',
        '\017',
        's',
        't',
        'o',
        'r',
        'e',
        'f',
        'r',
        'o',
        'n',
        't',
        'c',
        'o',
        'u',
        'n',
        't',
        '\002',
        '\001',
        '\000',
        '\000',
        '\000',
        '\027',
        's',
        't',
        'o',
        'r',
        'e',
        'f',
        'r',
        'o',
        'n',
        't',
        '1',
        's',
        't',
        'o',
        'r',
        'e',
        'f',
        'r',
        'o',
        'n',
        't',
        'i',
        'd',
        '\003',
        'W',
        'M',
        '\b',
        '\000',
        '\000',
        '\000',
        '\000',
        '\000',
        '\022',
        's',
        't',
        'o',
        'r',
        'e',
        'f',
        'r',
        'o',
        'n',
        't',
        '1',
        'n',
        'a',
        'm',
        'e',
        't',
        'a',
        'g',
        '\004',
        '\t',
        '\000',
        '\000',
        '\000',
        '9',
        '9',
        '8',
        '1',
        '3',
        '8',
        '4',
        '2',
        '0',
        '\017',
        's',
        't',
        'o',
        'r',
        'e',
        'f',
        'r',
        'o',
        'n',
        't',
        '1',
        'n',
        'a',
        'm',
        'e',
        '\004',
        '+',
        '\000',
        '\000',
        '\000',
        'B',
        'e',
        's',
        't',
        ' ',
        'B',
        'u',
        'y',
        ' ',
        '8',
        '7',
        '1',
        ' ',
        'E',
        ' ',
        'L',
        'A',
        'N',
        'C',
        'A',
        'S',
        'T',
        'E',
        'R',
        ' ',
        'A',
        'V',
        'E',
        ' ',
        'D',
        'O',
        'W',
        'N',
        'I',
        'N',
        'G',
        'T',
        'O',
        'W',
        'N',
        ' ',
        'P',
        'A',
        '\020',
        's',
        't',
        'o',
        'r',
        'e',
        'f',
        'r',
        'o',
        'n',
        't',
        '1',
        'a',
        'd',
        'd',
        'r',
        '1',
        '\004',
        '\023',
        '\000',
        '\000',
        '\000',
        '8',
        '7',
        '1',
        ' ',
        'E',
        ' ',
        'L',
        'a',
        'n',
        'c',
        'a',
        's',
        't',
        'e',
        'r',
        ' ',
        'A',
        'v',
        'e',
        '\020',
        's',
        't',
        'o',
        'r',
        'e',
        'f',
        'r',
        'o',
        'n',
        't',
        '1',
        'a',
        'd',
        'd',
        'r',
        '2',
        '\004',
        '\000',
        '\000',
        '\000',
        '\000',
        '\023',
        's',
        't',
        'o',
        'r',
        'e',
        'f',
        'r',
        'o',
        'n',
        't',
        '1',
        'a',
        'd',
        'd',
        'r',
        'c',
        'i',
        't',
        'y',
        '\004',
        '\013',
        '\000',
        '\000',
        '\000',
        'D',
        'o',
        'w',
        'n',
        'i',
        'n',
        'g',
        't',
        'o',
        'w',
        'n',
        '\024',
        's',
        't',
        'o',
        'r',
        'e',
        'f',
        'r',
        'o',
        'n',
        't',
        '1',
        'a',
        'd',
        'd',
        'r',
        's',
        't',
        'a',
        't',
        'e',
        '\004',
        '\002',
        '\000',
        '\000',
        '\000',
        'P',
        'A',
        '\022',
        's',
        't',
        'o',
        'r',
        'e',
        'f',
        'r',
        'o',
        'n',
        't',
        '1',
        'a',
        'd',
        'd',
        'r',
        'z',
        'i',
        'p',
        '\004',
        '\005',
        '\000',
        '\000',
        '\000',
        '1',
        '9',
        '3',
        '3',
        '5',
        '\020',
        's',
        't',
        'o',
        'r',
        'e',
        'f',
        'r',
        'o',
        'n',
        't',
        '1',
        'p',
        'h',
        'o',
        'n',
        'e',
        '\004',
        '\000',
        '\000',
        '\000',
        '\000',
        '\024',
        's',
        't',
        'o',
        'r',
        'e',
        'f',
        'r',
        'o',
        'n',
        't',
        '1',
        'l',
        'o',
        'n',
        'g',
        'i',
        't',
        'u',
        'd',
        'e',
        '\002',
        '\022',
        '\033',
        '}',
        -5,
        '\023',
        's',
        't',
        'o',
        'r',
        'e',
        'f',
        'r',
        'o',
        'n',
        't',
        '1',
        'l',
        'a',
        't',
        'i',
        't',
        'u',
        'd',
        'e',
        '\002',
        'j',
        -107,
        'b',
        '\002',
        '\026',
        's',
        't',
        'o',
        'r',
        'e',
        'f',
        'r',
        'o',
        'n',
        't',
        '1',
        'c',
        'o',
        'u',
        'n',
        't',
        'r',
        'y',
        'c',
        'o',
        'd',
        'e',
        '\004',
        '\002',
        '\000',
        '\000',
        '\000',
        'U',
        'S',
        '\016',
        's',
        't',
        'o',
        'r',
        'e',
        'f',
        'r',
        'o',
        'n',
        't',
        '1',
        'u',
        'r',
        'l',
        '\004',
        '\000',
        '\000',
        '\000',
        '\000',
        '\022',
        's',
        't',
        'o',
        'r',
        'e',
        'f',
        'r',
        'o',
        'n',
        't',
        '1',
        'p',
        'l',
        'a',
        'c',
        'e',
        'i',
        'd',
        '\004',
        '\000',
        '\000',
        '\000',
        '\000',
        '\023',
        's',
        't',
        'o',
        'r',
        'e',
        'f',
        'r',
        'o',
        'n',
        't',
        '1',
        'd',
        'i',
        's',
        't',
        'a',
        'n',
        'c',
        'e',
        '\004',
        '\004',
        '\000',
        '\000',
        '\000',
        '2',
        '.',
        '5',
        '4',
        '\f',
        'm',
        'e',
        's',
        's',
        'a',
        'g',
        'e',
        'c',
        'o',
        'u',
        'n',
        't',
        '\002',
        '\001',
        '\000',
        '\000',
        '\000' };

    public Version_2_4_CheckinRequest() throws Exception
    {
        // With no argument the version is "2.4", giving the test name
        // "Version_2_4_CheckinRequest2.4".
        this("2.4");
    }

    public Version_2_4_CheckinRequest( String versionNumber ) throws Exception
    {
        // Passing, say, "2.5" yields the name "Version_2_4_CheckinRequest2.5" and version "2.5",
        // while the XML and bytes below stay exactly as written here.
        super( Version_2_4_CheckinRequest.class.getSimpleName()
               + versionNumber,
               versionNumber,
               hashCheckinResponse );

        // A fresh builder per construction keeps this text from being appended to whatever an
        // earlier instance left in the shared field.
        checkinResponse = new StringBuilder();
        checkinResponse
            .append( "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>" );
        checkinResponse.append( "<ilapresponse>" );
        // Every field from here to the closing message tag sits inside this one message element.
        checkinResponse.append( "<message>" );
        // Each value follows the same pattern: the opening tag plus <![CDATA[, then the value,
        // then ]]> plus the closing tag. These three appends must stay in that order or the XML is
        // malformed.
        checkinResponse.append( "<campaignid><![CDATA[" );

        // The campaign ID is a 40-character string; CDATA carries it as text, leading zeros
        // included.
        checkinResponse
            .append( "000005D7E4171C0E171670478551371892132031" );

        checkinResponse.append( "]]></campaignid>" );
        // The next element opens only after the previous one is closed, so the fields sit side by
        // side under message rather than nested.
        checkinResponse.append( "<creativeid><![CDATA[" );

        // Numeric-looking IDs such as this one are appended as strings, so the XML holds exactly
        // these characters.
        checkinResponse.append( "1495" );

        checkinResponse.append( "]]></creativeid>" );
        checkinResponse.append( "<advertisername><![CDATA[" );

        // The same value fills five fields in a row: advertisername, introtext, mainmessagetext,
        // mainmessagephonetics and couponcode.
        checkinResponse.append( "OPR_070511_1144" );

        checkinResponse.append( "]]></advertisername>" );
        checkinResponse.append( "<introtext><![CDATA[" );

        checkinResponse.append( "OPR_070511_1144" );

        checkinResponse.append( "]]></introtext>" );
        checkinResponse.append( "<mainmessagetext><![CDATA[" );

        checkinResponse.append( "OPR_070511_1144" );

        checkinResponse.append( "]]></mainmessagetext>" );
        checkinResponse.append( "<mainmessagephonetics><![CDATA[" );

        checkinResponse.append( "OPR_070511_1144" );

        checkinResponse.append( "]]></mainmessagephonetics>" );
        checkinResponse.append( "<couponcode><![CDATA[" );

        checkinResponse.append( "OPR_070511_1144" );

        checkinResponse.append( "]]></couponcode>" );
        checkinResponse.append( "<expirydate><![CDATA[" );

        // The expiry value is a dot-separated string, not a formatted date object, so its exact
        // characters are what appear in the XML.
        checkinResponse.append( "2012.07.05.23.59.59" );

        checkinResponse.append( "]]></expirydate>" );
        checkinResponse.append( "<htmltemplateid><![CDATA[" );

        // Appending an empty string still leaves the element in place, with an empty CDATA
        // section: <htmltemplateid><![CDATA[]]></htmltemplateid>. The element is present with no
        // text rather than omitted.
        checkinResponse.append( "" );

        checkinResponse.append( "]]></htmltemplateid>" );
        // DefaultUserAction wraps a single UserAction. These mixed-case tag names differ from the
        // lower-case ones around them, and XML tag names are case-sensitive.
        checkinResponse.append( "<DefaultUserAction>" );
        checkinResponse.append( "<UserAction><![CDATA[" );

        checkinResponse.append( "LANDINGPAGE" );

        // The UserAction is closed before DefaultUserAction, keeping the nesting balanced.
        checkinResponse.append( "]]></UserAction>" );
        checkinResponse.append( "</DefaultUserAction>" );
        // callstoaction holds exactly one calltoaction. Its action repeats the default user action
        // value, and its data and trackurl are empty CDATA sections.
        checkinResponse.append( "<callstoaction>" );
        checkinResponse.append( "<calltoaction>" );
        checkinResponse.append( "<action><![CDATA[" );

        checkinResponse.append( "LANDINGPAGE" );

        checkinResponse.append( "]]></action>" );
        checkinResponse.append( "<data><![CDATA[" );

        checkinResponse.append( "" );

        checkinResponse.append( "]]></data>" );
        checkinResponse.append( "<trackurl><![CDATA[" );

        checkinResponse.append( "" );

        checkinResponse.append( "]]></trackurl>" );
        // The closing tags run calltoaction then callstoaction, the reverse of their opening
        // order.
        checkinResponse.append( "</calltoaction>" );
        checkinResponse.append( "</callstoaction>" );
        // This first countrycode sits directly under message and is empty. A second countrycode
        // with a value appears later inside storefront, so the same element name occurs at two
        // levels.
        checkinResponse.append( "<countrycode><![CDATA[" );

        checkinResponse.append( "" );

        checkinResponse.append( "]]></countrycode>" );
        checkinResponse.append( "<language><![CDATA[" );

        // The language value is a plain string inside CDATA, like every other value here.
        checkinResponse.append( "en-us" );

        checkinResponse.append( "]]></language>" );
        checkinResponse.append( "<nostorefront><![CDATA[" );

        // The nostorefront value is the text "0", and one storefront element follows.
        checkinResponse.append( "0" );

        checkinResponse.append( "]]></nostorefront>" );
        // storefront groups the store's ID, name tag, name, address parts, phone, coordinates,
        // country code, URL, place ID and distance, in that order.
        checkinResponse.append( "<storefront>" );
        checkinResponse.append( "<storefrontid><![CDATA[" );

        checkinResponse.append( "544087" );

        checkinResponse.append( "]]></storefrontid>" );
        checkinResponse.append( "<nametag><![CDATA[" );

        // The nametag is another digit string carried verbatim through CDATA.
        checkinResponse.append( "998138420" );

        checkinResponse.append( "]]></nametag>" );
        checkinResponse.append( "<name><![CDATA[" );

        // The name and address values are fixed strings; addr2, phone, url and placeid further
        // down are empty CDATA sections.
        checkinResponse.append( "Best Buy 871 E LANCASTER AVE DOWNINGTOWN PA" );

        checkinResponse.append( "]]></name>" );
        checkinResponse.append( "<addr1><![CDATA[" );

        checkinResponse.append( "871 E Lancaster Ave" );

        checkinResponse.append( "]]></addr1>" );
        checkinResponse.append( "<addr2><![CDATA[" );

        // An empty second address line still produces the addr2 element with an empty CDATA
        // section.
        checkinResponse.append( "" );

        checkinResponse.append( "]]></addr2>" );
        checkinResponse.append( "<addrcity><![CDATA[" );

        checkinResponse.append( "Downingtown" );

        checkinResponse.append( "]]></addrcity>" );
        checkinResponse.append( "<addrstate><![CDATA[" );

        checkinResponse.append( "PA" );

        checkinResponse.append( "]]></addrstate>" );
        checkinResponse.append( "<addrzip><![CDATA[" );

        checkinResponse.append( "19335" );

        checkinResponse.append( "]]></addrzip>" );
        checkinResponse.append( "<phone><![CDATA[" );

        checkinResponse.append( "" );

        checkinResponse.append( "]]></phone>" );
        checkinResponse.append( "<longitude><![CDATA[" );

        // Longitude and latitude are whole-number strings with no decimal point; the longitude
        // keeps its leading minus sign as text.
        checkinResponse.append( "-75687150" );

        checkinResponse.append( "]]></longitude>" );
        checkinResponse.append( "<latitude><![CDATA[" );

        checkinResponse.append( "40015210" );

        checkinResponse.append( "]]></latitude>" );
        // This countrycode inside storefront carries a value, unlike the empty one directly under
        // message.
        checkinResponse.append( "<countrycode><![CDATA[" );

        checkinResponse.append( "US" );

        checkinResponse.append( "]]></countrycode>" );
        checkinResponse.append( "<url><![CDATA[" );

        // url and placeid are both empty CDATA sections, present but without text.
        checkinResponse.append( "" );

        checkinResponse.append( "]]></url>" );
        checkinResponse.append( "<placeid><![CDATA[" );

        checkinResponse.append( "" );

        checkinResponse.append( "]]></placeid>" );
        checkinResponse.append( "<distance><![CDATA[" );

        // The distance is the text "2.54", kept as a string rather than a number.
        checkinResponse.append( "2.54" );

        checkinResponse.append( "]]></distance>" );
        // The closing tags run storefront, message, ilapresponse, the reverse of the order in
        // which they were opened.
        checkinResponse.append( "</storefront>" );
        checkinResponse.append( "</message>" );
        checkinResponse.append( "</ilapresponse>" );

        // toString makes a separate String, so replacing the static builder in a later
        // construction does not alter the message stored here.
        setXmlInputMessage( checkinResponse.toString() );

        // Wraps the same byte array passed to the superclass. The success responses use
        // HashMessageMapDrivenContentComparer, while the error responses use
        // ByteForByteContentComparer.
        hashComparer = new HashMessageMapDrivenContentComparer( hashCheckinResponse );

    }

    @Override
    public IHashCompare getHashComparer()
    {
        // Returns the comparer built at the end of the constructor; each instance builds its own
        // over the shared byte array.
        return hashComparer;
    }

}
