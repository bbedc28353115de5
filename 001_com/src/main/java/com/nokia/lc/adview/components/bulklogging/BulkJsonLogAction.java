/*
 * Mule component that takes a JSON array of log actions, passes each one through LogActionLogger,
 * and forwards the ones that map to a new action type to an XML endpoint. onCall parses the
 * payload with Jackson, copies the first action's pub, app and os into session properties, and
 * hands mappable actions to an EndUserActionMapper. Each XML document the mapper renders is sent
 * synchronously through callMuleEndpointSync, and empty or error replies are logged to a dedicated
 * logger. The caller then receives a fixed XML reply.
 */
package com.nokia.lc.adview.components.bulklogging;

import com.nokia.lc.adview.components.logger.LogActionLogger;
import com.nokia.lc.adview.configuration.ILogActionInfoRemapper;
import com.nokia.lc.adview.configuration.LogActionMapping;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.mule.DefaultMuleMessage;
import org.mule.api.MuleEventContext;
import org.mule.api.MuleException;
import org.mule.api.MuleMessage;
import org.mule.api.lifecycle.Callable;
import org.mule.api.transport.PropertyScope;
import org.mule.transport.NullPayload;

public class BulkJsonLogAction implements Callable {
	private static final Logger logger = Logger.getLogger(BulkJsonLogAction.class);
	private static final Logger latencyLogger = Logger.getLogger("latency.api2");
	public static final String LOG400ERROR_LOGGER = "adview.logaction.log400error";
	private static Logger log400Error = Logger.getLogger(LOG400ERROR_LOGGER);

    /**
     * Fixed reply returned for every request that completes, independent of what the endpoint
     * answered.
     */
    private static String logActionResponse = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ilapresponse><enduserid><![CDATA[0]]></enduserid></ilapresponse>";

    private ILogActionInfoRemapper logActionRemapper;
    private String api2Endpoint;
	
    public BulkJsonLogAction(ILogActionInfoRemapper logActionRemapper, String api2Endpoint) {
        this.logActionRemapper = logActionRemapper;
        this.api2Endpoint = api2Endpoint;
    }

    @Override
    public Object onCall(MuleEventContext eventContext) throws Exception {

            String jsonString = eventContext.getMessage().getPayloadAsString();
            ObjectMapper mapper = new ObjectMapper();
            List<LogAction> logActionList = null;
            logActionList = mapper.readValue(jsonString,
                    new TypeReference<ArrayList<LogAction>>() {
                    });
           LogActionMapping lam = null;
           EndUserActionMapper euam = new EndUserActionMapper();

           // count starts at 1 so only the first action sets the session properties; an empty
           // array sets none and sends nothing.
           int count = 1;
            for (LogAction la : logActionList) {
            	if ( count == 1 )
            	{
            		MuleMessage message = eventContext.getMessage();
            		message.setSessionProperty ( "LOGACTION_PARAMETER_pub", la.getPub() );
            		message.setSessionProperty ( "LOGACTION_PARAMETER_app", la.getApp() );
            		message.setSessionProperty ( "LOGACTION_PARAMETER_os", la.getOs() );
            		
            	}
                lam = LogActionLogger.logLogAction(la, logActionRemapper); 
                // A null mapping, or one that cannot be mapped, still goes through logLogAction
                // but is left out of the forwarded XML.
                if ( lam != null && lam.canBeMapped())
                {
                	euam.addLogAction(la, lam.mappedAction());
                }
                count ++;
            }

            if (euam.canBeRenderedToXML())
            {
                for ( String xmlString : euam.renderXML() ) 
                {
            		// Each document is sent as a form-style body, e.g.
            		// xmldata=<enduseractions>...</enduseractions>.
            		xmlString = "xmldata=" + xmlString;
                	// XmlMessageToHashMessageTransformer reads this property name and converts
                	// only when the value equals "true".
                	eventContext.getMessage().setOutboundProperty ( "InvokeXmlToHash", "false" );
                	MuleMessage adServerResponseMsg = callMuleEndpointSync(eventContext, api2Endpoint, xmlString, "2.4");
                    Object adServerResponse = adServerResponseMsg.getPayload();
                    if ( adServerResponse == null || (adServerResponse != null && NullPayload.getInstance().equals(adServerResponse)))
                    {
                		log400Error.error("No response from [" + api2Endpoint + "] when calling with request body = " + xmlString);
                    }
                    else
                    {
                        String adServerResponseString = adServerResponseMsg.getPayloadAsString();
                        // Any reply containing the text errmsg counts as an endpoint error and is
                        // logged at info level; other replies are not inspected further.
                        if ( adServerResponseString.contains("errmsg"))
                        {
                    		log400Error.info("Error from [" + api2Endpoint + "] when calling with request body = " + xmlString + ".  Error is " + adServerResponseString);
                        }
                    }
                }
            }

          return logActionResponse;
    }

    /**
     * Sends the payload synchronously to endpoint with outbound ver and responsetype=xml
     * properties and returns the reply; a MuleException is logged and rethrown, which stops the
     * remaining sends in onCall.
     */
    private MuleMessage callMuleEndpointSync(MuleEventContext eventContext, String endpoint, Object payload, String version) throws MuleException
    {
        MuleMessage outgoingMsg = new DefaultMuleMessage(payload, eventContext.getMuleContext() );
        outgoingMsg.setProperty("ver", version, PropertyScope.OUTBOUND);
		outgoingMsg.setProperty("responsetype", "xml", PropertyScope.OUTBOUND);

        MuleMessage result;
        long totalTime = System.nanoTime();
        try {
            result = eventContext.sendEvent(outgoingMsg, endpoint);
            return result;
        } catch (MuleException ex) {
            logger.error("Unable to send message to endpoint [" + endpoint + "].", ex);
            throw ex;
        } finally {
            if ( latencyLogger.isDebugEnabled() ) {
            	// Elapsed nanoseconds are cut to whole milliseconds, e.g. 2,500,000 ns logs 2;
            	// being in finally, this runs on success and failure alike.
            	latencyLogger.debug("Total time: " + Long.toString((System.nanoTime() - totalTime)/1000000) + " while calling endpoint [" + endpoint + "]");
            }
        }
    }


}
