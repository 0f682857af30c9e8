/*
 * JUnit tests for the menu screens, key mapping, pause and music, run on the shared canvas from
 * Game.boot. Before each test the canvas returns to the menu with item 0 and cleared keys, so the
 * tests do not depend on their order.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;
import org.junit.Before;
import org.junit.Test;

public class MenuTest {

   RaceCanvas canvas;

   @Before
   public void menu() throws Exception
   {
      canvas = Game.boot();
      canvas.setScreen(RaceCanvas.SCREEN_MENU, 0, true, 0);
   }


   @Test
   public void startShowsTheMenuAndTheFrameLoopRunsIt() throws Exception
   {
      RoadChase midlet = RoadChase.current;
      // Restarts the real frame loop and holds DOWN until that loop moves the selection. Game.boot
      // then stops the loop before the release, so the rest of the test paints alone.
      midlet.frameLoop = midlet.new FrameLoop();
      midlet.requestFrame();
      canvas.keyPressed(Game.DOWN);
      for (int i = 0; i < 100 && canvas.selectedItem == 0; i++)
         Thread.sleep(20);
      Game.boot();
      canvas.keyReleased(Game.DOWN);
      assertEquals(1, canvas.selectedItem);

      Game.frames(1);
      // The title is drawn in SELECT_COLOR within the top two text lines.
      assertTrue(Game.drawn(RaceCanvas.SELECT_COLOR, 0, canvas.textFont.lineSpacing * 2));
   }


   @Test
   public void helpOpensScrollsAndGoesBack()
   {
      // Item 1 is help; DOWN and 8 both scroll, so two taps reach scroll 2.
      Game.press(Game.DOWN);
      Game.press(Game.FIRE);
      assertEquals(RaceCanvas.SCREEN_HELP, canvas.screen);
      Game.press(Game.DOWN);
      Game.press(Game.KEY_8);
      assertEquals(2, canvas.scroll);
      Game.press(Game.UP);
      assertEquals(1, canvas.scroll);
      Game.press(Game.RIGHT_SOFT);
      assertEquals(RaceCanvas.SCREEN_MENU, canvas.screen);
   }


   @Test
   public void helpTextIsWrappedToTheScreenWidth()
   {
      StringBuffer text = new StringBuffer();
      for (int i = 0; i < canvas.helpLines.size(); i++)
      {
         String line = (String)canvas.helpLines.elementAt(i);
         assertTrue(line, canvas.textFont.stringWidth(line) <= canvas.width - 8);
         text.append(line);
      }
      // More lines than paragraphs shows that at least one paragraph was wrapped.
      assertTrue(canvas.helpLines.size() > 1 + RaceCanvas.helpText.length() - RaceCanvas.helpText.replace("~", "").length());
      // Spaces are ignored because wrap drops the space at each break.
      assertEquals(RaceCanvas.helpText.replace("~", "").replace(" ", ""), text.toString().replace(" ", ""));
   }


   @Test
   public void hiScoreOpensAndGoesBack()
   {
      // Two taps of 8 reach item 2, hi-scores, and 5 picks it.
      Game.press(Game.KEY_8);
      Game.press(Game.KEY_8);
      Game.press(Game.KEY_5);
      assertEquals(RaceCanvas.SCREEN_HISCORE, canvas.screen);
      Game.press(Game.LEFT_SOFT);
      assertEquals(RaceCanvas.SCREEN_MENU, canvas.screen);
   }


   @Test
   public void pauseFreezesTheRaceAndResumeGoesOn() throws Exception
   {
      Game.press(Game.FIRE);
      Game.frames(2);
      Game.press(Game.RIGHT_SOFT);
      assertEquals(RaceCanvas.SCREEN_PAUSE, canvas.screen);
      // raceStep does not run while paused, so the clock must stay fixed across these frames
      // despite the sleep.
      long clock = canvas.clock;
      Thread.sleep(100);
      Game.frames(2);
      assertEquals(clock, canvas.clock);

      Game.press(Game.FIRE);
      assertEquals(RaceCanvas.SCREEN_RACE, canvas.screen);
      Thread.sleep(100);
      Game.frames(1);
      // After resuming, only the time since setScreen reset lastTick is added, well under a
      // second.
      assertTrue(canvas.clock > clock && canvas.clock < clock + 1000);

      // the host pauses and resumes the same way
      RoadChase.current.pauseApp();
      assertEquals(RaceCanvas.SCREEN_PAUSE, canvas.screen);
      canvas.resumeGame();
      assertEquals(RaceCanvas.SCREEN_RACE, canvas.screen);
   }


   @Test
   public void keysMapToTheirStateUntilAFrameAfterRelease()
   {
      // Each pair is a key code and its keyPressed index. A tap completed before a frame keeps the
      // flag set until that frame ends.
      int[][] keys = { { Game.UP, 0 }, { Game.FIRE, 4 }, { Game.LEFT_SOFT, 5 }, { Game.RIGHT_SOFT, 6 },
                       { Game.KEY_5, 12 }, { '0', 7 }, { '9', 16 }, { '*', 17 }, { '#', 18 } };
      canvas.setScreen(RaceCanvas.SCREEN_HELP, 0, true, 0);
      for (int i = 0; i < keys.length; i++)
      {
         canvas.keyPressed(keys[i][0]);
         canvas.keyReleased(keys[i][0]);
         assertTrue(canvas.keyPressed[keys[i][1]]);
      }
      Game.frames(1);
      for (int i = 0; i < keys.length; i++)
         assertFalse(canvas.keyPressed[keys[i][1]]);
   }


   @Test
   public void menuMusicPlaysAndStopsOnPause() throws Exception
   {
      Player music = canvas.sound.players[RaceCanvas.MUSIC_MENU];
      // Pausing stops the music on any screen; resuming re-enters the menu, which starts its music
      // again.
      canvas.pauseGame();
      assertTrue(music.getState() != Player.STARTED);
      canvas.resumeGame();
      for (int i = 0; i < 100 && music.getState() != Player.STARTED; i++)
         Thread.sleep(20);
      assertEquals(Player.STARTED, music.getState());
   }
}
