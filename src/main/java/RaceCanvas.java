/*
 * Runs the whole game on one full-screen canvas. Each paint call reads the key state, advances the
 * current screen (menu, help, hi-scores, race, pause, crash, arrest or name entry) and then draws
 * it. Key events only set flags, and paint consumes them. During a race the fields hold the shared
 * state: vehicle slots 0-9 are roadside objects placed at fixed gaps, and the remaining slots are
 * traffic that respawns around the player. raceStep moves everything, and drawRace then projects
 * it onto one road line per pixel row below the horizon. Within this class, screen changes only
 * through setScreen, which also resets the clock tick and switches the music.
 */
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * labels, physics and helpText are used unqualified and are not declared here, so they come from
 * GameConstants.
 */
public class RaceCanvas extends Canvas implements GameConstants {

   // screens
   final static byte SCREEN_MENU = 0, SCREEN_HELP = 1, SCREEN_HISCORE = 2, SCREEN_RACE = 3, SCREEN_PAUSE = 4,
                     SCREEN_CRASHED = 5, SCREEN_NAME = 6, SCREEN_ARREST = 29;

   // menu items (label indices)
   final static byte[] menuItems = { 19, 21, 22, 23 };
   /**
    * The order matters to paint: a menu pick of 0 starts a race, 1 opens help, 2 opens hi-scores
    * and 3 quits. A pause pick of 0 resumes and 1 returns to the menu.
    */
   final static byte[] pauseItems = { 27, 30 };

   // sounds
   final static byte MUSIC_MENU = 0, MUSIC_GAME = 1, SOUND_CRASH = 2;

   // colors
   final static int BACK_COLOR = 0x102040, TEXT_COLOR = 0xffffff, SELECT_COLOR = 0xffc000;

   // road: length, half width, depth of the player's rear below the eye, view depth, eye height
   final static int ROAD_LENGTH = 36000, ROAD_HALF = 80, Z_REAR = 40, VIEW_DEPTH = 1500, CAM_HEIGHT = 100;

   // traffic: slots, how far behind a car is dropped, how far ahead new cars come
   final static int TRAFFIC = 6, FAR_BEHIND = 400, SPAWN_AHEAD = 1600;
   /**
    * Traffic types are drawn from this list, which leaves out type 5; the police car is type 5,
    * and the mirror marks it in blue.
    */
   final static byte[] trafficTypes = { 0, 4, 6, 7 };

   // roadside objects: one every OBJECT_GAP, a limit zone between types 1 and 2
   final static int OBJECT_GAP = 300;
   /**
    * Indexed by nextObject modulo 16, so the pattern repeats every 4800 road units. For example,
    * nextObject 4 gives a type 1 sign at y 1200 and nextObject 11 a type 2 sign at y 3300, which
    * bounds one limit zone per cycle.
    */
   final static byte[] roadside = { 3, 8, 3, 8, 1, 8, 3, 8, 3, 8, 3, 2, 8, 3, 8, 3 };

   // police
   final static int SPEED_LIMIT = 70, POLICE_SPEED = 160, ARREST_PENALTY = 30000;

   // sprites: frame size, frames, the player's frame
   final static int FRAME_WIDTH = 64, FRAME_HEIGHT = 40, FRAMES = 96, PLAYER_FRAME = 23;

   // mirror
   final static int MIRROR_WIDTH = 60, MIRROR_HEIGHT = 20, MIRROR_Y = 2;

   // key state: 0-4 game actions, 5-6 soft keys, 7-16 keys 0-9, 17 star, 18 pound
   public boolean[] keyPressed = new boolean[19];

   // keys released since the last frame: cleared after it, so that a short tap is seen
   public boolean[] keyUp = new boolean[19];

   // screen state
   public byte screen;
   /**
    * selectedItem is the highlighted menu line; scroll is the first help line shown.
    */
   public int selectedItem, scroll;
   /**
    * Filled once in the constructor, already wrapped to the screen width.
    */
   public Vector helpLines;
   public NameEntry nameEntry;

   // hi-score table, fastest first
   public String[] hiNames = new String[5];
   /**
    * Times are race-clock milliseconds. A null name marks an empty slot, and addHiScore keeps the
    * entries sorted with the fastest first.
    */
   public long[] hiTimes = new long[5];

   // support
   public TextRenderer textFont, numberFont;
   public SoundPlayer sound;
   /**
    * -1 means no music. playMusic compares against this so that the same track is not restarted.
    */
   public int music = -1;

   // screen geometry
   public int width, height, centerX, horizonY, roadLines;

   // road
   public short[] roadScreenX;
   /**
    * True only while the race screen is shown.
    */
   public boolean roadVisible;
   /**
    * One sprite per frame of cars.png, so the array index is the frame number.
    */
   public GameSprite[] activeSprites;

   // traffic and roadside objects
   public Car[] vehicles;
   /**
    * Slots 0-9 hold roadside objects and slots 10 and up hold traffic; every loop over the
    * vehicles stops at this count.
    */
   public int vehicleCount = 10 + TRAFFIC;
   /**
    * Indexed by traffic slot minus 10 on both axes. putCar clears a slot's row and column whenever
    * the slot is refilled.
    */
   public boolean[][] crashedPairs;
   /**
    * X offsets of the player's lane and the oncoming lane from the road centre.
    */
   public short laneX = 40, oncomingLaneX = -40;
   public Random random = new Random();
   /**
    * Count of objects placed so far; the next object goes at nextObject * OBJECT_GAP along the
    * road.
    */
   public int nextObject;

   // player
   public int playerPosition, playerX, condition;
   /**
    * Position advances by playerSpeed >> 3 each frame, so a speed of 160 moves 20 units.
    */
   public short playerSpeed;
   public byte playerSideSpeed;
   public short[] gearSpeeds = { 40, 80, 120, 160, 200 };

   // race state
   public long clock, lastTick, messageEnd;
   /**
    * messageEnd is measured on the race clock, so a message's two seconds do not run out while the
    * game is paused.
    */
   public String message;
   /**
    * limitZone turns on when a type 1 sign is passed and off at a type 2 sign. policeCalled limits
    * the police to one call per zone.
    */
   public boolean limitZone, policeCalled;



   // ~~~~~~~~~~~~~~~~~~~~ INITIALIZATION ~~~~~~~~~~~~~~~~~~~~

   public RaceCanvas()
   {
      // Full-screen mode is set before reading the size, so width and height cover the whole
      // display.
      setFullScreenMode(true);
      width = getWidth();
      height = getHeight();
      centerX = width >> 1;
      // For example, a height of 320 gives horizonY 106 and 214 road lines, one per pixel row.
      horizonY = height / 3;
      roadLines = height - horizonY;
      roadScreenX = new short[roadLines];

      // fonts
      textFont = new TextRenderer(8);
      try
      {
         numberFont = new TextRenderer(Image.createImage("/font.png"));

         // one sprite per frame, anchored at bottom centre
         Image cars = Image.createImage("/cars.png");
         activeSprites = new GameSprite[FRAMES];
         for (int i = 0; i < FRAMES; i++)
         {
            activeSprites[i] = new GameSprite(cars, FRAME_WIDTH, FRAME_HEIGHT, (byte)0, false);
            activeSprites[i].setFrame(i);
            activeSprites[i].defineRefPixel(-20003, -30002, 0);
         }
      }
      catch (Exception e)
         {}

      // sounds
      sound = new SoundPlayer(3);
      sound.load(MUSIC_MENU, "/menu.mid", SoundPlayer.midiMime, true);
      sound.load(MUSIC_GAME, "/game.mid", SoundPlayer.midiMime, true);
      sound.load(SOUND_CRASH, "/crash.wav", SoundPlayer.wavMime, true);

      // help text, '~' ends a line
      helpLines = new Vector();
      // start is the first character of the current paragraph. The loop runs up to length
      // inclusive, so the text after the last '~' is wrapped too; "ab~cd" wraps "ab" at i 2 and
      // "cd" at i 5.
      int start = 0;
      for (int i = 0; i <= helpText.length(); i++)
         if (i == helpText.length() || helpText.charAt(i) == '~')
         {
            // The 8-pixel margin matches drawPage, which draws unselected lines at x 4.
            wrap(helpText.substring(start, i), width - 8, helpLines);
            start = i + 1;
         }

      // Starting on the menu also starts the menu music.
      setScreen(SCREEN_MENU, 0, true, 0);
   }


   // splits a paragraph into lines that fit the width
   private void wrap(String text, int maxWidth, Vector lines)
   {
      // Each pass moves one line to the list and shortens the text by at least one character, so
      // the loop ends.
      while (textFont.stringWidth(text) > maxWidth)
      {
         int cut = text.length() - 1;
         // Scans back from the end for the last space whose prefix fits; cut reaches 0 when there
         // is none.
         while (cut > 0 && (text.charAt(cut) != ' ' || textFont.stringWidth(text.substring(0, cut)) > maxWidth))
            cut--;
         // With no usable space this falls back to a hard break: cut stops at the longest prefix
         // that fits, but never below one character.
         if (cut == 0)
            for (cut = 1; textFont.stringWidth(text.substring(0, cut + 1)) <= maxWidth; cut++)
               {}
         lines.addElement(text.substring(0, cut));
         // A break at a space drops that space; a hard break keeps every character.
         text = text.substring(text.charAt(cut) == ' ' ? cut + 1 : cut);
      }
      lines.addElement(text);
   }



   // ~~~~~~~~~~~~~~~~~~~~ SCREENS ~~~~~~~~~~~~~~~~~~~~

   public void setScreen(byte screen, int item, boolean clearKeys, int scroll)
   {
      this.screen = screen;
      selectedItem = item;
      this.scroll = scroll;
      // Clearing the keys stops the press that chose this screen from acting on it too; for
      // example, the FIRE that starts a race would otherwise brake in its first frame.
      if (clearKeys)
         clearKeys();
      // This flag also picks the music below. Screens 0-2 get menu music, the race gets game
      // music, and pause, crash, name and arrest stop the music.
      roadVisible = screen == SCREEN_RACE;

      // the race clock goes on from here when the race is shown again
      lastTick = System.currentTimeMillis();

      // menu music on the menu screens, game music in the race
      playMusic(screen <= SCREEN_HISCORE ? MUSIC_MENU : roadVisible ? MUSIC_GAME : -1);
   }


   public void pauseGame()
   {
      // The music stops on any screen. resumeGame's setScreen then restarts it, because music is
      // now -1 and no longer matches.
      playMusic(-1);
      if (screen == SCREEN_RACE)
         setScreen(SCREEN_PAUSE, 0, true, 0);
   }


   public void resumeGame()
   {
      // Pause returns to the race; any other screen is re-entered with the same item and scroll.
      // Either way lastTick is reset, so paused time is not added to the clock.
      setScreen(screen == SCREEN_PAUSE ? SCREEN_RACE : screen, selectedItem, true, scroll);
   }


   private void playMusic(int id)
   {
      // Asking for the track already playing does nothing; -1 stops everything.
      if (id != music)
      {
         sound.stopAll();
         if (id >= 0)
            sound.queue(id, -1, true);
         music = id;
      }
   }



   // ~~~~~~~~~~~~~~~~~~~~ RACE ~~~~~~~~~~~~~~~~~~~~

   private void newRace()
   {
      // Each race starts at position 0 in the player's lane, with condition 100 and the clock at
      // zero.
      playerPosition = 0;
      playerX = laneX;
      playerSpeed = 0;
      playerSideSpeed = 0;
      condition = 100;
      clock = 0;
      messageEnd = 0;
      limitZone = false;

      // roadside objects ahead, traffic around the player
      vehicles = new Car[vehicleCount];
      crashedPairs = new boolean[TRAFFIC][TRAFFIC];
      // Starting at 1 puts the first object 300 ahead rather than at the start, and the ten slots
      // cover 300 to 3000.
      nextObject = 1;
      for (int i = 0; i < 10; i++)
         placeObject(i);
      // At the start playerSpeed is 0, so every same-direction car is faster and starts 201 to 400
      // behind, while oncoming cars start 200 to 1799 ahead.
      for (int i = 10; i < vehicleCount; i++)
         placeCar(i, 200 + random(SPAWN_AHEAD));
      setScreen(SCREEN_RACE, 0, true, 0);
   }


   private int random(int n)
   {
      // n must be positive.
      return Math.abs(random.nextInt()) % n;
   }


   private void placeObject(int slot)
   {
      byte type = roadside[nextObject % roadside.length];
      // Objects alternate sides: an even nextObject goes right and an odd one left.
      int side = (nextObject & 1) == 0 ? 1 : -1;
      // Type 3 stands 140 beyond the road edge and type 8 stands 20 beyond it. Any other type (the
      // signs) sits 15 past the right edge whatever the side; nextObject 4 gives type 1 at x 95.
      int x = type == 3 ? side * (ROAD_HALF + 140) : type == 8 ? side * (ROAD_HALF + 20) : ROAD_HALF + 15;
      int y = nextObject++ * OBJECT_GAP;
      // Objects are given their own position twice and velocity 0.
      vehicles[slot] = new Car(slot, type, x, y, x, y, 0);
   }


   // a new car in a traffic slot: oncoming from ahead (one in three), or the player's way from ahead or, if faster, from behind
   private void placeCar(int slot, int ahead)
   {
      // Velocity ranges from 48 to 127.
      byte type = trafficTypes[random(trafficTypes.length)];
      int velocity = 48 + random(80);
      // Oncoming cars get a negative velocity and start ahead in the oncoming lane.
      if (random(3) == 0)
         putCar(slot, new Car(slot, type, oncomingLaneX, playerPosition + ahead, oncomingLaneX,
                              playerPosition - 2 * FAR_BEHIND, -velocity));
      else
         putCar(slot, new Car(slot, type, laneX, velocity > playerSpeed ? playerPosition - FAR_BEHIND + random(200)
                              : playerPosition + ahead, laneX, ROAD_LENGTH + SPAWN_AHEAD, velocity));
   }


   private void putCar(int slot, Car car)
   {
      vehicles[slot] = car;
      // slot must be 10 or more. Clearing both the row and the column means a new car has no
      // recorded crash with any other traffic.
      for (int i = 0; i < TRAFFIC; i++)
         crashedPairs[slot - 10][i] = crashedPairs[i][slot - 10] = false;
   }


   private void raceStep()
   {
      // speed: accelerate (less in higher gears), slow down, brake or roll
      int gear = 0;
      // Picks the lowest gear whose top speed is above the current speed, capped at the last gear.
      // At speed 100 it passes 40 and 80 and stops at gear 2, whose top is 120.
      while (gear < gearSpeeds.length - 1 && playerSpeed >= gearSpeeds[gear])
         gear++;
      int slow = 1;
      // UP or 2 accelerates, adding 5 minus the gear each frame (3 in gear 2) and never passing
      // that gear's top speed.
      if (keyPressed[0] || keyPressed[9])
      {
         slow = 0;
         playerSpeed = (short)Math.min(playerSpeed + gearSpeeds.length - gear, gearSpeeds[gear]);
      }
      // DOWN or 8 slows by 3 a frame, and FIRE or 5 brakes by 8; rolling loses 1, and accelerating
      // loses nothing.
      if (keyPressed[1] || keyPressed[15])
         slow = 3;
      if (fire())
         slow = 8;
      // The speed shrinks toward zero by slow without crossing it: braking at speed 2 gives 0.
      // Steering below only acts while moving, and the side speed then decays by 1 a frame, from 5
      // to 0 in five frames.
      playerSpeed -= playerSpeed > 0 ? Math.min(playerSpeed, slow) : Math.max(playerSpeed, -slow);

      // steering
      if ((keyPressed[2] || keyPressed[11]) && playerSpeed != 0)
         playerSideSpeed = -5;
      else if ((keyPressed[3] || keyPressed[13]) && playerSpeed != 0)
         playerSideSpeed = 5;
      else if (playerSideSpeed != 0)
         playerSideSpeed -= playerSideSpeed > 0 ? 1 : -1;

      // time
      long now = System.currentTimeMillis();
      // setScreen resets lastTick, so time spent on other screens is never counted.
      clock += now - lastTick;
      lastTick = now;

      // roadside objects behind go ahead, traffic far behind or ahead is replaced
      for (int i = 0; i < 10; i++)
         if (vehicles[i].posY < playerPosition - FAR_BEHIND)
            placeObject(i);
      // A traffic slot is refilled when it is empty, more than 400 behind or more than 3200 ahead.
      // The new car comes 1600 to 1999 ahead, or from behind if it is faster.
      for (int i = 10; i < vehicleCount; i++)
         if (vehicles[i] == null || vehicles[i].posY < playerPosition - FAR_BEHIND
             || vehicles[i].posY > playerPosition + 2 * SPAWN_AHEAD)
            placeCar(i, SPAWN_AHEAD + random(400));

      // speeding in a limit zone: the police comes from behind, once a zone
      if (limitZone && !policeCalled && playerSpeed > SPEED_LIMIT)
      {
         // Set before the police car is placed, so speeding on for the rest of the zone does not
         // call it again. The police car takes slot 10, 200 units behind the player.
         policeCalled = true;
         showMessage(labels[73]);
         putCar(10, new Car(10, (byte)5, laneX, playerPosition - 200, laneX, playerPosition + 90, POLICE_SPEED));
      }

      // bend of the road ahead
      int phase = ((playerPosition >> 3) + 128) & 511;
      int bend = (phase < 256 ? phase : 511 - phase) - 128;
      for (int i = 0; i < roadLines; i++)
         roadScreenX[i] = (short)(scaleX(playerX, i) - ((bend * (roadLines - i) * (roadLines - i)) >> 16));

      for (int i = 0; i < vehicleCount; i++)
         if (vehicles[i] != null)
            vehicles[i].update();

      // the player moves after the traffic, kept on the road
      int oldPosition = playerPosition;
      playerPosition += playerSpeed >> 3;
      // physics[0] and physics[1] are the player's x extents, as used in playerOverlap, so the
      // car's edges stay within the road's half width.
      playerX = Math.max(-ROAD_HALF - physics[0], Math.min(ROAD_HALF - physics[1], playerX + playerSideSpeed));

      // limit zones start and end at the signs passed
      for (int i = 0; i < 10; i++)
         if (vehicles[i].posY > oldPosition && vehicles[i].posY <= playerPosition)
         {
            // A sign counts only when it lies in the range from oldPosition (excluded) to
            // playerPosition, so it is passed once even at high speed.
            if (vehicles[i].type == 1)
            {
               limitZone = true;
               policeCalled = false;
            }
            if (vehicles[i].type == 2)
               limitZone = false;
         }

      // end of the road: the name for the hi-score table
      if (playerPosition >= ROAD_LENGTH && screen == SCREEN_RACE)
      {
         // This happens only if the race screen is still shown, so a screen already set during
         // this step stands.
         int step = textFont.lineSpacing;
         nameEntry = new NameEntry(numberFont, textFont, centerX, 4 * step, centerX, 6 * step, SELECT_COLOR, TEXT_COLOR, 8,
                                   labels[41], labels[42], labels[43]);
         setScreen(SCREEN_NAME, 0, true, 0);
      }
   }


   private void addHiScore(String name, long time)
   {
      int i = hiNames.length - 1;
      // A full table rejects any time not faster than its last entry, ties included.
      if (hiNames[i] != null && hiTimes[i] <= time)
         return;
      // Shifts slower or empty entries down one place. Adding 35000 to 20000-60000 shifts 60000
      // off the end and then 50000 and 40000, stopping at 30000 and inserting at index 2; an equal
      // time goes after the existing one.
      for (; i > 0 && (hiNames[i - 1] == null || hiTimes[i - 1] > time); i--)
      {
         hiNames[i] = hiNames[i - 1];
         hiTimes[i] = hiTimes[i - 1];
      }
      hiNames[i] = name;
      hiTimes[i] = time;
   }


   private void showMessage(String text)
   {
      message = text;
      // The message shows for two seconds of race clock.
      messageEnd = clock + 2000;
   }


   public void setSpeed(int speed)
   {
      playerSpeed = (short)speed;
   }


   public void setPosition(int position)
   {
      playerPosition = position;
   }


   // 1 for overlap along the road, +2 for overlap across it
   public byte playerOverlap(int index, boolean checkX, boolean checkY)
   {
      Car v = vehicles[index];
      // Each type has four physics entries: [t] and [t+1] bound x, [t+2] and [t+3] bound y. The
      // player spans 15 either side of its position along the road, so overlap on both axes
      // returns 3.
      int t = v.type << 2;
      byte collision = 0;
      if (checkY && playerPosition + 15 >= v.posY + physics[t + 3] && playerPosition - 15 <= v.posY + physics[t + 2])
         collision++;
      if (checkX && playerX + physics[0] <= v.posX + physics[t + 1] && playerX + physics[1] >= v.posX + physics[t])
         collision += 2;
      return collision;
   }


   public void changeDamage(int amount, boolean show)
   {
      // A negative amount lowers condition; reaching 0 clamps it and ends the race on the crash
      // screen.
      condition += amount;
      if (condition <= 0)
      {
         condition = 0;
         setScreen(SCREEN_CRASHED, 0, true, 0);
      }
      else if (show && condition < 25)
         showMessage(labels[83]);
   }


   public void warnNearVehicle(int index)
   {
      // the host closes a sound when it ends: load it again, unless it still plays
      if (sound.load(SOUND_CRASH, "/crash.wav", SoundPlayer.wavMime, false))
         sound.queue(SOUND_CRASH, 1, true);
   }



   // ~~~~~~~~~~~~~~~~~~~~ PERSPECTIVE ~~~~~~~~~~~~~~~~~~~~

   // road line of a thing at posY with that front extent; -1 too far ahead, -2 behind the player's view
   public short roadLineAt(int posY, int extent)
   {
      // z is the distance from 15 ahead of the player to the thing's front edge.
      int z = posY - extent - playerPosition + 15;
      if (z > VIEW_DEPTH)
         return -1;
      if (z < 0)
         return -2;
      return (short)((roadLines - 1) * Z_REAR / (z + Z_REAR));
   }


   public int scaleX(int x, int line)
   {
      return x * line / CAM_HEIGHT;
   }


   public int segmentIndex(int line, int steps)
   {
      return line * steps / roadLines;
   }


   // the mirror: position of a vehicle behind the player
   public short mirrorX(int x)
   {
      // 320 road units across map to the 60-pixel mirror, centred on the player, so 80 units to
      // the right gives +15 pixels.
      return (short)(centerX + (x - playerX) * MIRROR_WIDTH / (4 * ROAD_HALF));
   }


   public short mirrorY(int y)
   {
      // Distance behind maps from 0 (y 19, the mirror's bottom) to 400 (y 5), so nearer cars show
      // lower.
      return (short)(MIRROR_Y + MIRROR_HEIGHT - 3 - (playerPosition - y) * (MIRROR_HEIGHT - 6) / FAR_BEHIND);
   }



   // ~~~~~~~~~~~~~~~~~~~~ INPUT HANDLING ~~~~~~~~~~~~~~~~~~~~

   private int keyIndex(int keyCode)
   {
      // KEY_NUM0 to KEY_NUM9 are consecutive codes, so digits map to indices 7-16.
      if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9)
         return 7 + keyCode - KEY_NUM0;
      if (keyCode == KEY_STAR)
         return 17;
      if (keyCode == KEY_POUND)
         return 18;
      // The codes -6 and -7 become soft-key indices 5 and 6, and are checked before the
      // game-action lookup.
      if (keyCode == -6 || keyCode == -7)
         return -1 - keyCode;
      switch (getGameAction(keyCode))
      {
         case UP:    return 0;
         case DOWN:  return 1;
         case LEFT:  return 2;
         case RIGHT: return 3;
         case FIRE:  return 4;
      }
      // Any other key returns -1 and is ignored.
      return -1;
   }


   protected void keyPressed(int keyCode)
   {
      int k = keyIndex(keyCode);
      if (k >= 0)
      {
         keyPressed[k] = true;
         // A new press cancels a release still pending from the same frame.
         keyUp[k] = false;
      }
   }


   protected void keyReleased(int keyCode)
   {
      int k = keyIndex(keyCode);
      // The pressed flag stays set until the end of the next paint, so a tap completed between
      // frames is still seen once.
      if (k >= 0)
         keyUp[k] = true;
   }


   public void clearKeys()
   {
      // Only pressed flags are cleared; a held key stops acting until it is pressed again.
      for (int i = 0; i < keyPressed.length; i++)
         keyPressed[i] = false;
   }


   private boolean fire()
   {
      return keyPressed[4] || keyPressed[12];
   }


   private boolean softKey()
   {
      return keyPressed[5] || keyPressed[6];
   }


   // moves the selection with UP/DOWN or 2/8; returns the item picked with FIRE or 5, else -1
   private int menuInput(int count)
   {
      // The pick is read before the selection moves, so FIRE or 5 chooses the highlighted item.
      int picked = fire() ? selectedItem : -1;
      if (keyPressed[0] || keyPressed[9])
         selectedItem = (selectedItem + count - 1) % count;
      if (keyPressed[1] || keyPressed[15])
         selectedItem = (selectedItem + 1) % count;
      // Clearing the keys makes each press move the selection exactly one step.
      clearKeys();
      return picked;
   }



   // ~~~~~~~~~~~~~~~~~~~~ FRAME ~~~~~~~~~~~~~~~~~~~~

   protected void paint(Graphics g)
   {
      switch (screen)
      {
         case SCREEN_MENU:
            switch (menuInput(menuItems.length))
            {
               case 0:
                  newRace();
                  break;
               case 1:
                  setScreen(SCREEN_HELP, 0, true, 0);
                  break;
               case 2:
                  setScreen(SCREEN_HISCORE, 0, true, 0);
                  break;
               case 3:
                  RoadChase.quit();
                  break;
            }
            // The menu is still drawn this frame even after a pick changes the screen; the new
            // screen draws on the next frame.
            drawPage(g, labels[25], itemLabels(menuItems), selectedItem, null);
            break;

         case SCREEN_HELP:
            // UP/2 and DOWN/8 keep scroll between 0 and the last line. Keys are not cleared here,
            // so holding one scrolls every frame.
            if ((keyPressed[0] || keyPressed[9]) && scroll > 0)
               scroll--;
            if ((keyPressed[1] || keyPressed[15]) && scroll < helpLines.size() - 1)
               scroll++;
            backInput();
            // Shows the lines from scroll to the end; drawPage stops at the bottom.
            String[] lines = new String[helpLines.size() - scroll];
            for (int i = 0; i < lines.length; i++)
               lines[i] = (String)helpLines.elementAt(scroll + i);
            drawPage(g, labels[21], lines, -1, labels[24]);
            break;

         case SCREEN_HISCORE:
            backInput();
            String[] scores = new String[hiNames.length];
            for (int i = 0; i < scores.length; i++)
               scores[i] = hiNames[i] == null ? "" : (i + 1) + ". " + hiNames[i] + "  " + formatTime(hiTimes[i]);
            drawPage(g, labels[22], scores, -1, labels[24]);
            break;

         case SCREEN_NAME:
            nameEntry.handleInput();
            if (softKey())
            {
               // The race clock at the finish becomes the score time.
               addHiScore(nameEntry.text, clock);
               setScreen(SCREEN_HISCORE, 0, true, 0);
            }
            // Clearing the keys every frame makes each press act once on the grid.
            clearKeys();

            // the grid redraws itself only when changed: clear under it then
            if (nameEntry.dirty)
               drawPage(g, labels[32], new String[0], -1, labels[13]);
            nameEntry.paint(g);
            nameEntry.paintTitle(g);
            break;

         case SCREEN_RACE:
            // The right soft key pauses, and raceStep is skipped for that frame.
            if (keyPressed[6])
               pauseGame();
            else
               raceStep();
            drawRace(g);
            break;

         case SCREEN_ARREST:
            // The arrest screen waits for FIRE or 5.
            if (fire())
            {
               // the penalty, and the police car gone
               clock += ARREST_PENALTY;
               // Removing every police car leaves empty slots, which raceStep refills with
               // traffic.
               for (int i = 10; i < vehicleCount; i++)
                  if (vehicles[i] != null && vehicles[i].type == 5)
                     vehicles[i] = null;
               setSpeed(0);
               setScreen(SCREEN_RACE, 0, true, 0);
            }
            // With ARREST_PENALTY 30000, the first line reads "+30" followed by its label.
            drawPage(g, labels[79], new String[] { "+" + ARREST_PENALTY / 1000 + " " + labels[80], labels[18] }, -1, null);
            break;

         case SCREEN_CRASHED:
            if (fire())
               setScreen(SCREEN_MENU, 0, true, 0);
            drawPage(g, labels[17], new String[] { labels[18] }, -1, null);
            break;

         case SCREEN_PAUSE:
            switch (menuInput(pauseItems.length))
            {
               case 0:
                  resumeGame();
                  break;
               case 1:
                  setScreen(SCREEN_MENU, 0, true, 0);
                  break;
            }
            drawPage(g, labels[25], itemLabels(pauseItems), selectedItem, null);
            break;
      }

      // Keys released since the last frame clear now, after this frame has seen them.
      for (int i = 0; i < keyUp.length; i++)
         if (keyUp[i])
            keyPressed[i] = keyUp[i] = false;
   }


   private void backInput()
   {
      // Either soft key goes back to the menu.
      if (softKey())
         setScreen(SCREEN_MENU, 0, true, 0);
   }



   // ~~~~~~~~~~~~~~~~~~~~ RENDERING ~~~~~~~~~~~~~~~~~~~~

   private String[] itemLabels(byte[] items)
   {
      String[] s = new String[items.length];
      for (int i = 0; i < items.length; i++)
         s[i] = labels[items[i]];
      return s;
   }


   private void drawRace(Graphics g)
   {
      // sky
      g.setColor(BACK_COLOR);
      g.fillRect(0, 0, width, horizonY);

      // road lines: grass, kerb, road and centre line, striped by distance
      for (int i = 0; i < roadLines; i++)
      {
         // The row's road distance is the inverse of roadLineAt's projection, so bands 40 units
         // long alternate colour and slide toward the player as the position grows.
         boolean stripe = ((playerPosition - 15 + (roadLines - 1) * Z_REAR / (i + 1)) / 40 & 1) == 0;
         // x is the road centre on this row; the kerb is 1/8 of the half width plus 1, so it is at
         // least one pixel.
         int x = centerX - roadScreenX[i], half = scaleX(ROAD_HALF, i), kerb = half / 8 + 1;
         int y = horizonY + i;
         g.setColor(stripe ? 0x30a030 : 0x208020);
         g.fillRect(0, y, width, 1);
         g.setColor(stripe ? 0xc02020 : 0xffffff);
         // The kerb band is drawn full width, then the road over it, which leaves only its edges
         // showing.
         g.fillRect(x - half - kerb, y, 2 * (half + kerb), 1);
         g.setColor(0x606060);
         g.fillRect(x - half, y, 2 * half, 1);
         if (stripe)
         {
            g.setColor(0xffffff);
            g.fillRect(x - (kerb >> 1), y, kerb, 1);
         }
      }

      // vehicles far to near, then the player's car
      for (int line = 0; line < roadLines; line++)
         for (int i = 0; i < vehicleCount; i++)
            if (vehicles[i] != null && vehicles[i].roadLine == line)
               vehicles[i].draw(g);
      // The player's car, anchored by the reference pixel set in the constructor, sits on the
      // bottom row at screen centre above all traffic.
      activeSprites[PLAYER_FRAME].setRefPixelPosition(centerX, height - 1);
      activeSprites[PLAYER_FRAME].paint(g);

      // mirror with a mark for each vehicle behind
      int mirrorLeft = centerX - (MIRROR_WIDTH >> 1);
      g.setColor(0x808080);
      g.fillRect(mirrorLeft, MIRROR_Y, MIRROR_WIDTH, MIRROR_HEIGHT);
      // The clip keeps marks inside the mirror and is restored afterwards for the HUD.
      g.setClip(mirrorLeft, MIRROR_Y, MIRROR_WIDTH, MIRROR_HEIGHT);
      // Only traffic that roadLineAt would place behind the view (-2) gets a mark: police (type 5)
      // in blue, other cars in black.
      for (int i = 10; i < vehicleCount; i++)
         if (vehicles[i] != null && vehicles[i].roadLineCheck == -2)
         {
            g.setColor(vehicles[i].type == 5 ? 0x2040ff : 0);
            g.fillRect(vehicles[i].drawX - 3, vehicles[i].drawY - 2, 6, 4);
         }
      g.setClip(0, 0, width, height);
      g.setColor(TEXT_COLOR);
      g.drawRect(mirrorLeft, MIRROR_Y, MIRROR_WIDTH, MIRROR_HEIGHT);

      // HUD: speed, distance left, time and condition
      int step = textFont.lineSpacing;
      textFont.drawText(g, labels[76], 2, 2, 0, 0, 0);
      numberFont.drawText(g, "" + playerSpeed, 2, 2 + step, 0, 0, 0);
      textFont.drawText(g, labels[64], 2, 2 + 2 * step, 0, 0, 0);
      // Distance left is divided by 7 and never goes below 0.
      numberFont.drawText(g, "" + Math.max(0, ROAD_LENGTH - playerPosition) / 7, 2, 2 + 3 * step, 0, 0, 0);
      textFont.drawText(g, labels[65], width - 2, 2, 1, 0, 0);
      numberFont.drawText(g, formatTime(clock), width - 2, 2 + step, 1, 0, 0);
      g.setColor(condition < 25 ? 0xff0000 : 0x00ff00);
      // The bar is 40 pixels at condition 100 and 20 at 50. It turns red below 25, the same level
      // at which changeDamage warns.
      g.fillRect(width - 42, 4 + 2 * step, condition * 40 / 100, 4);
      g.setColor(TEXT_COLOR);
      g.drawRect(width - 42, 4 + 2 * step, 40, 4);

      // speed limit and messages
      if (limitZone)
         textFont.drawText(g, labels[74] + " " + SPEED_LIMIT, centerX, MIRROR_Y + MIRROR_HEIGHT + 2, 2, 0, 0);
      // The message is compared on the race clock, so it freezes while the game is paused.
      if (clock < messageEnd)
      {
         g.setColor(SELECT_COLOR);
         textFont.drawText(g, message, centerX, horizonY - 2, 2, 4, 0);
      }
   }


   private String formatTime(long time)
   {
      // Truncates to seconds and tenths, so 61234 gives "61.2".
      return time / 1000 + "." + time / 100 % 10;
   }


   // a page: title, lines (the selected one highlighted) and a soft key label
   private void drawPage(Graphics g, String title, String[] lines, int selected, String softLabel)
   {
      int step = textFont.lineSpacing;
      g.setColor(BACK_COLOR);
      // Clears the whole screen, so a page never shows anything drawn before it.
      g.fillRect(0, 0, width, height);
      g.setColor(SELECT_COLOR);
      textFont.drawText(g, title, centerX, step, 2, 5, 0);
      int y = 3 * step;
      // Lines start three steps down and stop two steps above the bottom, leaving room for the
      // soft-key label.
      for (int i = 0; i < lines.length && y < height - 2 * step; i++, y += step)
      {
         g.setColor(i == selected ? SELECT_COLOR : TEXT_COLOR);
         // Pages without a selection align left at x 4; menus are centred.
         if (selected < 0)
            textFont.drawText(g, lines[i], 4, y, 0, 5, 0);
         else
            textFont.drawText(g, lines[i], centerX, y, 2, 5, 0);
      }
      if (softLabel != null)
      {
         g.setColor(TEXT_COLOR);
         textFont.drawText(g, softLabel, width - 2, height - 2, 1, 4, 0);
      }
   }

}
