/*
 * Draws one lesson's details full screen. A title bar shows the subject and a bottom bar shows the
 * begin and end times. Between them is a bordered list of room, kind, teacher and weeks rows, with
 * a label column on the left. The constructor fixes the font and all layout numbers once. paint
 * reads them plus scrollOffset, which keyPressed changes when the wrapped weeks text needs more
 * rows than fit.
 */
package zallezo;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class DetailsCanvas extends Canvas implements CommandListener
{
   private String[] values = null; // values of the fields
   private Lesson lesson = null;
   private Font font = null;
   
   private int screenWidth, screenHeight, rightEdge, listHeight;
   private int gridHeight, listTop, leftEdge, labelWidth;
   private int valueWidth, labelX, valueX, rowHeight;
   /**
    * rowCount counts every list row, including wrapped weeks lines. scrollOffset counts the rows
    * scrolled off the top and stays between 0 and rowCount minus visibleRows.
    */
   private int charsPerLine, rowCount, scrollOffset = 0;
   private int visibleRows = 4; // how many lines displayed
   private final String[] fieldLabels = {Language.lookup("ROOM"),
	    	                         Language.lookup("KIND"),                                             
	    	                         Language.lookup("TEACHER"),                                             
		                         Language.lookup("WEEKS")};
   
   public DetailsCanvas(Lesson info, int day)
   {
      lesson = info;
      addCommand(new Command(Language.lookup("OK"), Command.OK, 1));
      setCommandListener(this);
      values = new String[4];
      values[0] = info.room;
      values[1] = info.kind;
      values[2] = info.teacher;
      values[3] = info.weeks;      
      
      screenWidth = getWidth();
      screenHeight = getHeight();
      rightEdge = screenWidth-2;
      leftEdge = 2;
      // Must come after rightEdge and screenHeight are set, because pickFont measures against
      // them.
      font = pickFont();
      // Example: a font 12 pixels high gives 14-pixel rows; any font under 11 pixels gets 13.
      rowHeight = font.getHeight()<11 ? 13 : font.getHeight()+2;
      
      // Only the weeks label sizes the label column, plus 6 pixels of padding.
      labelWidth = font.stringWidth(fieldLabels[3]) + 6;
      valueWidth = rightEdge - labelWidth;
      // labelX and valueX are the centers of the two columns, used with HCENTER anchors.
      labelX = (leftEdge + labelWidth) >> 1;
      valueX = rightEdge - ((valueWidth-1) >> 1);
      rowCount = visibleRows;
      
      if (font.stringWidth(info.weeks) + 6 > valueWidth)
      { // weeks text too wide: wrap it over several rows
         // Fits whole groups of three characters, each as wide as "33,". Example: a 100-pixel
         // value column and 15-pixel groups give 94/15 = 6 groups, so 18 characters per line.
         charsPerLine = (((valueWidth - 6) / font.stringWidth("33,"))*3);
         // Adds one row per extra line: 40 characters at 18 per line add rows at offsets 18 and
         // 36, so rowCount becomes 6.
         for (int i = charsPerLine; i < info.weeks.length(); i += charsPerLine)
            rowCount++;
         visibleRows = 5;
      }
      // calculate positions:
      gridHeight = screenHeight-(rowHeight<<1); // the grid has 2 rows less
      // Caps the visible rows at what fits between the two bars: a 120-pixel screen with 14-pixel
      // rows leaves 92 pixels, so at most 6 rows.
      if (rowCount != 4) // calculate how many rows available and not bigger than needed
       visibleRows = rowCount > (gridHeight/rowHeight) ? (gridHeight/rowHeight) : rowCount;
      listHeight = visibleRows*rowHeight;
      // center vertically
      listTop = rowHeight + ((gridHeight - listHeight) >> 1);
   }
   
   public final void paint(Graphics g)
   {
      g.setFont(font);
      
      g.setColor(255, 255, 255);
      g.fillRect(0, 0, screenWidth, screenHeight);
      // draw list
      g.setColor(0, 49, 123);
      // Side and bottom borders only; the value loop draws each row's top edge.
      g.drawLine(1, listTop, 1, listTop+listHeight);
      g.drawLine(rightEdge, listTop, rightEdge, listTop+listHeight);
      g.drawLine(1, listTop+listHeight, rightEdge, listTop+listHeight);    
      
      // draw title
      g.setClip(1, 1, rightEdge, rowHeight);
      // The clip keeps a subject wider than the screen inside the title band.
      g.drawLine(1, rowHeight, screenWidth, rowHeight);
      g.setColor(Colors.pureBlue);
      g.fillRect(1, 1, rightEdge, rowHeight-1); 
      g.setColor(Colors.paper);
      // center the title
      g.drawString(lesson.subject, (rightEdge>>1), rowHeight-1, Graphics.BOTTOM | Graphics.HCENTER);  
      
      // draw times
      int yPos = screenHeight-rowHeight;
      // Each time is centered a quarter of the width in from its side, with a divider line in the
      // middle.
      int xPos = ((rightEdge>>2) - 3);
      g.setClip(1, yPos, rightEdge, rowHeight);
      g.setColor(Colors.pureBlue);
      g.fillRect(1, yPos+1, rightEdge, rowHeight);
      g.setColor(Colors.white);
      g.drawString(TimeFormatter.formatTime(lesson.begin, true), xPos, screenHeight-1, Graphics.BOTTOM | Graphics.HCENTER);  
      g.drawString(TimeFormatter.formatTime(lesson.end, true), rightEdge-xPos, screenHeight-1, Graphics.BOTTOM | Graphics.HCENTER);    
      g.setColor(Colors.blue);
      g.drawLine(1, yPos, screenWidth, yPos);
      g.drawLine(rightEdge>>1, yPos, rightEdge>>1, screenHeight);
      // draw values
      yPos = listTop;
      // Starts at scrollOffset, at most at the weeks field, so scrolling down hides leading fields.
      // The weeks field then takes all remaining visible rows; scrolling past the three fields above
      // it hides its first lines.
      int first = Math.min(scrollOffset, 3);
      for (int i=first; i < fieldLabels.length; i++)
      {
          // next is the bottom of this row; strings are anchored at BOTTOM one pixel above it.
          int next = yPos + rowHeight;
          g.setColor(Colors.blue);
          if (i == 3 && rowCount > 4)
          { // is weeks field
             // The weeks field gets the visible rows left after the fields above it. Example: with
             // 6 visible rows and scrollOffset 1, kind and teacher are drawn first, so weeks gets
             // 6-3+1 = 4 rows.
             int rows = visibleRows-i+first; // to get the rest of the rows to display
             g.setClip(1, yPos, rightEdge, rowHeight * rows);
             g.drawLine(1 + labelWidth, yPos, 1 + labelWidth, yPos + (rowHeight * rows));
             // Skips the wrapped lines already scrolled past: scrollOffset 4 with 18 characters
             // per line starts at character 18.
             int eol1 = (scrollOffset-first)*charsPerLine;
             int eol2 = Math.min(eol1+charsPerLine, values[i].length());

             // split the string into lines
             for (int z = 0; z < rows; z++)          
             {
                // The first line shown starts inside the text, as scrollOffset stops at the last
                // line. End indices are clamped to the length.
                g.drawString(values[i].substring(eol1, eol2), valueX, next + ((rowHeight * z) - 1), Graphics.BOTTOM | Graphics.HCENTER);
                eol1 = eol2;
                // Once the text runs out, both indices equal its length, so later lines draw empty
                // strings.
                eol2 = (values[i].length() > eol2 + charsPerLine ? eol2 + charsPerLine : values[i].length());
             }
            // This fill comes after the value text but covers only the label column; the white
            // label is drawn over it below.
            g.setColor(Colors.lightBlue);
            g.fillRect(leftEdge, yPos + 1, labelWidth - 1, (rowHeight * rows) -1);
         }
         else
         {          
            g.setClip(1, yPos, rightEdge, rowHeight);
            // draw label and value
            g.drawLine(1 + labelWidth, yPos, 1 + labelWidth, yPos + rowHeight);
            g.drawString(values[i], valueX, next - 1, Graphics.BOTTOM | Graphics.HCENTER);
            g.setColor(Colors.lightBlue);
            g.fillRect(leftEdge, yPos + 1, labelWidth - 1, rowHeight -1);            
         }
         g.setColor(Colors.blue);
         g.drawLine(1, yPos, rightEdge, yPos);
         g.setColor(Colors.white);
         g.drawString(fieldLabels[i], labelX, next - 1, Graphics.BOTTOM | Graphics.HCENTER);
         yPos += rowHeight;
      }
   }
   
   private Font pickFont()
   {
      Font[] fonts = new Font[3];
      fonts[0] = Font.getFont(Font.FACE_PROPORTIONAL,
                  Font.STYLE_PLAIN, Font.SIZE_LARGE);
      fonts[1] = Font.getFont(Font.FACE_PROPORTIONAL,
                  Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
      fonts[2] = Font.getFont(Font.FACE_PROPORTIONAL,
                  Font.STYLE_PLAIN, Font.SIZE_SMALL);
      // Tries large, then medium, then small. It takes the first font where the subject plus 8
      // pixels fits the width and ten rows plus 15 pixels fit the height; small is returned even
      // if it fails both tests.
      for (int i = 0; i < 3; i++)
         if (fonts[i].stringWidth(lesson.subject)+8<rightEdge &&
          (fonts[i].getHeight()*10)+15<screenHeight)
             return fonts[i];
      return fonts[2];
   }
   public final void keyPressed(int key)
   {
      // Maps the raw key code to a game action, so the device's own up and down keys scroll.
      key = getGameAction(key);
      if (rowCount > visibleRows)
      {
       switch (key)
       {
          case Canvas.DOWN:
             // Stops once the last row is visible: with 7 rows and 5 visible, scrollOffset reaches
             // at most 2.
             if (visibleRows+scrollOffset<rowCount)
              scrollOffset++;
             else
               return;
             break;
          case Canvas.UP:
             if (scrollOffset>0)
              scrollOffset--;
             else
              return;
             break;
          // Other keys and blocked moves return without repainting.
          default: return;
       }
       // Repaints only the list area, since scrolling leaves both bars unchanged.
       repaint(leftEdge, listTop, rightEdge, listHeight);
      }
   }   
   
   public final void commandAction(Command c, Displayable d)
   {
       if (c.getCommandType() == Command.OK)
        TimeTableMIDlet.display.setCurrent(TimetableCanvas.instance);
   }     
}
