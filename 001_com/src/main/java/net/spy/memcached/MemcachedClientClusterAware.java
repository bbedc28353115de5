/*
 * Creates a binary-protocol memcached client for servers listed in a string where underscores
 * separate addresses.
 */
package net.spy.memcached;

import java.io.IOException;

public class MemcachedClientClusterAware extends MemcachedClient {

  public MemcachedClientClusterAware(String clusterString) throws IOException {
    super(new BinaryConnectionFactory(), AddrUtil.getAddresses(clusterString.replace('_',' ')));
  }

}
