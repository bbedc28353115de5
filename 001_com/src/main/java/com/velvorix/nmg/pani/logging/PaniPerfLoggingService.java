/*
 * Forwards performance maps to each configured logger, but only while an enable flag is on. The
 * flag starts off, and its Spring JMX annotations let it be read and switched at runtime. The
 * class also holds a per-thread PaniRequestTimings slot.
 */
package com.velvorix.nmg.pani.logging;

import com.velvorix.nmg.pani.util.PaniRequestTimings;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedOperation;
import org.springframework.jmx.export.annotation.ManagedResource;

@ManagedResource(objectName="nmg:bean=paniPerfLoggingService")
public class PaniPerfLoggingService
{
  private List<PaniLogger> paniLoggers;
  private AtomicBoolean serviceEnabled;
  
  /**
   * Each thread sees its own timings object; replacing the ThreadLocal through the setter hides
   * values already set in the old one.
   */
  private ThreadLocal<PaniRequestTimings> singleRequestTimings = new ThreadLocal<PaniRequestTimings>();
  
  public PaniPerfLoggingService()
  {
    serviceEnabled = new AtomicBoolean(false); //initially disabled by default
  }
  
  @ManagedAttribute(description="Pani performance logging service enabled.")
  public boolean isPaniPerfLoggingEnabled()
  {
    return serviceEnabled.get();
  }
  
  @ManagedOperation(description="Enable or disable the pani performance logging service.")
  public void setPaniPerfLoggingEnabled(boolean enable)
  {
    while(serviceEnabled.compareAndSet(!enable, enable)){} //flips the flag only if it differs; stops once it holds the requested value
  }
  
  public List<PaniLogger> getPaniLoggers()
  {
    return paniLoggers;
  }
  public void setPaniLoggers(List<PaniLogger> paniLoggers)
  {
    this.paniLoggers = paniLoggers;
  }

  public void logPerf(Map<String, String> loggingMap)
  {
    try
    {
      // Read once per call, so a flag change during the loop does not stop a pass already under
      // way.
      if(serviceEnabled.get())
      {
        for(PaniLogger logger : paniLoggers)
        {
          logger.logEntry(loggingMap);
        }
      }
    }
    catch(Exception ex)
    {
      // A null logger list, or an exception escaping a logger, ends this pass and is only printed.
      ex.printStackTrace();
    }
  }

  public ThreadLocal<PaniRequestTimings> getSingleRequestTimings()
  {
    return singleRequestTimings;
  }

  public void setSingleRequestTimings(ThreadLocal<PaniRequestTimings> singleRequestTimings)
  {
    this.singleRequestTimings = singleRequestTimings;
  }
}
