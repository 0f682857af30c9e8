import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class RoadChase extends MIDlet implements GameConstants {

   // running instance
   static RoadChase current;

   // support
   RaceCanvas canvas;
   FrameLoop frameLoop;

   // state
   public boolean firstStart;



   // ~~~~~~~~~~~~~~~~~~~~ INITIALIZATION ~~~~~~~~~~~~~~~~~~~~

   public RoadChase()
   {
      // varia
      canvas = new RaceCanvas();
      firstStart = true;

      // store reference to this instance
      current = this;
   }



   // ~~~~~~~~~~~~~~~~~~~~ IMPLEMENTATION ~~~~~~~~~~~~~~~~~~~~

   public void startApp()
   {
      // create game frame loop
      if (frameLoop == null)
         frameLoop = new FrameLoop();

      // display game screen
      if (firstStart)
      {
         // The canvas is shown only on the first start. Later calls come after pauseApp and resume
         // the game instead.
         Display.getDisplay(current).setCurrent(canvas);
      }

      // request a frame
      requestFrame();

      if (!firstStart)
      {
         // resume lapsed game
         canvas.resumeGame();
      }

      firstStart = false;
   }


   public void pauseApp()
   {
      // pause game
      canvas.pauseGame();
   }


   public void destroyApp(boolean unconditional)
      {}


   public static void quit()
   {
      try
      {
         current.destroyApp(true);
         current.notifyDestroyed();
         // Clearing current makes requestFrame stop queueing, which ends the frame loop.
         current = null;
      }
      catch (Exception e)
         {}
   }


   /**
    * callSerially runs frameLoop on the event thread, and run() calls back here. Frames therefore
    * keep coming until current is null.
    */
   public void requestFrame()
   {
      // display a frame
      if (frameLoop != null && current != null)
         Display.getDisplay(current).callSerially(frameLoop);
   }



   // ~~~~~~~~~~~~~~~~~~~~ FRAME LOOP ~~~~~~~~~~~~~~~~~~~~

   class FrameLoop extends Thread {

      // state
      private long lastFrameTime;



      FrameLoop()
      {
         // initialize
         lastFrameTime = System.currentTimeMillis();
      }


      public void run()
      {
         // render a frame at most every 62 ms
         long currentTime = System.currentTimeMillis();
         // The 62 ms gap caps painting at about 16 frames per second; calls in between only
         // reschedule.
         if ((currentTime-lastFrameTime) >= 62L)
         {
            lastFrameTime = currentTime;
            canvas.repaint();
         }

         // release cpu
         Thread.yield();

         // request next frame
         requestFrame();
      }
   }

}
