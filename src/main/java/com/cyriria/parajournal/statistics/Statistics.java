/*
 * Builds one SQL statement that collects a flight log's statistics for a range of start times,
 * inclusive at both ends. Top-level aggregates over the main WHERE clause give totals, records and
 * the first and last start time. Correlated-free subqueries, each repeating the same range, give
 * times and counts per start method, tandem, top landing and distance threshold. The public fields
 * are meant to carry the resulting row in one object, which the statistics screen reads and
 * formats.
 */
package com.cyriria.parajournal.statistics;

// Flight statistics: total times, counts and records for a date range

public class Statistics {
	/**
	 * Durations and start times; the statistics screen treats all of them as milliseconds.
	 * totalPeriod is the span between the earliest and latest start in the range, so a single
	 * flight gives 0.
	 */
	public long 
	totalTime,		
	noSoarTime,
	footTime,
	towTime,
	tandemTime,
	longestFlightTime,
	totalPeriod,
	maxDate,
	minDate,
	poweredTime;

	/**
	 * Flight counts and whole-number altitude records. The xc counts are cumulative, so a 120 km
	 * flight adds one to xcCount100km, xcCount50km and xcCount20km but not to xcCount200km.
	 */
	public int
	totalTimeCnt, 		
	noSoarCnt,		
	footCnt,		
	towCnt,		
	tandemCnt,		
	xcCount200km, 	
	xcCount100km, 	
	xcCount50km, 	
	xcCount20km,
	highestStart,
	highestStartLanding,
	highestMaxAltitude,
	poweredCnt,
	topLandingCnt;

	/**
	 * Float records. lowestMaxSink is filled from min(minVario), so it holds the most negative
	 * vario reading in the range.
	 */
	public float 
	longestFlightDistance,
	highestMaxClimb, 
	lowestMaxSink;

	/**
	 * Every subquery repeats the inclusive bounds of the main WHERE clause, so any change to the
	 * range condition must be made in all of them. Both bounds are longs inserted as decimal text,
	 * except in the top landing count, which takes them as the query's two parameters.
	 */
	public static String buildQuery(long fromDate, long toDate) {
		// Plain decimal text of each long, spliced directly into the SQL: fromDate 1000 and toDate
		// 2000 give "startDateTime >= 1000 AND startDateTime <= 2000" in every subquery.
		String fromDateStr = String.valueOf(fromDate);
		String toDateStr = String.valueOf(toDate);
		// Rows with startMethod 2 are counted only under PPG and are left out of no-soar and all
		// xc counts. The sum() columns come back NULL when no row matches, while count() gives 0.
		// maxStartLanding subtracts endAltitude from startAltitude per row, so it is negative if
		// every flight landed above its start.
		final String selectString = 

		// Count time
		"SELECT sum(duration) \t\tAS 'flightTime', " +
		"count(duration) \tAS 'flightTimeCnt', " + 

		// Count Other/No-Soar
		"(SELECT sum(duration) \t\t" +
		"FROM Flights WHERE isSoar = 0 AND startMethod != 2 " +
		"AND startDateTime >= " + fromDateStr + " " +
		"AND startDateTime <= " + toDateStr + ") AS 'flightTimeNoSoar', " +

		"(SELECT count(_id) \t\t" +
		"FROM Flights WHERE isSoar = 0 AND startMethod != 2 " +
		"AND startDateTime >= " + fromDateStr + " " +
		"AND startDateTime <= " + toDateStr + ") AS 'flightTimeNoSoarCnt', " +

		// Count Foot
		"(SELECT sum(duration) \t\t" +
		"FROM Flights WHERE startMethod = 0 " +
		"AND startDateTime >= " + fromDateStr + " " +
		"AND startDateTime <= " + toDateStr + ") AS 'flightTimeFoot', " +

		"(SELECT count(_id) \t\t" +
		"FROM Flights WHERE startMethod = 0 " +
		"AND startDateTime >= " + fromDateStr + " " +
		"AND startDateTime <= " + toDateStr + ") AS 'flightTimeFootCnt', " +

		// Count Tow
		"(SELECT sum(duration) \t\t" +
		"FROM Flights WHERE startMethod = 1 " +
		"AND startDateTime >= " + fromDateStr + " " +
		"AND startDateTime <= " + toDateStr + ") AS 'flightTimeTow', " +

		"(SELECT count(_id) \t\t" +
		"FROM Flights WHERE startMethod = 1 " +
		"AND startDateTime >= " + fromDateStr + " " +
		"AND startDateTime <= " + toDateStr + ") AS 'flightTimeTowCnt', " +

		// Count Tandem
		"(SELECT sum(duration) \t\t" +
		"FROM Flights WHERE isTandem = 1 " +
		"AND startDateTime >= " + fromDateStr + " " +
		"AND startDateTime <= " + toDateStr + ") AS 'flightTimeTandem', " +

		"(SELECT count(_id) \t\t" +
		"FROM Flights WHERE isTandem = 1 " +
		"AND startDateTime >= " + fromDateStr + " " +
		"AND startDateTime <= " + toDateStr + ") AS 'flightTimeTandemCnt', " +

		// Longest flight
		"max(distance) AS 'longestFlightDistance', " +
		"(SELECT count(_id) \t\t" +
		"FROM Flights WHERE distance >= 200 AND startMethod != 2 " +
		"AND startDateTime >= " + fromDateStr + " " +
		"AND startDateTime <= " + toDateStr + ") AS 'xc200', " +
		"(SELECT count(_id) \t\t" +
		"FROM Flights WHERE distance >= 100 AND startMethod != 2 " +
		"AND startDateTime >= " + fromDateStr + " " +
		"AND startDateTime <= " + toDateStr + ") AS 'xc100', " +
		"(SELECT count(_id) \t\t" +
		"FROM Flights WHERE distance >=  50 AND startMethod != 2 " +
		"AND startDateTime >= " + fromDateStr + " " +
		"AND startDateTime <= " + toDateStr + ") AS 'xc50', " +
		"(SELECT count(_id) \t\t" +
		"FROM Flights WHERE distance >=  20 AND startMethod != 2 " +
		"AND startDateTime >= " + fromDateStr + " " +
		"AND startDateTime <= " + toDateStr + ") AS 'xc20', " +
		"max(duration) \t\t\t\t\t\t\t\t\t\t\t\tAS 'longestFlightTime', " +

		// Highest climb
		"max(maxVario) \t\t\t\t\t\t\t\t\t\t\t\tAS 'highestMaxClimb', " +
		"min(minVario) \t\t\t\t\t\t\t\t\t\t\t\tAS 'lowestMaxSink', " +

		// Highest altitudes
		"max(maxAltitude)\t\t\t\t\t\t\t\t\t\t\tAS 'maxAltitude', " +
		"max(startAltitude)\t\t\t\t\t\t\t\t\t\t\tAS 'maxStart', " +
		"max(startAltitude - endAltitude)\t\t\t\t\t\t\tAS 'maxStartLanding', " +

		"(max(startDateTime) - min(startDateTime))\t\t\t\t\tAS 'totalPeriod', " +
		"max(startDateTime)\t\t\t\t\t\t\t\t\t\t\tAS 'maxDate', " +
		"min(startDateTime)\t\t\t\t\t\t\t\t\t\t\tAS 'minDate', " +
		"(SELECT count(_id) FROM Flights WHERE isTopLanding = 1 " +
		"AND startDateTime >= ? AND startDateTime <= ?)\tAS 'topLandingCnt', " +

		// Count PPG
		"(SELECT sum(duration) \t\t" +
		"FROM Flights WHERE startMethod = 2 " +
		"AND startDateTime >= " + fromDateStr + " " +
		"AND startDateTime <= " + toDateStr + ") \tAS 'flightTimePPG', " +

		"(SELECT count(_id) \t\t" +
		"FROM Flights WHERE startMethod = 2 " +
		"AND startDateTime >= " + fromDateStr + " " +
		"AND startDateTime <= " + toDateStr + ") \tAS 'flightTimePPGCnt' " +

		// Main query
		"FROM FLIGHTS " +
		"WHERE startDateTime >= " + fromDateStr + " " +
		"AND startDateTime <= " + toDateStr + ";";

		return selectString;
	}
}
