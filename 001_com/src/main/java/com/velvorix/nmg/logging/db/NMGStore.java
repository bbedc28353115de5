/*
 * Opens a JPA factory for the "nmg" persistence unit when constructed. Each storeTrace call then
 * writes a check-in row and a geo check-in row in one resource-local transaction.
 */
package com.velvorix.nmg.logging.db;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.persistence.PersistenceException;

import org.apache.log4j.Logger;

public class NMGStore {

  Logger logger = Logger.getLogger(NMGStore.class);
  /**
   * The field is static, so each construction replaces the factory for every instance, and a
   * failed construction nulls it for all of them.
   */
  private static EntityManagerFactory emf = null;
  
  public NMGStore() {
    try {
      emf = Persistence.createEntityManagerFactory("nmg");
    } catch (PersistenceException pe) {
      logger.fatal("PANI data store could not be initialized.  Check configuration settings and restart the node.", pe);
      emf = null;
    }
  }
  
  /**
   * storeTrace dereferences the factory directly, so callers must see true here before calling it.
   */
  public boolean isInitialized() {    
    return emf != null;
  }
 
  /**
   * Both rows carry the same creatives. If the second persist fails, rollback also discards the
   * first, so the pair is written together or not at all.
   */
  public void storeTrace(long checkinId, long geoCheckinId, String transactionId, String geoTransactionId, String creatives) {
	  // The entity manager is closed and its transaction committed or rolled back here.
	  EntityManager em = emf.createEntityManager();
	  try {
	  em.getTransaction().begin();

	  CheckinAdTrace checkinAdTrace = new CheckinAdTrace();
	  checkinAdTrace.setCheckinId(checkinId);
	  checkinAdTrace.setTransactionId(transactionId);
	  checkinAdTrace.setCreatives(creatives);

	  em.persist(checkinAdTrace);

	  CheckinAdGeoTrace checkinAdGeoTrace = new CheckinAdGeoTrace();
	  checkinAdGeoTrace.setGeoCheckinId(geoCheckinId);
	  checkinAdGeoTrace.setGeoTransactionId(geoTransactionId);
	  checkinAdGeoTrace.setCreatives(creatives);

	  em.persist(checkinAdGeoTrace);	  
	  em.getTransaction().commit();
	  } finally {
	    // An exception from begin, persist or commit leaves the transaction active, so it is
	    // rolled back here before the exception propagates.
	    if (em.getTransaction().isActive()) {
	      em.getTransaction().rollback();
	    }
	    em.close();
	  }
  } 
  
}
