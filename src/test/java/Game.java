/*
 * Keeps one RaceCanvas shared by all tests. boot starts the headless host on first use, polls up
 * to 200 times at 50 ms for RoadChase's frame loop, then stores the canvas with an offscreen image
 * of its size. frames paints into that image, press sends a tap and one frame, and pixel and drawn
 * read colours back. The constants are key codes as keyIndex expects them.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import org.microemu.app.Headless;

// boots the MIDlet headless once per JVM; tests then run its frames themselves
class Game {

   static RaceCanvas canvas;
   static Image image;

   static RaceCanvas boot() throws Exception
   {
      if (canvas == null)
      {
         new Thread(() -> Headless.main(new String[] { "--usesystemclassloader", "RoadChase" })).start();
         for (int i = 0; i < 200 && (RoadChase.current == null || RoadChase.current.frameLoop == null); i++)
            Thread.sleep(50);
         canvas = RoadChase.current.canvas;
         image = Image.createImage(canvas.width, canvas.height);
      }
      RoadChase.current.frameLoop = null;
      Thread.sleep(100);
      return canvas;
   }

   static void frames(int count)
   {
      for (int i = 0; i < count; i++)
         canvas.paint(image.getGraphics());
   }

   // a short tap, pressed and released before a frame
   static void press(int keyCode)
   {
      canvas.keyPressed(keyCode);
      canvas.keyReleased(keyCode);
      frames(1);
   }

   static int pixel(int x, int y)
   {
      int[] rgb = new int[1];
      image.getRGB(rgb, 0, 1, x, y, 1, 1);
      // Masking drops alpha so that results compare with RaceCanvas's 0xRRGGBB constants.
      return rgb[0] & 0xffffff;
   }

   // whether a colour shows in rows y0 to y1
   static boolean drawn(int color, int y0, int y1)
   {
      for (int y = y0; y < y1; y++)
         for (int x = 0; x < canvas.width; x++)
            if (pixel(x, y) == color)
               return true;
      return false;
   }

   static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7,
                    KEY_2 = '2', KEY_4 = '4', KEY_5 = '5', KEY_6 = '6', KEY_8 = '8';
}
