package com.velvorix.nmg.hashtable.mapper.factory;

import com.velvorix.nmg.hashtable.IMessageVersions;

/**
 * Defines the interface which specific implementations must meet in order to 
 * create "red button" mapper-registry-producing factories; i.e., no other structure can
 * provide an {@link IVersionedXmlToHashMapperRegistry} rather than the 
 * implementations derived from this interface. 
 * 
 * <p>Implementations should be able to correctly map 
 * a {@link IMessageVersions.MessageVersionsType} into a singleton {@link IVersionedXmlToHashMapperRegistry}. This 
 * bijective map allows the caller to make a "general" type of request, i.e., "Give me a 
 * mapper registry that serves version X"...however, by interacting solely through this 
 * interface, the caller makes its request for service uniform and knows at compile time 
 * how stable the requested production will be.
 * 
 * <p>A design point chosen for this implementation is to use 
 * Guice to perform the dependency injection and manage the singleton nature of the 
 * {@link IVersionedXmlToHashMapperRegistryFactory} instances for each {@link IMessageVersions.MessageVersionsType} 
 * attached to a given {@link IVersionedXmlToHashMapperRegistry} implementation. In order to 
 * reuple this interface from the Guice implementation, a container will hold multiple 
 * singleton {@link IVersionedXmlToHashMapperRegistry} resultant from 
 * multiple injection objects, thereby mutiplexing the versioning needs of this interface across 
 * IoC concerns.
 * 
 *
 */
public interface IVersionedXmlToHashMapperRegistryFactory {
	
	/**
	 * Calling this method supplies the caller with the most stable 
	 * (least likely to change from one implementation to another)
	 * {@link IVersionedXmlToHashMapperRegistry} 
	 * 
	 * @param version identifies the reference externally visible communications contract used 
	 * by the developer who uses this library to interact with the server.
	 * @return the {@link IVersionedXmlToHashMapperRegistry} type which registers XML map types 
	 * with registrars (allows the client to reference a stable map reference later
	 * @throws RuntimeException to notify the caller that a corresponding mapper-registry does not exist for the
	 * given <code>version</code>.
	 */                                   
	IVersionedXmlToHashMapperRegistry getRegistry(final IMessageVersions.MessageVersionsType version);

}
