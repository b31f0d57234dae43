package zallezo;

public final class TimeFormatter
{
   public TimeFormatter() {};


   /**
    * Accepts ASCII 0 to 9 only.
    */
   private static boolean isDigit(char sign)
   {
      switch(sign) {
         case ('0'):
         case ('1'):
         case ('2'):
         case ('3'):
         case ('4'):
         case ('5'):
         case ('6'):
         case ('7'):
         case ('8'):
         case ('9'):
            return true;
      }
      return false;
   }


   /**
    * Turns input such as "1-3, 10" into "01,02,03,10". Spaces are skipped, except inside a number.
    * Any other character fails. destination may keep partial output after a failure.
    */
   public final boolean parseWeeks(String source, StringBuffer destination)
   {
      String number         = "";       // number string
      int rangeStart        = 0;
      boolean rangeMode     = false;    // true if inside a anumber range

      for(int i = 0; i < source.length(); i++)
      {
         char sign = source.charAt(i);
         if(sign == ' ') {
            continue;
         }
         else if(isDigit(sign)) {                                 // got a digit

            if(number.length() > 0 && source.charAt(i - 1) == ' ')
                  // check illegal input case: digit after space : "index '1  2'"
               return false;

            number = number + sign;

            if(number.length() > 2)
                  // check illegal input case: more than two digits a number: index "233"
               return false;
            else if(number.length() == 2) {
                  // check illegal input case: weeks numbers > 53
               if(Integer.parseInt(number) > 53)
                  return false;
            }
         } 
         else if(sign == '-') {

            // check illegal input cases: 
            // 1. additional range sign                      : "-1-6-12" '-6-', 2. no number befor sign: "--5"
            // 3. week no. 0 as range start                  : "0-5"

            if(rangeMode == true || number.length() == 0 || Integer.parseInt(number) == 0)	
               return false;

            rangeStart = Integer.parseInt(number);
            rangeMode = true;
            number = "";         
         }
         else if(sign == ',') {

            // check illegal input cases: 
            // 1. empty index type: ",,", 2. number before sign =""
            if(number.length() == 0)
               return false;

            // append week numbers to destination 

            if(rangeMode == true)
            {	
               if(appendRange(rangeStart, Integer.parseInt(number), destination) == false)
                  return false;
               destination.append(',');
               rangeMode = false;
            }
            else
            {
               // check illegal input case: week no. 0
               if(Integer.parseInt(number) == 0)
                  return false;
               
               // Single digits are padded, so "5" is appended as "05,".
               if(number.length() == 1)
                  destination.append('0' + number + ',');
               else
                  destination.append(number + ',');
            }
            number = "";
         }

         else
            return false;
      }
      if(rangeMode == true)
      {
         // check illegal input case: last sign is "-" => 'number' is still empty
         if(number.length() == 0)
            return false;
         
         // append range to destination
         if(appendRange(rangeStart, Integer.parseInt(number), destination) == false)
            return false;
      }
      else
      {
         // check illegal input case: last sign is "," => 'number' is empty, or only '0' in input
         if(number.length() == 0 || Integer.parseInt(number) == 0)
            return false;
         
         // append the single number to destination
         if(number.length() == 1)
            destination.append('0' + number);
         else
            destination.append(number);
      }
      // 25 weeks take 25 × 2 digits plus 24 commas, which is 74 characters.
      if(destination.length() > 74)	// weeks string with more than 25 weeks
         return false;

      return true;
   }


   
   /**
    * Appends start to stop inclusive, two digits each, without a trailing comma. For example, 8 to
    * 11 gives "08,09,10,11".
    */
   private static boolean appendRange(int start, int stop, StringBuffer string)
   {
      if(start > stop || stop - start > 25)	// illegal input cases: 1. start after stop, 2. range of more than 26 weeks
         return false;
      else
      {
         for(int i = start; i <= stop; i++)
         {
            if(i < 10)
            {
               string.append('0');	
               string.append(i);	
            }
            else
               string.append(i);

            if(i != stop)
               string.append(',');
         }
         return true;
      }
   }



   /**
    * Accepts "HHMM" or "HH:MM" and appends four digits, so "08:15" gives "0815". Only the
    * colon-free form is checked against 2400.
    */
   public final boolean parseTime(String source, StringBuffer destination)
   {
      String number         = "";
      boolean col           = false;

      for(int i = 0; i < source.length(); i++)
      {
         char sign = source.charAt(i);
         if(sign == ' ') {
            continue;
         }
         else if(isDigit(sign)) {

            number = number + sign;

            if(number.length() > 4)
               return false;      // check illegal input case: more than four digits
            else if(number.length() == 4) {

               // check illegal input case: time greater than 2400

               if(Integer.parseInt(number) > 2400)
                  return false;
            }
         } 
         else if(sign == ':') {
            // check illegal input cases: 1. second colon, 2. wrong hour digit number
            if(col == true || number.length() != 2)
               return false;

            destination.append(number);
            col = true;

            number = "";
         }

         else
            return false;
      }

      // check illegal input cases: 1. col, but minutes not two digits, 2. no col, but not four digits
      if((col == true && number.length() != 2)			
            || (col ==false && number.length() != 4))
            return false;

      destination.append(number);
      return true;
   }



   /**
    * Pads to four digits, so 815 gives "0815", or "08:15" with showCol.
    */
   public static String formatTime(int time, boolean showCol) {

      StringBuffer sb = new StringBuffer();

      if(time < 1000)
         sb.append('0');
      if(time < 100)
         sb.append('0');
      if(time < 10)
         sb.append('0');

      sb.append((new Integer(time)).toString());

      if(showCol) {
         sb.append(sb.charAt(3));
         sb.setCharAt(3, sb.charAt(2));
         sb.setCharAt(2, ':');
      }
      return sb.toString();
   }
}
