import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextRenderer {

   // modes
   public byte mode;
      //0 - mode sysfont
   	  //1 - mode special font (this with numbers)

   // custom font
   private GameSprite fontSprite;
   /**
    * A character's position in this table is its sprite frame index. The space must stay last:
    * charIndex returns the last slot for unknown characters, and drawText skips painting that
    * slot.
    */
   private final byte charTable[] = {

   		65,66,67,68,69,70,71,72,73,74,75,76,77,78,79,80,81,82,83,84,85,86,87,88,89,90, 				//UPPER
   	    48,49,50,51,52,53,54,55,56,57, 																	//NUMBERS
   	    33,63,39,64,35,36,37,38,95,40,41,45,43,42,47,46,44,58,60,62,									//SPECIAL
   	    97,98,99,100,101,102,103,104,105,106,107,108,109,110,111,112,113,114,115,						//MID (lower)
   	    116,117,118,119,120,121,122, 																	//LOW
   	    32 } ;																							//SPACE

   // pictures
   public byte glyphWidth, lineHeight, baseline, lineSpacing;

   // system font
   public Font font;

   // colors
   public int color;



   // ~~~~~~~~~~~~~~~~~~~~ INITIALIZATION ~~~~~~~~~~~~~~~~~~~~

   public TextRenderer(Image textImage)
   {

      // varia - specjal font

      mode = 1;

      // pictures

       fontSprite = new GameSprite(textImage, 21, 4, (byte)1, false);

       // Frames come from a 21x4 grid, 84 in all, which is enough for the 83 table entries. Adding
       // more than one entry would point past the last frame.
       glyphWidth  = (byte)fontSprite.getWidth();

       lineHeight  = (byte) fontSprite.getHeight();

       // The baseline sits at two thirds of the glyph height; for example, 12 gives 8.
       baseline    = (byte) ((lineHeight*2)/3);

       lineSpacing = (byte) (lineHeight+1);

   }



   public TextRenderer(int size)
   {

      // varia - system font

      mode = 0;

      font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, size);

      // Heights are stored as bytes, so any height over 127 pixels wraps.
      lineHeight  = (byte) font.getHeight();

      baseline    = (byte) font.getBaselinePosition();

      lineSpacing = (byte) (lineHeight+1);

      color = 0x0;

   }



   // ~~~~~~~~~~~~~~~~~~~~ SUPPORT ~~~~~~~~~~~~~~~~~~~~

   private short charIndex( short ch )

   {
          for (short i = 0; i < charTable.length; i++)				// find glyph index

              if (ch == charTable[ i ]) return i;

          // Unknown characters fall back to the last slot.
          return (short)(charTable.length-1);						// no char found, draw space

   }



   public int stringWidth(String t)
   {

      // Custom glyphs are fixed width, so 5 characters at glyphWidth 10 give 50.
      int w=0;

   // special font
   	  if (mode==1)
   	  	w=t.length()*glyphWidth;

   // sysfont
      if (mode==0) w=font.stringWidth(t);

   return w;

   }



   public int charWidth(char c)
   {

      int w=0;

   // special font
   	  if (mode==1)
   	  	w=glyphWidth;

   // sysfont
      if (mode==0) w=font.charWidth(c);

   return w;

   }



   // ~~~~~~~~~~~~~~~~~~~~ RENDERING ~~~~~~~~~~~~~~~~~~~~

   // hAlign: 1 - right, 2 - center; vAlign: 4 - bottom, 5 - middle, 6 - baseline
   public void drawText(Graphics g, String text, int x, int y, int hAlign, int vAlign, int style)

   {

	// special font
      if (mode==1)
      {

         short glyph;
         int i,j,s;

     	 // anchor

      	 if (hAlign==1) x=x-stringWidth(text);
      	 else if (hAlign==2) x=x-(stringWidth(text)>>1);

      	 // Any other vAlign leaves y as the top edge.
      	 if (vAlign==4) y=y-lineHeight;
      	 else if (vAlign==5) y=y-(lineHeight>>1);
      	 else if (vAlign==6) y=y-baseline;

      	 //draw each known glyph, leave a space for unknown characters

          j=0;
		  for (i=0; i<text.length(); i++)
          {

      	     s=(short)text.charAt(i);							// char

      	     glyph=charIndex((short)s);							// find glyph index in charTable

      	     // Space and unknown characters paint nothing but still advance x by one glyph.
      	     if (glyph!=charTable.length-1)						// no space
      	     {

        	     fontSprite.setFrame(glyph);
	             // The reference pixel stays at Sprite's default top-left corner, so x,y place the
	             // glyph's top-left.
	             fontSprite.setRefPixelPosition(x, y);
                 fontSprite.paint(g);

             }

             x = x+glyphWidth;
          }
      }

   // sysfont
     if (mode==0)
     {

        // check if new font is to be set
        if (g.getFont()!=font) g.setFont(font);

        // adjust text anchor
        int a = Graphics.TOP;
        // The vertical anchor stays TOP and y is shifted by hand, matching the custom-font path.
        if (hAlign == 1) a |= Graphics.RIGHT;
        else if (hAlign == 2) a |= Graphics.HCENTER;
        else a |= Graphics.LEFT;

        // adjust vertical position
        if (vAlign == 4) y -= lineHeight;
        else if (vAlign==5) y -= lineHeight >> 1;
        else if (vAlign == 6) y -= baseline;

        // draw shadow or outline
        if (style != 0)
        {
		    // The outline uses the color field, and the caller's current color is restored before
		    // the main text is drawn. Style 1 is a shadow one pixel down-right; style 2 draws four
		    // copies one pixel up, down, left and right. Styles apply only to the system font.
		    int stroke = g.getColor();
		    g.setColor(color);
           switch (style)
           {

               case 1:
                  g.drawString(text, x + 1, y + 1, a);
                  break;

               case 2:
                  for (int i = -1; i <= 1; i += 2)
                	 g.drawString(text, x, y + i, a);
                  for (int i = -1; i <= 1; i += 2)
                     g.drawString(text, x + i, y, a);
                  break;
            }
            g.setColor(stroke);
		}

         // draw text
         g.drawString(text, x, y, a);
      }
   }

}
