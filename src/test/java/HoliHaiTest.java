/*
 * Runs the HoliHai MIDlet end to end inside MicroEmulator's headless host. Tests feed key codes
 * through the host's display access and then check the game's fields and single pixels of the
 * emulated display. Each test starts the MIDlet with start, choosing an in-memory or file record
 * store. It then polls with waitFor while the game's own timer advances its state, and the @After
 * hook destroys the MIDlet so the next start gets a fresh one. Text checks draw the expected
 * string on an offscreen image of the game's size and compare the band of rows it covers. Several
 * tests set fields such as tme, score, c1 or cx1 directly to force a case instead of playing it
 * out.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;

import com.nokia.mid.sound.Sound;

/**
 * Starts HoliHai in MicroEmulator's headless host (its constructor, startApp and the FieldMover
 * timer run for real), presses keys on its canvases and reads what they paint and its state.
 */
public class HoliHaiTest {

    /**
     * Key codes as the host hands them to keyPressed; SOFT_LEFT and SOFT_RIGHT have the same
     * values as FullCanvas.KEY_SOFTKEY1 and KEY_SOFTKEY2.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    // colours of the placeholder art and of what the game draws
    static final int BLACK = 0x000000, WHITE = 0xffffff, RED_ITEM = 0xf30a14, MENU = 0xfff3c0, BAR = 0x823328,
            JOYSTICK = 0x40e040, USER1 = 0xe0b080, USER2 = 0xc08860, TARGET = 0xff0000, COP = 0x102080,
            GAME_OVER_BACK = 0xffee1f, WET_MARK = 0x203070;

    /**
     * Set by start and read by every helper; it stays null in a test that never starts the MIDlet,
     * which exit allows for.
     */
    HoliHai game;

    /**
     * The tests pass "memory" or "file" as the record store backend; only the file store keeps the
     * top score across a restart, which the top-score test relies on.
     */
    void start(String rms) {
        Headless.main(new String[] {"--rms", rms, "--appclassloader", "system", "HoliHai"});
        // Read as soon as main returns; the first test asserts that the constructor's images are
        // already loaded at this point.
        game = (HoliHai) MIDletBridge.getCurrentMIDlet();
    }

    @After
    public void exit() {
        // The context is null once the MIDlet has ended, as after Exit, and exitEndsMidlet waits
        // for exactly that, so notifyDestroyed is only called on a live MIDlet.
        if (game != null && MIDletBridge.getMIDletContext(game) != null) {
            game.notifyDestroyed();
        }
    }

    /**
     * Polls every 2 ms for up to 20 s, then fails with the label; conditions often pair a state
     * field with a pixel or text check so the wait also covers the repaint.
     */
    void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            sleep(2);
        }
    }

    /**
     * Turns an interrupt into a test failure, so callers need not declare the checked exception.
     */
    static void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Goes through the host's display access, so the event reaches whichever displayable is
     * current, as it would from the emulator's keypad.
     */
    void press(int keyCode) {
        MIDletBridge.getMIDletAccess(game).getDisplayAccess().keyPressed(keyCode);
    }

    void release(int keyCode) {
        MIDletBridge.getMIDletAccess(game).getDisplayAccess().keyReleased(keyCode);
    }

    /**
     * Press and release follow with no pause, so code that acts only while a key is held may miss
     * it; steer holds keys instead.
     */
    void key(int keyCode) {
        press(keyCode);
        release(keyCode);
    }

    void keys(int keyCode, int times) {
        for (int i = 0; i < times; i++) {
            key(keyCode);
        }
    }

    Image screen() {
        return ((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay()).getDisplayImage();
    }

    /**
     * getRGB returns ARGB values; the mask drops alpha so results compare directly with the colour
     * constants.
     */
    int pixel(int x, int y) {
        int[] rgb = new int[1];
        screen().getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    /** Whether the screen shows text as drawString draws it there, over the given background. */
    boolean shows(String text, int x, int y, int anchor, int style, int size, int colour, int background) {
        Font font = Font.getFont(Font.FACE_SYSTEM, style, size);
        Image expected = Image.createImage(game.w, game.h);
        Graphics g = expected.getGraphics();
        g.setColor(background);
        g.fillRect(0, 0, game.w, game.h);
        g.setFont(font);
        g.setColor(colour);
        g.drawString(text, x, y, anchor);
        // The band is one font height tall and starts at y, which is the glyph top only because
        // every caller anchors with TOP.
        int n = game.w * font.getHeight();
        int[] want = new int[n], have = new int[n];
        expected.getRGB(want, 0, game.w, 0, y, game.w, font.getHeight());
        screen().getRGB(have, 0, game.w, 0, y, game.w, font.getHeight());
        for (int i = 0; i < n; i++) {
            // Only pixels the reference drew in the text colour are compared; a background pixel
            // in the reference is skipped. Example: for "Scr:0" white on BAR, only the white glyph
            // pixels must match, and anything else the game draws in that band is ignored.
            if ((want[i] & 0xffffff) != background && ((want[i] ^ have[i]) & 0xffffff) != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Item n is drawn at y = 55 + 15n, so item 1 sits at 70 and Exit (item 7) at 160; the chosen
     * item is RED_ITEM and the others are black.
     */
    boolean menuShows(int item, String text) {
        return shows(text, 50, 55 + 15 * item, Graphics.TOP | Graphics.LEFT, Font.STYLE_BOLD, Font.SIZE_SMALL,
                game.menuNo == item ? RED_ITEM : BLACK, MENU);
    }

    boolean bottomLineShows(String text, int x, int anchor) {
        // Bottom bar text sits 12 px above the screen's lower edge, white over BAR.
        return shows(text, x, game.h - 12, Graphics.TOP | anchor, Font.STYLE_BOLD, Font.SIZE_SMALL, WHITE, BAR);
    }

    void toMenu(String rms) {
        start(rms);
        // Screen 1 is the title; FIRE there opens screen 2, and waiting for the painted label
        // makes sure the menu is really on the display.
        waitFor("the title", () -> game.screen == 1);
        key(FIRE);
        waitFor("the menu", () -> game.screen == 2 && menuShows(1, "Start2play"));
    }

    void play() {
        toMenu("memory");
        key(FIRE);
        waitForGame();
    }

    void waitForGame() {
        // Both conditions are needed: the game canvas must be current and gamePaint must have
        // reached 2.
        waitFor("the game", () -> game.display.getCurrent() == game.obj && game.gamePaint == 2);
    }

    /** Holds the arrow keys until the crosshair is within a step of x, y. */
    void aim(int x, int y) {
        steer(() -> game.tarx, x, RIGHT, LEFT);
        steer(() -> game.tary, y, DOWN, UP);
    }

    /**
     * Within 4 px counts as arrived because the crosshair moves 4 px a frame; e.g. from 120 toward
     * 125 nothing is pressed, toward 130 RIGHT is held until 128.
     */
    void steer(IntSupplier at, int to, int more, int less) {
        if (Math.abs(at.getAsInt() - to) >= 4) {
            int keyCode = at.getAsInt() < to ? more : less;
            press(keyCode);
            waitFor("the crosshair at " + to, () -> Math.abs(at.getAsInt() - to) < 4);
            release(keyCode);
        }
    }

    /**
     * FIRE is sent as soon as a poll sees the condition, so the landing point depends on how many
     * frames pass before the poll notices.
     */
    void fireWhen(String what, BooleanSupplier ready) {
        waitFor(what, ready);
        key(FIRE);
    }

    /** Waits for the score to change; returns the points and the ticks of time it gained then. */
    int[] nextScore() {
        int score = game.score;
        int[] time = {game.tme}; // the time in the last frame before the score changed
        waitFor("a score", () -> {
            if (game.score != score) {
                return true;
            }
            // Refreshed on every poll while the score is unchanged, so it holds tme from the last
            // frame before scoring.
            time[0] = game.tme;
            return false;
        });
        // Gives the scoring frame time to finish its updates before tme is read again.
        sleep(15);
        // tme counts down, so a time bonus shows as a positive difference, e.g. a pedestrian hit
        // gives about 59 ticks.
        return new int[] {game.score - score, game.tme - time[0]};
    }

    void timeOut() {
        // Two ticks left makes the countdown run out within a couple of frames.
        game.tme = 2;
        waitFor("the game-over screen", () -> game.display.getCurrent() == game.gameover && game.screen == 15);
    }

    /** Waits until the game-over screen has painted the score, after it stored any record. */
    void waitForGameOverScore(int score) {
        waitFor("You Scored: " + score, () -> shows("You Scored: " + score, game.w / 2, game.h - 15,
                Graphics.HCENTER | Graphics.TOP, Font.STYLE_BOLD, Font.SIZE_SMALL, WHITE, BLACK));
    }

    /**
     * The top-score screen draws its points centred at y 85, black over MENU.
     */
    boolean topScoreShows(String points) {
        return shows(points, game.w / 2, 85, Graphics.HCENTER | Graphics.TOP, Font.STYLE_BOLD, Font.SIZE_SMALL, BLACK, MENU);
    }

    /**
     * Sound has no getter, so reflection reads its private flag, which play sets and stop clears.
     */
    static boolean playing(Sound sound) throws Exception {
        Field field = Sound.class.getDeclaredField("playing");
        field.setAccessible(true);
        return field.getBoolean(sound);
    }

    /**
     * A delta of 2 allows a frame of timing either way; e.g. 60 expected means 57 to 61 is
     * accepted.
     */
    void assertTicks(int expected, int[] gained) {
        // one frame's tick is taken in the frame that scores
        assertEquals(expected - 1, gained[1], 2);
    }

    @Test
    public void startLoadsArtAndTonesThenShowsLoadingBarAndTitle() throws Exception {
        start("memory");
        assertNotNull(game.wsplash); // the last of the 47 images
        waitFor("the intro canvas", () -> game.display.getCurrent() == game.intro);
        // Black at x 40 marks the loading bar; black at x 140 and screen 1 mark that the bar is
        // full and the title is up.
        waitFor("the loading bar", () -> game.screen == 0 && pixel(40, 195) == BLACK);
        waitFor("the title", () -> game.screen == 1 && pixel(140, 195) == BLACK);
        assertTrue(playing(game.intros));
        // Waiting for the joystick colour and then for black at the same point shows the joystick
        // is drawn and later removed.
        waitFor("the joystick", () -> pixel(45, 195) == JOYSTICK);
        waitFor("the joystick hidden", () -> pixel(45, 195) == BLACK);
        // Paused and resumed by the phone, as for a call: the loading bar runs again at one frame
        // a tick, so its 20 frames take over a second.
        MIDletAccess host = MIDletBridge.getMIDletAccess(game);
        // The lifecycle calls go straight to the MIDlet through the host, as the phone would make
        // them.
        host.pauseApp();
        host.startApp();
        long resumed = System.currentTimeMillis();
        waitFor("the title again", () -> game.screen == 1);
        // A wait of at least a second shows the bar ran again rather than jumping back to the
        // title.
        assertTrue(System.currentTimeMillis() - resumed >= 1000);
    }

    @Test
    public void fireOrLeftSoftKeyOnTitleOpensMenu() {
        // Each key gets a fresh MIDlet; the exit at the end of the loop ends the first before the
        // second starts.
        for (int keyCode : new int[] {FIRE, SOFT_LEFT}) {
            start("memory");
            waitFor("the title", () -> game.screen == 1);
            key(keyCode);
            // The point at 33, 68 lies beside item 1's row, where the bullet is drawn.
            waitFor("the menu", () -> game.screen == 2 && menuShows(1, "Start2play") && pixel(33, 68) != MENU);
            exit();
        }
    }

    @Test
    public void menuMovesChosenItemAndBulletAndWraps() {
        toMenu("memory");
        key(DOWN);
        waitFor("item 2 chosen", () -> game.menuNo == 2 && menuShows(2, "Game2play") && menuShows(1, "Start2play"));
        // selecty is 50 + 15 times the chosen item: 80 for item 2, 155 for item 7, 65 for item 1.
        assertEquals(80, game.selecty);
        keys(DOWN, 2);
        waitFor("item 4 chosen", () -> game.menuNo == 4 && menuShows(4, "Sound(on)"));
        // From item 4, UP four times goes 3, 2, 1 and then wraps to 7.
        keys(UP, 4);
        waitFor("item 7 chosen", () -> game.menuNo == 7 && menuShows(7, "Exit") && menuShows(6, "About"));
        assertEquals(155, game.selecty);
        waitFor("the bullet beside Exit", () -> pixel(33, 158) != MENU && pixel(33, 68) == MENU);
        // DOWN from the last item wraps to the first.
        key(DOWN);
        waitFor("item 1 chosen", () -> game.menuNo == 1 && menuShows(1, "Start2play") && menuShows(5, "Top Score"));
        assertEquals(65, game.selecty);
    }

    @Test
    public void fireOnStartOpensGameWithScoreAndTime() {
        toMenu("memory");
        key(FIRE);
        waitFor("the game with :60", () -> game.display.getCurrent() == game.obj
                && bottomLineShows(":60", game.w - 5, Graphics.RIGHT) && bottomLineShows("Scr:0", 2, Graphics.LEFT));
        assertEquals(10, game.screen);
        // The two lanes: the upper car runs at y 50, the lower at y 100.
        assertEquals(50, game.cy);
        assertEquals(100, game.cy1);
        // The lower car starts at or past the right edge and drives left into view.
        waitFor("the left-moving car", () -> game.cx1 < game.w);
        int cx1 = game.cx1;
        waitFor("the car moving left", () -> game.cx1 < cx1);
    }

    @Test
    public void arrowsMoveCrosshairWithinScreenAndItTurnsRedForPolice() {
        play();
        press(RIGHT);
        waitFor("the crosshair moving", () -> game.tarx > game.w / 2 + 8);
        release(RIGHT);
        sleep(100);
        int x = game.tarx;
        // The crosshair starts at w / 2 and moves in steps of 4 px.
        assertEquals(0, (x - game.w / 2) % 4);
        sleep(200);
        assertEquals(x, game.tarx);
        // Each row holds the key, the limit and the axis (0 for tarx, 1 for tary); x stays in 0 to
        // w - 15 and y in 0 to h - 40.
        int[][] limits = {{RIGHT, game.w - 15, 0}, {DOWN, game.h - 15 - 25, 1}, {LEFT, 0, 0}, {UP, 0, 1}};
        for (int[] limit : limits) {
            IntSupplier at = limit[2] == 0 ? () -> game.tarx : () -> game.tary;
            press(limit[0]);
            waitFor("the crosshair at its limit", () -> at.getAsInt() == limit[1]);
            // Holding the key past the limit checks that the crosshair stops there.
            sleep(150);
            release(limit[0]);
            assertEquals(limit[1], at.getAsInt());
        }
        aim(game.w - 15, game.h - 40);
        waitFor("the plain crosshair", () -> pixel(game.tarx, game.tary + 7) == WHITE);
        // c1 = 3 puts the police van on the lower lane, the same setting the van test uses.
        game.c1 = 3;
        waitFor("the red crosshair", () -> pixel(game.tarx, game.tary + 7) == TARGET);
    }

    @Test
    public void fireThrowsOneBalloonAtATime() {
        play();
        key(FIRE);
        waitFor("the throwing pose", () -> pixel(30, 112) == USER2);
        waitFor("the standing pose", () -> pixel(30, 140) == USER1 && pixel(30, 112) != USER2);
        // hit stays above zero while the balloon is in flight.
        assertTrue(game.hit > 0);
        assertTrue(game.b >= 0 && game.b < 3);
        // The target is fixed from the crosshair at the moment of the throw.
        assertEquals(game.tarx, game.bx[1]);
        press(LEFT);
        waitFor("the crosshair moved", () -> game.tarx < game.bx[1]);
        release(LEFT);
        assertTrue(game.hit > 0);
        key(FIRE);
        sleep(100);
        // The FIRE during flight did not re-aim: bx[1] still holds the centre where the first
        // throw started.
        assertEquals(game.w / 2, game.bx[1]);
        waitFor("the balloon landed", () -> game.hit == 0);
        key(FIRE);
        waitFor("a second balloon", () -> game.hit > 0);
        // After landing, a new throw takes the crosshair's new position.
        assertEquals(game.tarx, game.bx[1]);
    }

    @Test
    public void carHitScoresTwentyOrThirtyIfFasterAddsThreeSecondsAndCarSpeedsAway() throws Exception {
        play();
        // The crosshair starts on the lower lane; the balloon lands 9 to 11 frames after FIRE.
        for (int faster = 0; faster <= 1; faster++) {
            game.cx1 = game.w;
            // A speed one above the level makes the car count as faster, which is worth 30 instead
            // of 20.
            game.sp1 = game.lev + faster;
            // The car must be within 12 px right of the crosshair when the balloon is thrown.
            fireWhen("the car near the crosshair", () -> game.cx1 <= game.tarx + 12 && game.cx1 > game.tarx);
            int[] gained = nextScore();
            assertEquals(20 + 10 * faster, gained[0]);
            // 36 ticks for three seconds is 12 ticks a second, the same rate as 60 ticks for five
            // seconds and 720 for the starting :60.
            assertTicks(36, gained);
            assertEquals(1 + faster, game.objcnt);
            assertTrue(playing(game.hitsnd));
            assertFalse(playing(game.miss));
            waitFor("the car leaving", () -> game.chit1 == 0);
            // After a hit the car leaves at 5 plus the level.
            assertEquals(5 + game.lev, game.sp1);
        }
        aim(game.tarx, 50);
        // The upper car enters from the left at x -40 and drives right.
        game.cx = -40;
        game.sp = game.lev + 1;
        fireWhen("the upper car near the crosshair", () -> game.cx >= game.tarx - 50);
        assertEquals(30, nextScore()[0]);
    }

    void aimAtPedestrian3() {
        // Pedestrian 3 walks at about y 150 from the right edge.
        aim(game.w - 15, 150);
        game.mx[3] = game.w + 45; // back where it starts
    }

    void firePedestrian3(int step) {
        // the balloon lands 9 to 11 frames after FIRE; pedestrian 3 walks left step px a frame
        fireWhen("pedestrian 3 near the crosshair", () -> game.mx[3] <= game.tarx + 10 * step);
    }

    @Test
    public void pedestrianHitScoresTenAndAddsFiveSeconds() throws Exception {
        play();
        aimAtPedestrian3();
        firePedestrian3(1);
        int[] gained = nextScore();
        assertEquals(10, gained[0]);
        assertTicks(60, gained);
        assertTrue(playing(game.hitsnd));
        // mh[3] counts down the hit and ms[3] = 2 marks the pedestrian as hit.
        waitFor("the hit over", () -> game.mh[3] == 0);
        assertEquals(2, game.ms[3]);
        assertTrue("in level 1 it keeps its way", game.m[3] >= 6);
    }

    @Test
    public void repeatHitScoresTwentyAndFromLevelTwoPedestrianTurns() {
        play();
        aimAtPedestrian3();
        game.lev = 2;
        game.ms[3] = 2; // hit before, not yet respawned
        firePedestrian3(3);
        assertEquals(20, nextScore()[0]);
        // m[3] below 6 shows the pedestrian has turned.
        waitFor("the turn", () -> game.m[3] < 6);
        int x = game.mx[3];
        waitFor("walking right", () -> game.mx[3] > x);
    }

    @Test
    public void missPlaysMissToneAndLeavesWetMarkForSeventyFrames() throws Exception {
        play();
        aim(game.w / 2, game.h - 40);
        key(FIRE);
        // p counts the wet marks, so 1 means this miss stored one.
        waitFor("the balloon landed", () -> game.hit == 0 && game.p == 1);
        assertTrue(playing(game.miss));
        assertFalse(playing(game.hitsnd));
        assertEquals(0, game.score);
        waitFor("the wet mark", () -> pixel(game.px[0] + 2, game.py[0] + 2) == WET_MARK);
        // pp[0] counts the mark's frames; past 72 it is no longer drawn.
        waitFor("the wet mark's 70 frames", () -> game.pp[0] > 72);
        assertTrue(pixel(game.px[0] + 2, game.py[0] + 2) != WET_MARK);
        // With every mark slot in use, a miss must not store another mark, and the countdown must
        // keep running.
        game.p = game.px.length;
        key(FIRE);
        waitFor("a second balloon", () -> game.hit > 0);
        waitFor("the balloon landed", () -> game.hit == 0);
        assertEquals(game.px.length, game.p);
        int time = game.tme;
        waitFor("the game going on", () -> game.tme < time);
    }

    @Test
    public void hitThresholdsRaiseLevelsAndPassingFiveEndsGame() {
        play();
        int[] thresholds = {10, 25, 45, 70, 100};
        for (int level = 1; level <= 5; level++) {
            // One hit short of the threshold leaves the level unchanged; the next hit crosses it.
            game.objcnt = thresholds[level - 1] - 1;
            sleep(200);
            assertEquals(level, game.lev);
            int time = game.tme, next = level + 1;
            game.objcnt++;
            waitFor("level " + next, () -> game.lev == next);
            if (level < 5) {
                assertTrue("the banner", game.levcnt > 0);
                // About 359 ticks, roughly 30 s at 12 ticks a second, are added per level.
                assertEquals(359, game.tme - time, 3);
                // cd and mnd drop by 10 per level, e.g. 80 and 30 at level 2.
                assertEquals(100 - 10 * level, game.cd);
                assertEquals(50 - 10 * level, game.mnd);
            }
        }
        // Passing 100 hits at level 5 ends the game.
        waitFor("the game-over screen", () -> game.screen == 15);
    }

    @Test
    public void throwWhilePoliceVanIsOnScreenEndsGameWithCop() {
        play();
        game.c1 = 3;
        game.cx1 = game.w + 20; // still within 15 px of the right edge when the balloon lands
        key(FIRE);
        // The balloon lands while the van is still at the edge, and the game goes on.
        waitFor("the balloon landed", () -> game.hit == 0);
        assertEquals(10, game.screen);
        waitFor("the van inside", () -> game.cx1 < game.w - 30);
        // A throw with the van inside the screen ends the game, with pol set and the cop drawn.
        key(FIRE);
        waitFor("the game-over screen", () -> game.screen == 15);
        assertEquals(1, game.pol);
        waitFor("the cop", () -> pixel(50, 65) == COP);
    }

    @Test
    public void timeRunningOutEndsGame() {
        play();
        timeOut();
        assertEquals(0, game.pol);
        // Without the cop, the game-over background shows at the point where the cop would be.
        waitFor("the game-over screen without cop", () -> pixel(50, 65) == GAME_OVER_BACK);
    }

    @Test
    public void gameOverShowsScorePlaysToneStoresRecordAndReturnsToMenu() throws Exception {
        play();
        game.score = 40;
        timeOut();
        assertTrue(playing(game.over));
        waitForGameOverScore(40);
        // HighScoreDisplayDB gives the stored score divided by 10: 40 stores 4, 1300 stores 130,
        // 70 stores 7.
        assertEquals(4, game.HighScoreDisplayDB());
        key(FIRE);
        waitFor("Play Again", () -> game.screen == 2 && menuShows(1, "Play Again"));
    }

    @Test
    public void recordIsWrittenOnlyWhenBetter() {
        play();
        game.score = 1300;
        timeOut();
        waitForGameOverScore(1300);
        assertEquals(130, game.HighScoreDisplayDB());
        key(FIRE);
        waitFor("Play Again", () -> game.screen == 2 && menuShows(1, "Play Again"));
        key(FIRE);
        waitForGame();
        game.score = 20;
        timeOut();
        waitForGameOverScore(20);
        // A lower score, 20, leaves the stored 130 unchanged.
        assertEquals(130, game.HighScoreDisplayDB());
    }

    @Test
    public void playAgainStartsFreshGame() {
        play();
        game.score = 50;
        game.lev = 3;
        game.p = 2;
        timeOut();
        // The left soft key on game over also returns to the menu, whose first item now reads Play
        // Again.
        key(SOFT_LEFT);
        waitFor("Play Again", () -> game.screen == 2 && menuShows(1, "Play Again"));
        key(FIRE);
        waitFor("the game", () -> game.display.getCurrent() == game.obj && bottomLineShows("Scr:0", 2, Graphics.LEFT));
        assertEquals(0, game.score);
        assertEquals(1, game.lev);
        assertEquals(0, game.p);
        // A fresh countdown starts near 720 ticks, 60 s at 12 a second.
        assertTrue(game.tme > 700);
    }

    @Test
    public void leftSoftKeyLeavesGameAndContinueResumesIt() {
        play();
        game.score = 30;
        key(SOFT_LEFT);
        waitFor("Continue2play", () -> game.screen == 2 && menuShows(1, "Continue2play"));
        int time = game.tme;
        sleep(200);
        // In the menu the game's clock stands still.
        assertEquals(time, game.tme);
        key(FIRE);
        waitFor("the same game", () -> game.display.getCurrent() == game.obj && bottomLineShows("Scr:30", 2, Graphics.LEFT));
        // Continue keeps the countdown, so tme is not reset.
        assertTrue(game.tme <= time);
    }

    @Test
    public void rightSoftKeyPausesAndResumesAndHiddenGamePausesItself() {
        play();
        key(SOFT_RIGHT);
        waitFor("PAUSED", () -> shows("PAUSED", game.w / 2, game.h / 2 - 5, Graphics.HCENTER | Graphics.TOP,
                Font.STYLE_BOLD, Font.SIZE_MEDIUM, BLACK, WHITE));
        // With the game paused, time, the crosshair and the car must all stay put.
        int time = game.tme, x = game.tarx, cx = game.cx1;
        press(RIGHT);
        sleep(300);
        release(RIGHT);
        assertEquals(time, game.tme);
        assertEquals(x, game.tarx);
        assertEquals(cx, game.cx1);
        key(SOFT_RIGHT);
        waitFor("the game going on", () -> game.tme < time && game.cx1 != cx);
        // Making another displayable current hides the game canvas, and the game then sets
        // checkPause by itself.
        game.display.setCurrent(new Canvas() {
            protected void paint(Graphics g) {
            }
        });
        waitFor("the game paused", () -> game.checkPause);
    }

    @Test
    public void infoScreensShowTheirTextsAndFireReturns() {
        toMenu("memory");
        // Titles are indexed by menu item; the trailing space on item 2 is trimmed when matching
        // its menu label.
        String[] titles = {null, null, "Game2play ", "How2play", null, null, "About"};
        for (int item : new int[] {2, 3, 6}) {
            // Moves down from wherever the menu last was: 1 to 2, then 2 to 3, then three presses
            // from 3 to 6.
            keys(DOWN, item - game.menuNo);
            waitFor("item " + item, () -> game.menuNo == item);
            key(FIRE);
            waitFor(titles[item], () -> shows(titles[item], game.w / 2, 50, Graphics.HCENTER | Graphics.TOP,
                    Font.STYLE_BOLD, Font.SIZE_MEDIUM, BLACK, MENU));
            key(FIRE);
            waitFor("the menu", () -> game.screen == 2 && menuShows(item, titles[item].trim()));
        }
    }

    @Test
    public void soundItemSwitchesSoundAndOffSilencesTones() throws Exception {
        toMenu("memory");
        // Item 4 starts as Sound(on); the first FIRE turns it off, and the extra FIREs check that
        // it toggles both ways.
        keys(DOWN, 3);
        key(FIRE);
        waitFor("Sound(off)", () -> game.menuNo == 4 && menuShows(4, "Sound(off)"));
        key(FIRE);
        waitFor("Sound(on)", () -> menuShows(4, "Sound(on)"));
        key(FIRE);
        waitFor("Sound(off)", () -> menuShows(4, "Sound(off)"));
        keys(UP, 3);
        key(FIRE);
        waitForGame();
        aim(game.w / 2, game.h - 40);
        key(FIRE);
        waitFor("a miss", () -> game.p == 1);
        timeOut();
        // With sound off, neither the miss tone nor the game-over tone is played.
        assertFalse(playing(game.miss));
        assertFalse(playing(game.over));
    }

    @Test
    public void topScoreShowsRecordTimesTenAndOutlivesRestart() {
        toMenu("file");
        try {
            // The file store outlives a run, so an earlier record is deleted to start from 0
            // Points.
            RecordStore.deleteRecordStore(HoliHai.DBNAME); // from an earlier run
        } catch (RecordStoreException e) {
            // none yet
        }
        keys(DOWN, 4);
        key(FIRE);
        waitFor("0 Points", () -> topScoreShows("0 Points"));
        key(FIRE);
        waitFor("the menu", () -> game.screen == 2);
        keys(UP, 4);
        key(FIRE);
        waitForGame();
        game.score = 70;
        timeOut();
        waitForGameOverScore(70);
        assertEquals(7, game.HighScoreDisplayDB());
        // The restart reopens the same file store, so the screen shows the stored 7 times 10.
        exit();
        toMenu("file");
        keys(DOWN, 4);
        key(FIRE);
        waitFor("70 Points", () -> topScoreShows("70 Points"));
    }

    @Test
    public void exitEndsMidlet() {
        toMenu("memory");
        // UP from item 1 wraps to item 7, Exit.
        key(UP);
        waitFor("Exit chosen", () -> game.menuNo == 7);
        key(FIRE);
        waitFor("the MIDlet ended", () -> MIDletBridge.getMIDletContext(game) == null);
    }

    @Test
    public void hexToBytesReadsEitherCase() {
        // Upper- and lower-case hex digits both parse: "0a" gives 10 and "FF" gives -1 as a byte.
        assertArrayEquals(new byte[] {0x0a, (byte) 0xff}, HoliHai.hexToBytes("0aFF"));
    }
}
