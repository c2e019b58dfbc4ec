/*
 * Runs the title menu as a seven-state screen: update and render both branch on screenState, where
 * 7 is the main item carousel and the other values are head selection, two scrolling text pages,
 * the web link, the music toggle and the exit confirmation. Starting or continuing a game sets
 * pendingState, and render applies it once the transition is done by calling resetMenu, which
 * starts the staged head-selection sequence that ends by showing the game screen. Head picks live
 * in static arrays shared with saveHeadChoices and loadHeadChoices, which store one byte per slot
 * in a record store. hasSaveRecord decides whether the continue item can be chosen.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Key polling, transitions, screen size and text drawing come from BaseScreen; this class supplies
 * the per-state logic and drawing.
 */
public class ScreenP00_Menu extends BaseScreen {
    public Button menuLabelTiles;
    public Sprite menuLabelSprite;
    public Button menuArrowTiles;
    public Sprite menuArrowSprite;
    public Image backImage;
    public Image headChoiseImage;
    public Button subMenuTiles;
    public Sprite subMenuSprite;
    public Button controlTiles;
    public Sprite exitPicture;
    public Sprite exitRightLabel;
    public Sprite exitLeftLabel;
    public Sprite linkLeftLabel;
    public Sprite linkRightLabel;
    public Image moreBackImage;
    public Button headTiles;
    /**
     * Static, so every newly built menu replaces the one shared hand sprite in loadResources.
     */
    public static Sprite headSprite;
    public Button playerMarkTiles;
    public Sprite playerMarkSprite;
    public Button handTiles;
    public static Sprite handSprite;
    public static final String[] mottos = {
        "你的是我的 我的还是我的",
        "贪财！贪财！憨人有憨福",
        "好的开始是成功的一半",
        "胡搞瞎搞，胡搞瞎搞！",
        "人生不如意，十有八九"
    };
    public static final String[] playerNames = {
        "钱夫人",
        "阿土伯",
        "孙小美",
        "乌米",
        "沙隆巴斯"
    };
    /**
     * One entry per slot: -1 is empty, 0 is the player's own pick, and 1 and 2 are the opponents
     * placed by assignHead. The same five bytes are what saveHeadChoices writes.
     */
    public static byte[] headChoices = {
        -1,
        -1,
        -1,
        -1,
        -1
    };
    /**
     * A lagging copy of headChoices that drawHeadChoice actually paints; it catches up only in
     * stages 3 and 5 and when choices are loaded.
     */
    public static int[] shownHeadChoices = {
        -1,
        -1,
        -1,
        -1,
        -1
    };
    /**
     * slotX, slotY, headChoices, shownHeadChoices, mottos and playerNames are all indexed by the
     * same slot number and must stay five long. Selection cycles over playerNames.length.
     */
    public int[] slotX = {
        47,
        142,
        100,
        46,
        146
    };
    public int[] slotY = {
        92,
        87,
        132,
        164,
        164
    };
    /**
     * Hand cursor position, always the slot origin plus (25, 17); for slot 2 that gives (125,
     * 149).
     */
    public int cursorX;
    public int cursorY;
    /**
     * In stage 0 this is the slot under the cursor; in every stage it also picks the motto drawn
     * under the portraits.
     */
    public static int selectedIndex = 0;
    /**
     * Head-selection step from 0 to 7: pick, place opponent one, pause, reveal and place opponent
     * two, pause, reveal, wait for a key, then idle.
     */
    public static int stage = 0;
    public String promptText;
    /**
     * Chooses the hand sprite frame. On the sound page it also marks a pending music toggle that
     * drawSoundSetting carries out.
     */
    public boolean pressed;
    public static String INTRO_TEXT =
        "游戏简介\n" +
        "经典益智游戏大富翁系列在手机上的第五作。玩家选择孙小美、钱夫人、阿土伯、沙隆巴斯或乌米展开新一轮的角逐。游戏目标只有一个：赚取最多的金钱！\n" +
        "\n" +
        "规则说明之一\n" +
        "游戏中，角色拥有现金和储蓄两项属性。当两项之和小于零时，该角色破产。三位角色中若有两位破产，则剩余的角色获得游戏胜利\n" +
        "\n" +
        "规则说明之二\n" +
        "游戏中，三位角色轮流掷筛子决定行走步数。支付现金可购置房产。房产为玩家的住宅。并且住宅可升级。住宅升级的价格也受各种影响而不同。\n" +
        "\n" +
        "规则说明之三\n" +
        "游戏中每回合开始时，玩家可以使用道具卡。道具卡拥有各种奇特的功能。在卡片店可获得道具卡。\n" +
        "\n" +
        "规则说明之四\n" +
        "每个玩家拥有一个主城，在主城内可升级使用双筛子、租金加倍和建造城堡。升级所需材料需要玩家占领特别地块建造特别建筑才能获得，当玩家升级建造城堡功能后，可将相邻两地块的最高级建筑合并升级成城堡。\n" +
        "\n" +
        "规则说明之五\n" +
        "地图上有三处特殊地块，左上角可以建造矿场，左下角可以建造船，右下角可以建造伐木场。不同地块可以获得不同资源，利用这些资源可以升级主城中的各种功能，资源可以在商店进行交换。\n" +
        "\n" +
        "操作说明:\n" +
        "方向键：切换选项\n" +
        "中心键：确认\n" +
        "左软键：确认\n" +
        "右软键：返回/取消\n" +
        "*号键：切换游戏托管状态，在托管状态下*号键切换至非托管状态\n" +
        "9号键：查看地图\n" +
        "\n";
    public static String ABOUT_TEXT =
        "关于我们\n" +
        "策划：李明\n" +
        "程序：王强\n" +
        "美工：赵刚 刘芳\n" +
        "音乐：示例音乐工作室提供\n" +
        "测试：李明\n" +
        "\n" +
        "客服资讯\n" +
        "开发商：示例开发工作室\n" +
        "发行商：示例发行公司\n" +
        "客服电话：\n" +
        "4000000000\n" +
        "客服电子邮件：\n" +
        "service@support.example\n" +
        "\n" +
        "移动专用版本\n" +
        "\n";
    /**
     * 0 shows the exit question, 1 shows the link page, 2 means exit has been requested.
     */
    public int exitStage = 0;
    public String[] linkTexts = {
        "更多精彩游戏",
        "尽在游戏频道",
        "wap.games.example"
    };
    /**
     * Indexed like menuLabels; loadResources clears only entry 1, and moveCursor steps over
     * cleared entries.
     */
    public boolean[] itemEnabled;
    /**
     * 7 is the main carousel; 0 to 6 match the submenu handlers in update and render.
     */
    public int screenState;
    /**
     * -1 means nothing is pending. 0 starts head selection and 7 returns to the carousel, both
     * applied by render after the transition finishes.
     */
    public int pendingState;
    public int menuIndex;
    /**
     * Only the length of this array, seven, is used: it bounds menuIndex in moveCursor.
     */
    private String[] menuLabels = {"ScreenP00_World", "", "", "", "", "", "Exit"};

    /**
     * Restarts menu music, arms the fade-in unless returning from a game, resets the input flags
     * and loads all images and sprites.
     */
    public ScreenP00_Menu() {
        promptText = "按任意键继续";
        pressed = false;
        itemEnabled = (new boolean[] {
                true, true, true, true, true, true, true
            }
        );
        screenState = 7;
        pendingState = -1;
        // Any earlier player is closed before a new one is made, so at most one tune plays at a
        // time.
        if(GameMIDlet.midPlayer != null)
            MidiPlayer.close();
        try {
            // Failures to create or start the tune are swallowed, and the menu runs without music.
            GameMIDlet.midPlayer = new MidiPlayer("/0.mid", "audio/midi", -1);
            MidiPlayer.play();
        }
        catch(Exception e) { }
        dirty = true;
        // Coming back from a game skips the fade-in; the flag is consumed here so the next menu
        // fades in again.
        if(ScreenP00_Game.leavingGame)
            ScreenP00_Game.leavingGame = false;
        else {
            transitionInit = true;
            fadeIn = true;
        }
        lastKeys = 0;
        inputEnabled = true;
        soundEnabled = true;
        screenState = 7;
        pendingState = -1;
        // A fresh menu starts a new game unless continueGame sets this flag again.
        ScreenP00_Game.loadFromSave = false;
        loadResources();
        RandomUtil.reseed();
        GameMIDlet.suspended = false;
    }

    /**
     * Loads the backgrounds, the tile sets and the sprites built from them, and rebuilds
     * itemEnabled. A missing back.png or headchoise.png is only printed, and a missing
     * moreBack.png is ignored.
     */
    public final void loadResources() {
        try {
            backImage = Image.createImage("/back.png");
            headChoiseImage = Image.createImage("/headchoise.png");
        }
        catch(IOException e) {
            e.printStackTrace();
        }
        menuLabelTiles = GameTiles.loadMenuStrTiles();
        menuLabelSprite = GameTiles.buildMenuStrModel(menuLabelTiles);
        menuArrowTiles = GameTiles.loadMenuStrArrayTiles();
        menuArrowSprite = GameTiles.buildMenuStrArrayModel(menuArrowTiles);
        headTiles = GameTiles.loadHeadTiles();
        headSprite = GameTiles.buildHeadModel(headTiles);
        playerMarkTiles = GameTiles.load3pTiles();
        playerMarkSprite = GameTiles.build3pModel(playerMarkTiles);
        handTiles = GameTiles.loadHandTiles();
        handSprite = GameTiles.buildHandModel(handTiles);
        subMenuTiles = GameTiles.loadSubMenuTiles();
        subMenuSprite = GameTiles.buildSubMenuModel(subMenuTiles);
        itemEnabled = (new boolean[] {
                true, true, true, true, true, true, true
            }
        );
        // Without a usable save the continue item is disabled, so moveCursor can never land on it.
        if(!hasSaveRecord())
            itemEnabled[1] = false;
        controlTiles = ControlFactory.createMainControl();
        exitPicture = ControlFactory.createExitPicture(controlTiles);
        exitRightLabel = ControlFactory.createExitRightLabel(controlTiles);
        exitLeftLabel = ControlFactory.createExitLeftLabel(controlTiles);
        linkLeftLabel = ControlFactory.createLinkLeftLabel(controlTiles);
        linkRightLabel = ControlFactory.createLinkRightLabel(controlTiles);
        try {
            moreBackImage = Image.createImage("/moreBack.png");
        }
        catch(Exception e) { }
    }

    @Override
    public final void update() {
        // While suspended, all other input is ignored until the key with mask 0x800 is pressed,
        // which resumes the music and clears the flag.
        if(GameMIDlet.suspended) {
            if(isKeyPressed(0x800)) {
                try {
                    MidiPlayer.resume();
                }
                catch(Exception e) { }
                GameMIDlet.suspended = false;
            }
            return;
        }
        switch(screenState) {
        case 0: // '\0'
            updateHeadSelection();
            return;

        case 1: // '\001'
            return;

        case 2: // '\002'
            updateIntro();
            return;

        case 3: // '\003'
            updateAbout();
            return;

        case 4: // '\004'
            openWebsite();
            return;

        case 5: // '\005'
            updateSoundSetting();
            return;

        case 6: // '\006'
            updateConfirmExit();
            return;

        case 7: // '\007'
            // The carousel takes no input while a transition to another state is pending.
            if(pendingState < 0 && canInput()) {
                // Each move accepts either of two key masks; left and right step menuIndex one
                // place through moveCursor.
                if(isKeyPressed(0x4000) || isKeyPressed(16))
                    moveCursor(-1);
                if(isKeyPressed(0x8000) || isKeyPressed(64))
                    moveCursor(1);
                // Either confirm mask runs the handler for the item under the cursor. After that
                // the method returns so no other input is read this frame.
                if(isKeyPressed(327680) || isKeyPressed(32)) {
                    switch(menuIndex) {
                    case 0: // '\0'
                        ScreenP00_Game.loadFromSave = false;
                        // New game does not switch state here: render calls resetMenu once the
                        // transition reports it is done.
                        pendingState = 0;
                        clearKeys();
                        break;

                    // Unlike item 0, which clears loadFromSave, this sets loadFromSave first, so resetMenu
                    // restores the stored head choices and jumps to stage 6.
                    case 1: // '\001'
                        continueGame();
                        break;

                    case 2: // '\002'
                        showIntro();
                        break;

                    case 3: // '\003'
                        showAbout();
                        break;

                    case 4: // '\004'
                        openMoreGames();
                        break;

                    case 5: // '\005'
                        openSoundSetting();
                        break;

                    case 6: // '\006'
                        confirmExit();
                        break;
                    }
                    return;
                }
                break;
            }
            break;
        }
    }

    /**
     * Clears to black, draws the current state, then the scroll view and overlay. It applies any
     * pending state change and finally paints the pause banner on top of everything.
     */
    @Override
    public final void render(Graphics graphics) {
        clearScreen(graphics, 0x000000);
        switch(screenState) {
        case 0: // '\0'
            drawHeadChoice(graphics);
            break;

        case 1: // '\001'
            break;

        case 2: // '\002'
            break;

        case 3: // '\003'
            break;

        case 4: // '\004'
            break;

        case 5: // '\005'
            drawSoundSetting(graphics);
            break;

        case 6: // '\006'
            drawExitConfirm(graphics);
            break;

        case 7: // '\007'
        default:
            graphics.drawImage(backImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            menuLabelSprite.setFrame(menuIndex, 0);
            menuLabelSprite.draw(graphics, 83, 258);
            // The arrow advances one animation frame per render call, so its speed follows the
            // frame rate.
            menuArrowSprite.nextFrame();
            menuArrowSprite.draw(graphics, 83, 258);
            BaseScreen.drawConfirmKey(graphics);
            break;
        }
        ScrollView.draw(graphics);
        drawOverlay(graphics);
        // pendingState is cleared before resetMenu runs, so the change is applied exactly once.
        if(pendingState >= 0 && isTransitionDone())
            switch(pendingState) {
            case 0: // '\0'
                pendingState = -1;
                resetMenu();
                break;

            case 7: // '\007'
                pendingState = -1;
                screenState = 7;
                break;
            }
        if(GameMIDlet.suspended) {
            String pauseText = "按*键继续";
            graphics.setColor(0x000000);
            // Subtraction binds tighter than the shift, so the band is centred vertically; with
            // screenHeight 320 and lineHeight 20 it spans y 147 to 173.
            graphics.fillRect(0, (screenHeight - lineHeight() >> 1) - 3, screenWidth, lineHeight() + 6);
            BaseScreen.drawText(graphics, pauseText, screenWidth - stringWidth(pauseText) >> 1, screenHeight - lineHeight() >> 1);
            BaseScreen.drawConfirmKey(graphics);
            BaseScreen.drawBackKey(graphics);
        }
    }

    @Override
    public final void onPause() {
        try {
            MidiPlayer.pause();
        }
        catch(Exception e) { }
        GameMIDlet.suspended = true;
    }

    @Override
    public final void onResume() { }

    /**
     * Clears all picks, puts the cursor on slot 2 and starts head selection at stage 0, or at
     * stage 6 when a save is being continued.
     */
    public final void resetMenu() {
        promptText = "按任意键继续";
        screenState = 0;
        pressed = false;
        selectedIndex = 2;
        cursorX = slotX[selectedIndex] + 25;
        cursorY = slotY[selectedIndex] + 17;
        for(int i = 0; i < headChoices.length; i++) {
            headChoices[i] = -1;
            shownHeadChoices[i] = -1;
        }

        stage = 0;
        // On the continue path the stored picks are restored into both arrays, and selection skips
        // straight to the press-any-key prompt.
        if(ScreenP00_Game.loadFromSave) {
            loadHeadChoices();
            stage = 6;
        }
        RandomUtil.reseed();
    }

    /**
     * Runs one step of head selection per call. Stages 1 to 5 advance only when
     * RandomUtil.ticksElapsed reports their wait has passed, and the back key works from any
     * stage.
     */
    public final void updateHeadSelection() {
        if(!canInput())
            return;
        handSprite.setFrame(0, pressed ? 1 : 0);
        // Stage 0: the player picks a head; stages 1-5 assign the two opponents at random
        switch(stage) {
        default:
            break;

        case 0: // '\0'
            // While waiting for the player's choice, the screen is marked dirty whenever
            // ticksElapsed(10) is true so it keeps repainting.
            if(RandomUtil.ticksElapsed(10))
                BaseScreen.dirty = true;
            // Horizontal and vertical keys both step the selection through the playerNames.length
            // slots, and the cursor follows whichever slot is selected.
            if(isKeyPressed(0x1000) || isKeyPressed(4))
                selectedIndex = MathUtil.cycle(selectedIndex, -1, playerNames.length);
            if(isKeyPressed(0x2000) || isKeyPressed(256))
                selectedIndex = MathUtil.cycle(selectedIndex, 1, playerNames.length);
            if(isKeyPressed(0x4000) || isKeyPressed(16))
                selectedIndex = MathUtil.cycle(selectedIndex, -1, playerNames.length);
            if(isKeyPressed(0x8000) || isKeyPressed(64))
                selectedIndex = MathUtil.cycle(selectedIndex, 1, playerNames.length);
            cursorX = slotX[selectedIndex] + 25;
            cursorY = slotY[selectedIndex] + 17;
            if(isKeyPressed(32) || isKeyPressed(327680)) {
                pressed = true;
                // Value 0 marks the player's slot, and it is drawn at once because both arrays are
                // set.
                headChoices[selectedIndex] = 0;
                shownHeadChoices[selectedIndex] = 0;
                stage++;
            }
            break;

        case 1: // '\001'
            if(RandomUtil.ticksElapsed(10)) {
                pressed = false;
                // The first opponent goes into a random empty slot and the cursor jumps there, but
                // shownHeadChoices is not copied until stage 3.
                if(assignHead((byte)1)) {
                    cursorX = slotX[indexOfHead(1)] + 25;
                    cursorY = slotY[indexOfHead(1)] + 17;
                    selectedIndex = indexOfHead(1);
                }
                stage++;
            }
            break;

        case 2: // '\002'
            // The pauses in stages 2 and 4 wait longer, ticksElapsed(30), and show the pressed
            // hand frame.
            if(RandomUtil.ticksElapsed(30)) {
                pressed = true;
                stage++;
            }
            break;

        case 3: // '\003'
            if(RandomUtil.ticksElapsed(10)) {
                pressed = false;
                // shownHeadChoices is what drawHeadChoice paints, so opponent 1, placed in stage
                // 1, only becomes visible at this copy, one step after the cursor jumped to it.
                for(int i = 0; i < shownHeadChoices.length; i++) {
                    shownHeadChoices[i] = headChoices[i];
                }

                if(assignHead((byte)2)) {
                    cursorX = slotX[indexOfHead(2)] + 25;
                    cursorY = slotY[indexOfHead(2)] + 17;
                    selectedIndex = indexOfHead(2);
                }
                stage++;
            }
            break;

        case 4: // '\004'
            if(RandomUtil.ticksElapsed(30)) {
                pressed = true;
                stage++;
            }
            break;

        case 5: // '\005'
            if(RandomUtil.ticksElapsed(10)) {
                pressed = false;
                for(int i = 0; i < shownHeadChoices.length; i++)
                    shownHeadChoices[i] = headChoices[i];

                stage++;
            }
            break;

        case 6: // '\006'
            // The mask -1 has every bit set, so any key bit leaves the prompt and opens the game
            // screen.
            if(BaseScreen.isKeyPressed(-1)) {
                BaseScreen.showScreen("ScreenP00_Game");
                // Moving on to stage 7, which does nothing, keeps the game screen from being
                // requested again on later frames.
                stage++;
            }
            break;

        case 7: // '\007'
            break;
        }
        // The back key leaves from any stage by setting pendingState 7, so render returns to the
        // carousel after the transition.
        if(BaseScreen.isKeyPressed(0x20000) && canInput()) {
            BaseScreen.clearKeys();
            pendingState = 7;
        }
    }

    /**
     * Paints the portrait board and the mark of every filled slot. In stages 0 to 5 it adds the
     * hand and the motto; in stages 6 and 7 it shows the prompt instead.
     */
    public final void drawHeadChoice(Graphics graphics) {
        graphics.setFont(BaseScreen.font);
        BaseScreen.clearScreen(graphics, -1);
        // Centres the board: with the shift applied last, x is (screenWidth - image width) / 2,
        // and y works the same way.
        graphics.drawImage(headChoiseImage, BaseScreen.screenWidth - headChoiseImage.getWidth() >> 1, BaseScreen.screenHeight - headChoiseImage.getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
        for(int i = 0; i < shownHeadChoices.length; i++) {
            if(shownHeadChoices[i] < 0)
                continue;
            // The mark frame equals the head value, so 0, 1 and 2 each show a different mark.
            playerMarkSprite.setFrame(0, shownHeadChoices[i]);
            playerMarkSprite.draw(graphics, slotX[i], slotY[i]);
        }

        switch(stage) {
        default:
            return;

        case 0: // '\0'
            BaseScreen.drawConfirmKey(graphics);
            BaseScreen.drawBackKey(graphics);
            break;

        case 1: // '\001'
            break;

        case 2: // '\002'
            break;

        case 3: // '\003'
            break;

        case 4: // '\004'
            break;

        case 5: // '\005'
            break;

        case 6: // '\006'
        case 7: // '\007'
            graphics.setFont(BaseScreen.font);
            graphics.setColor(0xff);
            graphics.drawString(promptText, BaseScreen.screenWidth - BaseScreen.stringWidth(promptText) >> 1, 275, Graphics.TOP | Graphics.LEFT);
            return;
        }
        handSprite.draw(graphics, cursorX, cursorY);
        // After stages 1 and 3, selectedIndex is an opponent's slot, so the motto shown follows
        // whichever slot was last assigned.
        BaseScreen.drawText(graphics, mottos[selectedIndex], BaseScreen.screenWidth - BaseScreen.stringWidth(mottos[selectedIndex]) >> 1, 275, Graphics.TOP | Graphics.LEFT, 0xff0000, 0xffffff);
    }

    public final void continueGame() {
        // The flag is set before resetMenu, which reads it to decide whether to load stored picks.
        ScreenP00_Game.loadFromSave = true;
        resetMenu();
    }

    public final void showIntro() {
        screenState = 2;
        // The text view fills the screen less one pixel on each side.
        ScrollView.open(INTRO_TEXT, null, 1, 1, screenWidth - 2, screenHeight - 2);
    }

    public final void updateIntro() {
        // One pair of masks scrolls a page of screenHeight - 32 per press, which is 288 for a
        // height of 320. The held masks scroll half a line on each frame.
        if(BaseScreen.isKeyPressed(0x4000))
            ScrollView.scroll(-(BaseScreen.screenHeight - 32));
        if(BaseScreen.isKeyPressed(0x8000))
            ScrollView.scroll(BaseScreen.screenHeight - 32);
        if(BaseScreen.keyHeld(0x1000))
            ScrollView.scroll(-BaseScreen.lineHeight() / 2);
        if(BaseScreen.keyHeld(0x2000))
            ScrollView.scroll(BaseScreen.lineHeight() / 2);
        // Closing the view is needed before returning, because render always draws ScrollView on
        // top.
        if(BaseScreen.isKeyPressed(0x10000)) {
            ScrollView.close();
            screenState = 7;
        }
    }

    public final void showAbout() {
        screenState = 3;
        ScrollView.open(ABOUT_TEXT, null, 1, 1, screenWidth - 2, screenHeight - 2);
    }

    /**
     * Same controls as updateIntro, applied to the about text.
     */
    public final void updateAbout() {
        if(BaseScreen.isKeyPressed(0x4000))
            ScrollView.scroll(-(BaseScreen.screenHeight - 32));
        if(BaseScreen.isKeyPressed(0x8000))
            ScrollView.scroll(BaseScreen.screenHeight - 32);
        if(BaseScreen.keyHeld(0x1000))
            ScrollView.scroll(-BaseScreen.lineHeight() / 2);
        if(BaseScreen.keyHeld(0x2000))
            ScrollView.scroll(BaseScreen.lineHeight() / 2);
        if(BaseScreen.isKeyPressed(0x10000)) {
            ScrollView.close();
            screenState = 7;
        }
    }

    public final void openSoundSetting() {
        screenState = 5;
        // Clears any toggle request left when the page was last closed.
        pressed = false;
    }

    public final void updateSoundSetting() {
        // This only records the request; the toggle itself happens in drawSoundSetting after a
        // short wait.
        if(!pressed && (BaseScreen.isKeyPressed(327680) || BaseScreen.isKeyPressed(32)))
            pressed = true;
        if(BaseScreen.isKeyPressed(0x20000))
            screenState = 7;
    }

    public final void drawSoundSetting(Graphics graphics) {
        BaseScreen.drawConfirmKey(graphics);
        BaseScreen.drawBackKey(graphics);
        subMenuSprite.setFrame(1, 0);
        subMenuSprite.draw(graphics, 68, 135);
        // Frame 2 or 3 of row 1 shows the current music state.
        subMenuSprite.setFrame(1, MidiPlayer.musicOn ? 2 : 3);
        subMenuSprite.draw(graphics, 150, 135);
        handSprite.setFrame(0, pressed ? 1 : 0);
        handSprite.draw(graphics, 112, 145);
        // The music toggle is done in the draw pass. pressed stays true until the frame wait
        // passes, so the cursor shows its pressed frame for a few frames first.
        if(pressed) {
            if(RandomUtil.ticksElapsed(5)) {
                pressed = false;
                MidiPlayer.musicOn = !MidiPlayer.musicOn;
                // Turning music on rebuilds the player from the same tune as the constructor,
                // closing any earlier one first.
                if(MidiPlayer.musicOn) {
                    System.out.println("PLAY Music");
                    try {
                        if(GameMIDlet.midPlayer != null)
                            MidiPlayer.close();
                        GameMIDlet.midPlayer = new MidiPlayer("/0.mid", "audio/midi", -1);
                        MidiPlayer.play();
                    }
                    catch(Exception e) { }
                } else {
                    MidiPlayer.musicOn = false;
                    try {
                        MidiPlayer.close();
                    }
                    catch(Exception e) { }
                }
            }
        }
    }

    public final void openMoreGames() {
        // The next update call in state 4 runs openWebsite.
        screenState = 4;
    }

    /**
     * Asks the device to open a page and then sets exitRequested whether or not the request
     * succeeded.
     */
    public static void openWebsite() {
        try {
            GameMIDlet.midlet.platformRequest("http://portal.example/go/more");
        }
        catch(ConnectionNotFoundException e) { }
        exitRequested = true;
    }

    public final void confirmExit() {
        // Always starts at the question page and sets the prompt drawn in exitStage 0.
        screenState = 6;
        exitStage = 0;
        promptText = "确认退出";
    }

    /**
     * At the question page a confirm key returns to the menu and the back key moves to the link
     * page. On the link page a confirm key opens the link before exiting, and the back key exits
     * without it.
     */
    public final void updateConfirmExit() {
        switch(exitStage) {
        default:
            break;

        case 0: // '\0'
            if(isKeyPressed(32) || isKeyPressed(327680))
                screenState = 7;
            else
            if(isKeyPressed(0x20000))
                exitStage = 1;
            break;

        case 1: // '\001'
            if(isKeyPressed(32) || isKeyPressed(327680)) {
                exitStage = 2;
                try {
                    GameMIDlet.midlet.platformRequest("http://portal.example/go/more");
                }
                catch(ConnectionNotFoundException e) { }
                exitRequested = true;
            } else
            if(isKeyPressed(0x20000)) {
                exitRequested = true;
                exitStage = 2;
            }
            break;
        }
    }

    /**
     * Stage 0 draws the centred prompt with the exit picture and two corner labels; stage 1 draws
     * the link background and lines. Stage 2 draws nothing.
     */
    public final void drawExitConfirm(Graphics graphics) {
        switch(exitStage) {
        default:
            break;

        case 0: // '\0'
            clearScreen(graphics, 0x000000);
            BaseScreen.drawText(graphics, promptText, screenWidth - stringWidth(promptText) >> 1, screenHeight >> 1);
            exitPicture.draw(graphics, screenWidth >> 1, screenHeight - 30);
            exitRightLabel.draw(graphics, screenWidth, screenHeight);
            exitLeftLabel.draw(graphics, 52, screenHeight);
            break;

        case 1: // '\001'
            clearScreen(graphics, 0x000000);
            graphics.drawImage(moreBackImage, screenWidth - moreBackImage.getWidth() >> 1, screenHeight - moreBackImage.getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
            for(int i = 0; i < linkTexts.length; i++)
                BaseScreen.drawText(graphics, linkTexts[i], screenWidth - stringWidth(linkTexts[i]) >> 1, (screenHeight >> 1) - (lineHeight() << 1) + i * lineHeight());

            exitPicture.draw(graphics, screenWidth >> 1, screenHeight - 30);
            linkLeftLabel.draw(graphics, 0, screenHeight);
            linkRightLabel.draw(graphics, screenWidth, screenHeight);
            break;
        }
    }

    /**
     * Recurses in the same direction past disabled items. From 0 moving +1 with item 1 disabled,
     * it lands on 2.
     */
    public final void moveCursor(int direction) {
        menuIndex = MathUtil.cycle(menuIndex, direction, menuLabels.length);
        if(!itemEnabled[menuIndex])
            moveCursor(direction);
    }

    /**
     * Opens or creates the game store and reads the first byte of record 1. A zero byte, or any
     * exception such as a missing record, gives false, and the store is closed on each path.
     */
    public static boolean hasSaveRecord() {
        try {
            SaveStore.store = RecordStore.openRecordStore("RichVRMS_Game", true);
            if(SaveStore.store.getRecord(1)[0] == 0) {
                SaveStore.store.closeRecordStore();
                return false;
            }
        }
        catch(Exception ex) {
            try {
                SaveStore.store.closeRecordStore();
            }
            catch(RecordStoreException e1) {
                e1.printStackTrace();
            }
            return false;
        }
        try {
            SaveStore.store.closeRecordStore();
        }
        catch(RecordStoreException e1) {
            e1.printStackTrace();
        }
        return true;
    }

    /**
     * Writes headChoices one byte per slot, in slot order, to the menu store; any error is only
     * printed.
     */
    public static void saveHeadChoices() {
        System.out.println("保存菜单记录");
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for(int i = 0; i < headChoices.length; i++) {
                out.writeByte(headChoices[i]);
            }

            SaveStore.write(bytes, "RichVRMS_Menu");
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads one byte per slot back into both arrays in the order saveHeadChoices wrote them. If it
     * fails partway, the earlier slots keep their new values.
     */
    public static void loadHeadChoices() {
        System.out.println("载入菜单记录");
        try {
            DataInputStream in = SaveStore.read("RichVRMS_Menu");
            for(int j = 0; j < headChoices.length; j++) {
                headChoices[j] = in.readByte();
                shownHeadChoices[j] = headChoices[j];
                System.out.println((new StringBuffer("headChoiceList[")).append(j).append(" ] = ").append(headChoices[j]).toString());
            }

        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns true at once if head n is already placed and false for negative n. Otherwise it
     * retries random slots until it finds an empty one. Math.abs keeps the remainder in 0 to 4, so
     * nextInt -7 gives -2 and then slot 2.
     */
    public final boolean assignHead(byte n) {
        for(int i = 0; i < headChoices.length; i++)
            if(headChoices[i] == n)
                return true;

        if(n < 0)
            return false;
        int slot = Math.abs(RandomUtil.random.nextInt() % headChoices.length);
        if(headChoices[slot] < 0)
            headChoices[slot] = n;
        else
            return assignHead(n);
        return true;
    }

    /**
     * Returns the slot holding the head, or -1 after printing a message if it is absent.
     */
    public static int indexOfHead(int head) {
        for(int i = 0; i < headChoices.length; i++)
            if(headChoices[i] == head)
                return i;

        System.out.println("getHead err!!!");
        return -1;
    }
}
