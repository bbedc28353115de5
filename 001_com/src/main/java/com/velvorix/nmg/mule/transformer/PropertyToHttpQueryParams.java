/*
 * Builds a commons-httpclient HttpMethod from a Mule message. transformMessage copies the message
 * properties in the configured scope whose names start with the configured prefix into a map, with
 * the prefix removed, and turns that map into the query string through paramToString. It then
 * resolves the target URI from the outbound endpoint property and picks the method class from the
 * invocation's HTTP method property, defaulting to POST. POST and PUT also get a request body, and
 * every method gets either custom params or an HTTP version. setPrefix, setPropertyScope and the
 * injected MuleContext must all be in place before the first transform.
 */
package com.velvorix.nmg.mule.transformer;

import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpVersion;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.HeadMethod;
import org.apache.commons.httpclient.methods.InputStreamRequestEntity;
import org.apache.commons.httpclient.methods.OptionsMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.methods.TraceMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.commons.lang.SerializationUtils;
import org.mule.RequestContext;
import org.mule.api.MuleContext;
import org.mule.api.MuleEvent;
import org.mule.api.MuleMessage;
import org.mule.api.config.MuleProperties;
import org.mule.api.context.MuleContextAware;
import org.mule.api.transformer.TransformerException;
import org.mule.api.transport.OutputHandler;
import org.mule.api.transport.PropertyScope;
import org.mule.transformer.AbstractMessageTransformer;
import org.mule.transformer.types.SimpleDataType;
import org.mule.transport.NullPayload;
import org.mule.transport.http.HttpConnector;
import org.mule.transport.http.HttpConstants;
import org.mule.transport.http.StreamPayloadRequestEntity;
import org.mule.transport.http.i18n.HttpMessages;

/**
 * Transformer that builds an HttpMethod, taking the query params from the message properties
 * that start with the configured prefix.
 */

public class PropertyToHttpQueryParams extends AbstractMessageTransformer implements MuleContextAware {

    /**
     * Injected by Mule through setMuleContext; transformMessage needs its expression manager to
     * evaluate the endpoint string.
     */
    private MuleContext muleContext;
    /**
     * Scope searched for prefixed properties, converted from its configured name by
     * setPropertyScope.
     */
    private PropertyScope propertyScope;
    private String prefix;

    /**
     * Constructor
     */
    public PropertyToHttpQueryParams()
    {
        // Whatever the source type, the transformer's declared result is an HttpMethod.
        setReturnDataType(new SimpleDataType(HttpMethod.class));

        // Create supported request datatypes
        registerSourceType(new SimpleDataType(MuleMessage.class));
        // Declares the payload types the transformer accepts; transformMessage itself only treats
        // InputStream and String payloads specially.
        registerSourceType(new SimpleDataType(Map.class));
        registerSourceType(new SimpleDataType(byte[].class));
        registerSourceType(new SimpleDataType(String.class));
        registerSourceType(new SimpleDataType(InputStream.class));
        registerSourceType(new SimpleDataType(OutputHandler.class));
        registerSourceType(new SimpleDataType(NullPayload.class));
    }

    /**
     * Takes the scope name as a string, as given in configuration, and converts it to a
     * PropertyScope.
     */
    public void setPropertyScope(String propertyScope) {
        this.propertyScope = PropertyScope.get(propertyScope);
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setMuleContext(MuleContext context)
    {
        this.muleContext = context;
    }

    /**
     * The result is a ready-to-execute HttpMethod; every failure after the endpoint lookup is
     * wrapped in a TransformerException.
     */
    @Override
    public Object transformMessage(MuleMessage msg, String outputEncoding) throws TransformerException {
        if (this.logger.isDebugEnabled()) {
            this.logger.debug("In ParamMapToHttpQueryParams.transform()");
        }
        // For example, with prefix "param_", a property "param_id" with value 7 becomes the map
        // entry id=7; names without the prefix are ignored. Because replaceFirst reads the prefix
        // as a regular expression, a prefix containing regex characters removes the first text
        // that matches that pattern.
        Map<String, Object> propertyMap = new HashMap<String, Object>();
        Set<String> propertyNames = msg.getPropertyNames(propertyScope);
        for (String propertyName : propertyNames) {
            if (propertyName.startsWith(prefix)) {
                propertyMap.put(propertyName.replaceFirst(prefix, ""), msg.getProperty(propertyName, propertyScope));
            }
        }

        // This body is used only by the POST branch below; PUT builds its own body through
        // setupEntityMethod.
        Object payload = msg.getPayload();
        RequestEntity entity = null;

        try {
            if (payload instanceof InputStream) {
                entity = new InputStreamRequestEntity((InputStream) payload, "text/xml");
            } else if (payload instanceof String) {
                entity = new StringRequestEntity((String) payload, "text/xml", "UTF-8");
            } else {
                // Payloads that are neither streams nor strings, including NullPayload, give an
                // empty text/xml body.
                entity = new StringRequestEntity("", "text/xml", "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            // this should never happen, just in case
            e.printStackTrace();
        }

        // The target URI comes from the outbound endpoint property; without it no request can be
        // built, so the transform fails at once.
        String endpoint = (String) msg.getOutboundProperty(MuleProperties.MULE_ENDPOINT_PROPERTY, null);
        if (endpoint == null) {
            throw new TransformerException(HttpMessages.eventPropertyNotSetCannotProcessRequest(MuleProperties.MULE_ENDPOINT_PROPERTY), this);
        }
        try {
            // When no method is set on the invocation, POST is used. "GET" is compared with exact
            // case, so "get" matches none of the branches and is rejected as unsupported, while
            // the other names ignore case.
            String method = msg.getInvocationProperty(HttpConnector.HTTP_METHOD_PROPERTY, "POST");

            // Turns URL-encoded "#" back into a literal "#", so an expression written as %23[...]
            // becomes #[...] again before the expression manager evaluates it.
            endpoint = endpoint.replaceAll("%23", "#");

            // The expression manager evaluates the expressions against this message; the third
            // argument makes an invalid expression throw, and the catch below wraps that in a
            // TransformerException.
            endpoint = muleContext.getExpressionManager().parse(endpoint, msg, true);
            URI uri = new URI(endpoint);
            HttpMethod httpMethod;

            // GET carries the prefixed properties only as a query string, with no body.
            if ("GET".equals(method)) {
                httpMethod = new GetMethod(uri.toString());
                String query = paramToString(propertyMap);
                httpMethod.setQueryString(query);
            } else if ("POST".equalsIgnoreCase(method)) {
                // POST gets both the query string and the text/xml body chosen above.
                httpMethod = new PostMethod(uri.toString());
                String query = paramToString(propertyMap);
                ((PostMethod) httpMethod).setQueryString(query);
                ((PostMethod) httpMethod).setRequestEntity(entity);
            } else if ("PUT".equalsIgnoreCase(method)) {
                httpMethod = new PutMethod(uri.toString());
                // PUT gets the same query string, but its body and content type come from the
                // payload type and the outbound Content-Type header.
                httpMethod.setQueryString(paramToString(propertyMap));
                this.setupEntityMethod(payload, outputEncoding, msg, uri, (PutMethod)httpMethod);
            } else if ("DELETE".equalsIgnoreCase(method)) {
                // DELETE, HEAD, OPTIONS and TRACE get neither query parameters nor a body.
                httpMethod = new DeleteMethod(uri.toString());
            } else if ("HEAD".equalsIgnoreCase(method)) {
                httpMethod = new HeadMethod(uri.toString());
            } else if ("OPTIONS".equalsIgnoreCase(method)) {
                httpMethod = new OptionsMethod(uri.toString());
            } else if ("TRACE".equalsIgnoreCase(method)) {
                httpMethod = new TraceMethod(uri.toString());
            } else {
                // The catch below wraps this exception inside another TransformerException.
                throw new TransformerException(HttpMessages.unsupportedMethod(method));
            }

            // Use custom HttpMethodParams if present; otherwise take the HTTP version from the inbound message
            HttpMethodParams params = (HttpMethodParams) msg.removeProperty("http.params", PropertyScope.OUTBOUND);
            // Params removed from the outbound "http.params" property replace the method's
            // defaults entirely, so the inbound HTTP version is then not applied.
            if (params != null) {
                httpMethod.setParams(params);
            } else {
                // Only an inbound version of exactly "HTTP/1.0" selects 1.0; a missing or any
                // other value gives HTTP/1.1.
                String httpVersion = (String) msg.getInboundProperty(HttpConnector.HTTP_VERSION_PROPERTY);
                if ("HTTP/1.0".equals(httpVersion)) {
                    httpMethod.getParams().setVersion(HttpVersion.HTTP_1_0);
                } else {
                    httpMethod.getParams().setVersion(HttpVersion.HTTP_1_1);
                }
            }

            return httpMethod;
        } catch (Exception e) {
            // Covers URI syntax errors, expression failures and the unsupported-method case alike.
            throw new TransformerException(this, e);
        }
    }

    /**
     * Sets the request body from src. A NullPayload message gets no entity at all. The MIME type
     * comes from the outbound Content-Type property and defaults to text/plain.
     */
    protected void setupEntityMethod(Object src, String encoding, MuleMessage msg, URI uri, EntityEnclosingMethod postMethod)
            throws UnsupportedEncodingException, TransformerException
    {
        if (!(msg.getPayload() instanceof NullPayload))
        {
            String mimeType = (String) msg.getProperty(HttpConstants.HEADER_CONTENT_TYPE, PropertyScope.OUTBOUND);
            if (src instanceof String)
            {
                if (mimeType != null)
                {
                    // Drops parameters from the Content-Type, e.g. "text/xml; charset=ISO-8859-1"
                    // becomes "text/xml", because StringRequestEntity adds the charset from the
                    // encoding argument itself.
                    int i = mimeType.indexOf(";");
                    if (i > 0)
                    {
                        mimeType = mimeType.substring(0, i);
                    }
                }
                if (mimeType == null)
                {
                    mimeType = "text/plain";
                }
                postMethod.setRequestEntity(new StringRequestEntity(src.toString(),
                        mimeType,
                        encoding));
            }
            else
            {
                if (mimeType == null)
                {
                    mimeType = "text/plain";
                }
                // if the encoding is specified as charset, make sure we include that in
                // our
                // return content type header as well.
                if (encoding != null && !"UTF-8".equals(encoding.toUpperCase()))
                {
                    // For example, encoding "ISO-8859-1" with MIME type "application/xml" gives
                    // "application/xml; charset=ISO-8859-1". UTF-8 in any case, or a type that
                    // already names a charset, is left as it is.
                    if (mimeType.indexOf("charset") == -1)
                    {
                        mimeType = mimeType + "; charset=" + encoding;
                    }
                }

                if (src instanceof InputStream)
                {
                    if (mimeType == null)
                    {

                        mimeType = "text/plain";
                    }
                    postMethod.setRequestEntity(new InputStreamRequestEntity(
                            (InputStream) src, mimeType));
                }
                else if (src instanceof byte[])
                {
                    if (mimeType == null)
                    {
                        mimeType = "text/plain";
                    }
                    postMethod.setRequestEntity(new ByteArrayRequestEntity(
                            (byte[]) src, mimeType));
                }
                else if (src instanceof OutputHandler)
                {
                    // An OutputHandler writes the body itself; it gets the current event from
                    // RequestContext for that.
                    MuleEvent event = RequestContext.getEvent();
                    postMethod.setRequestEntity(new StreamPayloadRequestEntity(
                            (OutputHandler) src, event));
                }
                else
                {
                    if (mimeType == null)
                    {
                        mimeType = "text/plain";
                    }
                    // Any other payload is sent as Java-serialized bytes; a payload that is not
                    // Serializable fails this cast with a ClassCastException.
                    byte[] buffer = SerializationUtils.serialize((Serializable) src);
                    postMethod.setRequestEntity(new ByteArrayRequestEntity(buffer, mimeType));
                }
            }
        }
    }

    /**
     * Copies inbound message properties onto the method as request headers. Standard HTTP header
     * names and the connector's own inbound properties are skipped. Mule-prefixed names get an
     * "X-" prefix, and the legacy custom-headers map is expanded entry by entry.
     */
    protected void setHeaders(HttpMethod httpMethod, MuleMessage msg)
    {
        for (Iterator<String> iterator = msg.getInboundPropertyNames().iterator(); iterator.hasNext();)
        {
            String headerName = iterator.next();
            // skip over the proprietary header containing all the mule custom headers
            if (headerName.equalsIgnoreCase(HttpConnector.HTTP_CUSTOM_HEADERS_MAP_PROPERTY))
            {
                if (logger.isInfoEnabled())
                {
                    logger.warn("Deprecation warning:  There is not need to set custom headers using: " + HttpConnector.HTTP_CUSTOM_HEADERS_MAP_PROPERTY +
                            " you can now add the properties directly to the outbound endpoint or use the OUTBOUND property scope on the message.");
                }

                Map customHeaders = (Map) msg.getInboundProperty(HttpConnector.HTTP_CUSTOM_HEADERS_MAP_PROPERTY);
                // Each map entry becomes its own header; entries whose value is null are left out.
                if (customHeaders != null)
                {
                    Iterator<Entry<Object, Object>> headerItr = customHeaders.entrySet().iterator();
                    while (headerItr.hasNext())
                    {
                        Map.Entry<Object, Object> entry = headerItr.next();
                        if (entry.getValue() != null)
                        {
                            httpMethod.addRequestHeader(entry.getKey().toString(),
                                    entry.getValue().toString());
                        }
                    }
                }
                continue;
            }
            // These names are already set by the HTTP layer or describe the inbound request, so
            // copying them would duplicate or contradict the outgoing headers.
            if (HttpConstants.REQUEST_HEADER_NAMES.get(headerName) != null
                    || HttpConnector.HTTP_INBOUND_PROPERTIES.contains(headerName))
            {
                // skip standard HTTP header names
                continue;
            }
            String headerValue = msg.getStringProperty(headerName, null);
            // Mule-prefixed properties are sent as "X-" followed by the full property name.
            if (headerName.startsWith(MuleProperties.PROPERTY_PREFIX))
            {
                headerName = new StringBuffer(30).append("X-").append(
                        headerName).toString();
            }
            httpMethod.addRequestHeader(headerName, headerValue);
        }
        Set<String> attNams = msg.getInboundAttachmentNames();
        // A streamed payload that arrived with attachments is marked multipart/related.
        if (msg.getPayload() instanceof InputStream
                && attNams != null
                && attNams.size() > 0)
        {
            httpMethod.addRequestHeader(HttpConstants.HEADER_CONTENT_TYPE, "multipart/related");
        }
    }

    /**
     * Utility method that converts objects into strings
     *
     * @param arg Object to convert
     * @return a String representation of the the object.
     */

    protected String paramToString(final Object arg) {
        // Lists are joined with a trailing comma, e.g. [a, b] gives "a,b,". Maps become key=value
        // pairs joined by "&". Anything else uses toString, so a null argument throws
        // NullPointerException.
        StringBuffer buf = new StringBuffer();
        String outputVal = "";

        // cast it to a List, then iterate over that and join the items with commas
        if (arg instanceof List) {
            List<?> list = (List<?>) arg;
            Iterator<?> iterator = list.iterator();
            while (iterator.hasNext()) {
                Object object = iterator.next();
                buf.append(object).append(",");
            }

            return buf.toString();
        }
        // cast to a map and append
        // have to do some special work to remove the trailing & from this param
        else if (arg instanceof Map) {

            Map<?, ?> map = (Map<?, ?>) arg;

            if (map.size() == 0) {
                return "";
            }

            Set<? extends Entry<?, ?>> mapEntries = map.entrySet();
            for (Entry<?, ?> entry : mapEntries) {
                try {
                    // Only values are URL-encoded, keys are written raw; e.g. {q="a b"} gives
                    // "q=a+b&" here. A null value throws NullPointerException, and the order
                    // follows the map's iteration order.
                    buf.append(entry.getKey()).append("=").append(
                            URLEncoder.encode(entry.getValue().toString(), "UTF-8")).append(
                            "&");
                } catch (UnsupportedEncodingException e) {
                    // something's wrong with their values but continue on to the
                    // next value
                    logger.warn("This value could not be encoded.");
                }
            }

            try {
                // Removes the trailing "&". If nothing was appended, the end index is -1, the
                // exception is caught, and the result stays "".
                outputVal = buf.toString().substring(0, buf.length() - 1);
            } catch (IndexOutOfBoundsException ex) {
                logger.warn("No Values could  be encoded.");
            }
            return outputVal;
        }

        return arg.toString();
    }

    /**
     * Converter for HttpMethodParams
     *
     * @param src Object may be subclass of Map.
     * @return the newly created HttpMethodParams
     */
    protected HttpMethodParams toHttpMethodParams(final Object src) {
        // Each Map entry is set as an HttpMethodParams parameter; a non-Map source gives default
        // params.
        HttpMethodParams params = new HttpMethodParams();
        if (src instanceof Map) {
            @SuppressWarnings("unchecked")
            Map<String, String> paramMap = (Map<String, String>) src;
            Set<Entry<String, String>> mapEntries = paramMap.entrySet();
            for (Entry<String, String> entry : mapEntries) {
                params.setParameter(entry.getKey(), entry.getValue());
            }
        }

        return params;
    }

    /**
     * Copies the entries of a Map into the parameters of the given PostMethod.
     *
     * @param params the PostMethod to fill
     * @param src Object may be subclass of Map.
     * @return the given PostMethod
     */
    protected PostMethod toHttpPostMethodParams(PostMethod params, final Object src) {
        // Adds each Map entry as a form parameter of the given PostMethod, which it returns; a
        // non-Map source leaves the method unchanged.
        if (src instanceof Map) {
            @SuppressWarnings("unchecked")
            Map<String, String> paramMap = (Map<String, String>) src;
            Set<Entry<String, String>> mapEntries = paramMap.entrySet();
            for (Entry<String, String> entry : mapEntries) {
                params.setParameter(entry.getKey(), entry.getValue());
            }
        }

        return params;
    }




}
