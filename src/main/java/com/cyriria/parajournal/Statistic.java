/*
 * Holds aggregated flight figures and the SQL that produces them from the Flights table.
 * FETCH_STATISTICS folds the whole table into one row. FETCH_SITERECORDS yields one row per start
 * location and leaves out flights whose startMethod is 2. FETCH_STATISTICS_PERIOD builds the same
 * single-row query as FETCH_STATISTICS, limited to an inclusive range of startDateTime. Most
 * result columns carry aliases that match the field names below, and the per-method sums and
 * counts come from scalar subqueries that each scan Flights on their own.
 */
package com.cyriria.parajournal;

/**
 * Plain holder with public fields and no behaviour: every number starts at 0 and startLocation at
 * null until a caller copies query results in.
 */
public class Statistic {

	/**
	 * Counts flights with isTopLanding = 1; in the site query the subquery also matches the
	 * group's startLocation.
	 */
	public int		topLandingCnt;
	/**
	 * Sum of duration over the selected flights, with flightTimeCnt the count of non-null
	 * durations. In SQL, sum over no rows yields NULL rather than 0, while count yields 0.
	 */
	public long		flightTime;
	public int		flightTimeCnt;
	public float	longestFlightDistance;
	public long		longestFlightTime;
	/**
	 * The xc counts are cumulative, not banded: a flight of distance 120 meets the 100, 50 and 20
	 * thresholds, so it is counted in xc100, xc50 and xc20 but not in xc200. Flights with
	 * startMethod 2 are left out of all four counts.
	 */
	public int		xc200;
	public int		xc100;
	public int		xc50;
	public int		xc20;
	public int		maxAltitude;
	/**
	 * Filled by max(maxVario) across flights; lowestMaxSink is min(minVario), the smallest
	 * per-flight minimum.
	 */
	public float	highestMaxClimb;	
	public float	lowestMaxSink;
	public int		maxStart;
	/**
	 * Largest per-flight difference startAltitude - endAltitude, computed row by row before max is
	 * taken. For example, flights 1500-500 and 1200-100 give 1000 and 1100, so the result is 1100.
	 */
	public int		maxStartLanding;
	/**
	 * Span between the earliest and latest startDateTime among the selected flights, equal to
	 * maxDate - minDate; a single flight gives 0.
	 */
	public long		totalPeriod;
	/**
	 * Taken from flights with isSoar = 0 whose startMethod is not 2.
	 */
	public long		flightTimeNoSoar;
	public int		flightTimeNoSoarCnt;
	/**
	 * Sum and count of flights with startMethod = 0.
	 */
	public long		flightTimeFoot;
	public int		flightTimeFootCnt;
	/**
	 * Sum and count of flights with startMethod = 1.
	 */
	public long		flightTimeTow;		// Towed start
	public int		flightTimeTowCnt;
	/**
	 * Sum and count of flights with startMethod = 2; the queries return these under the aliases
	 * flightTimePPG and flightTimePPGCnt rather than under the field names.
	 */
	public long		flightTimePowered;
	public int		flightTimePoweredCnt;	
	/**
	 * Taken from flights with isTandem = 1 whose startMethod is not 2.
	 */
	public long		flightTimeTandem;	// Tandem flights
	public int		flightTimeTandemCnt;
	/**
	 * Latest and earliest startDateTime among the selected flights.
	 */
	public long		maxDate;
	public long		minDate;
	/**
	 * Only the site-record query returns a startLocation column, with one row per distinct value
	 * because of its GROUP BY.
	 */
	public String	startLocation;		// Site records
	
	
	//Fetch the basic statistics
	public final static String FETCH_STATISTICS = "SELECT "
			+ "sum(duration) \t\t                                                                    AS 'flightTime', "
			+ "count(duration)    AS 'flightTimeCnt', "
			+ "(SELECT sum(duration) \t\tFROM Flights WHERE isSoar = 0 AND startMethod != 2) \t\tAS 'flightTimeNoSoar', "
			+ "(SELECT count(_id) \t\tFROM Flights WHERE isSoar = 0 AND startMethod != 2) \t\tAS 'flightTimeNoSoarCnt', "
			+ "(SELECT sum(duration) \t\tFROM Flights WHERE startMethod = 0)                         AS 'flightTimeFoot', "
			+ "(SELECT count(_id) \t\tFROM Flights WHERE startMethod = 0)                         AS 'flightTimeFootCnt', "
			+ "(SELECT sum(duration) \t\tFROM Flights WHERE startMethod = 1)                         AS 'flightTimeTow', "
			+ "(SELECT count(_id) \t\tFROM Flights WHERE startMethod = 1)                         AS 'flightTimeTowCnt', "
			+ "(SELECT sum(duration) \t\tFROM Flights WHERE isTandem = 1 AND startMethod != 2) \t    AS 'flightTimeTandem', "
			+ "(SELECT count(_id) \t\tFROM Flights WHERE isTandem = 1 AND startMethod != 2) \t    AS 'flightTimeTandemCnt', "
			+ "max(distance)                                                                          AS 'longestFlightDistance', "
			+ "(SELECT count(_id) \t\tFROM Flights WHERE distance > 200 AND startMethod != 2) \tAS 'xc200', "
			+ "(SELECT count(_id) \t\tFROM Flights WHERE distance > 100 AND startMethod != 2) \tAS 'xc100', "
			+ "(SELECT count(_id) \t\tFROM Flights WHERE distance >  50 AND startMethod != 2) \tAS 'xc50', "
			+ "(SELECT count(_id) \t\tFROM Flights WHERE distance >  20 AND startMethod != 2) \tAS 'xc20', "
			+ "max(duration) \t\t\t\t\t\t\t\t\t\t\t\t\t                        AS 'longestFlightTime', "
			+ "max(maxVario) \t\t\t\t\t\t\t\t\t\t\t\t\t                        AS 'highestMaxClimb', "
			+ "min(minVario) \t\t\t\t\t\t\t\t\t\t\t\t\t                        AS 'lowestMaxSink', "
			+ "max(maxAltitude)\t\t\t\t\t\t\t\t\t\t\t\t                        AS 'maxAltitude', "
			+ "max(startAltitude)\t\t\t\t\t\t\t\t\t\t\t\t                        AS 'maxStart', "
			+ "(max(startAltitude - endAltitude))\t\t\t\t\t\t\t\t                        AS 'maxStartLanding', "
			+ "(max(startDateTime) - min(startDateTime))\t\t\t\t\t\t                        AS 'totalPeriod', "
			+ "max(startDateTime)\t\t\t\t\t\t\t\t\t\t\t\t                        AS 'maxDate', "
			+ "min(startDateTime)\t\t\t\t\t\t\t\t\t\t\t\t                        AS 'minDate', "
			+ "(SELECT count(_id)     FROM Flights WHERE isTopLanding = 1)                            AS 'topLandingCnt', "
			+ "(SELECT sum(duration) \tFROM Flights WHERE startMethod = 2)\t                            AS 'flightTimePPG', "
			+ "(SELECT count(_id) \tFROM Flights WHERE startMethod = 2)\t                            AS 'flightTimePPGCnt' "
			+ "FROM FLIGHTS;";

	//Fetch the site statistics
	public final static String FETCH_SITERECORDS = "SELECT "
			+ "sum(duration) \t\tAS 'flightTime', "
			+ "count(duration)\tAS 'flightTimeCnt', "
			+ "max(distance) \t\tAS 'longestFlightDistance', "
			+ "(SELECT count(_id)\tFROM Flights WHERE distance >= 200 AND startMethod != 2 AND startLocation = f.startLocation) AS 'xc200', "
			+ "(SELECT count(_id)\tFROM Flights WHERE distance >= 100 AND startMethod != 2 AND startLocation = f.startLocation) AS 'xc100', "
			+ "(SELECT count(_id)\tFROM Flights WHERE distance >=  50 AND startMethod != 2 AND startLocation = f.startLocation) AS 'xc50',  "
			+ "(SELECT count(_id)\tFROM Flights WHERE distance >=  20 AND startMethod != 2 AND startLocation = f.startLocation) AS 'xc20',  "
			+ "max(duration) \t\tAS 'longestFlightTime', "
			+ "max(maxAltitude)\tAS 'maxAltitude', "
			+ "(SELECT count(_id) FROM Flights WHERE isTopLanding = 1 AND startLocation = f.startLocation) AS 'topLandingCnt', "
			+ "startLocation, "
			+ "sum(duration) AS '_id' "
			+ "FROM FLIGHTS f "
			+ "WHERE startMethod != 2 "
			+ "GROUP BY startLocation;";


	//Fetch the statistics for a time period
	public final static String FETCH_STATISTICS_PERIOD(long _startDate, long _endDate)
	{
		// Both bounds are turned into decimal text and spliced into the SQL; because they come
		// from long values, they hold only digits and possibly a leading minus sign. The range is
		// inclusive at both ends, so bounds 1000 and 2000 keep a flight starting at 2000. The
		// outer WHERE limits only the aggregates of the main SELECT. Each scalar subquery
		// therefore repeats the same range, or it would count flights from all dates.
		String startDate = String.valueOf(_startDate);
		String endDate = String.valueOf(_endDate);
		
		// Build the Query
		String query = "SELECT "
			+ "sum(duration) \t\tAS 'flightTime', "
			+ "count(duration) \tAS 'flightTimeCnt', "
			+ "(SELECT sum(duration) \t\tFROM Flights WHERE isSoar = 0 AND startMethod != 2"
			+ " AND startDateTime >= " + startDate + " AND startDateTime <= " + endDate
			+ ") AS 'flightTimeNoSoar', "
			+ "(SELECT count(_id) \t\tFROM Flights WHERE isSoar = 0 AND startMethod != 2"
			+ " AND startDateTime >= " + startDate + " AND startDateTime <= " + endDate
			+ ") AS 'flightTimeNoSoarCnt', "
			+ "(SELECT sum(duration) \t\tFROM Flights WHERE startMethod = 0"
			+ " AND startDateTime >= " + startDate + " AND startDateTime <= " + endDate
			+ ") AS 'flightTimeFoot', "
			+ "(SELECT count(_id) \t\tFROM Flights WHERE startMethod = 0"
			+ " AND startDateTime >= " + startDate + " AND startDateTime <= " + endDate
			+ ") AS 'flightTimeFootCnt', "
			+ "(SELECT sum(duration) \t\tFROM Flights WHERE startMethod = 1"
			+ " AND startDateTime >= " + startDate + " AND startDateTime <= " + endDate
			+ ") AS 'flightTimeTow', "
			+ "(SELECT count(_id) \t\tFROM Flights WHERE startMethod = 1"
			+ " AND startDateTime >= " + startDate + " AND startDateTime <= " + endDate
			+ ") AS 'flightTimeTowCnt', "
			+ "(SELECT sum(duration) \t\tFROM Flights WHERE isTandem = 1 AND startMethod != 2"
			+ " AND startDateTime >= " + startDate + " AND startDateTime <= " + endDate
			+ ") AS 'flightTimeTandem', "
			+ "(SELECT count(_id) \t\tFROM Flights WHERE isTandem = 1 AND startMethod != 2"
			+ " AND startDateTime >= " + startDate + " AND startDateTime <= " + endDate
			+ ") AS 'flightTimeTandemCnt', "
			+ "max(distance) \t\t\t\t\t\t\t\t\t\t\t\t\tAS 'longestFlightDistance', "
			+ "(SELECT count(_id) \t\tFROM Flights WHERE distance >= 200 AND startMethod != 2"
			+ " AND startDateTime >= " + startDate + " AND startDateTime <= " + endDate
			+ ") AS 'xc200', "
			+ "(SELECT count(_id) \t\tFROM Flights WHERE distance >= 100 AND startMethod != 2"
			+ " AND startDateTime >= " + startDate + " AND startDateTime <= " + endDate
			+ ") AS 'xc100', "
			+ "(SELECT count(_id) \t\tFROM Flights WHERE distance >=  50 AND startMethod != 2"
			+ " AND startDateTime >= " + startDate + " AND startDateTime <= " + endDate
			+ ") AS 'xc50', "
			+ "(SELECT count(_id) \t\tFROM Flights WHERE distance >=  20 AND startMethod != 2"
			+ " AND startDateTime >= " + startDate + " AND startDateTime <= " + endDate
			+ ") AS 'xc20', "
			+ "max(duration) \t\t\t\t\t\t\t\t\t\t\t\tAS 'longestFlightTime', "
			+ "max(maxVario) \t\t\t\t\t\t\t\t\t\t\t\tAS 'highestMaxClimb', "
			+ "min(minVario) \t\t\t\t\t\t\t\t\t\t\t\tAS 'lowestMaxSink', "
			+ "max(maxAltitude)\t\t\t\t\t\t\t\t\t\t\tAS 'maxAltitude', "
			+ "max(startAltitude)\t\t\t\t\t\t\t\t\t\t\tAS 'maxStart', "
			+ "max(startAltitude - endAltitude)\t\t\t\t\t\t\tAS 'maxStartLanding', "
			+ "(max(startDateTime) - min(startDateTime))\t\t\t\t\tAS 'totalPeriod', "
			+ "max(startDateTime)\t\t\t\t\t\t\t\t\t\t\tAS 'maxDate', "
			+ "min(startDateTime)\t\t\t\t\t\t\t\t\t\t\tAS 'minDate', "
			+ "(SELECT count(_id) FROM Flights WHERE isTopLanding = 1"
			+ " AND startDateTime >= " + startDate + " AND startDateTime <= " + endDate
			+ ")\tAS 'topLandingCnt', "
			+ "(SELECT sum(duration) \t\tFROM Flights WHERE startMethod = 2"
			+ " AND startDateTime >= " + startDate + " AND startDateTime <= " + endDate
			+ ") \tAS 'flightTimePPG', "
			+ "(SELECT count(_id) \t\tFROM Flights WHERE startMethod = 2"
			+ " AND startDateTime >= " + startDate + " AND startDateTime <= " + endDate
			+ ") \tAS 'flightTimePPGCnt' "
			+ "FROM FLIGHTS"
			+ " WHERE startDateTime >= " + startDate
			+ " AND startDateTime <= " + endDate + ";";
		
		return query;
	}
}
