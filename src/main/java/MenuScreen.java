/*
 * Runs the game's front end as a state machine keyed on the inherited state byte: three splash
 * logos, a sound question and prompt, an animated intro, the main menu with its chapter, load,
 * help and sound sub-menus, a two-step exit, short loading or waiting pauses and a fade-in.
 * keyPressed, update and paint each switch on the same state value. Key handlers and timed update
 * branches move between states with switchState. changeState(old, new) frees the old state's
 * images for some targets and then loads sounds and images for the new one, so later states often
 * draw with images an earlier state loaded. Starting a new game rebuilds the unit table from a
 * binary resource and resets shared level and progress data, then hands over to the game state.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public class MenuScreen extends Screen {

    /**
     * Index of the highlighted entry in whichever menu is active. Each handler sets it on the way
     * back to the main menu: 1 from the load menu, 3 from the sound menu and 4 from the chapter
     * menu, so the main menu reopens on the entry the player left from. The main menu wraps it
     * over 0..6, the sound menus over 0..1, and the chapter menu over Table.config[14].
     */
    private byte cursor;

    /**
     * Allocated only on entering state 13, with one ARGB int per pixel of the 176x208 screen, and
     * set to null again when that state is unloaded; drawFade checks for null before drawing it.
     */
    public int[] fadeBuffer;

    /**
     * Ten black ARGB colours whose alpha falls from 0xff to 0. State 13 fills the buffer with
     * entry frame on each update, so the overlay goes from opaque to fully transparent over ten
     * updates and uncovers the menu background.
     */
    public int[] fadeColors = new int[]{0xff000000, 0xef000000, 0xcc000000, 0xb2000000, 0x99000000, 0x7f000000, 0x66000000, 0x4c000000, 0x33000000, 0};
    long lastTime = 0;
    /**
     * Read when introFrames is built, because Java copies the int into each row. Changing it later
     * does not alter the rows of an instance that already exists.
     */
    public static int frameDelay = 40;
    /**
     * Static index of the introFrames row that drawIntro paints. update advances it in state -7.
     */
    public static int introFrame = 0;
    /**
     * Horizontal centres of the three intro lanes. Sprites 6 and 7 override the lane and use the
     * first and third entries.
     */
    int[] laneX = new int[]{35, 88, 140};
    int[] laneTopY = new int[]{48, 119, 191};
    int[] laneMidY = new int[]{51, 103, 156};
    int[] bandStartX = new int[]{89, 160, 229};
    int[] bandEndX = new int[]{74, 181, 286};
    /**
     * Vertical offsets added to y 100 for ordinary intro sprites. Index 6 (value 2) is the offset
     * used in the first and last rows.
     */
    int[] offsetSteps = new int[]{16, 14, 5, 1, -3, -2, 2};
    int[] jumpOffsets = new int[]{16, 12, 2, -8, -12};
    /**
     * For sprite 8 these values choose an image rather than a position: 18 draws logoImages[9]
     * top-anchored at y 73, 15 draws logoImages[8] centred at y 100, -2 draws logoImages[10] at y
     * 72, and 0 draws nothing in that frame.
     */
    int[] spriteOffsets = new int[]{18, 15, -2, 0};
    int introTop = 72;
    // intro frames: sprite and y offset for each of the three lanes, followed by a timing value
    public int[][] introFrames = new int[][]{
            {5, offsetSteps[6], 3, offsetSteps[6], 4, offsetSteps[6], 500},
            {5, offsetSteps[2], 3, offsetSteps[2], 4, offsetSteps[2], frameDelay},
            {5, offsetSteps[1], 3, offsetSteps[1], 4, offsetSteps[1], frameDelay},
            {5, offsetSteps[0], 3, offsetSteps[0], 4, offsetSteps[0], frameDelay, 5},
            {-1, spriteOffsets[0], -1, spriteOffsets[0], -1, spriteOffsets[0], frameDelay},
            {-1, spriteOffsets[0], 8, spriteOffsets[0], -1, spriteOffsets[0], frameDelay},
            {-1, spriteOffsets[0], 8, spriteOffsets[1], -1, spriteOffsets[0], frameDelay},
            {-1, spriteOffsets[0], 8, spriteOffsets[2], -1, spriteOffsets[0], frameDelay},
            {-1, spriteOffsets[0], 8, spriteOffsets[3], -1, spriteOffsets[0], frameDelay},
            {-1, spriteOffsets[0], 8, spriteOffsets[0], -1, spriteOffsets[0], frameDelay},
            {-1, spriteOffsets[0], 8, spriteOffsets[1], 8, spriteOffsets[0], frameDelay, 4},
            {-1, spriteOffsets[0], 8, spriteOffsets[2], 8, spriteOffsets[1], frameDelay},
            {8, spriteOffsets[0], 8, spriteOffsets[3], 8, spriteOffsets[2], frameDelay},
            {8, spriteOffsets[1], 8, spriteOffsets[0], 8, spriteOffsets[3], frameDelay},
            {8, spriteOffsets[2], 8, spriteOffsets[1], 8, spriteOffsets[0], frameDelay},
            {8, spriteOffsets[3], 8, spriteOffsets[2], 8, spriteOffsets[1], frameDelay},
            {8, spriteOffsets[0], 8, spriteOffsets[3], 8, spriteOffsets[2], frameDelay},
            {8, spriteOffsets[1], 8, spriteOffsets[0], 8, spriteOffsets[3], frameDelay},
            {8, spriteOffsets[2], 5, offsetSteps[0], 8, spriteOffsets[0], frameDelay},
            {8, spriteOffsets[3], 5, offsetSteps[1], 8, spriteOffsets[1], frameDelay},
            {8, spriteOffsets[0], 5, offsetSteps[2], 8, spriteOffsets[2], frameDelay},
            {8, spriteOffsets[1], 5, offsetSteps[3], 8, spriteOffsets[3], frameDelay},
            {8, spriteOffsets[2], 5, offsetSteps[4], 8, spriteOffsets[0], frameDelay},
            {8, spriteOffsets[3], 5, offsetSteps[5], 8, spriteOffsets[1], frameDelay},
            {6, offsetSteps[0], 5, offsetSteps[6], 8, spriteOffsets[2], frameDelay},
            {6, offsetSteps[1], 5, offsetSteps[6], 8, spriteOffsets[3], frameDelay},
            {6, offsetSteps[2], 5, offsetSteps[6], 8, spriteOffsets[0], frameDelay},
            {6, offsetSteps[3], 5, offsetSteps[6], 8, spriteOffsets[1], frameDelay},
            {6, offsetSteps[4], 5, offsetSteps[6], 8, spriteOffsets[2], frameDelay},
            {6, offsetSteps[5], 5, offsetSteps[6], 8, spriteOffsets[3], frameDelay},
            {7, offsetSteps[0], 5, offsetSteps[6], 6, offsetSteps[6], frameDelay},
            {7, offsetSteps[1], 5, offsetSteps[6], 6, offsetSteps[6], frameDelay},
            {7, offsetSteps[2], 5, offsetSteps[6], 6, offsetSteps[6], frameDelay},
            {7, offsetSteps[6], 5, offsetSteps[6], 6, offsetSteps[6], 1000}

    };
    /**
     * Size of the soft-key label images drawn in the bottom corners: the left one at x 0, the
     * right one at x 176 - 49 = 127, and both at y 208 - 22 = 186.
     */
    int softKeyWidth = 49;
    int softKeyHeight = 22;

    public MenuScreen() {
        type = 1;
    }

    /**
     * States without a case here, such as the intro, the logos, states 7 to 12 and the fade,
     * ignore keys, so those sequences run to their timed end.
     */
    public void keyPressed(int key) {
        switch (state) {
            case -8: {
                exitPromptKey(key);
            }
            break;
            case 1: {
                mainMenuKey(key);
            }
            break;
            case 2: {
                chapterMenuKey(key);
            }
            break;
            case 3: {
                loadMenuKey(key);
            }
            break;
            case 4: {
                helpKey(key);
            }
            break;
            case 5: {
                soundMenuKey(key);
            }
            break;
            case 6: {
                soundPromptKey(key);
            }
            break;
            case 14: {
                exitConfirmKey(key);
            }
            break;
        }
    }

    /**
     * Every state paints the whole 176x208 screen. States 9 to 12 draw another screen's picture
     * and then a loading or waiting indicator over it, so they depend on that screen's images
     * still being loaded.
     */
    public void paint() {
        switch (state) {
            case -8: {
                // Exit prompt: a black screen with logo 2 centred and soft-key labels 15 and 16,
                // one for each of the two keys exitPromptKey handles.
                fillRect(0, 0, 0, 176, 208, 0);
                drawImage(logoImages[2], 88 - logoImages[2].getWidth() / 2, (208 - logoImages[2].getHeight()) / 2,
                        logoImages[2].getWidth(), logoImages[2].getHeight(), 0, 0);
                drawImage(logoImages[15], 0, 208 - softKeyHeight, softKeyWidth, softKeyHeight, 0, 0);
                drawImage(logoImages[16], 176 - softKeyWidth, 208 - softKeyHeight, softKeyWidth, softKeyHeight, 0, 0);
            }
            break;
            case -7: {
                drawIntro();
            }
            break;
            case -6: {
                drawSoundQuestion();
            }
            break;
            case -2:
            case -1:
            // The three splash states share this code because each loads a different picture into
            // logoImages[0]. The centre is recomputed from the current image's size on every
            // paint.
            case 0: {
                drawLogo((176 - logoImages[0].getWidth()) / 2, (208 - logoImages[0].getHeight()) / 2);
            }
            break;
            case 1: {
                drawMainMenu();
            }
            break;
            case 2: {
                drawChapterMenu(0, 2);
            }
            break;
            case 3: {
                drawLoadMenu();
            }
            break;
            case 4: {
                drawHelp(0, 2);
            }
            break;
            case 5: {
                drawSoundMenu();
            }
            break;
            case 6: {
                drawSoundPrompt();
            }
            break;
            case 7: {
                drawLoading();
            }
            break;
            case 8: {
                drawWaiting();
            }
            break;
            case 9: {
                // Draws the notice text on black, then the waiting indicator on top.
                drawNoticeScreen();
                drawWaiting();
            }
            break;
            case 10: {
                drawMainMenu();
                drawLoading();
            }
            break;
            case 11: {
                drawLoadMenu();
                drawLoading();
            }
            break;
            case 12: {
                drawMainMenu();
                drawWaiting();
            }
            break;
            case 13: {
                drawFade();
            }
            break;
            case 14: {
                drawExitConfirm();
            }
            break;
        }
    }

    /**
     * Advances timed states by one tick per call. A test of "> 5" switches on the sixth update
     * after entry, "> 50" on the 51st, and "> 20" on the 21st.
     */
    public void update() {
        switch (state) {
            case -7:
                // tickCount is not reset while the rows play, so the first 20 updates hold row 0.
                // From then on introFrame advances once per update.
                tickCount++;
                if (tickCount > 20) {
                    introFrame++;
                }
                // Once the last row is reached (index 33 of 34), tickCount is zeroed on every
                // update, so it never passes 20 again and the last row stays on screen. phaseTicks
                // then counts 51 more updates before the music starts and the main menu opens.
                if (introFrame >= introFrames.length - 1) {
                    tickCount = 0;
                    phaseTicks++;

                    if (phaseTicks > 50) {
                        phaseTicks = 0;

                        if (soundEnabled) {
                            playMusic(0, -1);
                        }
                        switchState(state, (byte) 1);
                    }
                }
                break;

            case -6:
                tickCount++;

                if (tickCount > 20) {
                    tickCount = 0;
                    switchState(state, (byte) 6);
                }
                break;

            // The splash chain runs 0 to -1 to -2 to 1, with each logo held for 51 updates. Only
            // this last step starts the music, and only when sound is on.
            case -2:
                frame++;

                if (frame > 50) {
                    frame = 0;
                    if (soundEnabled) {
                        playMusic(0, -1);
                    }
                    switchState(state, (byte) 1);
                }
                break;

            case -1:
                frame++;

                if (frame > 50) {
                    frame = 0;
                    switchState(state, (byte) -2);
                }
                break;

            case 0:
                frame++;

                if (frame > 50) {
                    frame = 0;
                    switchState(state, (byte) -1);
                }
                break;

            // The loading screen stays for six updates and then opens the sound question -6. After
            // 21 more updates that question moves to prompt 6.
            case 7:
                tickCount++;

                if (tickCount > 5) {
                    tickCount = 0;
                    switchState(state, (byte) -6);
                }
                break;

            case 8:
                tickCount++;

                if (tickCount > 5) {
                    tickCount = 0;
                    // The target belongs to another screen, so control passes through
                    // screenManager instead of switchState, entering stageScreen in its state 9.
                    game.screenManager.switchTo(this, game.stageScreen, (byte) 9);
                }
                break;

            case 9:
                tickCount++;

                if (tickCount > 5) {
                    tickCount = 0;
                    // Clearing cursor and frame here means the prompt's two-way toggle starts at
                    // 0.
                    cursor = 0;
                    frame = 0;
                    switchState(state, (byte) 6);
                }
                break;

            case 10:
                tickCount++;

                if (tickCount > 5) {
                    tickCount = 0;
                    // startNewGame must finish rebuilding units, levels and progress before
                    // gameState.init runs with Table.config[0] and [1]. The game state is then
                    // entered in state 62.
                    startNewGame();
                    playTime = 0L;
                    game.gameState.init(Table.config[0], Table.config[1]);
                    game.screenManager.switchTo(this, game.gameState, (byte) 62);
                }
                break;

            case 11:
                tickCount++;

                if (tickCount > 5) {
                    tickCount = 0;
                    cursor = 0;
                    // Loads the save at selectedIndex, which the load menu chose, and enters the
                    // game state in state 63 rather than the 62 used for a new game.
                    loadGame(selectedIndex);
                    game.screenManager.switchTo(this, game.gameState, (byte) 63);
                }
                break;

            case 12:
                tickCount++;

                if (tickCount > 5) {
                    tickCount = 0;
                    switchState(state, (byte) 1);
                }
                break;

            case 13: {
                // Frames 0 to 9 each paint one fade step. At frame 10 the counter is reset so the
                // next entry starts from the opaque colour, and the main menu opens, eleven
                // updates in all.
                if (frame < 10) {
                    // The whole buffer is rewritten each step, which is 36608 writes per update.
                    for (int i = 0; i < fadeBuffer.length; i++) {
                        fadeBuffer[i] = fadeColors[frame];
                    }
                    frame++;
                } else {
                    frame = 0;
                    switchState(state, (byte) 1);
                }
            }
            break;

        }

    }

    public void keyReleased(int key) {
    }

    public void setGame(Game game) {
        // Writes the static field, so every MenuScreen and every static user sees the last Game
        // passed in.
        MenuScreen.game = game;
    }

    /**
     * Frees the menu background and sheets 9, 16, 20 and 22. Logo images are freed per state by
     * unloadState instead.
     */
    public void release() {
        int[] menuIds = new int[]{0};
        freeImages(menuImages, menuIds);

        int[] sheetIds = new int[]{9, 16, 20, 22};
        freeImages(sheets, sheetIds);
    }

    public void changeState(byte oldState, byte newState) {
        // Only for these targets are the old state's images freed first. For other targets, such
        // as 10, 11 and 12, the previous screen's images stay loaded, and those overlay states
        // need them because they redraw the main or load menu underneath. loadState runs in every
        // case.
        switch (newState) {
            case -8:
            case -7:
            case -6:
            case -2:
            case -1:
            case 1:
            case 13: {
                unloadState(oldState);
            }
            break;

        }
        loadState(newState);
    }

    public void unloadState(byte oldState) {
        // Each case frees what the matching loadState case loaded. State 0 empties slot 0 by
        // assigning null, while the other splash states call freeImages.
        switch (oldState) {
            case -8: {
                int[] ids = new int[]{2, 13, 14, 15, 16};
                freeImages(logoImages, ids);
            }
            break;
            case -7: {
                int[] ids = new int[]{1, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
                freeImages(logoImages, ids);
            }
            break;
            case -6:
            case -2:
            case -1: {
                int[] ids = new int[]{0};
                freeImages(logoImages, ids);
            }
            break;

            case 0: {
                logoImages[0] = null;
            }
            break;
            case 3: {
                int[] ids = new int[]{16, 20, 22};
                freeImages(sheets, ids);
            }
            break;
            case 6: {
                int[] ids = new int[]{0};
                freeImages(logoImages, ids);
            }
            break;
            case 13: {
                fadeBuffer = null;
            }
            break;

        }
    }

    public void loadState(byte newState) {
        // Every state change registers each sound in fileNames again, under its own name, from
        // path /s/<name>.otr. States 1, 2, 4, 5 and 7 to 12 then load no images and draw only with
        // images that earlier states loaded.
        for (int i = 0; i < fileNames.length; i++) {
            SoundManager.instance.load("/s/" + fileNames[i] + ".otr", fileNames[i]);
        }

        switch (newState) {

            case -8: {
                int[] ids = new int[]{2, 15, 16};
                loadImages(logoImages, ids, "logo");
            }
            break;
            case -7: {
                int[] ids = new int[]{0};
                for (int i = 0; i < ids.length; i++) {
                    // The menu background is loaded here only if it is absent. Sheet 13 is also
                    // loaded in this case and is drawn later by the main menu. unloadState(-7)
                    // frees only logo images, so both remain available after the intro.
                    if (menuImages[ids[i]] == null) {
                        menuImages[ids[i]] = loadImage("/sm/" + ids[i] + ".png");
                    }
                }
                int[] logoIds = new int[]{1, 3, 4, 5, 6, 7, 8, 9, 10};
                loadImages(logoImages, logoIds, "logo");

                int[] sheetIds = new int[]{2, 3, 8, 12, 13, 18, 24};
                loadImages(sheets, sheetIds, "n");
            }
            break;
            case 6:
            // The sound question and the sound prompt share logo images 0, 11 and 12. They are
            // freed again by unloadState for -6 or 6.
            case -6: {
                int[] ids = new int[]{0, 11, 12};
                loadImages(logoImages, ids, "logo");
            }
            break;
            case -2: {
                // The splash images go straight into slot 0, which unloadState for the previous
                // splash state has just emptied.
                logoImages[0] = loadImage("/logo/2.png");
            }
            break;
            case -1: {
                logoImages[0] = loadImage("/logo/1.png");
            }
            break;
            case 0: {
                int[] ids = new int[]{0};
                loadImages(logoImages, ids, "logo");
            }
            break;

            case 3: {
                int[] ids = new int[]{16, 20, 22};
                loadImages(sheets, ids, "n");
            }
            break;
            case 13: {
                // 176 x 208 = 36608 pixels, one int per screen pixel, matching the drawRGB call in
                // drawFade.
                fadeBuffer = new int[36608];
            }
            break;

            case 14: {
                int[] ids = new int[]{13, 14};
                loadImages(logoImages, ids, "logo");
            }
            break;

        }

    }

    private void mainMenuKey(int key) {
        switch (key) {
            // Both key codes activate the highlighted entry: new game through loading state 10,
            // load menu, more games, sound menu, chapter menu, help, or exit confirmation.
            case -6:
            case -5:
                switch (cursor) {
                    case 0:
                        switchState(state, (byte) 10);
                        break;
                    case 1:
                        // Saves are read before the load menu opens, so slotIds reflect storage
                        // when loadMenuKey checks them. The selection starts on the first slot.
                        readSaves();
                        selectedIndex = 0;
                        switchState(state, (byte) 3);
                        break;
                    case 2:
                        showMoreGames();
                        break;
                    case 3:
                        cursor = 0;
                        switchState(state, (byte) 5);
                        break;
                    case 4:
                        cursor = 0;
                        // Each chapter shows the odd-indexed entry texts[16][chapter*2+1]; for
                        // example, chapter 2 uses texts[16][5].
                        initChapters(Table.config[14]);
                        for (int chapter = 0; chapter < Table.config[14]; ++chapter) {
                            setChapterText(texts[16][chapter * 2 + 1], 148, 130, chapter);
                        }

                        // Sets up one chapter text for each chapter index from 0 to
                        // Table.config[14] - 1 before the chapter menu is shown.
                        switchState(state, (byte) 2);
                        break;
                    case 5:
                        switchState(state, (byte) 4);
                        break;
                    case 6:
                        switchState(state, (byte) 14);
                        break;
                }
                break;
            case -4:
                // Wraps forward; for example cursor 6 becomes (6 + 1) % 7 = 0.
                cursor = (byte) ((cursor + 1) % 7);
                break;
            case -3:
                // Adds 6 instead of subtracting 1 so the result never goes negative under Java's
                // %, which keeps the sign of the dividend; for example cursor 0 becomes 6.
                cursor = (byte) ((cursor + 6) % 7);
                break;
        }

    }

    private void loadMenuKey(int key) {
        switch (key) {
            case -7:
                // Going back highlights entry 1, the load entry, in the main menu.
                cursor = 1;
                switchState(state, (byte) 1);
                break;
            case -6:
            case -5:
                // Slots whose id is -1 or lower hold no save, and confirming on them does nothing.
                if (slotIds[selectedIndex] > -1) {
                    switchState(state, (byte) 11);
                }
                break;
            case -2:
                // selectedIndex wraps over the three slots 0..2 in both directions.
                ++selectedIndex;
                if (selectedIndex > 2) {
                    selectedIndex = 0;
                }
                break;
            case -1:
                --selectedIndex;
                if (selectedIndex < 0) {
                    selectedIndex = 2;
                }
                break;
        }
    }

    private void soundMenuKey(int key) {
        switch (key) {
            case -7:
                cursor = 3;
                switchState(state, (byte) 1);
                break;
            case -6:
            case -5:
                // Entry 0 turns sound on and starts music 0 only if it was off, so confirming it
                // twice does not restart the track. Any other entry turns sound off and stops the
                // music.
                if (cursor == 0) {
                    if (!soundEnabled) {
                        soundEnabled = true;
                        playMusic(0, -1);
                    }
                } else {
                    soundEnabled = false;
                    stopMusic();
                }

                cursor = 3;
                switchState(state, (byte) 1);
                break;
            case -2:
            case -1:
                ++cursor;
                // Increment followed by % 2 toggles between 0 and 1, so both key codes flip the
                // choice.
                cursor %= 2;
                break;
        }

    }

    private void chapterMenuKey(int key) {
        switch (key) {
            case -7:
            case -6:
            case -5:
                // Confirm and back both return to the main menu with the chapter entry, 4,
                // highlighted.
                cursor = 4;
                switchState(state, (byte) 1);
                break;
            case -4:
                cursor = (byte) (++cursor % Table.config[14]);
                break;
            case -3:
                // Adds n - 1 instead of subtracting 1 to stay non-negative; with 5 chapters,
                // cursor 0 becomes (0 + 4) % 5 = 4.
                cursor = (byte) ((cursor + (Table.config[14] - 1)) % Table.config[14]);
                break;
        }

    }

    private void helpKey(int key) {
        switch (key) {
            case -7:
            case -6:
            case -5:
                switchState(state, (byte) 1);
                break;
        }
    }

    private void soundPromptKey(int key) {
        switch (key) {
            // Either answer continues into the intro -7. That state starts music 0 when it ends if
            // soundEnabled is still true.
            case -7:
                soundEnabled = false;
                stopMusic();
                switchState(state, (byte) -7);
                break;
            case -6:
                if (!soundEnabled) {
                    soundEnabled = true;
                    playMusic(14, 1);
                }

                switchState(state, (byte) -7);
                break;
            case -4:
            case -3:
                ++cursor;
                cursor %= 2;
                break;
        }
    }

    private void exitConfirmKey(int key) {
        switch (key) {
            case -7:
                // This key does not quit. It opens the final exit prompt -8, whose key handler
                // sets the quit flag.
                switchState(state, (byte) -8);
                break;
            case -6:
                switchState(state, (byte) 1);
                break;
        }
    }

    private void exitPromptKey(int key) {
        switch (key) {
            // Both branches only set game.quitRequested; acting on the flag is left to the Game.
            // The second branch also calls showMoreGames after setting it.
            case -7:
                game.quitRequested = true;
                break;
            case -6:
            case -5:
                game.quitRequested = true;
                showMoreGames();
                break;
        }
    }

    private void drawSoundQuestion() {
        // Logo 11 is centred in the top half, at y = (104 - h) / 2. Logo 0 starts at y 104,
        // centred and then moved 5 px left; an image 100 px wide gets left = 88 - 50 - 5 = 33.
        int shift = 5;
        fillRect(0, 0, 0, 176, 208, 0);
        drawImage(logoImages[11], 88 - logoImages[11].getWidth() / 2, (104 - logoImages[11].getHeight()) / 2, logoImages[11].getWidth(), logoImages[11].getHeight(), 0, 0);
        int left = 88 - logoImages[0].getWidth() / 2 - shift;
        drawImage(logoImages[0], left, 104, logoImages[0].getWidth(), logoImages[0].getHeight(), 0, 0);
    }

    private void drawIntro() {
        fillRect(0, 0, 0, 176, 208, 0);
        drawImage(logoImages[1], (176 - logoImages[1].getWidth()) / 2, 0, logoImages[1].getWidth(), logoImages[1].getHeight(), 0, 0);

        for (int lane = 0; lane < 3; ++lane) {
            // Each lane reads a (sprite, offset) pair from the current row at columns lane*2 and
            // lane*2+1, and sprite -1 leaves the lane empty. Sprites 6 and 7 draw at the first and
            // third lane x whatever column they sit in.
            if (introFrames[introFrame][lane * 2] != -1) {
                int laneCenter = laneX[lane];
                if (introFrames[introFrame][lane * 2] == 6) {
                    laneCenter = laneX[0];
                } else if (introFrames[introFrame][lane * 2] == 7) {
                    laneCenter = laneX[2];
                }

                if (introFrames[introFrame][lane * 2] == 8) {
                    // For sprite 8 the offset value chooses the image. shift moves lanes 1 and 2
                    // one pixel left for the two top-anchored images.
                    int[] shift = new int[]{0, -1, -1};
                    if (introFrames[introFrame][1 + lane * 2] == spriteOffsets[0]) {
                        graphics.drawImage(logoImages[9], laneCenter + shift[lane], 73, Graphics.HCENTER | Graphics.TOP);
                    } else if (introFrames[introFrame][1 + lane * 2] == spriteOffsets[1]) {
                        graphics.drawImage(logoImages[introFrames[introFrame][lane * 2]], laneCenter, 100, Graphics.HCENTER | Graphics.VCENTER);
                    } else if (introFrames[introFrame][1 + lane * 2] == spriteOffsets[2]) {
                        graphics.drawImage(logoImages[10], laneCenter + shift[lane], 72, Graphics.HCENTER | Graphics.TOP);
                    }
                } else {
                    // The anchor centres the image both ways on (lane x, 100 + offset). For example,
                    // offset 16 puts the centre at y 116.
                    graphics.drawImage(logoImages[introFrames[introFrame][lane * 2]], laneCenter, introFrames[introFrame][1 + lane * 2] + 100, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
        }

    }

    public void drawExitConfirm() {
        // Logo images 13 and 14, used as soft-key labels here, are loaded by loadState(14).
        fillRect(0, 0, 0, 176, 208, 0);
        game.drawTextLines(new String[]{"确认退出"}, 0, 0xffffff, 13, 0, 150, 208, Graphics.HCENTER | Graphics.TOP);
        drawImage(logoImages[13], 0, 208 - softKeyHeight, softKeyWidth, softKeyHeight, 0, 0);
        drawImage(logoImages[14], 176 - softKeyWidth, 208 - softKeyHeight, softKeyWidth, softKeyHeight, 0, 0);
    }

    private void drawLogo(int x, int y) {
        fillRect(0, 0, 0, 176, 208, 0);
        drawImage(logoImages[0], x, y, logoImages[0].getWidth(), logoImages[0].getHeight(), 0, 0);
    }

    private void drawMenuItem(int x, int y) {
        // Only the highlighted entry is drawn: a 148x28 box centred on x (88 - 74 = 14 to 162),
        // with texts[12][cursor] one pixel below y. Entry 2 is drawn in red and the others in
        // black.
        drawBox(x - 74, y - 7, 148, 28, 0xfffc72);
        font.draw(texts[12][cursor], x, y + 1, 2, 1, 0, cursor == 2 ? 0xff0000 : 0, true);
        drawTile(sheets[13], 1, 32, y - 4, 112, 12);
    }

    private void drawNotice(int x, int y) {
        // Draws four green lines, texts[20][29..32]: the first two at x on fixed rows 90 and 106,
        // and the last two on row 184 at x 12 and x 152.
        font.draw(texts[20][29], x, 90, 2, 1, 0, 0x00ff00, true);
        font.draw(texts[20][30], x, 106, 2, 1, 0, 0x00ff00, true);
        font.draw(texts[20][31], 12, 184, 0, 1, 0, 0x00ff00, true);
        font.draw(texts[20][32], 152, 184, 0, 1, 0, 0x00ff00, true);
    }

    private void drawMenuBackground() {
        // Fills the screen with 0x004779 and then draws menuImages[0] horizontally centred at y
        // 25. That image comes from loadState(-7).
        fillRect(0x004779, 0, 0, 176, 208, 0);
        drawImage(menuImages[0], (176 - menuImages[0].getWidth()) / 2, 25, menuImages[0].getWidth(), menuImages[0].getHeight(), 0, 0);
    }

    private void drawMainMenu() {
        drawMenuBackground();
        drawMenuItem(88, 174);
    }

    private void drawFade() {
        drawMenuBackground();
        if (fadeBuffer != null) {
            // The clip is reset to the full screen first, because drawRGB respects the current
            // clip and the overlay must cover everything.
            graphics.setClip(0, 0, 176, 208);
            // The scan length of 176 equals the width, so buffer rows are contiguous. The final
            // true makes drawRGB apply each pixel's alpha, which lets the menu show through as
            // alpha falls.
            graphics.drawRGB(fadeBuffer, 0, 176, 0, 0, 176, 208, true);
        }

    }

    private void drawLoadMenu() {
        drawMenuBackground();
        drawSaveSlots(0, 2, true);
    }

    private void drawSoundMenu() {
        drawMenuBackground();
        drawSoundOptions(0, 2, cursor);
    }

    public void drawSoundPrompt() {
        drawSoundQuestion();
        drawImage(logoImages[12], 0, 208 - logoImages[12].getHeight(), logoImages[12].getWidth(), logoImages[12].getHeight(), 0, 0);
    }

    private void drawNoticeScreen() {
        fillRect(0, 0, 0, 176, 208, 0);
        drawNotice(88, 98);
    }

    private void drawChapterMenu(int x, int y) {
        drawMenuBackground();
        drawChapters(x, y, cursor);
    }

    private void drawHelp(int x, int y) {
        drawMenuBackground();
        drawFrameBorder(x, y);
        drawBox(x + 14, y + 10, 148, 28, 0xfffc72);
        font.draw(texts[12][5], x + 88, y + 10 + 8, 2, 1, 0, 0, true);
        drawPanel(x + 4, y + 43, 168, 145, 0xf09f4a);

        // Centres the help lines in a 110 px band, 16 px apart. With 4 lines and y 2, the first
        // line is at 2 + 56 + (110 - 64) / 2 + 2 = 83 and the next at 99.
        for (int line = 0; line < texts[15].length; ++line) {
            font.draw(texts[15][line], x + 88, y + 56 + (110 - texts[15].length * 16) / 2 + 2 + line * 16, 2, -1, 0, 0, true);
        }

    }

    private void startNewGame() {

        // Every unit slot gets a fresh Unit before reading, so slots with no record in the file
        // stay at default values.
        for (int i = 0; i < units.length; i++) {
            units[i] = new Unit();
        }

        DataInputStream str = new DataInputStream(getClass().
                getResourceAsStream("/bin/general.bin"));


        try {

            // The header holds the record count and one more short that is read and skipped. Each
            // record also starts with a short that is skipped.
            short count = str.readShort();
            str.readShort();
            for (int i = 0; i < count; i++) {
                str.readShort();
                // The index passes through a byte cast, so the ids stay equal to i only up to 127;
                // for example index 128 would give -128.
                units[i].id = units[i].originalId = (short) (byte) i;
                units[i].x = str.readShort();
                units[i].y = str.readShort();
                units[i].z = str.readShort();
                units[i].size = str.readShort();
                units[i].level = str.readByte();
                // startValue and value come from the same int, and health and maxHealth from the
                // same short.
                units[i].startValue = units[i].value = str.readInt();
                units[i].health = units[i].maxHealth = str.readShort();
                units[i].attack = str.readShort();
                units[i].defense = str.readShort();
                units[i].speed = str.readShort();
                units[i].range = str.readShort();
                units[i].interval = str.readShort();
                units[i].price = str.readShort();
                units[i].kind = str.readByte();
                units[i].group = str.readByte();
                units[i].rank = str.readByte();
                units[i].style = str.readByte();
                units[i].defaultIdleId = str.readShort();
                units[i].defaultWalkId = str.readShort();
                units[i].defaultAttackId = str.readShort();
                units[i].defaultHurtId = str.readShort();
                units[i].idleId = str.readShort();
                units[i].walkId = str.readShort();
                units[i].attackId = str.readShort();
                units[i].hurtId = str.readShort();
                // A negative animation id falls back to the matching default id before the
                // Animation is built from it. The same rule holds for idle, walk, attack and hurt.
                if (units[i].idleId < 0) {
                    units[i].idleId = units[i].defaultIdleId;
                }

                units[i].idleAnim = new Animation();
                units[i].idleAnim.setFrames(units[i].idleId);
                if (units[i].walkId < 0) {
                    units[i].walkId = units[i].defaultWalkId;
                }

                units[i].walkAnim = new Animation();
                units[i].walkAnim.setFrames(units[i].walkId);
                if (units[i].attackId < 0) {
                    units[i].attackId = units[i].defaultAttackId;
                }

                units[i].attackAnim = new Animation();
                units[i].attackAnim.setFrames(units[i].attackId);
                if (units[i].hurtId < 0) {
                    units[i].hurtId = units[i].defaultHurtId;
                }

                units[i].hurtAnim = new Animation();
                units[i].hurtAnim.setFrames(units[i].hurtId);
                units[i].side = str.readByte();
                // Holds Table.config[8] rows of two shorts each, read row by row from the stream.
                units[i].points = new short[Table.config[8]][2];

                for (int row = 0; row < units[i].points.length; row++) {
                    for (int column = 0; column < units[i].points[row].length; column++) {
                        units[i].points[row][column] = str.readShort();
                    }
                }
            }

            // Any exception, such as a file that ends early or more records than unit slots, ends
            // reading without a report. Units not yet reached keep their fresh state.
            str.close();
        } catch (Exception e) {
        } finally {
            str = null;
        }

        // initEntities must run first because it sets leaderId, which resetProgress reads.
        // resetLevels then rebuilds the level and slot tables.
        initEntities();
        resetExtras();
        resetProgress();
        resetLevels();
    }

    private void initEntities() {
        for (int i = 0; i < units.length; ++i) {
            units[i].setAnimations(units[i].idleAnim, units[i].walkAnim, units[i].attackAnim, units[i].hurtAnim);
            units[i].progress = 0;
            if (units[i].id == 0) {
                // The leader pays less to upgrade: at level 3 it costs 100 + 60 = 160 against 110
                // + 60 = 170 for other units, and at level 1 or lower both cost 50.
                units[i].upgradeCost = units[i].level > 1 ? 100 + 20 * units[i].level : 50;
            } else {
                units[i].upgradeCost = units[i].level > 1 ? 110 + 20 * units[i].level : 50;
            }
        }

        // The leader is units[0]'s id, which is 0 after a successful read. teamCount and
        // unitsOwned are incremented rather than assigned, so they build on whatever values they
        // held before.
        team[0] = leaderId = units[0].id;
        units[team[0]].selected = true;
        ++teamCount;
        ++unitsOwned;
    }

    private void resetExtras() {
    }

    private void resetLevels() {
        // Clears per-level reset counts, the queue, the history and the focused level, and
        // replaces every slot with a new Slot before reloading each active level.
        for (int i = 0; i < game.gameState.levelStates.length; i++) {
            game.gameState.levelStates[i].resetCount = 0;
        }

        game.gameState.queue.removeAllElements();
        game.gameState.history.removeAllElements();
        game.gameState.focusedLevel = -1;

        for (int i = 0; i < GameState.slots.length; i++) {
            GameState.slots[i] = new Slot();
        }

        for (int i = 0; i < Table.activeIds.size(); i++) {
            // Table.activeIds holds Integer objects, which are unboxed here. Each level is loaded
            // before its levelStates entry is read.
            int levelId = (Integer) Table.activeIds.elementAt(i);
            game.gameState.loadLevel(levelId);
            if (game.gameState.levelStates[levelId].slotIndex >= 0) {
                // Levels with a negative slotIndex get no slot. The slot receives tier - 1, so
                // tier 1 becomes 0.
                GameState.slots[game.gameState.levelStates[levelId].slotIndex].setup(game.gameState.levelStates[levelId].slotIndex, game.gameState.levelStates[levelId].anchor, (short) levelId, (byte) (game.gameState.levelStates[levelId].tier - 1));
            }
        }
    }

    private void resetProgress() {
        // A new game unlocks and opens every entry and sets every mark to -2. The leader chosen in
        // initEntities is marked active.
        units[leaderId].active = true;
        for (int i = 0; i < Progress.unlocked.length; i++) {
            Progress.unlocked[i] = true;
        }
        for (int i = 0; i < Progress.opened.length; i++) {
            Progress.opened[i] = true;
        }
        for (int i = 0; i < Progress.marks.length; i++) {
            for (int j = 0; j < Progress.marks[i].length; j++) {
                Progress.marks[i][j] = -2;
            }
        }
    }
}
