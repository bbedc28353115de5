/*
 * Builds a fixed XML error response for a checkin with bad or missing latitude and longitude, and
 * pairs it with a fixed array of expected hash bytes. The constructor passes those bytes, and a
 * name of class name plus version, to StaticTestMessage. It then stores the assembled XML through
 * setXmlInputMessage and wraps the same bytes in a ByteForByteContentComparer, which
 * getHashComparer returns.
 */
package com.velvorix.nmg.hashtable.testdrivers.impl.errorresponses;

import com.velvorix.nmg.hashtable.testdrivers.ByteForByteContentComparer;
import com.velvorix.nmg.hashtable.testdrivers.IHashCompare;
import com.velvorix.nmg.hashtable.testdrivers.StaticTestMessage;

/**
 * This is a static message intended to test the output message exactly as it appears in this
 * implementation of the hash list and xml messages
 * 
 */
public class MissingLatAndLongCheckin extends StaticTestMessage
{
    private IHashCompare hashComparer;

    private static StringBuilder xmlErrorMessage;

    private static final byte[] hashErrorMessage = { 'i', 'L', 'a', 'd', (byte) 147, '\000', '\000',
        '\000', 'A', 'n', ' ', 'i', 'n', 'v', 'a', 'l', 'i', 'd', ' ', 'o', 'r', ' ', 'm', 'i', 's',
        's', 'i', 'n', 'g', ' ', 'L', 'a', 't', 'i', 't', 'u', 'd', 'e', ' ', 'v', 'a', 'l', 'u',
        'e', ' ', 'w', 'a', 's', ' ', 'p', 'a', 's', 's', 'e', 'd', ' ', 't', 'o', ' ', 't', 'h',
        'i', 's', ' ', 'c', 'h', 'e', 'c', 'k', 'i', 'n', ' ', 'r', 'e', 'q', 'u', 'e', 's', 't',
        '.', ' ', ' ', 'A', 'n', ' ', 'i', 'n', 'v', 'a', 'l', 'i', 'd', ' ', 'o', 'r', ' ', 'm',
        'i', 's', 's', 'i', 'n', 'g', ' ', 'L', 'o', 'n', 'g', 'i', 't', 'u', 'd', 'e', ' ', 'v',
        'a', 'l', 'u', 'e', ' ', 'w', 'a', 's', ' ', 'p', 'a', 's', 's', 'e', 'd', ' ', 't', 'o',
        ' ', 't', 'h', 'i', 's', ' ', 'c', 'h', 'e', 'c', 'k', 'i', 'n', ' ', 'r', 'e', 'q', 'u',
        'e', 's', 't', '.' };

    public MissingLatAndLongCheckin() throws Exception
    {
        // Defaults to version "1.1", so the test name becomes "MissingLatAndLongCheckin1.1".
        this("1.1");
    }

    public MissingLatAndLongCheckin( String versionNumber ) throws Exception
    {
        super( MissingLatAndLongCheckin.class.getSimpleName()
               + versionNumber,
               versionNumber,
               hashErrorMessage );

        xmlErrorMessage = new StringBuilder();
        xmlErrorMessage
            .append( "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>" );
        xmlErrorMessage.append( "<ilapresponse>" );
        // Everything up to the closing ]]> is CDATA, so the text is taken literally and must not
        // itself contain ]]>.
        xmlErrorMessage.append( "<errmsg><![CDATA[" );

        // The first sentence ends with a space and the second starts with one, so the XML has two
        // spaces between them; that exact spacing is part of the message text.
        xmlErrorMessage
            .append( "An invalid or missing Latitude value was passed to this checkin request. " );
        xmlErrorMessage
            .append( " An invalid or missing Longitude value was passed to this checkin request." );

        xmlErrorMessage.append( " ReferenceID : vL8iAsJ95UiFQrOWxhr3Fg" );

        xmlErrorMessage.append( "]]></errmsg>" );
        xmlErrorMessage.append( "</ilapresponse>" );

        setXmlInputMessage( xmlErrorMessage.toString() );

        // hashComparer stays null until this line runs, including while the superclass constructor
        // executes.
        hashComparer = new ByteForByteContentComparer( hashErrorMessage );

    }

    @Override
    public IHashCompare getHashComparer()
    {
        return hashComparer;
    }

}
