/*
 * Checks race behaviour through the public state of RaceCanvas. The setup boots the game, starts a
 * race from the menu and then lowers the vehicle count to 10, so each test places its own cars
 * with put. Each test then steps frames with Game.frames or Game.press and asserts on canvas
 * fields such as speed, position, clock, screen and vehicle state.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;
import org.junit.Before;
import org.junit.Test;

public class RaceTest {

   RaceCanvas canvas;

   // a race with only the traffic that a test puts in slots 10 to count - 1
   @Before
   public void race() throws Exception
   {
      canvas = Game.boot();
      canvas.setScreen(RaceCanvas.SCREEN_MENU, 0, true, 0);
      // While FIRE starts the race, the count covers slot 10 plus TRAFFIC more slots.
      canvas.vehicleCount = 10 + RaceCanvas.TRAFFIC;
      Game.press(Game.FIRE);
      // Lowering the count to 10 leaves slot 10 and above for cars that put adds.
      canvas.vehicleCount = 10;
   }


   /**
    * Only ever raises vehicleCount: slot 11 with a count of 10 gives 12. The new Car has type 0
    * and receives x in two argument positions, and it is returned so a test can watch its fields.
    */
   Car put(int slot, int x, int y, int targetY, int velocity)
   {
      canvas.vehicleCount = Math.max(canvas.vehicleCount, slot + 1);
      return canvas.vehicles[slot] = new Car(slot, (byte)0, x, y, x, targetY, velocity);
   }


   @Test
   public void drivingSpeedsUpSteersAndBrakes() throws Exception
   {
      canvas.keyPressed(Game.UP);
      Game.frames(30);
      canvas.keyReleased(Game.UP);
      Game.frames(1);
      int speed = canvas.playerSpeed;
      // Thirty frames with UP held should leave the speed above the second gear speed and below
      // the fifth.
      assertTrue(speed > canvas.gearSpeeds[1] && speed < canvas.gearSpeeds[4]);
      assertTrue(canvas.playerPosition > 0);

      // rolls, then brakes harder
      Game.frames(1);
      // One frame without keys takes 1 off the speed, and the FIRE press takes 8 more, so the
      // total drop is 9.
      assertEquals(speed - 1, canvas.playerSpeed);
      Game.press(Game.FIRE);
      assertEquals(speed - 9, canvas.playerSpeed);

      // steers left, kept on the road
      canvas.keyPressed(Game.KEY_4);
      Game.frames(5);
      assertTrue(canvas.playerX < canvas.laneX);
      Game.frames(40);
      canvas.keyReleased(Game.KEY_4);
      // After 45 frames of steering left, playerX stops at the road edge minus physics[0].
      assertEquals(-RaceCanvas.ROAD_HALF - canvas.physics[0], canvas.playerX);

      // the clock runs in the race
      long clock = canvas.clock;
      // With a 100 ms sleep before the frame, the clock must advance by at least 100.
      Thread.sleep(100);
      Game.frames(1);
      assertTrue(canvas.clock >= clock + 100);

      // the end of the road finishes the race
      canvas.setPosition(RaceCanvas.ROAD_LENGTH - 1);
      Game.frames(1);
      assertNotEquals(RaceCanvas.SCREEN_RACE, canvas.screen);
   }


   @Test
   public void fasterCarOvertakesSlowerOne()
   {
      // Both cars share the player's lane: the slow one starts at 300 at 40, the fast one at 150
      // at 120. The loop runs until the fast car is 100 past the slow one or 200 frames have
      // passed.
      Car slow = put(10, canvas.laneX, 300, RaceCanvas.ROAD_LENGTH, 40);
      Car fast = put(11, canvas.laneX, 150, RaceCanvas.ROAD_LENGTH, 120);
      int leftmost = fast.posX;
      for (int i = 0; i < 200 && fast.posY < slow.posY + 100; i++)
      {
         Game.frames(1);
         // The smallest x seen shows that the fast car moved over to the oncoming lane to pass.
         leftmost = Math.min(leftmost, fast.posX);
      }
      assertTrue(fast.posY >= slow.posY + 100);
      assertTrue(leftmost <= canvas.oncomingLaneX);
   }


   @Test
   public void headOnCrashStopsBothCarsFor3To10Seconds()
   {
      Car one = put(10, canvas.laneX, 300, RaceCanvas.ROAD_LENGTH, 80);
      // This car drives backwards from 700 at -80 while the other moves forward from 300 at 80,
      // closing the 400 gap.
      Car two = put(11, canvas.laneX, 700, -1000, -80);
      for (int i = 0; i < 100 && one.state != 5; i++)
         Game.frames(1);
      assertEquals(5, one.state);
      assertEquals(5, two.state);
      // stateDeadline minus clock gives the length of the stop, which must be 3 to 10 seconds.
      long stop = one.stateDeadline - canvas.clock;
      assertTrue(stop >= 3000 && stop <= 10000);

      // Moving the clock past the longest stop should release both cars on the next frame.
      canvas.clock += 10001;
      Game.frames(1);
      assertNotEquals(5, one.state);
      assertNotEquals(5, two.state);
   }


   @Test
   public void hitHurtsPlaysTheCrashAndCrashesAtZero() throws Exception
   {
      Player before = canvas.sound.players[RaceCanvas.SOUND_CRASH];
      canvas.setSpeed(100);
      // An oncoming car 100 ahead of the player at speed 100.
      put(10, canvas.playerX, canvas.playerPosition + 100, -1000, -80);
      for (int i = 0; i < 30 && canvas.condition == 100; i++)
         Game.frames(1);
      assertTrue(canvas.condition < 100 && canvas.condition > 0);
      // the effect is loaded again and started (the host closes it when it ends)
      Player crash = canvas.sound.players[RaceCanvas.SOUND_CRASH];
      // Polls for up to 100 × 20 ms, so the sound has at most two seconds to start or close.
      for (int i = 0; i < 100 && crash.getState() != Player.STARTED && crash.getState() != Player.CLOSED; i++)
         Thread.sleep(20);
      assertNotSame(before, crash);
      assertTrue(crash.getState() == Player.STARTED || crash.getState() == Player.CLOSED);

      // the last hit ends the race, FIRE goes to the menu
      canvas.condition = 1;
      canvas.setSpeed(100);
      put(10, canvas.playerX, canvas.playerPosition + 100, -1000, -80);
      for (int i = 0; i < 30 && canvas.screen == RaceCanvas.SCREEN_RACE; i++)
         Game.frames(1);
      assertEquals(RaceCanvas.SCREEN_CRASHED, canvas.screen);
      assertEquals(0, canvas.condition);
      Game.press(Game.FIRE);
      assertEquals(RaceCanvas.SCREEN_MENU, canvas.screen);
   }


   @Test
   public void carBehindShowsInTheMirror()
   {
      Car behind = put(10, canvas.laneX, canvas.playerPosition - 100, RaceCanvas.ROAD_LENGTH, 0);
      Game.frames(1);
      // While the car is 100 behind, roadLineCheck is -2 and the pixel at its draw point is 0.
      assertEquals(-2, behind.roadLineCheck);
      assertEquals(0, Game.pixel(behind.drawX, behind.drawY));
      // Moving the player back 200 puts the car 100 ahead.
      canvas.setPosition(canvas.playerPosition - 200);
      Game.frames(1);
      assertTrue(behind.roadLineCheck >= 0);
      assertNotEquals(0, Game.pixel(behind.drawX, behind.drawY));
   }


   @Test
   public void speedingInAZoneBringsThePoliceWhoArrest()
   {
      // the first limit sign is the fourth roadside object
      canvas.setPosition(4 * RaceCanvas.OBJECT_GAP - 5);
      canvas.setSpeed(RaceCanvas.SPEED_LIMIT + 10);
      canvas.playerX = canvas.oncomingLaneX;
      canvas.vehicleCount = 11;
      // Speed is 10 over the limit, the player is in the oncoming lane, and slot 10 is emptied for
      // the police car.
      canvas.vehicles[10] = null;
      Game.frames(2);
      assertTrue(canvas.limitZone);
      Car police = canvas.vehicles[10];
      assertEquals(5, police.type);
      assertTrue(police.posY < canvas.playerPosition);

      // the player stops in the oncoming lane: the police passes and pulls up ahead
      canvas.setSpeed(0);
      for (int i = 0; i < 100 && canvas.screen == RaceCanvas.SCREEN_RACE; i++)
         Game.frames(1);
      assertEquals(RaceCanvas.SCREEN_ARREST, canvas.screen);

      long clock = canvas.clock;
      Game.press(Game.FIRE);
      assertEquals(RaceCanvas.SCREEN_RACE, canvas.screen);
      // The arrest adds ARREST_PENALTY to the clock, allowing a 100 ms tolerance.
      assertEquals(clock + RaceCanvas.ARREST_PENALTY, canvas.clock, 100);
      Game.frames(1);
      // One more frame clears the police car out of slot 10.
      assertNotEquals(5, canvas.vehicles[10].type);
   }
}
