/*
 * Contract for components that persist a trace built from one logging map.
 */
package com.velvorix.nmg.logging.db;

import java.util.Map;

public interface TraceDao {

	void saveTrace(Map loggingMap);

}
