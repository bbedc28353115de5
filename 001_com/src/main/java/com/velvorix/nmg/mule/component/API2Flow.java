/*
 * Mule component that strips the "xmldata=" prefix from an incoming form-style payload and
 * rewrites the XML through a stylesheet. It then restores the prefix and sends the result
 * synchronously to an internal VM endpoint, returning that endpoint's payload. The transformer
 * receives this object as a parameter, so the stylesheet can reach convertCid, which maps campaign
 * ids through memcached. The inbound responsetype decides the outbound InvokeXmlToHash flag, while
 * the forwarded request always asks for XML.
 */
package com.velvorix.nmg.mule.component;

import com.velvorix.nmg.pani.util.PaniUtils;
import com.velvorix.nmg.pani.util.Utilities;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import net.spy.memcached.MemcachedClient;

import org.apache.log4j.Logger;
import org.mule.DefaultMuleMessage;
import org.mule.api.MuleEventContext;
import org.mule.api.MuleException;
import org.mule.api.MuleMessage;
import org.mule.api.lifecycle.Callable;
import org.mule.api.transport.PropertyScope;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class API2Flow implements Callable {

	private static final Logger logger = Logger.getLogger(API2Flow.class);
	private static final Logger latencyLogger = Logger.getLogger("latency.api2");
	private MemcachedClient memCachedClient;
	private PaniUtils paniUtils;

	public PaniUtils getPaniUtils() {
		return paniUtils;
	}

	public void setPaniUtils(PaniUtils paniUtils) {
		this.paniUtils = paniUtils;
	}

	public void setMemCachedClient(MemcachedClient memCachedClient) {
		this.memCachedClient = memCachedClient;
	}

	public MemcachedClient getMemCachedClient() {
		return this.memCachedClient;
	}

	/**
	 * Returns pCid unchanged unless paniUtils recognises it as a PAN id for this version. In that
	 * case it looks up "p" plus the second parsed part in memcached; for example, parts {a, "42"}
	 * give key "p42". On a cache miss it falls back to pCid. The cached value must be a String, or
	 * the cast fails.
	 */
	public String convertCid(String pCid, String ver) {
		String cid = pCid;
		if (this.paniUtils.isPAN(pCid, ver)) {
			Object ids[] = this.paniUtils.parseCampaignId(pCid, ver);
			cid = (String) getMemCachedClient().get("p" + ids[1]);

			if (cid == null) {
				cid = pCid;
			}
		}

		return cid;
	}


	@Override
	public Object onCall(MuleEventContext eventContext) throws Exception {

		if (logger.isDebugEnabled()) {
			logger.debug("In API2Flow.onCall()");
		}
		String xmlString = eventContext.getMessage().getPayloadAsString();
		// replaceFirst takes a regex, and "xmldata=" has no special characters, so only the first
		// literal occurrence is removed, wherever it appears.
		xmlString = xmlString.replaceFirst("xmldata=", "");
		String version = (String) eventContext.getMessage().getInboundProperty("ver");
		String responsetype = (String) eventContext.getMessage().getInboundProperty("responsetype");
		// When responsetype is absent, this stays false and no flag is set here; the flag is set
		// again after the transform anyway.
		boolean isHashtable = false;
		if(responsetype != null) {
			isHashtable = "hashtable".equalsIgnoreCase(responsetype.toString());
			if (isHashtable) {
				eventContext.getMessage().setOutboundProperty("InvokeXmlToHash", "true" );
			} else {
				eventContext.getMessage().setOutboundProperty("InvokeXmlToHash", "false" );
			}
		}
		try {
			// The stylesheet is opened and compiled on every call, with no caching.
			Source xsltSource = new StreamSource(Utilities.openFile("LpaEndUserActionPOST2.xsl"));
			Transformer transformer = TransformerFactory.newInstance().newTransformer(xsltSource);
			// The input is parsed through the restricted reader from createXmlReader rather than
			// the transformer's default parser.
			Source stringSource = new SAXSource(createXmlReader(), new InputSource(new StringReader(xmlString)));

			// Exposes this component to the stylesheet under the parameter name api2Flow.
			transformer.setParameter("api2Flow", this);
			transformer.setParameter("version", version);
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
			StreamResult result = new StreamResult(new StringWriter());
			transformer.transform(stringSource, result);
			xmlString = result.getWriter().toString();

		} catch (TransformerException ex) {
			logger.error("Unable to transform " + xmlString, ex);
		}
		// This runs unconditionally, so a missing responsetype ends up with the flag set to false.
		if (isHashtable) {
			eventContext.getMessage().setOutboundProperty("InvokeXmlToHash", "true" );
		} else {
			eventContext.getMessage().setOutboundProperty("InvokeXmlToHash", "false" );
		}

		// The prefix is restored so the endpoint receives the same form-style body shape it came
		// in with.
		xmlString = "xmldata=" + xmlString;
		if (logger.isDebugEnabled()) {
			logger.debug("In API2Flow.onCall() calling ad server");
		}
		MuleMessage adServerResponseMsg = this.callMuleEndpointSync(eventContext,
				"vm://vm.lpaAdapter2?connector=vmConn", xmlString, version, isHashtable);
		Object adServerResponse = adServerResponseMsg.getPayload();
		if (logger.isDebugEnabled()) {
			logger.debug("In API2Flow.onCall() invoked AdServer2:" + adServerResponse);
		}
		return adServerResponse;
	}

	/**
	 * Enables secure processing and turns off external general and parameter entities and external
	 * DTD loading. A factory that does not recognise one of these feature names throws from
	 * setFeature.
	 */
	private static XMLReader createXmlReader() throws ParserConfigurationException, SAXException {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		spf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return spf.newSAXParser().getXMLReader();
	}

	/**
	 * The outgoing message carries only the payload plus ver and responsetype, and responsetype is
	 * fixed to "xml" whatever the caller asked for.
	 */
	private MuleMessage callMuleEndpointSync(MuleEventContext eventContext,
			String endpoint, Object payload, String version, boolean isHashtable) throws MuleException {
		MuleMessage outgoingMsg = new DefaultMuleMessage(payload, eventContext.getMuleContext());
		outgoingMsg.setProperty("ver", version, PropertyScope.OUTBOUND);
		outgoingMsg.setProperty("responsetype", "xml", PropertyScope.OUTBOUND);
		MuleMessage result;
		long totalTime = System.nanoTime();
		try {
			result = eventContext.sendEvent(outgoingMsg, endpoint);
		} catch (MuleException ex) {
			logger.error("Unable to send message to endpoint [" + endpoint + "].",
					ex);
			// After logging, the original exception is rethrown so Mule still sees the failure.
			throw ex;
		} finally {
			// Timing sits in finally, so failed sends are measured too. Integer division truncates
			// to milliseconds: 2,500,000 ns logs as 2.
			if (latencyLogger.isDebugEnabled()) {
				latencyLogger.debug("Total time: "
						+ Long.toString((System.nanoTime() - totalTime) / 1000000)
						+ " while calling endpoint [" + endpoint + "]");
			}
		}
		return result;
	}
}
