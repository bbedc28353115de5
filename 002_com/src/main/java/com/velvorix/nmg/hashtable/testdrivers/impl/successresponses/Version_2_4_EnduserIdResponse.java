/*
 * Sets up a fixed success response carrying only an enduserid element, paired with a fixed array
 * of expected hash bytes. The constructor passes the bytes, and a name of class name plus version,
 * to StaticTestMessage. It then stores the XML through setXmlInputMessage and wraps the same bytes
 * in a HashMessageMapDrivenContentComparer, which getHashComparer returns.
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
public class Version_2_4_EnduserIdResponse extends StaticTestMessage
{
    private IHashCompare hashComparer;

    /**
     * Static, so each construction replaces the builder shared by all instances; only the string
     * taken from it in the constructor is kept.
     */
    private static StringBuilder enduserTag;

    private static final byte[] hashEnduserResponse = { 'i',
        'L',
        'a',
        '\000',
        ')',
        '\000',
        '\000',
        '\000',
        '\002',
        '\000',
        '\000',
        '\000',
        '\t',
        'e',
        'n',
        'd',
        'u',
        's',
        'e',
        'r',
        'i',
        'd',
        '\003',
        -10,
        'a',
        '5',
        '\000',
        '\000',
        '\000',
        '\000',
        '\000',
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

    public Version_2_4_EnduserIdResponse() throws Exception
    {
        // Defaults to "2.4", naming the test "Version_2_4_EnduserIdResponse2.4". Another version
        // changes only the name and version given to the superclass, not the XML or the bytes.
        this("2.4");
    }

    public Version_2_4_EnduserIdResponse( String versionNumber ) throws Exception
    {
        super( Version_2_4_EnduserIdResponse.class.getSimpleName()
               + versionNumber,
               versionNumber,
               hashEnduserResponse );

        enduserTag = new StringBuilder();
        enduserTag.append( "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>" );
        enduserTag.append( "<ilapresponse>" );
        enduserTag.append( "<enduserid>" );

        // Unlike the checkin responses, the ID is plain element text without CDATA; it holds only
        // digits, so nothing in it needs escaping.
        enduserTag.append( "3498486" );

        enduserTag.append( "</enduserid>" );
        enduserTag.append( "</ilapresponse>" );

        setXmlInputMessage( enduserTag.toString() );

        // hashComparer is null until this line, including during the superclass constructor.
        hashComparer = new HashMessageMapDrivenContentComparer( hashEnduserResponse );

    }

    @Override
    public IHashCompare getHashComparer()
    {
        return hashComparer;
    }

}
