/*
 * Boots the game, selects menu item 3 with UP, then FIRE, expecting no current RoadChase.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class QuitTest {

   @Test
   public void quitGameEndsTheMidlet() throws Exception
   {
      RaceCanvas canvas = Game.boot();
      Game.press(Game.UP);
      assertEquals(3, canvas.selectedItem);
      Game.press(Game.FIRE);
      assertNull(RoadChase.current);
   }
}
