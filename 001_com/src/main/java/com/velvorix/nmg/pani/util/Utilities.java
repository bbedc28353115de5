package com.velvorix.nmg.pani.util;

import com.velvorix.nmg.pani.image.urlformatter.IDistance;
import com.velvorix.nmg.pani.image.urlformatter.impl.Distance;
import com.velvorix.nmg.servlet.FileUtil;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Coordinate, distance and date conversions shared by the flows, the partner transformers and the
 * partner stylesheets. Coordinates come either in decimal degrees or in millionths of a degree
 * (see Distance.convertLatLongFromString); distances are in miles unless km is asked for.
 */
public class Utilities {
	private static final String LPA_DATE_FORMAT = "yyyy.MM.dd.HH.mm.ss";
	private static final String DEALMAP_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
	/**
	 * This is the exact international mile, so 10 miles gives 16.09344 km.
	 */
	private static final double KM_PER_MILE = 1.609344;

	public static double getDistanceInternal(double sourceLatitude, double sourceLongitude, double destLatitude, double destLongitude, boolean isKilometers) {
		return Distance.calcDistance(sourceLatitude, sourceLongitude, destLatitude, destLongitude,
				isKilometers ? IDistance.UnitOfMeasurement.KILOMETERS : IDistance.UnitOfMeasurement.MILES);
	}

	/** The source is in millionths of a degree, the destination in decimal degrees. */
	public static double getDistance(long sourceLatitude, long sourceLongitude, double destLatitude, double destLongitude, boolean isKilometers) {
		// Only the source is scaled. For example, 41881832 becomes 41.881832 degrees.
		return getDistanceInternal(sourceLatitude / 1E6, sourceLongitude / 1E6, destLatitude, destLongitude, isKilometers);
	}

	/** All four values are in millionths of a degree. */
	public static double getDistanceInt(int sourceLatitude, int sourceLongitude, int destLatitude, int destLongitude, boolean isKilometers) {
		// 1E6 is a double, so each division keeps its fraction. Dividing by an int 1000000 would
		// cut the value to whole degrees.
		return getDistanceInternal(sourceLatitude / 1E6, sourceLongitude / 1E6, destLatitude / 1E6, destLongitude / 1E6, isKilometers);
	}

	public static double getDistanceWithStringParams(String sourceLatitude, String sourceLongitude, String destLatitude, String destLongitude, String isKilometers) {
		// Boolean.parseBoolean gives false for null and for any text except "true" (case ignored),
		// so such input falls back to miles.
		return getDistanceInternal(convertLatLongToDouble(sourceLatitude), convertLatLongToDouble(sourceLongitude),
				convertLatLongToDouble(destLatitude), convertLatLongToDouble(destLongitude), Boolean.parseBoolean(isKilometers));
	}

	public static double convertLatLongToDouble(String latLong) {
		// A null latLong throws a NullPointerException from trim().
		return Distance.convertLatLongFromString(latLong.trim());
	}

	/** Returns the coordinate in decimal degrees, e.g. "41881832" gives "41.881832". */
	public static String convertLatLong(String latLong) {
		return String.valueOf(convertLatLongToDouble(latLong));
	}

	/** Returns the coordinate in millionths of a degree, or Integer.MAX_VALUE when it can't be read. */
	public static int convertLatitudeLongitude(String latLong) {
		try {
			// Rounding, not truncation, turns a product such as 41881831.9999 into 41881832.
			// Integer.MAX_VALUE lies outside the range of ±180 degrees, which is ±180000000, so
			// callers can test for it.
			return (int) Math.round(convertLatLongToDouble(latLong) * 1E6);
		} catch (RuntimeException e) {
			return Integer.MAX_VALUE;
		}
	}

	/** Decimal degrees to the LPA's millionths of a degree, e.g. "43.12321253" gives "43123213". */
	public static String convertDealmapDegreesToLpaDegrees(String degrees) {
		// Unlike convertLatitudeLongitude, a null or unreadable value throws here.
		return String.valueOf(Math.round(Double.parseDouble(degrees.trim()) * 1E6));
	}

	public static String convertMileToKm(String miles) {
		// The result is the raw text of a double and is not rounded, so "1" gives "1.609344".
		return String.valueOf(Double.parseDouble(miles.trim()) * KM_PER_MILE);
	}

	/** "2011-02-16T01:59:00" gives "2011.02.16.01.59.00"; anything else gives "". */
	public static String convertDealmapDateTimeToLpaDateTime(String dateTime) {
		try {
			// SimpleDateFormat is not thread-safe, so each call makes its own formatter instead of
			// sharing a static one.
			SimpleDateFormat dealmapFormat = new SimpleDateFormat(DEALMAP_DATE_FORMAT);
			// Non-lenient, so a value such as month 13 is refused and does not roll into the next
			// year.
			dealmapFormat.setLenient(false);
			return new SimpleDateFormat(LPA_DATE_FORMAT).format(dealmapFormat.parse(dateTime));
		} catch (ParseException e) {
			return "";
		}
	}

	public static String endofDayToday() {
		// The date uses the JVM's default time zone. The time part is fixed text, not a formatted
		// value.
		return new SimpleDateFormat("yyyy.MM.dd").format(new Date()) + ".23.59.59";
	}

	/** Reads an LPA date ("yyyy.MM.dd.HH.mm.ss"); null when it can't be read. */
	public static Date getLPAFormatDate(String lpaDate) {
		try {
			// The parser stays lenient here, so out-of-range fields roll over instead of failing.
			// Any exception, a null lpaDate included, gives null.
			return new SimpleDateFormat(LPA_DATE_FORMAT).parse(lpaDate.trim());
		} catch (Exception e) {
			return null;
		}
	}

	/** Opens a file of that name, or else a resource from the classpath. */
	public static InputStream openFile(String name) throws FileNotFoundException {
		return FileUtil.openFile(name);
	}
}
