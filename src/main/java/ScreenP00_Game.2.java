import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * 游戏主场景屏幕 — 加载关卡对象、绘制地图，并处理暂停菜单（保存、帮助、设置、退出）。
 */
public class ScreenP00_Game extends BaseScreen {

    /** 游戏资源是否加载完成的状态标志 */
    public boolean loaded = false;

    /** 设置菜单中第二个开关（音效）的状态 */
    public static boolean soundOn = true;

    /** 为 true 时不再绘制游戏画面（返回主菜单时置位） */
    public static boolean isPaused = false;

    public static boolean paused = false;

    /** 管理并绘制关卡中的对象 */
    public ActorManager mapView;

    /** 当前关卡的数据标识，用于读取关卡数据 */
    public String title;

    /** 游戏世界的视图相机 */
    public Camera camera;

    /** 关卡地图对象，决定相机范围 */
    public MenuScreen menu;

    /** 构建地图使用的资源 */
    public Button cardIconA;

    public static Sprite bgSprite;

    public Button okButton;

    /** 每个路点编号对应的归属值 */
    public static int[] waypointOwner;

    /** 菜单光标精灵 */
    public Sprite buyButton;

    /** 菜单项与设置项的文字精灵 */
    public Sprite archSprite;

    /* ===== 面板动画资源及其精灵 ===== */

    public Button board;

    public Sprite bonusSprite;

    public Button loadAnim;

    public Sprite actionIconB;

    public Button idleAnim;

    public Sprite actionIconC;

    public Button optionE;

    public Sprite shopSprite;

    public Button loseAnim;

    public Sprite loseSprite;

    public Button exitAnim;

    public Sprite exitSprite;

    /** 关卡数据中 BLOCK 对象的 ACTIVE 编号 */
    public int activePage;

    /* ===== UI菜单和交互状态 ===== */

    /** updateStage 的阶段：0 播放动画，1 关闭面板 */
    public int menuCursor = 0;

    /** updateStage 中动画序列的当前步骤 */
    public int menuScroll = 0;

    /** 当前显示的确认提示或信息对话框文本 */
    public String dialogText = "你确定要退出游戏吗？";

    /** 暂停菜单的选项数组 */
    public String[] menuItems = {"继续游戏", "保存游戏", "游戏帮助", "设置游戏", "返回主菜单"};

    /** 暂停菜单中当前选中的选项索引 */
    public int menuIndex = 0;

    /** 设置菜单中当前选中的选项索引 */
    public int optionIndex = 0;

    /** 内部状态机阶段，用于控制退出、保存、帮助等子流程 */
    public int subState = 0;

    /** 标记暂停菜单是否处于活动/交互状态 */
    public boolean menuActive = false;

    /** 当前菜单界面：0 主菜单，1 保存，2 帮助，3 设置，4 退出 */
    public int dragDelta = 0;

    /** 已确认当前选项，等待动画结束后执行 */
    public boolean actionPending;

    /** 绘制游戏画面时传给 drawSlide 的索引 */
    public static int currentNpcIndex;

    /** 为 false 时 updateStage 只绘制面板 */
    public boolean canAct;

    /** 关卡中的单位数组 */
    public static Player[] players;

    /**
     * 根据关卡数据创建路点、方块、动画和城市对象。
     */
    public final void loadLevel() {
        // Entry i of these six arrays describes the same level object, so all of them must be at
        // least as long as spriteKeys; the loop below reads tags, frames, xs and ys at the same
        // index.
        String[] buttonKeys = LevelLoader.loadButtonKeys(title);
        String[] spriteKeys = LevelLoader.loadSpriteKeys(title);
        String[] tags = LevelLoader.loadTags(title);
        int[] frames = LevelLoader.loadFrames(title);
        int[] xs = LevelLoader.loadXs(title);
        int[] ys = LevelLoader.loadYs(title);

        // Cache keyed by asset name: a key that repeats is loaded only once, and later objects
        // reuse the first Button.
        Hashtable buttons = new Hashtable();
        for (int i = 0; i < buttonKeys.length; i++) {
            if (!buttons.containsKey(buttonKeys[i])) {
                Button btn = LevelLoader.loadButton(buttonKeys[i]);
                buttons.put(buttonKeys[i], btn);
            }
        }

        Hashtable sprites = new Hashtable();
        for (int i = 0; i < spriteKeys.length; i++) {
            if (!sprites.containsKey(spriteKeys[i])) {
                // A sprite key is built only on its first occurrence, so the Button of that first
                // object decides what every later object with the same key uses.
                Sprite sp = LevelLoader.loadSprite(spriteKeys[i], (Button) buttons.get(buttonKeys[i]));
                sprites.put(spriteKeys[i], sp);
            }

            // Every object gets the shared cached sprite; BLOCK and ANIMATE copy it into a new
            // Sprite so each copy can keep its own frame and position.
            Sprite sp = (Sprite) sprites.get(spriteKeys[i]);

            // The tag checks are ordered: the first branch that matches wins, so a tag holding
            // both NPC and WP is only logged, and a WP tag that also holds BLOCK becomes a
            // waypoint.
            if (tags[i].indexOf("NPC") >= 0) {
                RandomUtil.log("creat NPC ");

            } else if (Player.findIndex(tags[i], "WP", 2, 0) >= 0) {


                // This is the same call as the branch condition, so wp is non-negative here.
                int wp = Player.findIndex(tags[i], "WP", 2, 0);
                Player npc = new Player(sp, 1);


                if (tags[i].indexOf("HOUSE") >= 0) {


                    // A HOUSE that is also a TOWER drops the Player just created and reuses one
                    // found by findPlayer, whose state and slot are then derived from the TOWER
                    // number.
                    if (tags[i].indexOf("TOWER") >= 0) {
                        int mainWp = Player.findIndex(tags[i], "TOWER", 2, 0);
                        npc = findPlayer(ScreenP00_Menu.indexOfHead(mainWp) + 1);
                        npc.owner = 6;
                        npc.kind = 2;
                        npc.state = (byte) (ScreenP00_Menu.indexOfHead(mainWp) + 1);
                        npc.slot = (byte) mainWp;
                    } else {

                        npc.owner = (byte) Player.findIndex(tags[i], "HOUSE", 2, 0);
                        npc.kind = 2;
                        npc.state = 6;
                    }
                } else if (tags[i].indexOf("LIMIT") >= 0) {
                    npc.owner = (byte) Player.findIndex(tags[i], "LIMIT", 2, 0);

                    npc.kind = -1;
                    npc.state = 0;
                } else {
                    npc.owner = 0;
                    npc.kind = -1;
                    npc.state = 0;
                }
                npc.posX = xs[i];
                npc.posY = ys[i];

                npc.waypoints = new int[3];
                npc.waypoints[0] = wp;
                // A second or third waypoint number of 0 is stored as -1 (none), so waypoint 0 can
                // only sit in the first slot.
                npc.waypoints[1] = Player.findIndex(tags[i], "WP", 2, 2) == 0 ? -1 : Player.findIndex(tags[i], "WP", 2, 2);
                npc.waypoints[2] = Player.findIndex(tags[i], "WP", 2, 4) == 0 ? -1 : Player.findIndex(tags[i], "WP", 2, 4);


                // The first slot accepts 0, while the others need a value above 0, which matches
                // the 0 to -1 mapping above. waypointOwner must already be allocated and longer
                // than the highest WP number in the level. When several objects share a waypoint,
                // the one loaded last sets its owner.
                if (npc.waypoints[0] >= 0) {

                    waypointOwner[npc.waypoints[0]] = npc.owner;
                }


                if (npc.waypoints[1] > 0) {
                    waypointOwner[npc.waypoints[1]] = npc.owner;

                }
                if (npc.waypoints[2] > 0) {
                    waypointOwner[npc.waypoints[2]] = npc.owner;

                }


                ActorManager.addWaypoint(npc);


            } else if (tags[i].indexOf("BLOCK") >= 0) {
                Sprite block = new Sprite(sp);
                if (tags[i].indexOf("ACTIVE") >= 0) {
                    activePage = Player.findIndex(tags[i], "ACTIVE", 2, 0);
                    block.setFrame(ScreenP00_Menu.indexOfHead(activePage) + 1, 0);
                } else {
                    block.setFrame(frames[i], 0);
                }

                block.posX = xs[i];
                block.posY = ys[i];

                ActorManager.addBlock(block);
            } else if (tags[i].indexOf("ANIMATE") >= 0) {
                Sprite anim = new Sprite(sp);
                anim.setFrame(frames[i], 0);
                anim.posX = xs[i];
                anim.posY = ys[i];

                ActorManager.addAnimate(anim);
            } else if (tags[i].indexOf("CITY") >= 0) {
                Player npc = new Player(sp, 1);
                npc.cityIndex = Player.findIndex(tags[i], "CITY", 2, 0);
                npc.posX = xs[i];
                npc.posY = ys[i];
                npc.kind = 2;
                npc.owner = 5;
                npc.waypoints = new int[3];
                // cityIndex must be a valid row of ActorManager.cityPositions. A city always takes
                // its first two waypoints from that row and has no third.
                npc.waypoints[0] = (ActorManager.cityPositions[npc.cityIndex][0]);
                npc.waypoints[1] = (ActorManager.cityPositions[npc.cityIndex][1]);
                npc.waypoints[2] = (-1);


                ActorManager.addCity(npc);


            }
        }

        // Runs once, after every object has been registered.
        resetSlide();
    }


    public final void loadMap() {
        String mapName = LevelLoader.loadMapName(title);
        if (mapName == "map1") {
            cardIconA = LevelLoader.loadCardIcon();
            menu = LevelLoader.buildMenu(cardIconA, false, false);
        }
        // menu is assigned only in the branch above; otherwise it keeps whatever value it already
        // had.
        mapView.setMenu(menu);
    }


    public final void createHero() {
        // The camera view is the screen enlarged by the map's extra size. This needs loadMap to
        // have set menu and players[0] to exist, so createHero must run after both.
        camera = new Camera(0, 0, BaseScreen.screenWidth + menu.extraWidth, BaseScreen.screenHeight + menu.extraHeight, menu, true, 0);
        mapView.setCamera(camera);
        camera.focus(players[0].posX, players[0].posY);

    }


    /**
     * Each sprite is built from the Button created just before it, so each create pair must stay
     * in this order.
     */
    public final void createButtons() {
        board = ButtonFactory.createBoard();
        bonusSprite = ButtonFactory.createBoardSprite(board);

        loadAnim = ButtonFactory.createLoadAnim();
        actionIconB = ButtonFactory.createLoadAnimSprite(loadAnim);

        idleAnim = ButtonFactory.createIdleAnim();
        actionIconC = ButtonFactory.createIdleAnimSprite(idleAnim);


        optionE = ButtonFactory.createOptionE();
        shopSprite = ButtonFactory.createOptionESprite(optionE);

        loseAnim = ButtonFactory.createLoseAnim();
        loseSprite = ButtonFactory.createLoseAnimSprite(loseAnim);

        exitAnim = ButtonFactory.createExitAnim();
        exitSprite = ButtonFactory.createExitAnimSprite(exitAnim);
    }


    /**
     * Puts every panel sprite back on frame 0 and resets both stage counters, so the next
     * updateStage starts its sequence from the beginning.
     */
    private void resetButtons() {
        bonusSprite.setFrame(0, 0);
        actionIconB.setFrame(0, 0);
        actionIconC.setFrame(0, 0);
        shopSprite.setFrame(0, 0);
        loseSprite.setFrame(0, 0);
        exitSprite.setFrame(0, 0);
        menuScroll = 0;
        menuCursor = 0;
    }


    /** 按模式 i 播放面板动画序列，面板关闭完成后返回 true */
    private boolean updateStage(Graphics g, int i, int x, int y) {
        boolean result = false;
        switch (this.menuCursor) {
            case 0:
                drawPanelOpening(g);
                // While canAct is false, only the opening panel is drawn and the sequence does not
                // advance.
                if (!this.canAct) {
                    return false;
                }

                switch (i) {
                    case 0:
                        switch (this.menuScroll) {
                            case 0:
                                this.bonusSprite.draw(g, x, y);
                                if (this.bonusSprite.isDone()) {
                                    this.menuScroll = 1;
                                }
                                return result;
                            case 1:
                                // At stage 1, exitSprite and then shopSprite are both drawn in the
                                // same call. If shopSprite finishes first, the closing phase
                                // starts even though exitSprite has not finished.
                                this.exitSprite.draw(g, x, y);
                                if (this.exitSprite.isDone()) {
                                    this.menuScroll = 2;
                                    break;
                                }
                                break;
                            case 2:
                                break;
                            default:
                                return result;
                        }
                        this.shopSprite.draw(g, x, y);
                        if (this.shopSprite.isDone()) {
                            this.menuCursor = 1;
                            return result;
                        }
                        break;
                    case 1:
                        switch (this.menuScroll) {
                            case 0:
                                this.actionIconB.draw(g, x, y);
                                if (this.actionIconB.isDone()) {
                                    this.menuScroll = 1;
                                    break;
                                }
                                break;
                            case 1:
                                this.exitSprite.draw(g, x, y);
                                if (this.exitSprite.isDone()) {
                                    this.menuCursor = 1;
                                    break;
                                }
                                break;
                        }
                        break;
                    case 2:
                        this.actionIconC.draw(g, x, y);
                        if (this.actionIconC.isDone()) {
                            this.menuCursor = 1;
                            break;
                        }
                        break;
                    case 3:
                        this.shopSprite.draw(g, x, y);
                        if (this.shopSprite.isDone()) {
                            this.menuCursor = 1;
                            break;
                        }
                        break;
                    case 4:
                        switch (this.menuScroll) {
                            case 0:
                                this.loseSprite.draw(g, x, y);
                                if (this.loseSprite.isDone()) {
                                    this.menuScroll = 1;
                                    break;
                                }
                                break;
                            case 1:
                                this.shopSprite.draw(g, x, y);
                                if (this.shopSprite.isDone()) {
                                    this.menuCursor = 1;
                                    break;
                                }
                                break;
                        }
                        break;
                }
                return result;
            case 1:
                break;
            default:
                return result;
        }
        // The panel closes over several frames; menuCursor is not reset here, only by
        // resetButtons.
        if (drawPanelClosing(g)) {
            result = true;
        }
        return result;
    }


    public final void updateLogic() {
        // While suspended, nothing updates except a check for key 2048. A failing MIDI stop is
        // ignored, so that key always ends the suspension.
        if (GameMIDlet.suspended) {


            if (BaseScreen.keyPressed(2048)) {
                try {
                    MidiPlayer.stop();
                } catch (Exception e) {
                }
                GameMIDlet.suspended = false;
            }
            return;
        }

        // Loading runs one step per frame, and nothing else updates until it is done.
        if (!this.loaded) {
            runLoadStep();
            return;
        }


        // The world advances only while the pause menu is closed; while it is open, only menu
        // input is handled.
        if (!menuActive) {

            resumeGame();
        } else {
            updateState();
        }
    }


    public final void renderFrame(Graphics g) {
        if (!this.loaded) {
            drawLoadingScreen(g);
            return;
        }


        // isPaused is set on exit to the main menu, after actor data has been released, so
        // gameplay is no longer drawn from it.
        if (!isPaused) {
            renderGameplay(g);
        }

        if (menuActive) {
            renderState(g);
        }

        // The suspend banner is drawn last so it covers both gameplay and the menu. Example: with
        // screenHeight 320 and fontHeight 16, the band starts at y = 149, is 22 pixels tall, and
        // the text is drawn at y = 152.
        if (GameMIDlet.suspended) {

            String text = "按*键继续";
            g.setColor(0);
            g.fillRect(0, ((screenHeight - fontHeight()) >> 1) - 3, screenWidth, fontHeight() + 6);

            drawText(g, text, (screenWidth - stringWidth(text)) >> 1, (screenHeight - fontHeight()) >> 1);

            BaseScreen.drawBack(g);
            BaseScreen.drawFront(g);

        }


    }


    public final void resumeGame() {
        updateGame();
        mapView.updateActors();
    }


    public final void renderGameplay(Graphics g) {
        mapView.draw(g);
        drawSlide(g, currentNpcIndex);
        if (!menuActive) {

            renderGame(g);

        }
    }


    /**
     * Always resets subState to 0 before dragDelta changes. State 4 needs no setup here, because
     * renderState supplies its question text.
     */
    private void setScreenState(int state) {
        subState = 0;
        switch (state) {
            case 0:
                menuIndex = 0;
                actionPending = false;


                break;
            case 1:
                // This check also removes arrived units from ActorManager, so opening the save
                // screen changes the actor list.
                if (hasUnsavedUnits()) {
                    dialogText = "要保存游戏吗？";
                    break;
                }
                dialogText = "游戏已结束，不能保存";
                break;
            case 2:
                ScrollView.setup(ScreenP00_Menu.introText, null, 1, 1, BaseScreen.screenWidth - 2, BaseScreen.screenHeight - 2);
                break;
            case 3:

                optionIndex = 0;




                break;
        }
        dragDelta = state;
    }


    public final void updateState() {
        switch (dragDelta) {
            case 0:
                switch (subState) {
                    case 0:
                        if (BaseScreen.keyPressed(4096)) {
                            menuIndex = MathUtil.wrap(menuIndex, -1, menuItems.length);
                        }


                        if (BaseScreen.keyPressed(8192)) {
                            menuIndex = MathUtil.wrap(menuIndex, 1, menuItems.length);
                        }


                        // Key 131072 closes the menu directly, the same as choosing item 0.
                        if (BaseScreen.keyPressed(131072)) {
                            stopGame();
                            menuActive = false;
                        }


                        // Either 327680 or 32 confirms a choice. Item 0 resumes at once. Any other
                        // item only marks the choice; renderState opens the chosen screen later,
                        // once RandomUtil.chance(5) is true, and the cursor shows its pressed
                        // frame in the meantime.
                        if (!BaseScreen.keyPressed(327680) && !BaseScreen.keyPressed(32)) {
                            return;
                        }
                        if (menuIndex == 0) {
                            stopGame();
                            menuActive = false;
                            return;
                        }
                        actionPending = true;
                        subState = 1;


                        return;
                    default:
                        return;
                }
            case 1:
                switch (subState) {
                    case 0:
                        if (BaseScreen.keyPressed(327680) || BaseScreen.keyPressed(32)) {
                            // setScreenState(0) resets subState to 0 again straight after the
                            // save.
                            subState = 1;
                            saveGame();
                            setScreenState(0);
                            return;
                        } else if (BaseScreen.keyPressed(131072)) {
                            setScreenState(0);
                            return;
                        } else {
                            return;
                        }
                    default:
                        return;
                }
            case 2:
                switch (subState) {
                    case 0:
                        if (BaseScreen.keyPressed(16384)) {
                            // Example: with screenHeight 320, one page key scrolls 288 pixels.
                            // Held arrow keys scroll half a font height per frame instead.
                            ScrollView.scrollBy(-(BaseScreen.screenHeight - 32));
                        }


                        if (BaseScreen.keyPressed(32768)) {
                            ScrollView.scrollBy(BaseScreen.screenHeight - 32);
                        }


                        if (BaseScreen.keyHeld(4096)) {
                            ScrollView.scrollBy(-BaseScreen.fontHeight() / 2);
                        }


                        if (BaseScreen.keyHeld(8192)) {
                            ScrollView.scrollBy(BaseScreen.fontHeight() / 2);
                        }

                        if (BaseScreen.keyPressed(65536)) {
                            ScrollView.finish();
                            // Leaving help goes through subState 1, which returns to the pause
                            // menu once RandomUtil.chance(5) is true.
                            subState = 1;
                            return;
                        }
                        return;
                    case 1:
                        if (RandomUtil.chance(5)) {
                            setScreenState(0);
                            return;
                        }
                        return;
                    default:
                        return;
                }
            case 3:
                updateOptions();
                return;
            case 4:
                switch (subState) {
                    case 0:
                        if (!BaseScreen.keyPressed(327680) && !BaseScreen.keyPressed(32)) {
                            if (BaseScreen.keyPressed(131072)) {
                                setScreenState(0);
                            }
                            break;
                        } else if (hasUnsavedUnits()) {
                            subState = 1;
                            dialogText = "是否要保存游戏？";
                            break;
                        } else {

                            subState = 2;
                            BaseScreen.requestExit();


                            break;
                        }
                    case 1:
                        if (BaseScreen.keyPressed(327680) || BaseScreen.keyPressed(32)) {
                            saveGame();


                            try {
                                Thread.sleep(1);
                            } catch (Exception e) {
                            }
                            subState = 2;
                            dialogText = "正在保存游戏，请稍等";
                            BaseScreen.requestExit();
                            break;
                        } else if (BaseScreen.keyPressed(131072)) {
                            subState = 2;
                            BaseScreen.requestExit();
                            break;
                        }
                        break;
                }
                // Checked after every branch of the exit screen, so the exit takes effect on the
                // frame it is requested. The screen is switched first, and then actors and game
                // data are released, so nothing here draws them afterwards.
                if (BaseScreen.isExitRequested()) {
                    dialogText = "";
                    isPaused = true;


                    BaseScreen.switchScreen("ScreenP00_Menu");


                    ActorManager.clearAll();


                    releaseGameData();


                    System.gc();


                    return;
                }
                return;
            default:
                return;
        }
    }


    public final void renderState(Graphics g) {
        switch (dragDelta) {
            case 0:
                switch (subState) {
                    case 0:
                    case 1:
                        // The delayed move from subState 1 to 2 happens while rendering, so the
                        // chosen screen opens from renderState, not updateState.
                        if (subState == 1 && actionPending &&
                                RandomUtil.chance(5)) {
                            actionPending = false;
                            subState = 2;
                        }
                        break;
                    case 2:
                        break;
                    default:
                        BaseScreen.paintBase(g);
                        return;
                }


                if (subState == 2) {
                    switch (menuIndex) {
                        case 0:
                            stopGame();
                            menuActive = false;
                            break;
                        case 1:
                            setScreenState(1);
                            break;
                        case 2:
                            setScreenState(2);
                            break;
                        case 3:
                            setScreenState(3);
                            break;
                        case 4:
                            setScreenState(4);
                            break;
                    }
                }


                // Row i uses archSprite frame (0, i) at y = 93 + 25i. The cursor sits 10 pixels
                // lower, so for menuIndex 2 it is drawn at y = 153.
                for (int i = 0; i < menuItems.length; i++) {

                    this.archSprite.setFrame(0, i);
                    this.archSprite.draw(g, 84, 93 + i * 25);

                }

                BaseScreen.drawBack(g);
                BaseScreen.drawFront(g);
                // The cursor shows frame 1 while a confirmed choice is waiting.
                this.buyButton.setFrame(0, actionPending ? 1 : 0);
                this.buyButton.draw(g, 120, 93 + 25 * menuIndex + 10);


                break;

            case 1:
                switch (subState) {
                    case 0:
                        g.setColor(0);
                        g.fillRect(0, ((screenHeight - fontHeight()) >> 1) - 3, screenWidth, fontHeight() + 6);

                        drawText(g, dialogText, (screenWidth - stringWidth(dialogText)) >> 1, (screenHeight - fontHeight()) >> 1);
                        BaseScreen.drawBack(g);
                        BaseScreen.drawFront(g);
                        BaseScreen.paintBase(g);
                        return;
                    default:
                        BaseScreen.paintBase(g);
                        return;
                }
            case 2:
                ScrollView.draw(g);
                break;
            case 3:
                renderOptions(g);
                break;
            case 4:
                switch (subState) {
                    case 0:
                        // The exit question is restored on every frame of subState 0, so the save
                        // prompts of subState 1 and 2 never carry over into a new visit.
                        dialogText = "你确定要退出游戏吗？";
                        break;
                    case 1:
                    case 2:
                        break;
                    default:
                        BaseScreen.paintBase(g);
                        return;
                }
                g.setColor(0);
                g.fillRect(0, ((screenHeight - fontHeight()) >> 1) - 3, screenWidth, fontHeight() + 6);

                drawText(g, dialogText, (screenWidth - stringWidth(dialogText)) >> 1, (screenHeight - fontHeight()) >> 1);

                BaseScreen.drawBack(g);
                BaseScreen.drawFront(g);

                break;
        }
        BaseScreen.paintBase(g);
    }


    private void updateOptions() {
        switch (subState) {
            case 0:
                if (BaseScreen.keyPressed(4096)) {
                    // The settings screen has two entries, music (0) and sound (1).
                    optionIndex = MathUtil.wrap(optionIndex, -1, 2);
                }


                if (BaseScreen.keyPressed(8192)) {
                    optionIndex = MathUtil.wrap(optionIndex, 1, 2);
                }


                // Key 131072 starts closing the panel; renderOptions finishes the close.
                if (BaseScreen.keyPressed(131072)) {
                    subState = 1;
                }


                // A press is ignored while a toggle is still pending, so presses cannot queue up.
                if (!actionPending &&
                        (BaseScreen.keyPressed(327680) || BaseScreen.keyPressed(32))) {
                    actionPending = true;


                    return;
                }
                return;
            default:
                return;
        }
    }


    private void renderOptions(Graphics g) {
        switch (subState) {
            case 0:
                // The settings are drawn only once the opening panel has finished.
                if (drawPanelOpening(g)) {


                    BaseScreen.drawBack(g);
                    BaseScreen.drawFront(g);


                    this.archSprite.setFrame(1, 0);
                    this.archSprite.draw(g, 68, 135);


                    this.archSprite.setFrame(1, MidiPlayer.musicOn ? 2 : 3);
                    this.archSprite.draw(g, 150, 135);


                    this.archSprite.setFrame(1, 1);
                    this.archSprite.draw(g, 68, 163);


                    this.archSprite.setFrame(1, soundOn ? 2 : 3);
                    this.archSprite.draw(g, 150, 163);


                    this.buyButton.setFrame(0, actionPending ? 1 : 0);


                    switch (optionIndex) {
                        case 0:
                            this.buyButton.draw(g, 112, 145);
                            break;


                        case 1:
                            this.buyButton.draw(g, 112, 173);
                            break;
                    }


                    // The toggle is applied here, on the render side, once RandomUtil.chance(5) is
                    // true.
                    if (actionPending && RandomUtil.chance(5)) {
                        actionPending = false;


                        switch (optionIndex) {
                            case 0:
                                MidiPlayer.musicOn = !MidiPlayer.musicOn;


                                if (MidiPlayer.musicOn) {
                                    System.out.println("PLAY Music");
                                    try {


                                        // Any existing player is closed before a new one is
                                        // created for the loop.
                                        if (GameMIDlet.midiPlayer != null) {
                                            MidiPlayer.close();
                                        }


                                        GameMIDlet.midiPlayer = new MidiPlayer("/1.mid", "audio/midi", -1);
                                        MidiPlayer.start();
                                    } catch (Exception e) {
                                        return;
                                    }
                                } else {
                                    MidiPlayer.musicOn = false;
                                    try {
                                        MidiPlayer.close();
                                    } catch (Exception e2) {
                                        return;
                                    }
                                }
                                return;


                                case 1:
                                soundOn = !soundOn;


                                return;
                            default:
                                return;
                        }
                    }
                    return;
                }
                return;
            case 1:
                // After closing, the screen returns to the pause menu if the menu is still active,
                // or otherwise calls changeState(0).
                if (drawPanelClosing(g)) {
                    if (menuActive) {
                        setScreenState(0);
                        return;
                    }
                    changeState((byte) 0);
                    return;
                }
                return;
            default:
                return;
        }
    }


    public final void pause() {
        // Pending input is cleared, and MIDI failures are ignored so that suspended is always set.
        BaseScreen.clearInput();
        raiseSlide();

        try {
            MidiPlayer.pause();
        } catch (Exception e) {
        }
        GameMIDlet.suspended = true;
    }


    public final void stopGame() {
        BaseScreen.clearInput();
        lowerSlide();
    }


    /** 移除已到达的单位；仍有多于一个未到达单位时返回 true */
    private static boolean hasUnsavedUnits() {
        // Example: with three players of which two have arrived, the count is 1 and the result is
        // false, which the save and exit screens treat as the game having ended. The players array
        // itself is not shortened here.
        int counter = 0;
        for (int i = 0; i < players.length; i++) {
            if (!players[i].arrived) {
                counter++;
            } else {
                ActorManager.removeAt(i);
            }
        }
        if (counter > 1) {
            return true;
        }
        return false;
    }
}
