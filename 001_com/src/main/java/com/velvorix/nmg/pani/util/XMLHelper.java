/*
 * Wraps one DOM document, which is either given ready-made or parsed from a string or a file,
 * together with an XPath evaluator owned by this instance. Every query goes through evaluate. It
 * answers null for an invalid helper or a malformed path, and otherwise runs the path against the
 * given context node or the document element. A namespace map set with setNameSpaceContext applies
 * to all later queries on the same instance.
 */
package com.velvorix.nmg.pani.util;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * XPath queries over one DOM document. Paths without a leading slash are taken relative to the
 * document element. A document that could not be parsed leaves the helper invalid (isValid() is
 * false) and every query then answers null.
 */
public class XMLHelper {
	private static final Logger logger = Logger.getLogger(XMLHelper.class);

	private final Document document;
	/**
	 * Each instance builds its own evaluator, so a namespace context set on one helper never
	 * affects another.
	 */
	private final XPath xpath = XPathFactory.newInstance().newXPath();

	private XMLHelper(Document document) {
		this.document = document;
	}

	public static XMLHelper newInstance(Document document) {
		return new XMLHelper(document);
	}

	/**
	 * A parse failure doesn't throw: the helper is built with a null document, and isValid() then
	 * reports false.
	 */
	public static XMLHelper newInstance(String xml) {
		return new XMLHelper(parse(new InputSource(new StringReader(xml))));
	}

	public static XMLHelper newInstance(File file) {
		// The file is passed as a URI string so that the parser opens it itself and can resolve
		// relative references against the file's location.
		return new XMLHelper(parse(new InputSource(file.toURI().toString())));
	}

	private static Document parse(InputSource source) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Namespace awareness is what lets prefixed paths match namespaced elements once a
			// namespace context has been set.
			factory.setNamespaceAware(true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			return builder.parse(source);
		} catch (Exception e) {
			logger.warn("Unable to parse XML: " + e.getMessage());
			return null;
		}
	}

	public boolean isValid() {
		return document != null;
	}

	/** Resolves the prefixes used in later paths from prefix to namespace URI. */
	public void setNameSpaceContext(final Map<String, String> namespaces) {
		xpath.setNamespaceContext(new NamespaceContext() {
			public String getNamespaceURI(String prefix) {
				String uri = namespaces.get(prefix);
				// A prefix missing from the map gives the empty namespace URI instead of null,
				// which XPath treats as no namespace.
				return uri == null ? XMLConstants.NULL_NS_URI : uri;
			}

			public String getPrefix(String namespaceURI) {
				for (Map.Entry<String, String> entry : namespaces.entrySet()) {
					// When two prefixes map to the same URI, the one the map iterates first is
					// returned.
					if (entry.getValue().equals(namespaceURI)) {
						return entry.getKey();
					}
				}
				return null;
			}

			public Iterator<String> getPrefixes(String namespaceURI) {
				return namespaces.keySet().iterator();
			}
		});
	}

	private Object evaluate(Node context, String path, javax.xml.namespace.QName type) {
		if (!isValid()) {
			return null;
		}
		try {
			// A null context means the document element, which is what makes paths without a
			// leading slash relative to the root. For example, "message/campaignid" on a document
			// rooted at ilapresponse finds ilapresponse/message/campaignid.
			return xpath.evaluate(path, context == null ? document.getDocumentElement() : context, type);
		} catch (XPathExpressionException e) {
			logger.warn("Invalid XPath [" + path + "]: " + e.getMessage());
			return null;
		}
	}

	public Node getNode(String path) {
		return getNode(null, path);
	}

	public Node getNode(Node context, String path) {
		// XPath's node result is the first match in document order, or null when nothing matches.
		return (Node) evaluate(context, path, XPathConstants.NODE);
	}

	public NodeList getNodeList(String path) {
		return getNodeList(null, path);
	}

	public NodeList getNodeList(Node context, String path) {
		return (NodeList) evaluate(context, path, XPathConstants.NODESET);
	}

	public int getNodeCount(String path) {
		NodeList nodes = getNodeList(path);
		// Zero results both when nothing matches and when the helper is invalid or the path is
		// malformed, so a zero count alone can't tell these cases apart.
		return nodes == null ? 0 : nodes.getLength();
	}

	/** The text of the attribute (or node) at the path; "" when there is none. */
	public String getAttribute(String path) {
		// Uses XPath string conversion, which gives the text of the first match. For example,
		// "@id" on a root element with id="7" gives "7". An invalid helper or a bad path gives
		// null rather than "".
		return (String) evaluate(null, path, XPathConstants.STRING);
	}

	/** The whole document as XML text. */
	public String getContentAsString() {
		if (!isValid()) {
			return null;
		}
		try {
			// A new identity transformer is made on each call with default output settings, so the
			// text starts with an XML declaration and has no indentation.
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			StringWriter writer = new StringWriter();
			transformer.transform(new DOMSource(document), new StreamResult(writer));
			return writer.toString();
		} catch (Exception e) {
			logger.error("Unable to serialize XML document", e);
			return null;
		}
	}
}
