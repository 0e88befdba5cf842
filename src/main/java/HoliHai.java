/*
 * A water-balloon throwing game for Nokia MIDP phones, with all game state held in public fields
 * of the MIDlet and shared by three full-screen canvases: Intro (loading, menu and info screens),
 * GameCanvas (the play field) and Gameover. A FieldMover task, scheduled every 60 ms in startApp,
 * calls GameCanvas.scroll while screen is 10 and Intro.scroll1 otherwise, and both end in a
 * repaint. Each paint both advances and draws its screen's state, so game speed follows the
 * repaint rate. Intro's paint for screen 10 switches the display to GameCanvas, GameCanvas calls
 * End to show Gameover, and both return to the menu by setting screen to 2. The best score is kept
 * as one record in a RecordStore, written by HighScore and read by HighScoreDisplayDB.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Owns the display, the three canvases and every game variable; the nested canvases keep only a
 * reference back to this object and read and write these fields directly.
 */
public class HoliHai extends MIDlet {


    Display display;
    Intro intro;
    GameCanvas obj;
    Gameover gameover;
    /**
     * Both the task and the timer created here are replaced in startApp before anything is
     * scheduled.
     */
    FieldMover mover = new FieldMover(this);
    Timer timer = new Timer();
    /**
     * From the code: tme is the remaining time in frames, shown divided by 12; cx/cy and cx1/cy1
     * are the left and right lane car positions; c/c1 their car image index, where 3 is the police
     * van; sp/sp1 their extra speed; hit counts the frames of a balloon throw and is 0 when none
     * is in flight; chit/ch and chit1/ch1 run a car hit sequence; r, l, u and d are the aim
     * direction flags; objcnt counts scored hits towards the next level.
     */
    public int tme, gamePaint,yx, yy,  cx, cx1, cy, cy1,  c, c1, sp, sp1, mm, hit, b, b1, r, l, u, d, tarx, tary, p, xx,lev, chit, ch, chit1, ch1, pol, levcnt, mnd, cd, pv, pv1,objcnt;
    /**
     * Toggled by the right soft key and set by scroll when the game canvas is hidden; while true,
     * paint draws only the pause banner and changes no state.
     */
    public boolean checkPause;
    /**
     * Flips on every game frame, so pedestrians alternate between a plain frame and a vertically
     * flipped frame.
     */
    public boolean mn = false;
    public Image car[] = new Image[4];
    public Image man[] = new Image[12];
    /**
     * Indexed by balloon colour and then by flight stage 0 to 2.
     */
    public Image bal[][] = new Image[3][3];
    /**
     * The pedestrian arrays have six slots, but the paint loops move, draw and test only slots 0
     * to 3.
     */
    public int mx[] = new int[6];
    public int my[] = new int[6];
    public int m[] = new int[6];
    public int mh[] = new int[6];
    public int ms[] = new int[6];
    public int md[] = new int[6];
    public int bx[] = new int[3];
    public int by[] = new int[3];
    /**
     * Splash marks left by missed throws, at most 150 per game; pp holds each mark's age in
     * frames.
     */
    public int px[] = new int[150];
    public int py[] = new int[150];
    public int pp[] = new int[150];
    public Image tree, user1, user2, tar, tar1, wmark, wsplash,hand1,hand2,time,dog,pvan;
    Random rnd, rnd1, rnd2, rnd3, rnd4,rnd5, brnd;
    /**
     * All four sounds are read through this one buffer in turn, each copying out only the bytes
     * read, so a tone file is cut to what a single read of up to 200 bytes returns.
     */
    byte[] soundBuffer = new byte[200];
    /**
     * Field initializers run in textual order before the constructor body, so soundBuffer must
     * stay declared above these lines or it would still be null when loadSound runs.
     */
    Sound intros = loadSound(this, "/intro.ott", soundBuffer);
    Sound hitsnd = loadSound(this, "/hit.ott", soundBuffer);
    Sound miss = loadSound(this, "/miss.ott", soundBuffer);
    Sound over = loadSound(this, "/over.ott",soundBuffer);
    public Image bullet, imgmenu, loading, joy, imggameover, imgintro,imgbg,boy,cop,patch1,patch2;
    /**
     * screen picks the active view: 0 loading, 1 intro, 2 menu, 3 to 6 info screens, 7 exit, 10
     * playing and 15 game over. sound is 0 for on. menuNo runs 1 to 7. gameend is 1 from a game
     * over until the next new game.
     */
    int screen, count, introStep, selectx, selecty, selectno, up, down, right, left, fire, sound = 0, w, h, introcnt, game, menuNo, xy, gameend, score;
    static final String DBNAME = "HoliHai60";
    /**
     * highscorecheck lets Gameover write the record only once per game; PlayAgain sets it back to
     * true.
     */
    public boolean highscorecheck = true, highscoretext = false;

    /**
     * Intro is built first and GameCanvas second; the GameCanvas constructor sets w and h from its
     * own size before calling PlayAgain, which lays out positions from them.
     */
    public HoliHai() {
        intro = new Intro(this);
        obj = new GameCanvas(this);
        display = Display.getDisplay(this);
    }

    /* Reset method for resetting all things */
    public void PlayAgain()
    {

        // Restores every per-game value; callers must have set w and h first, since lane,
        // crosshair and pedestrian positions are computed from them.
        highscorecheck = true;
        highscoretext= false;
        ch=0;
        ch1 = 0;
        objcnt = 0;
        pol = 0;
        hit = 0;
        // Respawn gaps for cars and pedestrians; each level-up shrinks both by 10, so vehicles and
        // walkers reappear sooner.
        cd = 100;
        mnd = 50;
        levcnt = 0;
        score = 0;
        p = 0;
        r = 0;
        l = 0;
        u = 0;
        d = 0;
        yx = 0;
        // Baseline for drawbg's road markings; with a 208-pixel-high screen it is 148, so the
        // slabs sit at 148 and 28 and the dashes at 88.
        yy = h-60;
        cy = 50;
        cy1 = 100;
        // Both cars start fully off screen, the left lane 100 pixels before x 0 and the right lane
        // 100 pixels beyond the right edge.
        cx = -cd;
        cx1 = w + cd;
        lev = 1;
        // 720 frames show as 60 on the clock.
        tme = 720;
        tarx = w / 2;
        tary = h / 2;
        rnd = new Random();
        // Math.abs of nextInt() % 3 gives 0 to 2, so the first cars of a game are never the police
        // van (index 3).
        c = Math.abs(rnd.nextInt() % 3);
        // Extra speed of 0 or 1 on top of the base step of 2 pixels per frame.
        sp = Math.abs(rnd.nextInt() % 2);
        rnd1 = new Random();
        c1 = Math.abs(rnd1.nextInt() % 3);
        sp1 = Math.abs(rnd1.nextInt() % 2);
        rnd2 = new Random();
        // Walkers 0 and 1 take an image from 0 to 5 and start off the left edge; walkers 2 and 3
        // take one from 6 to 11 and start off the right edge. A hit later moves an index by 6 into
        // the other set when the walker turns.
        m[0] = Math.abs(rnd2.nextInt() % 6);
        m[1] = Math.abs(rnd2.nextInt() % 6);
        m[2] = Math.abs(rnd2.nextInt() % 6)+6;
        m[3] = Math.abs(rnd2.nextInt() % 6)+6;
        mx[0] = - 10;
        mx[1] = - 25;
        mx[2] = w + 30;
        mx[3] = w + 45;
        my[0] = 8;
        my[1] = 130;
        my[2] = 30;
        my[3] = 155;
        // Clears the splash marks; p is also reset above, so no old marks are drawn.
        for (int i = 0; i < px.length; i++) {
            px[i] = 0;
            py[i] = 0;
            pp[i] = 0;
        }
        for (int i = 0; i < mh.length; i++) {
            mh[i] = 0;
            ms[i] = 0;
            md[i] = 0;
        }
    }

    /* Final Screen */
    public void End(){
        // Each call builds a new Gameover, whose constructor changes the screen state and plays
        // the game-over sound.
        gameover = new Gameover(this);
        display.setCurrent(gameover);
    }

    /* Drawing Background */
    public void drawbg(Graphics g)
    {
        int i;
        // Paints the whole screen every frame; each game frame starts here, so nothing from the
        // last frame survives.
        g.setColor(119, 139, 157);
        g.fillRect(0, 0, w, h);
        g.drawImage(tree, 10, 160, Graphics.TOP|Graphics.LEFT);
        g.setColor(130, 51, 40);
        g.fillRect(0, h - 30, w, 27);
        g.setColor(146, 143, 141);//Gray road
        g.fillRect(0, 30, w, 120);
        g.setColor(98, 96, 94);//Dark road edge
        g.fillRect(0, 32, w, 4);
        //Yellow slab
        for (i = 0; i <= 22; i++) {
            if(i % 2 == 0)
                g.setColor(249, 223, 49);
            else
                g.setColor(0, 0, 0);
            g.fillRect(yx+8*i, yy, 8, 4);
            g.fillRect(yx+8*i, yy-120, 8, 4);
            g.setColor(204, 204, 204);
            g.fillRect(yx+9*i, yy-60, 5, 2);
            // Only for i up to 18: 19 stripes, 45 pixels wide, at y = 35, 41 and so on up to 143
            // on the road band.
            if (i <= 18) {
                g.fillRect(yx, 35 + 6 * i, 45,4);
            }
        }
        // These trees are drawn after the road so they overlap it; the first tree above was drawn
        // before the road.
        g.drawImage(tree, 0, 15, Graphics.TOP|Graphics.LEFT);
        g.drawImage(tree, w-10, -5, Graphics.TOP|Graphics.LEFT);
        g.drawImage(tree, w-20, 140, Graphics.TOP|Graphics.LEFT);

    }

    /* Converts a hex string to bytes */
    public static byte[] hexToBytes(String hex)
    {
      byte[] array = null;
      int pairs, counter, index;

      hex = hex.toUpperCase();

      array = new byte[hex.length() / 2];
      counter = 0; 
      index = 0;
      // Example: "1f" becomes "1F", so high is 16 * 1 = 16 and low is 'F' - 'A' + 10 = 15, giving
      // 31.
      for (pairs = hex.length() / 2; pairs > 0; --pairs) {
	int high, low;
	if ((hex.charAt(counter) >= '0') && (hex.charAt(counter) <= '9')) {
	  high = 16 * (hex.charAt(counter) - '0');
	} else {
	  high = 16 * (hex.charAt(counter) - 'A' + 10);
	}
	if ((hex.charAt(counter + 1) >= '0') && (hex.charAt(counter + 1) <= '9')) {
	  low = hex.charAt(counter + 1) - '0';
	} else {
	  low = hex.charAt(counter + 1) - 'A' + 10;
	}
	// Values above 127 wrap when cast, so "FF" (255) is stored as -1.
	array[index] = (byte)(high + low);
	counter += 2;
	index += 1;
      }
      return array;
 	}

	/* Load Sound */
	public static Sound loadSound(MIDlet midlet, String s,byte[] soundBuffer) {
		try {
			DataInputStream dataInputstream = new DataInputStream(midlet.getClass().getResourceAsStream(s));
	    // A single read can return fewer bytes than the file holds; an empty file returns -1, the
	    // array allocation below then throws, and the catch returns null.
	    int length = dataInputstream.read(soundBuffer);

	    byte[] data = new byte[length];
	    System.arraycopy(soundBuffer, 0, data, 0, data.length);
	    Sound snd = new Sound(data,Sound.FORMAT_TONE);
	    
	    // The stream is closed only on the success path.
	    dataInputstream.close();
	    return snd;
		} catch (Exception exception) {
			exception.printStackTrace();
			 return null;

		}

	}


    /* Method to store HighSCore to DataBase, in two bytes */
    public boolean HighScore(int score)
    {
        // Replaces the stored best with the given value, which callers pass in tens of points.
        RecordStore rs = null;
        byte[] dd = null;
        try
        {

            rs = RecordStore.openRecordStore(DBNAME, true);

            try
            {

                dd = rs.getRecord(1);
            }
            catch (InvalidRecordIDException e)
            {
                dd = new byte[1];
                dd[0] = 0;

            }

            // Deleting and recreating the store makes the new record get ID 1 again, which is the
            // ID HighScoreDisplayDB reads; adding to the old store would give it the next ID.
            rs.closeRecordStore();
            rs = null;
            // Then clear all values
            RecordStore.deleteRecordStore(DBNAME);
            rs = RecordStore.openRecordStore(DBNAME, true);
            byte[] bytes = new byte[ 2 ];
            // Big-endian split: 1234 gives bytes 4 and 210 (stored as -46), and reading back (4 <<
            // 8) | (-46 & 0xff) gives 1024 + 210 = 1234. Values from 0 to 32767 round-trip; higher
            // ones come back changed.
            bytes[0] =(byte)(score >> 8);
            bytes[1] =(byte)score;
            rs.addRecord(bytes, 0, bytes.length);
            rs.closeRecordStore();

        }
        catch (RecordStoreException rse)
        {
        }
        // Store errors are swallowed, so any return from here is true whether or not the write
        // happened.
        return true;


    }

    /* Method to retrieve HighScore from datastore: two bytes, or one byte in an older record */
    public int HighScoreDisplayDB()
    {

        RecordStore rs = null;
        byte[] dd = null;
        dd = new byte[1];

        try
        {
            // Passing true creates an empty store on first use, so a new install reaches the
            // InvalidRecordIDException branch and returns 0.
            rs = RecordStore.openRecordStore(DBNAME, true);

            try
            {

                dd = rs.getRecord(1);

                rs.closeRecordStore();
                rs = null;

                // A one-byte record is read as a signed byte; a two-byte record is rebuilt as
                // shown in HighScore.
                return dd.length == 1 ? dd[0] : (dd[0] << 8) | (dd[1] & 0xff);

            }

            catch (InvalidRecordIDException e)
            {
                dd = new byte[1];
                dd[0] = 0;

                rs.closeRecordStore();
                rs = null;
                return 0;

            }



        }
        catch (RecordStoreException rse)
        {
            return 0;
        }

    }

    /* Loads images and starts the timer */
    public void startApp() {
        // All images load in one try block, so one failed load leaves that image and every later
        // one null.
        try {
            //Loading image
            loading = Image.createImage("/loading.gif");
            joy = Image.createImage("/joystick.png");
            imgintro = Image.createImage("/intro.gif");
            imgmenu = Image.createImage("/menu.gif");
            bullet = Image.createImage("/bullet.gif");
            imggameover = Image.createImage("/gameover.gif");
            boy = Image.createImage("/boy.gif");
            cop = Image.createImage("/cop.gif");
            patch1 = Image.createImage("/patch1.gif");
            patch2 = Image.createImage("/patch2.gif");

            //Loading Images
            tree = Image.createImage("/tree.gif");
            car[0] = Image.createImage("/yellowcar.gif");
            car[1] = Image.createImage("/redcar.gif");
            car[2] = Image.createImage("/van.gif");
            car[3] = Image.createImage("/policevan1.gif");
            pvan = Image.createImage("/policevan2.gif");
            man[0] = Image.createImage("/man1.gif");
            man[1] = Image.createImage("/man2.gif");
            man[2] = Image.createImage("/woman1.gif");
            man[3] = Image.createImage("/woman2.gif");
            man[4] = Image.createImage("/oldman.gif");
            man[5] = Image.createImage("/kid.gif");
            man[6] = Image.createImage("/man11.gif");
            man[7] = Image.createImage("/man22.gif");
            man[8] = Image.createImage("/woman11.gif");
            man[9] = Image.createImage("/woman22.gif");
            man[10] = Image.createImage("/oldman1.gif");
            man[11] = Image.createImage("/kid2.gif");
            dog =  Image.createImage("/dog.gif");
            bal[0][0] = Image.createImage("/green1.gif");
            bal[0][1] = Image.createImage("/green2.gif");
            bal[0][2] = Image.createImage("/green3.gif");
            bal[1][0] = Image.createImage("/blue1.gif");
            bal[1][1] = Image.createImage("/blue2.gif");
            bal[1][2] = Image.createImage("/blue3.gif");
            bal[2][0] = Image.createImage("/yellow1.gif");
            bal[2][1] = Image.createImage("/yellow2.gif");
            bal[2][2] = Image.createImage("/yellow3.gif");
            tar = Image.createImage("/target.gif");
            tar1 = Image.createImage("/target1.gif");
            user1 = Image.createImage("/user1.gif");
            user2 = Image.createImage("/user2.gif");
            hand1 = Image.createImage("/hand1.gif");
            hand2 = Image.createImage("/hand2.gif");
            time =  Image.createImage("/time.png");
            wmark = Image.createImage("/wmark.gif");
            wsplash = Image.createImage("/wsplash.gif");
        }
        catch (Exception error) {
        }
        // screen 0 starts the loading bar; selecty 65 puts the menu bullet on the first entry.
        screen = 0;
        count = 0;
        up = 0;
        down = 0;
        fire = 0;
        sound = 0;
        selectx = 0;
        selecty = 65;
        selectno = 1;
        menuNo = 1;
        // A TimerTask can be scheduled only once, so a new task and a new Timer are made each
        // time, and the old timer is cancelled so two tasks never drive the screens together.
        mover = new FieldMover(this);
        timer.cancel();
        timer = new Timer();
        timer.schedule(mover, 0, 60);
        // Intro becomes visible; from now on each 60 ms tick reaches it through scroll1.
        display.setCurrent(intro);
        intros.setGain(100);
        hitsnd.setGain(100);
        miss.setGain(100);
        over.setGain(100);


    }

    public void pauseApp() {
    }

    /**
     * Stopping the timer ends the ticks, so no more repaints are requested.
     */
    public void destroyApp(boolean unconditional) {
        timer.cancel();
    }

    /* Main game screen */
    public static class GameCanvas extends FullCanvas {

        private final HoliHai outer;

        /**
         * Runs once, from the HoliHai constructor; the canvas size becomes w and h for the whole
         * game.
         */
        public GameCanvas(HoliHai holiHai) {
            outer = holiHai;
            outer.highscorecheck = true;
            outer.highscoretext = false;
            outer.w = getWidth();
            outer.h = getHeight();
            outer.PlayAgain();
        }

        /**
         * Step order matters: movement and hit tests use the hit value from before this frame's
         * increment further down.
         */
        public void paint(Graphics graphics) {
            if(!outer.checkPause) {
                // Marks a game as in progress, so the menu's first entry reads "Continue2play".
                outer.game = 1;
                int i, j, k;

                DirectGraphics dg = DirectUtils.getDirectGraphics(graphics);

                outer.drawbg(graphics);
                // Every mark ages one frame per step and is drawn only while its age is under 70;
                // p is not reduced during a game, so old marks stay in the arrays and keep
                // counting.
                for (i = 0; i < outer.p; i++) {
                    if (outer.pp[i] < 70) {
                        graphics.drawImage(outer.wmark, outer.px[i], outer.py[i], Graphics.LEFT | Graphics.TOP);
                    }
                    outer.pp[i]++;
                }
                // Caught: from the fourth frame of a throw, if either lane holds the police van
                // (index 3) more than 15 pixels inside the screen, pol records it for the Gameover
                // drawing and the game ends.
                if(outer.hit>3) {
                    if((outer.cx > 15 && outer.cx < outer.w-15 && outer.c == 3) || (outer.cx1 > 15 && outer.cx1 < outer.w-15 && outer.c1 == 3)) {
                        outer.pol = 1;
                        outer.End();
                    }
                }



                    // The left lane moves right by its extra speed plus 2 pixels each frame.
                    outer.cx = outer.cx + outer.sp +2;
                // Off the right edge the car respawns cd + 50 pixels left of the screen (-150 at
                // level 1, -140 at level 2); level 1 picks from 0 to 2 only, later levels can pick
                // the van, and sp becomes lev or lev + 1.
                if (outer.cx >= outer.w ) {
                    outer.cx = -outer.cd - 50;
                    outer.sp = 0;
                    outer.rnd = new Random();
                    if (outer.lev == 1) {
                        outer.c = Math.abs(outer.rnd.nextInt() % 3);
                    } else {
                        outer.c = Math.abs(outer.rnd.nextInt() % 4);
                    }
                    outer.sp = Math.abs(outer.rnd.nextInt() % 2) + outer.lev;
                }

                // Hit sequence: ch counts from 1 after a hit; at 3 the reward is given once, and
                // at 8 the car leaves at speed 5 + lev. A car at its base speed lev gives 20
                // points, a faster one 30; at level 2, sp 2 gives 20 and sp 3 gives 30, and so
                // does an already-hit car.
                if (outer.chit == 1) {
                    outer.ch = outer.ch + 1;
                    if (outer.ch == 3) {
                        if (outer.sp <= outer.lev) {
                            outer.score = outer.score + 20;
                            outer.tme=outer.tme+36;
                            outer.objcnt++;
                        } else if (outer.sp > outer.lev) {
                            outer.score = outer.score + 30;
                            outer.tme=outer.tme+36;
                            outer.objcnt++;
                        }

                    }
                    if (outer.ch >= 8) {
                        outer.sp = 5+outer.lev;
                        outer.ch = 0;
                        outer.chit = 0;
                    }
                }
                // The car is drawn only on even ch, so it blinks while ch runs from 1 to 7; it is
                // flipped horizontally so it faces its direction of travel.
                if (outer.ch % 2 == 0) {
                    if (outer.c == 3) {
                        // pv switches on each drawn frame, so the van alternates between its two
                        // images.
                        if (outer.pv == 0) {
                            dg.drawImage(outer.car[outer.c], outer.cx, outer.cy, Graphics.LEFT | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);
                            outer.pv = 1;
                        } else {
                            dg.drawImage(outer.pvan, outer.cx, outer.cy, Graphics.LEFT | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);
                            outer.pv = 0;
                        }
                    } else {
                        dg.drawImage(outer.car[outer.c], outer.cx, outer.cy, Graphics.LEFT | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);
                    }
                }

                // The right lane moves left and respawns only once the whole car is past x 0, at w
                // plus its width plus cd + 15.
                outer.cx1 = outer.cx1 - outer.sp1 -2;
                if (outer.cx1 < -outer.car[outer.c1].getWidth()) {
                    outer.cx1 = outer.w + outer.car[outer.c1].getWidth() + outer.cd + 15;
                    outer.sp1 = 0;
                    outer.rnd1 = new Random();
                    if (outer.lev == 1) {
                        outer.c1 = Math.abs(outer.rnd1.nextInt() % 3);
                    } else {
                        outer.c1 = Math.abs(outer.rnd1.nextInt() % 4);
                    }

                    outer.sp1 = Math.abs(outer.rnd1.nextInt() % 2) + outer.lev;
                }

                // Same hit sequence and rewards as the left lane, kept in ch1, chit1 and sp1.
                if (outer.chit1 == 1) {
                    outer.ch1 = outer.ch1 + 1;
                    if (outer.ch1 == 3) {
                        if (outer.sp1 <= outer.lev) {
                            outer.score = outer.score + 20;
                            outer.tme=outer.tme+36;
                            outer.objcnt++;
                        } else if (outer.sp1 > outer.lev) {
                            outer.score = outer.score + 30;
                            outer.tme=outer.tme+36;
                            outer.objcnt++;
                        }

                    }
                    if (outer.ch1 >= 8) {
                        outer.sp1 = 5+outer.lev;
                        outer.ch1 = 0;
                        outer.chit1 = 0;
                    }
                }

                // Drawn without flipping, since this lane travels right to left.
                if (outer.ch1 % 2 == 0) {
                    if (outer.c1 == 3) {
                        if (outer.pv1 == 0) {
                            graphics.drawImage(outer.car[outer.c1], outer.cx1, outer.cy1, Graphics.LEFT | Graphics.TOP);
                            outer.pv1 = 1;
                        } else {
                            graphics.drawImage(outer.pvan, outer.cx1, outer.cy1, Graphics.LEFT | Graphics.TOP);
                            outer.pv1 = 0;
                        }
                    } else {
                        graphics.drawImage(outer.car[outer.c1], outer.cx1, outer.cy1, Graphics.LEFT | Graphics.TOP);
                    }
                }

                // Hits are tested against the throw's target point, not the drawn balloon, and
                // only while hit is 9 to 11 before this frame's increment: the two splash frames
                // and the frame that ends the throw. If both lanes match, only the left one
                // counts.
                if (outer.hit > 8) {

                    // The box runs from 10 pixels before the car to 5 pixels short of its right
                    // edge, so a 30-pixel car at cx = 40 is hit for target x from 30 to 65.
                    if ((outer.bx[1] >= outer.cx - 10 && outer.bx[1] <= outer.cx + outer.car[outer.c].getWidth() - 5) && ((outer.by[1] >= outer.cy - 5) && (outer.by[1] <= outer.cy + outer.car[outer.c].getHeight() - 5))) {

                        outer.chit = 1;
                        outer.ch = 1;

                        if(outer.sound == 0) {
                            outer.hitsnd.stop();
                            outer.miss.stop();
                            outer.hitsnd.play(1);
                        }
                    } else if ((outer.bx[1] >= outer.cx1 - 10 && outer.bx[1] <= outer.cx1 + outer.car[outer.c1].getWidth() - 5) && ((outer.by[1] >= outer.cy1 - 5) && (outer.by[1] <= outer.cy1 + outer.car[outer.c1].getHeight() - 5))) {
                        outer.chit1 = 1;
                        outer.ch1 = 1;
                        if(outer.sound == 0) {
                            outer.hitsnd.stop();
                            outer.miss.stop();
                            outer.hitsnd.play(1);
                        }
                    }
                }

                // Walker 0 turns back left after a hit only from level 2 on; md counts frames
                // since the hit, and at 2 the image moves into the second set.
                if (outer.md[0] >= 1 && outer.lev >= 2) {
                    outer.md[0] = outer.md[0] + 1;
                    if(outer.md[0] == 2)
                        outer.m[0] = outer.m[0]+6;
                    // At levels 2 and up the step is ms + lev - 1, so an unhit walker moves 1
                    // pixel per frame at both level 1 and level 2.
                    outer.mx[0] = outer.mx[0] - outer.ms[0] - outer.lev + 1;
                    // After walking off the left edge it is parked past the right edge with md 0;
                    // the next frame takes the else branch, which moves it back to the left side
                    // with a new image from 0 to 5.
                    if (outer.mx[0] < -outer.man[outer.m[0]].getWidth()) {
                        outer.mx[0] = outer.w + outer.man[outer.m[0]].getWidth() + outer.mnd;
                        outer.ms[0] = 0;
                        outer.md[0] = 0;
                        outer.m[0] = 0;
                        outer.rnd2 = new Random();
                        outer.m[0] = Math.abs(outer.rnd2.nextInt() % 6);
                    }
                } else {

                    // Moving right at ms + lev at level 1 and ms + lev - 1 from level 2; past the
                    // right edge it respawns mnd + 10 pixels beyond its width left of the screen.
                    if(outer.lev>=2)
                        outer.mx[0] = outer.mx[0] + outer.ms[0] + outer.lev -1;
                    else
                        outer.mx[0] = outer.mx[0] + outer.ms[0] + outer.lev;
                        if (outer.mx[0] > outer.w + outer.man[outer.m[0]].getWidth()) {
                        outer.mx[0] = -(outer.man[outer.m[0]].getWidth()) - outer.mnd - 10;
                        outer.ms[0] = 0;
                        outer.md[0] = 0;
                        outer.m[0] = 0;
                        outer.rnd2 = new Random();
                        outer.m[0] = Math.abs(outer.rnd2.nextInt() % 6);
                    }
                }

                // Walker 1 moves only from level 3 on; before that it stays where PlayAgain left
                // it, off screen at x -25.
                if (outer.lev >= 3) {

                    if (outer.md[1] >= 1) {
                        outer.md[1] = outer.md[1] + 1;

                        if(outer.md[1] == 2)
                            outer.m[1] = outer.m[1]+6;
                        outer.mx[1] = outer.mx[1] - outer.ms[1] - outer.lev +1;

                        if (outer.mx[1] < -outer.man[outer.m[1]].getWidth()) {
                            outer.mx[1] = outer.w + outer.man[outer.m[1]].getWidth() + outer.mnd + 20;

                            outer.ms[1] = 0;
                            outer.md[1] = 0;
                            outer.m[1] = 0;

                            outer.rnd3 = new Random();
                            outer.m[1] = Math.abs(outer.rnd3.nextInt() % 6);


                        }
                    } else {

                        if(outer.lev>=2)
                            outer.mx[1] = outer.mx[1] + outer.ms[1] + outer.lev -1;
                        else
                            outer.mx[1] = outer.mx[1] + outer.ms[1] + outer.lev;
                        if (outer.mx[1] > outer.w + outer.man[outer.m[1]].getWidth()) {
                            outer.mx[1] = -(outer.man[outer.m[1]].getWidth()) - outer.mnd - 15;
                            outer.ms[1] = 0;
                            outer.md[1] = 0;
                            outer.m[1] = 0;
                            outer.rnd3 = new Random();
                            outer.m[1] = Math.abs(outer.rnd3.nextInt() % 6);

                        }
                    }
                }

                // Walker 2 moves only from level 2 on, walking left at ms + lev; after a hit it
                // turns right, its image moving back into the first set.
                if (outer.lev >= 2) {

                    if (outer.md[2] >= 1) {
                        outer.md[2] = outer.md[2] + 1;
                        if(outer.md[2] == 2)
                            outer.m[2] = outer.m[2]-6;

                        outer.mx[2] = outer.mx[2] + outer.ms[2] + outer.lev;
                        if (outer.mx[2] > outer.w + outer.man[outer.m[2]].getWidth()) {
                            outer.mx[2] = -outer.mnd-25;
                            outer.ms[2] = 0;
                            outer.md[2] = 0;
                            outer.m[2] = 0;
                            outer.rnd4 = new Random();
                            outer.m[2] = Math.abs(outer.rnd4.nextInt() % 6)+6;

                        }
                    } else {

                        outer.mx[2] = outer.mx[2] - outer.ms[2] - outer.lev;
                        if (outer.mx[2] < -outer.man[outer.m[2]].getWidth()) {
                            outer.mx[2] = outer.w + outer.man[outer.m[2]].getWidth() + outer.mnd + 20;

                            outer.ms[2] = 0;
                            outer.md[2] = 0;
                            outer.m[2] = 0;
                            outer.rnd4 = new Random();
                            outer.m[2] = Math.abs(outer.rnd4.nextInt() % 6)+6;


                        }
                    }
                }

                // Walker 3 walks left at every level but turns right after a hit only from level 2
                // on.
                if (outer.md[3] >= 1 && outer.lev >= 2) {

                    outer.md[3] = outer.md[3] + 1;

                    if(outer.md[3] == 2)
                        outer.m[3] = outer.m[3]-6;

                    outer.mx[3] = (outer.mx[3] + outer.ms[3] + outer.lev -1);
                    if (outer.mx[3] > outer.w + outer.man[outer.m[3]].getWidth()) {
                        outer.mx[3] = -outer.mnd-25;
                        outer.ms[3] = 0;
                        outer.md[3] = 0;
                        outer.m[3] = 0;
                        outer.rnd5 = new Random();
                        outer.m[3] = Math.abs(outer.rnd5.nextInt() % 6)+6;

                    }
                } else {

                    if(outer.lev>=2)
                        outer.mx[3] = (outer.mx[3] - outer.ms[3] - outer.lev + 1);
                    else
                        outer.mx[3] = (outer.mx[3] - outer.ms[3] - outer.lev);
                    if (outer.mx[3] < -outer.man[outer.m[3]].getWidth()) {
                        outer.mx[3] = outer.w + outer.man[outer.m[3]].getWidth() + outer.mnd + 5;
                        outer.ms[3] = 0;
                        outer.md[3] = 0;
                        outer.rnd5 = new Random();
                        outer.m[3] = Math.abs(outer.rnd5.nextInt() % 6)+6;


                    }
                }



                // Alternate frames: plain and flipped pedestrians
                if (outer.mn) {
                    // Plain frame: unhit walkers are drawn, while hit walkers are skipped and
                    // advance their hit counter, so they blink and their sequence runs on these
                    // frames only, about 14 frames for counts 1 to 8.
                    for (i = 0; i < 4; i++) {

                        if (outer.mh[i] == 0) {

                            graphics.drawImage(outer.man[outer.m[i]], outer.mx[i], outer.my[i], Graphics.LEFT | Graphics.TOP);
                                // Images 2 and 4 get a dog drawn 10 pixels above the walker; their
                                // second-set images 8 and 10 get it flipped.
                                if((outer.m[i]==2 || outer.m[i]==4))
                                    graphics.drawImage(outer.dog, outer.mx[i], outer.my[i]-10, Graphics.LEFT | Graphics.TOP);
                                else if(outer.m[i]==8 || outer.m[i]==10)
                                    dg.drawImage(outer.dog, outer.mx[i], outer.my[i]-10, Graphics.LEFT | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);

                        } else {
                            // At count 3 the reward is given once: 10 points for a walker at ms 0,
                            // else 20, plus 60 frames of time either way. At 8 ms becomes 2, so
                            // the walker speeds up and is worth 20 when hit again.
                            outer.mh[i] = outer.mh[i] + 1;
                            if (outer.mh[i] == 3) {
                                if (outer.ms[i] == 0) {
                                    outer.score = outer.score + 10;
                                    outer.tme=outer.tme+60;
                                    outer.objcnt++;
                                } else {
                                    outer.score = outer.score + 20;
                                    outer.tme=outer.tme+60;
                                    outer.objcnt++;
                                }
                            }
                            if (outer.mh[i] >= 8) {
                                outer.mh[i] = 0;
                                outer.ms[i] = 2;
                            }
                        }
                        outer.mn = false;
                    }

                } else {


                    // Flipped frame: all four walkers are drawn, hit ones too, flipped vertically,
                    // and no hit counter advances.
                    for (k = 0; k < 4; k++) {
                        dg.drawImage(outer.man[outer.m[k]], outer.mx[k], outer.my[k], Graphics.LEFT | Graphics.TOP, DirectGraphics.FLIP_VERTICAL);
                        if((outer.m[k]==2 || outer.m[k]==4))
                            graphics.drawImage(outer.dog, outer.mx[k], outer.my[k]-10, Graphics.LEFT | Graphics.TOP);
                        else if(outer.m[k]==8 || outer.m[k]==10)
                            dg.drawImage(outer.dog, outer.mx[k], outer.my[k]-10, Graphics.LEFT | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);
                        outer.mn = true;
                    }
                }

                // Only unhit walkers can be struck, inside a box from 10 pixels before to 15
                // pixels after the walker's top-left point; md is set to 1 only if it was 0, which
                // starts the turn shown above.
                for (j = 0; j < 4; j++) {
                    if (outer.hit > 8) {
                        if ((outer.mh[j] == 0) && (outer.bx[1] >= outer.mx[j] - 10 && outer.bx[1] <= outer.mx[j] + 15) && (outer.by[1] >= outer.my[j] - 10 && outer.by[1] <= outer.my[j] + 15)) {
                            outer.mh[j] = 1;
                            if (outer.md[j] == 0) {
                                outer.md[j] = 1;
                            }
                            if(outer.sound == 0) {
                                outer.hitsnd.stop();
                                outer.miss.stop();
                                outer.hitsnd.play(1);
                            }
                        }
                    }
                }

                // Only one direction moves per frame, in the order right, left, up, down, by 4
                // pixels each; x stays between 0 and w minus the crosshair width, and y between 0
                // and 25 pixels above the bottom less the crosshair height.
                if (outer.r == 1) {
                    outer.tarx = outer.tarx + 4;
                    if (outer.tarx > outer.w-outer.tar.getWidth())
                        outer.tarx = outer.w-outer.tar.getWidth();
                }
                else if (outer.l == 1) {
                    outer.tarx = outer.tarx - 4;
                    if (outer.tarx < 0)
                        outer.tarx = 0;
                }
                else if (outer.u == 1) {
                    outer.tary = outer.tary - 4;
                    if (outer.tary < 0)
                        outer.tary = 0;
                }
                else if (outer.d == 1) {
                    outer.tary = outer.tary + 4;
                    if (outer.tary > outer.h-outer.tar.getHeight()-25)
                        outer.tary = outer.h-outer.tar.getHeight()-25;
                }

                if(outer.c==3 || outer.c1==3) {
                    // tar is shown while a police van is in either lane, tar1 otherwise.
                    graphics.drawImage(outer.tar, outer.tarx, outer.tary, Graphics.HCENTER|Graphics.TOP);
                }  else {
                    graphics.drawImage(outer.tar1, outer.tarx, outer.tary, Graphics.HCENTER|Graphics.TOP);
                }

                // The balloon is drawn 5 pixels left of its point while left of w/2 + 25 and 5
                // pixels right of it otherwise.
                if (outer.bx[0] < (outer.w / 2) + 25)
                    outer.xx = -5;
                else
                    outer.xx = 5;

                // Each frame the balloon covers a fifth of the remaining distance, using integer
                // division: from 117 towards 57 it goes to 105, then 96, then 89, slowing as it
                // nears the target.
                if (outer.hit > 0) {
                    outer.hit++;
                    outer.bx[0] = outer.bx[0] + (outer.bx[1]-outer.bx[0])/5;
                    outer.by[0] = outer.by[0] + (outer.by[1]-outer.by[0])/5;

                }

                // hit has already been incremented, so stage 0 shows for one frame (2), stage 1
                // for four (3 to 6), stage 2 for three (7 to 9) and the splash for two (10, 11);
                // at 12 the throw ends.
                if (outer.hit > 0 && outer.hit < 3) {
                    graphics.drawImage(outer.bal[outer.b][0], outer.bx[0] + outer.xx, outer.by[0], Graphics.LEFT | Graphics.TOP);
                }
                else if (outer.hit >= 3 && outer.hit <= 6) {
                    graphics.drawImage(outer.bal[outer.b][1], outer.bx[0] + outer.xx, outer.by[0], Graphics.LEFT | Graphics.TOP);

                }
                else if (outer.hit > 6 && outer.hit <= 9) {
                    graphics.drawImage(outer.bal[outer.b][2], outer.bx[0] + outer.xx, outer.by[0], Graphics.LEFT | Graphics.TOP);
                }
                else if (outer.hit > 9  && outer.hit <= 11) {
                    graphics.drawImage(outer.wsplash, outer.bx[0] + outer.xx, outer.by[0], Graphics.LEFT | Graphics.TOP);
                } else if (outer.hit > 11) {
                    outer.hit = 0;
                    // A throw counts as a miss only if no car or walker is in a hit sequence at
                    // that moment; a miss plays the miss sound and leaves a splash mark at the
                    // balloon's last point while there is room among the 150 slots.
                    if (outer.chit == 0 && outer.chit1 == 0 && outer.mh[0] == 0 && outer.mh[1] == 0 && outer.mh[2] == 0 && outer.mh[3] == 0) {
                        if(outer.sound == 0) {
                            outer.hitsnd.stop();
                            outer.miss.stop();
                            outer.miss.play(1);
                        }
                        if (outer.p < outer.px.length) {
                            outer.px[outer.p] = outer.bx[0] + outer.xx;
                            outer.py[outer.p] = outer.by[0];
                            outer.p++;
                        }
                    }
                }

                // Bottom strip behind the score and clock, drawn over everything above it.
                graphics.setColor(130, 51, 40);
                graphics.fillRect(0, outer.h-15, outer.w, 27);

                // The throwing pose shows only on the first frame of a throw, when hit has just
                // become 2.
                if(outer.hit == 2) {
                    graphics.drawImage(outer.user2, 25, 110, Graphics.LEFT | Graphics.TOP);
                } else {
                    graphics.drawImage(outer.user1, 25, 135, Graphics.LEFT | Graphics.TOP);
                    graphics.drawImage(outer.hand1, 105, 185, Graphics.LEFT | Graphics.TOP);
                }
                graphics.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL));
                graphics.setColor(255, 255, 255);
                graphics.drawImage(outer.time,outer.w-25,outer.h-12,Graphics.TOP|Graphics.RIGHT);
                graphics.drawString(":"+(outer.tme/12),outer.w-5,outer.h-12,Graphics.TOP|Graphics.RIGHT);
                graphics.drawString("Scr:"+outer.score, 2, outer.h-12, Graphics.TOP|Graphics.LEFT);
                // tme is shown as tme / 12 and drops once per painted frame after it is drawn. So
                // 720 shows 60, a car hit adds 36 (3 shown), a pedestrian hit adds 60 (5 shown)
                // and a level-up adds 360 (30 shown).
                outer.tme--;
                // Time running out ends the game from inside paint; the rest of this step still
                // runs.
                if(outer.tme <= 0)
                    outer.End();

                // objcnt counts hits over the whole game, so the levels are reached at 10, 25, 45,
                // 70 and 100 hits; reaching level 6 ends the game.
                if((outer.objcnt>=10 && outer.lev == 1) || (outer.objcnt>=25 && outer.lev == 2) || (outer.objcnt>=45 && outer.lev == 3) || (outer.objcnt>=70 && outer.lev == 4) || (outer.objcnt>=100 && outer.lev == 5)) {
                    outer.lev = outer.lev + 1;
                    if(outer.lev == 6)
                        outer.End();
                    outer.levcnt = 1;
                    outer.tme = outer.tme+360;
                    outer.cd = outer.cd - 10;
                    outer.mnd = outer.mnd - 10;
                }

                // The "Level" banner shows while levcnt climbs from 2 to 15, then levcnt goes back
                // to 0.
                if (outer.levcnt > 0) {
                    outer.levcnt = outer.levcnt + 1;
                    if (outer.levcnt > 15)
                        outer.levcnt = 0;
                    graphics.drawString("Level: "+outer.lev, outer.w/2, outer.h/2, Graphics.HCENTER|Graphics.TOP);
                }
                // gamePaint stops at 2, so scroll can tell that at least two game frames have been
                // painted.
                outer.gamePaint++;
                if(outer.gamePaint >= 2) {
                    outer.gamePaint = 2;
                }
            } else {
                // Paused: only a banner is drawn and no state moves.
                graphics.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM));
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, outer.h / 2 - 10, outer.w, 20);
                graphics.setColor(0, 0, 0);
                graphics.drawString("PAUSED", outer.w/2, outer.h/2 - 5, Graphics.HCENTER|Graphics.TOP);
            }

        }

        /**
         * Direction keys set one flag and clear the other three, so only the last direction
         * pressed counts.
         */
        public void keyPressed(int keyCode) {
            switch(getGameAction(keyCode)){
            case Canvas.RIGHT:
                if(!outer.checkPause) {
                    outer.r = 1;
                    outer.l = 0;
                    outer.u = 0;
                    outer.d = 0;
                }
                break;
            case Canvas.LEFT:
                if(!outer.checkPause) {
                    outer.r = 0;
                    outer.l = 1;
                    outer.u = 0;
                    outer.d = 0;
                }
                break;
            case Canvas.UP:
                if(!outer.checkPause) {
                    outer.r = 0;
                    outer.l = 0;
                    outer.u = 1;
                    outer.d = 0;
                }
                break;
            case Canvas.DOWN:
                if(!outer.checkPause) {
                    outer.r = 0;
                    outer.l = 0;
                    outer.u = 0;
                    outer.d = 1;
                }
                break;
            case Canvas.FIRE:
                // A throw starts only when none is in flight: it picks a colour from 0 to 2,
                // starts at the fixed hand point (117, 114) and fixes its target at the
                // crosshair's present position.
                if(!outer.checkPause && outer.hit == 0) {

                    outer.brnd = new Random();
                    outer.b = Math.abs(outer.brnd.nextInt() % 3);
                    outer.hit = 1;
                    outer.bx[0] = 117;
                    outer.by[0] = 114;
                    outer.bx[1] = outer.tarx;
                    outer.by[1] = outer.tary;
                }
                break;
            default:
                // The left soft key goes to the menu without resetting, so the first menu item
                // offers to continue.
                if(keyCode == FullCanvas.KEY_SOFTKEY1) {
                    if(!outer.checkPause) {
                        outer.gamePaint=0;
                        outer.screen = 2;
                        outer.menuNo = 1;
                        outer.display.setCurrent(outer.intro);
                    }
                }
                // Works whether or not the game is paused; repaint shows or clears the banner at
                // once.
                if(keyCode == FullCanvas.KEY_SOFTKEY2) {
                    outer.checkPause = !outer.checkPause;
                    repaint();
                }
            }
        }

        /**
         * Releasing any direction key clears all four flags, so the crosshair stops even if
         * another direction is still held.
         */
        public void keyReleased(int keyCode) {
            switch(getGameAction(keyCode)){
            case Canvas.RIGHT:
                if(!outer.checkPause) {
                    outer.r = 0;
                    outer.l = 0;
                    outer.u = 0;
                    outer.d = 0;
                }
                break;
            case Canvas.LEFT:
                if(!outer.checkPause) {
                    outer.r = 0;
                    outer.l = 0;
                    outer.u = 0;
                    outer.d = 0;
                }
                break;
            case Canvas.UP:
                if(!outer.checkPause) {
                    outer.r = 0;
                    outer.l = 0;
                    outer.u = 0;
                    outer.d = 0;
                }
                break;
            case Canvas.DOWN:
                if(!outer.checkPause) {
                    outer.r = 0;
                    outer.l = 0;
                    outer.u = 0;
                    outer.d = 0;
                }
                break;
            // Releasing fire does nothing; a throw runs to its end once started.
            case Canvas.FIRE:
                if(!outer.checkPause) {
                }
                break;
            default:
                break;
            }

        }

        /**
         * Called by every timer tick while screen is 10. Once two game frames have been painted, a
         * hidden canvas pauses the game instead of running more steps; gamePaint starts at 0 for
         * each entry, so the pause cannot trigger before the canvas has been painted at least
         * twice.
         */
        public void scroll() {
            if (!isShown() && outer.gamePaint == 2) {
                outer.checkPause = true;
            } else {
                repaint();
            }
        }

    }

    /* Final Screen */
    public static class Gameover extends FullCanvas {

        /**
         * Game-over screen; its constructor sets the shared state that ends the game round.
         */
        private final HoliHai outer;

        /**
         * screen 15 takes the timer off GameCanvas; gameend 1 makes the next play from the menu
         * start a new game, and game 0 makes the first entry read "Play Again".
         */
        public Gameover(HoliHai holiHai) {
            outer = holiHai;
            outer.screen = 15;
            outer.gamePaint = 0;
            outer.gameend = 1;
            outer.game = 0;
            // The game-over sound plays only when sound is on, after the other sounds are stopped.
            if(outer.sound == 0) {
                outer.hitsnd.stop();
                outer.miss.stop();
                outer.over.stop();
                outer.over.play(1);
            }
        }

        public void paint(Graphics g) {
            // highscorecheck limits the record write to the first paint. The comparison is with
            // the stored record, in tens of points.
            if(outer.highscorecheck && (outer.score/10 > outer.HighScoreDisplayDB())) {
		 // The record holds tens of points: a score of 1234 is stored as 123 and shown as 1230 on
		 // the Top Score screen.
		 outer.highscoretext  = outer.HighScore(outer.score/10);
		 outer.highscorecheck = false;
		}
            g.setColor(255, 238, 31);
            g.fillRect(0, 0, outer.w, outer.h);
            g.drawImage(outer.patch2, 128, 0, Graphics.LEFT | Graphics.TOP);
            g.drawImage(outer.patch1, 0, 50, Graphics.LEFT | Graphics.TOP);
            // When the player was caught, the policeman is drawn and the other images shift to fit
            // around it.
            if(outer.pol == 1) {
                g.drawImage(outer.cop, 22, 19, Graphics.LEFT | Graphics.TOP);
                g.drawImage(outer.imggameover, 12, 12, Graphics.LEFT | Graphics.TOP);
                g.drawImage(outer.boy, 0, 69, Graphics.LEFT | Graphics.TOP);
            } else {
                g.drawImage(outer.imggameover, outer.w/2, 12, Graphics.HCENTER|Graphics.TOP);
                g.drawImage(outer.boy, outer.w/2, 69, Graphics.HCENTER|Graphics.TOP);
            }
            g.setColor(0, 0, 0);
            g.fillRect(0, outer.h - 20, outer.w, 20);
            g.setColor(255, 255, 255);
            g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL));
	    g.drawString("You Scored: "+outer.score, outer.w/2, outer.h - 15, Graphics.HCENTER|Graphics.TOP);
        }

        /**
         * Fire or the left soft key goes back to the menu, where the timer again drives Intro.
         */
        public void keyPressed(int keyCode) {
            switch(getGameAction(keyCode)){
            case Canvas.FIRE:
                outer.screen = 2;
                outer.display.setCurrent(outer.intro);
                break;
            default:
                if(keyCode == FullCanvas.KEY_SOFTKEY1) {
                    outer.screen = 2;
                    outer.display.setCurrent(outer.intro);
                }
            }
        }

    }

    /* Calls the scroll methods of the game canvas and the intro screen */
    static class FieldMover extends TimerTask {
        private final HoliHai outer;

        FieldMover(HoliHai holiHai) {
            outer = holiHai;
        }
        /**
         * Each tick feeds exactly one canvas, chosen by screen.
         */
        public void run() {

            if(outer.screen == 10) {
                outer.obj.scroll();
            } else {
                outer.intro.scroll1();
            }

        }
    }

    /* Intro Class */
    public static class Intro extends FullCanvas {

        private final HoliHai outer;

        public Intro(HoliHai holiHai) {
            outer = holiHai;
        }

        /**
         * Draws the screen chosen by screen; the loading and intro steps also advance their own
         * counters on each call.
         */
        public void paint(Graphics g) {
            DirectUtils.getDirectGraphics(g);
            // count grows on every paint, but only the loading screen uses it.
            outer.count++;
            if (outer.screen == 0) {
                g.drawImage(outer.loading, 0, 0, Graphics.LEFT | Graphics.TOP);
                g.setColor(0, 0, 0);
                // The loading bar grows 5 pixels per paint; at 20 paints (about 1.2 s at the 60 ms
                // tick) the intro screen takes over and the intro sound plays, whether or not
                // sound is switched off.
                g.fillRect(39, 192, outer.count*5 , 8);
                if (outer.count >= 20) {
                    outer.screen = 1;
                    outer.count = 0;
                    outer.introStep = 0;
                    outer.intros.play(1);
                }
            } else if (outer.screen == 1) {
                // introStep 5 tells scroll1 that fire may now leave the intro for the menu.
                outer.introStep = 5;
                outer.introcnt = outer.introcnt + 1;
                g.drawImage(outer.imgintro,0,0,Graphics.LEFT | Graphics.TOP);
                g.setColor(0, 0, 0);
                g.fillRect(39, 192, 105 , 8);
                g.setColor(255, 255, 255);
                // introcnt rises by 2 per paint, so the values run 2, 4, 6, 8, 10, 12 and then
                // reset; the joystick image is hidden only at 10, once every six paints.
                outer.introcnt = outer.introcnt + 1;
                if (outer.introcnt%5 == 0) {
                } else {
                    g.drawImage(outer.joy,42,192,Graphics.TOP|Graphics.LEFT);
                }
                if (outer.introcnt > 10)
                    outer.introcnt = 0;
            } else if (outer.screen == 2) {
                outer.xy = 0;
                g.drawImage(outer.imgmenu, 0, 0, Graphics.LEFT | Graphics.TOP);
                // The bullet follows selecty, which keyPressed keeps at 65 + 15 * (menuNo - 1).
                g.drawImage(outer.bullet, 30, outer.selecty, Graphics.LEFT | Graphics.TOP);

                g.setColor(0);
                g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL));

                // The first entry reads "Continue2play" while a game is in progress, "Play Again"
                // after a game over, and "Start2play" before the first game.
                if(outer.gameend == 1) {
                    if(outer.game == 1) {
                        if(outer.menuNo == 1)
                            g.setColor(0xf30a14);
		    else
			g.setColor(0x000000);
                        g.drawString("Continue2play",50,70,Graphics.TOP | Graphics.LEFT);
                    } else {
                        if(outer.menuNo == 1)
                            g.setColor(0xf30a14);
		    else
			g.setColor(0x000000);
                        g.drawString("Play Again",50,70,Graphics.TOP | Graphics.LEFT);
                    }
                }
                if(outer.gameend != 1) {
		if(outer.game == 1) {
                        if(outer.menuNo == 1)
                            g.setColor(0xf30a14);
		    else
			g.setColor(0x000000);
			g.drawString("Continue2play",50,70,Graphics.TOP | Graphics.LEFT);
		    } else {
                           if(outer.menuNo == 1)
                    g.setColor(0xf30a14);
		    else
			g.setColor(0x000000);
			g.drawString("Start2play",50,70,Graphics.TOP | Graphics.LEFT);
		}
                }

                if(outer.menuNo == 2)
                    g.setColor(0xf30a14);
		else
		    g.setColor(0x000000);
		g.drawString("Game2play",50,85,Graphics.TOP | Graphics.LEFT);

                if(outer.menuNo == 3)
                    g.setColor(0xf30a14);
		else
		    g.setColor(0x000000);
		g.drawString("How2play",50,100,Graphics.TOP | Graphics.LEFT);

                // The selected entry is drawn in red, the others in black, and the label shows the
                // current sound setting.
                if(outer.menuNo == 4) {
                    g.setColor(0xf30a14);
                    if(outer.sound == 0)
                        g.drawString("Sound(on)",50,115,Graphics.TOP | Graphics.LEFT);
		    else
			g.drawString("Sound(off)",50,115,Graphics.TOP | Graphics.LEFT);
		} else {
		    g.setColor(0x000000);
                    if(outer.sound == 0)
                        g.drawString("Sound(on)",50,115,Graphics.TOP | Graphics.LEFT);
		    else
			g.drawString("Sound(off)",50,115,Graphics.TOP | Graphics.LEFT);
		}
                if(outer.menuNo == 5)
                    g.setColor(0xf30a14);
		else
		    g.setColor(0x000000);
		g.drawString("Top Score",50,130,Graphics.TOP | Graphics.LEFT);

                if(outer.menuNo == 6)
                    g.setColor(0xf30a14);
		else
		    g.setColor(0x000000);
		g.drawString("About",50,145,Graphics.TOP | Graphics.LEFT);

                if(outer.menuNo == 7)
                    g.setColor(0xf30a14);
		else
		    g.setColor(0x000000);
		g.drawString("Exit",50,160,Graphics.TOP | Graphics.LEFT);


            } else if (outer.screen == 3) {
                g.drawImage(outer.imgmenu, 0, 0, Graphics.LEFT | Graphics.TOP);
                g.setColor(0);
                g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM));
                g.drawString("Game2play ", getWidth()/2, 50, Graphics.HCENTER|Graphics.TOP);
                g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
                g.drawString("You've got 60 seconds!", 3, 65, Graphics.TOP|Graphics.LEFT);
                g.drawString("Chuck balloons on cars and", 3, 77, Graphics.TOP|Graphics.LEFT);
                g.drawString("pedestrians & get them drenched.", 3, 89, Graphics.TOP|Graphics.LEFT);
                g.drawString("Pay importance to the", 3, 101, Graphics.TOP|Graphics.LEFT);
                g.drawString("pedestrians as you get MORE", 3, 113, Graphics.TOP|Graphics.LEFT);
                g.drawString("BONUS TIME when you hit them.", 3, 125, Graphics.TOP|Graphics.LEFT);
                g.drawString("So indulge, soak everyone", 3, 137, Graphics.TOP|Graphics.LEFT);
                g.drawString("without getting caught by the", 3, 149, Graphics.TOP|Graphics.LEFT);
                g.drawString("policeman. After all, Holi Hai!", 3, 161, Graphics.TOP|Graphics.LEFT);
            } else if (outer.screen == 4) {
                g.drawImage(outer.imgmenu, 0, 0, Graphics.LEFT | Graphics.TOP);
                g.setColor(0);
                g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM));
                g.drawString("How2play", getWidth()/2, 50, Graphics.HCENTER|Graphics.TOP);
                g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
                g.drawString("To aim: RIGHT,LEFT,UP & DOWN.",5,65,Graphics.TOP|Graphics.LEFT);
                g.drawString("To throw a water balloon: FIRE.",5,77,Graphics.TOP|Graphics.LEFT);
                g.drawString("Don\u2019t throw a water balloon when",5,89,Graphics.TOP|Graphics.LEFT);
                g.drawString("the policeman\u2019s car is around.",5,101,Graphics.TOP|Graphics.LEFT);
                g.drawString("The crosshair turns red when",5,113,Graphics.TOP|Graphics.LEFT);
                g.drawString("a policeman is on the prowl.",5,125,Graphics.TOP|Graphics.LEFT);
                g.drawString("Tips: SCORE MORE for hitting ",5,137,Graphics.TOP|Graphics.LEFT);
                g.drawString("faster cars & MORE BONUS TIME",5,149,Graphics.TOP|Graphics.LEFT);
                g.drawString("for hitting pedestrians.",5,161,Graphics.TOP|Graphics.LEFT);
                g.drawString("Progress to the next level with",5,173,Graphics.TOP|Graphics.LEFT);
                g.drawString("successful hits.",5,185,Graphics.TOP|Graphics.LEFT);
            }
            else if (outer.screen == 5) {
                g.drawImage(outer.imgmenu,0,0,Graphics.LEFT | Graphics.TOP);
                g.setColor(0);
                g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL));
                g.drawString("You Scored:", getWidth()/2, 70, Graphics.HCENTER|Graphics.TOP);
                // The stored value is in tens, so it is multiplied back for display.
                g.drawString(outer.HighScoreDisplayDB()*10 + " Points", getWidth()/2, 85, Graphics.HCENTER|Graphics.TOP);

            } else if (outer.screen == 6) {
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, outer.w, outer.h);
                g.drawImage(outer.imgmenu, 0, 0, Graphics.LEFT | Graphics.TOP);
                g.setColor(0);
                g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM));
                g.drawString("About", getWidth()/2, 50, Graphics.HCENTER|Graphics.TOP);
                g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
                g.drawString("Copyright " + "\u00a9" + " Sample Studio Ltd.", 5, 70, Graphics.TOP|Graphics.LEFT);
                g.drawString("For any enquiries, send an email ", 5, 82, Graphics.TOP|Graphics.LEFT);
                g.drawString("to support@studio.example.", 5, 94, Graphics.TOP|Graphics.LEFT);
                g.drawString("Visit us at www.studio.example", 5, 106, Graphics.TOP|Graphics.LEFT);
            }

            else if (outer.screen == 7) {
                // Choosing Exit ends the MIDlet from inside paint, after cancelling the timer.
                outer.destroyApp(false);
                outer.notifyDestroyed();
            }

            else if (outer.screen == 10) {
                // Starting play: a new game is set up only after a game over. Otherwise the state
                // is kept, so "Continue" resumes, and the first game uses the state set up by the
                // GameCanvas constructor.
                outer.intros.stop();
                outer.gamePaint = 0;
                if(outer.gameend == 1) {
                    outer.PlayAgain();
                    outer.gameend = 0;
                }
                outer.display.setCurrent(outer.obj);
            }
        }

        /**
         * Menu state machine, run once per tick: each branch consumes the fire flag set by
         * keyPressed. An info screen returns to the menu on fire because menuNo still names its
         * entry.
         */
        public void scroll1() {
            // A fire pressed during loading stays pending, since no branch matches it; it then
            // moves the intro on to the menu on the first tick after the intro screen is painted.
            if (outer.fire == 1 && outer.introStep == 5) {
                outer.screen=2;
                outer.introStep=0;
                outer.fire=0;
            } else if (outer.fire == 1 && outer.screen==2 && outer.menuNo==1) {
	            outer.screen=10;
	            outer.fire=0;
            } else if (outer.fire == 1 && outer.screen==2 && outer.menuNo==2) {
                outer.screen=3;
                outer.fire=0;
            } else if (outer.fire == 1 && outer.screen==3 && outer.menuNo==2) {
                outer.screen=2;
                outer.fire=0;
            } else if (outer.fire == 1 && outer.screen==2 && outer.menuNo==3) {
                outer.screen=4;
                outer.fire=0;
            } else if (outer.fire == 1 && outer.screen==4 && outer.menuNo==3) {
                outer.screen=2;
                outer.fire=0;
            } else if (outer.fire == 1 && outer.screen==2 && outer.menuNo==4 && outer.sound==0) {
                outer.sound=1;
                outer.fire=0;
            } else if (outer.fire == 1 && outer.screen==2 && outer.menuNo==4 && outer.sound==1) {
                outer.sound=0;
                outer.fire=0;
            } else if (outer.fire == 1 && outer.screen==2 && outer.menuNo==5) {
                outer.screen=5;
                outer.fire=0;
            } else if (outer.fire == 1 && outer.screen==5 && outer.menuNo==5) {
                outer.screen=2;
                outer.fire=0;
            } else if (outer.fire == 1 && outer.screen==2 && outer.menuNo==6) {
                outer.screen=6;
                outer.fire=0;
            } else if (outer.fire == 1 && outer.screen==6 && outer.menuNo==6) {
                outer.screen=2;
                outer.fire=0;
            } else if (outer.fire == 1 && outer.screen==2 && outer.menuNo==7) {
                // fire is left set here; the repaint below reaches paint with screen 7, which
                // exits.
                outer.screen=7;
            }
            repaint();
        }

        /**
         * Up and down change the menu selection only on the menu screen; fire and the left soft
         * key just set a flag that scroll1 handles on the next tick.
         */
        public void keyPressed(int keyCode) {
            switch(getGameAction(keyCode)){
            case Canvas.DOWN:
                if (outer.screen == 2) {
                    if(outer.selectno<=6) {
                        outer.selectno = outer.selectno + 1;
                        outer.selecty = outer.selecty + 15;
                    }
                    outer.menuNo = outer.menuNo + 1;
                    // Moving down from "Exit" wraps to the first entry and resets the bullet to
                    // 65.
                    if(outer.menuNo>7) {
                        outer.fire=0;
                        outer.selecty=65;
                        outer.selectno=1;
                        outer.menuNo=1;
                    }
                }
                break;
            case Canvas.UP:
                if (outer.screen == 2) {
                    if(outer.selectno>1) {
                        outer.selectno = outer.selectno - 1;
                        outer.selecty = outer.selecty - 15;
                    }
                    if(outer.selectno<=1)
                        outer.selectno = 1;

                    outer.menuNo=outer.menuNo-1;
                    // Moving up from the first entry wraps to "Exit" with the bullet at 155, that
                    // is 65 + 15 * 6.
                    if(outer.menuNo<1) {
                        outer.fire=0;
                        outer.selecty=155;
                        outer.selectno=7;
                        outer.menuNo=7;
                    }
                }
                break;

            case Canvas.FIRE:
                // Setting fire only when it is clear keeps one press from being handled twice
                // before scroll1 consumes it.
                if (outer.fire == 0) {
                    outer.fire = 1;
                }
                break;

            default:
                if(keyCode == FullCanvas.KEY_SOFTKEY1) {
                    if (outer.fire == 0) {
                        outer.fire = 1;
                    }
                }
            }

        }
    }

}
