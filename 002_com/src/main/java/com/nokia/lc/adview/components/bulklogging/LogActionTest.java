/*
 * Checks how the org.codehaus Jackson ObjectMapper binds a JSON array of log records into an
 * ArrayList of LogAction. Three inputs each parse into exactly one LogAction: a record with every
 * field, a record missing os, and a record with its keys reordered. Together they show that absent
 * keys and key order are tolerated. A record with two keys that LogAction has no property for
 * fails with UnrecognizedPropertyException, so the binding rejects unknown fields; making
 * LogAction or the mapper ignore unknown keys would make that test fail.
 */
package com.nokia.lc.adview.components.bulklogging;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.exc.UnrecognizedPropertyException;
import org.codehaus.jackson.type.TypeReference;
import org.junit.Test;

public class LogActionTest 
{
    /**
     * Reference record carrying all fourteen keys, including os.
     */
    private static final String DATA = "[" +
    		                           "{\"pub\": \"NOKIA\"," +
                                       "\"app\": \"nokiamaps_wp7\",\"os\": \"wp75\"," +
                                       "\"spot\": \"detail_page\",\"id\": \"23ajiure98\"," +
                                       "\"token\": \"sectoken\",\"seed\": \"secseed\"," +
                                       "\"lat\": \"2312424\",\"lon\": \"874203\"," +
                                       "\"type\": \"INFO\",\"detail\": \"mapshown\"," +
                                       "\"cid\": \"23908270129382555\",\"sid\": \"aslkfj0000\"," +
                                       "\"time\": \"2012.02.24.10.42.23\"}]";
    
    /**
     * Same record as DATA with only the os key removed.
     */
    private static final String DATA_WITHOUT_SOME_FIELDS = "[" +
                                                           "{\"pub\": \"NOKIA\"," +
                                                           "\"app\": \"nokiamaps_wp7\"," +
                                                           "\"spot\": \"detail_page\",\"id\": \"23ajiure98\"," +
                                                           "\"token\": \"sectoken\",\"seed\": \"secseed\"," +
                                                           "\"lat\": \"2312424\",\"lon\": \"874203\"," +
                                                           "\"type\": \"INFO\",\"detail\": \"mapshown\"," +
                                                           "\"cid\": \"23908270129382555\",\"sid\": \"aslkfj0000\"," +
                                                           "\"time\": \"2012.02.24.10.42.23\"}]";

    /**
     * Adds splat and fat, keys with no LogAction property, to a record that also lacks os; this is
     * the input for the exception test.
     */
    private static final String DATA_WITH_SOME_EXTRA_FIELDS = "[" +
                                                               "{\"pub\": \"NOKIA\"," +
                                                               "\"app\": \"nokiamaps_wp7\"," +
                                                               "\"spot\": \"detail_page\",\"id\": \"23ajiure98\"," +
                                                               "\"token\": \"sectoken\",\"seed\": \"secseed\"," +
                                                               "\"lat\": \"2312424\",\"lon\": \"874203\"," +
                                                               "\"splat\": \"2312424\",\"fat\": \"874203\"," +
                                                               "\"type\": \"INFO\",\"detail\": \"mapshown\"," +
                                                               "\"cid\": \"23908270129382555\",\"sid\": \"aslkfj0000\"," +
                                                               "\"time\": \"2012.02.24.10.42.23\"}]";
    /**
     * The same thirteen keys as DATA_WITHOUT_SOME_FIELDS in a different order: seed, lat, lon,
     * type and detail come before spot, id and token.
     */
    private static final String DATA_OUT_OF_ORDER_FIELDS = "[" +
                                                           "{\"pub\": \"NOKIA\"," +
                                                           "\"app\": \"nokiamaps_wp7\"," +
                                                           "\"seed\": \"secseed\"," +
                                                           "\"lat\": \"2312424\",\"lon\": \"874203\"," +
                                                           "\"type\": \"INFO\",\"detail\": \"mapshown\"," +
                                                           "\"spot\": \"detail_page\",\"id\": \"23ajiure98\"," +
                                                           "\"token\": \"sectoken\"," +
                                                           "\"cid\": \"23908270129382555\",\"sid\": \"aslkfj0000\"," +
                                                           "\"time\": \"2012.02.24.10.42.23\"}]";
    
    private static final String MULTIPLE_ELEMENTS = "[" +
                                                    "{\"pub\": \"NOKIA\"," +
                                                    "\"app\": \"nokiamaps_wp7\"," +
                                                    "\"seed\": \"secseed\"," +
                                                    "\"lat\": \"2312424\",\"lon\": \"874203\"," +
                                                    "\"type\": \"INFO\",\"detail\": \"mapshown\"," +
                                                    "\"spot\": \"detail_page\",\"id\": \"23ajiure98\"," +
                                                    "\"token\": \"sectoken\"," +
                                                    "\"cid\": \"23908270129382555\",\"sid\": \"aslkfj0000\"," +
                                                    "\"time\": \"2012.02.24.10.42.23\"}," +
                                                    "{\"pub\": \"NOKillIA\"," +
                                                    "\"app\": \"nokiamaps_wp7\"," +
                                                    "\"seed\": \"secseed\"," +
                                                    "\"lat\": \"2312421\",\"lon\": \"774203\"," +
                                                    "\"type\": \"INFO\",\"detail\": \"listshown\"," +
                                                    "\"spot\": \"detail_page\",\"id\": \"23ajiure98\"," +
                                                    "\"token\": \"sectoken\"," +
                                                    "\"cid\": \"23908270129382666\",\"sid\": \"aslkfj0000\"," +
                                                    "\"time\": \"2012.02.24.10.42.24\"}]";

    /**
     * A record with every field parses to exactly one element.
     */
    @Test
    public void testJsonParse() throws Exception
    {
        ObjectMapper mapper = new ObjectMapper();
        List<LogAction> logActionList = null;
        String src = null;
        
        // The anonymous TypeReference subclass keeps the ArrayList of LogAction element type,
        // which erasure would otherwise drop, so each array element binds to a LogAction rather
        // than a generic map.
        logActionList = mapper.readValue(DATA, new TypeReference<ArrayList<LogAction>>() {});
        assertTrue(logActionList.size() == 1);
    }
    
    /**
     * A missing key is not an error: the record still binds, and the mapper simply sets nothing
     * for the absent os property.
     */
    @Test
    public void testJsonParseMissing() throws Exception
    {
        ObjectMapper mapper = new ObjectMapper();
        List<LogAction> logActionList = null;
        String src = null;
        
        logActionList = mapper.readValue(DATA_WITHOUT_SOME_FIELDS, new TypeReference<ArrayList<LogAction>>() {});
        assertTrue(logActionList.size() == 1);
    }

    /**
     * Key order inside the JSON object has no effect on binding; the record still yields one
     * element.
     */
    @Test
    public void testJsonParseOutOfOrderFields() throws Exception
    {
        ObjectMapper mapper = new ObjectMapper();
        List<LogAction> logActionList = null;
        String src = null;
        
        logActionList = mapper.readValue(DATA_OUT_OF_ORDER_FIELDS, new TypeReference<ArrayList<LogAction>>() {});
        assertTrue(logActionList.size() == 1);
    }

    /**
     * Passes only if readValue throws UnrecognizedPropertyException for the splat and fat keys;
     * any other outcome fails the test.
     */
    @Test(expected=UnrecognizedPropertyException.class)
    public void testJsonParseAddtionalNonPOJOFields() throws Exception
    {
        ObjectMapper mapper = new ObjectMapper();
        List<LogAction> logActionList = null;
        String src = null;
        
        // The expected exception is raised by this call, so the test ends here when the binding
        // rejects the extra keys.
        logActionList = mapper.readValue(DATA_WITH_SOME_EXTRA_FIELDS, new TypeReference<ArrayList<LogAction>>() {});
        assertTrue(logActionList.size() == 1);
    }
    
}
