package com.talrito.CalorieCount.request;

import com.talrito.CalorieCount.db.TattooDB;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Holds one value per day, keyed by Date. Lookups use Date equality, so keys must be midnight
 * values such as addDays(d, 0) returns. A date with a time part never matches a marked day.
 */
public class CacheByDate<Type> {
	
	private Class<? extends Type> impl = null;
	/**
	 * List of all days contained in the cache
	 */
	private TreeMap<Date, Type> days = new TreeMap<Date, Type>();
	/**
	 * Set of the dates that are contained in the cache
	 */
	private HashSet<Date> cachedDates = new HashSet<Date>();
	/**
	 * Number of days that can overlap with the cached days without constituting a cache miss
	 */
	private int tolerance;
	
	/**
	 * @param tolerance The number of days that can overlap with the cached days without constituting a cache miss
	 */
	public CacheByDate(int tolerance, Class<? extends Type> implc)
	{
		this.tolerance = tolerance;
		this.impl = implc;
	}
	
	/**
	 * @param d The date to be modified
	 * @param days The number of days to add to the given date
	 * @return Returns with time set to 00:00:00.000
	 */
	public static Date addDays(Date d, int days)
	{
		// The time is cleared before the days are added, so addDays(d, 0) normalizes to midnight
		// in the default time zone. For example, 14:30 on the 10th plus 1 gives 00:00 on the 11th.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(d);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.add(Calendar.DATE, days);
		return calendar.getTime();
	}

	/**
	 * Tests to see if the given range is in or near the cached region.
	 */
	public boolean nearEdgeOfCache(Date fromDate, Date toDate)
	{
		// True when the range, widened by tolerance on each side, is not fully cached. With
		// tolerance 2, the range 10th–12th checks 8th–14th.
		return !containsDateRange(addDays(fromDate, -this.tolerance), addDays(toDate, this.tolerance));
	}
	
	/**
	 * Determines wheter the cache contains entries for the given date range, including the given padding days on the beginning and end of the period
	 *
	 * @param fromDate Inclusive period start
	 * @param toDate Inclusive period end
	 * @param daysToPad The number of days on the beginning and end of the period to test for
	 */
	public boolean containsDateRange(Date fromDate, Date toDate, int daysToPad)
	{
		return containsDateRange(addDays(fromDate, -daysToPad), 
				addDays(toDate, daysToPad) );
	}
	
	public boolean containsDateRange(Date fromDate, Date toDate)
	{
		boolean result = true;
		
		// The end is moved one day on so that before() still includes toDate. A fromDate after
		// toDate loops zero times and returns true.
		toDate = addDays(toDate, 1);
		for (Date date = fromDate; date.before(toDate); date = addDays(date, 1))
		{
			if (!cachedDates.contains(date))
			{
				result = false;
				break;
			}
		}
		
		return result;
	}
	
	public ArrayList<Type> getValues(Date fromDate, Date toDate)
	{
		// The subMap upper bound is exclusive, so one day is added to include toDate. Days that
		// are marked but have no value are absent from the result.
		SortedMap<Date, Type> sortedMap = days.subMap(fromDate, addDays(toDate, 1));
		System.out.println("cache sorted map size [" + sortedMap.size() + "]");
		return new ArrayList<Type>(sortedMap.values());
	}
	
	public void put(Date date, Type value)
	{
		//write to the DB
		TattooDB db = new TattooDB();
		// The database key is the epoch milliseconds as a decimal string.
		String key = Long.toString(date.getTime());
		db.put(key, value);
		days.put(date, value);
		cachedDates.add(date);
	}
	
	/**
	 * Adds a range of dates to the cache as a block
	 * @param fromDate Inclusive period start
	 * @param toDate Inclusive period end
	 */
	public void mark(Date fromDate, Date toDate)
	{
		// Marks days as cached without storing values. containsDateRange then passes for them.
		toDate = addDays(toDate, 1);
		for (Date date = fromDate; date.before(toDate); date = addDays(date, 1))
		{
			cachedDates.add(date);
		}
	}
	
	public void removeDate(Date date) {
		//delete from the DB
		TattooDB db = new TattooDB();
		String key = Long.toString(date.getTime());
		db.delete(key, impl);
		cachedDates.remove(date);
		days.remove(date);
	}
	
	/**
	 * Clears memory only; database entries written by put stay.
	 */
	public void clearCache() {
		cachedDates.clear();
		days.clear();		
	}
}
