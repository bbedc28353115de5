/*
 * Functional test that builds a PropertyMapping from the first "mapping" node of an XML file and
 * runs remap against a mocked MuleMessage holding eight inbound properties. Every removeProperty
 * and setProperty call is captured and checked against an expected comma-separated string. Each
 * call, rendered as upper-case scope name, underscore and property name (plus "=value" for sets),
 * must occur in that string. The rendered calls joined with ", " must also match its length.
 * Together with exact call counts, this checks which calls happened without depending on their
 * order, which is unspecified because the names come from a HashSet.
 */
package com.nokia.lc.adview.configuration;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.configuration.SubnodeConfiguration;
import org.apache.commons.configuration.XMLConfiguration;
import org.junit.Assert;
import org.junit.Test;
import org.mockito.ArgumentCaptor;
import org.mockito.Mockito;
import org.mule.api.MuleMessage;
import org.mule.api.transport.PropertyScope;

public class PropertyMappingFunctionalTests {

    private final static String REQUEST_PARAMETER_APP = "REQUEST_PARAMETER_app";

    private final static String REQUEST_PARAMETER_PUB = "REQUEST_PARAMETER_pub";
    private final static String REQUEST_PARAMETER_LON = "REQUEST_PARAMETER_lon";
    private final static String REQUEST_PARAMETER_LAT = "REQUEST_PARAMETER_lat";

    private final static String REQUEST_PARAMETER_RTYPE = "REQUEST_PARAMETER_rtype";

    private final static String REQUEST_PARAMETER_MODEL = "REQUEST_PARAMETER_model";
    private final static String REQUEST_PARAMETER_VENDOR = "REQUEST_PARAMETER_vendor";
    private final static String USERAGENT               = "useragent";

    /**
     * Five inbound removals are expected; the vendor, model and lon properties are not in this
     * list, so remap must leave them in place. Entry order here is irrelevant, since only
     * membership and total length are compared.
     */
    private static final String compareValuesForDelete = "INBOUND_REQUEST_PARAMETER_pub, "
            + "INBOUND_useragent, "
            + "INBOUND_REQUEST_PARAMETER_rtype, "
            + "INBOUND_REQUEST_PARAMETER_lat, "
            + "INBOUND_REQUEST_PARAMETER_app";

    /**
     * Thirteen expected setProperty calls: five in inbound scope and eight in session scope, one
     * session entry for each of the eight inbound properties supplied below. This count must stay
     * equal to the times(13) check.
     */
    private static final String compareValuesForAdd = "INBOUND_REQUEST_PARAMETER_iconsizes=ALL, "
            + "INBOUND_REQUEST_PARAMETER_affiliatenametag=nokia, "
            + "INBOUND_REQUEST_PARAMETER_a=endusercheckin, "
            + "INBOUND_REQUEST_PARAMETER_ver=2.4, "
            + "INBOUND_REQUEST_PARAMETER_partnername=nokiamaps, "
            + "SESSION_GETLIST_PARAMETER_vendor=nokia, "
            + "SESSION_GETLIST_PARAMETER_rtype=point, "
            + "SESSION_GETLIST_PARAMETER_app=nokiamaps, "
            + "SESSION_GETLIST_PARAMETER_model=n8, "
            + "SESSION_GETLIST_PARAMETER_lat=41.123456, "
            + "SESSION_GETLIST_PARAMETER_useragent=user_agent_string, "
            + "SESSION_GETLIST_PARAMETER_lon=72.123445, "
            + "SESSION_GETLIST_PARAMETER_pub=nokia";

    @Test
    public void testMappingFile() throws Exception {

        // The file is loaded by name, so the test depends on XMLConfiguration being able to locate
        // property_mapping_test_allscenarios.xml at run time.
        XMLConfiguration config = new XMLConfiguration("property_mapping_test_allscenarios.xml");

        List<SubnodeConfiguration> mappingNodes = config.configurationsAt("mapping");

        // Only the first mapping node is used; a file without any "mapping" element would make
        // get(0) throw IndexOutOfBoundsException.
        PropertyMapping pm = new PropertyMapping(mappingNodes.get(0));

        MuleMessage mm = Mockito.mock(MuleMessage.class);

        // HashSet iteration order is unspecified, which is why the checks below never rely on the
        // order of remap's calls.
        Set<String> names = new HashSet<String>();
        names.add(REQUEST_PARAMETER_VENDOR);
        names.add(REQUEST_PARAMETER_MODEL);
        names.add(REQUEST_PARAMETER_RTYPE);
        names.add(REQUEST_PARAMETER_LAT);
        names.add(REQUEST_PARAMETER_LON);
        names.add(REQUEST_PARAMETER_PUB);
        names.add(REQUEST_PARAMETER_APP);
        names.add(USERAGENT);

        // remap discovers the inbound properties through this name set; the value for each name is
        // stubbed below.
        Mockito.when(mm.getPropertyNames(PropertyScope.INBOUND)).thenReturn(names);
        Mockito.when(mm.getProperty(REQUEST_PARAMETER_VENDOR, PropertyScope.INBOUND)).thenReturn("nokia");
        Mockito.when(mm.getProperty(REQUEST_PARAMETER_MODEL, PropertyScope.INBOUND)).thenReturn("n8");
        Mockito.when(mm.getProperty(REQUEST_PARAMETER_RTYPE, PropertyScope.INBOUND)).thenReturn("point");
        Mockito.when(mm.getProperty(REQUEST_PARAMETER_LAT, PropertyScope.INBOUND)).thenReturn("41.123456");
        Mockito.when(mm.getProperty(REQUEST_PARAMETER_LON, PropertyScope.INBOUND)).thenReturn("72.123445");
        Mockito.when(mm.getProperty(REQUEST_PARAMETER_PUB, PropertyScope.INBOUND)).thenReturn("nokia");
        Mockito.when(mm.getProperty(REQUEST_PARAMETER_APP, PropertyScope.INBOUND)).thenReturn("nokiamaps");
        Mockito.when(mm.getProperty(USERAGENT, PropertyScope.INBOUND)).thenReturn("user_agent_string");

        pm.remap(mm);

        // Validate the delete properties
        ArgumentCaptor<String> deletePropertyParam1Captor = ArgumentCaptor.forClass(String.class);
        ArgumentCaptor<PropertyScope> deletePropertyParam2Captor = ArgumentCaptor.forClass(PropertyScope.class);
        // times(5) both asserts the exact number of removals and fills the captors, one entry per
        // call in call order, so the two captor lists line up by index.
        Mockito.verify(mm, Mockito.times(5)).removeProperty(deletePropertyParam1Captor.capture(), deletePropertyParam2Captor.capture());

        String valueString = null;
        StringBuilder lengthValidator = new StringBuilder();
        boolean firstTime = true;
        for (int index = 0; index < deletePropertyParam1Captor.getAllValues().size(); index++) {
            // For example, removeProperty("REQUEST_PARAMETER_pub", INBOUND) renders as
            // "INBOUND_REQUEST_PARAMETER_pub", which is the form used in compareValuesForDelete.
            valueString = deletePropertyParam2Captor.getAllValues().get(index).getScopeName().toUpperCase() + "_"
                    + deletePropertyParam1Captor.getAllValues().get(index);
            Assert.assertTrue(compareValuesForDelete.contains(valueString));
            // A separator goes before every entry except the first, so the built string has the
            // same layout as the constant it is measured against.
            if (firstTime == false) {
                lengthValidator.append(", ");
            } else {
                firstTime = false;
            }

            lengthValidator.append(valueString);
        }
        // Five entries plus four ", " separators must add up to the constant's length; comparing
        // lengths rather than text keeps the check independent of call order.
        Assert.assertEquals(compareValuesForDelete.length(), lengthValidator.length());

        // Validate the add_properties
        ArgumentCaptor<String> setPropertyParam1Captor = ArgumentCaptor.forClass(String.class);
        ArgumentCaptor<Object> setPropertyParam2Captor = ArgumentCaptor.forClass(Object.class);
        ArgumentCaptor<PropertyScope> setPropertyParam3Captor = ArgumentCaptor.forClass(PropertyScope.class);
        // Exactly 13 calls are required; the three captors are filled in parallel, so index i
        // across them describes one call.
        Mockito.verify(mm, Mockito.times(13)).setProperty(setPropertyParam1Captor.capture(), setPropertyParam2Captor.capture(),
                setPropertyParam3Captor.capture());

        firstTime = true;
        lengthValidator = new StringBuilder();
        for (int index = 0; index < setPropertyParam1Captor.getAllValues().size(); index++) {
            // For example, setProperty("REQUEST_PARAMETER_ver", "2.4", INBOUND) renders as
            // "INBOUND_REQUEST_PARAMETER_ver=2.4"; the value is turned into text by string
            // concatenation.
            valueString = setPropertyParam3Captor.getAllValues().get(index).getScopeName().toUpperCase() + "_"
                    + setPropertyParam1Captor.getAllValues().get(index) + "=" + setPropertyParam2Captor.getAllValues().get(index);

            Assert.assertTrue(compareValuesForAdd.contains(valueString));

            if (firstTime == false) {
                lengthValidator.append(", ");
            } else {
                firstTime = false;
            }
            lengthValidator.append(valueString);
        }
        // As with removals, 13 entries and 12 separators must match the expected string's length.
        Assert.assertEquals(compareValuesForAdd.length(), lengthValidator.length());
    }
}
