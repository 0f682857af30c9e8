/*
 * Drives an on-screen name entry: a 3×13 grid of letters, digits and symbols, with two option
 * lines below it for deleting the last character and toggling case. handleInput reads the canvas
 * key flags to move a cursor over rows 0–4 and, on select, edits the text string. paint draws the
 * grid and options with a pulsing gray highlight on the cursor, and paintTitle draws the text
 * typed so far. A dirty flag set by input makes the next paint draw every glyph; later paints draw
 * only the cursor's glyph or option until input sets it again.
 */
import javax.microedition.lcdui.Graphics;

public class NameEntry implements GameConstants {

   // characters to show
   private final static char[][] charGrid = {

      { 'A','B','C','D','E','F','G','H','I','J','K','L','M', },

      { 'N','O','P','Q','R','S','T','U','V','W','X','Y','Z', },

      { '0','1','2','3','4','5','6','7','8','9','-','_','~', },

   };


   // input size
   public short gridWidth, gridHeight;


   // dimensions
   public byte cellWidth, cellHeight;


   // current character
   public byte cursorCol = 0, cursorRow = 0;


   // fonts
   public TextRenderer textRenderer;
   public TextRenderer titleRenderer;


   // box coords
   public short centerX, topY, leftX, titleY;


   //generic colors
   public int titleColor, textColor;


   // strings
   public String[] optionLabels;
   public String text;


   // mechanics
   public boolean upperCase, dirty;
   /**
    * Gray level of the cursor fill, kept within 0–255 and stepped by 16 on each paint.
    */
   public int pulse;
   public short maxLength;
   public boolean pulseUp;


   // get canvas via midlet
   public RaceCanvas getCanvas()
   { return RoadChase.current.canvas; }



   // ~~~~~~~~~~~~~~~~~~~~ INITIALIZATION ~~~~~~~~~~~~~~~~~~~~

   public NameEntry(TextRenderer titleRenderer, TextRenderer textRenderer, int x, int y, int centerX, int topY, int titleColor, int textColor, int maxLength,
                    String text, String option1, String option2)
   {
      // fonts
      this.titleRenderer = titleRenderer;
      this.textRenderer = textRenderer;


      // coords and colors
      this.centerX = (short)centerX;
      this.topY = (short)topY;
      this.leftX = (short)x;
      this.titleY = (short)y;
      this.titleColor = titleColor;
      this.textColor = textColor;


      // text & option strings
      this.text = text;
      optionLabels = new String[2];
      optionLabels[0] = option1;
      optionLabels[1] = option2;


      // mechanics
      pulse = 0;
      pulseUp = true;
      this.maxLength = (short)maxLength;
      upperCase = true;
      dirty = true;


      // find dimensions of cell
      int maxWidth = 0;
      for (int i=0; i<3; i++)
         for (int j=0; j<13; j++)
         {
            int charWidth = this.textRenderer.charWidth(charGrid[i][j]);
            if (charWidth > maxWidth)
               maxWidth = charWidth;
         }
      // Cells are the widest glyph plus 4 pixels wide and a text line plus 4 tall, e.g. a widest
      // glyph of 7 gives cellWidth 11.
      cellWidth = (byte)(maxWidth+4);
      cellHeight = (byte)(this.textRenderer.lineHeight+4);


      // calculate size of input
      gridWidth = (short)((12*cellWidth)+maxWidth);
      // The width spans the 12 cell steps between the first and last column centers plus one
      // glyph, e.g. 12×11+7 = 139; the height covers the three character rows only.
      gridHeight = (short)(3*cellHeight);
   }



   // ~~~~~~~~~~~~~~~~~~~~ INPUT HANDLING ~~~~~~~~~~~~~~~~~~~~

   public void handleInput()
   {
      // handle keys
      if (getCanvas().keyPressed[0] || getCanvas().keyPressed[9]) {
         cursorRow--;
         if (cursorRow < 0) cursorRow = 0;
         dirty = true;
      }
      // Rows 3 and 4 are the delete and case option lines under the grid, so the cursor may go
      // down to 4 while its column is kept.
      if (getCanvas().keyPressed[1] || getCanvas().keyPressed[15]) {
         cursorRow++;
         if (cursorRow > 4) cursorRow = 4;
         dirty = true;
      }
      if (getCanvas().keyPressed[2] || getCanvas().keyPressed[11]) {
         cursorCol--;
         if (cursorCol < 0) cursorCol = 0;
         dirty = true;
      }
      if (getCanvas().keyPressed[3] || getCanvas().keyPressed[13])
      {
         cursorCol++;
         if (cursorCol > 12) cursorCol = 12;
         dirty = true;
      }
      if (getCanvas().keyPressed[4] || getCanvas().keyPressed[12])
      {
         if (cursorRow < 3)
         {
            // write character
            if (text.length() < maxLength)
            {
               char key = charGrid[cursorRow][cursorCol];
               // Adding 32 turns an ASCII capital into its lowercase, e.g. 'A' (65) to 'a' (97);
               // digits and symbols are never changed.
               if ((!upperCase) && key >= 'A' && key <= 'Z')
               key += 32;
                  // Runs for every grid character, lowered or not; the if above guards only the +=
                  // 32.
                  text = text + key;
            }
         }
         else if (cursorRow == 3)
         {
            // delete last character?
            if (text.length() > 0)
               text = text.substring(0, text.length() - 1);
         }
         else if (cursorRow == 4)
         {
            // change case
            upperCase = !upperCase;
         }
         dirty = true;
      }


      // step cursor to the left if neccessary
      if (cursorRow < 3 && charGrid[cursorRow][cursorCol] == '~')
      {
         // Only the last cell of row 2 holds the '~' filler; landing on it, e.g. moving right from
         // column 11 or down from row 1 column 12, moves the cursor to the rightmost real cell,
         // column 11.
         cursorRow = 2;
         for (byte i=12; i>=0; i--)
         {
            cursorCol = i;
            if (charGrid[cursorRow][cursorCol] != '~')
               break;
         }
      }
   }



   // ~~~~~~~~~~~~~~~~~~~~ RENDERING ~~~~~~~~~~~~~~~~~~~~

   public void paint(Graphics g)
   {
      int x, y;
      short i, j;


      // initialize
      y = topY;
      // x starts half the grid width left of centerX and marks the first column, since glyphs are
      // drawn centered on tempX.
      x = centerX-(gridWidth>>1);


      //calculate colors
       if(!pulseUp)
       {
       	// The pulse runs as a triangle wave: up 0, 16, …, 240, then 256 clamps to 255 and turns;
       	// down 255, 239, …, 15, then -1 clamps to 0 and turns.
       	pulse-=0x10;

       	if(pulse<0x0)
       	{
       	  pulse=0x0;
       	  pulseUp=true;
       	}
       }
       else
       {
       	pulse+=0x10;

       	if(pulse>0xff)
       	{
       		pulse=0xff;
       		pulseUp=false;
       	}
       }


      // characters
      g.setColor(textColor);
      for (i=0; i<3; i++)
      {
         int tempX = x;
         for (j=0; j<13; j++)
         {
            if (charGrid[i][j] != '~')
            {

               // cursor
               if (j == cursorCol && i == cursorRow)
               {
                  g.setColor(pulse, pulse, pulse);                                              //cursor color
                  g.fillRect(tempX-(cellWidth>>1), y-(cellHeight>>1)-1, cellWidth, cellHeight+1);
                  g.setColor(textColor);
               }


               // character

               if (dirty || (j == cursorCol && i == cursorRow))
               {
                  // Reached on a full redraw or for the cursor cell; on other paints the remaining
                  // cells are not drawn.
                  char key = charGrid[i][j];


                  if ((!upperCase) && key >= 'A' && key <= 'Z')
                     key += 32;


                  textRenderer.drawText(g, "" + key, tempX, y, 2, 5, 0);
               }

               tempX += cellWidth;
            }
         }
         y += cellHeight;
      }


      // options
      for (j=0; j<2; j++)
      {
         // show cursor
         if (cursorRow == 3+j)
         {
            // draw cursor
            int width = textRenderer.stringWidth(optionLabels[j]);
            g.setColor(pulse, pulse, pulse);                                                            //cursor color
            // The highlight is the label's width plus 2 pixels on each side, centered on centerX
            // like the label.
            g.fillRect(centerX-(width>>1)-2, y-(cellHeight>>1), width+4, cellHeight);
            g.setColor(textColor);
         }


         // draw text
         if (dirty || cursorRow == 3+j)
            textRenderer.drawText(g, optionLabels[j], centerX, y, 2, 5, 0);


         y += cellHeight;
      }

      // Cleared after one full draw, so later paints redraw just the cursor parts until input sets
      // it again.
      dirty = false;
   }


   public void paintTitle(Graphics g)
   {
      // title
      g.setColor(titleColor);
      // Text is centered on leftX with its bottom on titleY; style 1 asks for a one-pixel shadow,
      // which TextRenderer draws only in system font mode.
      titleRenderer.drawText(g, text, leftX, titleY, 2, 4, 1);
   }

}
