/*
 * Enumerates the deployment silos, each with a short alias, a numeric id and a flag saying whether
 * it can be routed to; parseSilo turns an alias string back into its constant.
 */
package com.velvorix.nmg.pani.silo.enums;

import java.text.ParseException;

public enum SiloType {
	SILO_NONE("DEV", 0, false),
	SILO_NORTH_AMERICA("NA", 1, true),
	SILO_EUROPEAN_UNION("EU", 2, true),
	SILO_CHINA("CH", 3, false);

	private String siloAlias;
	private int siloId;
	private boolean siloCanBeRouted;

	private SiloType(String siloAlias, int siloId, boolean siloCanBeRouted) {
		this.siloAlias = siloAlias;
		this.siloId = siloId;
		this.siloCanBeRouted = siloCanBeRouted;
	}

	public String getSiloAlias() {
		return siloAlias;
	}

	public int getSiloId() {
		return siloId;
	}

	public boolean siloCanBeRouted() {
		return siloCanBeRouted;
	}
	
	/**
	 * The alias must match exactly, case included, so "NA" gives SILO_NORTH_AMERICA but "na"
	 * fails; null, empty or unknown input throws ParseException with error offset 0.
	 */
	public static SiloType parseSilo(String siloName) throws ParseException {
		if (siloName == null || siloName.isEmpty()) {
			throw new ParseException("Cannot parse silo because silo name is null or empty", 0);
		} else {
			for (SiloType silo : SiloType.values()) {
				if (silo.getSiloAlias().equals(siloName)) {
					return silo;
				}
			}
			throw new ParseException("Cannot parse silo because value [" + siloName + "] is not a recognized silo value.", 0);
		}
	}
}
