/*
 * Writes log-action requests as comma-separated name=value lines to a supplemental logger, and
 * looks up each request's remap entry by its detail value. One overload takes a LogAction object
 * and acts only when its type is INFO in any case. It reports a missing detail or a missing
 * mapping by warning and writing to a separate 400-error logger. The other overload takes a Mule
 * message and reads every REQUEST_PARAMETER_ inbound property. It reports the same two cases by
 * throwing after the supplemental line is written. Both return the mapping found, which may be
 * null.
 */
package com.nokia.lc.adview.components.logger;

import com.nokia.lc.adview.components.bulklogging.LogAction;
import com.nokia.lc.adview.configuration.ILogActionInfoRemapper;
import com.nokia.lc.adview.configuration.LogActionMapping;

import java.util.Set;

import org.apache.log4j.Logger;
import org.mule.api.MuleMessage;

public class LogActionLogger
{

    private static Logger log = Logger.getLogger(LogActionLogger.class);
    
    public static final String LOGACTION_LOGGER = "adview.logaction.supplemental";
    public static final String LOG400ERROR_LOGGER = "adview.logaction.log400error";
    public static final String INFO = "INFO";
    public static final String DETAIL = "REQUEST_PARAMETER_detail";

    private static Logger logSubType = Logger.getLogger(LOGACTION_LOGGER);
    private static Logger log400Error = Logger.getLogger(LOG400ERROR_LOGGER);
    
    private static void appendRemapDetails(StringBuilder sb, LogActionMapping lam)
    {
        // Appends a remap summary that always starts with a comma, e.g.
        // ",remap.generated=true,remap.type=X"; a mapping that exists but cannot be mapped is
        // reported the same as no mapping.
        if (lam != null && lam.canBeMapped())
        {
            sb.append(",remap.generated=true");
            sb.append(",remap.type=");
            sb.append(lam.mappedAction());
        } else
        {
            sb.append(",remap.generated=false");
            sb.append(",remap.type=null");
        }
    }
    
    /**
     * Skips a null value entirely, comma included, so absent fields leave no empty slots; the
     * returned snapshot is not used by the callers here.
     */
    private static String buildEntry(StringBuilder sb, String name, String value, boolean prependComma)
    {
        String retVal = null;
        if (value != null)
        {
            if (prependComma)
            {
                sb.append(",");
            }
           
            sb.append(name);
            sb.append("=");
            sb.append(value);
            retVal = sb.toString();
        }
        
        return retVal;
    }

    public static LogActionMapping logLogAction(LogAction logAction, ILogActionInfoRemapper logActionRemapper)
    {
        LogActionMapping lam = null;
        // Non-INFO actions are neither logged nor looked up, and the method returns null for them.
        if (INFO.equalsIgnoreCase(logAction.getType()))
        {
            // Get mapping by detail
            lam = logActionRemapper.getLogActionMapping(logAction.getDetail());
            // Type goes first without a comma, so a request with type INFO, app A and no cid
            // yields "type=INFO,app=A,detail=..." followed by the remap summary.
            StringBuilder sb = new StringBuilder();
            buildEntry(sb, "type", logAction.getType(), false);
            buildEntry(sb, "app", logAction.getApp(), true);
            buildEntry(sb, "cid", logAction.getCid(), true);
            buildEntry(sb, "detail", logAction.getDetail(), true);
            buildEntry(sb, "id", logAction.getId(), true);
            buildEntry(sb, "lat", logAction.getLat(), true);
            buildEntry(sb, "lon", logAction.getLon(), true);
            buildEntry(sb, "os", logAction.getOs(), true);
            buildEntry(sb, "pub", logAction.getPub(), true);
            buildEntry(sb, "seed", logAction.getSeed(), true);
            buildEntry(sb, "sid", logAction.getSid(), true);
            buildEntry(sb, "spot", logAction.getSpot(), true);
            buildEntry(sb, "time", logAction.getTime(), true);
            buildEntry(sb, "token", logAction.getToken(), true);
            appendRemapDetails(sb, lam);
            if (sb.length() > 0)
            {
                logSubType.info(sb.toString());
            }
            
            // A missing detail is checked before a missing mapping, so only one of the two reports
            // is written; either way the full entry goes to the 400-error logger ahead of the
            // message.
            if (logAction.getDetail() == null)
            {
                log.warn("Expected a mapping for detail param due to type=" + INFO + ", but did not find one.  Will log but will not route to JLAP.  Check request and ensure detail is being passed with type=" + INFO + ".");
                if (sb.length() > 0)
                {
                    log400Error.info(sb.toString());
                }
                log400Error.info("Expected a mapping for detail param due to type=" + INFO + ", but did not find one.  Will log but will not route to JLAP.  Check request and ensure detail is being passed with type=" + INFO + ".");
            } else if (lam == null)
            {
                log.warn("Expected a mapping for detail=" + logAction.getDetail() + ", but did not find one.  Will log but will not route to JLAP.  Check configurations and add entry for the detail.");
                if (sb.length() > 0)
                {
                    log400Error.info(sb.toString());
                }
                log400Error.info("Expected a mapping for detail=" + logAction.getDetail() + ", but did not find one.  Will log but will not route to JLAP.  Check configurations and add entry for the detail.");
            }
        }
        
        return lam;
    }
    
    public static LogActionMapping logLogAction(MuleMessage muleMessage, ILogActionInfoRemapper logActionRemapper) throws Exception
    {
        // Entry order in the logged line follows the iteration order of this set.
        Set<String> propertyNames = muleMessage.getInboundPropertyNames();
        
        String value = null;
        String detail = null;
        
        StringBuilder logEntry = new StringBuilder();
        boolean firstTime = true;
        for (String name : propertyNames)
        {
            if (name.startsWith("REQUEST_PARAMETER_"))
            {
                value = (String) muleMessage.getInboundProperty(name);
                if (value != null && value instanceof String)
                {
                    if (!firstTime)
                    {
                        logEntry.append(",");
                    } else
                    {
                        firstTime = false;
                    }
                    // Strips the prefix, so REQUEST_PARAMETER_app with value x is written as
                    // app=x.
                    logEntry.append(name.substring("REQUEST_PARAMETER_".length()));
                    logEntry.append("=");
                    logEntry.append(value);
                    // Compared against the full prefixed name, ignoring case, so
                    // REQUEST_PARAMETER_DETAIL also supplies the detail; a later match would
                    // replace an earlier one.
                    if (DETAIL.equalsIgnoreCase(name))
                    {
                        detail = value;
                    }
                }
            }
        }
        
        // Get the logging sub type mapping by detail
        LogActionMapping lam = logActionRemapper.getLogActionMapping(detail);
        // With no request parameters the line holds only the remap summary and so starts with a
        // comma.
        appendRemapDetails(logEntry, lam);
        if (logEntry.length() > 0)
        {
            logSubType.info(logEntry.toString());
        }

        // The supplemental line is already written when these exceptions are thrown, so callers
        // see both the log entry and the failure.
        if (detail == null)
        {
            throw new Exception("Expected a mapping for detail param due to type=" + INFO + ", but did not find one.  Will log but will not route to JLAP.  Check request and ensure detail is being passed with type=" + INFO + ".");
        } else if (lam == null)
        {
            throw new Exception("Expected a mapping for detail=" + detail + ", but did not find one.  Will log but will not route to JLAP.  Check configurations and add entry for the detail.");
        }

        return lam;
    }

}
