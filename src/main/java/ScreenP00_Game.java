import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class ScreenP00_Game extends BaseScreen {

	
	public boolean loaded 	  = false;//是否载入完成
	public int loadStage 	  = 1;//载入的索引
	public int loadProgress  = 1;//读取进度
	
	public static boolean soundOn  		 = true;
	public static boolean inputPending   = false;

	public static boolean  isPaused 	 = false;
	public static boolean   	  paused = false; //是否读取存档

	public ActorManager mapView;   //动画管理器
	public 	  String 	  title; //关卡名
	public int turnCount;
	public int levelHeight;   //地图总高度
	public Camera    camera;
	public MenuScreen menu;
		
	public  Button cardIconA;
	public  Button cardAnimA;
	public  static Sprite   cardSpriteA;
	public  Button cardIconB;
	public  static Sprite   boatIcon;
	public  Button backdrop_A;
	public  static Sprite   bannerSprite;
	public  Button beginTurn;
	public  static Sprite   bgSprite;
	public  Button okButton;
	public  static Sprite   badgeSheet;
	public  Button cardIconF;
	public  static Sprite   cardSpriteF;
	public  Button cardIconG;
	public  static Sprite   cardSpriteG;
	public  Button cardIconH;
	public  static Sprite   cardSpriteH;
	public  Button cardIconI;
	public  static Sprite   cardSpriteI;
	public  Button cardIconJ;
	public  static Sprite   cardSpriteJ;
	public  Button cardIconK;
	public  static Sprite   cardSpriteK;
	public  Button lensPosX;
	
	public  Button lensPosY;
	public  	  Button  menuImage; 
	public Sprite  menuA; 
	
	public  Button  cancelButton2; 
	public Sprite   diceSheet; 
	
	public  Button   frameH; 
	public Sprite   arrowSheet; 
	
	public  Button   frameI; 
	public Sprite   cursorSheet; 

	public int mapNodeCount;			//节点数目
	public  static  int waypointOwner[]; //节点归属
	
	public  Button  frameJ; 
	public Sprite   panelSheet; 
		
	public  Button   frameK; 
	public Sprite   buttonSheet; 
		
	public  Button   chestImage; 
	public Sprite[] chestSprites = new Sprite[2]; 
	
	public  Button  doorImage; 
	public Sprite   choiceIcon; 
	
	public  Button  gateImage; 
	public Sprite   gateSprite; 
	
	public  Button wallImage; 
	public Sprite  hatSheet;   
	
	public  Button  frameN; 
	public  static Sprite   digitSprite;   

	public  Button fenceImage;  
	public Sprite   actionIconA; 	
	public Sprite   buyButton;
	
	public  Button coinImage;  
	public Sprite   cancelButton; 	
	
	public  Button   okButton2; 
	public Sprite   iconSet; 
	
	public  Button  bridgeImage; 
	public Sprite    bridgeSprite; 
	
	public  Button   archImage; 
	public Sprite   archSprite; 
	
	public  Button   exitButton; 
	public Sprite   gameState;
		
	public  Button   board; 
	public Sprite   bonusSprite; 
	
	public  Button   loadAnim; 
	public Sprite   actionIconB; 
	
	public  Button  idleAnim; 
	public Sprite   actionIconC; 
	
	public Button  optionE; 
	public Sprite  shopSprite; 
	
	public Button  loseAnim; 
	public Sprite  loseSprite; 
	
	public Button   exitAnim; 
	public Sprite   exitSprite; 
	public static byte currentPlayer = 0;
	public byte humanPlayer = 0;
	public static int frameCounter = 0;
	
	/**
	 * The bar's y is fixed once at class load, 100 px below mid-screen; for example, a 320 px
	 * screen gives 260.
	 */
	public final static int barY    = (screenHeight >> 1)+100;//进度条y
	public final static int barWidth = screenWidth - 20;      //进度条宽	
	public int activePage;
	public int  menuCursor    = 0;//选项图标
	public int  menuScroll    = 0;//选项开始
	public String	      dialogText	= "你确定要退出游戏吗？";
	
	public String[] MENU_ITEMS = {"继续游戏","保存游戏","游戏帮助","设置游戏","返回主菜单"};
	
	public int menuIndex    = 0;  // 菜单当前项
	public int optionIndex  = 0;
	public int subState     = 0;

	public boolean menuActive = false;
	public int dragDelta = 0;	
	public int lastTouchY = 0;	
	
	public boolean hasSaveSlot = true; //是否有可供存储的slot
	public String       messageText;	 // 显示的文本消息  

	public int lastCardIndex   = -1;	   // 上次使用的卡牌索引  
	public int cardOffsetY = -60;  // 卡牌显示偏移量（垂直）
	
	/**
	 * This instance field may read panelTop even though panelTop is declared later, because static
	 * finals are set before any instance is built; bottomY starts at screenHeight + 55.
	 */
	public int  bottomY = panelTop;
	public final static int panelTop     = 55 + screenHeight;
	public final static int screenBottom = screenHeight;
	/**
	 * Since screenBottom equals screenHeight, this is always -10, and bottomInnerMargin is always
	 * -36.
	 */
	public final static int bottomMargin = screenHeight - 10 - ScreenP00_Game.screenBottom;
	public final static int bottomInnerMargin = ScreenP00_Game.bottomMargin - 26;
	/**
	 * This works out to screenHeight - 44, and slotEndX to screenHeight - 33.
	 */
	public int    slotX  = bottomY-99 ;
	public int    slotEndX 	   = slotX + 11;
	public boolean    actionPending    = false ;
	public boolean   dialogOpen    = false;
	public boolean    atTarget   = false ;
	public boolean   dialogActive  = false;
	public static int  currentNpcIndex;
	public Player 	  itemActors[]   	   = new Player[15];	   // 道具 
	public byte[]  cardIds ;
	public int[] cardPoints ;
	public static boolean hasMoved   = false;
	public int     itemSlot       = 3;
	public final int[] blockedNodes = {
			  1,2,3,
			  14,15,16,22,23,24,25,31,32,36,37,38,
			  39,40,45,46,47,48,49,50,53,54,
			  55,61,62,63,64,72,73,74,79,80,
			  87,88,89,90,93,94,95,96};
	public static int 	buildCost;  // 建造花费
	public static int 	cursorY;    // 光标Y位置
	public int hoverIndex = 0;
	public int     focusIndex     = 0;
	public int[] cardPosX = {94,157};
	public int cardSpacing = 147;
	public static int[] amountSteps   = {149,136,123,110,97}; 
	public static int   amountY   = 116;
	public int amount  	 = 0;
	public int     amountIndex    = 0;
	/**
	 * This has the same length as amountSteps, so one index picks both the x step and the unit
	 * from 1 up to 10000.
	 */
	public static int[]   amountUnits   = {1, 10, 100, 1000, 10000}; 
	public int     choiceIndex    = 0;  // 当前选项索引

	public int     questionIndex   = 0; 		// 当前问题索引
	public String  cardName;
	public String  cardDesc;
	public String  cardCost;
	public int     correctAnswer;	// 正确答案
	public String  explanation; // 问题解析
	
	public int  pendingIndex    = 0;
	public	static boolean hasCard = false;
	public static int cardSelected       = -1;	

	public final static int buttonX     = (screenWidth  >> 1) +2;
	public byte cardType = 0;//卡牌类型
	
	/**
	 * Subtraction binds tighter than >>, so this centers the label and then steps 20 px past its
	 * right edge. For example, width 240 and a text width of 60 give 90 + 60 + 20 = 170.
	 */
	public final static int menuButtonX = (screenWidth 
			- stringWidth("返回主菜单") >> 1)+stringWidth("返回主菜单") + 20;

	public final static int[] menuButtonYs = {
		(screenHeight >> 1) - lineHeight() - 1,
		(screenHeight >> 1) + 1
	};

	public int menuCursor2    = 0;//选项图标

	public final static int[] btnCoords = {96,136};

	public int colorDisabled = 0x6B8080;
	public int colorNeutral = 0xFF0000;
	public int colorEnabled  = 0xFFF853;
	
	public byte ruleKind = 0;
	public static String shopItemNames[]; // 商店物品名称
	public byte shopItemStates[]; // 商店物品状态
	
	public final static int iconW         = screenWidth  >> 2 ;  // 图标宽度
	public final static int iconH         = screenWidth  >> 2;  // 图标高度
	public int  pressX   	   = 0;
	public int  pressY   	   = 0;
	public int  dragX   = 0;
	public int   lastKey;

	public 	static byte pendingCard; //卡牌选择之后卡牌索引
	private byte cardOwner;
	private byte cardTarget;
	public boolean canUse[]; //玩家是否可以使用卡牌
	private byte cardStep = 0;
	
	public static  String[] cardNames =    //名称
	{ "查税卡", "乌龟卡", "冬眠卡", "请神卡", "送神卡", "导弹卡", "陷阱卡", 
		"定时炸弹", "地雷卡", "遥控骰子","停留卡","转向卡","均富卡","障碍卡"	
	};
	
	public byte[] cardCosts;

	private boolean isPlayerControllable;
	public byte cardCount;
	public String hint;
	public int			  hintSize;
	public static int[]       grid    	   		= new int[2];	// 网格数组
	public static int 	   	gridPixel;
	
	public final static  int centerX = screenWidth >> 1;
	public final static  int centerY= screenHeight >> 1;
	/**
	 * These copies are taken once at class load, and nothing here keeps them tied to centerX or
	 * centerY.
	 */
	public static int centerX2 = ScreenP00_Game.centerX;
	public static int centerY2 = ScreenP00_Game.centerY;
	public static int panelWidth 	= 0;		// 面板宽度
	
	public static int panelHeight 	= 0;		// 面板高度
	public static int cellSize 	= 80;		// 单元格大小
	
	public static int cellPadding 	= 20;		// 单元格内边距
	/**
	 * This is computed once from the initial values, so later changes to cellPadding or cellSize
	 * do not update it. For example, 1600 / 240 gives 6 in integer division.
	 */
	public static int cellScale  = (cellPadding * cellSize)/screenWidth; 
	
	public boolean isMoving 				= false;	// 是否正在移动
	public boolean turnEnded 				= false;	// 回合是否结束
	
	public static int mouseX ;
	public static int mouseY ;
	public static Player[] players;
	public static Sprite[] npcSprites;
	
	public Player[] godActors;
	private byte[] godTimers;
	private boolean[] godIdle;
	private byte[] godTypes;
	private int[] godNodes;
	
	public int shopState = 0;
	public int shopPage = 0;
	public int shopCursor = 0;
	public String[] shopOptions = {"买卡片","交换资源"};
	public int[] shopOptionX = {61,139};
	public int shopOptionY = 147;
	public int shopOptionIndex = 0;
	public byte deck[] = {0,1,2,3,4,5,6,7,8,9,10,11,12,13}; //卡包
	public int deckIndex = 0,deckPos = 0; //当前索引和当前位置
	public int deckEnd = 4; //卡包末位
	public final static  int dialogY = (screenHeight     >> 1) - 40;
	public boolean    deckEmpty = false;  //卡包是否空
	public static Vector   messages   	    = new Vector(); //提示信息
	public static int     messageDuration 	= 50;	// 消息持续时间
	public static int     messageX= 50; // 消息X位置
	
	/**
	 * As with menuButtonX, the subtraction happens before the shift: (screenHeight - 80) / 2 -
	 * lineHeight() - 6.
	 */
	public static int     hitX  = (screenHeight  - cellSize >> 1) - lineHeight() - 6;
	public static int     hitY = -lineHeight() - 1;
	
	/**
	 * Each instance copies messageDuration at construction, so a later change to the static
	 * affects only new screens.
	 */
	public int      messageTimer = messageDuration;	// 消息计时器
	public int      messageIndex = 0;
	public boolean[] playerLost = new boolean[3];
	public boolean[] playerActive = {true, true, true};
	public int popupX = 0;
	public int popupY = 0;
	public int popupStep = 0;
	public int popupTimer = 0;
	public final static int popupTop = (screenHeight - 80) / 2 + 23;
	public int popupCursor = 0;
	public static int[] popupButtonX = {120, 208};
	public static int[] popupButtonY = {(screenHeight - 80) / 2 + 23, (screenHeight - 80) / 2 + 52};
	public final static int popupCenterY = (screenHeight >> 1) - 23;
	public final static int popupTitleY = (screenHeight - 80) / 2 + 11;
	public static byte currentState;
	public static byte subPhase;
	public static Player activePlayer;
	public int resultIndex = 0;
	public String resultText;
	public boolean resultShown = false;

	public ScreenP00_Game() {
		String[] tabLabels = {"移动", "卡片", "设置", "系统"};
		String[] bankLabels = {"存入", "取出"};
		
		System.out.println("进入游戏构造");
		
		try{
			// Any previous player is released before the replacement is created. A failure
			// anywhere in this audio setup is swallowed so that the screen still gets built.
			if(GameMIDlet.midPlayer != null) {
				MidiPlayer.close();
			}
			GameMIDlet.midPlayer = new MidiPlayer("/1.mid", "audio/midi", -1);
			MidiPlayer.play();
		}catch(Exception e){
		}
		
		
		RandomUtil.logEnabled = false;
		RandomUtil.reseed 	  ();
		inputPending = false;
		
		loaded        = false;
		loadStage      = 1;
		loadProgress  = 1;
		// 加载进度条图组
		menuImage 	 			   = GameTiles.loadLoad2Tiles();
		// The loading-bar animation is built here rather than in a load stage, because
		// drawLoadingScreen uses menuA before runLoadStep has run.
		menuA = GameTiles.buildLoad2Model(menuImage);
		frameCounter = 0;
		
		dialogText = "正在载入游戏资源";
		GameMIDlet.audioOff = false;
	}

	/** 加载进度 **/
	public final void runLoadStep() {
		
		try {
			// Each call runs one stage and returns, so the loading screen can repaint between
			// stages. Each stage advances only after its work finishes, so an exception leaves
			// loadStage unchanged and the next call retries the same stage.
			switch (loadStage) {
			case 1:
				loadProgress 	  =  5;
				loadStage =  2;   
				dialogText = "正在载入界面资源";
				return;
			case 2:
				 //加载常用图形
			    loadSceneAssets	 ();  //加载
				loadProgress 	 = 7;
				loadStage 		 =  3;
				dialogText = "正在载入场景资源";
				return;
				
			// mapView.nodes and waypointOwner must exist before stage 4, because
			// buildLevelEntities indexes into both. Every node starts with no owner (-1).
			case 3:
				//加载关卡
			    title 				   		   	= "map1_Level";
			    turnCount 				   		   	= LevelLoader.levelWidth(title);
			    levelHeight 				   		   	= LevelLoader.levelHeight(title);
				
				//定义动画管理器
			    mapView = new ActorManager();
			    mapView.nodes 			 = LevelLoader.levelNodes(title);
			    mapNodeCount 			 					  = mapView.nodes.length;
				waypointOwner 			 =  new int[mapNodeCount];
				for (int i = 0; i < mapNodeCount; i++)	{
					waypointOwner[i] = -1;			
				}
				loadProgress 	 = 	10;
				loadStage 		 =  4;
				dialogText = "正在载入NPC资源";
				return;
	
			case 4:
				//加载关卡精灵
				isPaused = false;
				loadLevelObjects();
				System.gc();
				Thread.sleep(1);
				loadProgress 	 = 	12;
				loadStage 		 =  5;
				dialogText = "正在载入地图资源";
				return;
				
			case 5:
				//加载地图
				loadMap    ();
				createHero();
				createButtons (); //建按钮
				loadProgress     =  15;
				loadStage        =  6;
				dialogText = "正在生成场景";
				return;
				
			case 6:	
				loadProgress 	 = 18;
				loadStage 		 = 7;
				return;
				
			case 7:
				loadQuestionBank();
				loadProgress =  20;
				loadStage 		 = 	8;
				return;
				
			case 8:	
				// The static currentPlayer keeps its value from the previous game until this
				// point. That includes the call in loadSceneAssets during stage 2.
				currentPlayer         = 0;
				changeState 		     ((byte)0);
				loadProgress =  22;
				loadStage 		 = 	9;
				return;
			case 9:		
				// Starting from 22, this reaches exactly 100 after 39 calls. The clamp only
				// matters if the starting value changes.
				loadProgress +=  2;
				if (loadProgress>= 100) {
					loadProgress = 100;
					loadStage 		 = 	10;
					return;
				}
				else
					break;
				
			case 10:
				Thread.sleep(5);
				loaded = true;
				return;
			}
			
		} catch (Exception e) { reportError("ScreenP00_Title");}
	}
	
	/**	绘制加载屏 **/
	public final void drawLoadingScreen(Graphics g) {
		
		clearScreen (g, 0);
		// The animation advances at most one frame per draw until it catches up with the progress;
		// for example, at 45% it stops at frame 4.
		if (menuA.frameIndex < loadProgress/10) {
			menuA.nextFrame();
		}
		menuA.draw(g,10,barY-15);

		// 进度条
		g.setColor(0x000000);
		g.fillRoundRect(10, barY,	barWidth, 10, 5, 5);
		g.setColor(0xffffff);
		// Multiplying before dividing keeps integer precision. For example, a barWidth of 220 at
		// 50% gives a fill 108 px wide.
		g.fillRoundRect(12, barY +2, (barWidth-4)*loadProgress/100, 6, 5, 5);
		// 中文字符串
		drawText(g, dialogText, 
				(screenWidth - stringWidth(dialogText)) >>1, 
				(screenHeight >>1) - lineHeight());		
		drawText(g, "请稍后！", 
				(screenWidth - stringWidth("请稍后！")) >>1, 
				(screenHeight >>1) + 4);
	}

	/** 释放内存 **/
	public static void  releaseGameData() {
		// Only static references are cleared here; the instance Button and Sprite fields stay
		// reachable through this screen.
		players = null;
		npcSprites = null;
		cardSpriteA = null;
		boatIcon = null;
		bannerSprite = null; 			 
		bgSprite = null;  
		badgeSheet = null;
		cardSpriteF = null; 
		cardSpriteG = null;   		
		cardSpriteH = null;		
		cardSpriteI = null; 
		cardSpriteJ = null; 
		cardSpriteK = null; 
		waypointOwner = null;
	}
	/** 加载常用图形 **/
	public final void loadSceneAssets() {	
		
		frameJ 	 			   = GameTiles.loadTitleTiles();
		panelSheet = GameTiles.buildTitleModel(frameJ);
		frameK 		   = GameTiles.loadTitleMenuTiles();
		buttonSheet = GameTiles.buildTitleMenuModel(frameK);
		chestImage = GameTiles.loadStoneTiles();
		// Two models are built from the same tiles so each chest has its own frame state.
		chestSprites[0] = GameTiles.buildStoneModel(chestImage); 	
		chestSprites[1] = GameTiles.buildStoneModel(chestImage);
		doorImage = GameTiles.loadStoneLittleTiles();
		choiceIcon = GameTiles.buildStoneLittleModel(doorImage);
		// This shares the menu screen's hand cursor, so ScreenP00_Menu.cursorLayerView must already be built.
		buyButton = ScreenP00_Menu.cursorLayerView; //购买按钮
		gateImage = GameTiles.loadAutoRunTiles();
		gateSprite = GameTiles.buildAutoRunModel(gateImage);
		wallImage = GameTiles.loadComputerTiles();
		hatSheet = GameTiles.buildComputerModel(wallImage);
		frameN = GameTiles.loadNumberTiles();
		digitSprite = GameTiles.buildNumberModel(frameN);
		fenceImage  = GameTiles.loadTalkBarTiles ();
		actionIconA = GameTiles.buildTalkBarModel (fenceImage);
		okButton2   = GameTiles.loadBankTiles( );
		iconSet     = GameTiles.buildBankModel( okButton2 );
		bridgeImage = GameTiles.loadShopResTiles();
		bridgeSprite = GameTiles.buildShopResModel(bridgeImage);
		cancelButton2 = GameTiles.loadGameLoseTiles();
		diceSheet = GameTiles.buildGameLoseModel(cancelButton2);
		frameH = GameTiles.loadGameWinTiles();
		arrowSheet = GameTiles.buildGameWinModel(frameH);
		frameI = GameTiles.loadPochanTiles();
		cursorSheet = GameTiles.buildPochanModel(frameI);
		
		archImage = GameTiles.loadSubMenuTiles();
		archSprite = GameTiles.buildSubMenuModel(archImage);
		exitButton = GameTiles.loadMainCityTiles();
		gameState = GameTiles.buildMainCityModel(exitButton);
		resetSlide();
		
		setCurrentNpcIndex(currentPlayer);
	}
	
	/** 从关卡文件中加载游戏元素 **/
	public final void loadLevelObjects() {
		
		// Actors left over from any earlier level are cleared before new ones are added.
		ActorManager .clearAll();
		cardAnimA   = LevelLoader.createButtonA();
		cardSpriteA = LevelLoader.createSpriteA (cardAnimA);
		cardIconB   = LevelLoader.createButtonB();
		boatIcon = LevelLoader.createSpriteB ( cardIconB );
		backdrop_A  = LevelLoader.createButtonBackdrop();
		bannerSprite = LevelLoader.createSpriteBackdrop ( backdrop_A );
		beginTurn    =  LevelLoader.createButtonBegin();
		bgSprite   = LevelLoader.createSpriteBegin ( beginTurn );
		okButton     = LevelLoader.createButtonOk();
		badgeSheet = LevelLoader.createSpriteOk ( okButton );
		cardIconF   = LevelLoader.createButtonF();
		cardSpriteF = LevelLoader.createSpriteF ( cardIconF );
		cardIconG   = LevelLoader.createButtonG();
		cardSpriteG = LevelLoader.createSpriteG ( cardIconG );
		cardIconH   = LevelLoader.createButtonH();
		cardSpriteH = LevelLoader.createSpriteH ( cardIconH );
		cardSpriteH.   setFrame (0 , 0);
		cardIconI   = GameTiles.loadHeadStateTiles();
		cardSpriteI = GameTiles.buildHeadStateModel(cardIconI);
		cardIconJ   = GameTiles.loadPlayStateTiles();
		cardSpriteJ = GameTiles.buildPlayStateModel(cardIconJ);
		cardIconK   = GameTiles.loadTmpStateTiles();
		cardSpriteK = GameTiles.buildTmpStateModel(cardIconK);
		lensPosX   = LevelLoader.createButtonLensX(); 
		Sprite lensSpriteX=LevelLoader.createSpriteLensX( lensPosX );
		godActors	= new Player[3];

		int i=0;
		for (i=0; i<3; i++)	{
			// All three gods share lensSpriteX, and all fifteen item actors share lensSpriteY.
			godActors[i] = new Player(lensSpriteX, 0);
		}
		lensPosY    =  LevelLoader.createButtonLensY();
		Sprite lensSpriteY = LevelLoader.createSpriteLensY( lensPosY );
		itemActors		= new Player[15];
		for (i=0; i<15; i++)	{
			itemActors[i] = new Player(lensSpriteY, 0);
		}
		coinImage   =LevelLoader.createButtonCoin();
		cancelButton =LevelLoader.createSpriteCoin( coinImage );
		// The players array must exist before buildLevelEntities, which stores into it by PLAYER
		// index.
		players      =  new Player[3];
		npcSprites   = 			  new Sprite[3];  // NPC图组
		cardIds  = new byte[15];
		cardPoints  = new int[15];
		for (i=0; i<15; i++) {
			// A value of -1 marks an empty slot in both parallel arrays.
			cardIds [i] = -1;
			cardPoints [i] = -1;
		}

		godTimers = new byte [3];
		godIdle = new boolean[3];
		godTypes = new byte [3];
		godNodes = new int  [3];
		for (i=0; i<3; i++)	{
			godTypes[i] = -1;
			godNodes[i] = -1;
			godIdle [i] = false;
			godTimers[0] = 20;
		}

		//判断是否读取存档
		if (paused == true) {
			loadLevel();         // 读取存档		
			loadGame1();
		}
		else	{
			buildLevelEntities(); // 建立游戏元素
			resetItemSlots         ();
			initGods           ();
		}
		ActorManager.finishLoad();
	}
	
	/** 建立游戏元素 **/
	public final void buildLevelEntities() {
		// 读等级层基础信息
		String objIds [] = LevelLoader.readNames(title); 
		String sprIds [] = LevelLoader.readTargets(title);
		String objAttr[] = LevelLoader.readTags    (title);
		// These arrays are parallel to objIds. In the loop below, objH supplies x, objX supplies
		// y, and objW supplies the frame index.
		int objW[]  = LevelLoader.readPosX    (title);
		int objH[]  = LevelLoader.readPosY    (title);
		int objX[]  = LevelLoader.readSpriteIds       (title);
		// 生成按钮表
		Hashtable bmTable = new Hashtable();
		// Only one Button is built per distinct object name; duplicate names reuse the first one.
		for (int i=0; i<objIds. length; i++)	{
			if (    bmTable. containsKey(objIds [i]) == true) {
				continue ;
			}
			Button bm = LevelLoader. buildButtonFor(objIds [i]);
			bmTable. put (objIds [i], bm);
		}

		// 生成动画表并建立元素
		Hashtable smTable = new Hashtable();
		Sprite sprite;
		Player actor;
		for (int i=0; i<sprIds. length; i++)	{
			// A sprite is built once per target name, using the Button of the first object that
			// names it. Later objects with the same target reuse that sprite even if their own
			// name differs.
			if (smTable. containsKey(sprIds[i]) == false) {
				Sprite sm = LevelLoader. buildSpriteFor (sprIds[i], (Button)bmTable. get(objIds[i]));
				smTable. put (sprIds[i], sm);
			}
			sprite = (Sprite)smTable. get(sprIds  [  i]) ;
			// NPC entries without a PLAYER tag are ignored.
			if (objAttr[i].  indexOf( "NPC") >= 0)	{
				RandomUtil.log( "creat NPC ");
				if (objAttr[i].  indexOf( "PLAYER") >= 0)	{
					activePage = Player. parseIndex(objAttr[i], "PLAYER", 2, 0);
					// Player indexes outside 0..2 are skipped. The WP value must be a valid index
					// into mapView.nodes.
					if (activePage < players.  length) {
						players[activePage] = this. createRoleActor( ScreenP00_Menu. indexOfHead( activePage) + 1);  // 生成NPC
						npcSprites[activePage] = this. createRoleImage( ScreenP00_Menu. indexOfHead(activePage) + 1); // 生成NPC图块
						players[activePage].  team = 1;
						players[activePage].  waypoint = Player.parseIndex(objAttr[i], "WP", 2, 0);
						players[activePage].  posX = mapView. nodes[players[activePage].  waypoint]. posX;
						players[activePage].  posY = mapView. nodes[players[activePage].  waypoint]. posY;
						computeTarget( players[activePage]);
						this. updatePlayerFacing( players[activePage]);
						int m=0;
						for (m=0; m <5; m++)	{
							// Each player starts with five random cards, and the 14 matches the
							// number of entries in cardNames.
							addCard( players[activePage],  (byte)randomInt(14));
						}
						ActorManager .  addPlayer(players[activePage]);
					}
				}
			}
			else	{
				// Objects with a non-negative WP index become map properties. Objects that match
				// none of the tags below are dropped.
				if (Player.parseIndex(objAttr[i], "WP", 2, 0)  >= 0)	{
					int waypointId =Player. parseIndex(objAttr[i], "WP", 2, 0);   																																														 
					actor= new Player(sprite, 1);
					if (objAttr[i]. indexOf( "HOUSE") >= 0)	{
						if (objAttr[i]. indexOf( "TOWER") >= 0)	{
							int towerId = Player.parseIndex(objAttr[i], "TOWER", 2, 0);
							// The Player built from the shared sprite is replaced by the tower
							// actor.
							actor = this.createStatueActor(ScreenP00_Menu. indexOfHead(towerId)+1);
							actor.kind = 6;
							actor.level = 2;
							actor.tier =(byte)(ScreenP00_Menu. indexOfHead(towerId)+1);
							actor.ownerIndex =(byte)towerId;
						}
						else	{
							actor.kind = (byte)Player. parseIndex(objAttr[i], "HOUSE", 2, 0);
							actor.level = 2;
							actor.tier = 6;
						}
					}
					else	{
						if (objAttr[i]. indexOf( "LIMIT") >= 0)	{
							actor.kind = (byte)Player. parseIndex(objAttr[i], "LIMIT", 2, 0);
						}
						else	{
							actor.kind = 0;
						}
						actor.level = -1;
						actor.tier = 0;
					}
					actor.posX = objH [ i] ;
					actor.posY = objX [  i ]  ;
					actor.  waypoints= new int [ 3 ];
					actor.  waypoints[0] = waypointId ;  					
					// A parsed 0 in these positions means "none" and becomes -1, so node 0 can
					// only be a first waypoint.
					actor.  waypoints[1] = Player
							.parseIndex(objAttr[i], "WP", 2, 2) == 0 ? -1: Player.parseIndex(objAttr[i], "WP", 2, 2);
					actor.  waypoints[2] = Player
							.parseIndex(objAttr[i], "WP", 2, 4) == 0 ? -1: Player.parseIndex(objAttr[i], "WP", 2, 4);
					// The object's kind is recorded as the owner of every node it occupies.
					if (actor.  waypoints [  0 ] >= 0) {
						waypointOwner[ actor.  waypoints[ 0 ] ] = actor. kind;
					}
					if (actor.  waypoints [  1 ] > 0) {
						waypointOwner[ actor.  waypoints[ 1 ] ] = actor. kind;
					}
					if (actor.  waypoints [  2 ] > 0) {
						waypointOwner[ actor.  waypoints[ 2 ] ] = actor. kind;
					}
					ActorManager .  addWaypoint(actor);
				}
				else	{
					if (objAttr[i].  indexOf( "BLOCK") >= 0)	{
						// Each tile gets its own Sprite copy so its frame and position stay
						// independent of other tiles.
						Sprite tile = new Sprite(sprite);
						if (objAttr[i].  indexOf( "ACTIVE") >= 0)	{
							activePage = Player .  parseIndex(objAttr[i], "ACTIVE", 2, 0);
							tile. setFrame( ScreenP00_Menu. indexOfHead( activePage) + 1, 0);
						}
						else	{
							tile. setFrame( objW [ i ] ,  0);
						}
						tile.posX = objH [ i] ;
						tile.posY = objX [ i] ;
						ActorManager .  addBlocker(tile);
					}
					else	{
						if (objAttr[i].  indexOf( "ANIMATE") >= 0)	{
							Sprite tile = new Sprite(sprite);
							tile. setFrame( objW [ i ] ,  0);
							tile.posX = objH [ i] ;
							tile.posY = objX [ i] ;
							ActorManager .  addAnimation(tile);
						}
						else	{
							if (objAttr[i].  indexOf( "CITY") >= 0)	{
								actor = new Player(sprite, 1);
								actor. cityId = Player .  parseIndex(objAttr[i], "CITY", 2, 0);
								actor.posX = objH [ i] ;
								actor.posY = objX [ i] ;
								actor.level = 2;
								actor.kind = 5;
								actor.  waypoints = new int[3];
								// City waypoints come from ActorManager.cityPairs rather than from
								// the tag, and the third slot is always -1.
								actor.  waypoints[0] =  ActorManager.cityPairs[actor. cityId][0];
								actor.  waypoints[1] =  ActorManager.cityPairs[actor. cityId][1];
								actor.  waypoints[2] = -1;
								ActorManager .  addCity(actor);
							}
						}
					}
				}
			}  
		}
	}

}
