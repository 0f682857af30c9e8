import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class NameEntryTest {

   RaceCanvas canvas;

   @Before
   public void boot() throws Exception
   {
      canvas = Game.boot();
   }


   // a race driven to the end of the road in the given time
   void finish(long time)
   {
      canvas.setScreen(RaceCanvas.SCREEN_MENU, 0, true, 0);
      Game.press(Game.FIRE);
      // With no traffic, nothing can hit the car in this step. One step at speed 80 moves 10
      // units, past the road's end.
      canvas.vehicleCount = 10;
      canvas.setPosition(RaceCanvas.ROAD_LENGTH - 1);
      canvas.setSpeed(80);
      // The frame adds the few milliseconds since lastTick to this time.
      canvas.clock = time;
      Game.frames(1);
      canvas.vehicleCount = 10 + RaceCanvas.TRAFFIC;
      assertEquals(RaceCanvas.SCREEN_NAME, canvas.screen);
   }


   void press(int keyCode, int times)
   {
      for (int i = 0; i < times; i++)
         Game.press(keyCode);
   }


   @Test
   public void typingANameWithTheKeys()
   {
      finish(60000);
      NameEntry entry = canvas.nameEntry;
      assertEquals("Player", entry.text);

      // a letter, then DELETE, CHANGE CASE and a lower case letter with the keypad
      press(Game.FIRE, 1);
      assertEquals("PlayerA", entry.text);
      press(Game.DOWN, 3);
      press(Game.FIRE, 1);
      assertEquals("Player", entry.text);
      press(Game.KEY_8, 1);
      press(Game.KEY_5, 1);
      press(Game.KEY_2, 4);
      press(Game.KEY_6, 1);
      press(Game.KEY_5, 1);
      assertEquals("Playerb", entry.text);

      // a digit, then no more than the maximum length
      press(Game.DOWN, 2);
      press(Game.LEFT, 1);
      // Only the first of the three presses adds a character; the name then has 8.
      press(Game.FIRE, 3);
      assertEquals("Playerb0", entry.text);

      // the cursor stops at the grid's edges, and steps off its empty cell
      press(Game.LEFT, 20);
      assertEquals(0, entry.cursorCol);
      press(Game.RIGHT, 20);
      assertEquals(11, entry.cursorCol);
      press(Game.DOWN, 5);
      assertEquals(4, entry.cursorRow);
      press(Game.UP, 6);
      assertEquals(0, entry.cursorRow);
      // The last UP's slot is cleared at the end of its frame.
      assertFalse(canvas.keyPressed[0]);
   }


   @Test
   public void finishedRacesFillTheHiScoreTableFastestFirst()
   {
      // Six races for five places, so 70000 must be left out. Each name is the default plus the
      // letter added by FIRE.
      long[] times = { 50000, 40000, 60000, 30000, 20000, 70000 };
      for (int i = 0; i < times.length; i++)
      {
         finish(times[i]);
         press(Game.FIRE, 1);
         Game.press(Game.LEFT_SOFT);
         assertEquals(RaceCanvas.SCREEN_HISCORE, canvas.screen);
      }
      long[] best = { 20000, 30000, 40000, 50000, 60000 };
      for (int i = 0; i < best.length; i++)
      {
         assertEquals("PlayerA", canvas.hiNames[i]);
         // 100 ms of slack for the wall time the finishing frame adds.
         assertEquals(best[i], canvas.hiTimes[i], 100);
      }
   }
}
