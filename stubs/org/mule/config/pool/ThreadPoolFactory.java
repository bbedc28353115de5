/*
 * Stand-in for Mule 3.2.1's org.mule.config.pool.ThreadPoolFactory, compiled ahead of the Mule jar.
 * Mule's own class finds its implementation through javax.imageio.spi.ServiceRegistry, which on
 * JDK 9+ refuses non-ImageIO classes; this one does the same lookup with java.util.ServiceLoader
 * (the same META-INF/services entry in the Mule core jar).
 */
package org.mule.config.pool;

import java.util.ServiceLoader;
import java.util.concurrent.ThreadPoolExecutor;

import org.mule.api.MuleContext;
import org.mule.api.MuleRuntimeException;
import org.mule.api.config.ThreadingProfile;
import org.mule.api.context.MuleContextAware;
import org.mule.config.PreferredObjectSelector;
import org.mule.config.i18n.MessageFactory;

public abstract class ThreadPoolFactory implements MuleContextAware
{
    protected MuleContext muleContext;

    public static ThreadPoolFactory newInstance()
    {
        ThreadPoolFactory factory = new PreferredObjectSelector<ThreadPoolFactory>().select(
                ServiceLoader.load(ThreadPoolFactory.class, ThreadPoolFactory.class.getClassLoader()).iterator());
        if (factory == null)
        {
            throw new MuleRuntimeException(MessageFactory.createStaticMessage("Couldn't find config via SPI mechanism. Corrupted Mule core jar?"));
        }
        return factory;
    }

    public void setMuleContext(MuleContext context)
    {
        this.muleContext = context;
    }

    public abstract ThreadPoolExecutor createPool(String name, ThreadingProfile tp);
}
