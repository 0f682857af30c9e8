/**
 * Holds the game's fixed data as constants that any implementing class can read by simple name: a
 * physics table, UI labels, credits, help text, city names and several map and route tables. The
 * physics table holds 36 shorts, written as eight two-value lines followed by five four-value
 * lines. The help text is one string built by concatenation when the interface is initialized: '~'
 * breaks a line, '~~' leaves a blank line, and it pulls in every credits entry plus labels[25] for
 * the title line. City names come in three groups under UK, China and USA headings, of 30, 22 and
 * 27 names, so their positions run 0–29, 30–51 and 52–78. Arrays declared final still allow other
 * code to write their elements; only the references are fixed.
 */
public interface GameConstants {

   // ~~~~~~~~~~~~~~~~~~~~ NUMERIC TABLES ~~~~~~~~~~~~~~~~~~~~

   final static short [] physics = {
    -25,25,
    14,-14,
    -10,10,
    1,-1,
    -6,6,
    4,-4,
    -130,130,
    30,-100,

    -25,25,14,-14,
    -20,20,14,-14,
    -25,25,14,-14,
    -25,25,14,-14,
    -10,10,3,-3
   };


   // ~~~~~~~~~~~~~~~~~~~~ STRINGS ~~~~~~~~~~~~~~~~~~~~

   // language independent constants
   final static String labels[] = {
      "England",                          //0
      "China",
      "USA",
      "FUEL",
      "NO FUEL - PUSH TO PUMP",
      "SELECT ROAD",
      "TRACK",
	  "(0) names",
	  "(1,3) scale",
	  "(7,9) rotate",
	  "(2,4,6,8) move",
	  "(*) default",
      "ROAD",
      "OK",
      "HELP",
      "SELECT MAP",
      "ml",
      "YOUR CAR IS CRASHED",
      "press key -5-",                    //18
      "START",
      "OPTIONS",
      "HELP",
      "HI-SCORE",
      "QUIT GAME",
      "BACK",
      "Road Chase",
      "loading...",
      "RESUME GAME",                      //27
      "TRAFFIC JAM",
      "OPTIONS",
      "ABORT RACE",
      "PRESS KEY -5-",                    //31
      "Enter your name",
      "RESET",
      "GAME SFX",
      "MENU MUSIC",                       //35
      "GAME MUSIC",
      "DRIVING: RIGHT-HAND",
      "DRIVING: LEFT-HAND",
      "OFF",
      "ON",
      "Player",                           //41
      "DELETE",
      "CHANGE CASE",
      "SELECT SAVEGAME SLOT",
      "EMPTY",
      "RESUME GAME",
      "NEW GAME",
      "DELETE SAVEGAME",
      "DELETE",
      "SLOT",
      "from",
      "to",
      "SELECT TRACK",
      "SELECT",
      "Welcome to",
      "km",
      "UNIT: MILES",
      "UNIT: KILOMETERS",
      "RACE",
      "MAP",
      "OPTIONS",
      "EXIT",
      "City",
      "Distance",
      "Time",
      "CONGRATULATIONS!   YOU GOT TO DESTINATION CITY!   Choose other map/track and try to play again.",
      "MAP",
      "RESET HI-SCORE",
      "YES",
      "NO",
      "Repairing the car...",
      "You will tow the car to",
      "Police chase!",
      "Speed limit",
      "mph",
      "km/h",
      "End of speed limit",
      "Service station",
      "Police arrest",
      "sec.",
      "# - HELP",
      "LOW FUEL!",
      "CRITICAL DAMAGE!"
   };


   // credits
   final static String[] credits = {
      "programming",
      "Tom Reed",
      "graphics",
      "Ann Moss",
      "music",
      "Ray Hall"
   };


   // help text
   final static String helpText =
      "Controls during a race:" +

      "~~" + "LEFT or KEY 4~" +
      " - steer left" +
      "~~" + "RIGHT or KEY 6~" +
      " - steer right" +
      "~~" + "UP or KEY 2~" +
      " - speed up" +
      "~~" + "DOWN or KEY 8~" +
      " - speed down" +
      "~~" + "FIRE or KEY 5~" +
      " - brake" +
      "~~" + "Asterisk (*)~" +
      " - windscreen wiper" +
      "~~" + "RSOFT~" +
      " - pause menu" +

      "~~" + "~Controls on a map:" +

      "~~" + "KEY 0~" +
      " - show/hide names of the cities" +
      "~~" + "KEYS 1 and 3~" +
      " - scale the map" +
      "~~" + "KEYS 7 and 9~" +
      " - rotate the map" +
      "~~" + "KEYS 2, 4, 6, 8~" +
      " - move the map" +
      "~~" + "KEYS 5~" +
      " - select a road" +
      "~~" + "Asterisk (*)~" +
      " - reset transformation" +
      "~~" + "Pound (#)~" +
      " - help" +

      "~~" + "~Game rules:" +

     "~~" + "The goal of the game is to get to destignation city in shortest time." +
     "~~" + "Choose the map and than a road by chooseing a city you start from and destignation one. " +
     "Just before each part of whole trip choose the road you want to go. " +
     "Try to choose the shortest distance possible to reach the final destignation quicker." +
     "~~" + "Stop at garages when driving to get some fuel and fix all the damages. " +
     "In case you ran out of fuel you'd have to push your car to closest petrol station." +
     "~~" + "Turn on wipers when raining or snowing. It makes visibility much more cleaner." +
     "~~" + "Keep your eye on traffic around you; both, in front and behind you. " +
     "Using the mirror helps to make any manuver." +
     "~~" + "Slow down on all the speed limits. In case you don't do this and a police goes after you (shoud be able to see it in the rearview mirror) " +
    "might try to escape them." +

      "~~" + "Developed by" +
      "~" + "BLUEPOINT" +
      "~" + "dev@bluepoint.example" +
      "~" + "www.bluepoint.example" +
      "~~" + "~Credits:" +
      "~~" + credits[0] +                    //0
      "~" + credits[1] +                     //1
      "~" + "~" + credits[2] +               //2
      "~" + credits[3] +                     //3
      "~" + "~" + credits[4] +               //4
      "~" + credits[5] +                     //5
      "~" + "~~" + labels[25] +              //25
      " v" + "1.0.0" + "~" +
      "(C) 2006-2007 BLUEPOINT";


   // city names
   final static String cityNames[] = {

      // UK
      "Alnwick", "Carlisle", "Durham", "Northallerton", "Kendal", "York", "Preston", "Liverpool",
	  "Sheffield", "Lincoln", "Boston", "Derby", "Stafford", "Norwich", "Peterborough", "Birmingham", "Coventry",
      "Cambridge", "Gloucester", "Oxford", "London", "Bristol", "Guildford", "Dover", "Salisbury", "Bideford",
      "Taunton", "Southampton", "Dorchester", "Plymouth",

      // China
      "Hailar", "Harbin", "Karamay", "Urumqi", "Shenyang", "Kashi", "Hohhot", "Beijing",
      "Yumen", "Yinchuan", "Taiyuan", "Golmud", "Lanzhou", "Shiquanhe", "Nanjing", "Chengdu", "Lhasa",
      "Nanchang", "Changsha", "Guiyang", "Kunming", "Guangzhou",

      // USA
      "Seattle", "Bismarck", "Bozeman", "Minneapolis", "New York", "Chicago", "Winnemucca", "Omaha",
      "Salt Lake City", "Washington", "Indianapolis", "San Francisco", "Charleston", "Denver", "Kansas City",
      "Las Vegas", "Memphis", "Myrtle Beach", "Oklahoma City", "Albuquerque", "Los Angeles", "Atlanta",
      "Phoenix", "Hattiesburg", "Jacksonville", "San Antonio", "Miami",
   };


   // ~~~~~~~~~~~~~~~~~~~~ MAPS ~~~~~~~~~~~~~~~~~~~~

   final static short mapCoords[] = {
      0,52,      0,30,        52,33,         30,22 ,      			 85,44,        52,27,
   }
   /**
    * Closes mapCoords, which holds twelve shorts written as six pairs by their spacing; as an
    * interface field it is implicitly public, static and final, and the trailing comma inside the
    * braces adds no element.
    */
   ;


   /**
    * routeData holds six shorts written as three two-value lines, so the third line's values sit
    * at indices 4 and 5.
    */
   final static short routeData[] =
   {
      58, 1,
      134, 4,
      116, 3,
    }
   /**
    * The lone semicolon ends the declaration; Java ignores the line break before it.
    */
   ;


   // route links
   final static byte routeLinks[][][] =
   {
      {
         {0,29},
         {23,1},
         {25,13},
         {28,2},
      }
      ,
      {
         {13,0},
         {21,2},
         {0,20},
         {1,5},
      }
      ,
      {
         {0,26},
         {20,4},
         {17,11},
         {9,0},

     }
     ,
    }
    /**
     * routeLinks is a three-level byte array of three groups, each with four rows of two bytes, so
     * routeLinks[2][3] is {9,0}; the trailing commas after the last row and the last group create
     * no empty element, leaving lengths 3, 4 and 2.
     */
    ;


   // cities direct links
   final static byte cityLinks[][] = {

      {6,15,12,-1,-1},{5,14,11,-1,-1},{4,13,10,-1,-1},{3,9,-1,-1,-1},{2,8,-1,-1,-1},{1,7,13,14,15},

   }
   /**
    * cityLinks has six rows of exactly five bytes; where a row lists fewer values, its trailing
    * slots hold -1, as in row 3, {3,9,-1,-1,-1}, while the last row, {1,7,13,14,15}, fills all
    * five.
    */
   ;

}
