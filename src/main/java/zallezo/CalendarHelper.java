package zallezo;

import java.util.Calendar;
import java.util.Date;

/**
 * A single static calendar holds the selected date at midnight. All instances and static methods
 * share it.
 */
public final class CalendarHelper
{
    public static Calendar calendar = null;
    public static long startTime = 0;

    public CalendarHelper()
    {
       // Created only once, and later instances reuse it.
       if (calendar == null)
       {
           calendar = Calendar.getInstance();
           calendar.set(Calendar.HOUR, 0);
           calendar.set(Calendar.HOUR_OF_DAY, 0);
           calendar.set(Calendar.MINUTE, 0);
           calendar.set(Calendar.SECOND, 0);
           calendar.set(Calendar.MILLISECOND, 0);
       }
       // startTime keeps the first midnight and is not overwritten later.
       if (startTime == 0) startTime = calendar.getTime().getTime();
    }

    /**
     * returns the current date as text
     */
     public static String formatDate(int format)
     {
	StringBuffer str = new StringBuffer();
        // append day
        int day = calendar.get(Calendar.DAY_OF_MONTH);
	if (day < 10 && format != 3) str.append(0);
	str.append(day);
	str.append('.');
        // append month
        int month = calendar.get(Calendar.MONTH)+1;
	if (month < 10 && format != 3) str.append(0);
	str.append(month);
	if (format == 4)
          return str.toString(); // stop here if only the date portions should get formatted
	str.append('.');
        // append year
	int year = calendar.get(Calendar.YEAR);
	if (format == 1) str.append(year);
	else 
          if (year < 2000)
           str.append(year % 1900); // cut 19
          else
          {
             int x = year-2000;
	     if (x < 10) str.append(0);
             str.append(x);
	  }
	return str.toString();
     }

     public static long getTimeMillis()
     {
        return calendar.getTime().getTime();
     }

     /**
      * Monday is 0 and Sunday is 6. Sunday (1) gives 1+5 = 6 and Monday (2) gives 0.
      */
     public static int getWeekdayIndex()
     {
	if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
         return (calendar.get(Calendar.DAY_OF_WEEK)+5);
        else
         return (calendar.get(Calendar.DAY_OF_WEEK)-2);
     }

     /*** returns the current week ***/
     public final int getWeekNumber()
     {
	// Offset 0 maps to the previous year's last week. A December week above this year's count
	// wraps to 1.
	int week = getWeekOfYear();
	if (week == 0)
         week = weeksInYear(calendar.get(Calendar.YEAR)-1);
	if (week > weeksInYear(calendar.get(Calendar.YEAR)) && calendar.get(Calendar.MONTH) == Calendar.DECEMBER)
         week = 1;
	return week;
     }
     
     /**
      * 53 weeks when 1 January is a Thursday, or a Wednesday in a leap year, otherwise 52.
      */
     private static int weeksInYear(int year)
     {
	 Calendar date = Calendar.getInstance();
	 date.set(Calendar.YEAR, year);
	 date.set(Calendar.MONTH, Calendar.JANUARY);
	 date.set(Calendar.DAY_OF_MONTH, 1);

	 if (date.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY
	     || (year % 4 == 0 && date.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY))
          return 53;
	 else
          return 52;
     }

     /***
     @return the number of the week of the year that contains the current date, 0 for a day in
     the last week of the last year
     ***/
     private int getWeekOfYear()
     {
	 Calendar date = Calendar.getInstance();
	 int week = 0;
         int dayOffset, daysInMonth = 0;
	 date.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
	 date.set(Calendar.MONTH, Calendar.JANUARY);
	 date.set(Calendar.DAY_OF_MONTH, 1);

	 // weekday, from sunday - saturday(1-7)
	 switch(date.get(Calendar.DAY_OF_WEEK))
         {
           case Calendar.SUNDAY:
              dayOffset = -1;
              break;
           case Calendar.FRIDAY:
              dayOffset = -3;
              break;
           case Calendar.SATURDAY:
	      dayOffset = -2;
	      break;
	    default:
	      dayOffset = date.get(Calendar.DAY_OF_WEEK)-2;
         }
	for (int i = 0; i<calendar.get(Calendar.MONTH); i++)
         {
	    switch (i)
	    {
		case Calendar.JANUARY:
		case Calendar.MARCH:
		case Calendar.MAY:
		case Calendar.JULY:
		case Calendar.AUGUST:
		case Calendar.OCTOBER:
		case Calendar.DECEMBER:
		   daysInMonth = 31;
		   break;
		case Calendar.APRIL:
		case Calendar.JUNE:
		case Calendar.SEPTEMBER:
		case Calendar.NOVEMBER:
		   daysInMonth = 30;
		   break;
		case Calendar.FEBRUARY: // february
		   // Only the divisible-by-4 rule is applied.
		   if (calendar.get(Calendar.YEAR) % 4 == 0) // leap year
		    daysInMonth = 29;
		   else
		    daysInMonth = 28;
	    }
	    dayOffset += daysInMonth;
	}
	dayOffset += calendar.get(Calendar.DAY_OF_MONTH);
	if (dayOffset < 1) // if less than 1 we are back in the last week of the last year: week 0
         return 0;
	// Counts ceil(dayOffset/7). With 1 January on a Thursday, 5 January gives 3+5 = 8, so week 2.
	do
         {
	       week++;
               dayOffset -= 7;
	 } while (dayOffset > 0);
	return week;
     }

     public static final void setDate(Date date)
     {
         calendar.setTime(date);
     }

     /**
     * sets the date to a given day and week
     * @param day the weekday as index
     * @param week the number of the week
     */
     public final boolean moveTo(int day, int week)
     {
         Date date = calendar.getTime();
         int currentWeek = getWeekOfYear();
         int weekday = getWeekdayIndex();
         // The week is checked only against the current year's week count.
         if (week > weeksInYear(calendar.get(Calendar.YEAR)))  // no such week
          return false;
   		 
         // calculate the day and week difference
         date.setTime(date.getTime()+((day-weekday)*86400000L)); // add the days
	 date.setTime(date.getTime()+((week-currentWeek)*604800000L)); // add the weeks

         setMidnight(date);         
         return true;
     }
   
     /**
     * increases the current CalendarDate by one day
     */
     public static void nextDay()
     {
       Date date = calendar.getTime();
       date.setTime(date.getTime()+86400000L);  
       setMidnight(date);        
     }

     /**
     * decrements the CalendarDates day by one day
     */
     public static void previousDay()
     {
         Date date = calendar.getTime();
         // Never steps back past one day after the epoch.
         if (date.getTime() > 86400000L)
         {
            date.setTime(date.getTime()-86400000L);  
            setMidnight(date);
         }
     }

     /**
     * puts the calendar on the midnight nearest to the date, as a day at a daylight saving change
     * has 23 or 25 hours
     */
     private static void setMidnight(Date date)
     {
         date.setTime(date.getTime()+43200000L);
         calendar.setTime(date);
         calendar.set(Calendar.HOUR_OF_DAY, 0);
     }
}
