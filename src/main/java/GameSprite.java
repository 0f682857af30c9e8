/*
 * Wraps a MIDP Sprite so callers build it from an image, either whole or cut into a frame grid,
 * and then position it, pick frames and paint through thin forwarding methods. The one piece with
 * its own logic is defineRefPixel, which turns alignment codes or percentages into a reference
 * pixel measured from the sprite's current frame size.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

public class GameSprite {

   // state
   public Sprite sprite;



   // ~~~~~~~~~~~~~~~~~~~~ INITIALIZATION ~~~~~~~~~~~~~~~~~~~~

   public GameSprite(Image image)
   {
      // basic sprite creation
      sprite = new Sprite(image);
   }


   /**
    * With frame mode 1 the two sizes are frame counts across and down, e.g. a 210×40 image with 21
    * and 4 gives 10×10 frames; any other mode takes them as pixel sizes, and Sprite rejects frame
    * sizes that do not divide the image evenly.
    */
   public GameSprite(Image image, int a_frameWidth, int a_frameHeight, byte a_frameMode, boolean bit)
   {
      int frameWidth, frameHeight;

      // calculate real frame dimensions (mode 1 - given values are frame counts)
      switch (a_frameMode)
      {
         case 1:
            frameWidth  = image.getWidth()  / a_frameWidth;
            frameHeight = image.getHeight() / a_frameHeight;
            break;

         default:
            frameWidth  = a_frameWidth;
            frameHeight = a_frameHeight;
            break;
      }

      // create a frame sprite
      sprite = new Sprite(image, frameWidth, frameHeight);
   }



   // ~~~~~~~~~~~~~~~~~~~~ SUPPORT ~~~~~~~~~~~~~~~~~~~~

   public void setRefPixelPosition(int a_xPos, int a_yPos)
   {
      sprite.setRefPixelPosition(a_xPos, a_yPos);
   }


   public void setFrame(int a_frame)
   {
      sprite.setFrame(a_frame);
   }


   public void defineRefPixel(int x, int y, int mode)
   {
      int rx = x, ry = y;

      // special actions
      if (mode == 0)
      {
         // horizontal alignment (-20003 - center, -20002 - right)
         if (x<-20000)
         {
            // Codes below -20000 other than the two listed leave rx at the raw value.
            switch (x)
            {
               case -20003:
                  rx = getWidth() >> 1;
                  break;

               case -20002:
                  rx = getWidth();
                  break;

               case 0:
                  rx = 0;
                  break;
            }
         }

         // vertical alignment (-30003 - center, -30002 - bottom)
         if (y<-30000)
         {
            switch (y)
            {
               case -30003:
                  ry = getHeight() >> 1;
                  break;

               case -30002:
                  ry = getHeight();
                  break;

               case 0:
                  ry = 0;
                  break;
            }
         }
      }

      // percent position
      else if (mode == 1)
      {
         // Mode 1 reads x and y as percentages of the frame size, e.g. 50 on a 40-pixel-wide
         // sprite gives 20; modes other than 0 and 1 use x and y unchanged.
         rx = (getWidth()  * x) / 100;
         ry = (getHeight() * y) / 100;
      }

      // define reference pixel
      sprite.defineReferencePixel(rx, ry);
   }


   public int getWidth()
   {
      return sprite.getWidth();
   }


   public int getHeight()
   {
      return sprite.getHeight();
   }



   // ~~~~~~~~~~~~~~~~~~~~ RENDERING ~~~~~~~~~~~~~~~~~~~~

   public void paint(Graphics g)
   {
      sprite.paint(g);
   }

}
