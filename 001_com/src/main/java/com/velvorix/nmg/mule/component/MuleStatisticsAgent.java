/*
 * Mule agent registered under a fixed JMX object name through Spring annotations. Its lifecycle
 * methods are empty, and its one managed operation clears Mule's collected statistics.
 */
package com.velvorix.nmg.mule.component;

import org.mule.AbstractAgent;
import org.mule.api.MuleContext;
import org.mule.api.MuleException;
import org.mule.api.lifecycle.InitialisationException;
import org.mule.management.stats.AllStatistics;
import org.springframework.jmx.export.annotation.ManagedOperation;
import org.springframework.jmx.export.annotation.ManagedResource;

@ManagedResource(objectName="nmg:bean=MuleStatisticsAgent")
public class MuleStatisticsAgent
    extends AbstractAgent 
{
    private static final String NAME = "MuleStatisticsAgent";

    /**
     * Both constructors are protected, so only code in this package or a subclass can create the
     * agent.
     */
    protected MuleStatisticsAgent()
    {
        super(NAME);
    }
    
    protected MuleStatisticsAgent(String name)
    {
        super(name);
    }

    /*
     * @see org.mule.api.lifecycle.Initialisable#initialise()
     */
    public void initialise() throws InitialisationException
    {
        //EMPTY
    }

    public void start() throws MuleException
    {
        //EMPTY
    }
    
    public void stop() throws MuleException
    {
    	//EMPTY
    }

    public void dispose()
    {
    	//EMPTY
    }
    
    @ManagedOperation(description="Reset all the Mule service statistics, counters to 0 again")
    public void resetMuleStatistics()    
    {
    	// muleContext is inherited from AbstractAgent and must have been set by Mule before this
    	// operation is invoked.
    	MuleContext context = super.muleContext;
    	AllStatistics stats = context.getStatistics();
    	// Clearing resets every Mule service counter at once, with no way to select individual
    	// ones.
    	stats.clear();
    }

}
