/*
 * Builds a commons-httpclient request object from a Mule message for an outbound HTTP call.
 * transformMessage takes the target address from the MULE_ENDPOINT outbound property, resolves
 * Mule expressions in it, and picks the method class from the invocation's HTTP method property,
 * defaulting to POST. Map payloads become a URL-encoded query string for GET through
 * paramToString, or form parameters for POST through toHttpPostMethodParams and addParameters; PUT
 * bodies come from setupEntityMethod. The injected MuleContext is read on every transform, so
 * setMuleContext has to run first.
 */
package com.velvorix.nmg.mule.transformer;

import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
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
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.methods.TraceMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.commons.lang.SerializationUtils;
import org.mule.RequestContext;
import org.mule.api.MuleContext;
import org.mule.api.MuleEvent;
import org.mule.api.MuleMessage;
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
import org.mule.util.StringUtils;

public class ParamMapToHttpQueryParams extends AbstractMessageTransformer implements MuleContextAware
{
    /**
     * Set by setMuleContext; its expression manager resolves the endpoint address in
     * transformMessage.
     */
    private MuleContext muleContext;

    public ParamMapToHttpQueryParams()
    {
        this.setReturnDataType(new SimpleDataType(HttpMethod.class));
        this.registerSourceType(new SimpleDataType(MuleMessage.class));
        this.registerSourceType(new SimpleDataType(Map.class));
        this.registerSourceType(new SimpleDataType(byte[].class));
        this.registerSourceType(new SimpleDataType(String.class));
        this.registerSourceType(new SimpleDataType(InputStream.class));
        this.registerSourceType(new SimpleDataType(OutputHandler.class));
        this.registerSourceType(new SimpleDataType(NullPayload.class));
    }

    public void setMuleContext(MuleContext context)
    {
        muleContext = context;
    }

    
    /**
     * Splits an "a=1&b=2" string at each ampersand and adds every piece holding an equals sign as
     * a POST parameter, name before the first equals and value after it, neither decoded; pieces
     * without an equals sign are skipped. The loop stops at the first blank piece, so "a=1&&b=2"
     * adds only a=1. Example "a=1&b&c=3": a=1 is added, b is skipped, c=3 is added, and 2 is
     * returned.
     */
    protected int addParameters(String queryString, PostMethod postMethod, MuleMessage msg) {
    	 if (StringUtils.isBlank(queryString)) {
             return 0;
         }

         int equals;
         String currentParam = "";
         String paramName = "";
         String paramValue = "";

         // The first piece is peeled off before the loop; with no ampersand the whole string is
         // the only piece and queryString becomes empty.
         equals = queryString.indexOf("&");
         if (equals > -1) {
        	 currentParam = queryString.substring(0, equals);
             queryString = queryString.substring(equals + 1);
         } else {
             currentParam = queryString;
             queryString = "";
         }

         int parameterIndex = -1;
         while (StringUtils.isNotBlank(currentParam)) {
             equals = currentParam.indexOf("=");
             if (equals > -1) {
            	 paramName = currentParam.substring(0, equals);
            	 paramValue = currentParam.substring(equals + 1);
                 parameterIndex++;
                 postMethod.addParameter(paramName, paramValue);
             }


             // Advance to the next piece the same way; once queryString is used up, currentParam
             // becomes empty and the loop ends.
             equals = queryString.indexOf("&");
             if (equals > -1) {
            	 currentParam = queryString.substring(0, equals);
                 queryString = queryString.substring(equals + 1);
             } else {
                 currentParam = queryString;
                 queryString = "";
             }
         }

         // parameterIndex started at -1 and rose once per added pair, so adding 1 gives the count,
         // 0 when no piece had an equals sign.
         return parameterIndex + 1;
    }
    
    /**
     * GET is matched case-sensitively while the other methods ignore case, so "get" matches none
     * of the branches and ends as an unsupported method.
     */
    public Object transformMessage(MuleMessage msg, String outputEncoding) throws TransformerException
    {
    	if (logger.isDebugEnabled()){
    		logger.debug("In ParamMapToHttpQueryParams.transform()");
    	}
    	
        Object src = msg.getPayload();

        String endpoint = (String) msg.getOutboundProperty("MULE_ENDPOINT", null);
        // Without a target address no request can be built, so the transform fails before anything
        // else is read.
        if (endpoint == null)
        {
            throw new TransformerException(HttpMessages.eventPropertyNotSetCannotProcessRequest("MULE_ENDPOINT"), this);
        }
        HttpMethod httpMethod;
        try
        {
            String method = msg.getInvocationProperty(HttpConnector.HTTP_METHOD_PROPERTY, "POST");

            // An encoded "#" is turned back into "#" so that an expression written as %23[...] in
            // the address is seen as #[...] by the expression manager on the next line.
            endpoint = endpoint.replaceAll("%23", "#");
            endpoint = muleContext.getExpressionManager().parse(endpoint, msg, true);
            // A malformed address makes the URI constructor throw, which the catch at the bottom
            // wraps.
            URI uri = new URI(endpoint);

            if (HttpConstants.METHOD_GET.equals(method))
            {
            	httpMethod = new GetMethod(uri.toString());
            	// Null and byte-array payloads leave the query string unset; a map payload such as
            	// {q: "a b"} yields "q=a+b".
            	if (!(src instanceof NullPayload) && !(src instanceof byte[]))
            	{
            		String query = paramToString(src);
            		httpMethod.setQueryString(query);
            	}
            }
            else if (HttpConstants.METHOD_POST.equalsIgnoreCase(method))
            {
            	PostMethod postMethod = new PostMethod(uri.toString());
            	// Map and string payloads become form parameters; other payloads leave the POST
            	// without parameters or body.
            	postMethod = toHttpPostMethodParams(postMethod, src);
            	httpMethod = postMethod;

            }
            else if (HttpConstants.METHOD_PUT.equalsIgnoreCase(method))
            {
            	PutMethod putMethod = new PutMethod(uri.toString());
            	// Only PUT gets a request body built from the payload and its content type;
            	// DELETE, HEAD, OPTIONS and TRACE below use the URI alone.
            	setupEntityMethod(src, outputEncoding, msg, uri, putMethod);
                httpMethod = putMethod;
            }
            else if (HttpConstants.METHOD_DELETE.equalsIgnoreCase(method))
            {
                httpMethod = new DeleteMethod(uri.toString());
            }
            else if (HttpConstants.METHOD_HEAD.equalsIgnoreCase(method))
            {
                httpMethod = new HeadMethod(uri.toString());
            }
            else if (HttpConstants.METHOD_OPTIONS.equalsIgnoreCase(method))
            {
                httpMethod = new OptionsMethod(uri.toString());
            }
            else if (HttpConstants.METHOD_TRACE.equalsIgnoreCase(method))
            {
                httpMethod = new TraceMethod(uri.toString());
            }
            else
            {
                // Thrown inside the try, so it reaches the caller wrapped again by the catch
                // below.
                throw new TransformerException(HttpMessages.unsupportedMethod(method));
            }

            //The message can overwrite the HTTP params for this request if it wants
            HttpMethodParams params = (HttpMethodParams) msg.removeProperty("http.params", PropertyScope.OUTBOUND);
            // Parameters supplied in the outbound http.params property replace the method's
            // defaults, and the property is taken off the message as it is read.
            if (params != null)
            {
                httpMethod.setParams(params);
            }
            else
            {
                // Otherwise the protocol version follows the inbound request: exactly "HTTP/1.0"
                // gives 1.0, anything else, including no property, gives 1.1.
                String httpVersion = (String) msg.getInboundProperty(HttpConnector.HTTP_VERSION_PROPERTY);
                if ("HTTP/1.0".equals(httpVersion))
                {
                    httpMethod.getParams().setVersion(HttpVersion.HTTP_1_0);
                }
                else
                {
                    httpMethod.getParams().setVersion(HttpVersion.HTTP_1_1);
                }
            }
            return httpMethod;
        }
        catch(Exception e)
        {
            // Any failure while building, from expression parsing to the URI, surfaces as a
            // TransformerException from this transformer.
            throw new TransformerException(this, e);
        }
    }

    /**
     * Attaches a body unless the message payload is NullPayload, using the outbound Content-Type
     * or text/plain. A String body drops any ";" suffix and takes its charset from encoding; other
     * bodies gain a charset for a non-UTF-8 encoding when none is present, e.g. ISO-8859-1 turns
     * text/plain into "text/plain; charset=ISO-8859-1".
     */
    protected void setupEntityMethod(Object src, String encoding, MuleMessage msg, URI uri, EntityEnclosingMethod postMethod) throws UnsupportedEncodingException, TransformerException
    {
        //Make sure we have some entity body to send along with this request
        if (!(msg.getPayload() instanceof NullPayload))
        {
            //If the user has set the content-type use it instead of whatever Mule detects
            String mimeType = (String) msg.getProperty("Content-Type", PropertyScope.OUTBOUND);
            if (src instanceof String)
            {
                if (mimeType != null)
                {
                    //Get rid of the encoding. That will be picked up from the encoding passed into this method
                    int i = mimeType.indexOf(";");
                    // Only a semicolon after the first character counts, e.g. "application/json;
                    // charset=UTF-8" becomes "application/json".
                    if (i > 0)
                    {
                        mimeType = mimeType.substring(0, i);
                    }
                }
                if (mimeType == null)
                {
                    mimeType = "text/plain";
                }
                postMethod.setRequestEntity(new StringRequestEntity((String)src, mimeType, encoding));
            }
            else
            {
                if (mimeType == null)
                {
                    mimeType = "text/plain";
                }

                if (encoding != null)
                {
                    // The comparison ignores case, so "utf-8" also adds no charset.
                    if (!"UTF-8".equals(encoding.toUpperCase()))
                    {
                        if (mimeType.indexOf("charset") == -1)
                        {
                            mimeType += "; charset=" + encoding;
                        }
                    }
                }

                if (src instanceof InputStream)
                {
                    if (mimeType == null)
                    {
                        mimeType = "text/plain";
                    }

                    postMethod.setRequestEntity(new InputStreamRequestEntity((InputStream)src, mimeType));
                }
                else if (src instanceof byte[])
                {
                    if (mimeType == null)
                    {
                        mimeType = "text/plain";
                    }
                    postMethod.setRequestEntity(new ByteArrayRequestEntity((byte[])src, mimeType));
                }
                else if (src instanceof OutputHandler)
                {
                    MuleEvent event = RequestContext.getEvent();
                    // An OutputHandler writes the body itself, using the event current on this
                    // thread from RequestContext.
                    postMethod.setRequestEntity(new StreamPayloadRequestEntity((OutputHandler)src, event));

                }
                else
                {
                    if (mimeType == null)
                    {
                        mimeType = "text/plain";
                    }
                    //try to serialise if possible
                    byte[] buffer = SerializationUtils.serialize((Serializable)src);
                    // Any other payload is Java-serialized into bytes, so it must implement
                    // Serializable or the cast above fails.
                    postMethod.setRequestEntity(new ByteArrayRequestEntity(buffer, mimeType));
                }
            }
        }
    }

    /**
     * Copies inbound properties onto the request as headers. A custom-headers map property is
     * expanded into one header per entry with a non-null value; reserved request header names and
     * HTTP inbound properties are skipped; names starting with MULE_ gain an X- prefix, e.g.
     * MULE_CORRELATION_ID is sent as X-MULE_CORRELATION_ID.
     */
    @SuppressWarnings("deprecation")
    protected void setHeaders(HttpMethod httpMethod, MuleMessage msg)
    {
        for (Iterator<String> iterator = msg.getInboundPropertyNames().iterator(); iterator.hasNext();)
        {
            String headerName = iterator.next();
            if (headerName.equalsIgnoreCase(HttpConnector.HTTP_CUSTOM_HEADERS_MAP_PROPERTY))
            {
                if (logger.isInfoEnabled()){
                    logger.warn("Deprecation warning:  There is not need to set custom headers " +
                            "using: " + HttpConnector.HTTP_CUSTOM_HEADERS_MAP_PROPERTY + " you can now " +
                            "add the properties directly to the outbound endpoint or use the OUTBOUND property scope" +
                            " on the message.");
                }
                Map customHeaders = (Map)msg.getInboundProperty(HttpConnector.HTTP_CUSTOM_HEADERS_MAP_PROPERTY);
                if (customHeaders != null)
                {
                    for (Iterator headerItr = customHeaders.entrySet().iterator(); headerItr.hasNext();)
                    {
                        Map.Entry entry = (Map.Entry)headerItr.next();
                        if (entry.getValue() != null)
                        {
                            httpMethod.addRequestHeader(entry.getKey().toString(), entry.getValue().toString());
                        }
                    }
                }
                //We dont want to process it any more
                continue;
            }

            //Skip Headers not allowed to be set by the client
            if (HttpConstants.REQUEST_HEADER_NAMES.get(headerName) != null || HttpConnector.HTTP_INBOUND_PROPERTIES.contains(headerName))
            {
                continue;
            }
            String headerValue = msg.getStringProperty(headerName, null);
            //Re-add any Mule message properties (i.e. correlation Id)
            if (headerName.startsWith("MULE_"))
            {
                headerName = new StringBuffer(30).append("X-").append(headerName).toString();
            }
            httpMethod.addRequestHeader(headerName, headerValue);
        }
        //Streamed payloads with attachments are sent as multipart
        if (msg.getPayload() instanceof InputStream)
        {
            @SuppressWarnings("unchecked")
            Set<String> attNams = msg.getInboundAttachmentNames();
            // A streamed payload with inbound attachments is marked multipart/related; without
            // attachments no Content-Type is added here.
            if(attNams!= null && attNams.size()>0)
            {
                httpMethod.addRequestHeader("Content-Type", "multipart/related");
            }
        }
    }
    
   
    
    /**
     * Renders a payload as text for a GET query string. A list gives each element followed by a
     * comma, trailing one included, so [x, y] gives "x,y,". A map gives key=value pairs joined by
     * "&" in its iteration order, values URL-encoded as UTF-8 and keys left as they are; an empty
     * map gives "". Anything else uses its toString.
     */
    protected String paramToString(Object param)
    {
        StringBuffer buf = new StringBuffer();
        String outputVal = "";
        if (param instanceof List)
        {
            List<?> list = (List<?>) param;
            for (Iterator<?> iterator = list.iterator(); iterator.hasNext();)
            {
                Object object = iterator.next();
                buf.append(object).append(",");
            }

            return buf.toString();
        }
        else if (param instanceof Map)
        {
        	Map<?, ?> map = (Map<?, ?>) param;
            if (map.size() == 0)
            {
                return "";
            }
            Set<? extends Map.Entry<?, ?>> entrySet = map.entrySet();

            for (Map.Entry<?, ?> entry : entrySet)
            {
            	try{
            		buf.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue().toString(), "UTF-8")).append("&");
            	}
            	catch (UnsupportedEncodingException e){
            		// A pair whose value cannot be encoded is logged and left out; the other pairs
            		// are still added.
            		logger.warn("This value could not be encoded.");
            		
            	}
            	
               }
            //remove final ampersand
            try{
            	// Cuts the trailing "&"; if no pair was appended the buffer is empty, the
            	// substring throws, and the method returns "".
            	outputVal = buf.toString().substring(0, buf.length() - 1);
            }
            catch(IndexOutOfBoundsException e){
            	logger.warn("No Values could  be encoded.");
            }
            
            return outputVal;
        }
        else
        {
        	
            return param.toString();
        }
    }
    
    /**
     * Copies each map entry into a fresh HttpMethodParams as a named parameter; a non-map argument
     * yields empty params.
     */
    protected HttpMethodParams toHttpMethodParams(Object param)
    {
        HttpMethodParams params = new HttpMethodParams();
        if (param instanceof Map<?, ?>)
        {
            @SuppressWarnings("unchecked")
            Map<String,String> paramMap = (Map<String,String>) param;
            Set<Map.Entry<String, String>> mapEntries = paramMap.entrySet();
            for ( final Map.Entry<String, String> entry : mapEntries )
            {
               params.setParameter(entry.getKey(), entry.getValue());
            }
        }
  
        return params;
    }
    
    
    /**
     * Adds map entries, or the pairs of an "a=1&b=2" string, as POST parameters on the method
     * passed in and returns it; any other param leaves it unchanged.
     */
    protected PostMethod toHttpPostMethodParams(PostMethod params, Object param)
    {
        if (param instanceof Map<?, ?>)
        {
            @SuppressWarnings("unchecked")
            Map<String,String> paramMap = (Map<String,String>) param;
            Set<Map.Entry<String, String>> mapEntries = paramMap.entrySet();
            for ( final Map.Entry<String, String> entry : mapEntries )
            {
               // setParameter replaces an earlier parameter of the same name, whereas
               // addParameters appends with addParameter and so keeps duplicates.
               params.setParameter(entry.getKey(), entry.getValue());
            }
        }
        else if (param instanceof String)
        {
            // The message argument is passed as null; addParameters works from the string alone.
            addParameters((String) param, params, null);
        }
  
        return params;
    }
}
