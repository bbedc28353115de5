/*
 * Defines one fixed test case: a version 2.4 checkin response written as XML, and the hash-table
 * bytes it is expected to become. The constructor hands a name, the version and the expected bytes
 * to StaticTestMessage, then sets the XML input, then builds a comparer over the same expected
 * bytes, which getHashComparer returns. The XML and the byte array describe the same message, so a
 * change to either must be matched in the other.
 */
package com.velvorix.nmg.hashtable.testdrivers.impl.successresponses;

import com.velvorix.nmg.hashtable.testdrivers.HashMessageMapDrivenContentComparer;
import com.velvorix.nmg.hashtable.testdrivers.IHashCompare;
import com.velvorix.nmg.hashtable.testdrivers.StaticTestMessage;

/**
 * A static 2.4 checkin response whose message carries two images, one by url and one as data, to
 * test how image elements become indexed hash entries.
 */
public class Version_2_4_ImagesResponse extends StaticTestMessage
{
    /**
     * Set once in the constructor and never replaced, so every call to getHashComparer returns the
     * same comparer.
     */
    private IHashCompare hashComparer;

    /**
     * Expected hash form of the XML below: the image children become "image1url", "image1type",
     * "image2" (the decoded data) and "image2type", next to an "imagecount" key.
     */
    private static final byte[] hashImagesResponse = {
        'i', 'L', 'a', 0, -44, 0, 0, 0, 2, 0, 0, 0, 8, 'm', 'e', 's', 's', 'a', 'g', 'e', '1', 5, -80, 0, 0, 0, 7, 0,
        0, 0, 10, 'c', 'a', 'm', 'p', 'a', 'i', 'g', 'n', 'i', 'd', 3, '9', '0', 0, 0, 0, 0, 0, 0, 14, 'a', 'd', 'v',
        'e', 'r', 't', 'i', 's', 'e', 'r', 'n', 'a', 'm', 'e', 4, 8, 0, 0, 0, 'D', 'e', 'l', 'p', 'h', 'i', 'n', 'e',
        10, 'i', 'm', 'a', 'g', 'e', 'c', 'o', 'u', 'n', 't', 2, 2, 0, 0, 0, 9, 'i', 'm', 'a', 'g', 'e', '1', 'u',
        'r', 'l', 4, 41, 0, 0, 0, 'h', 't', 't', 'p', ':', '/', '/', '1', '2', '7', '.', '0', '.', '0', '.', '1',
        '/', 'n', 'm', 'g', '/', 'g', 'w', 'i', 'm', 'g', '/', 'n', 'm', 'g', '-', 'f', 'o', 'o', 'd', '-', '1', '.',
        'p', 'n', 'g', 10, 'i', 'm', 'a', 'g', 'e', '1', 't', 'y', 'p', 'e', 2, 1, 0, 0, 0, 6, 'i', 'm', 'a', 'g',
        'e', '2', 5, 8, 0, 0, 0, -119, 'P', 'N', 'G', 13, 10, 26, 10, 10, 'i', 'm', 'a', 'g', 'e', '2', 't', 'y',
        'p', 'e', 2, 'e', 0, 0, 0, 12, 'm', 'e', 's', 's', 'a', 'g', 'e', 'c', 'o', 'u', 'n', 't', 2, 1, 0, 0, 0 };

    public Version_2_4_ImagesResponse() throws Exception
    {
        // The name is the simple class name with "2.4" appended, giving
        // "Version_2_4_ImagesResponse2.4".
        super( Version_2_4_ImagesResponse.class.getSimpleName() + "2.4", "2.4", hashImagesResponse );

        StringBuilder imagesResponse = new StringBuilder();
        imagesResponse.append( "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>" );
        imagesResponse.append( "<ilapresponse><message>" );
        imagesResponse.append( "<campaignid><![CDATA[12345]]></campaignid>" );
        imagesResponse.append( "<advertisername><![CDATA[Delphine]]></advertisername>" );
        // The first image is referenced by URL with type 1, and the second carries its data inline
        // with type 101; these are the two image forms this case exercises.
        imagesResponse.append( "<image><url><![CDATA[http://127.0.0.1/nmg/gwimg/nmg-food-1.png]]></url><type><![CDATA[1]]></type></image>" );
        imagesResponse.append( "<image><data><![CDATA[iVBORw0KGgo=]]></data><type><![CDATA[101]]></type></image>" );
        imagesResponse.append( "</message></ilapresponse>" );
        // The XML is set only after super(), because the superclass constructor takes just the
        // name, the version and the expected bytes.
        setXmlInputMessage( imagesResponse.toString() );

        // The comparer wraps the same array that was given to the superclass, so both check
        // against one expected form.
        hashComparer = new HashMessageMapDrivenContentComparer( hashImagesResponse );
    }

    @Override
    public IHashCompare getHashComparer()
    {
        return hashComparer;
    }
}
