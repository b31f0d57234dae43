package zallezo;

/**
 * One timetable entry. begin and end are HHMM integers, e.g. 815 for 08:15. weeks holds a
 * parseWeeks list such as "01,02".
 */
public final class Lesson
{
   public Lesson() {};

   public int          id;           // record id of the lesson data in the record store
   public int          day;          // day the lesson is running
   public int          begin;        // begin time of the lesson [0000 to 2400]
   public int          end;          // end time of the lesson [0000 to 2400]
   public String       subject;      // lesson subject string
   public String       kind;       	// kind of the lesson
   public String       room;         // room where the lesson runs
   public String       teacher;      // teacher
   public String       weeks;        // week numbers
}
