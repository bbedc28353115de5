/*
 * Turns one logging map into two trace rows, a check-in row and a geo check-in row that carry the
 * same creatives value. Both are persisted through the Spring JPA template. Success or failure is
 * counted on the injected statistics service, so paniStatService must be set before saveTrace
 * runs.
 */
package com.velvorix.nmg.logging.db;

import com.velvorix.nmg.pani.util.PaniUtils;
import com.velvorix.nmg.pani.util.XmlPaniStatisticsService;

import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.orm.jpa.JpaTemplate;
import org.springframework.orm.jpa.support.JpaDaoSupport;
import org.springframework.transaction.annotation.Transactional;

public class CheckinTraceDao extends JpaDaoSupport implements TraceDao {
	private Logger logger = Logger.getLogger(CheckinTraceDao.class);
	private PaniUtils paniUtils; 
	private XmlPaniStatisticsService paniStatService;

	public XmlPaniStatisticsService getPaniStatService() {
		return paniStatService;
	}

	public void setPaniStatService(XmlPaniStatisticsService paniStatService) {
		this.paniStatService = paniStatService;
	}

	public PaniUtils getPaniUtils() {
		return paniUtils;
	}

	public void setPaniUtils(PaniUtils paniUtils) {
		this.paniUtils = paniUtils;
	}

	/**
	 * When called through a Spring transactional proxy, both persists share one transaction that
	 * commits after the method returns.
	 */
	@Transactional
	public void saveTrace(Map loggingMap) {
		String checkinIdStr = (String) loggingMap.get("x-lpa-checkinid");
		String transactionId = (String) loggingMap.get("x-lpa-transactionid");
		// The creatives value is derived once from the x-lpa-pani entry by a static helper and
		// reused for both rows.
		String creatives = PaniUtils.getCreativesField((String) loggingMap.get("x-lpa-pani"));

		CheckinAdTrace checkinAdTrace = new CheckinAdTrace();
		// Long.parseLong throws NumberFormatException on a missing or non-numeric id. This happens
		// before the try block, so the exception reaches the caller and neither counter is
		// incremented.
		checkinAdTrace.setCheckinId(Long.parseLong(checkinIdStr));
		checkinAdTrace.setTransactionId(transactionId);
		checkinAdTrace.setCreatives(creatives);

		String geoCheckinIdStr = (String) loggingMap.get("x-lpa-geocheckinid");
		String geoTransactionId = (String) loggingMap.get("x-lpa-geotransactionid");
		CheckinAdGeoTrace checkinAdGeoTrace = new CheckinAdGeoTrace();
		// A missing or non-numeric geo check-in id fails here in the same way, after the first
		// entity has been built but before anything is persisted.
		checkinAdGeoTrace.setGeoCheckinId(Long.parseLong(geoCheckinIdStr));
		checkinAdGeoTrace.setGeoTransactionId(geoTransactionId);
		checkinAdGeoTrace.setCreatives(creatives);

		logger.debug("To save to LPA CheckinAdTrace Table: "
				+ checkinIdStr + ",\t" + transactionId + ",\t" + creatives);

		try {
			JpaTemplate jpaTemplate = getJpaTemplate();
			jpaTemplate.persist(checkinAdTrace);
			jpaTemplate.persist(checkinAdGeoTrace);
			// Success is counted once both persist calls return; a failure raised later at commit
			// is outside this catch.
			paniStatService.incCounter(XmlPaniStatisticsService.Counter.CHECKIN_DB_SUCCESS);
		} catch (Exception e) {
			paniStatService.incCounter(XmlPaniStatisticsService.Counter.CHECKIN_DB_FAIL);
			logger.error("Failed to write database", e);
		}
	} 
}
