import java.io.DataOutputStream;
import java.io.DataInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class ScreenP00_Game extends BaseScreen {

	
	/** 游戏资源是否加载完成的状态标志 */
	public boolean loaded 	  = false;//是否载入完成
	public int loadStage 	  = 1;//载入的索引
	public int loadProgress  = 1;//读取进度
	
	/** 设置菜单中第二个开关（音效）的状态 */
	// Global flags
	public static boolean soundOn  		 = true;
	public static boolean autoPlay   = false;

	/** 为 true 时不再绘制游戏画面（返回主菜单时置位） */
	public static boolean  leavingGame 	 = false;
	public static boolean   	  loadFromSave = false; //是否读取存档

	/** 管理并绘制关卡中的对象 */
	//地图显示
	public ActorManager mapView;   //动画管理器
	/** 当前关卡的数据标识，用于读取关卡数据 */
	public 	  String 	  levelName; //关卡名
	public int levelWidth;
	public int levelHeight;   //地图总高度
	/** 游戏世界的视图相机 */
	public Camera    camera;
	/** 关卡地图对象，决定相机范围 */
	public MenuScreen levelMap;
		
	/** 构建地图使用的资源 */
	public  Button mapTiles;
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
	//左右选择按钮
	public  Button cardIconF;
	//木头
	public  static Sprite   cardSpriteF;
	public  Button cardIconG;
	//鱼
	public  static Sprite   cardSpriteG;
	public  Button cardIconH;
	//矿石
	public  static Sprite   cardSpriteH;
	public  Button godIconTiles;
	public  static Sprite   godIconSprite;
	public  Button statusIconTiles;
	public  static Sprite   statusIconSprite;
	public  Button tmpStateTiles;
	public  static Sprite   tmpStateSprite;
	public  Button godTiles;
	
	public  Button itemTiles;
	public  	  Button  loadingTiles; 
	public Sprite  loadingSprite; 
	
	public  Button  gameLoseTiles; 
	public Sprite   gameLoseSprite; 
	
	public  Button   gameWinTiles; 
	public Sprite   gameWinSprite; 
	
	public  Button   bankruptTiles; 
	public Sprite   bankruptSprite; 

	public int mapNodeCount;			//节点数目
	public  static  int waypointOwner[]; //节点归属
	
	public  Button  topPanelTiles; 
	public Sprite   topPanelSprite; 
		
	public  Button   bottomBarTiles; 
	public Sprite   bottomBarSprite; 
		
	// 骰子
	public  Button   diceTiles; 
	// 骰子点数图
	public Sprite[] diceSprites = new Sprite[2]; 
	
	public  Button  diceCountTiles; 
	public Sprite   diceCountSprite; 
	
	public  Button  autoRunTiles; 
	public Sprite   autoRunSprite; 
	
	public  Button computerTiles; 
	public Sprite  computerSprite;   
	
	public  Button  digitTiles; 
	public  static Sprite   digitSprite;   

	public  Button talkBarTiles;  
	public Sprite   talkBarSprite; 	
	/** 菜单光标精灵 */
	// 游标
	// 选中标记
	public Sprite   cursorSprite;
	
	public  Button cardTiles;  
	public Sprite   cardSprite; 	
	
	public  Button   bankTiles; 
	public Sprite   bankSprite; 
	
	public  Button  resourceTiles; 
	public Sprite    resourceSprite; 
	
	public  Button   subMenuTiles; 
	/** 菜单项与设置项的文字精灵 */
	public Sprite   subMenuSprite; 
	
	public  Button   mainCityTiles; 
	public Sprite   mainCitySprite;
		
	/* ===== 面板动画资源及其精灵 ===== */
	public  Button   landMineTiles; 
	public Sprite   landMineSprite; 
	
	public  Button   missileTiles; 
	public Sprite   missileSprite; 
	
	public  Button  prisonTiles; 
	public Sprite   prisonSprite; 
	
	public Button  hospitalTiles; 
	public Sprite  hospitalSprite; 
	
	public Button  dogTiles; 
	public Sprite  dogSprite; 
	
	public Button   explosionTiles; 
	public Sprite   explosionSprite; 
	/**
	 * currentPlayer indexes players. humanPlayer is compared against it to decide whether input or
	 * computer play drives a phase.
	 */
	//当前玩家
	/**
	 * Indexes players, so it must stay below players.length. It starts at 0, the first player.
	 */
	public static byte currentPlayer = 0;
	//本机玩家
	public byte humanPlayer = 0;
	public static int testKeyPresses = 0;
	
	/**
	 * The bar's y is fixed once at class load, 100 px below mid-screen; for example, a 320 px
	 * screen gives 260.
	 */
	public final static int barY    = (screenHeight >> 1)+100;//进度条y
	public final static int barWidth = screenWidth - 20;      //进度条宽	
	/** 关卡数据中 BLOCK 对象的 ACTIVE 编号 */
	public int tagPlayerIndex;
	/* ===== UI菜单和交互状态 ===== */
	/** updateStage 的阶段：0 播放动画，1 关闭面板 */
	public int  stagePhase    = 0;
	/** updateStage 中动画序列的当前步骤 */
	public int  stageStep    = 0;
	/** 当前显示的确认提示或信息对话框文本 */
	/**
	 * Shared prompt text; on the upgrade screen pickGodType and updateGods overwrite it each
	 * frame.
	 */
	public String	      dialogText	= "你确定要退出游戏吗？";
	
	/** 暂停菜单的选项数组 */
	public String[] MENU_ITEMS = {"继续游戏","保存游戏","游戏帮助","设置游戏","返回主菜单"};
	
	/** 暂停菜单中当前选中的选项索引 */
	public int menuIndex    = 0;  // 菜单当前项
	/** 设置菜单中当前选中的选项索引 */
	public int optionIndex  = 0;
	/** 内部状态机阶段，用于控制退出、保存、帮助等子流程 */
	public int subState     = 0;

	/** 标记暂停菜单是否处于活动/交互状态 */
	public boolean menuActive = false;
	/** 当前菜单界面：0 主菜单，1 保存，2 帮助，3 设置，4 退出 */
	public int pauseScreen = 0;	
	public int turnMenuIndex = 0;	
	
	public boolean mayUseCard = true; //本回合是否还能使用卡牌
	//角色提示
	public String       messageText;	 // 显示的文本消息  

	public int slideState   = -1;	   // 顶栏和底栏的滑动状态  
	public int topBarY = -60;  // 顶栏的y
	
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
	/**
	 * screenBottom equals baseY, so bottomMargin is always -10 and bottomInnerMargin -36. The head is drawn
	 * 10 px above bottomY and the hat 36 px above.
	 */
	public final static int bottomMargin = screenHeight - 10 - ScreenP00_Game.screenBottom;
	public final static int bottomInnerMargin = ScreenP00_Game.bottomMargin - 26;
	/**
	 * This works out to screenHeight - 44, and iconNumberY to screenHeight - 33.
	 */
	public int    iconRowY  = bottomY-99 ;
	public int    iconNumberY 	   = iconRowY + 11;
	/** 已确认当前选项，等待动画结束后执行 */
	/**
	 * Set on confirm to show the pressed cursor frame and to block a repeated confirm until
	 * renderBuildMenu clears it.
	 */
	//建造提示是否还在显示
	public boolean    actionPending    = false ;
	public boolean   topBarAtEnd    = false;
	public boolean    bottomBarAtEnd   = false ;
	public boolean   hudShown  = false;
	/** 绘制游戏画面时传给 drawSlide 的索引 */
	public static int  currentNpcIndex;
	public Player 	  itemActors[]   	   = new Player[15];	   // 道具 
	public byte[]  itemSlotTypes ;
	public int[] itemSlotNodes ;
	public static boolean itemRespawning   = false;
	public int     barrierType       = 3;
	public final int[] blockedNodes = {
			  1,2,3,
			  14,15,16,22,23,24,25,31,32,36,37,38,
			  39,40,45,46,47,48,49,50,53,54,
			  55,61,62,63,64,72,73,74,79,80,
			  87,88,89,90,93,94,95,96};
	//建造花费
	public static int 	buildCost;  // 建造花费
	public static int 	tollDue;    // 过路费
	public int bankMode = 0;
	public int     bankChoice     = 0;
	public int[] bankChoiceX = {94,157};
	public int bankChoiceY = 147;
	/**
	 * X positions of the amount cursor, 13 px apart, one per digit of amountUnits at the same
	 * index. Index 0 is the units digit at x 149 and index 4 is the ten-thousands digit at x 97.
	 */
	public static int[] amountDigitX   = {149,136,123,110,97}; 
	public static int   amountY   = 116;
	public int amount  	 = 0;
	public int     amountIndex    = 0;
	/**
	 * This has the same length as amountDigitX, so one index picks both the x step and the unit
	 * from 1 up to 10000.
	 */
	/**
	 * Step added or removed per key press at the selected digit. It must stay the same length as
	 * amountDigitX, because amountIndex wraps over amountDigitX.length and then indexes this array.
	 */
	public static int[]   amountUnits   = {1, 10, 100, 1000, 10000}; 
	public int     eventCellKind    = 0;  // 0 问号格，1 叹号格

	public int     questionIndex   = 0; 		// 当前问题索引
	public String  questionText;
	public String  answerA;
	public String  answerB;
	public int     correctAnswer;	// 正确答案
	public String  explanation; // 问题解析
	
	public int  chosenAnswer    = 0;
	public	static boolean eventAnimPending = false;
	public static int eventAnimMode       = -1;	

	public final static int buttonX     = (screenWidth  >> 1) +2;
	public byte retryChoice = 0;//0 重玩，1 返回主菜单
	
	/**
	 * Subtraction binds tighter than >>, so this centers the label and then steps 20 px past its
	 * right edge. For example, width 240 and a text width of 60 give 90 + 60 + 20 = 170.
	 */
	/**
	 * Puts the cursor 20 px to the right of the centered "返回主菜单" line.
	 */
	public final static int menuButtonX = (screenWidth 
			- stringWidth("返回主菜单") >> 1)+stringWidth("返回主菜单") + 20;

	/**
	 * These y values match the two lines in drawRetryPrompt: one line ends 1 px above the middle and
	 * the other starts 1 px below it.
	 */
	public final static int[] menuButtonYs = {
		(screenHeight >> 1) - lineHeight() - 1,
		(screenHeight >> 1) + 1
	};

	public int diceChoice    = 0;//0 一个骰子，1 两个骰子

	public final static int[] diceChoiceX = {96,136};

	public int colorDisabled = 0x6B8080;
	public int colorNeutral = 0xFF0000;
	public int colorEnabled  = 0xFFF853;
	
	public byte testItemIndex = 0;
	public static String testItemNames[]; // 测试窗口项目名称
	public byte testItemStates[]; // 测试窗口项目状态
	
	/**
	 * Both sizes come from the screen width, so iconW always equals iconH; with 240 px both are
	 * 60.
	 */
	public final static int iconW         = screenWidth  >> 2 ;  // 图标宽度
	public final static int iconH         = screenWidth  >> 2;  // 图标高度
	public int  upgradeIndex   	   = 0;
	public int  buildMode   	   = 0;
	public int  landOwner   = 0;
	//0: 建造, 1: 收获
	public int   landMode;

	public 	static byte useCardState; //使用卡牌的子状态
	private byte selectedCard;
	/**
	 * A byte, so -1 can mark "no target". Only the kind-5 branch of pickReaction checks for -1.
	 * The kind-0 and kind-11 branches index players with it directly, so it must be a real player
	 * index before those run.
	 */
	private byte cardTarget;
	public boolean canTarget[]; //玩家能否成为卡牌的目标
	// 可选目标数量
	private byte targetCount = 0;
	
	public static  String[] cardNames =    //名称
	{ "查税卡", "乌龟卡", "冬眠卡", "请神卡", "送神卡", "导弹卡", "陷阱卡", 
		"定时炸弹", "地雷卡", "遥控骰子","停留卡","转向卡","均富卡","障碍卡"	
	};
	
	// 玩家持有的卡片编号
	/**
	 * Read through selectedCard, each entry is a card kind, not an amount. The value selects the
	 * branch in pickReaction and playCardDialogue and indexes cardNames, so it must be
	 * non-negative and inside that array.
	 */
	public byte[] handCards;

	private boolean npcCardChosen;
	public byte cardCount;
	public String textLine;
	public int			  textLineX;
	public static int[]       answerX    	   		= new int[2];	// 问答光标的x
	public static int 	   	answerCursorY;
	
	public final static  int centerX = screenWidth >> 1;
	public final static  int centerY= screenHeight >> 1;
	/**
	 * These copies are taken once at class load, and nothing here keeps them tied to centerX or
	 * centerY.
	 */
	public static int panelX = ScreenP00_Game.centerX;
	/**
	 * Copied from centerY once, when the class is initialised. Later changes to centerY do not
	 * reach it.
	 */
	public static int panelY = ScreenP00_Game.centerY;
	public static int panelWidth 	= 0;		// 面板宽度
	
	public static int panelHeight 	= 0;		// 面板高度
	public static int bandHeight 	= 80;		// 面板所在带的高度
	
	public static int panelStepX 	= 20;		// 面板每帧的水平步长
	/**
	 * This is computed once from the initial values, so later changes to panelStepX or bandHeight
	 * do not update it. For example, 1600 / 240 gives 6 in integer division.
	 */
	public static int panelStepY  = (panelStepX * bandHeight)/screenWidth; 
	
	/** 为 false 时 updateStage 只绘制面板 */
	/**
	 * Gates key handling in the handlers and the panel contents drawn in updateGods.
	 */
	//是否接受操作
	public boolean panelOpen 				= false;	// 面板是否完全展开
	public boolean panelClosed 				= false;	// 面板是否完全收起
	
	public static int leadingDigits ;
	public static int lastDigit ;
	/** 关卡中的单位数组 */
	/**
	 * players, currentPlayer, currentLand, buildCost and tollDue are static, so every instance of
	 * this screen shares them.
	 */
	//所有玩家
	/**
	 * Static, so every instance of this screen shares the player list and the turn index.
	 */
	public static Player[] players;
	public static Sprite[] npcSprites;
	
	public Player[] godActors;
	private byte[] godTimers;
	private boolean[] godIdle;
	private byte[] godTypes;
	private int[] godNodes;
	
	public int shopState = 0;
	/**
	 * Event kind for selectNoticeMessage: 0 is the deity line, 1 is a block or hazard, 2 is
	 * getting out of danger. Any other noticeKind leaves messageText unchanged.
	 */
	public int noticeKind = 0;
	public int shopCursor = 0;
	public String[] shopOptions = {"买卡片","交换资源"};
	public int[] shopOptionX = {61,139};
	public int shopOptionY = 147;
	public int freeCardSlots = 0;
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
	/**
	 * Despite the name, this is derived from screenHeight and used as the y of the newest message
	 * line.
	 */
	public static int     messageY  = (screenHeight  - bandHeight >> 1) - lineHeight() - 6;
	/**
	 * Negative, so each older message is drawn one line height plus 1 px higher.
	 */
	public static int     messageLineStep = -lineHeight() - 1;
	
	/**
	 * Each instance copies messageDuration at construction, so a later change to the static
	 * affects only new screens.
	 */
	public int      messageTimer = messageDuration;	// 消息计时器
	public int      heldResourceCount = 0;
	public boolean[] resourceHeld = new boolean[3];
	public boolean[] tradeTargetAllowed = {true, true, true};
	public int tradeSource = 0;
	public int tradeAmount = 0;
	public int tradeReceived = 0;
	public int tradeTargetRow = 0;
	public final static int popupTop = (screenHeight - 80) / 2 + 23;
	public int tradeDigit = 0;
	public static int[] popupButtonX = {120, 208};
	public static int[] popupButtonY = {(screenHeight - 80) / 2 + 23, (screenHeight - 80) / 2 + 52};
	public final static int popupCenterY = (screenHeight >> 1) - 23;
	public final static int popupTitleY = (screenHeight - 80) / 2 + 11;
	public static byte currentState;
	public static byte landDialog;
	//选中的土地
	public static Player currentLand;
	/**
	 * Step within the current action. Its numbering is separate for each handler and build mode,
	 * and for human and computer turns.
	 */
	/**
	 * Step counter for the current landMode. The same number means different steps in renderResourceMenu
	 * and renderOpponentResource, so reset it when landMode or turn changes.
	 */
	public int phase = 0;
	public String priceText;
	public boolean bankVisited = false;

	public ScreenP00_Game() {
		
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
		autoPlay = false;
		
		loaded        = false;
		loadStage      = 1;
		loadProgress  = 1;
		// 加载进度条图组
		loadingTiles 	 			   = GameTiles.loadLoad2Tiles();
		// The loading-bar animation is built here rather than in a load stage, because
		// drawLoadingScreen uses loadingSprite before runLoadStep has run.
		loadingSprite = GameTiles.buildLoad2Model(loadingTiles);
		testKeyPresses = 0;
		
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
			    levelName 				   		   	= "map1_Level";
			    levelWidth 				   		   	= LevelLoader.levelWidth(levelName);
			    levelHeight 				   		   	= LevelLoader.levelHeight(levelName);
				
				//定义动画管理器
			    mapView = new ActorManager();
			    mapView.nodes 			 = LevelLoader.levelNodes(levelName);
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
				leavingGame = false;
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
				createCamera();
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
		if (loadingSprite.frameIndex < loadProgress/10) {
			loadingSprite.nextFrame();
		}
		loadingSprite.draw(g,10,barY-15);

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
		godIconSprite = null; 
		statusIconSprite = null; 
		tmpStateSprite = null; 
		waypointOwner = null;
	}
	/** 加载常用图形 **/
	public final void loadSceneAssets() {	
		
		topPanelTiles 	 			   = GameTiles.loadTitleTiles();
		topPanelSprite = GameTiles.buildTitleModel(topPanelTiles);
		bottomBarTiles 		   = GameTiles.loadTitleMenuTiles();
		bottomBarSprite = GameTiles.buildTitleMenuModel(bottomBarTiles);
		diceTiles = GameTiles.loadStoneTiles();
		// Two models are built from the same tiles so each die has its own frame state.
		diceSprites[0] = GameTiles.buildStoneModel(diceTiles); 	
		diceSprites[1] = GameTiles.buildStoneModel(diceTiles);
		diceCountTiles = GameTiles.loadStoneLittleTiles();
		diceCountSprite = GameTiles.buildStoneLittleModel(diceCountTiles);
		// This shares the menu screen's hand cursor, so ScreenP00_Menu.handSprite must already be built.
		cursorSprite = ScreenP00_Menu.handSprite;
		autoRunTiles = GameTiles.loadAutoRunTiles();
		autoRunSprite = GameTiles.buildAutoRunModel(autoRunTiles);
		computerTiles = GameTiles.loadComputerTiles();
		computerSprite = GameTiles.buildComputerModel(computerTiles);
		digitTiles = GameTiles.loadNumberTiles();
		digitSprite = GameTiles.buildNumberModel(digitTiles);
		talkBarTiles  = GameTiles.loadTalkBarTiles ();
		talkBarSprite = GameTiles.buildTalkBarModel (talkBarTiles);
		bankTiles   = GameTiles.loadBankTiles( );
		bankSprite     = GameTiles.buildBankModel( bankTiles );
		resourceTiles = GameTiles.loadShopResTiles();
		resourceSprite = GameTiles.buildShopResModel(resourceTiles);
		gameLoseTiles = GameTiles.loadGameLoseTiles();
		gameLoseSprite = GameTiles.buildGameLoseModel(gameLoseTiles);
		gameWinTiles = GameTiles.loadGameWinTiles();
		gameWinSprite = GameTiles.buildGameWinModel(gameWinTiles);
		bankruptTiles = GameTiles.loadPochanTiles();
		bankruptSprite = GameTiles.buildPochanModel(bankruptTiles);
		
		subMenuTiles = GameTiles.loadSubMenuTiles();
		subMenuSprite = GameTiles.buildSubMenuModel(subMenuTiles);
		mainCityTiles = GameTiles.loadMainCityTiles();
		mainCitySprite = GameTiles.buildMainCityModel(mainCityTiles);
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
		godIconTiles   = GameTiles.loadHeadStateTiles();
		godIconSprite = GameTiles.buildHeadStateModel(godIconTiles);
		statusIconTiles   = GameTiles.loadPlayStateTiles();
		statusIconSprite = GameTiles.buildPlayStateModel(statusIconTiles);
		tmpStateTiles   = GameTiles.loadTmpStateTiles();
		tmpStateSprite = GameTiles.buildTmpStateModel(tmpStateTiles);
		godTiles   = LevelLoader.loadGodTiles(); 
		Sprite godSprite=LevelLoader.createGodSprite( godTiles );
		godActors	= new Player[3];

		int i=0;
		for (i=0; i<3; i++)	{
			// All three gods share godSprite, and all fifteen item actors share itemSprite.
			godActors[i] = new Player(godSprite, 0);
		}
		itemTiles    =  LevelLoader.loadItemTiles();
		Sprite itemSprite = LevelLoader.createItemSprite( itemTiles );
		itemActors		= new Player[15];
		for (i=0; i<15; i++)	{
			itemActors[i] = new Player(itemSprite, 0);
		}
		cardTiles   =LevelLoader.loadCardTiles();
		cardSprite =LevelLoader.createCardSprite( cardTiles );
		// The players array must exist before buildLevelEntities, which stores into it by PLAYER
		// index.
		players      =  new Player[3];
		npcSprites   = 			  new Sprite[3];  // NPC图组
		itemSlotTypes  = new byte[15];
		itemSlotNodes  = new int[15];
		for (i=0; i<15; i++) {
			// A value of -1 marks an empty slot in both parallel arrays.
			itemSlotTypes [i] = -1;
			itemSlotNodes [i] = -1;
		}

		godTimers = new byte [3];
		godIdle = new boolean[3];
		godTypes = new byte [3];
		godNodes = new int  [3];
		for (i=0; i<3; i++)	{
			godTypes[i] = -1;
			godNodes[i] = -1;
			godIdle [i] = false;
			godTimers[i] = 20;
		}

		//判断是否读取存档
		if (loadFromSave == true) {
			loadLevel();         // 读取存档		
			loadGame();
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
		String objIds [] = LevelLoader.readNames(levelName); 
		String sprIds [] = LevelLoader.readTargets(levelName);
		String objAttr[] = LevelLoader.readTags    (levelName);
		// These arrays are parallel to objIds. In the loop below, objXs supplies x, objYs supplies
		// y, and objFrames supplies the frame index.
		int objFrames[]  = LevelLoader.readFrames    (levelName);
		int objXs[]  = LevelLoader.readXs    (levelName);
		int objYs[]  = LevelLoader.readYs       (levelName);
		// 生成按钮表
		Hashtable bmTable = new Hashtable();
		// Only one Button is built per distinct object name; duplicate names reuse the first one.
		for (int i=0; i<objIds. length; i++)	{
			if (    bmTable. containsKey(objIds [i]) == true) {
				continue ;
			}
			bmTable. put (objIds [i], LevelLoader. buildButtonFor(objIds [i]));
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
				smTable. put (sprIds[i], LevelLoader. buildSpriteFor (sprIds[i], (Button)bmTable. get(objIds[i])));
			}
			sprite = (Sprite)smTable. get(sprIds  [  i]) ;
			// NPC entries without a PLAYER tag are ignored.
			if (objAttr[i].  indexOf( "NPC") >= 0)	{
				RandomUtil.log( "creat NPC ");
				if (objAttr[i].  indexOf( "PLAYER") >= 0)	{
					tagPlayerIndex = Player. parseIndex(objAttr[i], "PLAYER", 2, 0);
					// Player indexes outside 0..2 are skipped. The WP value must be a valid index
					// into mapView.nodes.
					if (tagPlayerIndex < players.  length) {
						players[tagPlayerIndex] = this. createRoleActor( ScreenP00_Menu. indexOfHead( tagPlayerIndex) + 1);  // 生成NPC
						npcSprites[tagPlayerIndex] = this. createRoleImage( ScreenP00_Menu. indexOfHead(tagPlayerIndex) + 1); // 生成NPC图块
						players[tagPlayerIndex].  team = 1;
						players[tagPlayerIndex].  waypoint = Player.parseIndex(objAttr[i], "WP", 2, 0);
						players[tagPlayerIndex].  posX = mapView. nodes[players[tagPlayerIndex].  waypoint]. posX;
						players[tagPlayerIndex].  posY = mapView. nodes[players[tagPlayerIndex].  waypoint]. posY;
						computeTarget( players[tagPlayerIndex]);
						this. updatePlayerFacing( players[tagPlayerIndex]);
						for (int m=0; m <5; m++)	{
							// Each player starts with five random cards, and the 14 matches the
							// number of entries in cardNames.
							addCard( players[tagPlayerIndex],  (byte)randomInt(14));
						}
						ActorManager .  addPlayer(players[tagPlayerIndex]);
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
							actor.tier =ScreenP00_Menu. indexOfHead(towerId)+1;
							actor.ownerIndex =(byte)towerId;
						}
						else	{
							actor.kind = Player. parseIndex(objAttr[i], "HOUSE", 2, 0);
							actor.level = 2;
							actor.tier = 6;
						}
					}
					else	{
						if (objAttr[i]. indexOf( "LIMIT") >= 0)	{
							actor.kind = Player. parseIndex(objAttr[i], "LIMIT", 2, 0);
						}
						else	{
							actor.kind = 0;
						}
						actor.level = -1;
						actor.tier = 0;
					}
					actor.posX = objXs [ i] ;
					actor.posY = objYs [  i ]  ;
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
							tagPlayerIndex = Player .  parseIndex(objAttr[i], "ACTIVE", 2, 0);
							tile. setFrame( ScreenP00_Menu. indexOfHead( tagPlayerIndex) + 1, 0);
						}
						else	{
							tile. setFrame( objFrames [ i ] ,  0);
						}
						tile.posX = objXs [ i] ;
						tile.posY = objYs [ i] ;
						ActorManager .  addBlocker(tile);
					}
					else	{
						if (objAttr[i].  indexOf( "ANIMATE") >= 0)	{
							Sprite tile = new Sprite(sprite);
							tile. setFrame( objFrames [ i ] ,  0);
							tile.posX = objXs [ i] ;
							tile.posY = objYs [ i] ;
							ActorManager .  addAnimation(tile);
						}
						else	{
							if (objAttr[i].  indexOf( "CITY") >= 0)	{
								actor = new Player(sprite, 1);
								actor. cityId = Player .  parseIndex(objAttr[i], "CITY", 2, 0);
								actor.posX = objXs [ i] ;
								actor.posY = objYs [ i] ;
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

    /**
     * 根据关卡数据创建路点、方块、动画和城市对象。
     */
    public final void loadLevel() {
        // Entry i of these six arrays describes the same level object, so all of them must be at
        // least as long as spriteKeys; the loop below reads tags, frames, xs and ys at the same
        // index.
        String[] buttonKeys = LevelLoader.readNames(levelName);
        String[] spriteKeys = LevelLoader.readTargets(levelName);
        String[] tags = LevelLoader.readTags(levelName);
        int[] frames = LevelLoader.readFrames(levelName);
        int[] xs = LevelLoader.readXs(levelName);
        int[] ys = LevelLoader.readYs(levelName);

        // Cache keyed by asset name: a key that repeats is loaded only once, and later objects
        // reuse the first Button.
        Hashtable buttons = new Hashtable();
        for (int i = 0; i < buttonKeys.length; i++) {
            if (!buttons.containsKey(buttonKeys[i])) {
                buttons.put(buttonKeys[i], LevelLoader.buildButtonFor(buttonKeys[i]));
            }
        }

        Hashtable sprites = new Hashtable();
        for (int i = 0; i < spriteKeys.length; i++) {
            if (!sprites.containsKey(spriteKeys[i])) {
                // A sprite key is built only on its first occurrence, so the Button of that first
                // object decides what every later object with the same key uses.
                sprites.put(spriteKeys[i], LevelLoader.buildSpriteFor(spriteKeys[i], (Button) buttons.get(buttonKeys[i])));
            }

            // Every object gets the shared cached sprite; BLOCK and ANIMATE copy it into a new
            // Sprite so each copy can keep its own frame and position.
            Sprite sp = (Sprite) sprites.get(spriteKeys[i]);

            // The tag checks are ordered: the first branch that matches wins, so a tag holding
            // both NPC and WP is only logged, and a WP tag that also holds BLOCK becomes a
            // waypoint.
            if (tags[i].indexOf("NPC") >= 0) {
                RandomUtil.log("creat NPC ");

            } else if (Player.parseIndex(tags[i], "WP", 2, 0) >= 0) {


                // This is the same call as the branch condition, so wp is non-negative here.
                int wp = Player.parseIndex(tags[i], "WP", 2, 0);
                Player npc = new Player(sp, 1);


                if (tags[i].indexOf("HOUSE") >= 0) {


                    // A HOUSE that is also a TOWER drops the Player just created and uses the
                    // statue built by createStatueActor, whose tier and ownerIndex are then derived
                    // from the TOWER number.
                    if (tags[i].indexOf("TOWER") >= 0) {
                        int mainWp = Player.parseIndex(tags[i], "TOWER", 2, 0);
                        npc = createStatueActor(ScreenP00_Menu.indexOfHead(mainWp) + 1);
                        npc.kind = 6;
                        npc.level = 2;
                        npc.tier = (byte) (ScreenP00_Menu.indexOfHead(mainWp) + 1);
                        npc.ownerIndex = (byte) mainWp;
                    } else {

                        npc.kind = Player.parseIndex(tags[i], "HOUSE", 2, 0);
                        npc.level = 2;
                        npc.tier = 6;
                    }
                } else if (tags[i].indexOf("LIMIT") >= 0) {
                    npc.kind = Player.parseIndex(tags[i], "LIMIT", 2, 0);

                    npc.level = -1;
                    npc.tier = 0;
                } else {
                    npc.kind = 0;
                    npc.level = -1;
                    npc.tier = 0;
                }
                npc.posX = xs[i];
                npc.posY = ys[i];

                npc.waypoints = new int[3];
                npc.waypoints[0] = wp;
                // A second or third waypoint number of 0 is stored as -1 (none), so waypoint 0 can
                // only sit in the first slot.
                npc.waypoints[1] = Player.parseIndex(tags[i], "WP", 2, 2) == 0 ? -1 : Player.parseIndex(tags[i], "WP", 2, 2);
                npc.waypoints[2] = Player.parseIndex(tags[i], "WP", 2, 4) == 0 ? -1 : Player.parseIndex(tags[i], "WP", 2, 4);


                // The first slot accepts 0, while the others need a value above 0, which matches
                // the 0 to -1 mapping above. waypointOwner must already be allocated and longer
                // than the highest WP number in the level. When several objects share a waypoint,
                // the one loaded last sets its owner.
                if (npc.waypoints[0] >= 0) {

                    waypointOwner[npc.waypoints[0]] = npc.kind;
                }


                if (npc.waypoints[1] > 0) {
                    waypointOwner[npc.waypoints[1]] = npc.kind;

                }
                if (npc.waypoints[2] > 0) {
                    waypointOwner[npc.waypoints[2]] = npc.kind;

                }


                ActorManager.addWaypoint(npc);


            } else if (tags[i].indexOf("BLOCK") >= 0) {
                Sprite block = new Sprite(sp);
                if (tags[i].indexOf("ACTIVE") >= 0) {
                    tagPlayerIndex = Player.parseIndex(tags[i], "ACTIVE", 2, 0);
                    block.setFrame(ScreenP00_Menu.indexOfHead(tagPlayerIndex) + 1, 0);
                } else {
                    block.setFrame(frames[i], 0);
                }

                block.posX = xs[i];
                block.posY = ys[i];

                ActorManager.addBlocker(block);
            } else if (tags[i].indexOf("ANIMATE") >= 0) {
                Sprite anim = new Sprite(sp);
                anim.setFrame(frames[i], 0);
                anim.posX = xs[i];
                anim.posY = ys[i];

                ActorManager.addAnimation(anim);
            } else if (tags[i].indexOf("CITY") >= 0) {
                Player npc = new Player(sp, 1);
                npc.cityId = Player.parseIndex(tags[i], "CITY", 2, 0);
                npc.posX = xs[i];
                npc.posY = ys[i];
                npc.level = 2;
                npc.kind = 5;
                npc.waypoints = new int[3];
                // cityId must be a valid row of ActorManager.cityPairs. A city always takes
                // its first two waypoints from that row and has no third.
                npc.waypoints[0] = (ActorManager.cityPairs[npc.cityId][0]);
                npc.waypoints[1] = (ActorManager.cityPairs[npc.cityId][1]);
                npc.waypoints[2] = (-1);


                ActorManager.addCity(npc);


            }
        }

        // Runs once, after every object has been registered.
        resetSlide();
    }


    public final void loadMap() {
        if (LevelLoader.loadMapName(levelName) == "map1") {
            mapTiles = LevelLoader.loadMapTiles();
            levelMap = LevelLoader.buildMap(mapTiles, false, false);
        }
        // levelMap is assigned only in the branch above; otherwise it keeps whatever value it already
        // had.
        mapView.setMap(levelMap);
    }


    public final void createCamera() {
        // The camera view is the screen enlarged by the map's extra size. This needs loadMap to
        // have set levelMap and players[0] to exist, so createCamera must run after both.
        camera = new Camera(0, 0, BaseScreen.screenWidth + levelMap.extraWidth, BaseScreen.screenHeight + levelMap.extraHeight, levelMap, true, 0);
        mapView.setCamera(camera);
        camera.centerOn(players[0].posX, players[0].posY);

    }


    /**
     * Each sprite is built from the Button created just before it, so each create pair must stay
     * in this order.
     */
    public final void createButtons() {
        landMineTiles = ButtonFactory.createLandMineTiles();
        landMineSprite = ButtonFactory.createLandMineSprite(landMineTiles);

        missileTiles = ButtonFactory.createMissileTiles();
        missileSprite = ButtonFactory.createMissileSprite(missileTiles);

        prisonTiles = ButtonFactory.createPrisonTiles();
        prisonSprite = ButtonFactory.createPrisonSprite(prisonTiles);


        hospitalTiles = ButtonFactory.createHospitalTiles();
        hospitalSprite = ButtonFactory.createHospitalSprite(hospitalTiles);

        dogTiles = ButtonFactory.createDogTiles();
        dogSprite = ButtonFactory.createDogSprite(dogTiles);

        explosionTiles = ButtonFactory.createExplosionTiles();
        explosionSprite = ButtonFactory.createExplosionSprite(explosionTiles);
    }


    /**
     * Puts every panel sprite back on frame 0 and resets both stage counters, so the next
     * updateStage starts its sequence from the beginning.
     */
    private void resetButtons() {
        landMineSprite.setFrame(0, 0);
        missileSprite.setFrame(0, 0);
        prisonSprite.setFrame(0, 0);
        hospitalSprite.setFrame(0, 0);
        dogSprite.setFrame(0, 0);
        explosionSprite.setFrame(0, 0);
        stageStep = 0;
        stagePhase = 0;
    }


    /** 按模式 i 播放面板动画序列，面板关闭完成后返回 true */
    private boolean updateStage(Graphics g, int sequence, int x, int y) {
        boolean result = false;
        switch (this.stagePhase) {
            case 0:
                closePanel(g);
                // Until the panel has closed (panelClosed), only the closing panel is drawn and the
                // sequence does not advance.
                if (!this.panelClosed) {
                    return false;
                }

                switch (sequence) {
                    case 0:
                        switch (this.stageStep) {
                            case 0:
                                this.landMineSprite.draw(g, x, y);
                                if (this.landMineSprite.isDone()) {
                                    this.stageStep = 1;
                                }
                                return result;
                            case 1:
                                // At stage 1, explosionSprite and then hospitalSprite are both drawn in the
                                // same call. If hospitalSprite finishes first, the closing phase
                                // starts even though explosionSprite has not finished.
                                this.explosionSprite.draw(g, x, y);
                                if (this.explosionSprite.isDone()) {
                                    this.stageStep = 2;
                                    break;
                                }
                                break;
                            case 2:
                                break;
                            default:
                                return result;
                        }
                        this.hospitalSprite.draw(g, x, y);
                        if (this.hospitalSprite.isDone()) {
                            this.stagePhase = 1;
                            return result;
                        }
                        break;
                    case 1:
                        switch (this.stageStep) {
                            case 0:
                                this.missileSprite.draw(g, x, y);
                                if (this.missileSprite.isDone()) {
                                    this.stageStep = 1;
                                    break;
                                }
                                break;
                            case 1:
                                this.explosionSprite.draw(g, x, y);
                                if (this.explosionSprite.isDone()) {
                                    this.stagePhase = 1;
                                    break;
                                }
                                break;
                        }
                        break;
                    case 2:
                        this.prisonSprite.draw(g, x, y);
                        if (this.prisonSprite.isDone()) {
                            this.stagePhase = 1;
                            break;
                        }
                        break;
                    case 3:
                        this.hospitalSprite.draw(g, x, y);
                        if (this.hospitalSprite.isDone()) {
                            this.stagePhase = 1;
                            break;
                        }
                        break;
                    case 4:
                        switch (this.stageStep) {
                            case 0:
                                this.dogSprite.draw(g, x, y);
                                if (this.dogSprite.isDone()) {
                                    this.stageStep = 1;
                                    break;
                                }
                                break;
                            case 1:
                                this.hospitalSprite.draw(g, x, y);
                                if (this.hospitalSprite.isDone()) {
                                    this.stagePhase = 1;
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
        // The panel closes over several frames; stagePhase is not reset here, only by
        // resetButtons.
        if (openPanel(g)) {
            result = true;
        }
        return result;
    }


    public final void update() {
        // While suspended, nothing updates except a check for key 2048. A failing MIDI resume is
        // ignored, so that key always ends the suspension.
        if (GameMIDlet.suspended) {


            if (BaseScreen.isKeyPressed(2048)) {
                try {
                    MidiPlayer.resume();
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

            updateGameplay();
        } else {
            updatePauseMenu();
        }
    }


    public final void render(Graphics g) {
        if (!this.loaded) {
            drawLoadingScreen(g);
            return;
        }


        // leavingGame is set on exit to the main menu, after actor data has been released, so
        // gameplay is no longer drawn from it.
        if (!leavingGame) {
            renderGameplay(g);
        }

        if (menuActive) {
            renderPauseMenu(g);
        }

        // The suspend banner is drawn last so it covers both gameplay and the menu. Example: with
        // screenHeight 320 and lineHeight 16, the band starts at y = 149, is 22 pixels tall, and
        // the text is drawn at y = 152.
        if (GameMIDlet.suspended) {

            String text = "按*键继续";
            g.setColor(0);
            g.fillRect(0, ((screenHeight - lineHeight()) >> 1) - 3, screenWidth, lineHeight() + 6);

            drawText(g, text, (screenWidth - stringWidth(text)) >> 1, (screenHeight - lineHeight()) >> 1);

            BaseScreen.drawConfirmKey(g);
            BaseScreen.drawBackKey(g);

        }


    }


    public final void updateGameplay() {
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
     * Always resets subState to 0 before pauseScreen changes. State 4 needs no setup here, because
     * renderPauseMenu supplies its question text.
     */
    private void setScreenState(int state) {
        subState = 0;
        switch (state) {
            case 0:
                menuIndex = 0;
                actionPending = false;


                break;
            case 1:
                // This check also removes bankrupt units from ActorManager, so opening the save
                // screen changes the actor list.
                if (isGameOngoing()) {
                    dialogText = "要保存游戏吗？";
                    break;
                }
                dialogText = "游戏已结束，不能保存";
                break;
            case 2:
                ScrollView.open(ScreenP00_Menu.INTRO_TEXT, null, 1, 1, BaseScreen.screenWidth - 2, BaseScreen.screenHeight - 2);
                break;
            case 3:

                optionIndex = 0;




                break;
        }
        pauseScreen = state;
    }


    public final void updatePauseMenu() {
        switch (pauseScreen) {
            case 0:
                switch (subState) {
                    case 0:
                        if (BaseScreen.isKeyPressed(4096)) {
                            menuIndex = MathUtil.cycle(menuIndex, -1, MENU_ITEMS.length);
                        }


                        if (BaseScreen.isKeyPressed(8192)) {
                            menuIndex = MathUtil.cycle(menuIndex, 1, MENU_ITEMS.length);
                        }


                        // Key 131072 closes the menu directly, the same as choosing item 0.
                        if (BaseScreen.isKeyPressed(131072)) {
                            resumeFromPause();
                            menuActive = false;
                        }


                        // Either 327680 or 32 confirms a choice. Item 0 resumes at once. Any other
                        // item only marks the choice; renderPauseMenu opens the chosen screen later,
                        // once RandomUtil.ticksElapsed(5) is true, and the cursor shows its pressed
                        // frame in the meantime.
                        if (!BaseScreen.isKeyPressed(327680) && !BaseScreen.isKeyPressed(32)) {
                            return;
                        }
                        if (menuIndex == 0) {
                            resumeFromPause();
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
                        if (BaseScreen.isKeyPressed(327680) || BaseScreen.isKeyPressed(32)) {
                            // setScreenState(0) resets subState to 0 again straight after the
                            // save.
                            subState = 1;
                            saveGame();
                            setScreenState(0);
                            return;
                        } else if (BaseScreen.isKeyPressed(131072)) {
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
                        if (BaseScreen.isKeyPressed(16384)) {
                            // Example: with screenHeight 320, one page key scrolls 288 pixels.
                            // Held arrow keys scroll half a font height per frame instead.
                            ScrollView.scroll(-(BaseScreen.screenHeight - 32));
                        }


                        if (BaseScreen.isKeyPressed(32768)) {
                            ScrollView.scroll(BaseScreen.screenHeight - 32);
                        }


                        if (BaseScreen.keyHeld(4096)) {
                            ScrollView.scroll(-BaseScreen.lineHeight() / 2);
                        }


                        if (BaseScreen.keyHeld(8192)) {
                            ScrollView.scroll(BaseScreen.lineHeight() / 2);
                        }

                        if (BaseScreen.isKeyPressed(65536)) {
                            ScrollView.close();
                            // Leaving help goes through subState 1, which returns to the pause
                            // menu once RandomUtil.ticksElapsed(5) is true.
                            subState = 1;
                            return;
                        }
                        return;
                    case 1:
                        if (RandomUtil.ticksElapsed(5)) {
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
                        if (!BaseScreen.isKeyPressed(327680) && !BaseScreen.isKeyPressed(32)) {
                            if (BaseScreen.isKeyPressed(131072)) {
                                setScreenState(0);
                            }
                            break;
                        } else if (isGameOngoing()) {
                            subState = 1;
                            dialogText = "是否要保存游戏？";
                            break;
                        } else {

                            subState = 2;
                            BaseScreen.requestLeave();


                            break;
                        }
                    case 1:
                        if (BaseScreen.isKeyPressed(327680) || BaseScreen.isKeyPressed(32)) {
                            saveGame();


                            try {
                                Thread.sleep(1);
                            } catch (Exception e) {
                            }
                            subState = 2;
                            dialogText = "正在保存游戏，请稍等";
                            BaseScreen.requestLeave();
                            break;
                        } else if (BaseScreen.isKeyPressed(131072)) {
                            subState = 2;
                            BaseScreen.requestLeave();
                            break;
                        }
                        break;
                }
                // Checked after every branch of the exit screen, so the exit takes effect on the
                // frame it is requested. The screen is switched first, and then actors and game
                // data are released, so nothing here draws them afterwards.
                if (BaseScreen.isLeaveRequested()) {
                    dialogText = "";
                    leavingGame = true;


                    BaseScreen.showScreen("ScreenP00_Menu");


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


    public final void renderPauseMenu(Graphics g) {
        switch (pauseScreen) {
            case 0:
                switch (subState) {
                    case 0:
                    case 1:
                        // The delayed move from subState 1 to 2 happens while rendering, so the
                        // chosen screen opens from renderPauseMenu, not updatePauseMenu.
                        if (subState == 1 && actionPending &&
                                RandomUtil.ticksElapsed(5)) {
                            actionPending = false;
                            subState = 2;
                        }
                        break;
                    case 2:
                        break;
                    default:
                        BaseScreen.drawOverlay(g);
                        return;
                }


                if (subState == 2) {
                    switch (menuIndex) {
                        case 0:
                            resumeFromPause();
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


                // Row i uses subMenuSprite frame (0, i) at y = 93 + 25i. The cursor sits 10 pixels
                // lower, so for menuIndex 2 it is drawn at y = 153.
                for (int i = 0; i < MENU_ITEMS.length; i++) {

                    this.subMenuSprite.setFrame(0, i);
                    this.subMenuSprite.draw(g, 84, 93 + i * 25);

                }

                BaseScreen.drawConfirmKey(g);
                BaseScreen.drawBackKey(g);
                // The cursor shows frame 1 while a confirmed choice is waiting.
                this.cursorSprite.setFrame(0, actionPending ? 1 : 0);
                this.cursorSprite.draw(g, 120, 93 + 25 * menuIndex + 10);


                break;

            case 1:
                switch (subState) {
                    case 0:
                        g.setColor(0);
                        g.fillRect(0, ((screenHeight - lineHeight()) >> 1) - 3, screenWidth, lineHeight() + 6);

                        drawText(g, dialogText, (screenWidth - stringWidth(dialogText)) >> 1, (screenHeight - lineHeight()) >> 1);
                        BaseScreen.drawConfirmKey(g);
                        BaseScreen.drawBackKey(g);
                        BaseScreen.drawOverlay(g);
                        return;
                    default:
                        BaseScreen.drawOverlay(g);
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
                        BaseScreen.drawOverlay(g);
                        return;
                }
                g.setColor(0);
                g.fillRect(0, ((screenHeight - lineHeight()) >> 1) - 3, screenWidth, lineHeight() + 6);

                drawText(g, dialogText, (screenWidth - stringWidth(dialogText)) >> 1, (screenHeight - lineHeight()) >> 1);

                BaseScreen.drawConfirmKey(g);
                BaseScreen.drawBackKey(g);

                break;
        }
        BaseScreen.drawOverlay(g);
    }


    private void updateOptions() {
        switch (subState) {
            case 0:
                if (BaseScreen.isKeyPressed(4096)) {
                    // The settings screen has two entries, music (0) and sound (1).
                    optionIndex = MathUtil.cycle(optionIndex, -1, 2);
                }


                if (BaseScreen.isKeyPressed(8192)) {
                    optionIndex = MathUtil.cycle(optionIndex, 1, 2);
                }


                // Key 131072 starts closing the panel; renderOptions finishes the close.
                if (BaseScreen.isKeyPressed(131072)) {
                    subState = 1;
                }


                // A press is ignored while a toggle is still pending, so presses cannot queue up.
                if (!actionPending &&
                        (BaseScreen.isKeyPressed(327680) || BaseScreen.isKeyPressed(32))) {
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
                if (closePanel(g)) {


                    BaseScreen.drawConfirmKey(g);
                    BaseScreen.drawBackKey(g);


                    this.subMenuSprite.setFrame(1, 0);
                    this.subMenuSprite.draw(g, 68, 135);


                    this.subMenuSprite.setFrame(1, MidiPlayer.musicOn ? 2 : 3);
                    this.subMenuSprite.draw(g, 150, 135);


                    this.subMenuSprite.setFrame(1, 1);
                    this.subMenuSprite.draw(g, 68, 163);


                    this.subMenuSprite.setFrame(1, soundOn ? 2 : 3);
                    this.subMenuSprite.draw(g, 150, 163);


                    this.cursorSprite.setFrame(0, actionPending ? 1 : 0);


                    switch (optionIndex) {
                        case 0:
                            this.cursorSprite.draw(g, 112, 145);
                            break;


                        case 1:
                            this.cursorSprite.draw(g, 112, 173);
                            break;
                    }


                    // The toggle is applied here, on the render side, once RandomUtil.ticksElapsed(5) is
                    // true.
                    if (actionPending && RandomUtil.ticksElapsed(5)) {
                        actionPending = false;


                        switch (optionIndex) {
                            case 0:
                                MidiPlayer.musicOn = !MidiPlayer.musicOn;


                                if (MidiPlayer.musicOn) {
                                    System.out.println("PLAY Music");
                                    try {


                                        // Any existing player is closed before a new one is
                                        // created for the loop.
                                        if (GameMIDlet.midPlayer != null) {
                                            MidiPlayer.close();
                                        }


                                        GameMIDlet.midPlayer = new MidiPlayer("/1.mid", "audio/midi", -1);
                                        MidiPlayer.play();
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
                if (openPanel(g)) {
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


    public final void onPause() {
        // Pending input is cleared, and MIDI failures are ignored so that suspended is always set.
        BaseScreen.clearKeys();

        try {
            MidiPlayer.pause();
        } catch (Exception e) {
        }
        GameMIDlet.suspended = true;
    }


    public final void resumeFromPause() {
        BaseScreen.clearKeys();
        resetSlide();
    }


    /** 移除已破产的单位；仍有多于一个未破产单位时返回 true */
    private static boolean isGameOngoing() {
        // Example: with three players of which two are bankrupt, the count is 1 and the result is
        // false, which the save and exit screens treat as the game having ended. The players array
        // itself is not shortened here.
        int counter = 0;
        for (int i = 0; i < players.length; i++) {
            if (!players[i].bankrupt) {
                counter++;
            } else {
                ActorManager.releaseProperty(i);
            }
        }
        if (counter > 1) {
            return true;
        }
        return false;
    }

    /**
     * 存档
     */
    public final void saveGame() {
        // Nothing is written while isGameOngoing() is false.
        if (!isGameOngoing()) {
            return;
        }
        // Head choices are saved separately and first. loadGame rebuilds each player from
        // ScreenP00_Menu.indexOfHead before reading this record.
        ScreenP00_Menu.saveHeadChoices();
        DataOutputStream dos;
        try {
            // Record layout: for each player, the fields below; then each house; 3 SX entries
            // (byte, byte, boolean, int); 15 DJ entries (byte, int); itemRespawning,
            // itemActors[0].itemTimer and soundOn; then each UI actor. No counts are stored.
            // loadGame must read the same fields in the same order. players.length,
            // upgraded.length, cards.length, ActorManager.houses and ActorManager.castles must have
            // the same sizes at load as at save.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            dos = new DataOutputStream(baos);

            for (int i = 0; i < players.length; i++) {
                RandomUtil.log("========== SAVE NPC " + i + " start ===========");
                Player owner = players[i];
                // 保存角色主要信息
                dos.writeBoolean(owner.bankrupt);
                dos.writeByte(owner.facing);
                dos.writeInt(owner.waypoint);
                dos.writeByte(owner.status);
                dos.writeByte(owner.statusTurns);
                dos.writeByte(owner.itemType);
                dos.writeByte(owner.itemTimer);
                dos.writeByte(owner.deity);
                dos.writeByte(owner.deityTurns);
                dos.writeBoolean(owner.aiControlled);
                for (int j = 0; j < owner.upgraded.length; j++) {
                    dos.writeBoolean(owner.upgraded[j]);
                    dos.writeBoolean(owner.canUpgrade[j]);
                    dos.writeInt(owner.resources[j]);
                    dos.writeInt(owner.baseStats[j]);
                }
                dos.writeInt(owner.money);
                dos.writeInt(owner.deposit);
                // 保存装备
                for (int j = 0; j < owner.cards.length; j++) {
                    dos.writeByte(owner.cards[j]);
                }
            }

            for (int i = 0; i < ActorManager.houses.size(); i++) {
                Player house = (Player) ActorManager.houses.elementAt(i);
                // 保存建筑主要信息
                dos.writeByte(house.kind);
                dos.writeByte(house.ownerIndex);
                dos.writeByte(house.tier);
                dos.writeByte(house.buildState);
                dos.writeByte(house.level);
                dos.writeBoolean(house.visible);
                dos.writeBoolean(house.marked);
            }
            for (int i = 0; i < 3; i++) {
                RandomUtil.log("========== SAVE SX " + i + " start ===========");
                // 保存 SX 信息

                dos.writeByte(godTypes[i]);
                RandomUtil.log("sx id " + godTypes[i]);

                dos.writeByte(godTimers[i]);
                RandomUtil.log("sx freezeTime " + godTimers[i]);

                dos.writeBoolean(godIdle[i]);
                RandomUtil.log("sx canUpDate " + godIdle[i]);

                dos.writeInt(godNodes[i]);
                RandomUtil.log("sx point " + godNodes[i]);

            }

            for (int i = 0; i < 15; i++) {
                RandomUtil.log("========== SAVE DJ " + i + " start ===========");
                // 保存 DJ 信息

                dos.writeByte(itemSlotTypes[i]);
                RandomUtil.log("dj id " + itemSlotTypes[i]);

                dos.writeInt(itemSlotNodes[i]);
                RandomUtil.log("dj point " + itemSlotNodes[i]);

            }


            dos.writeBoolean(itemRespawning);

            // Only the first DJ actor's itemTimer (the slot-0 respawn countdown) is stored.
            dos.writeByte(itemActors[0].itemTimer);

            dos.writeBoolean(soundOn);


            for (int len = 0; len < ActorManager.castles.size(); len++) {
                Player cb = (Player) ActorManager.castles.elementAt(len);
                // 保存UI层主要信息

                RandomUtil.log("save CB " + len + " visible " + cb.visible);
                dos.writeBoolean(cb.visible);
                dos.writeByte(cb.ownerIndex);
                dos.writeByte(cb.tier);
            }

            SaveStore.write(baos, "RichVRMS_Game");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读档
     */
    public final void loadGame() {
        // A failed read stops loading at that point, and the fields already read keep their new
        // values.
        try {
            DataInputStream dis = SaveStore.read("RichVRMS_Game");
            for (int i = 0; i < players.length; i++) {
                RandomUtil.log("========== Load NPC " + i + " start ===========");
                // 加载角色图片信息
                players[i] = createRoleActor(ScreenP00_Menu.indexOfHead(i) + 1);
                Player owner = players[i];
                owner.characterId = players[i].characterId;
                npcSprites[i] = createRoleImage(ScreenP00_Menu.indexOfHead(i) + 1);

                RandomUtil.log("NPC " + i + " ,unitActorID = " + owner.characterId);

                // 加载角色主要信息

                owner.bankrupt = dis.readBoolean();
                owner.facing = dis.readByte();
                owner.waypoint = dis.readInt();
                owner.status = dis.readByte();
                owner.statusTurns = dis.readByte();
                owner.itemType = dis.readByte();
                owner.itemTimer = dis.readByte();
                owner.deity = dis.readByte();
                owner.deityTurns = dis.readByte();
                owner.aiControlled = dis.readBoolean();
                for (int j = 0; j < owner.upgraded.length; j++) {
                    owner.upgraded[j] = dis.readBoolean();
                    owner.canUpgrade[j] = dis.readBoolean();
                    owner.resources[j] = dis.readInt();
                    owner.baseStats[j] = dis.readInt();
                }
                // doubleDice is not stored, so a player holding upgrade 0 comes back with the
                // double dice switched on, whatever mode it had when saved.
                if (owner.upgraded[0]) {
                    owner.doubleDice = true;
                }
                owner.money = dis.readInt();
                owner.deposit = dis.readInt();

                for (int j = 0; j < owner.cards.length; j++) {
                    owner.cards[j] = dis.readByte();

                }

                // 加载角色状态信息
                owner.posX = mapView.nodes[owner.waypoint].posX;
                owner.posY = mapView.nodes[owner.waypoint].posY;

                computeTarget(owner);
                updatePlayerFacing(owner);

                // Players in status 1 or 2, or eliminated, are positioned but not added to the
                // world.
                if (owner.status != 1 && owner.status != 2 && !owner.bankrupt) {
                    ActorManager.addPlayer(owner);
                }
            }

            for (int i = 0; i < ActorManager.houses.size(); i++) {
                RandomUtil.log("================= " + "Load House " + i + " ===============");
                Player house = (Player) ActorManager.houses.elementAt(i);
                // 加载建筑主要信息
                byte houseType = dis.readByte();
                RandomUtil.log("HouseType " + houseType);
                house.ownerIndex = dis.readByte();

                house.kind = houseType;
                house.tier = dis.readByte();
                house.buildState = dis.readByte();
                house.level = dis.readByte();
                house.visible = dis.readBoolean();
                house.marked = dis.readBoolean();
            }
            for (int i = 0; i < 3; i++) {
                RandomUtil.log("================= " + "Load SX " + i + " ===============");
                // 加载 SX 信息
                Player sx = godActors[i];

                godTypes[i] = dis.readByte();
                RandomUtil.log("SX id " + " " + godTypes[i]);
                godTimers[i] = dis.readByte();
                RandomUtil.log("SX freezetime " + " " + godTimers[i]);
                godIdle[i] = dis.readBoolean();
                RandomUtil.log("SX update " + " " + godIdle[i]);
                godNodes[i] = dis.readInt();
                RandomUtil.log("SX point " + " " + godNodes[i]);
                // A negative type or a node past waypointOwner.length clears the node to -1. Only
                // an entry that is not idle and has type >= 0 is set up. If its node is then out
                // of range, the entry is reset to idle with type and node -1 and is not placed.
                if (godTypes[i] < 0) {
                    godNodes[i] = -1;
                }
                if (godNodes[i] >= waypointOwner.length) {
                    godNodes[i] = -1;
                }
                if (!godIdle[i] && godTypes[i] >= 0) {
                    sx.setFrame(godTypes[i], 0);
                    if (godNodes[i] >= 0 && godNodes[i] < waypointOwner.length) {
                        sx.posX = mapView.nodes[godNodes[i]].posX;
                        sx.posY = mapView.nodes[godNodes[i]].posY;

                        ActorManager.addPlayer(sx);
                    } else {
                        godIdle[i] = true;
                        godTypes[i] = -1;
                        godNodes[i] = -1;
                    }
                }
            }
            for (int i = 0; i < 15; i++) {
                RandomUtil.log("================= " + "Load DJ " + i + " ===============");
                // 加载 DJ 信息
                Player dj = itemActors[i];
                itemSlotTypes[i] = dis.readByte();


                RandomUtil.log("dj id " + " " + itemSlotTypes[i]);
                itemSlotNodes[i] = dis.readInt();
                RandomUtil.log("dj point " + " " + itemSlotNodes[i]);
                // A DJ is placed only when its id is >= 0 and its node lies within waypointOwner.
                // Any other entry is stored back as -1/-1, which marks an empty slot.
                if (itemSlotTypes[i] >= 0 && itemSlotNodes[i] >= 0 && itemSlotNodes[i] < waypointOwner.length) {
                    dj.setFrame(itemSlotTypes[i], 0);
                    dj.posX = mapView.nodes[itemSlotNodes[i]].posX;
                    dj.posY = mapView.nodes[itemSlotNodes[i]].posY;
                    dj.bobOffset = -5;
                    ActorManager.addPlayer(dj);
                } else {
                    itemSlotTypes[i] = -1;
                    itemSlotNodes[i] = -1;
                }


            }

            itemRespawning = dis.readBoolean();

            itemActors[0].itemTimer = dis.readByte();

            soundOn = dis.readBoolean();

            for (int len = 0; len < ActorManager.castles.size(); len++) {
                Player cb = (Player) ActorManager.castles.elementAt(len);

                // 加载UI层主要信息

                cb.visible = dis.readBoolean();
                cb.ownerIndex = dis.readByte();
                cb.tier = dis.readByte();


                // Only visible UI actors join the world, but hidden ones still take their three
                // fields in the record.
                if (cb.visible) {
                    RandomUtil.log("Load CB " + len);
                    ActorManager.addPlayer(cb);
                }
            }

            // The turn always restarts with player 0, since who was on turn at save time is not
            // stored.
            currentPlayer = 0; // 从第一个角色开始
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Panel slide driven by slideState: -1 hidden, 0 sliding up, 1 sliding down. Each frame
     * moves topBarY by 6 between -60 and 0, and bottomY by 6 across the 55 px between panelTop
     * and screenBottom. Both take 10 frames, so they reach their ends on the same frame.
     */
    public final void drawSlide(Graphics g, int unitIdx) {
        drawOrbTimer(g);
        switch (slideState) {
            case -1: {
                hudShown = false;
                // Resetting here means the next slide always starts from fully hidden.
                topBarY = -60;    //面板高度
                topPanelSprite.setFrame(0, 0);
                bottomY = panelTop;
                break;
            }
            case 0: {  //上滑

                topBarAtEnd = false;
                bottomBarAtEnd = false;
                topBarY += 6;
                if (topBarY >= 0) {
                    topBarY = 0;
                    topBarAtEnd = true;
                }
                topPanelSprite.draw(g, 0, topBarY);
                drawNpcStats(g, unitIdx);
                if (players[currentPlayer].upgraded[0]) {
                    if (players[currentPlayer].doubleDice) {
                        diceCountSprite.setFrame(1, 0);
                    } else {
                        diceCountSprite.setFrame(0, 0);
                    }
                    diceCountSprite.draw(g, 7, bottomY - 78);
                }
                bottomBarSprite.draw(g, 0, bottomY);
                npcSprites[unitIdx].setFrame(players[unitIdx].headFrame, 0);
                npcSprites[unitIdx].draw(g, 202, bottomMargin + bottomY);

                if (unitIdx != 0) {
                    computerSprite.draw(g, 212, bottomInnerMargin + bottomY);
                }

                drawNpcIcons(g, unitIdx);

                if (currentState == 0 && !menuActive) {
                    cursorSprite.setFrame(0, actionPending ? 1 : 0);
                    // Cursor x steps by 40: turnMenuIndex 0, 1, 2 give 34, 74, 114.
                    cursorSprite.draw(g, 34 + turnMenuIndex * 40, bottomY - 20);
                }

                // bottomY moves after drawing, so the drawn position lags one step behind.
                bottomY -= 6;
                if (bottomY <= screenBottom) {
                    bottomY = screenBottom;  //上滑高度
                    bottomBarAtEnd = true;
                }
                // hudShown turns on only after both the top panel and the bottom bar have
                // reached their end positions.
                if (topBarAtEnd && bottomBarAtEnd) {
                    hudShown = true;
                }
                break;
            }
            case 1: {  //下拉

                topBarAtEnd = false;
                bottomBarAtEnd = false;

                topBarY -= 6;
                if (topBarY <= -60) {
                    topBarY = -60;
                    topBarAtEnd = true;
                }

                topPanelSprite.draw(g, 0, topBarY);
                drawNpcStats(g, unitIdx);
                if (players[currentPlayer].upgraded[0]) {
                    if (players[currentPlayer].doubleDice) {
                        diceCountSprite.setFrame(1, 0);
                    } else {
                        diceCountSprite.setFrame(0, 0);
                    }
                    diceCountSprite.draw(g, 7, bottomY - 78);
                }
                bottomBarSprite.setFrame(0, turnMenuIndex);
                bottomBarSprite.draw(g, 0, bottomY);
                npcSprites[unitIdx].setFrame(players[unitIdx].headFrame, 0);
                npcSprites[unitIdx].draw(g, 202, bottomMargin + bottomY);

                if (unitIdx != 0) {
                    computerSprite.draw(g, 212, bottomInnerMargin + bottomY);
                }
                drawNpcIcons(g, unitIdx);

                if (currentState == 0 && !menuActive) {
                    cursorSprite.setFrame(0, actionPending ? 1 : 0);
                    cursorSprite.draw(g, 34 + turnMenuIndex * 40, bottomY - 20);
                }
                bottomY += 6;
                if (bottomY >= panelTop) {
                    bottomY = panelTop;  //下滑高度
                    bottomBarAtEnd = true;
                }

                // When both ends are reached, the slide returns to -1, which resets the offsets on
                // the next draw.
                if (topBarAtEnd && bottomBarAtEnd) {
                    lowerSlide();
                    hudShown = false;
                }
                break;
            }
        }
    }

    private void drawNpcStats(Graphics g, int idx) {
        drawNumber(g, players[idx].resources[0], 60, topBarY + 11);
        drawNumber(g, players[idx].resources[1], 132, topBarY + 11);
        drawNumber(g, players[idx].resources[2], 207, topBarY + 11);
        drawNumber(g, players[idx].money, 139, topBarY + 30);
        drawNumber(g, players[idx].deposit, 214, topBarY + 30);
    }

    // 绘制卡牌效果与状态的图标及剩余回合数
    private void drawNpcIcons(Graphics g, int idx) {
        // Icon rows hang above the bottom bar: the god row at bottomY - 99 and the status row 30
        // px lower. Each turn count sits in a black 20 px disc inside a 22 px coloured disc,
        // leaving a 1 px rim.
        iconRowY = bottomY - 99;
        iconNumberY = iconRowY + 11;

        if (players[idx].deity > -1 && players[idx].deityTurns > 0) {
            godIconSprite.setFrame(0, players[idx].deity);
            godIconSprite.draw(g, 135, iconRowY);  //图标
            g.setColor(0x7242CC);
            g.fillArc(111, iconNumberY - 5 - 1, 22, 22, 0, 360);
            g.setColor(0);
            g.fillArc(112, iconNumberY - 5, 20, 20, 0, 360);

            drawNumber(g, players[idx].deityTurns, 118, iconNumberY);

        }
        // Only statuses 1, 2 and 4 with turns left get an icon, whose frame comes from
        // Player.statusFrames.
        switch (players[idx].status) {
            case 1:
            case 2:
            case 4:
                if (players[idx].statusTurns > 0) {
                    statusIconSprite.setFrame(Player.statusFrames[players[idx].status], 0);
                    statusIconSprite.draw(g, 135, iconRowY + 30);
                    g.setColor(0x7242CC);
                    g.fillArc(111, iconNumberY - 5 - 1 + 30, 22, 22, 0, 360);
                    g.setColor(0);
                    g.fillArc(112, iconNumberY - 5 + 30, 20, 20, 0, 360);

                    drawNumber(g, players[idx].statusTurns, 118, iconNumberY + 30);
                }
                break;
            default:
                break;
        }


    }

    /**
     * Only a change to the up slide clears hudShown; a repeated call during the up slide
     * changes nothing.
     */
    private void resetSlide() {
        if (slideState != 0) {
            slideState = 0;
            hudShown = false;
        }
    }

    /**
     * hudShown stays on until the down slide finishes.
     */
    private void raiseSlide() {
        if (slideState != 1) {
            slideState = 1;
        }
    }

    private void lowerSlide() {
        slideState = -1;
    }

    private static void setCurrentNpcIndex(int index) {
        currentNpcIndex = index;
    }

    public final void updateGame() {
        // During auto-play, key 2048 ends it, and if player 0 is not on turn humanPlayer
        // also returns to 0. Without auto-play, humanPlayer falls back to 0 whenever player 0
        // is not on turn.
        if (autoPlay) {
            if (BaseScreen.isKeyPressed(2048)) {
                if (currentPlayer == 0) {
                    autoPlay = false;
                } else {
                    autoPlay = false;
                    humanPlayer = 0;
                }
            }
        } else {
            if (humanPlayer != 0 && currentPlayer != 0) {
                humanPlayer = 0;
            }
        }

        bringCurrentPlayerToTop();

        // States 1, 12 and 16 have no update step here.
        switch (currentState) {
            case 0:
                handleTurnInput();
                break;
            case 1:
                break;
            case 2:
                moveUnit();
                break;
            case 3:
                handleTileEvent();
                break;
            case 4:
                updateLandDialog();
                break;
            case 5:
                handleBankInput();
                break;
            case 6:
                updateShopDialog();
                break;
            case 7:
                handleChanceInput();
                break;
            case 8:
                onLensSwitchDone();
                break;
            case 9:
                advanceOnPress();
                break;
            case 10:
                handleVictoryInput();
                break;
            case 11:
                handleDefeatInput();
                break;
            case 12:
                break;
            case 13:
                handleUseCardInput();
                break;
            case 14:
                updateSettings();
                break;
            case 15:
                pollDirectionKeys();
                break;
            case 16:
                break;
            case 17:
                handleDiceMenuInput();
                break;
            case 18:
                handleTestWindowInput();
                break;
        }
    }

    public final void renderGame(Graphics g) {
        // States 2, 3 and 8 draw nothing here, only the common overlay below.
        switch (currentState) {
            case 0:
                showSelectedTab();
                break;
            case 1:
                drawDice(g);
                break;
            case 4:
                paintEventDialog(g);
                break;
            case 5:
                paintBank(g);
                break;
            case 6:
                paintShopDialog(g);
                break;
            case 7:
                drawChanceEvent(g);
                break;
            case 9:
                drawBankrupt(g);
                break;
            case 10:
                drawVictory(g);
                break;
            case 11:
                drawDefeat(g);
                break;
            case 12:
                drawStatusTurn(g);
                break;
            case 13:
                drawUseCardState(g);
                break;
            case 14:
                paintSettings(g);
                break;
            case 15:
                drawReturnHint(g);
                break;
            case 16:
                drawNotice(g);
                break;
            case 17:
                drawDiceMenu(g);
                break;
            case 18:
                if (!menuActive)
                    drawTestWindow(g);
                break;
        }

        // The auto-play sprite advances one frame per render during auto-play, with no menu and
        // no reset pending.
        if (autoPlay && !menuActive && !leavingGame) {
            autoRunSprite.nextFrame();
            autoRunSprite.draw(g, BaseScreen.screenWidth - 30, 70);
        }
        BaseScreen.drawOverlay(g);
    }

    /**
     * FSM
     */
    private void changeState(byte nextState) {
        // Every entry resets phase, actionPending, the panel, the buttons and testKeyPresses, so
        // each state starts from step 0.
        System.out.println("changeToState : " + nextState);
        RandomUtil.reset();
        phase = 0;
        actionPending = false;
        resetPanel();

        resetButtons();

        testKeyPresses = 0;

        switch (nextState) {
            case 0:
                beginTurn();

                // A redirect to state 16 must return at once. changeState(16) has already set
                // currentState, and falling through would overwrite it with 0.
                if (claimGod(players[currentPlayer])) {
                    changeState((byte) 16);
                    return;
                }

                if (checkItemPickup(players[currentPlayer])) {
                    changeState((byte) 16);
                    return;
                }

                break;
            case 1:
                refreshButtons();
                // Status 4 forces a single die showing 1 and drops remote dice. Status 3 skips the
                // roll and goes straight to state 12.
                if (players[currentPlayer].status == 4) {
                    players[currentPlayer].doubleDice = false;
                    players[currentPlayer].diceTotal = 1; //骰子为1
                    bottomBarSprite.setFrame(1, 0);
                    diceSprites[0].setFrame(0, players[currentPlayer].diceTotal - 1);
                } else if (players[currentPlayer].status == 3) {
                    changeState((byte) 12);
                    return;

                } else {
                    //转为 遥控骰子
                    if (currentPlayer != humanPlayer
                            && players[currentPlayer].upgraded[0]
                            && !players[currentPlayer].doubleDice
                            && players[currentPlayer].dice1 == 0
                            && randomInt(100) < 50) {
                        // Reached only for a player other than humanPlayer that holds upgrade 0, has
                        // no preset dice1 and wins a 50% draw.
                        players[currentPlayer].doubleDice = true;//使用遥控骰子
                    }

                    //遥控骰子
                    if (players[currentPlayer].doubleDice) {

                        // A preset dice1 > 0 is used as is, and with remote dice dice2 is added to
                        // it, so both must be set together. Otherwise two dice are rolled.
                        // Math.abs(nextInt() % 6) is 0..5, so each die is 1..6 and the total
                        // 2..12, e.g. 3 + 5 = 8.
                        if (players[currentPlayer].dice1 > 0) {
                            //骰子点数之和
                            players[currentPlayer].diceTotal = (byte) (players[currentPlayer].dice1 + players[currentPlayer].dice2);
                            System.out.println("使用遥控骰子 点数为 ： " + players[currentPlayer].diceTotal);

                            // The die frame is the face value minus 1, so face 6 shows frame 5.
                            diceSprites[0].setFrame(0, players[currentPlayer].dice1 - 1);
                            diceSprites[1].setFrame(0, players[currentPlayer].dice2 - 1);
                        } else {
                            //骰子0点
                            players[currentPlayer].dice1 = (byte) (Math.abs(RandomUtil.random.nextInt() % 6) + 1);
                            players[currentPlayer].dice2 = (byte) (Math.abs(RandomUtil.random.nextInt() % 6) + 1);

                            diceSprites[0].setFrame(0, players[currentPlayer].dice1 - 1);
                            diceSprites[1].setFrame(0, players[currentPlayer].dice2 - 1);
                            players[currentPlayer].diceTotal = (byte) (players[currentPlayer].dice1 + players[currentPlayer].dice2);
                        }
                    } else { //普通骰子
                        // Normal dice use one die, 1..6, and only diceSprites[0] is updated.
                        if (players[currentPlayer].dice1 > 0) {
                            players[currentPlayer].diceTotal = players[currentPlayer].dice1;
                            diceSprites[0].setFrame(0, players[currentPlayer].dice1 - 1);
                        } else {
                            players[currentPlayer].diceTotal = (byte) (Math.abs(RandomUtil.random.nextInt() % 6) + 1);
                            diceSprites[0].setFrame(0, players[currentPlayer].diceTotal - 1);
                        }

                    }

                }
                players[currentPlayer].stepsLeft = players[currentPlayer].diceTotal;

                break;
            case 2:
                resetPlayerState();
                break;
            case 3:
                refreshScreen();
                // Same redirect as on turn start; returning keeps currentState at 16 instead of 3.
                if (claimGod(players[currentPlayer])) {
                    changeState((byte) 16);
                    return;
                }
                if (checkItemPickup(players[currentPlayer])) {
                    changeState((byte) 16);
                    return;
                }
                break;
            case 4:
                initLandDialog();
                System.out.println("============ 当前地块信息 ============");
                System.out.println("Now houseType " + currentLand.kind);
                System.out.println("Now houseOwnerID " + currentLand.tier);
                System.out.println("Now houseOwner " + currentLand.ownerIndex);
                System.out.println("Now houseLevel " + currentLand.level);

                System.out.println("============ 行走至当前地块上的角色信息 ============");
                System.out.println("Now unitActorID " + players[currentPlayer].characterId);
                break;
            case 5:
                resetTurnState();
                break;
            case 6:
                initDeck();
                break;
            case 7:
                startChanceEvent();
                break;
            case 8:
                startLensSwitch();
                break;
            case 9:
                onBankrupt();
                break;
            case 10:
                onVictory();
                break;
            case 11:
                onDefeat();
                break;
            case 12:

                beginStatusTurn();

                // Status 1 and 2 count down on each entry. Once statusTurns drops below 0, the
                // player leaves hospital (1) or jail (2) and the state goes to 8. E.g.
                // statusTurns 0 becomes -1 on the next entry and triggers it. Every other path
                // sets currentState here and returns.
                switch (players[currentPlayer].status) {
                    case 1:
                        players[currentPlayer].statusTurns--;
                        if (players[currentPlayer].statusTurns < 0) {
                            dischargeFromHospital(players[currentPlayer]);
                            changeState((byte) 8);
                            return;
                        }

                        currentState = nextState;
                        return;

                    case 2:
                        players[currentPlayer].statusTurns--;
                        if (players[currentPlayer].statusTurns < 0) {
                            releaseFromJail(players[currentPlayer]);
                            changeState((byte) 8);
                            return;
                        }
                        currentState = nextState;
                        return;
                    default:
                        currentState = nextState;
                        return;

                }
            case 13:
                beginCardUse();
                break;
            case 14:
                resetOptions();
                break;
            case 15:
                raiseSlide();
                break;
            case 16:
                beginNotice();
                break;
            case 17:
                resetCursor();
                break;
            case 18:
                initTestWindow();
                break;
        }
        currentState = nextState;
    }

    /**
     * An unknown type logs an error but still builds a Player with a null sprite. characterId
     * later indexes Player.characterNames in getTypeName.
     */
    public static Player createRoleActor(int actorType) {
        Sprite sprite = null;
        switch (actorType) {
            case 1:
                System.out.println("创建角色 —— 钱夫人");
                sprite = LevelLoader.createQfrSprite(LevelLoader.loadTiles("npc_QFR_Tile"));
                break;
            case 2:
                System.out.println("创建角色 —— 阿土伯");
                sprite = LevelLoader.createAtbSprite(LevelLoader.loadTiles("npc_ATB_Tile"));
                break;
            case 3:
                System.out.println("创建角色 —— 孙小美");
                sprite = LevelLoader.createSxmSprite(LevelLoader.loadTiles("npc_SXM_Tile"));
                break;
            case 4:
                System.out.println("创建角色 —— 乌米");
                sprite = LevelLoader.createWmSprite(LevelLoader.loadTiles("npc_WM_Tile"));
                break;
            case 5:
                System.out.println("创建角色 —— 沙隆伯斯");
                sprite = LevelLoader.createSlbsSprite(LevelLoader.loadTiles("npc_SLBS_Tile"));
                break;
            default:
                System.out.println("creat UnitActor err!!!!!!!");
                break;
        }
        Player player = new Player(sprite, 0);
        player.characterId = actorType;
        return player;
    }

    /**
     * Returns null for any type outside 1..5.
     */
    public static Sprite createRoleImage(int actorType) {
        switch (actorType) {
            case 1:
                System.out.println("创建角色头像 —— 钱夫人");
                return LevelLoader.createQfrPortrait(LevelLoader.loadQfrPortraitTiles());

            case 2:
                System.out.println("创建角色头像 —— 阿土伯");
                return LevelLoader.createAtbPortrait(LevelLoader.loadAtbPortraitTiles());

            case 3:
                System.out.println("创建角色头像 —— 孙小美");
                return LevelLoader.createSxmPortrait(LevelLoader.loadSxmPortraitTiles());

            case 4:
                System.out.println("创建角色头像 —— 乌米");
                return LevelLoader.createWmPortrait(LevelLoader.loadWmPortraitTiles());

            case 5:
                System.out.println("创建角色头像 —— 沙隆伯斯");
                return LevelLoader.createSlbsPortrait(LevelLoader.loadSlbsPortraitTiles());

        }
        System.out.println("creat UnitActor err!!!!!!!");
        return null;
    }

    /**
     * Unlike createRoleActor, characterId is not set here, and the Player is built with 1 instead of
     * 0.
     */
    public static Player createStatueActor(int actorType) {
        Sprite sprite = null;
        switch (actorType) {
            case 1:
                System.out.println("创建雕像 —— 钱夫人");
                sprite = LevelLoader.createQfrStatue(LevelLoader.loadTiles("sp_DIAOXIANG_Q_Tile"));
                break;
            case 2:
                System.out.println("创建雕像 —— 阿土伯");
                sprite = LevelLoader.createAtbStatue(LevelLoader.loadTiles("sp_DIAOXIANG_ATB_Tile"));
                break;
            case 3:
                System.out.println("创建雕像 —— 孙小美");
                sprite = LevelLoader.createSxmStatue(LevelLoader.loadTiles("sp_DIAOXIANG_SXM_Tile"));
                break;
            case 4:
                System.out.println("创建雕像 —— 乌米");
                sprite = LevelLoader.createWmStatue(LevelLoader.loadTiles("sp_DIAOXIANG_WM_Tile"));
                break;
            case 5:
                System.out.println("创建雕像 —— 沙隆伯斯");
                sprite = LevelLoader.createSlbsStatue(LevelLoader.loadTiles("sp_DIAOXIANG_SLBS_Tile"));
                break;
            default:
                System.out.println("creat UnitActor err!!!!!!!");
                break;
        }
        return new Player(sprite, 1);
    }

    /**
     * The type is picked before the node on each pass. pickGodNode compares against godNodes of
     * the other gods, including ones not yet placed in this loop.
     */
    private void initGods() {
        System.out.println("初始化神仙信息！");
        for (int i = 0; i < 3; i++) {
            godTimers[i] = 20;
            godIdle[i] = false;
            godTypes[i] = pickGodType();
            godActors[i].setFrame(godTypes[i], 0);
            godNodes[i] = pickGodNode(i);
            godActors[i].posX = mapView.nodes[godNodes[i]].posX;
            godActors[i].posY = mapView.nodes[godNodes[i]].posY;
            ActorManager.addPlayer(godActors[i]);
        }
        System.out.println("神仙信息初始化结束！");
    }

    /**
     * Only claimed (idle) gods count down. A respawned god gets a fresh type before its node is
     * picked.
     */
    private void updateGods() {
        for (int i = 0; i < 3; i++) {
            if (!godIdle[i]) {
                continue;
            }
            godTimers[i]--;
            if (godTimers[i] > 0) {
                continue;
            }
            godTypes[i] = pickGodType();
            godTimers[i] = 20;
            godActors[i].setFrame(godTypes[i], 0);
            godIdle[i] = false;
            godNodes[i] = pickGodNode(i);
            godActors[i].posX = mapView.nodes[godNodes[i]].posX;
            godActors[i].posY = mapView.nodes[godNodes[i]].posY;
            ActorManager.addPlayer(godActors[i]);
        }
    }

    /**
     * Only a god still on the board and on the player's exact node counts. Claiming hides it
     * (godIdle = true) until updateGods brings it back after 20 of its own ticks.
     */
    private boolean claimGod(Player player) {
        int i = 0;
        while (i < 3) {
            if (!godIdle[i] && godNodes[i] == player.waypoint) {
                noticeKind = 0;
                godIdle[i] = true;
                player.deity = godTypes[i];
                player.deityTurns = 5;
                ActorManager.actors.removeElement(godActors[i]);
                return true;
            }
            i++;
        }
        return false;
    }

    // Re-rolls until a free node with a building is found.
    private int pickGodNode(int idx) {
        int i = randomInt(waypointOwner.length);
        for (int j = 0; j < 3; j++) {
            if (j != idx && i == godNodes[j]) {
                return pickGodNode(idx);
            }
        }
        for (int j = 0; j < players.length; j++) {
            if (i == players[j].waypoint) {
                return pickGodNode(idx);
            }
        }
        for (int j = 0; j < 15; j++) {
            if (itemSlotTypes[j] > -1 && i == itemSlotNodes[j]) {
                return pickGodNode(idx);
            }
        }
        if (waypointOwner[i] >= 0) {
            System.out.println(new StringBuffer("取得神仙路点 ：").append(i).toString());
            return i;
        } else {
            return pickGodNode(idx);
        }
    }

    /**
     * Rolls 0..6 and re-rolls while a god still on the board has that type. At most 3 of the 7
     * types can be excluded, so a free type always exists.
     */
    private byte pickGodType() {
        byte newType = (byte) randomInt(7);
        byte count = 0;
        for (int i = 0; i < 3; i++) {
            if (!godIdle[i] && newType == godTypes[i]) {
                count++;
            }
        }
        if (count != 0) {
            return pickGodType();
        }
        return newType;
    }

    /**
     * Manhattan distance to gods still on the board and able to build. Example: god at (10,20) and
     * player at (4,25) gives 6 + 5 = 11. Ties keep the lower index because the test is strict.
     * Returns -1 if there is no candidate.
     */
    private int findNearestGod(Player player) {
        int bestIdx = -1;
        int bestDist = 0;
        for (int i = 0; i < godIdle.length; i++) {
            if (!godIdle[i] && godActors[i].canBuild) {
                int dist = Math.abs(godActors[i].posX - player.posX)
                        + Math.abs(godActors[i].posY - player.posY);
                if (bestIdx == -1 || dist < bestDist) {
                    bestDist = dist;
                    bestIdx = i;
                }
            }
        }
        return bestIdx;
    }

    private void claimNearestGod(Player player) {
        int godIdx = findNearestGod(player);
        if (godIdx >= 0) {
            noticeKind = 0;
            godIdle[godIdx] = true;
            player.deity = godTypes[godIdx];
            player.deityTurns = 5;
            ActorManager.actors.removeElement(godActors[godIdx]);
        }
    }

    private static boolean isGodAssigned(Player player) {
        return player.deity > -1;
    }

    /**
     * Only clears an assigned god. itemType is left as it is.
     */
    private void clearGod(Player player) {
        if (isGodAssigned(player)) {
            player.deity = -1;
            player.deityTurns = 0;
        }
    }

    /**
     * Every slot is marked empty (-1). Slot 0 keeps id 0 with no node, and itemRespawning is set, so the
     * first placement of item 0 waits for the itemActors[0] timer.
     */
    private void resetItemSlots() {
        for (int i = 0; i < 15; i++) {
            itemSlotTypes[i] = -1;
            itemSlotNodes[i] = -1;
        }
        itemRespawning = true;
        itemSlotTypes[0] = 0;
    }

    private int pickItemNode() {
        // Slot 0 is skipped because it is the slot being placed. Unlike pickGodNode, only gods
        // still on the board (not idle) block a node here.
        int i = randomInt(waypointOwner.length);
        for (int j = 1; j < 15; j++) {
            if (itemSlotTypes[j] > -1 && i == itemSlotNodes[j]) {
                return pickItemNode();
            }
        }
        for (int j = 0; j < players.length; j++) {
            if (i == players[j].waypoint) {
                return pickItemNode();
            }
        }
        for (int j = 0; j < 3; j++) {
            if (!godIdle[j] && i == godNodes[j]) {
                return pickItemNode();
            }
        }
        if (waypointOwner[i] >= 0) {
            System.out.println(new StringBuffer("取得道具狗的路点 ：").append(i).toString());
            return i;
        } else {
            return pickItemNode();
        }
    }

    /**
     * The target is the built node behind the player, not the player's own node. It is rejected if
     * a card, a god still on the board, or any player occupies it.
     */
    private boolean canPlaceItem(Player player) {
        boolean canPlace = true;
        int targetNode = findBuiltNode(player);
        System.out.println("判断上一个路点是否可以放道具");
        for (int i = 0; i < 15; i++) {
            if (itemSlotTypes[i] > -1 && targetNode == itemSlotNodes[i]) {
                canPlace = false;
                break;
            }
        }
        if (canPlace) {
            for (int j = 0; j < 3; j++) {
                if (!godIdle[j] && targetNode == godNodes[j]) {
                    return false;
                }
            }
        }
        if (canPlace) {
            for (int k = 0; k < players.length; k++) {
                if (targetNode == players[k].waypoint) {
                    return false;
                }
            }
        }
        return canPlace;
    }

    private void placeItem(int type) {
        if (type < 0) {
            return;
        }
        switch (type) {
            // Type 0 always lives in slot 0 and goes to a random node, not behind the player.
            // Clearing itemRespawning stops the respawn countdown while it is on the board.
            case 0:
                int destNode = pickItemNode();
                itemActors[0].setFrame(type, 0);
                itemSlotTypes[0] = 0;
                itemSlotNodes[0] = destNode;
                itemActors[0].posX = mapView.nodes[destNode].posX;
                itemActors[0].posY = mapView.nodes[destNode].posY;
                itemRespawning = false;
                itemActors[0].bobOffset = -5;
                ActorManager.addPlayer(itemActors[0]);
                return;
            // Types 3 and 4 become barrierType (3, or 4 when the node behind the player is in
            // blockedNodes) and then share the slot search below. Slot 0 is never used there. When
            // slots 1..14 are all taken, the item is dropped without being placed.
            case 3:
            case 4:
                chooseBarrierType();
                type = barrierType;
                // falls through
            case 1:
            case 2:
            case 5:
                for (int k = 1; k < itemSlotTypes.length; k++) {
                    if (itemSlotTypes[k] >= 0) {
                        continue;
                    }
                    itemSlotTypes[k] = (byte) type;
                    itemActors[k].setFrame(type, 0);
                    itemSlotNodes[k] = findBuiltNode(players[currentPlayer]);
                    itemActors[k].posX = mapView.nodes[itemSlotNodes[k]].posX;
                    itemActors[k].posY = mapView.nodes[itemSlotNodes[k]].posY;
                    itemActors[k].bobOffset = -5;
                    ActorManager.addPlayer(itemActors[k]);
                    return;
                }
                return;
        }
    }

    private boolean checkItemPickup(Player player) {
        System.out.println("检测是否碰到道具！");
        // A stunned player only collects items of type 3 or 4 on its node. Any other item on that
        // node stays put and false is returned.
        if (player.stunTurns > 0) {
            int i = 0;
            while (true) {
                if (i >= 15) {
                    return false;
                }
                if ((itemSlotTypes[i] == 3 || itemSlotTypes[i] == 4)
                        && itemSlotNodes[i] == player.waypoint) {
                    break;
                }
                i++;
            }
            noticeKind = 1;
            player.blocked = true;
            itemSlotTypes[i] = -1;
            itemSlotNodes[i] = -1;
            ActorManager.actors.removeElement(itemActors[i]);
            return true;
        }
        for (int i = 0; i < 15; i++) {
            if (itemSlotTypes[i] < 0 || itemSlotNodes[i] != player.waypoint) {
                continue;
            }
            noticeKind = 1;
            System.out.println(new StringBuffer("碰到道具 ：").append(itemSlotTypes[i]).toString());
            switch (itemSlotTypes[i]) {
                // Picking up the slot-0 item starts its 30-turn respawn countdown, which
                // updateItemTimers consumes.
                case 0:
                    player.itemType = itemSlotTypes[i];
                    itemActors[0].itemTimer = 30;
                    itemRespawning = true;
                    break;
                case 1:
                    player.itemType = itemSlotTypes[i];
                    break;
                case 2:
                    player.itemType = itemSlotTypes[i];
                    player.itemTimer = 30;
                    break;
                case 5:
                    player.itemType = itemSlotTypes[i];
                    break;
                case 3:
                case 4:
                    player.blocked = true;
                    break;
            }
            itemSlotTypes[i] = -1;
            itemSlotNodes[i] = -1;
            ActorManager.actors.removeElement(itemActors[i]);
            return true;
        }
        return false;
    }

    /**
     * After checkItemPickup sets the timer to 30, slot 0 respawns on the 30th call once the
     * counter hits 0.
     */
    private void updateItemTimers() {
        if (itemRespawning) {
            itemActors[0].itemTimer--;
            if (itemActors[0].itemTimer <= 0) {
                itemActors[0].itemTimer = 0;
                placeItem(0);
            }
        }
    }

    /**
     * When the type-2 item runs out it becomes type 1 rather than being cleared, and state 16
     * follows.
     */
    private void updateTurnTimer() {
        if (players[currentPlayer].itemType == 2) {
            players[currentPlayer].itemTimer--;
            if (players[currentPlayer].itemTimer <= 0) {
                players[currentPlayer].itemTimer = 0;
                noticeKind = 1;
                players[currentPlayer].itemType = 1;
                changeState((byte) 16);
            }
        }
    }

    private void drawOrbTimer(Graphics g) {
        if (players[currentPlayer].itemType != 2) {
            return;
        }
        if (players[currentPlayer].status == 1
                || players[currentPlayer].status == 2) {
            return;
        }
        if (players[currentPlayer].itemTimer <= 0) {
            return;
        }
        // The 22 px disc is drawn one pixel up and left of the 20 px disc, leaving a 1 px ring
        // around it. The disc center is at posX - camera.x + 20 and posY - camera.y - 30.
        g.setColor(7488204);
        g.fillArc(
                (players[currentPlayer].posX - camera.x) + 10 - 1,
                (players[currentPlayer].posY - camera.y) - 40 - 1,
                22, 22, 0, 360);
        g.setColor(0);
        g.fillArc(
                (players[currentPlayer].posX - camera.x) + 10,
                (players[currentPlayer].posY - camera.y) - 40,
                20, 20, 0, 360);
        // Single-digit values are shifted 4 px left. Example: with the disc at x = 100, a 7 is
        // drawn at 106 and a 12 at 110.
        if (players[currentPlayer].itemTimer < 10) {
            drawNumber(g, players[currentPlayer].itemTimer,
                    (((players[currentPlayer].posX - camera.x) + 10)
                            + 10) - 4,
                    ((players[currentPlayer].posY - camera.y) - 40) + 5);
        } else {
            drawNumber(g, players[currentPlayer].itemTimer,
                    ((players[currentPlayer].posX - camera.x) + 10) + 10,
                    ((players[currentPlayer].posY - camera.y) - 40) + 5);
        }
    }

    // Hands the running timed item over to another player standing on the same node.
    private boolean tryHandOverItem() {
        boolean merged = false;
        if (players[currentPlayer].itemType != 2) {
            return merged;
        }
        if (players[currentPlayer].itemTimer <= 0) {
            return merged;
        }
        for (int i = 0; i < players.length; i++) {
            if (i == currentPlayer
                    || players[i].waypoint != players[currentPlayer].waypoint) {
                continue;
            }
            if (players[i].status == 1
                    || players[i].status == 2) {
                continue;
            }
            if (players[i].itemType == 2) {
                continue;
            }
            players[i].itemType = 2;
            players[i].itemTimer = players[currentPlayer].itemTimer;
            players[currentPlayer].itemType = -1;
            players[currentPlayer].itemTimer = 0;
            noticeKind = 2;
            return true;
        }
        return merged;
    }

    private void chooseBarrierType() {
        barrierType = 3;
        int pivotNode = findBuiltNode(players[currentPlayer]);
        for (int i = 0; i < blockedNodes.length; i++) {
            if (pivotNode == blockedNodes[i]) {
                barrierType = 4;
                break;
            }
        }
    }

    private void reverseDirection(Player player) {
        player.direction = (byte) (-player.direction);
        computeTarget(player);
        updatePlayerFacing(player);
    }

    private void advanceToTarget(Player player) {
        player.waypoint = player.targetNode;
        computeTarget(player);
    }

    /**
     * Wraps over mapNodeCount, while findBuiltNode wraps over waypointOwner.length.
     */
    private int computeTarget(Player player) {
        player.targetNode = MathUtil.cycle(player.waypoint,
                player.direction, mapNodeCount);
        return player.targetNode;
    }

    // Walks backwards from the player's node until a node with a building is found.
    private static int findBuiltNode(Player player) {
        System.out.println("得到玩家上一个有建筑物的路点");
        int curNode = player.waypoint;
        while (true) {
            int prevNode = curNode;
            curNode = MathUtil.cycle(curNode, -(player.direction),
                    waypointOwner.length);
            if (waypointOwner[curNode] >= 0) {
                return curNode;
            }
            curNode = MathUtil.cycle(prevNode, -(player.direction),
                    waypointOwner.length);
        }
    }

    /**
     * dx == 0 takes the else branch. dy == 0 leaves facing unchanged, and setFrame then reuses the
     * previous facing. Mapping: dx>0,dy>0 gives 0; dx>0,dy<0 gives 3; dx<=0,dy>0 gives 1;
     * dx<=0,dy<0 gives 2.
     */
    private void updatePlayerFacing(Player player) {
        player.targetX = mapView.nodes[player.targetNode].posX;
        player.targetY = mapView.nodes[player.targetNode].posY;
        int dx = mapView.nodes[player.targetNode].posX - mapView.nodes[player.waypoint].posX;
        int dy = mapView.nodes[player.targetNode].posY - mapView.nodes[player.waypoint].posY;
        if (dx > 0) {
            if (dy > 0) {
                player.facing = 0;
            }
            if (dy < 0) {
                player.facing = 3;
            }
        } else {
            if (dy > 0) {
                player.facing = 1;
            }
            if (dy < 0) {
                player.facing = 2;
            }
        }
        player.setFrame(player.facing, 0);
    }

    private void finishTurn() {
        advanceTurn();
        changeState((byte) 8);
    }

    private void advanceTurn() {
        // The god countdown runs once per holder's own turn, so deityTurns = 5 lasts five of that
        // player's turns. Gods and the slot-0 respawn timer also advance only on non-bankrupt
        // players' turns.
        if (!players[currentPlayer].bankrupt) {
            ActorManager.collectHarvest(players[currentPlayer]);
            players[currentPlayer].update();
            if (players[currentPlayer].deity > -1) {
                players[currentPlayer].deityTurns--;
                if (players[currentPlayer].deityTurns <= 0) {
                    players[currentPlayer].deity = -1;
                }
            }
            updateGods();
            updateItemTimers();
        }
        mayUseCard = true;
        currentPlayer = (byte) MathUtil.cycle(currentPlayer, 1,
                players.length);
        players[currentPlayer].moveWait = 0;
        // Skips players who have already finished.
        if (players[currentPlayer].bankrupt) {
            advanceTurn();
        }
    }

    public static String getTypeName(int playerIdx) {
        if (playerIdx >= 0 && playerIdx < players.length) {
            return Player.characterNames[players[playerIdx].characterId];
        }
        return null;
    }

    /**
     * Players in status 1 or 2 are left untouched. Removing before adding keeps a single entry for
     * the player, and bankrupt players stay out of the list.
     */
    private static void bringCurrentPlayerToTop() {
        if (players[currentPlayer].status != 2
                && players[currentPlayer].status != 1) {
            ActorManager.actors.removeElement(players[currentPlayer]);
            if (!players[currentPlayer].bankrupt) {
                ActorManager.addPlayer(players[currentPlayer]);
                players[currentPlayer].onTop = true;
            }
        }
    }

    private void beginTurn() {
        players[currentPlayer].setPose((byte) 0);
        pauseScreen = 0;
        bankVisited = false;
        setCurrentNpcIndex(currentPlayer);
        resetSlide();
        // Before any turn switch, computer players also start on action 0 without asking the AI.
        if (currentPlayer == humanPlayer || !mayUseCard) {
            turnMenuIndex = 0;
        } else {
            // Computer players decide between rolling and using a card.
            npcChooseCard();
            turnMenuIndex = npcCardChosen ? 1 : 0;
        }
        players[currentPlayer].stunTurns = 0;
    }

    private void handleTurnInput() {
        if (currentPlayer == humanPlayer) {
            // turnMenuIndex cycles through 0..3 in both directions.
            if (BaseScreen.isKeyPressed(16384) || BaseScreen.isKeyPressed(16)) {
                turnMenuIndex = MathUtil.cycle(turnMenuIndex, -1, 4);
            }
            if (BaseScreen.isKeyPressed(32768) || BaseScreen.isKeyPressed(64)) {
                turnMenuIndex = MathUtil.cycle(turnMenuIndex, 1, 4);
            }
            if (BaseScreen.isKeyPressed(512)) {
                changeState((byte) 15);
            }
            if (BaseScreen.isKeyPressed(1)) {
                // Counts presses, not frames: state 18 opens on every fifth press.
                testKeyPresses++;
                if (testKeyPresses % 5 == 0) {
                    changeState((byte) 18);
                }
            }
            if (BaseScreen.isKeyPressed(2048) && !autoPlay) {
                autoPlay = true;
                humanPlayer = 4;
                changeState((byte) 0);
                return;
            }
            // Confirmation only sets actionPending. The action itself runs after
            // RandomUtil.ticksElapsed(5) returns true.
            if (!actionPending && hudShown
                    && (BaseScreen.isKeyPressed(327680) || BaseScreen.isKeyPressed(32))) {
                actionPending = true;
            }
            if (turnMenuIndex == 0 && players[0].upgraded[0]
                    && (BaseScreen.isKeyPressed(4096) || BaseScreen.isKeyPressed(256))) {
                changeState((byte) 17);
            }
            if (!actionPending) {
                return;
            }
            if (RandomUtil.ticksElapsed(5)) {
                actionPending = false;
            } else {
                return;
            }
            switch (turnMenuIndex) {
                case 0:
                    changeState((byte) 1);
                    return;
                case 1:
                    changeState((byte) 13);
                    return;
                case 2:
                    changeState((byte) 14);
                    return;
                case 3:
                    raiseSlide();
                    menuActive = true;
                    pauseScreen = 0;
                    menuIndex = 0;
                    subState = 0;
                    return;
                default:
                    return;
            }
        } else {
            // Computer turn: phase 0 waits 25 ticks for the dialog, then phase 1 waits 5 more
            // before acting on turnMenuIndex 0 or 1. Other indices do nothing.
            switch (phase) {
                case 0:
                    if (RandomUtil.ticksElapsed(25) && hudShown) {
                        actionPending = true;
                        phase = 1;
                        RandomUtil.reset();
                        return;
                    }
                    return;
                case 1:
                    if (RandomUtil.ticksElapsed(5)) {
                        actionPending = false;
                    } else {
                        return;
                    }
                    switch (turnMenuIndex) {
                        case 0:
                            changeState((byte) 1);
                            return;
                        case 1:
                            changeState((byte) 13);
                            setUseCardState((byte) 10);
                            return;
                        default:
                            return;
                    }
                default:
                    return;
            }
        }
    }

    private void showSelectedTab() {
        bottomBarSprite.setFrame(0, turnMenuIndex);
    }

    private void refreshButtons() {
        resetSlide();
        bottomBarSprite.setFrame(players[currentPlayer].doubleDice ? 2 : 1, 0);
    }

    private void drawDice(Graphics g) {
        // The dice are drawn only once the bottomBarSprite animation is done. The two-dice layout is
        // used when doubleDice is set, and state 2 follows after 15 ticks.
        if (hudShown) {
            if (!bottomBarSprite.isDone()) {
                return;
            }
            if (players[currentPlayer].doubleDice) {
                diceSprites[0].draw(g,
                        (BaseScreen.screenWidth >> 1) - 20,
                        (BaseScreen.screenHeight >> 1) + 50);
                diceSprites[1].draw(g,
                        (BaseScreen.screenWidth >> 1) + 20,
                        (BaseScreen.screenHeight >> 1) + 30);
            } else {
                diceSprites[0].draw(g, BaseScreen.screenWidth >> 1,
                        (BaseScreen.screenHeight >> 1) + 40);
            }
            if (RandomUtil.ticksElapsed(15)) {
                changeState((byte) 2);
            }
        } else {
            resetSlide();
        }
    }

    private void resetPlayerState() {
        players[currentPlayer].dice1 = 0;
        players[currentPlayer].dice2 = 0;
        raiseSlide();
    }

   /**
    * Advances the current player's piece 2 px along x per frame toward its target and handles
    * arrival. When stepsLeft reaches 0, status 4 goes to state 12 and every other status goes to
    * state 3.
    */
   private void moveUnit() {
      camera.centerOn(players[currentPlayer].posX, players[currentPlayer].posY);
      int step;
      if (players[currentPlayer].stepsLeft > 0) {
         // vertical step per 2 horizontal pixels, computed in 8.8 fixed point
         switch (players[currentPlayer].facing) {
            // Cases 0 and 1 move y down, and cases 2 and 3 move y up. Cases 0 and 3 move x right,
            // and cases 1 and 2 move x left. Each axis is clamped on its own so the last step
            // cannot overshoot.
            case 0:
               step = Math.abs(2 * (players[currentPlayer].targetY - players[currentPlayer].posY) * 256
                  / (players[currentPlayer].targetX - players[currentPlayer].posX)) / 256;
               players[currentPlayer].posX += 2;
               players[currentPlayer].posY += step;
               if (players[currentPlayer].posX > players[currentPlayer].targetX) {
                  players[currentPlayer].posX = players[currentPlayer].targetX;
               }
               if (players[currentPlayer].posY > players[currentPlayer].targetY) {
                  players[currentPlayer].posY = players[currentPlayer].targetY;
               }
               break;
            case 1:
               step = Math.abs(2 * (players[currentPlayer].targetY - players[currentPlayer].posY) * 256
                  / (players[currentPlayer].targetX - players[currentPlayer].posX)) / 256;
               players[currentPlayer].posX -= 2;
               players[currentPlayer].posY += step;
               if (players[currentPlayer].posX < players[currentPlayer].targetX) {
                  players[currentPlayer].posX = players[currentPlayer].targetX;
               }
               if (players[currentPlayer].posY > players[currentPlayer].targetY) {
                  players[currentPlayer].posY = players[currentPlayer].targetY;
               }
               break;
            case 2:
               step = 0 - Math.abs(2 * (players[currentPlayer].targetY - players[currentPlayer].posY) * 256
                  / (players[currentPlayer].targetX - players[currentPlayer].posX)) / 256;
               players[currentPlayer].posX -= 2;
               players[currentPlayer].posY += step;
               if (players[currentPlayer].posX < players[currentPlayer].targetX) {
                  players[currentPlayer].posX = players[currentPlayer].targetX;
               }
               if (players[currentPlayer].posY < players[currentPlayer].targetY) {
                  players[currentPlayer].posY = players[currentPlayer].targetY;
               }
               break;
            case 3:
               step = 0 - Math.abs(2 * (players[currentPlayer].targetY - players[currentPlayer].posY) * 256
                  / (players[currentPlayer].targetX - players[currentPlayer].posX)) / 256;
               players[currentPlayer].posX += 2;
               players[currentPlayer].posY += step;
               if (players[currentPlayer].posX > players[currentPlayer].targetX) {
                  players[currentPlayer].posX = players[currentPlayer].targetX;
               }
               if (players[currentPlayer].posY < players[currentPlayer].targetY) {
                  players[currentPlayer].posY = players[currentPlayer].targetY;
               }
               break;
         }
         if (players[currentPlayer].posX == players[currentPlayer].targetX
            && players[currentPlayer].posY == players[currentPlayer].targetY) {
            players[currentPlayer].setFrame(players[currentPlayer].facing, 0);
            advanceToTarget(players[currentPlayer]);
            // Only cells with a type above -1 use up a step. After updateTurnTimer, a picked-up
            // item or a merged timer goes to state 16 first, and only then is cell type 7
            // checked. Type 7 is skipped when bankVisited is set.
            if (ActorManager.cellTypeAt(players[currentPlayer]) > -1) {
               players[currentPlayer].stepsLeft--;
               updateTurnTimer();
               if (checkItemPickup(players[currentPlayer])) {
                  changeState((byte) 16);
               } else if (tryHandOverItem()) {
                  changeState((byte) 16);
               } else if (ActorManager.cellTypeAt(players[currentPlayer]) == 7 && !bankVisited) {
                  changeState((byte) 5);
               }
            }
            // Runs on every arrival, whether or not a step was used.
            updatePlayerFacing(players[currentPlayer]);
         } else {
            players[currentPlayer].nextFrame();
         }
      } else {
         if (players[currentPlayer].status == 4) {
            changeState((byte) 12);
         } else {
            changeState((byte) 3);
         }
      }
   }

   /**
    * Only code 4 prepares a message and resets phase. Every code is stored in landDialog, which
    * selects the dialog in paintEventDialog, updateLandDialog and initLandDialog.
    */
   private void applyActionResult(byte code) {
      switch (code) {
         case 0x4:
            phase = 0;
            String text;
            if (currentPlayer == humanPlayer) {
               text = "钱不够,请下次再来！";
            } else {
               text = "谁借我点钱吧";
            }
            this.messageText = text;
            players[currentPlayer].setExpression((byte) 3);
            break;
      }
      landDialog = code;
   }

   private void refreshScreen() {
      resetSlide();
   }

   private void handleTileEvent() {
      // buildCost and tollDue are static and are read by the dialogs opened from here, so both are
      // set before any state change.
      currentLand = ActorManager.landAt(players[currentPlayer]);
      buildCost = currentLand.price();
      if (currentLand.ownerIndex > -1) {
         // the owner's flag doubles the toll
         tollDue = (players[currentLand.ownerIndex].upgraded[1] ? (currentLand.toll() << 1) : currentLand.toll());
      } else {
         tollDue = 0;
      }
      switch (currentLand.tier) {
         case 0:
            // Unowned land: the human always gets the purchase dialog (code 1). A computer player
            // gets it only if cash covers buildCost, and otherwise gets code 4.
            applyActionResult((currentPlayer == humanPlayer || players[currentPlayer].money >= buildCost) ? (byte) 1 : (byte) 4);
            changeState((byte) 4);
            return;
         case 6:
            switch (currentLand.kind) {
               case 7:
                  if (bankVisited) {
                     finishTurn();
                     return;
                  } else {
                     changeState((byte) 5);
                     return;
                  }
               case 8:
                  eventCellKind = 0;
                  changeState((byte) 7);
                  return;
               case 9:
                  changeState((byte) 6);
                  return;
               case 10:
                  finishTurn();
                  return;
               case 11:
                  eventCellKind = 1;
                  changeState((byte) 7);
                  break;
               case 12:
                  finishTurn();
                  return;
            }
            return;
         // Code 2 is for the player's own land, with a computer player falling back to 4 when it
         // cannot afford buildCost. Code 3 is for land owned by anyone else, or by no one.
         default:
            applyActionResult((currentPlayer == currentLand.ownerIndex)
               ? (currentPlayer == humanPlayer
               ? (byte) 2
               : (players[currentPlayer].money < buildCost
               ? (byte) 4
               : (byte) 2))
               : (byte) 3);
            changeState((byte) 4);
            return;
      }
   }

   private void initLandDialog() {
      switch (landDialog) {
         case 0x2:
            // Land kind 6 takes no action. Kinds 1 to 3 set the resource-land mode, and every other
            // kind chooses the build mode.
            if (currentLand.kind != 6) {
               if (currentLand.kind != 1 && currentLand.kind != 2 && currentLand.kind != 3) {
                  chooseBuildMode();
                  break;
               }
               chooseResourceMode();
               return;
            }
            break;
      }
   }

   private void updateLandDialog() {
      switch (landDialog) {
         case 0x1:
            handlePurchaseInput();
            return;
         case 0x2:
            dispatchLandAction();
            break;
      }
   }

   private void paintEventDialog(Graphics g) {
      switch (landDialog) {
         case 0x1:
            drawPurchaseMenu(g);
            return;
         case 0x2:
            drawLandAction(g);
            return;
         case 0x3:
            drawTollPayment(g);
            return;
         case 0x4:
            // Phase 0 shows the message until RandomUtil.ticksElapsed(25) returns true. Phase 1 applies
            // at most one deity effect and then ends the action.
            switch (phase) {
               case 0:
                  drawMessageBox(g, messageText, 0);
                  if (RandomUtil.ticksElapsed(25)) {
                     phase = 1;
                     return;
                  }
                  break;
               case 1:
                  if (players[currentPlayer].deity == 5 && currentLand.level < 2) {
                     // Each branch breaks and retries next frame until the panel has closed and
                     // RandomUtil.ticksElapsed(25) returns true. The effect and finishTurn then run in
                     // the same call.
                     if (!openPanel(g)) {
                        break;
                     }
                     drawMessage(g, "天使附身", 0);
                     drawMessage(g, "房屋加盖一层", 1);
                     if (!RandomUtil.ticksElapsed(25)) {
                        break;
                     }
                     currentLand.upgradeHouse();
                  } else if (players[currentPlayer].deity == 1) {
                     if (!openPanel(g)) {
                        break;
                     }
                     drawMessage(g, "恶魔附体", 0);
                     drawMessage(g, "拆除所有建筑", 1);
                     if (!RandomUtil.ticksElapsed(25)) {
                        break;
                     }
                     currentLand.demolish();
                     players[currentPlayer].setExpression((byte) 2);
                  } else if (players[currentPlayer].deity == 6
                     && currentLand.tier == 0) {
                     if (!openPanel(g)) {
                        break;
                     }
                     drawMessage(g, "土地神附身", 0);
                     drawMessage(g, "强行占有房屋", 1);
                     players[currentPlayer].setExpression((byte) 1);
                     if (!RandomUtil.ticksElapsed(25)) {
                        break;
                     }
                     currentLand.ownerIndex = currentPlayer;
                     currentLand.tier = players[currentPlayer].characterId;
                  }
                  finishTurn();
                  break;
            }
            break;
      }
   }

   /**
    * Returns the bank dialog to its selection menu with a zero amount. It also sets bankVisited,
    * which in moveUnit and handleTileEvent prevents a second state 5 on a type 7 cell.
    */
   private void resetTurnState() {
      resetSlide();
      bankVisited = true;
      bankMode = 0;
      bankChoice = 0;
      amount = 0;
      amountIndex = 0;
   }

   private void handleBankInput() {
      if (currentPlayer == humanPlayer) {
         // bankMode 0 is the selection menu. bankMode 1 is a deposit and bankMode 2 is a
         // withdrawal, as set from bankChoice + 1. Other values draw and read nothing.
         switch (bankMode) {
            case 0:
               switch (phase) {
                  case 0:
                     if (isKeyPressed(16384) || isKeyPressed(16)) {
                        bankChoice = MathUtil.cycle(bankChoice, -1, bankChoiceX.length);
                     }
                     if (isKeyPressed(32768) || isKeyPressed(64)) {
                        bankChoice = MathUtil.cycle(bankChoice, 1, bankChoiceX.length);
                     }
                     // actionPending switches the button to its pressed frame in paintBank. The
                     // choice is applied only after RandomUtil.ticksElapsed(5) returns true in phase 1.
                     if (isKeyPressed(327680) || isKeyPressed(32)) {
                        actionPending = true;
                        phase = 1;
                     }
                     if (isKeyPressed(131072)) {
                        if (players[currentPlayer].stepsLeft > 0) {
                           changeState((byte) 2);
                        } else {
                           finishTurn();
                        }
                     }
                     break;
                  case 1:
                     if (RandomUtil.ticksElapsed(5)) {
                        bankMode = bankChoice + 1;
                        actionPending = false;
                        phase = 0;
                     }
                     break;
               }
               break;
            case 1:
               switch (phase) {
                  case 0:
                     if (isKeyPressed(16384) || isKeyPressed(16)) {
                        // Raising amountIndex moves the cursor left to the next higher digit.
                        amountIndex = MathUtil.cycle(amountIndex, 1, amountDigitX.length);
                     }
                     if (isKeyPressed(32768) || isKeyPressed(64)) {
                        amountIndex = MathUtil.cycle(amountIndex, -1, amountDigitX.length);
                     }
                     if (isKeyPressed(4096) || isKeyPressed(256)) {
                        amount += amountUnits[amountIndex];
                        // The deposit is capped at the current cash and floored at 0, so the
                        // transfer below cannot go negative.
                        if (amount >= players[currentPlayer].money) {
                           amount = players[currentPlayer].money;
                        }
                     }
                     if (isKeyPressed(8192) || isKeyPressed(4)) {
                        amount -= amountUnits[amountIndex];
                        if (amount <= 0) {
                           amount = 0;
                        }
                     }
                     // The transfer happens on confirm, even when amount is 0.
                     if (isKeyPressed(327680) || isKeyPressed(32)) {
                        players[currentPlayer].money -= amount;
                        players[currentPlayer].deposit += amount;
                        messageText = new StringBuffer().append(getTypeName(currentPlayer)).append("存入了").append(amount).toString();
                        phase = 1;
                     }
                     if (isKeyPressed(131072)) {
                        resetTurnState();
                     }
                     break;
                  case 1:
                     if (panelOpen && (isKeyPressed(327680) || isKeyPressed(32))) {
                        phase = 2;
                     }
                     break;
                  case 2:
                     if (panelClosed) {
                        if (players[currentPlayer].stepsLeft > 0) {
                           changeState((byte) 2);
                           break;
                        } else {
                           finishTurn();
                           break;
                        }
                     }
                     break;
               }
               break;
            case 2:
               switch (phase) {
                  case 0:
                     if (isKeyPressed(16384) || isKeyPressed(16)) {
                        amountIndex = MathUtil.cycle(amountIndex, 1, amountDigitX.length);
                     }
                     if (isKeyPressed(32768) || isKeyPressed(64)) {
                        amountIndex = MathUtil.cycle(amountIndex, -1, amountDigitX.length);
                     }
                     if (isKeyPressed(4096) || isKeyPressed(256)) {
                        amount += amountUnits[amountIndex];
                        // The withdrawal is capped at the current deposit.
                        if (amount >= players[currentPlayer].deposit) {
                           amount = players[currentPlayer].deposit;
                        }
                     }
                     if (isKeyPressed(8192) || isKeyPressed(4)) {
                        amount -= amountUnits[amountIndex];
                        if (amount <= 0) {
                           amount = 0;
                        }
                     }
                     if (isKeyPressed(327680) || isKeyPressed(32)) {
                        players[currentPlayer].money += amount;
                        players[currentPlayer].deposit -= amount;
                        messageText = new StringBuffer().append(getTypeName(currentPlayer)).append("取出了").append(amount).toString();
                        phase = 1;
                     }
                     if (isKeyPressed(131072)) {
                        resetTurnState();
                     }
                     break;
                  case 1:
                     if (panelOpen && (isKeyPressed(327680) || isKeyPressed(32))) {
                        phase = 2;
                     }
                     break;
                  case 2:
                     if (panelClosed) {
                        if (players[currentPlayer].stepsLeft > 0) {
                           changeState((byte) 2);
                        } else {
                           finishTurn();
                        }
                     }
                     break;
               }
               break;
         }
      }
   }

   private void paintBank(Graphics g) {
      if (currentPlayer == humanPlayer) {
         switch (bankMode) {
            case 0:
               drawConfirmKey(g);
               drawBackKey(g);
               bankSprite.setFrame(0, 0);
               bankSprite.draw(g, 45, 103);
               cursorSprite.setFrame(0, actionPending ? 1 : 0);
               cursorSprite.draw(g, bankChoiceX[bankChoice], bankChoiceY);
               return;
            case 1:
               switch (phase) {
                  case 0:
                     bankSprite.setFrame(1, 0);
                     bankSprite.draw(g, 45, 103);
                     bankSprite.setFrame(3, 0);
                     bankSprite.draw(g, amountDigitX[amountIndex], amountY);
                     drawAmount(g, amount);
                     return;
                  case 1:
                     drawMessageBox(g, messageText, 0);
                     return;
                  case 2:
                     closePanel(g);
                     break;
               }
               return;
            case 2:
               switch (phase) {
                  case 0:
                     bankSprite.setFrame(2, 0);
                     bankSprite.draw(g, 45, 103);
                     bankSprite.setFrame(3, 0);
                     bankSprite.draw(g, amountDigitX[amountIndex], amountY);
                     drawAmount(g, amount);
                     return;
                  case 1:
                     drawMessageBox(g, messageText, 0);
                     return;
                  case 2:
                     closePanel(g);
                     return;
               }
               return;
         }
      } else {
         // Computer players decide and move the money once, in phase 0. A null messageText means
         // nothing happened, and phase 1 then moves on without a panel.
         switch (phase) {
            case 0:
               String text;
               if (players[currentPlayer].money > 12000) {
                  if (randomInt(100) < 50) {
                     // Whole thousands above 10000, times 1 to 3, capped at 8000. Example: cash
                     // 13500 gives 3000, 6000 or 9000, and 9000 is capped to 8000.
                     amount = (players[currentPlayer].money - 10000) / 1000 * 1000 * (randomInt(3) + 1);
                     if (amount > 0) {
                        if (amount > 8000) {
                           amount = 8000;
                        }
                        players[currentPlayer].money -= amount;
                        players[currentPlayer].deposit += amount;
                        text = new StringBuffer().append(getTypeName(currentPlayer)).append("存入了").append(amount).toString();
                        messageText = text;
                     }
                  } else {
                     text = null;
                     messageText = text;
                  }
               } else {
                  if (players[currentPlayer].money < 5000) {
                     // Whole thousands needed to reach 7000, plus randomInt(4) thousands, limited
                     // to the deposit. Example: cash 3200 gives 3000 plus the random part. Cash
                     // from 5000 to 12000 leaves the bank alone.
                     amount = (7000 - players[currentPlayer].money) / 1000 * 1000 + randomInt(4) * 1000;
                     if (players[currentPlayer].deposit < amount) {
                        amount = players[currentPlayer].deposit;
                     }
                     if (amount > 0) {
                        players[currentPlayer].money += amount;
                        players[currentPlayer].deposit -= amount;
                        text = new StringBuffer().append(getTypeName(currentPlayer)).append("取出了").append(amount).toString();
                     } else {
                        text = null;
                     }
                  } else {
                     text = null;
                  }
                  messageText = text;
               }
               phase = 1;
               return;
            case 1:
               if (messageText == null) {
                  if (players[currentPlayer].stepsLeft > 0) {
                     changeState((byte) 2);
                  } else {
                     finishTurn();
                  }
               } else if (openPanel(g)) {
                  drawLeftPanel(g);
                  drawMessage(g, messageText, 2);
                  if (RandomUtil.ticksElapsed(25)) {
                     phase = 2;
                  }
               }
               return;
            case 2:
               if (closePanel(g)) {
                  if (players[currentPlayer].stepsLeft > 0) {
                     changeState((byte) 2);
                  } else {
                     finishTurn();
                  }
               }
               return;
         }
      }
   }

   /**
    * Maps tradeTargetRow, which counts only enabled entries, to its raw index in tradeTargetAllowed.
    * Example: {false, true, true} with tradeTargetRow 1 gives 2. If there is no match, it returns 0.
    */
   private int findSelectedIndex() {
      int index = 0;
      int n = 0;
      for (int i = 0; i < tradeTargetAllowed.length; i++) {
         if (tradeTargetAllowed[i]) {
            if (n == tradeTargetRow) {
               index = i;
            }
            n++;
         }
      }
      return index;
   }

   private void paintMessages(Graphics g) {
      if (messages.size() > 0) {
         // Only one message is dropped per frame, so the list shrinks back to 3 over several
         // frames.
         if (messages.size() > 3) {
            messages.removeElementAt(0);
         }

         for (int i = messages.size() - 1; i >= 0; i--) {
            // The shift binds looser than the minus, so this is (screenWidth - width) / 2, which
            // centres each line.
            messageX = (screenWidth - stringWidth((String) messages.elementAt(i)) >> 1);
            drawText(g, (String) messages.elementAt(i), messageX, messageY + ((messages.size() - 1 - i) * messageLineStep));
         }

         // The oldest message expires every messageDuration frames, or 50 with the initial value.
         messageTimer--;
         if (messageTimer <= 0) {
            messages.removeElementAt(0);
            messageTimer = messageDuration;
         }
         return;
      }
   }

   /**
    * Sorts the deck in descending order, so negative entries end up last. If the entry at
    * deckIndex is negative, deckIndex moves to the last non-negative entry, which is the smallest.
    * deckEmpty is set only when no non-negative entry exists. deckIndex must already be within the
    * deck.
    */
   private void sortDeck() {
      byte tmp;
      for (int i = 0; i < deck.length - 1; i++) {
         for (int j = i + 1; j < deck.length; j++) {
            if (deck[i] < deck[j]) {
               tmp = deck[j];
               deck[j] = deck[i];
               deck[i] = tmp;
            }
         }
      }

      if (deck[deckIndex] < 0) {
         for (int i = deck.length - 1; i >= 0; i--) {
            if (deck[i] >= 0) {
               deckIndex = i;
               break;
            }
         }
      }

      if (deck[deckIndex] < 0) {
         deckEmpty = true;
      }
   }

   /**
    * Clears the shared dialog state before switching shopState, which is assigned last.
    * freeCardSlots counts free slots out of 5.
    */
   private void setShopState(int mode) {
      actionPending = false;
      phase = 0;
      messages.removeAllElements();
      messageTimer = messageDuration;
      freeCardSlots = 5 - collectCards();
      switch (mode) {
         case 0:
            shopCursor = 0;
            break;
         case 1:
            deckIndex = 0;
            deckPos = 0;
            deckEnd = 4;
            break;
         case 2:
            heldResourceCount = 0;
            // Sized 3, so a resources array longer than 3 with a positive entry past index 2 would
            // overflow.
            resourceHeld = new boolean[3];
            for (int i = 0; i < players[currentPlayer].resources.length; i++) {
               if (players[currentPlayer].resources[i] > 0) {
                  heldResourceCount++;
                  resourceHeld[i] = true;
               }
            }

            // tradeSource stays 0 when nothing is held, the same value as when only slot 0 is held.
            tradeSource = 0;
            if (heldResourceCount > 0) {
               for (int i = 0; i < players[currentPlayer].resources.length; i++) {
                  if (resourceHeld[i]) {
                     tradeSource = i;
                     break;
                  }
               }
            }

            tradeTargetAllowed = new boolean[]{true, true, true};
            tradeAmount = 0;
            tradeReceived = 0;
            tradeTargetRow = 0;
            tradeDigit = 0;
            break;
      }

      shopState = mode;
   }

   private void initDeck() {
      deck = new byte[]{
         0x0, 0x1, 0x2, 0x3, 0x4, 0x5, 0x6, 0x7, 0x8, 0x9, 0xa, 0xb, 0xc, 0xd
      };
      deckEmpty = false;
      // Mode 0 leaves deckIndex unchanged, and sortDeck relies on it being below 14.
      setShopState(0);
      sortDeck();
   }

   private void updateShopDialog() {
      if (currentPlayer == humanPlayer) {
         switch (shopState) {
            case 0:
               handleShopMenuInput();
               return;
            case 1:
               handleBuyInput();
               return;
            case 2:
               handleTradeInput();
               break;
         }
      }
   }

   private void paintShopDialog(Graphics g) {
      if (currentPlayer == humanPlayer) {
         switch (shopState) {
            case 0:
               drawMenuPanel(g);
               return;
            case 1:
               drawBuyPanel(g);
               return;
            case 2:
               drawTradePanel(g);
               break;
         }
      } else {
         switch (phase) {
            case 0:
               if (redistributeResources()) {
                  messageText = new StringBuffer().append(getTypeName(currentPlayer)).append("交换了资源").toString();
                  phase = 1;
               } else {
                  phase = 3;
               }
               return;
            case 1:
               if (openPanel(g)) {
                  drawLeftPanel(g);
                  drawMessage(g, messageText, 2);
                  if (RandomUtil.ticksElapsed(25)) {
                     phase = 2;
                  }
               }
               return;
            case 2:
               if (closePanel(g)) {
                  phase = 3;
               }
               return;
            case 3:
               // Cash is checked once, before the loop, so the total card price can take it below
               // 2000 or under zero. The message reports freeCardSlots as set in setShopState, not the
               // number of slots filled here.
               if (freeCardSlots > 0 && players[currentPlayer].money > 2000) {
                  messageText = new StringBuffer().append(getTypeName(currentPlayer)).append(" 购买了").append(freeCardSlots).append("张卡片").toString();
                  // fill every empty card slot with a random card
                  for (int i = 0; i < players[currentPlayer].cards.length; i++) {
                     if (players[currentPlayer].cards[i] < 0) {
                        int cardType = randomInt(14);
                        players[currentPlayer].cards[i] = (byte) cardType;
                        players[currentPlayer].money -= CardPrice.priceOf(cardType);
                     }
                  }

                  cardCount = collectCards();
                  phase = 4;
               } else {
                  finishTurn();
               }
               return;
            case 4:
               if (openPanel(g)) {
                  drawLeftPanel(g);
                  drawMessage(g, messageText, 2);
                  if (RandomUtil.ticksElapsed(25)) {
                     finishTurn();
                  }
               }
               return;
         }
      }
   }

	// Replaces the current player's resources with the first unlocked exchange row
	// whose sum is below the player's total; the surplus goes to the largest resource.
	private static boolean redistributeResources() {
		int total = 0;
		for (byte idx = 0; idx < 3; idx++) {
			total += players[currentPlayer].resources[idx];
		}

		boolean found = false;
		int rowSums[] = new int[3];
		byte row = 0;
		do {
			if (row >= 3) {
				break;
			}
			byte col = 0;
			do {
				if (col >= 3) {
					break;
				}
				rowSums[row] += Player.exchangeTable[row][col];
				col++;
			} while (true);
			if (!players[currentPlayer].locked[row] && total > rowSums[row]) {
				found = true;
			}
			if (found) {
				// From here on, rowSums holds the chosen row's own values, not sums.
				for (byte c = 0; c < 3; c++) {
					rowSums[c] = Player.exchangeTable[row][c];
				}

				break;
			}
			row++;
		} while (true);
		if (found) {
			// The index of the largest resource is found before the resources are overwritten,
			// because the surplus must go to the player's old largest pile. On a tie, the lowest
			// index wins.
			int k = Math.max(Math.max(players[currentPlayer].resources[0], players[currentPlayer].resources[1]),
					players[currentPlayer].resources[2]);
			for (int l = 0; l < 3; l++) {
				if (players[currentPlayer].resources[l] != k) {
					continue;
				}
				k = l;
				break;
			}

			// Example: resources {5,3,2} total 10 against an unlocked row {2,2,2} with sum 6. The
			// result is {2,2,2} with a surplus of 4 added to index 0, giving {6,2,2}. The strict
			// comparison means the surplus is always above zero here.
			for (int i1 = 0; i1 < 3; i1++) {
				players[currentPlayer].resources[i1] = rowSums[i1];
				total -= rowSums[i1];
			}

			if (total > 0) {
				players[currentPlayer].resources[k] += total;
			}
		}
		return found;
	}

	private void handleShopMenuInput() {
		if (!panelOpen) {
			return;
		}
		switch (phase) {
		case 0:
			if (isKeyPressed(16384) || isKeyPressed(16)) {
				shopCursor = MathUtil.cycle(shopCursor, -1, shopOptionX.length);
			}
			if (isKeyPressed(32768) || isKeyPressed(64)) {
				shopCursor = MathUtil.cycle(shopCursor, 1, shopOptionX.length);
			}
			if (isKeyPressed(0x50000) || isKeyPressed(32)) {
				actionPending = true;
				phase = 1;
			}
			if (isKeyPressed(0x20000)) {
				finishTurn();
			}
			break;
		case 1:
		default:
			return;
		}
	}

	private void drawMenuPanel(Graphics g) {
		switch (phase) {
		case 0:
			if (openPanel(g)) {
				drawLeftPanel(g);
				drawRightPanel(g);
				for (int i = 0; i < shopOptions.length; i++) {
					drawText(g, shopOptions[i], shopOptionX[i], shopOptionY);
				}

				cursorSprite.setFrame(0, actionPending ? 1 : 0);
				cursorSprite.draw(g, 20 + shopOptionX[shopCursor], shopOptionY + lineHeight());
			}
			return;
		case 1:
			openPanel(g);
			drawLeftPanel(g);
			drawRightPanel(g);
			for (int j = 0; j < shopOptions.length; j++) {
				drawText(g, shopOptions[j], shopOptionX[j], shopOptionY);
			}

			cursorSprite.setFrame(0, actionPending ? 1 : 0);
			cursorSprite.draw(g, 20 + shopOptionX[shopCursor], shopOptionY + lineHeight());
			// Leaves phase 1 after five frames, so the pressed highlight stays a moment before the
			// panel opens.
			if (RandomUtil.ticksElapsed(5)) {
				actionPending = false;
				phase = 2;
			}
			return;
		case 2:
			if (closePanel(g)) {
				// The entry at index i is passed on as i + 1.
				setShopState(shopCursor + 1);
			}
			return;
		}
	}

	private void handleBuyInput() {
		if (!panelOpen) {
			return;
		}
		switch (phase) {
		case 0:
			if (isKeyPressed(0x50000) || isKeyPressed(32)) {
				if (freeCardSlots > 0) {
					phase = 1;
				} else {
					phase = 3;
				}
			}
			if (isKeyPressed(0x20000)) {
				phase = 3;
			}
			break;

		case 1:
		default:
			return;

		case 2:
			if (isKeyPressed(16384) || isKeyPressed(16)) {
				deckIndex--;
				// Only five slots are visible at a time, deckPos to deckEnd. The window scrolls
				// only when the cursor leaves it.
				if (deckIndex <= 0) {
					deckIndex = 0;
					deckPos = 0;
					deckEnd = deckPos + 4;
				} else if (deckIndex < deckPos) {
					deckPos = deckIndex;
					deckEnd = deckPos + 4;
				}
			}
			if (isKeyPressed(32768) || isKeyPressed(64)) {
				deckIndex++;
				if (deckIndex >= deck.length - 1) {
					deckIndex = deck.length - 1;
					deckEnd = deckIndex;
					deckPos = deckEnd - 4;
				} else if (deckIndex > deckEnd) {
					deckEnd = deckIndex;
					deckPos = deckEnd - 4;
				}
				// A negative entry marks a sold slot. The cursor steps back off it, and the window
				// shrinks by one if it had scrolled.
				if (deck[deckIndex] < 0) {
					deckIndex--;
					if (deckEnd > 4) {
						deckEnd--;
						deckPos = deckEnd - 4;
					}
				}
			}
			if (isKeyPressed(0x50000) || isKeyPressed(32)) {
				if (deckEmpty) {
					phase = 3;
				} else if (freeCardSlots <= 0) {
					phase = 0;
				} else {
					buildCost = CardPrice.priceOf(deck[deckIndex]);
					if (players[currentPlayer].money < buildCost) {
						messageText = "\u6240\u643a\u5e26\u91d1\u94b1\u4e0d\u591f\uff01";
					} else {
						players[currentPlayer].money -= buildCost;
						addCard(players[currentPlayer], deck[deckIndex]);
						// The name is read from deck[deckIndex] before the slot is set to -1
						// below; reversing the order would index cardNames with -1.
						messageText = (new StringBuffer(String.valueOf(getTypeName(currentPlayer)))).append("\u8d2d\u4e70\u4e86")
								.append(cardNames[deck[deckIndex]]).toString();
						deck[deckIndex] = -1;
						sortDeck();
						// The purchase limit is recomputed from collectCards() after every
						// purchase, not just decremented.
						freeCardSlots = 5 - collectCards();
					}
					// Both the success and the not-enough-gold outcomes are logged.
					messages.addElement(messageText);
				}
			}
			if (isKeyPressed(0x20000)) {
				phase = 3;
			}
			break;
		}
	}

	private void drawBuyPanel(Graphics g) {
		switch (phase) {
		case 0:
			if (openPanel(g)) {
				drawLeftPanel(g);
				drawRightPanel(g);
				if (freeCardSlots > 0) {
					drawMessage(g, (new StringBuffer("\u53ea\u53ef\u4ee5\u8d2d\u4e70 ")).append(freeCardSlots).append(" \u5f20\u5361\u7247").toString(), 2);
				} else {
					drawMessage(g, "\u4e0d\u80fd\u518d\u643a\u5e26\u66f4\u591a\u7684\u5361\u7247", 2);
				}
			}
			return;
		case 1:
			if (closePanel(g)) {
				phase = 2;
			}
			return;
		case 2:
			if (openPanel(g)) {
				drawLeftPanel(g);
				drawRightPanel(g);
				paintMessages(g);
				if (deck[deckIndex] >= 0) {
					buildCost = CardPrice.priceOf(deck[deckIndex]);
					priceText = (new StringBuffer(String.valueOf(cardNames[deck[deckIndex]]))).append(" ").append(buildCost).toString();
					// Addition binds tighter than the shift, so this is (screenHeight + bandHeight)
					// / 2. For example, a height of 240 gives 160 minus the font height.
					drawText(g, priceText, (screenWidth - stringWidth(priceText)) >> 1, (screenHeight + bandHeight >> 1) - lineHeight());
				} else if (deckEmpty) {
					drawMessage(g, "\u5361\u7247\u5df2\u552e\u5b8c", 2);
				}
				for (int i = 0; i < deck.length; i++) {
					if (deck[i] >= 0) {
						cardSprite.setFrame(0, deck[i]);
						// Slots left of deckPos get a negative x and are drawn off screen.
						cardSprite.draw(g, 8 + (i - deckPos) * 46, dialogY);
					}
					if (deckIndex != i || deckEmpty) {
						continue;
					}
					cursorSprite.setFrame(0, actionPending ? 1 : 0);
					cursorSprite.draw(g, 8 + (i - deckPos) * 46 + 20, dialogY + 50);
				}

			}
			return;
		case 3:
			if (closePanel(g)) {
				setShopState(0);
			}
			return;
		}
	}

	// Steps the resource cursor until it lands on an owned resource.
	private int advanceResource(int diff) {
		// Recurses until it reaches a true entry in resourceHeld, so at least one must be true.
		// handleTradeInput only calls it when heldResourceCount > 0.
		tradeSource = MathUtil.cycle(tradeSource, diff, players[currentPlayer].resources.length);
		if (resourceHeld[tradeSource]) {
			return tradeSource;
		} else {
			return advanceResource(diff);
		}
	}

	private void handleTradeInput() {
		if (!panelOpen) {
			return;
		}
		switch (phase) {
		case 0:
			if (heldResourceCount > 0) {
				if (isKeyPressed(16384) || isKeyPressed(16)) {
					advanceResource(-1);
				}
				if (isKeyPressed(32768) || isKeyPressed(64)) {
					advanceResource(1);
				}
				if (isKeyPressed(0x50000) || isKeyPressed(32)) {
					actionPending = true;
					// Removes the source resource from the target list so it cannot be traded for
					// itself.
					for (int i = 0; i < tradeTargetAllowed.length; i++) {
						if (i == tradeSource) {
							tradeTargetAllowed[i] = false;
						}
					}

					phase = 1;
				}
				if (isKeyPressed(0x20000)) {
					break;
				}
			} else {
				if (isKeyPressed(0x50000) || isKeyPressed(32)) {
					phase = 3;
				}
				if (isKeyPressed(0x20000)) {
					break;
				}
			}
			return;
		case 2:
			if (isKeyPressed(8192) || isKeyPressed(4)) {
				tradeTargetRow = MathUtil.cycle(tradeTargetRow, -1, 2);
			}
			if (isKeyPressed(4096) || isKeyPressed(256)) {
				tradeTargetRow = MathUtil.cycle(tradeTargetRow, 1, 2);
			}
			if (isKeyPressed(0x50000) || isKeyPressed(32)) {
				actionPending = true;
				phase = 4;
				tradeDigit = 0;
			}
			if (isKeyPressed(0x20000)) {
				break;
			}
			return;

		case 3:
		default:
			return;

		case 4:
			if (isKeyPressed(16384) || isKeyPressed(16)) {
				// In this phase the first key pair moves to the next higher digit, the reverse of
				// the list direction used elsewhere.
				tradeDigit = MathUtil.cycle(tradeDigit, 1, 3);
			}
			if (isKeyPressed(32768) || isKeyPressed(64)) {
				tradeDigit = MathUtil.cycle(tradeDigit, -1, 3);
			}
			if (isKeyPressed(4096) || isKeyPressed(256)) {
				tradeAmount += amountUnits[tradeDigit];
				if (tradeAmount > players[currentPlayer].resources[tradeSource]) {
					tradeAmount = players[currentPlayer].resources[tradeSource];
				}
				// Caps the target resource at 999 after the trade. For example, if the target
				// holds 990 and the amount is raised to 15, it is cut to 9. The cap is checked
				// after the cap on the source amount, so it wins when both apply.
				if (tradeAmount + players[currentPlayer].resources[findSelectedIndex()] >= 999) {
					tradeAmount = 999 - players[currentPlayer].resources[findSelectedIndex()];
				}
			}
			if (isKeyPressed(8192) || isKeyPressed(4)) {
				tradeAmount -= amountUnits[tradeDigit];
				if (tradeAmount <= 0) {
					tradeAmount = 0;
				}
			}
			if (isKeyPressed(0x50000) || isKeyPressed(32)) {
				if (tradeAmount > 0) {
					messageText = (new StringBuffer(String.valueOf(getTypeName(currentPlayer)))).append("\u7528").append(tradeAmount)
							.append(Player.resourceNames[tradeSource]).append("\u6362\u53d6\u4e86")
							.append(tradeReceived).append(Player.resourceNames[findSelectedIndex()]).toString();
					messages.addElement(messageText);
					players[currentPlayer].resources[tradeSource] -= tradeAmount;
					players[currentPlayer].resources[findSelectedIndex()] += tradeReceived;
					tradeAmount = 0;
					tradeReceived = 0;
				}
				if (players[currentPlayer].resources[tradeSource] <= 0) {
					phase = 5;
				} else {
					phase = 2;
				}
			}
			if (isKeyPressed(0x20000)) {
				break;
			}
			return;

		case 5:
			if (isKeyPressed(0x50000) || isKeyPressed(32)) {
				phase = 3;
			}
			if (isKeyPressed(0x20000)) {
				break;
			}
			return;
		}
		// Every break in the switch ends here, so the cancel key in any active phase sends the
		// panel to its closing phase 3. A return skips this.
		phase = 3;
	}

	private void drawTradePanel(Graphics g) {
		paintMessages(g);
		switch (phase) {
		case 5:
			if (openPanel(g)) {
				drawLeftPanel(g);
				drawRightPanel(g);
				resourceSprite.setFrame(tradeSource, 0);
				resourceSprite.draw(g, 60, popupTitleY + 20);
				drawText(g, " \u5df2\u7ecf\u6ca1\u6709\u4e86", 90, popupTitleY + 5 + 20);
			}
			return;
		case 0:
			if (openPanel(g)) {
				drawLeftPanel(g);
				drawRightPanel(g);
				if (heldResourceCount > 0) {
					for (int i = 0; i < players[currentPlayer].resources.length; i++) {
						if (resourceHeld[i]) {
							resourceSprite.setFrame(i, 0);
						} else {
							resourceSprite.setFrame(i, 1);
						}
						resourceSprite.draw(g, 50 + i * 60, popupCenterY);
						if (tradeSource != i) {
							continue;
						}
						cursorSprite.setFrame(0, actionPending ? 1 : 0);
						cursorSprite.draw(g, 50 + i * 60 + 20, popupCenterY + 25);
					}

				} else {
					drawMessage(g, "\u6ca1\u6709\u8d44\u6e90\u53ef\u4ee5\u4ea4\u6362", 2);
				}
			}
			return;
		case 1:
			if (closePanel(g)) {
				phase = 2;
			}
			return;
		case 3:
			if (closePanel(g)) {
				setShopState(0);
			}
			return;
		case 2:
			if (openPanel(g)) {
				drawLeftPanel(g);
				drawRightPanel(g);
				if (tradeSource == 0) {
					drawSmallNumber(g, tradeAmount, popupButtonX[0], popupButtonY[0]);
					drawSmallNumber(g, tradeReceived, popupButtonX[1], popupButtonY[0]);
					drawSmallNumber(g, 0, popupButtonX[0], popupButtonY[1]);
					drawSmallNumber(g, 0, popupButtonX[1], popupButtonY[1]);
				} else {
					drawSmallNumber(g, tradeAmount, popupButtonX[0], popupButtonY[1]);
					drawSmallNumber(g, tradeReceived, popupButtonX[1], popupButtonY[1]);
					drawSmallNumber(g, 0, popupButtonX[0], popupButtonY[0]);
					drawSmallNumber(g, 0, popupButtonX[1], popupButtonY[0]);
				}
				for (int i = 0; i < 2; i++) {
					resourceSprite.setFrame(tradeSource, 0);
					resourceSprite.draw(g, 60, popupTitleY + i * 31);
					if (i != tradeTargetRow) {
						continue;
					}
					cursorSprite.setFrame(0, actionPending ? 1 : 0);
					cursorSprite.draw(g, 164, popupTop + i * 32);
				}

				int j = 0;
				// Enabled targets are packed into consecutive rows, so a row index is not a
				// resource index.
				for (int k = 0; k < 3; k++) {
					if (!tradeTargetAllowed[k]) {
						continue;
					}
					resourceSprite.setFrame(k, 0);
					resourceSprite.draw(g, 139, popupTitleY + j * 31);
					j++;
				}

			}
			return;
		case 4:
			if (openPanel(g)) {
				drawLeftPanel(g);
				drawRightPanel(g);
				// The trade is one for one. handleTradeInput credits tradeReceived, and this is the
				// only place it is set, so the amount received is fixed here while drawing, not on
				// input.
				tradeReceived = tradeAmount;
				for (int l = 0; l < 2; l++) {
					resourceSprite.setFrame(tradeSource, 0);
					resourceSprite.draw(g, 60, popupTitleY + l * 31);
				}

				int i1 = 0;
				for (int j1 = 0; j1 < 3; j1++) {
					if (!tradeTargetAllowed[j1]) {
						continue;
					}
					resourceSprite.setFrame(j1, 0);
					resourceSprite.draw(g, 139, popupTitleY + i1 * 31);
					i1++;
				}

				if (tradeTargetRow == 0) {
					drawSmallNumber(g, tradeAmount, popupButtonX[0], popupButtonY[0]);
					drawSmallNumber(g, tradeReceived, popupButtonX[1], popupButtonY[0]);
					drawSmallNumber(g, 0, popupButtonX[0], popupButtonY[1]);
					drawSmallNumber(g, 0, popupButtonX[1], popupButtonY[1]);
				} else {
					drawSmallNumber(g, tradeAmount, popupButtonX[0], popupButtonY[1]);
					drawSmallNumber(g, tradeReceived, popupButtonX[1], popupButtonY[1]);
					drawSmallNumber(g, 0, popupButtonX[0], popupButtonY[0]);
					drawSmallNumber(g, 0, popupButtonX[1], popupButtonY[0]);
				}
				// Marks the digit currently being edited
				for (int k1 = 0; k1 < 3; k1++) {
					if (k1 != tradeDigit) {
						continue;
					}
					resourceSprite.setFrame(3, 0);
					// Each higher digit sits 10 px further left. Digit 2 (hundreds) is drawn at
					// 100.
					resourceSprite.draw(g, popupButtonX[0] - k1 * 10, popupButtonY[tradeTargetRow]);
				}

			}
			return;
		}
	}

   private static void loadQuestionBank() {
      // Emptied first so calling this again does not duplicate the questions. Each entry's answer
      // index is 0 for the first option and 1 for the second, matching the value chosenAnswer
      // cycles through.
      QuizQuestion.questions.removeAllElements();
      QuizQuestion.questions.addElement(new QuizQuestion("A和C比高低,谁低?", "A", "C", 0, "AB(比)CD(低)"));
      QuizQuestion.questions.addElement(new QuizQuestion("两人掉陷阱,死的人叫死人,活的人叫什么？", "活人", "救命", 1, "当然喊救命拉"));
      QuizQuestion.questions.addElement(new QuizQuestion("大富翁手机版,制作公司", "蓝海科技", "云峰互动", 1, "看游戏帮助是好习惯"));
      QuizQuestion.questions.addElement(new QuizQuestion("大富翁五,策划？", "林海", "陈星", 1, "看游戏帮助是好习惯"));
      QuizQuestion.questions.addElement(new QuizQuestion("大富翁五,程序？", "林海", "陈星", 0, "看游戏帮助是好习惯"));
      QuizQuestion.questions.addElement(new QuizQuestion("猪从猪圈跑了出来,怎么办？打一明星", "罗志祥", "王力宏", 1, "往里轰(王力宏)"));
      QuizQuestion.questions.addElement(new QuizQuestion("小白长得很像他的哥哥，打一句成语", "真相大白", "大白于天下", 0, "真的像大白"));
      QuizQuestion.questions.addElement(new QuizQuestion("胖子从12楼掉下来会变什么？", "瘦子", "死胖子", 1, "当然是死胖子"));
      QuizQuestion.questions.addElement(new QuizQuestion("小白 + 小白 = ？", "2个小白", "小白兔", 1, "小白two(兔)"));
      QuizQuestion.questions.addElement(new QuizQuestion("猩猩最讨厌什么线？", "平行线", "交叉线", 0, "平行线没有相交(香蕉)"));
      QuizQuestion.questions.addElement(new QuizQuestion("历史上哪个人跑的最快？", "曹操", "马超", 0, "说曹操曹操到"));
      QuizQuestion.questions.addElement(new QuizQuestion("橡皮、老虎皮、哪一个最不好？", "橡皮", "老虎皮", 0, "橡皮擦(橡皮差)"));
      QuizQuestion.questions.addElement(new QuizQuestion("小白,小黄坐车,谁会晕车？", "小白", "小黄", 0, "小白会吐(小白兔 )"));
      QuizQuestion.questions.addElement(new QuizQuestion("芹菜粪是什么颜色的？", "绿色", "黄色", 1, "因为秦始皇(芹屎黄)"));
      QuizQuestion.questions.addElement(new QuizQuestion("世界上什么鸡跑的快？", "肯德鸡", "飞机", 0, "肯德鸡块（快）"));
      QuizQuestion.questions.addElement(new QuizQuestion("张飞的母亲姓什么？", "吴", "刘", 0, "无（吴）事（氏）生非（飞）"));
      QuizQuestion.questions.addElement(new QuizQuestion("小狗、小猫一起背书，老师会让谁先背？", "小狗", "小猫", 0, "小狗（旺旺鲜贝）"));
   }

   private void startChanceEvent() {
      // Cleared on every entry so an animation flag left by an earlier event cannot replay after
      // this one.
      eventAnimPending = false;
      eventAnimMode = -1;
      switch(this.eventCellKind) {
      // 问号事件
      case 0:
         System.out.println("切换到事件状态 ： 问号");
         this.questionIndex = QuizQuestion.randomIndex();
         this.questionText = QuizQuestion.getQuestion(this.questionIndex);
         this.answerA = QuizQuestion.getOptionA(this.questionIndex);
         this.answerB = QuizQuestion.getOptionB(this.questionIndex);
         this.correctAnswer = QuizQuestion.getAnswer(this.questionIndex);
         this.explanation = QuizQuestion.getExplanation(this.questionIndex);
         // A human starts with the first option highlighted; the computer's pick is set below.
         this.chosenAnswer = 0;
         if (currentPlayer != this.humanPlayer) {
            // The computer player picks the right option when the roll is under 70 and otherwise
            // guesses between the two, so it can still be right by chance on the guess.
            if (randomInt(100) < 70) {
               this.chosenAnswer = this.correctAnswer;
            } else {
               this.chosenAnswer = randomInt(2);
            }
         }
      default:
         break;
      case 1:
         // 惊叹号事件
         System.out.println("切换到事件状态 ： 感叹号");

         Player target;
         byte mood;
         // Cases that break out of this block set target and mood for the single setExpression call
         // after it. Cases that return early set mood themselves and also set eventAnimPending and
         // eventAnimMode, which makes rendering play the detention or hospital animation.
         chooseOutcome:
         {
            switch(randomInt(40)) {
            case 0:
               ActorManager.destroyProperty(3);
               this.messageText = "矿洞违规作业，没收所有经营权";
               target = players[currentPlayer];
               mood = 2;
               break chooseOutcome;
            case 1:
               ActorManager.destroyProperty(2);
               this.messageText = "海啸肆虐，船只全部受损";
               target = players[currentPlayer];
               mood = 2;
               break chooseOutcome;
            case 2:
               ActorManager.destroyProperty(1);
               this.messageText = "乱丢烟头，引发森林大火，农场全部受灾被毁";
               target = players[currentPlayer];
               mood = 2;
               break chooseOutcome;
            case 3:
               players[currentPlayer].payMoney(2000);
               this.messageText = "酒驾，严重违反交规，罚款２０００，拘留３回合";
               sendToJail(players[currentPlayer], (byte)3);
               players[currentPlayer].setExpression((byte)2);
               eventAnimPending = true;
               eventAnimMode = 2;
               return;
            case 4:
               byte cardSlot = 0;

               while(true) {
                  if (cardSlot >= 5) {
                     this.messageText = "丢失所有卡片道具";
                     target = players[currentPlayer];
                     mood = 2;
                     break chooseOutcome;
                  }

                  // A negative entry marks an empty slot, so all five slots end up empty.
                  if (players[currentPlayer].cards[cardSlot] >= 0) {
                     players[currentPlayer].cards[cardSlot] = -1;
                  }

                  ++cardSlot;
               }
            case 5:
            case 6:
            case 7:
               players[currentPlayer].payMoney(500);
               this.messageText = "请所有人吃大餐花费５００";
               target = players[currentPlayer];
               mood = 2;
               break chooseOutcome;
            case 8:
            case 9:
            case 10:
               players[currentPlayer].payMoney(300);
               this.messageText = "大声唱歌,制造噪音公害，罚款３００";
               target = players[currentPlayer];
               mood = 3;
               break chooseOutcome;
            case 11:
            case 12:
            case 13:
               players[currentPlayer].payMoney(500);
               this.messageText = "遗失钱包损失５００";
               target = players[currentPlayer];
               mood = 2;
               break chooseOutcome;
            case 14:
               // Status 1 is the state the mass discharge event looks for. statusTurns is written
               // after sendToHospital, so 3 is the value left, whatever sendToHospital set.
               players[currentPlayer].status = 1;
               sendToHospital(players[currentPlayer], (byte)3);
               players[currentPlayer].statusTurns = 3;
               this.messageText = "高空坠物，中“头彩”，住院３回合";
               players[currentPlayer].setExpression((byte)2);
               eventAnimPending = true;
               eventAnimMode = 3;
               return;
            case 15:
               // Integer division rounds the loss down; with 2501 money the player pays 1250.
               players[currentPlayer].payMoney(players[currentPlayer].money / 2);
               this.messageText = "炒房引发通货膨胀，你的资产减半";
               target = players[currentPlayer];
               mood = 2;
               break chooseOutcome;
            case 16:
               players[currentPlayer].addMoney(1000);
               this.messageText = "跟爱人分手获得分手费１０００元";
               target = players[currentPlayer];
               mood = 1;
               break chooseOutcome;
            case 17:
               players[currentPlayer].addMoney(500);
               this.messageText = "参加动物选美大赛，获最异类大奖，奖金５００";
               target = players[currentPlayer];
               mood = 1;
               break chooseOutcome;
            case 18:
            case 19:
               players[currentPlayer].addMoney(500);
               this.messageText = "跟狗打架惨败,获陪医疗费５００";
               target = players[currentPlayer];
               mood = 1;
               break chooseOutcome;
            case 20:
               for(int playerIndex = 0; playerIndex < players.length; ++playerIndex) {
                  // Bankrupt players get nothing.
                  if (!players[playerIndex].bankrupt) {
                     players[playerIndex].addMoney(1000);
                  }
               }

               this.messageText = "弘扬传统美德共创和谐社会,全体奖励１０００";
               target = players[currentPlayer];
               mood = 1;
               break chooseOutcome;
            case 21:
               addCard(players[currentPlayer], (byte)10);
               this.messageText = "迎接上海世博会,赠送停留卡一张";
               target = players[currentPlayer];
               mood = 1;
               break chooseOutcome;
            case 22:
               // Visits indices 0 to 2 only, so players must hold at least three entries.
               for(int playerIndex = 0; playerIndex < 3; ++playerIndex) {
                  if (players[playerIndex].status == 1) {
                     this.dischargeFromHospital(players[playerIndex]);
                  }
               }

               this.messageText = "接消费者投诉，健康病人全体出院";
               target = players[currentPlayer];
               mood = 1;
               break chooseOutcome;
            case 23:
               // Status 2 is the detained state; only those players are released.
               for(int playerIndex = 0; playerIndex < 3; ++playerIndex) {
                  if (players[playerIndex].status == 2) {
                     this.releaseFromJail(players[playerIndex]);
                  }
               }

               this.messageText = "监狱罢工，释放所有囚犯";
               target = players[currentPlayer];
               mood = 1;
               break chooseOutcome;
            case 24:
            case 25:
            case 26:
            case 27:
               players[currentPlayer].addMoney(100);
               this.messageText = "发票中奖，获得１００";
               target = players[currentPlayer];
               mood = 1;
               break chooseOutcome;
            case 28:
               byte lostSlot = 0;

               // 丢掉第一张持有的卡片
               while(true) {
                  if (lostSlot >= 5) {
                     break;
                  }

                  if (players[currentPlayer].cards[lostSlot] >= 0) {
                     players[currentPlayer].cards[lostSlot] = -1;
                     break;
                  }

                  ++lostSlot;
               }

               this.messageText = "被人掉包，丟失一张卡片";
               target = players[currentPlayer];
               mood = 3;
               break chooseOutcome;
            case 29:
            case 30:
               sendToHospital(players[currentPlayer], (byte)2);
               this.messageText = "感冒发烧，住院二天";
               players[currentPlayer].setExpression((byte)2);
               eventAnimPending = true;
               eventAnimMode = 3;
               return;
            case 31:
               sendToJail(players[currentPlayer], (byte)3);
               this.messageText = "随地吐痰，拘留三天";
               players[currentPlayer].setExpression((byte)2);
               eventAnimPending = true;
               eventAnimMode = 2;
               return;
            case 32:
               sendToJail(players[currentPlayer], (byte)5);
               this.messageText = "在公共场所吸烟，拘留五天";
               players[currentPlayer].setExpression((byte)2);
               eventAnimPending = true;
               eventAnimMode = 2;
               return;
            case 33:
               players[currentPlayer].addMoney(3000);
               this.messageText = "彩票中奖，获得３０００";
               target = players[currentPlayer];
               mood = 1;
               break chooseOutcome;
            case 34:
            case 35:
            case 36:
               players[currentPlayer].addMoney(800);
               this.messageText = "投资成功，获得８００";
               target = players[currentPlayer];
               mood = 1;
               break chooseOutcome;
            case 37:
            case 38:
            case 39:
               players[currentPlayer].addMoney(500);
               this.messageText = "意外之财，获得５００";
               target = players[currentPlayer];
               mood = 1;
               break chooseOutcome;
            default:
               // Any roll outside 0 to 39 leaves messageText unchanged and sets no mood.
               return;
            }
         }

         target.setExpression(mood);
      }

   }

   private void handleChanceInput() {
      if (this.panelOpen) {
         switch(this.eventCellKind) {
         // 问号事件
         case 0:
            if (currentPlayer == this.humanPlayer) {
               switch(this.phase) {
               // 阶段0: 选择A,B
               case 0:
                  if (isKeyPressed(16384) || isKeyPressed(16)) {
                     // The choice wraps between 0 and 1, so moving past either option lands on the
                     // other.
                     this.chosenAnswer = MathUtil.cycle(this.chosenAnswer, -1, 2);
                  }

                  if (isKeyPressed(32768) || isKeyPressed(64)) {
                     this.chosenAnswer = MathUtil.cycle(this.chosenAnswer, 1, 2);
                  }

                  // Confirming hands over to rendering, which clears actionPending after a random
                  // delay before showing the result.
                  if (isKeyPressed(327680) || isKeyPressed(32)) {
                     this.actionPending = true;
                     this.phase = 1;
                  }
                  break;
               // 阶段2: 等待结果
               case 2:
                  if (isKeyPressed(327680) || isKeyPressed(32)) {
                     this.phase = 3;
                  }
                  break;
               default:
                  break;
               }
            }
         case 1:
         default:
            break;
         }

      }
   }

   private void drawChanceEvent(Graphics g) {
      switch(this.eventCellKind) {
      case 0:
         // 问号事件
         if (currentPlayer == this.humanPlayer) {
            switch(this.phase) {
            // 玩家正在答题
            case 0:
               openPanel(g);
               drawQuizPanel(g);
               break;
            // 等待结果
            case 1:
               drawQuizPanel(g);
               // The state advances inside rendering: actionPending is cleared once five frames
               // have passed, and the following frame moves to phase 2, so the result appears after a
               // short delay during which input is ignored.
               if (this.phase == 1) {
                  if (this.actionPending) {
                     if (RandomUtil.ticksElapsed(5)) {
                        this.actionPending = false;
                     }
                  } else {
                     this.phase = 2;
                  }
               }
               break;
            // 等待玩家点OK
            case 2:
               openPanel(g);
               drawLeftPanel(g);
               if (this.chosenAnswer == this.correctAnswer) {
                  drawMessage(g, "回答正确，奖励２００", 0);
               } else {
                  drawMessage(g, "回答错误，扣除２００", 0);
               }

               drawMessage(g, this.explanation, 1);
               break;
            // 弹框结束
            case 3:
               // Money changes only when the closing panel reports it is done, and the same call
               // then leaves this state, so the ±200 is applied once per question.
               if (this.closePanel(g)) {
                  if (this.chosenAnswer == this.correctAnswer) {
                     players[currentPlayer].addMoney(200);
                  } else {
                     players[currentPlayer].payMoney(200);
                  }

                  // A loss that bankrupts the player leads to state 9 instead of the normal end of
                  // turn.
                  if (players[currentPlayer].bankrupt) {
                     this.changeState((byte)9);
                  } else {
                     this.finishTurn();
                  }
               }
            }
         // 非人类玩家
         } else {
            switch(this.phase) {
            case 0:
               if (this.openPanel(g)) {
                  if (this.chosenAnswer == this.correctAnswer) {
                     this.drawMessage(g, "回答问题正确", 0);
                     this.drawMessage(g, "奖励２００", 1);
                  } else {
                     this.drawMessage(g, "回答问题错误", 0);
                     this.drawMessage(g, "扣除２００", 1);
                  }

                  // Holds the result on screen for 25 frames before closing.
                  if (RandomUtil.ticksElapsed(25)) {
                     this.phase = 1;
                  }
               }
               break;
            case 1:
               if (this.closePanel(g)) {
                  if (this.chosenAnswer == this.correctAnswer) {
                     players[currentPlayer].addMoney(200);
                  } else {
                     players[currentPlayer].payMoney(200);
                  }

                  if (players[currentPlayer].bankrupt) {
                     this.changeState((byte)9);
                  } else {
                     this.finishTurn();
                  }
               }
            }
         }
      default:
         break;
      case 1:
         switch(this.phase) {
         case 0:
            this.drawMessageBox(g, this.messageText, 0);
            // With an animation pending and sound on, the animation runs before the closing panel;
            // otherwise the panel closes straight away.
            if (this.panelOpen && RandomUtil.ticksElapsed(25)) {
               if (eventAnimPending && soundOn) {
                  this.phase = 2;
               } else {
                  this.phase = 1;
               }
            }
            break;
         case 1:
            if (this.closePanel(g)) {
               // Money events can bankrupt the player, so this is checked before the turn ends
               // normally.
               if (players[currentPlayer].bankrupt) {
                  this.changeState((byte)9);
               } else {
                  this.finishTurn();
               }
            }
            break;
         case 2:
            // Only runs while an animation was chosen by the event (eventAnimMode 2 after
            // detention, 3 after hospitalisation); the phase moves on once updateStage reports it
            // finished at the screen centre.
            if (eventAnimPending && this.updateStage(g, eventAnimMode, screenWidth >> 1, screenHeight >> 1)) {
               this.phase = 1;
            }
         }
      }

   }

  private void drawCenteredText(Graphics g, String str){
    talkBarSprite.draw(g,2,177);
    drawConfirmKey(g);
    // The clip matches the 116 px wide text box, so text that is still too wide is cut off at its
    // edges.
    g.setClip(22,193,116,48);
    if (font.stringWidth(str) > 116){
      // split the text into two lines at about half its width
      int len = 0;
      // Grows len until the prefix is at least half the full width. For text 140 px wide, the
      // first line is the shortest prefix reaching 70 px, and the rest goes on the second line.
      while (font.stringWidth(str) >> 1 > font.substringWidth(str, 0, len)){
        len++;
      }
      this.textLine = str.substring(0,len);
      int x = (116 - stringWidth(this.textLine)) / 2;
      drawText(g,this.textLine,22+x,217-lineHeight()-1);
      this.textLine = str.substring(len,str.length());
      // The second line reuses the first line's x, so both lines start at the same left edge.
      drawText(g,this.textLine,22+x,218);
    }
    else{
      int x = (116 - stringWidth(str)) / 2;
      drawText(g,str,22+x,217-lineHeight()/2);
    }
  }

  private void drawItemRow(Graphics g){
    // The pressed frame stays until RandomUtil.ticksElapsed(5) clears it. Only then does the row move on
    // to phase 2.
    if (this.actionPending && RandomUtil.ticksElapsed(5)){
      this.actionPending = false;
      this.phase = 2;
    }
    // The selected slot must hold a non-negative entry, since it indexes cardNames.
    drawText(g,cardNames[this.handCards[this.selectedCard]],(screenWidth - stringWidth(cardNames[this.handCards[this.selectedCard]])>> 1), ((screenHeight + bandHeight)>> 1) - lineHeight());
    for (int i = 0; i < this.handCards.length; i++){
      // A negative entry marks an empty slot and is not drawn. Slot i sits at x = 8 + 46*i, so
      // slot 2 is at 100.
      if (this.handCards[i] >= 0){
        this.cardSprite.setFrame(0, this.handCards[i]);
        this.cardSprite.draw(g,8+(i*46),buttonX);
      }
      if (this.selectedCard == i){
        this.cursorSprite.setFrame(0,this.actionPending ? 1 : 0);
        this.cursorSprite.draw(g,8+(i*46)+20,buttonX+50);
      }
    }
  }
  private void startLensSwitch() {
    resetSlide();
    this.camera.advance();
    System.out.println("开始镜头切换!");
  }

  private void onLensSwitchDone() {
    // The state only changes once the camera has reached the current player. Until then this is
    // called again with no effect.
    if (this.camera.reached(players[currentPlayer].posX,players[currentPlayer].posY)) {
      System.out.println("镜头切换成功!");
      // Statuses 1, 2 and 5 go to state 12; every other status returns to state 0.
      if (players[currentPlayer].status == 2 || players[currentPlayer].status == 1 || players[currentPlayer].status == 5)
        changeState((byte) 12);
      else 
        changeState((byte) 0);
    }
  }

  private void onBankrupt() {
    players[ScreenP00_Game.currentPlayer].setExpression((byte) 2);
    resetTurnState();
    System.out.println(new StringBuffer(String.valueOf(getTypeName(ScreenP00_Game.currentPlayer))).append(" 破产啦！！！").toString());
  }

  private void advanceOnPress() {
    switch (this.phase) {
    case 0:
      if (isKeyPressed(327680) || isKeyPressed(32)) {
        this.phase = 1;
      }
      break;
    }
  }

  private void drawBankrupt(Graphics g) {
    switch (this.phase) {
    case 0:
      drawConfirmKey(g);
      this.bankruptSprite.draw(g,screenWidth>>1, screenHeight>>1);
      break;
    case 1:
      if (ScreenP00_Game.currentPlayer == 0){
        changeState((byte) 11);
        break;
      }
      int count = 0,i=0;
      while (i < players.length) {
        if (players[i].bankrupt) count++;
        i++;
      }
      // Two bankrupt players out of the three ends the game through state 10.
      if (count == 2){
        changeState((byte) 10);
        break;
      }
      this.phase = 2;
      players[ScreenP00_Game.currentPlayer].setExpression((byte) 2);
      setLossMessage(players[ScreenP00_Game.currentPlayer]);
      break;
    case 2:
      drawCenteredText(g, this.messageText);
      if (RandomUtil.ticksElapsed(25)) {
        this.phase = 3;
      }
      break;
    case 3:
      if (openPanel(g)) {
        drawLeftPanel(g);
        drawMessage(g,"清理" + getTypeName(ScreenP00_Game.currentPlayer) + "的房产！",2);
        if (RandomUtil.ticksElapsed(25)) {
          ActorManager.releaseProperty(ScreenP00_Game.currentPlayer);
          ScreenP00_Game.this.finishTurn();
        }
      }
      break;
    }
  }

  private void onVictory() {
    players[0].setExpression((byte) 1);
    setCurrentNpcIndex(0);
    resetTurnState();
    System.out.println(new StringBuffer(String.valueOf(getTypeName(this.humanPlayer))).append(" 胜利啦！！！").toString());
  }

  private void handleVictoryInput() {
    switch (this.phase) {
    case 1:
      if (isKeyPressed(327680) || isKeyPressed(32)) {
        this.phase = 2;
        players[0].setExpression((byte) 1);
        setWinMessage(players[0]);
      }
      break;
    case 3:
      if (isKeyPressed(4096) || isKeyPressed(4)) {
        this.retryChoice = (byte)MathUtil.cycle(this.retryChoice, -1, 2);
      }

      if (isKeyPressed(8192) || isKeyPressed(256)) {
        this.retryChoice = (byte)MathUtil.cycle(this.retryChoice, 1, 2);
      }

      if ((isKeyPressed(327680)) || (isKeyPressed(32)))
        this.phase = 4;
      break;
    }
  }

  private void drawVictory(Graphics g) {
    switch (this.phase) {
    case 0:
      if (this.camera.reached(players[0].posX, players[0].posY)){
        this.phase = 1;
      }
      break;
    case 1:
      drawConfirmKey(g);
      this.gameWinSprite.draw(g,screenWidth>>1, screenHeight>>1);
      break;
    case 2:
      drawCenteredText(g, this.messageText);
      if (RandomUtil.ticksElapsed(25)) {
        this.phase = 3;
      }
      break;
    case 3:
      drawRetryPrompt(g);
      break;
    case 4:
      if (closePanel(g)) {
        this.phase = 5;
        startTransition();
      }
      break;
    case 5:
      if (isTransitionDone()) {
        switch (this.retryChoice) {
        case 0:
          // leavingGame is static, so the screen being switched to can read it.
          leavingGame = true;
          loadFromSave = false;
          showScreen("ScreenP00_Game");
          break;
        case 1:
          leavingGame = true;
          showScreen("ScreenP00_Menu");
          ActorManager.clearAll();
          releaseGameData();
          System.gc();
          break;
        }
        // Moving past this phase keeps the screen switch from running again on the next frame.
        this.phase += 1;
      }
      break;
    }
  }

  private void onDefeat() {
    players[0].setExpression((byte) 2);
    setCurrentNpcIndex(0);
    resetTurnState();
    System.out.println(new StringBuffer(String.valueOf(getTypeName(this.humanPlayer))).append(" 失败啦！！！").toString());
  }

  private void handleDefeatInput() {
    switch (this.phase) {
    case 0:
      if (isKeyPressed(327680) || isKeyPressed(32))
        this.phase = 1;
      break;
    case 1:
      if (isKeyPressed(4096) || isKeyPressed(4)) {
        this.retryChoice = (byte)MathUtil.cycle(this.retryChoice, -1, 2);
      }

      if (isKeyPressed(8192) || isKeyPressed(256)) {
        this.retryChoice = (byte)MathUtil.cycle(this.retryChoice, 1, 2);
      }

      if ((isKeyPressed(327680)) || (isKeyPressed(32)))
        this.phase = 2;
      break;
    }
  }

  private void drawDefeat(Graphics g) {
    switch (this.phase) {
    case 0:
      drawConfirmKey(g);
      this.gameLoseSprite.draw(g,screenWidth>>1, screenHeight>>1);
      break;
    case 1:
      drawRetryPrompt(g);
      break;
    case 2:
      if (closePanel(g)) {
        this.phase = 3;
        startTransition();
      }
      break;
    case 3:
      if (isTransitionDone()) {
        switch (this.retryChoice) {
        case 0:
          leavingGame = true;
          loadFromSave = false;
          showScreen("ScreenP00_Game");
          break;
        case 1:
          leavingGame = true;
          showScreen("ScreenP00_Menu");
          ActorManager.clearAll();
          releaseGameData();
          System.gc();
        }
        this.phase += 1;
      }
      break;
    }
  }

  private void drawRetryPrompt(Graphics g) {
    if (openPanel(g)) {
      drawText(g,"重新玩这一局？",screenWidth-stringWidth("重新玩这一局？")>>1,(screenHeight>>1)-lineHeight()-1);
      drawText(g,"返回主菜单",(screenWidth - stringWidth("返回主菜单")) >> 1, (screenHeight >> 1) + 1);
      // retryChoice is wrapped modulo 2, so it picks one of the two rows drawn above.
      cursorSprite.draw(g,menuButtonX, menuButtonYs[retryChoice]);
    }
  }

  private void beginStatusTurn() {
    resetTurnState();
    setCurrentNpcIndex(ScreenP00_Game.currentPlayer);
    selectStatusMessage(players[ScreenP00_Game.currentPlayer]);
    // Statuses 1 and 2 set expression 2 and reset the player, 3 and 4 set expression 3 if locked and 1
    // otherwise, and 5 sets expression 4.
    switch (players[ScreenP00_Game.currentPlayer].status) {
    case 1:
    case 2:
      players[ScreenP00_Game.currentPlayer].setExpression((byte) 2);
      players[ScreenP00_Game.currentPlayer].reset();
      return;
    case 3:
    case 4:
      if (players[ScreenP00_Game.currentPlayer].byOpponent)
        players[ScreenP00_Game.currentPlayer].setExpression((byte) 3);
      else
        players[ScreenP00_Game.currentPlayer].setExpression((byte) 1);
      break;
    case 5:
      players[ScreenP00_Game.currentPlayer].setExpression((byte) 4);
      break;
    default:
    }
  }

  private void drawStatusTurn(Graphics g) {
    if (this.hudShown) {
      drawCenteredText(g, this.messageText);
      if (RandomUtil.ticksElapsed(25))
        switch (players[ScreenP00_Game.currentPlayer].status) {
        case 3:
        case 4:
          // Statuses 3 and 4 count down and go to state 3 without ending the turn. The status
          // drops to 0 once the countdown reaches 0 or less.
          players[ScreenP00_Game.currentPlayer].statusTurns -= 1;
          if (players[ScreenP00_Game.currentPlayer].statusTurns <= 0)
            players[ScreenP00_Game.currentPlayer].status = 0;
          changeState((byte) 3);
          break;
        case 5:
          players[ScreenP00_Game.currentPlayer].statusTurns -= 1;
          if (players[ScreenP00_Game.currentPlayer].statusTurns <= 0)
            players[ScreenP00_Game.currentPlayer].status = 0;
          // falls through
        case 1:
        case 2:
          finishTurn();
          return;

        }
    }
  }

  private void resetCursor(){
    diceChoice = 0;
    setPanelBand(60);
  }

  private void handleDiceMenuInput() {
    switch (phase){
    case 0:
      if (panelOpen){
        if (isKeyPressed(16384) || isKeyPressed(16)){
          diceChoice = MathUtil.cycle(diceChoice, -1, 2);
        }
        if (isKeyPressed(32768) || isKeyPressed(64)){
          diceChoice = MathUtil.cycle(diceChoice, 1, 2);
        }
        if (isKeyPressed(327680) || isKeyPressed(32)){
          this.actionPending = true;
          phase = 1;
        }
        if (isKeyPressed(131072)){
          changeState((byte) 0);
        }
      }
      break;
    }
  }

  private void drawDiceMenu(Graphics g) {
    switch (phase){
    case 0:
    case 1:
      if (openPanel(g)){
        drawLeftPanel(g);
        drawRightPanel(g);
        for (int i = 0; i < 2; i++){
          this.diceCountSprite.setFrame(i, 0);
          this.diceCountSprite.draw(g, diceChoiceX[i], 148);

          if (i == diceChoice){
            cursorSprite.setFrame(0, actionPending ? 1 : 0);
            cursorSprite.draw(g, diceChoiceX[i] + 5, 148+10);
          }
        }
      }
      // Phase 2 starts only after the pressed highlight has cleared, so the press stays visible
      // for at least one frame.
      if (phase == 1){
        if (actionPending){
          if (RandomUtil.ticksElapsed(5)){
            actionPending = false;
          }
        }
        else{
          phase = 2;
        }
      }
      break;
    case 2:
      if (closePanel(g)){
        // Cursor 0 turns the current player's double dice off and cursor 1 turns them on.
        switch (diceChoice){
        case 0:
          players[currentPlayer].doubleDice = false;
          break;
        case 1:
          players[currentPlayer].doubleDice = true;
          break;
        }
        changeState((byte) 0);
      }
      break;

    }
  }

  private void initTestWindow() {
    resetSlide();
    this.testItemIndex = 0;
    testItemNames = new String[]{
      "更换卡片",
        "现金改为100",
        "现金改为100",
        "现金改为100",
        "所有资金改为100",
        "所有资金改为100",
        "所有资金改为100",
        "现金增加1000",
        "现金增加1000",
        "现金增加1000",
        "升级所有房屋",
        "各资源设为500"
    };
    this.testItemStates = new byte[testItemNames.length];
    for (int i = 0; i < this.testItemStates.length; i++){
      this.testItemStates[i] = 0;
    }
    // Entries tied to a bankrupt player get state -1, so moveTestCursor skips them and drawTestWindow
    // draws them in colorDisabled.
    if (players[1].bankrupt){
      testItemNames[2] = new StringBuffer(String.valueOf(getTypeName(1))).append("已破产").toString();
      testItemNames[5] = new StringBuffer(String.valueOf(getTypeName(1))).append("已破产").toString();
      testItemNames[8] = new StringBuffer(String.valueOf(getTypeName(1))).append("已破产").toString();
      this.testItemStates[2] = this.testItemStates[5] = this.testItemStates[8] = -1;		
    }

    if (players[2].bankrupt){
      testItemNames[3] = new StringBuffer(String.valueOf(getTypeName(2))).append("已破产").toString();
      testItemNames[6] = new StringBuffer(String.valueOf(getTypeName(2))).append("已破产").toString();  
      testItemNames[9] = new StringBuffer(String.valueOf(getTypeName(2))).append("已破产").toString();
      this.testItemStates[3] = this.testItemStates[6] = this.testItemStates[9] = -1;
    }
    // Entries 1-3, 4-6 and 7-9 each map to players 0-2 in order, and the switch in handleTestWindowInput
    // relies on this layout.
    for (int i = 0; i < 3; i++) {
      testItemNames[(i + 1)] = (getTypeName(i) + testItemNames[(i + 1)]);
      testItemNames[(i + 1 + 3)] = (getTypeName(i) + testItemNames[(i + 1 + 3)]);
      testItemNames[(i + 1 + 3 + 3)] = (getTypeName(i) + testItemNames[(i + 1 + 3 + 3)]);
    }
  }

  /**
   * Recurses until it lands on an entry whose state is not negative. It always ends because index
   * 0 is never set to -1, so at least one entry stays selectable.
   */
  private void moveTestCursor(int dir) {
    this.testItemIndex = (byte)MathUtil.cycle(this.testItemIndex, dir, this.testItemStates.length);
    if (this.testItemStates[this.testItemIndex] < 0)
      moveTestCursor(dir);
  }

  private void handleTestWindowInput() {
    // While a dialog is active, the slide is reset on every frame of input handling.
    if (hudShown) { resetSlide(); }
    switch (phase){
    case 0:	
      if (isKeyPressed(131072)){ 
        changeState((byte) 8);
      }

      if (isKeyPressed(327680) || isKeyPressed(32)){		
        phase = 1;
      }
      break;		
    case 1:
      if (isKeyPressed(4096) || isKeyPressed(4)){		
        moveTestCursor(-1);
      }

      if (isKeyPressed(8192) || isKeyPressed(256)){		
        moveTestCursor(1);
      }
      if (isKeyPressed(327680) || isKeyPressed(32)){		
        // Marking the entry 1 before applying it makes drawTestWindow show it in colorEnabled from the
        // next frame.
        this.testItemStates[this.testItemIndex] = 1;

        switch (this.testItemIndex){
        case 0:
          for (int i = 0; i < 5; i++){
            players[0].cards[i] = -1;
            addCard(players[0], (byte)randomInt(14));
          }
          collectCards();
          break;

        case 1:
        case 2:
        case 3:{
          // Entries 1-3 map to players[testItemIndex - 1], so entry 2 sets players[1].
          players[this.testItemIndex - 1].money = 100;
          break;
               }

        case 4:
        case 5:
        case 6:{
          // Entries 4-6 map to players[testItemIndex - 4], so entry 5 resets players[1].
          players[this.testItemIndex - 3 - 1].money = 100;
          players[this.testItemIndex - 3 - 1].deposit = 100;
          break;	
               }

        case 7:
        case 8:
        case 9:{
          // Entries 7-9 map to players[testItemIndex - 7], so entry 9 adds to players[2].
          players[this.testItemIndex - 6 - 1].money += 1000;
          break;
               }

        case 10:
          Player player;
          for (int i = 0; i < ActorManager.actors.size(); i++) {
            // Every element of ActorManager.actors must be a Player, or this cast throws.
            player = (Player)ActorManager.actors.elementAt(i);
            // Only idle actors (delay 0) get a new delay and a random direction. Every actor gets
            // moveSteps 2.
            if (player.delay == 0) {
              player.delay = 4;
              player.direction = ((byte)randomInt(3));
            }
            player.moveSteps = 2;
          }
          break;
        case 11:
          for (int i = 0; i < 3; i++){
            players[i].resources[0] = 500;
            players[i].resources[1] = 500;
            players[i].resources[2] = 500;
          }
          break;
        }
      }

      if (isKeyPressed(131072)){		
        changeState((byte) 8);
      }
      break;	
    case 2:
      if (isKeyPressed(327680) || isKeyPressed(32)){
        changeState((byte) 8);
      }
      break;	
    }
  }

  private void drawTestWindow(Graphics g) {
    switch (phase){
    case 0:
      // dialogText is overwritten on every frame of this phase, so earlier text does not carry
      // over.
      dialogText = "是否打开测试窗口？";
      g.setColor(0);
      g.fillRect(0,( (screenHeight - lineHeight() ) >> 1) - 3, screenWidth, lineHeight() + 6);
      drawText(g,dialogText, (screenWidth - stringWidth(dialogText) >> 1) , (screenHeight - lineHeight()) >> 1);

      drawConfirmKey(g);
      drawBackKey(g);
      break;
    case 1:
      g.setClip(5, 5, screenWidth - 10, screenHeight - 10);
      // A black line on every second row, clipped 5 px inside the screen edges, darkens the area
      // behind the list.
      for (int i = 0; i < screenHeight/2; i++){
        g.setColor(0);
        g.drawLine(0, i*2, screenWidth, i*2);
      }
      dialogText = "按右软键返回";
      drawText(g,dialogText, (screenWidth - stringWidth(dialogText) >> 1) , screenHeight - lineHeight() - 22);

      for(int i = 0; i < testItemNames.length; i++){
        // Negative states draw in colorDisabled, 0 in colorNeutral and anything higher in
        // colorEnabled.
        int color = testItemStates[i] < 0 ? colorDisabled : testItemStates[i] == 0 ? colorNeutral : colorEnabled;
        drawText(g,testItemNames[i], 40, 15 + i * lineHeight(), 20, color, 16777215);

        if (i == testItemIndex){
          cursorSprite.setFrame(0, actionPending ? 1 : 0);
          cursorSprite.draw(g, 20, 20 + i * lineHeight() );	
        }
      }
      drawConfirmKey(g);
      drawBackKey(g);
      if (actionPending){
        if (RandomUtil.ticksElapsed(5)){
          actionPending = false;
        }
      }	
      break;
    }
  }

  private void initTargets() {
    RandomUtil.reseed();
    phase = 0;
    cardTarget = 0;
    targetCount = 0;
    // One flag per player index; the loop below indexes it by players' positions.
    canTarget = new boolean[]{
      true, true, true
    };

    for (int i = players.length - 1; i >= 0; i--){
      // A card whose cost entry is 0 can't target the current player. Entries 10 or 1 can't target
      // a player whose status is 3, 4 or 5.
      boolean excluded = (handCards[selectedCard] == 0) ? (i == currentPlayer) : ((handCards[selectedCard] == 10 || handCards[selectedCard] == 1) && (players[i].status == 3 || players[i].status == 4 || players[i].status == 5));
      if (excluded){
        canTarget[i] = false;
      }

      if (players[i].status == 1 || players[i].status == 2 || players[i].bankrupt){
        canTarget[i] = false;
      }

      if (canTarget[i]){
        targetCount++;
      }
    }
    // Selects the lowest usable index. If no target is usable, cardTarget stays 0 and
    // moveTargetCursor does nothing.
    if (targetCount > 0){
      for (int i = 0; i < players.length; i++){
        if (canTarget[i]){
          cardTarget = (byte)i;
          break;
        }
      }
    }
    resetPanel();
  }

  /**
   * The targetCount guard stops the recursion below from looping forever. initTargets counts usable
   * targets into targetCount, so once it is positive at least one canTarget entry is true.
   */
  private void moveTargetCursor(int dir) {
    if (targetCount <= 0) {
      return;
    }

    cardTarget = (byte)MathUtil.cycle(cardTarget, dir, this.canTarget.length);
    if (!this.canTarget[cardTarget])
      moveTargetCursor(dir);
  }

	private void validateCardUse() {
		// Sorts the selected card. Cards 0, 1, 10 and 11 need a target (state 2). The others
		// announce the card (state 4), go to dice choice (state 8) or show why they cannot be used
		// (state 9). An unknown card id leaves the state unchanged.
		switch (handCards[selectedCard]) {
		case 0:
		case 1:
		case 10:
		case 11:
			setUseCardState((byte) 2);
			break;
		case 2:
			// Sized for three players and indexed by player number, so players.length above three
			// overruns it. The user is never a target of this card.
			canTarget = new boolean[] { true, true, true };
			canTarget[currentPlayer] = false;
			targetCount = 0;
			for (int i = 0; i < players.length; i++) {
				// Players in status 5, 1 or 2, or eliminated, cannot be targeted.
				if (i != currentPlayer && (players[i].status == 5 || players[i].status == 1
						|| players[i].status == 2 || players[i].bankrupt)) {
					canTarget[i] = false;
				}
				if (canTarget[i]) {
					targetCount++;
				}
			}
			if (targetCount > 0) {
				messageText = getTypeName(currentPlayer) + "使用了" + cardNames[handCards[selectedCard]];
				setUseCardState((byte) 4);
			} else {
				messageText = "没人想睡觉！";
				setUseCardState((byte) 9);
			}
			break;
		case 3:
			if (findNearestGod(players[currentPlayer]) >= 0) {
				messageText = getTypeName(currentPlayer) + "使用了" + cardNames[handCards[selectedCard]];
				setUseCardState((byte) 4);
			} else {
				messageText = "当前没有神仙可请！";
				setUseCardState((byte) 9);
			}
			break;
		case 4:
			if (isGodAssigned(players[currentPlayer])) {
				messageText = getTypeName(currentPlayer) + "使用了" + cardNames[handCards[selectedCard]];
				setUseCardState((byte) 4);
			} else {
				messageText = "当前没有神仙附体！";
				setUseCardState((byte) 9);
			}
			break;
		case 5: // 摧毁卡片
			// The tile owner becomes the target whose reaction is shown after the destruction.
			cardTarget = currentLand.ownerIndex;
			// Only tiles of tier 1 to 5 that have a building (level 0 or more) can be destroyed. Any
			// other tile, or one at level -1, rejects the card.
			if (currentLand.tier != 1 && currentLand.tier != 2 && currentLand.tier != 3
					&& currentLand.tier != 4 && currentLand.tier != 5 || currentLand.level <= -1) {
				messageText = "当前地块不能被摧毁！";
				setUseCardState((byte) 9);
			} else {
				messageText = getTypeName(currentPlayer) + "使用了" + cardNames[handCards[selectedCard]];
				setUseCardState((byte) 4);
			}
			break;
		case 6:
		case 7:
		case 8:
		case 13:
			if (canPlaceItem(players[currentPlayer])) {
				messageText = getTypeName(currentPlayer) + "使用了" + cardNames[handCards[selectedCard]];
				setUseCardState((byte) 4);
			} else {
				messageText = "后面有东西！";
				setUseCardState((byte) 9);
			}
			break;
		case 9:
			// Statuses 3 and 4 block this card; cards 10 and 1 set them.
			if (players[currentPlayer].status == 3) {
				messageText = "被使用了停留卡，当前卡片不可用";
				setUseCardState((byte) 9);
			} else if (players[currentPlayer].status == 4) {
				messageText = "被使用了乌龟卡，当前卡片不可用";
				setUseCardState((byte) 9);
			} else {
				messageText = getTypeName(currentPlayer) + "使用了" + cardNames[handCards[selectedCard]];
				setUseCardState((byte) 8);
			}
			break;
		case 12:
			messageText = getTypeName(currentPlayer) + "使用了" + cardNames[handCards[selectedCard]];
			setUseCardState((byte) 4);
			break;
		default:
			return;
		}
	}

	private void setUseCardState(byte state) {
		// Every state change restarts its phase at 0 and resets the panel, so each state begins
		// from its first step.
		this.phase = 0;
		resetPanel();
		switch (state) {
		case 1:
			selectedCard = 0;
			players[currentPlayer].setPose((byte) 0);
			break;
		case 2:
			initTargets();
			break;
		case 5:
			resetSlide();
			playCardDialogue();
			break;
		case 7:
			resetSlide();
			if (cardTarget >= 0) {
				setCurrentNpcIndex(cardTarget);
				players[cardTarget].setPose((byte) 3);
			}
			pickReaction();
			break;
		case 8: // 选择骰子点数
			players[currentPlayer].dice1 = 1;
			setPanelBand(100);
			break;
		case 9:
			resetSlide();
			break;
		default:
			break;
		}

		// Stored only after the switch, so the per-state setup above still sees the previous state
		// in useCardState.
		useCardState = state;
		System.out.println("changeUseCardState = " + state);
	}

	private void applyCardEffect() {
		// Called every frame while in state 6. Cards 0 and 11 stay here until the camera arrives;
		// the rest finish on the first call.
		System.out.println(" 使用卡片: " + cardNames[handCards[selectedCard]]);
		switch (handCards[selectedCard]) {
		case 0:
			raiseSlide();
			// The fine is taken only on the frame the camera reaches the target, so it is charged
			// once. A target with 1500 pays 150, and one with under 10 pays nothing.
			if (camera.reached(players[cardTarget].posX, players[cardTarget].posY)) {
				players[cardTarget].payMoney(players[cardTarget].money / 10);
				removeCard();
				setUseCardState((byte) 7);
			}
			return;
		case 1:
			if (cardTarget == currentPlayer) {
				players[cardTarget].byOpponent = false;
				players[cardTarget].setPose((byte) 1);
			} else {
				players[cardTarget].byOpponent = true;
				players[cardTarget].setPose((byte) 3);
			}
			// Card 1 sets status 4 for three turns. Card 10 below sets status 3 for one turn.
			players[cardTarget].status = 4;
			players[cardTarget].statusTurns = 3;

			removeCard();
			changeState((byte) 0);
			break;
		case 2:
			canTarget = new boolean[] { true, true, true };
			canTarget[currentPlayer] = false;
			for (int i = 0; i < players.length; i++) {
				if (i != currentPlayer) {
					// Others already in status 5, 1 or 2 keep their status and its remaining
					// turns.
					if (players[i].status != 5 && players[i].status != 1 && players[i].status != 2) {
						players[i].status = 5;
						players[i].statusTurns = 3;
					} else {
						canTarget[i] = false;
					}
				}
			}
			removeCard();
			changeState((byte) 0);
			break;
		case 3:
			claimNearestGod(players[currentPlayer]);
			removeCard();
			players[currentPlayer].setPose((byte) 1);
			setUseCardState((byte) 3);
			return;
		case 4:
			clearGod(players[currentPlayer]);
			removeCard();
			players[currentPlayer].setPose((byte) 1);
			setUseCardState((byte) 3);
			return;
		case 5: // 摧毁卡片
			raiseSlide();
			removeCard();
			setUseCardState((byte) 3);
			return;
		case 6:
			placeItem(5);
			removeCard();
			changeState((byte) 0);
			break;
		case 7:
			placeItem(2);
			removeCard();
			changeState((byte) 0);
			break;
		case 8:
			placeItem(1);
			removeCard();
			changeState((byte) 0);
			break;
		case 9:
			raiseSlide();
			players[currentPlayer].setPose((byte) 1);
			removeCard();
			changeState((byte) 1);
			break;
		case 10:
			if (cardTarget == currentPlayer) {
				players[cardTarget].byOpponent = false;
				players[cardTarget].setPose((byte) 1);
			} else {
				players[cardTarget].byOpponent = true;
				players[cardTarget].setPose((byte) 3);
			}
			players[cardTarget].status = 3;
			players[cardTarget].statusTurns = 1;
			removeCard();
			changeState((byte) 0);
			break;
		case 11:
			raiseSlide();
			// Same wait as the fine card: the target turns round only once the camera has arrived.
			if (camera.reached(players[cardTarget].posX, players[cardTarget].posY)) {
				reverseDirection(players[cardTarget]);
				removeCard();
				if (cardTarget == currentPlayer) {
					changeState((byte) 8);
				} else {
					setUseCardState((byte) 7);
				}
			}
			return;
		case 12: // 均分资金
			int totalMoney = 0;
			int aliveCount = 0;
			for (int i = 0; i < players.length; i++) {
				if (!players[i].bankrupt) {
					totalMoney += players[i].money;
					aliveCount++;
				}
			}
			// Integer average of the money of players not eliminated, with the remainder dropped:
			// 1000, 2000 and 2500 give 5500 / 3 = 1833 each. At least one player must remain, or
			// the division by zero throws.
			int avgMoney = totalMoney / aliveCount;
			for (int i = 0; i < players.length; i++) {
				if (!players[i].bankrupt) {
					players[i].money = avgMoney;
				}
			}

			removeCard();
			changeState((byte) 0);
			break;
		case 13:
			placeItem(3);
			removeCard();
			changeState((byte) 0);
			break;
		default:
			return;
		}
	}

	private void beginCardUse() {
		currentLand = ActorManager.landAt(players[currentPlayer]);

		// Only the human player gets the card menu. The tile under the current player is fetched
		// for every player.
		if (currentPlayer == humanPlayer) {
			setUseCardState((byte) 1);
			raiseSlide();
			selectedCard = 0;
			cardCount = collectCards();
		}
		resetPanel();
	}

	private void handleUseCardInput() {
		switch (useCardState) {
		case 1:
			if (cardCount > 0) {
				switch (phase) {
				case 0:
					if (BaseScreen.isKeyPressed(16384) || BaseScreen.isKeyPressed(16)) {
						// Moves the card cursor within the cardCount collected cards.
						selectedCard = (byte) MathUtil.cycle(selectedCard, -1, cardCount);
					}
					if (BaseScreen.isKeyPressed(32768) || BaseScreen.isKeyPressed(64)) {
						selectedCard = (byte) MathUtil.cycle(selectedCard, 1, cardCount);
					}
					if (BaseScreen.isKeyPressed(327680) || BaseScreen.isKeyPressed(32)) {
						actionPending = true;
						phase = 1;
					}
					if (BaseScreen.isKeyPressed(131072)) {
						changeState((byte) 8);
						return;
					}
					return;
				default:
					return;
				}
			}
			return;
		case 2: // 选择卡片目标
			// Keeps target selection from running when nobody can be selected.
			if (targetCount <= 0) {
				messageText = "无法使用卡片";
				setUseCardState((byte) 9);
				return;
			}

			switch (phase) {
			case 0:
				if ((BaseScreen.isKeyPressed(16384) || BaseScreen.isKeyPressed(16)) && panelOpen) {
					moveTargetCursor(-1);
				}
				if ((BaseScreen.isKeyPressed(32768) || BaseScreen.isKeyPressed(64)) && panelOpen) {
					moveTargetCursor(1);
				}
				if ((BaseScreen.isKeyPressed(327680) || BaseScreen.isKeyPressed(32)) && panelOpen) {
					actionPending = true;
					phase = 1;
				}
				if (BaseScreen.isKeyPressed(131072)) {
					setUseCardState((byte) 1);
					break;
				}
				return;
			default:
				break;
			}
			return;
		case 3:
			return;
		case 4:
			switch (phase) {
			case 0:
				if (!BaseScreen.isKeyPressed(327680) && !BaseScreen.isKeyPressed(32)) {
					return;
				}
				phase = 1;
				break;
			default:
				break;
			}
			return;
		case 5:
			return;
		case 6:
			return;
		case 7:
			return;
		case 8:
			switch (phase) {
			case 0:
				if ((BaseScreen.isKeyPressed(16384) || BaseScreen.isKeyPressed(16)) && panelOpen) {
					// The die value is cycled within the range 1 to 7 as passed. The panel draws
					// six faces and marks the one at dice1 - 1.
					players[currentPlayer].dice1 = (byte) MathUtil.cycleInRange(players[currentPlayer].dice1, -1, 1, 7);
				}
				if ((BaseScreen.isKeyPressed(32768) || BaseScreen.isKeyPressed(64)) && panelOpen) {
					players[currentPlayer].dice1 = (byte) MathUtil.cycleInRange(players[currentPlayer].dice1, 1, 1, 7);
				}
				if ((BaseScreen.isKeyPressed(327680) || BaseScreen.isKeyPressed(32)) && panelOpen) {
					actionPending = true;
					phase = 1;
				}
				if (BaseScreen.isKeyPressed(131072)) {
					// Cancelling clears the chosen value back to 0 before returning to the card
					// list.
					players[currentPlayer].dice1 = 0;
					setUseCardState((byte) 1);
					return;
				}
				return;

			case 4:
				if ((BaseScreen.isKeyPressed(16384) || BaseScreen.isKeyPressed(16)) && panelOpen) {
					players[currentPlayer].dice2 = (byte) MathUtil.cycleInRange(players[currentPlayer].dice2, -1, 1, 7);
				}
				if ((BaseScreen.isKeyPressed(32768) || BaseScreen.isKeyPressed(64)) && panelOpen) {
					players[currentPlayer].dice2 = (byte) MathUtil.cycleInRange(players[currentPlayer].dice2, 1, 1, 7);
				}
				if ((BaseScreen.isKeyPressed(327680) || BaseScreen.isKeyPressed(32)) && panelOpen) {
					actionPending = true;
					phase = 5;
				}
				if (BaseScreen.isKeyPressed(131072)) {
					players[currentPlayer].dice1 = 0;
					players[currentPlayer].dice2 = 0;
					setUseCardState((byte) 1);
					break;
				}
				return;
			default:
				break;
			}
			return;
		case 9:
			// Confirming the message while it is shown breaks out to the return to the card list
			// below.
			if (hudShown && (BaseScreen.isKeyPressed(327680) || BaseScreen.isKeyPressed(32))) {
				break;
			}
			return;
		default:
			return;
		}
		// Reached only by breaking out of the switch above; returns to the card list.
		setUseCardState((byte) 1);
	}

	private void drawUseCardState(Graphics g) {
		switch (useCardState) {
		case 1:
			if (cardCount == 0) {
				messageText = "没有卡片可以使用！";
				players[currentPlayer].setPose((byte) 3);
				drawMessageBox(g, messageText, 0);
				// With no cards, the message stays up for 25 frames before
				// leaving.
				if (RandomUtil.ticksElapsed(25)) {
					changeState((byte) 0);
				}
				return;
			}
			drawCardPhase(g);
			return;
		case 2:
			drawCardTarget(g);
			return;
		case 3:
			if (soundOn) {
				switch (handCards[selectedCard]) {
				case 5: // 播放摧毁动画
					// The destroy animation plays only with sound on; without it the tile is
					// destroyed at once. Either way the tile is destroyed before state 7.
					if (updateStage(g, 1, BaseScreen.screenWidth >> 1, BaseScreen.screenHeight >> 1)) {
						currentLand.demolish();
						setUseCardState((byte) 7);
					}
					return;
				default:
					setUseCardState((byte) 7);
					return;
				}
			}
			if (handCards[selectedCard] == 5) {
				currentLand.demolish();
			}
			setUseCardState((byte) 7);
			return;
		case 4:
			switch (phase) {
			case 0:
				drawMessageBox(g, messageText, 0);
				return;
			case 1:
				if (closePanel(g)) {
					if (handCards[selectedCard] != 1 && handCards[selectedCard] != 10 || cardTarget != currentPlayer) {
						setUseCardState((byte) 5);
						break;
					}
					setUseCardState((byte) 6);
					return;
				}
				return;
			default:
				break;
			}
			return;
		case 5:
			if (hudShown) {
				drawCenteredText(g, messageText);
				if (RandomUtil.ticksElapsed(25)) {
					setUseCardState((byte) 6);
					return;
				}
			}
			return;
		case 6:
			applyCardEffect();
			return;
		case 7:
			// Only cards 0, 5 and 11 show the target's reaction; the rest end the card use at
			// once.
			switch (handCards[selectedCard]) {
			case 0:
			case 5:
			case 11:
				if (hudShown) {
					drawCenteredText(g, messageText);
					if (RandomUtil.ticksElapsed(25)) {
						changeState((byte) 8);
						return;
					}
				}
				return;
			default:
				changeState((byte) 8);
				return;
			}
		case 8:
			switch (phase) {
			case 0:
			case 1:
				if (openPanel(g)) {
					drawLeftPanel(g);
					drawRightPanel(g);
					for (int i = 0; i < 6; i++) {
						diceSprites[0].setFrame(0, i);
						// Faces sit 37 px apart from x = 37, so face 3 (i = 2) is at x = 111. The
						// marker is drawn 37 px below it.
						diceSprites[0].draw(g, 37 + 37 * i, panelY + 10 + BaseScreen.lineHeight() + 3);
						if (players[currentPlayer].dice1 - 1 == i) {
							cursorSprite.setFrame(0, actionPending ? 1 : 0);
							cursorSprite.draw(g, 37 + 37 * i, panelY + 10 + BaseScreen.lineHeight() + 3 + 37);
						}
					}
					// After confirming, the move to the next phase waits five frames
					// instead of happening at once.
					if (actionPending && phase == 1 && RandomUtil.ticksElapsed(5)) {
						actionPending = false;
						phase = 2;
					}
					if (players[currentPlayer].doubleDice) {
						BaseScreen.drawText(g, "请选择骰子一点数：", 30, panelY + 10);
						return;
					}
					return;
				}
				return;
			case 2:
				if (closePanel(g)) {
					// With two dice the second choice starts at 1 and continues in phase 4. With
					// one die it is set to 0 and the choice ends in phase 3, which announces the
					// card.
					if (players[currentPlayer].doubleDice) {
						players[currentPlayer].dice2 = 1;
						phase = 4;
						return;
					}
					players[currentPlayer].dice2 = 0;
					phase = 3;
					return;
				}
				return;
			case 3:
				setUseCardState((byte) 4);
				return;
			case 4:
			case 5:
				if (openPanel(g)) {
					drawLeftPanel(g);
					drawRightPanel(g);
					for (int i = 0; i < 6; i++) {
						diceSprites[0].setFrame(0, i);
						diceSprites[0].draw(g, 37 + 37 * i, panelY + 10 + BaseScreen.lineHeight() + 3);
						if (players[currentPlayer].dice2 - 1 == i) {
							cursorSprite.setFrame(0, actionPending ? 1 : 0);
							cursorSprite.draw(g, 37 + 37 * i, panelY + 10 + BaseScreen.lineHeight() + 3 + 37);
						}
					}
					if (actionPending && phase == 5 && RandomUtil.ticksElapsed(5)) {
						actionPending = false;
						phase = 6;
					}
					if (players[currentPlayer].doubleDice) {
						BaseScreen.drawText(g, "请选择骰子二点数：", 30, panelY + 10);
						return;
					}
					return;
				}
				return;
			case 6:
				if (closePanel(g)) {
					phase = 3;
					break;
				}
				return;
			default:
				break;
			}
			return;
		case 9:
			if (hudShown) {
				drawMessageBox(g, messageText, 0);
				return;
			}
			return;
		case 10:
			switch (phase) {
			case 0:
				if (!hudShown) {
					resetSlide();
					return;
				}
				if (handCards[selectedCard] == 5 && soundOn) {
					if (updateStage(g, 1, BaseScreen.screenWidth >> 1, BaseScreen.screenHeight >> 1)) {
						useCard();
						phase = 1;
						return;
					}
					return;
				}
				useCard();
				phase = 1;
				return;
			case 1:
				drawMessageBox(g, messageText, 0);
				if (panelOpen && RandomUtil.ticksElapsed(25)) {
					mayUseCard = false;
					phase = 2;
					return;
				}
				return;
			case 2:
				if (closePanel(g)) {
					// Cards 1 and 10 used on oneself end here without dialogue. Everything else
					// plays the card dialogue.
					if (handCards[selectedCard] != 10 && handCards[selectedCard] != 1 || cardTarget != currentPlayer) {
						phase = 3;
						playCardDialogue();
						return;
					}
					changeState((byte) 0);
					return;
				}
				return;
			case 3:
				drawCenteredText(g, messageText);
				if (RandomUtil.ticksElapsed(25)) {
					switch (handCards[selectedCard]) {
					case 0:
					case 5:
						phase = 4;
						return;
					case 11:
						// Used on oneself, card 11 turns the user round at once, with no camera move.
						if (cardTarget == currentPlayer) {
							reverseDirection(players[cardTarget]);
							changeState((byte) 0);
							return;
						}
						phase = 4;
						return;
					default:
						changeState((byte) 0);
						return;
					}
				}
				return;
			case 4:
				raiseSlide();
				if (camera.reached(players[cardTarget].posX, players[cardTarget].posY)) {
					switch (handCards[selectedCard]) {
					case 11:
						reverseDirection(players[cardTarget]);
						break;
					default:
						break;
					}
					pickReaction();
					resetSlide();
					setCurrentNpcIndex(cardTarget);
					players[cardTarget].setPose((byte) 3);
					phase = 5;
					return;
				}
				return;
			case 5:
				if (hudShown) {
					drawCenteredText(g, messageText);
					if (RandomUtil.ticksElapsed(25)) {
						changeState((byte) 8);
						return;
					}
				}
				return;
			default:
				return;
			}
		default:
			return;
		}
	}

	private void drawCardPhase(Graphics g) {
		switch (phase) {
		case 0:
		case 1:
			if (openPanel(g)) {
				drawLeftPanel(g);
				drawRightPanel(g);
				drawItemRow(g);
				return;
			}
			break;
		case 2:
			if (closePanel(g)) {
				phase = 3;
				return;
			}
			break;
		case 3:
			validateCardUse();
			break;
		default:
			break;
		}
	}

	private void drawCardTarget(Graphics g) {
		if (targetCount <= 0) {
			return;
		}
		switch (phase) {
		case 0:
		case 1:
			if (openPanel(g)) {
				drawLeftPanel(g);
				drawRightPanel(g);
				for (int i = 0; i < players.length; i++) {
					ScreenP00_Menu.headSprite.setFrame(0, players[i].characterId - 1);
					// Portraits are 72 px apart from x = 30, so the third player (i = 2) is at x =
					// 174 and its marker at 194. The frame is characterId - 1, so character ids
					// start at 1.
					ScreenP00_Menu.headSprite.draw(g, 30 + i * 72, 134);
					if (!canTarget[i]) {
						// 不可选目标的遮罩
						ScreenP00_Menu.headSprite.setFrame(1, 0);
						ScreenP00_Menu.headSprite.draw(g, 30 + i * 72, 134);
					}
					if (i == cardTarget) {
						cursorSprite.setFrame(0, actionPending ? 1 : 0);
						cursorSprite.draw(g, 30 + i * 72 + 20, 164);
					}
				}
				g.setFont(BaseScreen.font);
				g.setColor(7144065);
				if (actionPending && RandomUtil.ticksElapsed(5)) {
					actionPending = false;
					phase = 2;
					return;
				}
			}
			break;
		case 2:
			if (closePanel(g)) {
				phase = 3;
				return;
			}
			break;
		case 3:
			if (currentPlayer == cardTarget) {
				messageText = getTypeName(currentPlayer) + "对自己使用" + cardNames[handCards[selectedCard]];
			} else {
				messageText = getTypeName(currentPlayer) + "对" + getTypeName(cardTarget) + "使用"
						+ cardNames[handCards[selectedCard]];
			}
			setUseCardState((byte) 4);
			break;
		default:
			break;
		}
	}

	private void resetOptions() {
		subState = 0;
		optionIndex = 0;
		raiseSlide();
	}

	private void updateSettings() {
		updateOptions();
	}

	private void paintSettings(Graphics g) {
		renderOptions(g);
	}

    /**
     * Each direction accepts either of two key codes and scrolls by 8 pixels per call. Several
     * directions can apply in one call, for diagonal movement.
     */
    private void pollDirectionKeys() {
        if (keyHeld(4096) || keyHeld(4)) {
            this.camera.scroll(0, -8);
        }
        if (keyHeld(8192) || keyHeld(256)) {
            this.camera.scroll(0, 8);
        }
        if (keyHeld(16384) || keyHeld(16)) {
            this.camera.scroll(-8, 0);
        }
        if (keyHeld(32768) || keyHeld(64)) {
            this.camera.scroll(8, 0);
        }
        // Confirm leaves map browsing by switching to state 8.
        if (isKeyPressed(327680) || isKeyPressed(32)) {
            changeState((byte) 8);
        }
    }

    private static void drawReturnHint(Graphics g2) {
        // Subtraction binds tighter than >>, so x is (screenWidth - textWidth) / 2. For example,
        // 176 and 96 give 40. The y position puts the text 2 pixels above the bottom edge.
        drawText(g2, "按确定键返回", screenWidth - stringWidth("按确定键返回") >> 1, screenHeight - lineHeight() - 2);
    }

    /**
     * The slide is reset for every noticeKind, but only kinds 0–2 pick the current player's line.
     */
    private void beginNotice() {
        resetSlide();
        switch (this.noticeKind) {
            case 0:
            case 1:
            case 2:
                selectNoticeMessage(players[currentPlayer]);
                return;
            default:
                return;
        }
    }

    private void drawNotice(Graphics g2) {
        // Nothing is drawn or advanced unless a message is visible.
        if (this.hudShown) {
            // noticeKind: 0 = deity effect, 1 = event with animation, 2 = plain message
            switch (this.noticeKind) {
                case 0:
                    switch (this.phase) {
                        case 0:
                            // With animations off, phase 1 is skipped and the message shows at
                            // once.
                            if (soundOn) {
                                this.phase = 1;
                                return;
                            } else {
                                this.phase = 3;
                                return;
                            }
                        case 1:
                            this.phase = 3;
                            return;
                        case 2:
                            if (closePanel(g2)) {
                                this.phase = 3;
                                return;
                            }
                            return;
                        case 3:
                            drawCenteredText(g2, this.messageText);
                            // The step advances only when RandomUtil.ticksElapsed(25) is true, so the
                            // message stays on screen for a varying number of calls.
                            if (RandomUtil.ticksElapsed(25)) {
                                if (players[currentPlayer].deity == 0) {
                                    // The amount is always a multiple of 100. The +100 offset
                                    // means a zero draw still yields 100.
                                    players[currentPlayer].gainedAmount = (randomInt(9) * 100) + 100;
                                    players[currentPlayer].addMoney(players[currentPlayer].gainedAmount);
                                    this.messageText = new StringBuffer().append("财神显灵，获得").append(players[currentPlayer].gainedAmount).toString();
                                    players[currentPlayer].setExpression((byte) 1);
                                    this.phase = 4;
                                    return;
                                } else if (players[currentPlayer].deity == 3) {
                                    players[currentPlayer].lostAmount = (randomInt(9) * 100) + 100;
                                    players[currentPlayer].payMoney(players[currentPlayer].lostAmount);
                                    this.messageText = new StringBuffer().append("穷神显灵，失去").append(players[currentPlayer].lostAmount).toString();
                                    players[currentPlayer].setExpression((byte) 3);
                                    this.phase = 4;
                                    return;
                                } else if (players[currentPlayer].deity == 4) {
                                    // With fewer than 4 cards, every card is lost. Otherwise
                                    // exactly 3 are cleared in slot order. For example, cards in
                                    // slots 0, 1, 3 and 4 lose slots 0, 1 and 3 and keep slot 4. A
                                    // slot value of -1 marks it empty.
                                    this.cardCount = collectCards();
                                    if (this.cardCount < 4) {
                                        this.messageText = "衰神显灵，失去所有卡片";
                                        for (int slot = 0; slot < 5; slot++) {
                                            if (players[currentPlayer].cards[slot] >= 0) {
                                                players[currentPlayer].cards[slot] = -1;
                                            }
                                        }
                                    } else {
                                        this.messageText = "衰神显灵，失去3张卡片";
                                        int removed = 0;
                                        for (int slot = 0; slot < 5; slot++) {
                                            if (players[currentPlayer].cards[slot] >= 0) {
                                                removed++;
                                                players[currentPlayer].cards[slot] = -1;
                                                if (removed >= 3) {
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    players[currentPlayer].setExpression((byte) 3);
                                    this.phase = 4;
                                    return;
                                } else if (checkItemPickup(players[currentPlayer])) {
                                    changeState((byte) 16);
                                    return;
                                } else if (ActorManager.cellTypeAt(players[currentPlayer]) == 7 && !this.bankVisited) {
                                    changeState((byte) 5);
                                    return;
                                } else {
                                    changeState((byte) 2);
                                    return;
                                }
                            } else {
                                return;
                            }
                        case 4:
                            if (openPanel(g2)) {
                                drawMessageBox(g2, this.messageText, 0);
                                // The message box stays up for 25 frames. Phase 5
                                // then closes the panel and routes the turn.
                                if (RandomUtil.ticksElapsed(25)) {
                                    this.phase = 5;
                                    return;
                                }
                                return;
                            }
                            return;
                        case 5:
                            if (closePanel(g2)) {
                                // Bankruptcy is tested before the item pickup because a bankrupt
                                // player must go to state 9 rather than to another event.
                                if (players[currentPlayer].bankrupt) {
                                    changeState((byte) 9);
                                    return;
                                } else if (checkItemPickup(players[currentPlayer])) {
                                    changeState((byte) 16);
                                    return;
                                } else if (ActorManager.cellTypeAt(players[currentPlayer]) == 7 && !this.bankVisited) {
                                    changeState((byte) 5);
                                    return;
                                } else {
                                    changeState((byte) 2);
                                    return;
                                }
                            } else {
                                return;
                            }
                        default:
                            return;
                    }
                case 1:
                    switch (this.phase) {
                        case 0:
                            if (soundOn) {
                                this.phase = 1;
                                return;
                            } else {
                                this.phase = 2;
                                return;
                            }
                        case 1:
                            // Only events 0, 1 and 5 have an animation, each mapped to its own
                            // stage id. Any other event goes straight to phase 2.
                            switch (players[currentPlayer].itemType) {
                                case 0:
                                    if (updateStage(g2, 4, screenWidth >> 1, screenHeight >> 1)) {
                                        System.out.println("动画播放完毕");
                                        this.phase = 2;
                                        return;
                                    }
                                    return;
                                case 1:
                                    if (updateStage(g2, 0, screenWidth >> 1, screenHeight >> 1)) {
                                        System.out.println("动画播放完毕");
                                        this.phase = 2;
                                        return;
                                    }
                                    return;
                                case 5:
                                    if (updateStage(g2, 3, screenWidth >> 1, screenHeight >> 1)) {
                                        System.out.println("动画播放完毕");
                                        this.phase = 2;
                                        return;
                                    }
                                    return;
                                default:
                                    System.out.println("不播放动画");
                                    this.phase = 2;
                                    return;
                            }
                        case 2:
                            // A roadblock ends the walk (no steps left) and clears the flag, and
                            // applies no action for itemType.
                            if (players[currentPlayer].blocked) {
                                players[currentPlayer].stepsLeft = 0;
                                players[currentPlayer].setExpression((byte) 3);
                                players[currentPlayer].blocked = false;
                            } else {
                                switch (players[currentPlayer].itemType) {
                                    case 0:
                                        sendToHospital(players[currentPlayer], (byte) 5);
                                        players[currentPlayer].setExpression((byte) 2);
                                        break;
                                    case 1:
                                        sendToHospital(players[currentPlayer], (byte) 5);
                                        players[currentPlayer].setExpression((byte) 2);
                                        break;
                                    case 2:
                                        players[currentPlayer].setExpression((byte) 3);
                                        break;
                                    case 5:
                                        sendToHospital(players[currentPlayer], (byte) 5);
                                        players[currentPlayer].setExpression((byte) 2);
                                        break;
                                }
                            }
                            this.phase = 3;
                            return;
                        case 3:
                            drawCenteredText(g2, this.messageText);
                            // Events 0, 1 and 5 consume itemType and end the action here.
                            // Event 2 and any other value fall through to the same tile routing
                            // that noticeKind 2 uses.
                            if (RandomUtil.ticksElapsed(25)) {
                                if (!players[currentPlayer].blocked) {
                                    switch (players[currentPlayer].itemType) {
                                        case 0:
                                        case 1:
                                        case 5:
                                            players[currentPlayer].itemType = -1;
                                            finishTurn();
                                            return;
                                        case 2:
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                if (ActorManager.cellTypeAt(players[currentPlayer]) == 7 && !this.bankVisited) {
                                    changeState((byte) 5);
                                    return;
                                } else {
                                    changeState((byte) 2);
                                    return;
                                }
                            } else {
                                return;
                            }
                        default:
                            return;
                    }
                case 2:
                    drawCenteredText(g2, this.messageText);
                    if (RandomUtil.ticksElapsed(25)) {
                        if (ActorManager.cellTypeAt(players[currentPlayer]) == 7 && !this.bankVisited) {
                            changeState((byte) 5);
                            return;
                        } else {
                            changeState((byte) 2);
                            return;
                        }
                    } else {
                        return;
                    }
                default:
                    return;
            }
        }
    }

    private void handlePurchaseInput() {
        switch (this.phase) {
            case 0:
                if (currentPlayer == this.humanPlayer) {
                    if (isKeyPressed(327680) || isKeyPressed(32)) {
                        // If money is below buildCost, the purchase is refused here and phase 1 is
                        // never reached.
                        if (players[currentPlayer].money < buildCost) {
                            applyActionResult((byte) 4);
                            return;
                        }
                        this.phase = 1;
                    }
                    // This key skips the purchase and goes to the closing phase. It is tested even
                    // in a call where confirm has just set phase 1.
                    if (isKeyPressed(131072)) {
                        this.phase = 3;
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }

    private void drawPurchaseMenu(Graphics g2) {
        switch (this.phase) {
            case 0:
                if (currentPlayer == this.humanPlayer) {
                    if (openPanel(g2)) {
                        drawLeftPanel(g2);
                        drawRightPanel(g2);
                        drawMessage(g2, new StringBuffer().append("购买地块,花费 ").append(buildCost).toString(), 2);
                        return;
                    }
                    return;
                }
                // Computer players skip the confirmation panel and go straight to the purchase in
                // phase 1.
                this.phase = 1;
                return;
            case 1:
                // Deity effects are checked before the local-player branch, so they override a
                // normal purchase for human and computer players alike. The level < 2 guard
                // stops an upgrade past level 2.
                if (players[currentPlayer].deity == 2 && currentLand.level < 2) {
                    if (openPanel(g2)) {
                        drawMessage(g2, "福神显灵,加", 0);
                        drawMessage(g2, "盖一层房屋", 1);
                        players[currentPlayer].setExpression((byte) 1);
                        if (RandomUtil.ticksElapsed(25)) {
                            setFortuneSpeech(players[currentPlayer]);
                            // This deity grants the land and one house level without deducting
                            // buildCost.
                            players[currentPlayer].buyLand(currentLand, currentPlayer);
                            currentLand.upgradeHouse();
                            this.phase = 2;
                            return;
                        }
                        return;
                    }
                    return;
                } else if (players[currentPlayer].deity == 4) {
                    if (openPanel(g2)) {
                        drawMessage(g2, "衰神显灵", 0);
                        drawMessage(g2, "投资失败 ", 1);
                        players[currentPlayer].setExpression((byte) 2);
                        if (RandomUtil.ticksElapsed(25)) {
                            setFortuneSpeech(players[currentPlayer]);
                            // This deity charges buildCost but never calls buyLand, so the money
                            // is spent and the tile stays unowned.
                            players[currentPlayer].money -= buildCost;
                            this.phase = 2;
                            return;
                        }
                        return;
                    }
                    return;
                } else if (players[currentPlayer].deity == 5 && currentLand.level < 2) {
                    if (openPanel(g2)) {
                        drawMessage(g2, "天使显灵", 0);
                        drawMessage(g2, "加盖一层房屋", 1);
                        players[currentPlayer].setExpression((byte) 1);
                        if (RandomUtil.ticksElapsed(25)) {
                            setFortuneSpeech(players[currentPlayer]);
                            players[currentPlayer].money -= buildCost;
                            players[currentPlayer].buyLand(currentLand, currentPlayer);
                            currentLand.upgradeHouse();
                            this.phase = 2;
                            return;
                        }
                        return;
                    }
                    return;
                } else if (players[currentPlayer].deity == 1 && currentLand.level > -1) {
                    if (openPanel(g2)) {
                        drawMessage(g2, "恶魔附身", 0);
                        drawMessage(g2, "拆除房屋", 1);
                        players[currentPlayer].setExpression((byte) 2);
                        if (RandomUtil.ticksElapsed(25)) {
                            // Land type 5 is removed through its linked building. Every other type
                            // loses one house level. The level > -1 guard means there is a
                            // house to remove.
                            if (currentLand.kind == 5) {
                                ActorManager.removeCastle(currentLand.castleIndex);
                            } else {
                                currentLand.demolish();
                            }
                            setFortuneSpeech(players[currentPlayer]);
                            this.phase = 2;
                            return;
                        }
                        return;
                    }
                    return;
                } else if (currentPlayer == this.humanPlayer) {
                    players[currentPlayer].money -= buildCost;
                    players[currentPlayer].buyLand(currentLand, currentPlayer);
                    players[currentPlayer].setExpression((byte) 1);
                    this.phase = 3;
                    return;
                } else if (openPanel(g2)) {
                    drawLeftPanel(g2);
                    drawMessage(g2, new StringBuffer().append(Player.characterNames[players[currentPlayer].characterId]).append("购买地块").toString(), 0);
                    drawMessage(g2, new StringBuffer().append("花费：").append(buildCost).toString(), 1);
                    if (RandomUtil.ticksElapsed(25)) {
                        players[currentPlayer].buyLand(currentLand, currentPlayer);
                        players[currentPlayer].money -= buildCost;
                        this.phase = 3;
                        return;
                    }
                    return;
                } else {
                    return;
                }
            case 2:
                if (closePanel(g2)) {
                    drawCenteredText(g2, this.messageText);
                    if (RandomUtil.ticksElapsed(25)) {
                        finishTurn();
                        return;
                    }
                    return;
                }
                return;
            case 3:
                if (closePanel(g2)) {
                    finishTurn();
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * The kind split here must match drawLandAction, so the update and draw paths always
     * handle the same kind of land.
     */
    private void dispatchLandAction() {
        if (currentLand.kind == 6) {
            handleUpgrade();
        } else if (currentLand.kind == 1 || currentLand.kind == 2 || currentLand.kind == 3) {
            updateResourceLand();
        } else {
            updateBuild();
        }
    }

    /**
     * Keep these branches in step with dispatchLandAction: type 6, then types 1–3, then everything
     * else.
     */
    private void drawLandAction(Graphics g2) {
        if (currentLand.kind == 6) {
            drawUpgradePanel(g2);
        } else if (currentLand.kind == 1 || currentLand.kind == 2 || currentLand.kind == 3) {
            drawResourceLand(g2);
        } else {
            renderBuild(g2);
        }
    }

    private void drawTollPayment(Graphics g2) {
        switch (this.phase) {
            case 0:
                if (openPanel(g2)) {
                    drawLeftPanel(g2);
                    drawMessage(g2, new StringBuffer().append(getTypeName(currentPlayer)).append(":").append(" 付给").toString(), 0);
                    drawMessage(g2, new StringBuffer().append(getTypeName(currentLand.ownerIndex)).append("过路费：").append(tollDue).toString(), 1);
                    if (RandomUtil.ticksElapsed(25)) {
                        // the owner is in hospital, in jail or asleep
                        switch (players[currentLand.ownerIndex].status) {
                            case 1:
                            case 2:
                            case 5:
                                this.phase = 6;
                                return;
                            default:
                                this.phase = 1;
                                return;
                        }
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            case 1:
                if (players[currentPlayer].deity == 0) {
                    openPanel(g2);
                    drawMessage(g2, "财神显灵", 0);
                    drawMessage(g2, "免付过路费", 1);
                    players[currentPlayer].setExpression((byte) 1);
                    players[currentLand.ownerIndex].setExpression((byte) 3);
                    if (RandomUtil.ticksElapsed(25)) {
                        this.phase = 4;
                        // Phase 4 reads landOwner, so it must be set before that phase runs.
                        this.landOwner = currentLand.ownerIndex;
                        setDialogue(players[currentPlayer], players[currentLand.ownerIndex]);
                        return;
                    }
                    return;
                } else if (players[currentPlayer].deity == 3) {
                    openPanel(g2);
                    drawMessage(g2, "穷神显灵", 0);
                    drawMessage(g2, "租金双倍", 1);
                    players[currentPlayer].setExpression((byte) 3);
                    players[currentLand.ownerIndex].setExpression((byte) 1);
                    if (RandomUtil.ticksElapsed(25)) {
                        // The doubling sits inside the ticksElapsed branch, and that branch always
                        // leaves phase 1 in the same call. So tollDue is doubled exactly once,
                        // however many calls the panel stays up.
                        tollDue *= 2;
                        if (players[currentPlayer].money >= tollDue) {
                            players[currentPlayer].money -= tollDue;
                            players[currentLand.ownerIndex].money += tollDue;
                        } else {
                            tollDue -= players[currentPlayer].money;
                            players[currentPlayer].money = 0;
                            // When money falls short, tollDue is overwritten with the part money did
                            // not cover and that remainder is taken from deposit. For example, a
                            // toll of 500 against money of 200 leaves tollDue at 300 and cuts deposit
                            // by 300. A deposit that reaches zero or below are clamped to 0 and the
                            // player goes bankrupt.
                            players[currentPlayer].deposit -= tollDue;
                            if (players[currentPlayer].deposit <= 0) {
                                players[currentPlayer].deposit = 0;
                                players[currentLand.ownerIndex].money += tollDue;
                                players[currentPlayer].bankrupt = true;
                                changeState((byte) 9);
                                return;
                            }
                        }
                        this.phase = 4;
                        this.landOwner = currentLand.ownerIndex;
                        setDialogue(players[currentPlayer], players[currentLand.ownerIndex]);
                        return;
                    }
                    return;
                } else {
                    openPanel(g2);
                    drawLeftPanel(g2);
                    drawMessage(g2, new StringBuffer().append(getTypeName(currentPlayer)).append(":").append(" 付给").toString(), 0);
                    drawMessage(g2, new StringBuffer().append(getTypeName(currentLand.ownerIndex)).append("过路费：").append(tollDue).toString(), 1);
                    if (players[currentPlayer].money >= tollDue) {
                        players[currentPlayer].money -= tollDue;
                        players[currentLand.ownerIndex].money += tollDue;
                    } else {
                        tollDue -= players[currentPlayer].money;
                        players[currentPlayer].money = 0;
                        // Same shortfall rule as the doubled toll: money is emptied first, then
                        // deposit pays the remainder now held in tollDue. Phases 2 and 3 read tollDue
                        // after this, so they see the reduced figure.
                        players[currentPlayer].deposit -= tollDue;
                        if (players[currentPlayer].deposit <= 0) {
                            players[currentPlayer].deposit = 0;
                            players[currentLand.ownerIndex].money += tollDue;
                            players[currentPlayer].bankrupt = true;
                            changeState((byte) 9);
                            return;
                        }
                    }
                    this.phase = 2;
                    return;
                }
            case 2:
                if (players[currentPlayer].deity == 5 && currentLand.level < 2) {
                    openPanel(g2);
                    drawMessage(g2, "天使附身", 0);
                    drawMessage(g2, "升级房屋", 1);
                    players[currentPlayer].setExpression((byte) 2);
                    players[currentLand.ownerIndex].setExpression((byte) 1);
                    if (RandomUtil.ticksElapsed(25)) {
                        currentLand.upgradeHouse();
                        this.phase = 4;
                        this.landOwner = currentLand.ownerIndex;
                        setDialogue(players[currentPlayer], players[currentLand.ownerIndex]);
                        return;
                    }
                    return;
                } else if (players[currentPlayer].deity == 1 && currentLand.level > -1 && currentLand.kind != 6) {
                    openPanel(g2);
                    drawMessage(g2, "恶魔附身", 0);
                    drawMessage(g2, "拆除房屋", 1);
                    players[currentPlayer].setExpression((byte) 1);
                    players[currentLand.ownerIndex].setExpression((byte) 2);
                    if (RandomUtil.ticksElapsed(25)) {
                        currentLand.demolish();
                        this.phase = 4;
                        this.landOwner = currentLand.ownerIndex;
                        setDialogue(players[currentPlayer], players[currentLand.ownerIndex]);
                        return;
                    }
                    return;
                } else if (players[currentPlayer].deity == 6 && currentLand.kind != 6) {
                    openPanel(g2);
                    drawMessage(g2, "土地神附身", 0);
                    drawMessage(g2, "强行占有房屋", 1);
                    players[currentPlayer].setExpression((byte) 1);
                    players[currentLand.ownerIndex].setExpression((byte) 2);
                    if (RandomUtil.ticksElapsed(25)) {
                        // Set the owner's line first, record the payee next, and only then reassign the owner.
                        // setDialogue and landOwner must both see the old owner, because phase
                        // 4 uses landOwner to show the player who lost the tile.
                        setDialogue(players[currentPlayer], players[currentLand.ownerIndex]);
                        this.landOwner = currentLand.ownerIndex;
                        currentLand.ownerIndex = currentPlayer;
                        currentLand.tier = players[currentPlayer].characterId;
                        this.phase = 4;
                        return;
                    }
                    return;
                } else {
                    openPanel(g2);
                    drawLeftPanel(g2);
                    drawMessage(g2, new StringBuffer().append(getTypeName(currentPlayer)).append(":").append(" 付给").toString(), 0);
                    drawMessage(g2, new StringBuffer().append(getTypeName(currentLand.ownerIndex)).append("过路费：").append(tollDue).toString(), 1);
                    this.phase = 3;
                    return;
                }
            case 3:
                if (closePanel(g2)) {
                    // When pickTollMessage finds a line, the slide resets and phase 7 shows it before
                    // ending. Otherwise the turn ends at once.
                    if (pickTollMessage(players[currentPlayer], tollDue)) {
                        resetSlide();
                        this.phase = 7;
                        return;
                    }
                    finishTurn();
                    return;
                }
                return;
            case 4:
                // raiseSlide sets slideState to 1, so the check passes at once: the HUD shows
                // the player at landOwner and phase 5 shows the message.
                if (closePanel(g2)) {
                    raiseSlide();
                    if (this.slideState == 1) {
                        this.phase = 5;
                        setCurrentNpcIndex(this.landOwner);
                        resetSlide();
                        return;
                    }
                    return;
                }
                return;
            case 5:
                if (this.hudShown) {
                    drawCenteredText(g2, this.messageText);
                    if (RandomUtil.ticksElapsed(25)) {
                        finishTurn();
                        return;
                    }
                    return;
                }
                return;
            case 6:
                if (openPanel(g2)) {
                    drawLeftPanel(g2);
                    switch (players[currentLand.ownerIndex].status) {
                        case 1:
                            drawMessage(g2, new StringBuffer().append(getTypeName(currentLand.ownerIndex)).append("住院中").toString(), 0);
                            drawMessage(g2, "免交过路费", 1);
                            break;
                        case 2:
                            drawMessage(g2, new StringBuffer().append(getTypeName(currentLand.ownerIndex)).append("在监狱里").toString(), 0);
                            drawMessage(g2, "免交过路费", 1);
                            break;
                        case 5:
                            drawMessage(g2, new StringBuffer().append(getTypeName(currentLand.ownerIndex)).append("在睡觉").toString(), 0);
                            drawMessage(g2, "免交过路费", 1);
                            break;
                    }
                    if (RandomUtil.ticksElapsed(25)) {
                        this.phase = 8;
                        return;
                    }
                    return;
                }
                return;
            case 7:
                if (this.hudShown) {
                    drawCenteredText(g2, this.messageText);
                    if (RandomUtil.ticksElapsed(25)) {
                        finishTurn();
                        return;
                    }
                    return;
                }
                return;
            case 8:
                // Reached only after a waived toll. Deity effects on the house still apply, but no
                // money moves. With no matching deity, the
                // turn ends.
                openPanel(g2);
                if (players[currentPlayer].deity == 5 && currentLand.level < 2) {
                    drawMessage(g2, "天使附身", 0);
                    drawMessage(g2, "升级房屋", 1);
                    players[currentPlayer].setExpression((byte) 2);
                    players[currentLand.ownerIndex].setExpression((byte) 1);
                    if (RandomUtil.ticksElapsed(25)) {
                        currentLand.upgradeHouse();
                        this.phase = 4;
                        this.landOwner = currentLand.ownerIndex;
                        setDialogue(players[currentPlayer], players[currentLand.ownerIndex]);
                        return;
                    }
                    return;
                } else if (players[currentPlayer].deity == 1 && currentLand.level > -1 && currentLand.kind != 6) {
                    drawMessage(g2, "恶魔附身", 0);
                    drawMessage(g2, "拆除房屋", 1);
                    players[currentPlayer].setExpression((byte) 1);
                    players[currentLand.ownerIndex].setExpression((byte) 2);
                    if (RandomUtil.ticksElapsed(25)) {
                        currentLand.demolish();
                        this.phase = 4;
                        this.landOwner = currentLand.ownerIndex;
                        setDialogue(players[currentPlayer], players[currentLand.ownerIndex]);
                        return;
                    }
                    return;
                } else if (players[currentPlayer].deity == 6 && currentLand.kind != 6) {
                    drawMessage(g2, "土地神附身", 0);
                    drawMessage(g2, "强行占有房屋", 1);
                    players[currentPlayer].setExpression((byte) 1);
                    players[currentLand.ownerIndex].setExpression((byte) 2);
                    if (RandomUtil.ticksElapsed(25)) {
                        // Same order as in phase 2: the owner's line is set and the payee is recorded
                        // before ownership moves to the current player.
                        setDialogue(players[currentPlayer], players[currentLand.ownerIndex]);
                        this.landOwner = currentLand.ownerIndex;
                        currentLand.ownerIndex = currentPlayer;
                        currentLand.tier = players[currentPlayer].characterId;
                        this.phase = 4;
                        return;
                    }
                    return;
                } else {
                    finishTurn();
                    return;
                }
            default:
                return;
        }
    }

    // Key masks: 16384/16 previous, 32768/64 next, 327680/32 confirm, 131072 cancel
    private void handleUpgrade() {
        if (currentPlayer == humanPlayer) {
            switch (phase) {
                case 0:
                    break;
                case 1:
                    if (!panelOpen) {
                        return;
                    }

                    // Movement is handled before confirm, so a move and a confirm in the same
                    // frame act on the new slot.
                    if (isKeyPressed(16384) || isKeyPressed(16)) {
                        upgradeIndex = MathUtil.cycle(upgradeIndex, -1, 3);
                    }
                    if (isKeyPressed(32768) || isKeyPressed(64)) {
                        upgradeIndex = MathUtil.cycle(upgradeIndex, 1, 3);
                    }

                    if (isKeyPressed(327680) || isKeyPressed(32)) {
                        // Only slots that are not upgraded yet
                        if (!players[currentPlayer].upgraded[upgradeIndex]) {

                            players[currentPlayer].refreshUpgrades();

                            phase = 2;
                        }
                    }
                    // Cancel goes to phase 4, where drawUpgradePanel waits for the panel to open and
                    // then ends the action.
                    if (isKeyPressed(131072)) {
                        phase = 4;
                    }
                    break;
                case 2:
                    if (!panelOpen) {
                        return;
                    }

                    // Confirm always returns to phase 1, and the upgrade happens only if
                    // canUpgrade allows it, so a refused upgrade just closes the dialog. Moving
                    // left or right also closes it and moves the cursor one slot.
                    if ((isKeyPressed(327680)) || (isKeyPressed(32))) {

                        if (players[currentPlayer].canUpgrade[upgradeIndex]) {

                            players[currentPlayer].upgrade(upgradeIndex);
                        }
                        phase = 1;
                    }
                    if ((isKeyPressed(131072))) {

                        phase = 1;
                    }
                    if ((isKeyPressed(16384)) || (isKeyPressed(16))) {

                        upgradeIndex = MathUtil.cycle(upgradeIndex, -1, 3);
                        phase = 1;
                    }
                    if ((isKeyPressed(32768)) || (isKeyPressed(64))) {

                        upgradeIndex = MathUtil.cycle(upgradeIndex, 1, 3);
                        phase = 1;
                    }
                    break;
            }
        }
    }

    private void drawUpgradePanel(Graphics graphics) {
        if (currentPlayer == humanPlayer) {
            switch (phase) {
                case 0:

                    // Phase 0 runs once per visit. It sets the panel band, puts the cursor on slot
                    // 0, and then the break falls through to draw the panels in the same frame.
                    setPanelBand(136);

                    upgradeIndex = 0;
                    phase = 1;

                    break;
                // Phase 1 only draws the common panels below; its input is handled by
                // handleUpgrade.
                case 1:
                    break;
                case 2:
                    openPanel(graphics);
                    if (!panelOpen) {
                        return;
                    }
                    drawLeftPanel(graphics);

                    drawRightPanel(graphics);

                    drawUpgradeIcons(graphics);

                    if (!players[currentPlayer].canUpgrade[upgradeIndex]) {
                        dialogText = "升级材料不够";
                    } else {
                        dialogText = "是否升级" + Player.upgradeNames[upgradeIndex];
                    }

                    // The dialog bar is drawn after drawUpgradeIcons, so it covers the slot hint at y
                    // 165. Its height of lineHeight() + 6 leaves 3 px above and below text drawn
                    // at 165.
                    graphics.setColor(0);
                    graphics.fillRect(0, 162, screenWidth, lineHeight() + 6);

                    // Subtraction binds tighter than >>, so x = (screenWidth - textWidth) / 2.
                    // With a 240 px screen and 100 px of text, x = 70.
                    drawText(graphics, this.dialogText, screenWidth - stringWidth(this.dialogText) >> 1, 165);
                    return;
                case 3:
                    openPanel(graphics);
                    if (!panelOpen) {
                        return;
                    }
                    drawLeftPanel(graphics);

                    drawRightPanel(graphics);
                    drawUpgradeIcons(graphics);
                    return;
                case 4:
                    if (closePanel(graphics)) {
                        finishTurn();
                    }
                    return;
                default:
                    return;
            }

            openPanel(graphics);
            if (!panelOpen) {
                return;
            }
            drawLeftPanel(graphics);
            drawRightPanel(graphics);
            drawUpgradeIcons(graphics);
        } else {
            switch (phase) {
                case 0:
                    // On a computer turn the flags are refreshed first. Then the first affordable
                    // slot is upgraded, checking 0, 1, 2 in order, so there is at most one upgrade
                    // per turn. If none is affordable, the action ends at once with no message.
                    players[currentPlayer].refreshUpgrades();
                    for (int i = 0; i < 3; i++) {
                        if (players[currentPlayer].canUpgrade[i]) {
                            players[currentPlayer].upgrade(i);
                            messageText = getTypeName(currentPlayer) + "升级了" + Player.upgradeNames[i];
                            phase = 1;
                            return;
                        }
                    }
                    // Nothing can be upgraded
                    finishTurn();
                    break;
                case 1:
                    drawMessageBox(graphics, messageText, 0);
                    // The message stays until panelOpen is set and RandomUtil.ticksElapsed(25) reports the hold
                    // is over.
                    if (panelOpen && RandomUtil.ticksElapsed(25)) {
                        finishTurn();
                    }
                    break;
                default:
                    return;
            }
        }
    }


    private void drawUpgradeIcons(Graphics graphics) {

        for (int i = 0; i < 3; i++) {
            mainCitySprite.setFrame(0, i);
            // Icons sit at quarter-width steps. With screenWidth 240, iconW is 60 and the three
            // icons land at x 60, 120 and 180.
            mainCitySprite.draw(graphics, iconW * (i + 1), 101);
        }


        resourceSprite.setFrame(0, 0);
        resourceSprite.draw(graphics, 25, 197);

        resourceSprite.setFrame(1, 0);
        resourceSprite.draw(graphics, 88, 202);

        resourceSprite.setFrame(2, 0);
        resourceSprite.draw(graphics, 151, 202);


        for (int i = 0; i < 3; i++) {
            if (upgradeIndex == i) {


                if (!players[currentPlayer].upgraded[i]) {
                    dialogText = "升级" + Player.upgradeNames[i] + "\u0020需材料:";

                    drawText(graphics, this.dialogText, screenWidth - stringWidth(this.dialogText) >> 1, 165);

                    for (int c = 0; c < 3; c++) {

                        // The three material counts for slot i are drawn at x 72, 136 and 200.
                        drawNumber(graphics, Player.upgradeMaterials[i][c], 72 + 64 * c, 215);

                    }

                } else {
                    dialogText = "此功能已升级";
                    drawText(graphics, this.dialogText, screenWidth - stringWidth(this.dialogText) >> 1, 165);
                }

            }
        }
        cursorSprite.setFrame(0, actionPending ? 1 : 0);
        // iconH equals iconW, so the cursor lines up with the selected icon.
        cursorSprite.draw(graphics, iconH * (upgradeIndex + 1), 138);
    }

    // Build mode: 0 build a house, 1 add a floor, 2 castle
    private void chooseBuildMode() {
        // The mode comes from the unit's level: -1 means no building, 0 or 1 leaves room for a
        // floor, and anything higher takes the castle path. The castle site is checked only when
        // upgrade slot 2 is owned, matching the upgraded[2] tests in the castle branches.
        if (currentLand.level == -1) {
            buildMode = 0;
        } else if ((currentLand.level == 0) || (currentLand.level == 1)) {
            buildMode = 1;
        } else {
            buildMode = 2;
            if (players[currentPlayer].upgraded[2]) {
                ActorManager.checkCastleSite(players[currentPlayer].waypoint);
            }
        }
    }

    private void updateBuild() {
        if (currentPlayer == humanPlayer) {
            handleBuild();
        }
    }

    private void renderBuild(Graphics graphics) {
        if (currentPlayer == humanPlayer) {
            renderBuildMenu(graphics);
        } else {
            renderOpponentBuild(graphics);
        }
    }

    /**
     * Input for the human build turn, chosen first by build mode and then by phase. Timed steps
     * and most deity effects happen in renderBuildMenu.
     */
    private void handleBuild() {


        switch (buildMode) {
            case 0:

                if (!panelOpen) {
                    break;
                }

                switch (phase) {
                    case 0:


                        if (isKeyPressed(327680) || isKeyPressed(32)) {
                            // With money below buildCost, result 4 is reported and phase stays at
                            // 0. The break leaves the inner switch, so a cancel pressed in the
                            // same frame is ignored. The test is strict, so an exact amount
                            // passes.
                            if (players[currentPlayer].money < buildCost) {
                                applyActionResult((byte) 4);
                                break;
                            }
                            phase = 1;

                            players[currentPlayer].setExpression((byte) 1);
                        }
                        if (isKeyPressed(131072)) {

                            phase = 6;
                        }

                        break;
                    case 1:


                        if ((isKeyPressed(16384)) || (isKeyPressed(16))) {


                            // The style index cycles over Player.styles.length, but
                            // renderBuildMenu places the cursor only for styles 0, 1 and 2.
                            currentLand.style = (byte) MathUtil.cycle(currentLand.style, -1, Player.styles.length);
                        }
                        if ((isKeyPressed(32768)) || (isKeyPressed(64))) {


                            currentLand.style = (byte) MathUtil.cycle(currentLand.style, 1, Player.styles.length);
                        }


                        if ((isKeyPressed(327680)) || (isKeyPressed(32))) {


                            if (!actionPending) {


                                actionPending = true;

                                phase = 2;
                            }
                        }
                        if (isKeyPressed(131072)) {
                            phase = 6;


                        }
                        break;
                }
                break;
            case 1:
                if (!panelOpen) {
                    break;
                }

                switch (phase) {
                    case 0:


                        if ((isKeyPressed(327680)) || (isKeyPressed(32))) {
                            if (players[currentPlayer].money < buildCost) {
                                applyActionResult((byte) 4);
                                break;
                            }

                            // In add-floor mode the cost and the floor are applied on confirm.
                            // With deity 4 neither happens here, and renderBuildMenu phase 1 only
                            // shows the failure. Both cases move on to phase 1.
                            if (players[currentPlayer].deity != 4) {
                                currentLand.upgradeHouse();

                                players[currentPlayer].money -= buildCost;

                                players[currentPlayer].setExpression((byte) 1);
                            }
                            phase = 1;
                        }
                        if (isKeyPressed(131072)) {
                            phase = 1;
                        }
                        break;
                }
                break;
            case 2:
                if (!panelOpen) {
                    break;
                }

                switch (phase) {
                    case 0:
                        if (players[currentPlayer].upgraded[2]) {


                            if (ActorManager.castleAllowed) {
                                if ((isKeyPressed(327680)) || (isKeyPressed(32))) {
                                    if (players[currentPlayer].money < buildCost) {
                                        applyActionResult((byte) 4);
                                        break;
                                    }


                                    players[currentPlayer].money -= buildCost;

                                    ActorManager.prepareCastle();

                                    // currentLand now refers to the castle. This is why the
                                    // demolition steps test kind == 5 and remove it by castleIndex
                                    // instead of calling demolish.
                                    currentLand = ActorManager.buildCastle(players[currentPlayer]);

                                    phase = 1;
                                }
                                if (isKeyPressed(131072)) {


                                    phase = 1;

                                }
                            } else if ((isKeyPressed(327680)) || (isKeyPressed(32))) {

                                phase = 1;


                            }
                        } else if ((isKeyPressed(327680)) || (isKeyPressed(32))) {
                            phase = 1;
                        }
                        break;


                }
                break;
        }
    }

    /**
     * Renders the human build turn and advances phase on timed steps. In house mode the cost is
     * charged in phase 4.
     */
    private void renderBuildMenu(Graphics graphics) {


        switch (buildMode) {
            case 0:
                switch (phase) {
                    case 0:


                        if (openPanel(graphics)) {
                            drawLeftPanel(graphics);


                            drawRightPanel(graphics);

                            drawMessage(graphics, "是否建造房屋？", 0);


                            drawMessage(graphics, "花费：" + buildCost, 1);
                        }
                        break;

                    case 1:
                    case 2:

                        if (openPanel(graphics)) {
                            cardSpriteF.setFrame(0, 0);
                            cardSpriteF.draw(graphics, screenWidth >> 2, (screenHeight >> 1) + 10);
                            cardSpriteG.setFrame(0, 0);
                            cardSpriteG.draw(graphics, screenWidth >> 1, (screenHeight >> 1) + 10);
                            cardSpriteH.setFrame(0, 0);
                            cardSpriteH.draw(graphics, screenWidth - (screenWidth >> 2), (screenHeight >> 1) + 10);

                            cursorSprite.setFrame(0, actionPending ? 1 : 0);
                            switch (currentLand.style) {
                                case 0:
                                    cursorSprite.draw(graphics, screenWidth >> 2, screenHeight >> 1);
                                    break;
                                case 1:
                                    cursorSprite.draw(graphics, screenWidth >> 1, screenHeight >> 1);
                                    break;
                                case 2:
                                    cursorSprite.draw(graphics, screenWidth - (screenWidth >> 2), screenHeight >> 1);
                                    break;
                            }

                            // Two-frame handshake with handleBuild. Confirm sets actionPending and
                            // phase 2, and the pressed cursor shows until RandomUtil.ticksElapsed(5). Then
                            // actionPending clears, and on the next frame phase 3 opens the panel.
                            // The !actionPending guard in handleBuild keeps a second confirm from
                            // restarting this.
                            if (phase == 2) {
                                if (!actionPending) {
                                    phase = 3;
                                } else if (RandomUtil.ticksElapsed(5)) {
                                    actionPending = false;
                                }
                            }
                        }
                        break;

                    case 3:
                        if (closePanel(graphics)) {
                            phase = 4;
                        }
                        break;

                    // A new house is paid for here, not when it is confirmed in handleBuild. On
                    // the deity 4 path the cost is still taken after the message hold, but no
                    // floor is raised.
                    case 4:

                        if (players[currentPlayer].deity == 4) {
                            if (openPanel(graphics)) {
                                drawMessage(graphics, "衰神附体", 0);


                                drawMessage(graphics, "建造失败", 1);


                                if (RandomUtil.ticksElapsed(25)) {


                                    players[currentPlayer].money -= buildCost;

                                    players[currentPlayer].setExpression((byte) 2);

                                    setFortuneSpeech(players[currentPlayer]);

                                    phase = 8;
                                }
                            }

                            break;
                        }
                        players[currentPlayer].money -= buildCost;

                        currentLand.upgradeHouse();
                        phase = 5;

                        break;

                    case 5:

                        // The bonus floor is offered only while the level is below 2.
                        if ((players[currentPlayer].deity == 5) && (currentLand.level < 2)) {
                            players[currentPlayer].setExpression((byte) 1);
                            phase = 7;
                        }

                        if (players[currentPlayer].deity == 1) {
                            if (openPanel(graphics)) {


                                drawMessage(graphics, "恶魔附体", 0);


                                drawMessage(graphics, "拆除所有建筑", 1);


                                if (RandomUtil.ticksElapsed(25)) {
                                    currentLand.demolish();


                                    players[currentPlayer].setExpression((byte) 2);

                                    setFortuneSpeech(players[currentPlayer]);
                                    phase = 8;
                                }
                            }
                        } else if (RandomUtil.ticksElapsed(25)) {
                            finishTurn();
                        }
                        break;

                    case 6:

                        if (closePanel(graphics)) {
                            finishTurn();
                        }

                        break;

                    case 7:

                        if (openPanel(graphics)) {
                            drawMessage(graphics, "天使附身", 0);


                            drawMessage(graphics, "房屋加盖一层", 1);
                            if (RandomUtil.ticksElapsed(25)) {
                                setFortuneSpeech(players[currentPlayer]);

                                currentLand.upgradeHouse();

                                phase = 8;
                            }
                        }
                        break;

                    case 8:
                        if (closePanel(graphics)) {
                            drawMsg(graphics);
                        }
                        break;
                }
                break;

            case 1:
                switch (phase) {
                    case 0:
                        if (openPanel(graphics)) {


                            drawLeftPanel(graphics);
                            drawRightPanel(graphics);
                            drawMessage(graphics, "是否升级房屋？", 0);
                            drawMessage(graphics, "花费：" + buildCost, 1);
                        }
                        break;
                    case 1:
                        // In add-floor mode the deity effects are applied in this phase. Deity 5
                        // adds a free floor below level 2. Deity 4 costs nothing, because
                        // handleBuild skipped both payment and upgradeHouse.
                        if ((players[currentPlayer].deity == 5) && (currentLand.level < 2)) {
                            openPanel(graphics);


                            players[currentPlayer].setExpression((byte) 1);
                            drawMessage(graphics, "天使附身", 0);
                            drawMessage(graphics, "房屋免费加盖一层", 1);

                            if (RandomUtil.ticksElapsed(25)) {
                                phase = 2;
                                currentLand.upgradeHouse();
                                setFortuneSpeech(players[currentPlayer]);
                            }

                        } else if ((players[currentPlayer].deity == 4)) {
                            openPanel(graphics);


                            players[currentPlayer].setExpression((byte) 2);


                            drawMessage(graphics, "衰神附身", 0);
                            drawMessage(graphics, "房屋升级失败", 1);
                            if (RandomUtil.ticksElapsed(25)) {


                                phase = 2;


                                setFortuneSpeech(players[currentPlayer]);
                            }

                        }
                        if (players[currentPlayer].deity == 1) {
                            if (openPanel(graphics)) {
                                drawMessage(graphics, "恶魔附体", 0);
                                drawMessage(graphics, "拆除所有建筑", 1);

                                players[currentPlayer].setExpression((byte) 2);

                                if (RandomUtil.ticksElapsed(25)) {
                                    currentLand.demolish();
                                    setFortuneSpeech(players[currentPlayer]);
                                    phase = 2;
                                    break;
                                }
                            }
                        } else if (closePanel(graphics)) {
                            finishTurn();
                        }
                        break;
                    case 2:

                        if (closePanel(graphics)) {
                            drawCenteredText(graphics, messageText);
                            if (RandomUtil.ticksElapsed(25)) {
                                // Reaching level 2 sets the owner's speech and moves to the speech
                                // phase instead of ending the action.
                                if (currentLand.level == 2) {
                                    setOwnerSpeech(players[currentPlayer]);

                                    phase = 4;

                                    break;
                                } else {
                                    finishTurn();
                                }
                            }

                        }

                        break;
                    case 3:
                        if ((players[currentPlayer].deity == 5) && (currentLand.level < 2)) {
                            openPanel(graphics);
                            players[currentPlayer].setExpression((byte) 1);
                            drawMessage(graphics, "天使附身", 0);
                            drawMessage(graphics, "房屋免费加盖一层", 1);
                            if (RandomUtil.ticksElapsed(25)) {
                                phase = 2;

                                currentLand.upgradeHouse();

                                setFortuneSpeech(players[currentPlayer]);

                            }
                        } else if (closePanel(graphics)) {

                            finishTurn();

                        }

                        break;
                    case 4:

                        drawMsg(graphics);
                        break;
                }
                break;
            case 2:
                switch (phase) {
                    case 0:


                        if (openPanel(graphics)) {
                            drawLeftPanel(graphics);
                            if ((players[currentPlayer].upgraded[2]) && (ActorManager.castleAllowed)) {


                                drawRightPanel(graphics);


                                drawMessage(graphics, "是否建造城堡？", 0);


                                drawMessage(graphics, "花费：" + buildCost, 1);
                            } else {
                                drawMessage(graphics, "房屋已经是最高等级！", 2);
                            }
                        }
                        break;

                    case 1:

                        if (players[currentPlayer].deity == 1) {
                            if (openPanel(graphics)) {


                                drawMessage(graphics, "恶魔附体", 0);
                                drawMessage(graphics, "拆除所有建筑", 1);

                                players[currentPlayer].setExpression((byte) 2);
                                if (RandomUtil.ticksElapsed(25)) {
                                    // A castle (kind 5) is removed through ActorManager by its
                                    // castleIndex; any other unit demolishes itself.
                                    if (currentLand.kind == 5) {
                                        ActorManager.removeCastle(currentLand.castleIndex);
                                    } else {
                                        currentLand.demolish();
                                    }


                                    setFortuneSpeech(players[currentPlayer]);

                                    phase = 2;
                                    break;
                                }
                            }
                        } else if (closePanel(graphics)) {
                            // With no demolition, a unit at level 2 sets the owner's speech
                            // before the speech; otherwise the action ends.
                            if (currentLand.level == 2) {
                                setOwnerSpeech(players[currentPlayer]);

                                phase = 3;

                            } else {
                                finishTurn();
                            }
                            break;
                        }

                        break;
                    case 2:
                        if (closePanel(graphics)) {
                            drawMsg(graphics);
                            break;
                        }

                        break;
                    case 3:
                        drawMsg(graphics);

                        break;
                }
                break;
        }
    }

    /**
     * Computer build turn. It has no key input, so every step is driven by drawing and
     * RandomUtil.ticksElapsed holds.
     */
    private void renderOpponentBuild(Graphics graphics) {
        switch (buildMode) {
            case 0:
            case 1:

                switch (phase) {
                    // The computer acts within this single frame. A new house gets a random style,
                    // deity 4 skips upgradeHouse, and buildCost is charged in every case.
                    case 0:


                        if (players[currentPlayer].deity != 4) {
                            if (buildMode == 0) {
                                currentLand.style = (byte) randomInt(3);
                            }

                            currentLand.upgradeHouse();


                            players[currentPlayer].setExpression((byte) 1);
                        }

                        players[currentPlayer].money -= buildCost;

                        phase = 1;
                        break;
                    case 1:

                        if (openPanel(graphics)) {


                            drawLeftPanel(graphics);


                            drawRightPanel(graphics);


                            if (buildMode == 0) {
                                drawMessage(graphics, getTypeName(currentPlayer) + "建造了房屋", 0);
                            } else if (buildMode == 1) {
                                drawMessage(graphics, getTypeName(currentPlayer) + "升级了房屋", 0);
                            }
                            drawMessage(graphics, "花费 ：" + buildCost, 1);


                            if (RandomUtil.ticksElapsed(25)) {
                                phase = 2;

                                break;
                            }
                        }
                        break;


                    case 2:
                        if (players[currentPlayer].deity == 4) {


                            openPanel(graphics);
                            if (buildMode == 0) {
                                drawMessage(graphics, "衰神附身", 0);
                                drawMessage(graphics, "房屋建造失败", 1);

                            } else if (buildMode == 1) {

                                drawMessage(graphics, "衰神附身", 0);
                                drawMessage(graphics, "房屋升级失败", 1);


                            }
                            players[currentPlayer].setExpression((byte) 2);


                            if (RandomUtil.ticksElapsed(25)) {
                                setFortuneSpeech(players[currentPlayer]);

                                phase = 3;
                            }
                        } else if ((players[currentPlayer].deity == 5) && (currentLand.level < 2)) {
                            openPanel(graphics);
                            drawMessage(graphics, "天使附身", 0);


                            drawMessage(graphics, "房屋加盖一层", 1);


                            players[currentPlayer].setExpression((byte) 1);


                            if (RandomUtil.ticksElapsed(25)) {
                                setFortuneSpeech(players[currentPlayer]);

                                currentLand.upgradeHouse();

                                phase = 3;
                            }
                        }
                        if (players[currentPlayer].deity == 1) {
                            if (openPanel(graphics)) {
                                drawMessage(graphics, "恶魔附体", 0);
                                drawMessage(graphics, "拆除所有建筑", 1);


                                players[currentPlayer].setExpression((byte) 2);


                                if (RandomUtil.ticksElapsed(25)) {
                                    currentLand.demolish();
                                    setFortuneSpeech(players[currentPlayer]);
                                    phase = 3;
                                    break;
                                }
                            }
                        } else if (closePanel(graphics)) {


                            finishTurn();
                            break;
                        }

                        break;


                    case 3:
                        if (closePanel(graphics)) {
                            drawCenteredText(graphics, messageText);
                            if (RandomUtil.ticksElapsed(25)) {
                                if (currentLand.level == 2) {


                                    // phase is set before setOwnerSpeech, so the next frame shows
                                    // the speech.
                                    phase = 4;

                                    setOwnerSpeech(players[currentPlayer]);
                                    break;
                                }
                                finishTurn();
                                break;
                            }
                        }
                        break;
                    case 4:
                        drawMsg(graphics);
                        break;
                }

                break;
            case 2:

                switch (phase) {
                    case 0:


                        // The computer builds a castle only with money strictly above buildCost,
                        // while the human path refuses only when money is below buildCost, so an
                        // exact amount is enough there.
                        if ((players[currentPlayer].upgraded[2]) && (ActorManager.castleAllowed)
                                && (players[currentPlayer].money > buildCost)) {
                            drawMessageBox(graphics, getTypeName(currentPlayer) + "建造了城堡", 0);
                            if (RandomUtil.ticksElapsed(25)) {


                                players[currentPlayer].money -= buildCost;

                                ActorManager.prepareCastle();


                                currentLand = ActorManager.buildCastle(players[currentPlayer]);

                                setOwnerSpeech(players[currentPlayer]);


                                phase = 1;
                                break;
                            }
                        } else {
                            // Without the upgrade, a castle site or enough money, no castle is
                            // built. The owner's speech is still set and phase 1 follows.
                            setOwnerSpeech(players[currentPlayer]);
                            players[currentPlayer].setExpression((byte) 1);
                            phase = 1;
                        }

                        break;

                    case 1:
                        if (players[currentPlayer].deity == 1) {
                            if (openPanel(graphics)) {
                                drawMessage(graphics, "恶魔附体", 0);
                                drawMessage(graphics, "拆除所有建筑", 1);


                                players[currentPlayer].setExpression((byte) 2);


                                if (RandomUtil.ticksElapsed(25)) {


                                    if (currentLand.kind == 5) {
                                        ActorManager.removeCastle(currentLand.castleIndex);
                                    } else {
                                        currentLand.demolish();
                                    }


                                    setFortuneSpeech(players[currentPlayer]);
                                    phase = 2;
                                    break;
                                }
                            }
                        } else {


                            phase = 2;
                        }
                        break;
                    case 2:
                        if (closePanel(graphics)) {


                            phase = 3;
                        }

                        break;
                    case 3:
                        drawMsg(graphics);
                }

                break;
        }
    }

    /**
     * 根据角色设置房主的对话
     */
    private void setOwnerSpeech(Player player) {
        switch (player.characterId) {
            case 1:
                messageText = "\u7b97\u4f60\u4fbf\u5b9c\u70b9!";
                break;
            case 2:
                messageText = "\u6709\u65f6\u95f4\u6765\u5750\u5750!";
                break;
            case 3:
                messageText = "\u4eba\u5bb6\u771f\u80fd\u5e72!";
                break;
            case 4:
                messageText = "\u771f\u6709\u6210\u5c31\u611f!";
                break;
            case 5:
                messageText = "\u522b\u6253\u8fd9\u623f\u5b50\u4e3b\u610f";
                break;
            default:
                return;
        }
    }

    /**
     * Called every frame once the last dialog has closed. The message keeps being drawn until
     * RandomUtil.ticksElapsed(25) returns true, and then the turn ends.
     */
    private void drawMsg(Graphics graphics) {
        drawCenteredText(graphics, messageText);
        if (RandomUtil.ticksElapsed(25)) {
            finishTurn();
        }
    }

    /**
     * 土地已建成时进入收获模式，否则进入建造模式
     */
    private void chooseResourceMode() {
        if (currentLand.buildState == 2) {
            landMode = 1;
        } else {
            landMode = 0;
        }
    }

    /**
     * Keys are read only on the local player's turn. Other turns advance only through renderOpponentResource.
     */
    private void updateResourceLand() {
        if (currentPlayer == humanPlayer) {
            handleResourceInput();
        }
    }

    /**
     * Rendering also moves the state machine forward, so skipping a frame's paint pauses the turn.
     */
    private void drawResourceLand(Graphics graphics) {
        if (currentPlayer == humanPlayer) {
            renderResourceMenu(graphics);
            return;
        }
        renderOpponentResource(graphics);
    }

    /**
     * 根据状态调整如何动作
     */
    private void handleResourceInput() {
        switch (landMode) {
            case 0:
                if (!panelOpen) {
                    return;
                }
                switch (phase) {
                    case 0:
                        if (BaseScreen.isKeyPressed(0x50000) || BaseScreen.isKeyPressed(32)) {
                            // Money equal to buildCost is allowed. For example, money 100 with
                            // cost 100 passes and leaves 0 after the build. With less money
                            // applyActionResult((byte) 4) switches the dialog to the not-enough-money message.
                            if (players[currentPlayer].money < buildCost) {
                                applyActionResult((byte) 4);
                                return;
                            }
                            phase = 1;
                            players[currentPlayer].setExpression((byte) 1);
                        }
                        // 0x20000 goes to phase 6, which closes the dialog and ends the turn
                        // without building or charging.
                        if (BaseScreen.isKeyPressed(0x20000)) {
                            phase = 6;
                        }
                        return;
                    case 2:
                        // The actionPending check also stops a second confirm from building again
                        // while the previous message is still showing.
                        if ((BaseScreen.isKeyPressed(0x50000) || BaseScreen.isKeyPressed(32)) && !actionPending) {
                            actionPending = true;
                            phase = 3;
                            // With deity 4 the cell is not built and no money is taken. Phase 4
                            // later sends this case to the failure dialog in phase 7.
                            if (players[currentPlayer].deity != 4) {
                                currentLand.build();
                                players[currentPlayer].money -= buildCost;
                            }
                        }
                        if (BaseScreen.isKeyPressed(0x20000)) {
                            phase = 6;
                        }
                        return;
                    default:
                        return;
                }
            case 1:
                if (!panelOpen) {
                    return;
                }
                switch (phase) {
                    case 0:
                        if (BaseScreen.isKeyPressed(0x50000) || BaseScreen.isKeyPressed(32)) {
                            phase = 1;
                        }
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    private void renderResourceMenu(Graphics graphics) {
        switch (landMode) {
            case 0:
                switch (phase) {
                    case 0:
                        // openPanel returns true once the dialog is open. Content is drawn only
                        // from then on, so the text never appears on a half-open dialog.
                        if (openPanel(graphics)) {
                            drawLeftPanel(graphics);
                            drawRightPanel(graphics);
                            drawMessage(graphics, "\u662f\u5426\u5efa\u9020\u623f\u5c4b\uff1f", 0);
                            drawMessage(graphics, new StringBuffer("\u82b1\u8d39\uff1a").append(buildCost).toString(), 1);
                        }
                        break;
                    case 1:
                        // Phase 2 is reached only after closePanel reports the dialog fully
                        // closed. Phase 2 then reopens it to show the resource picture.
                        if (closePanel(graphics)) {
                            phase = 2;
                        }
                        break;
                    case 2:
                    case 3:
                        if (openPanel(graphics)) {
                            drawLeftPanel(graphics);
                            drawRightPanel(graphics);
                            // kind 1, 2 and 3 each draw their own sprite. Other values show
                            // the dialog without a picture.
                            switch (currentLand.kind) {
                                case 1:
                                    cardSpriteF.draw(graphics, BaseScreen.screenWidth >> 1, (BaseScreen.screenHeight >> 1) + 15);
                                    break;
                                case 2:
                                    cardSpriteG.draw(graphics, (BaseScreen.screenWidth >> 1) + 20, (BaseScreen.screenHeight >> 1) - 5);
                                    break;
                                case 3:
                                    cardSpriteH.draw(graphics, BaseScreen.screenWidth >> 1, (BaseScreen.screenHeight >> 1) + 20);
                                    break;
                                default:
                                    break;
                            }
                            // Phase 3 keeps the picture up until RandomUtil.ticksElapsed(5) clears
                            // actionPending. The following frame moves to phase 4.
                            if (phase == 3) {
                                if (!actionPending) {
                                    phase = 4;
                                } else if (RandomUtil.ticksElapsed(5)) {
                                    actionPending = false;
                                }
                            }
                        }
                        break;
                    case 4:
                        if (closePanel(graphics)) {
                            // The deity decides the exit: 4 shows the failed build in phase 7,
                            // and everything else goes to phase 5.
                            if (players[currentPlayer].deity == 4) {
                                phase = 7;
                            } else {
                                phase = 5;
                            }
                        }
                        break;
                    case 5:
                        // Deity 1 demolishes the cell that was just built and then routes
                        // through phase 8 to show the speech. Every other deity ends the turn
                        // once RandomUtil.ticksElapsed(25) returns true.
                        if (players[currentPlayer].deity == 1) {
                            if (openPanel(graphics)) {
                                drawMessage(graphics, "\u6076\u9b54\u9644\u4f53", 0);
                                drawMessage(graphics, "\u62c6\u9664\u6240\u6709\u5efa\u7b51", 1);
                                players[currentPlayer].setExpression((byte) 2);
                                // demolish and the phase change happen in the same frame, so the
                                // cell is demolished only once even though this branch runs every
                                // frame.
                                if (RandomUtil.ticksElapsed(25)) {
                                    currentLand.demolish();
                                    setFortuneSpeech(players[currentPlayer]);
                                    phase = 8;
                                }
                            }
                        } else if (RandomUtil.ticksElapsed(25)) {
                            finishTurn();
                        }
                        break;
                    case 6:
                        if (closePanel(graphics)) {
                            finishTurn();
                        }
                        break;
                    case 7:
                        if (openPanel(graphics)) {
                            drawMessage(graphics, "\u8870\u795e\u9644\u8eab", 0);
                            drawMessage(graphics, "\u623f\u5c4b\u5efa\u9020\u5931\u8d25", 1);
                            players[currentPlayer].setExpression((byte) 2);
                            // The speech is set before phase 8 so drawMsg has messageText ready
                            // when the dialog has closed.
                            if (RandomUtil.ticksElapsed(25)) {
                                setFortuneSpeech(players[currentPlayer]);
                                phase = 8;
                            }
                        }
                        break;
                    case 8:
                        if (closePanel(graphics)) {
                            drawMsg(graphics);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (phase) {
                    case 0:
                        if (openPanel(graphics)) {
                            drawLeftPanel(graphics);
                            // Harvest has no cost or confirm check. The line shown depends on
                            // kind, and other types show only the dialog back.
                            players[currentPlayer].setExpression((byte) 1);
                            switch (currentLand.kind) {
                                case 1:
                                    drawMessage(graphics, new StringBuffer(String.valueOf(getTypeName(currentPlayer))).append(":").toString(), 0);
                                    drawMessage(graphics, "\u4eca\u5929\u780d\u4e86\u597d\u591a\u6728\u5934\u54e6!", 1);
                                    break;
                                case 2:
                                    drawMessage(graphics, new StringBuffer(String.valueOf(getTypeName(currentPlayer))).append(":").toString(), 0);
                                    drawMessage(graphics, "\u4eca\u5929\u6355\u4e86\u597d\u591a\u9c7c\u54e6!", 1);
                                    break;
                                case 3:
                                    drawMessage(graphics, new StringBuffer(String.valueOf(getTypeName(currentPlayer))).append(":").toString(), 0);
                                    drawMessage(graphics, "\u4eca\u5929\u91c7\u4e86\u597d\u591a\u77ff\u77f3\u54e6!", 1);
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    case 1:
                        // Harvest phase 1 comes only from the key handler. Deity 1 demolishes
                        // the cell here too, and the other deities close and end the turn.
                        if (players[currentPlayer].deity == 1) {
                            if (openPanel(graphics)) {
                                drawMessage(graphics, "\u6076\u9b54\u9644\u4f53", 0);
                                drawMessage(graphics, "\u62c6\u9664\u6240\u6709\u5efa\u7b51", 1);
                                players[currentPlayer].setExpression((byte) 2);
                                if (RandomUtil.ticksElapsed(25)) {
                                    currentLand.demolish();
                                    setFortuneSpeech(players[currentPlayer]);
                                    phase = 2;
                                }
                            }
                        } else if (closePanel(graphics)) {
                            finishTurn();
                        }
                        break;
                    case 2:
                        if (closePanel(graphics)) {
                            drawMsg(graphics);
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    private void renderOpponentResource(Graphics graphics) {
        switch (landMode) {
            case 0:
                switch (phase) {
                    case 0:
                        // money, build and phase 1 are all changed in the frame where the dialog
                        // opens. Phase 0 is then left at once, so the cost is charged only once.
                        if (openPanel(graphics)) {
                            drawLeftPanel(graphics);
                            players[currentPlayer].money -= buildCost;
                            if (players[currentPlayer].deity != 4) {
                                currentLand.build();
                                players[currentPlayer].setExpression((byte) 1);
                            }
                            phase = 1;
                        }
                        break;
                    case 1:
                        // The return value is ignored here, so the text is drawn even while the
                        // dialog is still opening.
                        openPanel(graphics);
                        switch (currentLand.kind) {
                            case 1:
                                drawMessage(graphics,
                                        new StringBuffer(String.valueOf(getTypeName(currentPlayer)))
                                        .append("\u5efa\u9020\u4f10\u6728\u573a\uff01").toString(), 0);
                                drawMessage(graphics, new StringBuffer("\u82b1\u8d39\uff1a").append(buildCost).toString(), 1);
                                break;
                            case 2:
                                drawMessage(graphics,
                                        new StringBuffer(String.valueOf(getTypeName(currentPlayer)))
                                        .append("\u5efa\u9020\u6e14\u8239\uff01").toString(), 0);
                                drawMessage(graphics, new StringBuffer("\u82b1\u8d39\uff1a").append(buildCost).toString(), 1);
                                break;
                            case 3:
                                drawMessage(graphics,
                                        new StringBuffer(String.valueOf(getTypeName(currentPlayer)))
                                        .append("\u5efa\u9020\u91c7\u77ff\u573a\uff01").toString(), 0);
                                drawMessage(graphics, new StringBuffer("\u82b1\u8d39\uff1a").append(buildCost).toString(), 1);
                                break;
                            default:
                                break;
                        }
                        // The AI has no key to confirm, so the build message stays until
                        // RandomUtil.ticksElapsed(25) returns true.
                        if (RandomUtil.ticksElapsed(25)) {
                            phase = 2;
                        }
                        break;
                    case 2:
                        // Deity 4 shows the build failure and its speech before phase 3 closes
                        // the dialog. Other deities close and end the turn.
                        if (players[currentPlayer].deity == 4) {
                            openPanel(graphics);
                            drawMessage(graphics, "\u8870\u795e\u9644\u8eab", 0);
                            drawMessage(graphics, "\u623f\u5c4b\u5efa\u9020\u5931\u8d25", 1);
                            players[currentPlayer].setExpression((byte) 2);
                            if (RandomUtil.ticksElapsed(25)) {
                                setFortuneSpeech(players[currentPlayer]);
                                phase = 3;
                            }
                        } else if (closePanel(graphics)) {
                            finishTurn();
                        }
                        break;
                    case 3:
                        if (closePanel(graphics)) {
                            drawMsg(graphics);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (phase) {
                    case 0:
                        openPanel(graphics);
                        // The AI harvest waits on panelOpen like the player input does. The dialog
                        // still opens each frame while it waits.
                        if (!panelOpen) {
                            return;
                        }
                        drawLeftPanel(graphics);
                        players[currentPlayer].setExpression((byte) 1);
                        switch (currentLand.kind) {
                            case 1:
                                drawMessage(graphics, new StringBuffer(String.valueOf(getTypeName(currentPlayer))).append(":").toString(), 0);
                                drawMessage(graphics, "\u4eca\u5929\u780d\u4e86\u597d\u591a\u6728\u5934\u54e6!", 1);
                                break;
                            case 2:
                                drawMessage(graphics, new StringBuffer(String.valueOf(getTypeName(currentPlayer))).append(":").toString(), 0);
                                drawMessage(graphics, "\u4eca\u5929\u6355\u4e86\u597d\u591a\u9c7c\u54e6!", 1);
                                break;
                            case 3:
                                drawMessage(graphics, new StringBuffer(String.valueOf(getTypeName(currentPlayer))).append(":").toString(), 0);
                                drawMessage(graphics, "\u4eca\u5929\u91c7\u4e86\u597d\u591a\u77ff\u77f3\u54e6!", 1);
                                break;
                            default:
                                break;
                        }
                        if (RandomUtil.ticksElapsed(25)) {
                            phase = 1;
                        }
                        break;
                    case 1:
                        // Same deity 1 demolition as the player harvest, using phase 2 here as
                        // the closing step.
                        if (players[currentPlayer].deity == 1) {
                            if (openPanel(graphics)) {
                                drawMessage(graphics, "\u6076\u9b54\u9644\u4f53", 0);
                                drawMessage(graphics, "\u62c6\u9664\u6240\u6709\u5efa\u7b51", 1);
                                players[currentPlayer].setExpression((byte) 2);
                                if (RandomUtil.ticksElapsed(25)) {
                                    currentLand.demolish();
                                    setFortuneSpeech(players[currentPlayer]);
                                    phase = 2;
                                }
                            }
                        } else if (closePanel(graphics)) {
                            finishTurn();
                        }
                        break;
                    case 2:
                        if (closePanel(graphics)) {
                            drawMsg(graphics);
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 根据运势和角色设置玩家对话
     */
    private void setFortuneSpeech(Player player) {
        switch (player.deity) {
            case 0:
                switch (player.characterId) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        messageText = "\u54c8\uff0c\u62db\u8d22\u8fdb\u5b9d\uff01";
                        break;
                    default:
                        break;
                }
                return;
            case 1:
                switch (player.characterId) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        messageText = "\u600e\u4e48\u4f1a\u8fd9\u6837\uff1f";
                        break;
                    default:
                        break;
                }
                return;
            case 2:
                switch (player.characterId) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        messageText = "\u563f\uff0c\u798f\u795e\u4fdd\u4f51\uff01";
                        break;
                    default:
                        break;
                }
                return;
            case 3:
                switch (player.characterId) {
                    case 1:
                        messageText = "\u54ce~\u5c0f\u59d0\u8eab\u5b50\u4e2b\u9b1f\u547d\uff01";
                        break;
                    case 2:
                        messageText = "\u6211\u4e0d\u662f\u7a77\u4eba";
                        break;
                    case 3:
                        messageText = "\u54ce~\u5c0f\u59d0\u8eab\u5b50\u4e2b\u9b1f\u547d\uff01";
                        break;
                    case 4:
                        messageText = "\u54ce~\u5c0f\u59d0\u8eab\u5b50\u4e2b\u9b1f\u547d\uff01";
                        break;
                    case 5:
                        messageText = "\u6211\u4e0d\u662f\u7a77\u4eba";
                        break;
                    default:
                        break;
                }
                return;
            case 4:
                switch (player.characterId) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        messageText = "\u592a\u8870\u4e86\uff01\uff01";
                        break;
                    default:
                        break;
                }
                return;
            case 5:
                switch (player.characterId) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        messageText = "\u54c7\uff01\u597d\u68d2\uff01";
                        break;
                    default:
                        break;
                }
                return;
            case 6:
                switch (player.characterId) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        messageText = "\u571f\u5730\u663e\u7075,\u5f52\u6211\u6240\u6709";
                        break;
                    default:
                        break;
                }
                return;
            default:
                return;
        }
    }

    // Line spoken by payee depending on the deity of payer; characterId values outside 1..5 keep the current text
    private void setDialogue(Player payer,Player payee){
        // Both players must be non-null. Only payer's deity and payee's characterId are read; payee's deity and payer's
        // characterId play no part. Deities 4 and 5 give one line for every characterId in 1..5, but a characterId
        // outside that range still leaves the old text.
        switch(payer.deity) {
            case 0:
                switch(payee.characterId) {
                    case 1:
                        messageText="你耍赖皮";
                        break;
                    case 2:
                        messageText="不差钱";
                        break;
                    case 3:
                        messageText="不和你玩了";
                        break;
                    case 4:
                        messageText="酷毙了";
                        break;
                    case 5:
                        messageText="不差钱";
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch(payee.characterId) {
                    case 1:
                        messageText="你赔钱";
                        break;
                    case 2:
                        messageText="赔我钱";
                        break;
                    case 3:
                        messageText="人家不干了啦";
                        break;
                    case 4:
                        messageText="我要报警";
                        break;
                    case 5:
                        messageText="这是怎么了？";
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch(payee.characterId) {
                    case 1:
                        messageText="我是幸运女神！";
                        break;
                    case 2:
                        messageText="不好意思！";
                        break;
                    case 3:
                        messageText="太高兴了";
                        break;
                    case 4:
                        messageText="酷毙了";
                        break;
                    case 5:
                        messageText="感谢阿拉！";
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                switch(payee.characterId) {
                    case 1:
                        messageText="谢谢啦";
                        break;
                    case 2:
                        messageText="有空常来啊";
                        break;
                    case 3:
                        messageText="哈，谢谢";
                        break;
                    case 4:
                        messageText="欢迎多多光临！";
                        break;
                    case 5:
                        messageText="欢迎经常来";
                        break;
                    default:
                        break;
                }
                break;
            case 4:
                switch(payee.characterId) {
                    case 1:
                        messageText="哇！衰神显灵了！";
                        break;
                    case 2:
                        messageText="哇！衰神显灵了！";
                        break;
                    case 3:
                        messageText="哇！衰神显灵了！";
                        break;
                    case 4:
                        messageText="哇！衰神显灵了！";
                        break;
                    case 5:
                        messageText="哇！衰神显灵了！";
                        break;
                    default:
                        break;
                }
                break;
            case 5:
                switch(payee.characterId) {
                    case 1:
                        messageText="谢谢啦！";
                        break;
                    case 2:
                        messageText="谢谢啦！";
                        break;
                    case 3:
                        messageText="谢谢啦！";
                        break;
                    case 4:
                        messageText="谢谢啦！";
                        break;
                    case 5:
                        messageText="谢谢啦！";
                        break;
                    default:
                        break;
                }
                break;
            case 6:
                switch(payee.characterId) {
                    case 1:
                        messageText="那是我的！";
                        break;
                    case 2:
                        messageText="土地什么时候变土匪啦？";
                        break;
                    case 3:
                        messageText="我要报警！";
                        break;
                    case 4:
                        messageText="欺负人！";
                        break;
                    case 5:
                        messageText="我要报警！";
                        break;
                    default:
                        break;
                }
                break;
            default:
                // An unknown deity overwrites the text with the ellipsis, unlike an unknown characterId
                // under a known deity.
                messageText="。。。";
                break;
        }
    }

    // Reaction of the targeted player to the card just played
    private void pickReaction(){
        // Cleared first, so a characterId outside 1..5 leaves messageText null here. setDialogue and
        // playCardDialogue keep the previous text in that case instead, so anything drawing this
        // text must handle null.
        messageText=null;
        // Only card kinds 0, 5 and 11 draw a reaction. Every other kind yields the ellipsis.
        switch(handCards[selectedCard]){
            case 0:
                switch(players[cardTarget].characterId) {
                    case 1:
                        messageText="啊，荷包大出血";
                        break;
                    case 2:
                        messageText="少来这套！";
                        break;
                    case 3:
                        messageText="凭什么抽我的税";
                        break;
                    case 4:
                        messageText="乌咪亏大了";
                        break;
                    case 5:
                        messageText="我已经缴过了啦";
                        break;
                    default:
                        break;
                }
                break;
            case 5:
                // no target: the card hits the current player's own side
                if(cardTarget==-1){
                    // The new cardTarget persists after the call, so later steps of the same play
                    // see the current player as the target. For example, with currentPlayer 2, a
                    // -1 target becomes 2. The break also skips the self-target check below, so a
                    // played card with no target gets this line, not the self-target one.
                    cardTarget=currentPlayer;
                    messageText="我不要，别人也别想要";
                    break;
                }
                // Tested before the characterId switch, so a player who targets their own property always
                // gets this line, whatever their characterId.
                if(cardTarget==currentPlayer){
                    messageText="自己的房子，脑袋被驴踢了？";
                    break;
                }
                switch(players[cardTarget].characterId) {
                    case 1:
                        messageText="呜~~~！";
                        break;
                    case 2:
                        messageText="啊,是我的房子！";
                        break;
                    case 3:
                        messageText="谁炸了我的房子?";
                        break;
                    case 4:
                        messageText="呜~~~！";
                        break;
                    case 5:
                        messageText="我要报仇！";
                        break;
                    default:
                        break;
                }
                break;
            case 11:
                switch(players[cardTarget].characterId) {
                    case 1:
                        messageText="老娘不走回头路";
                        break;
                    case 2:
                        messageText="什么意思呀！";
                        break;
                    case 3:
                        messageText="老娘不走回头路";
                        break;
                    case 4:
                        messageText="别和我说回头是岸";
                        break;
                    case 5:
                        messageText="我不想走回头路";
                        break;
                    default:
                        break;
                }
                break;
            default:
                messageText="。。。";
                break;
        }

    }

    // Line spoken by the current player when using a card
    private void playCardDialogue(){

        // Logs the card name to standard output on every play. It throws if the card kind lies
        // outside cardNames, before any state or text changes.
        System.out.println("获得使用 "+cardNames[handCards[selectedCard]]+"卡片的对话");
        // The pose is set before any text is chosen and for every card kind, including unknown
        // kinds that fall through to the ellipsis.
        players[currentPlayer].setPose((byte)1);

        // messageText is not reset here. For a known kind with a characterId outside 1..5, the previous
        // text stays. Kinds 0 through 13 each have their own lines.
        switch(handCards[selectedCard]){
            case 0:
                switch(players[currentPlayer].characterId){
                    case 1:
                        messageText="看你一副逃税的样子";
                        break;
                    case 2:
                        messageText="你敢不纳税？";
                        break;
                    case 3:
                        messageText="纳税是公民的义务";
                        break;
                    case 4:
                        messageText="被我抓到了吧";
                        break;
                    case 5:
                        messageText="多缴缴税吧";
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch(players[currentPlayer].characterId){
                    case 1:
                        messageText="慢慢走吧！哈哈哈！";
                        break;
                    case 2:
                        messageText="慢点慢点";
                        break;
                    case 3:
                        messageText="嘻，你是属乌龟的";
                        break;
                    case 4:
                        messageText="祝你像它一样长寿";
                        break;
                    case 5:
                        messageText="赶去投胎啊？";
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch(players[currentPlayer].characterId){
                    case 1:
                        messageText="睡吧睡吧！";
                        break;
                    case 2:
                        messageText="早睡早眠";
                        break;
                    case 3:
                        messageText="休息是为了走的更远";
                        break;
                    case 4:
                        messageText="睡觉时间到了";
                        break;
                    case 5:
                        messageText="祝你们有个好梦";
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                switch(players[currentPlayer].characterId){
                    case 1:
                        messageText="嗯，来吗!";
                        break;
                    case 2:
                        messageText="拜请拜请";
                        break;
                    case 3:
                        messageText="有请神仙降临";
                        break;
                    case 4:
                        messageText="我背你走";
                        break;
                    case 5:
                        messageText="天灵灵地灵灵！";
                        break;
                    default:
                        break;
                }
                break;
            case 4:
                switch(players[currentPlayer].characterId){
                    case 1:
                        messageText="恶灵退散！";
                        break;
                    case 2:
                        messageText="奉送启程";
                        break;
                    case 3:
                        messageText="请你快快离开吧";
                        break;
                    case 4:
                        messageText="你走开拉";
                        break;
                    case 5:
                        messageText="您去忙您的吧";
                        break;
                    default:
                        break;
                }
                break;
            case 5:
                switch(players[currentPlayer].characterId){
                    case 1:
                        messageText="木兰飞弹威力好大啊！";
                        break;
                    case 2:
                        messageText="真有气魄耶";
                        break;
                    case 3:
                        messageText="影响市容，我帮你炸掉";
                        break;
                    case 4:
                        messageText="影响市容，我帮你炸掉";
                        break;
                    case 5:
                        messageText="影响市容，我帮你炸掉";
                        break;
                    default:
                        break;
                }
                break;
            case 6:
                switch(players[currentPlayer].characterId){
                    case 1:
                        messageText="嘿嘿，可别怪我哦。";
                        break;
                    case 2:
                        messageText="别人的受伤就是我的快乐";
                        break;
                    case 3:
                        messageText="嘿，人家不是故意的啦";
                        break;
                    case 4:
                        messageText="代表月亮惩罚你";
                        break;
                    case 5:
                        messageText="这下高兴了";
                        break;
                    default:
                        break;
                }
                break;
            case 7:
                switch(players[currentPlayer].characterId){
                    case 1:
                        messageText="我又要害人了，嘻嘻";
                        break;
                    case 2:
                        messageText="看谁人最衰";
                        break;
                    case 3:
                        messageText="吃颗蛋吧";
                        break;
                    case 4:
                        messageText="没人看到吧";
                        break;
                    case 5:
                        messageText="送你一个爱的礼物";
                        break;
                    default:
                        break;
                }
                break;
            case 8:
                switch(players[currentPlayer].characterId){
                    case 1:
                        messageText="嘿嘿嘿";
                        break;
                    case 2:
                        messageText="大家都注意了";
                        break;
                    case 3:
                        messageText="别大意呀 ";
                        break;
                    case 4:
                        messageText="我什么都没做";
                        break;
                    case 5:
                        messageText="嘻嘻";
                        break;
                    default:
                        break;
                }
                break;
            case 9:
                switch(players[currentPlayer].characterId){
                    case 1:
                        messageText="老娘玩玩十八啦";
                        break;
                    case 2:
                        messageText="摇几点好";
                        break;
                    case 3:
                        messageText="可以去想去的地方";
                        break;
                    case 4:
                        messageText="随心所欲自由自在";
                        break;
                    case 5:
                        messageText="来个幸运数字吧";
                        break;
                    default:
                        break;
                }
                break;
            case 10:
                switch(players[currentPlayer].characterId){
                    case 1:
                        messageText="站住别动！";
                        break;
                    case 2:
                        messageText="稍等一下哦";
                        break;
                    case 3:
                        messageText="别急着走嘛！";
                        break;
                    case 4:
                        messageText="不准动，哈哈";
                        break;
                    case 5:
                        messageText="留下来让我款待";
                        break;
                    default:
                        break;
                }
                break;
            case 11:
                // The same card kind speaks differently depending on whether the current player
                // aimed it at someone else or at themselves. cardTarget is compared as the caller
                // left it, with no -1 remapping, so a -1 target takes this first branch.
                if(cardTarget!=currentPlayer){
                    switch(players[currentPlayer].characterId){
                        case 1:
                            messageText="苦海无边回头是岸";
                            break;
                        case 2:
                            messageText="青年人要知进退";
                            break;
                        case 3:
                            messageText="苦海无边，回头是岸！";
                            break;
                        case 4:
                            messageText="耍的你团团转";
                            break;
                        case 5:
                            messageText="此路不通";
                            break;
                        default:
                            break;
                    }
                }else{
                    switch(players[currentPlayer].characterId){
                        case 1:
                            messageText="山不转路转";
                            break;
                        case 2:
                            messageText="掉头掉头";
                            break;
                        case 3:
                            messageText="掉个头";
                            break;
                        case 4:
                            messageText="掉头咯";
                            break;
                        case 5:
                            messageText="掉头为妙";
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 12:
                switch(players[currentPlayer].characterId){
                    case 1:
                        messageText="母老虎不发威，当我是母猫？";
                        break;
                    case 2:
                        messageText="这就是我们的缘分";
                        break;
                    case 3:
                        messageText="有饭大家吃，有钱大家花";
                        break;
                    case 4:
                        messageText="你们的钱就是我的钱";
                        break;
                    case 5:
                        messageText="四海之内皆兄弟";
                        break;
                    default:
                        break;
                }
                break;
            case 13:
                switch(players[currentPlayer].characterId){
                    case 1:
                        messageText="看我的！";
                        break;
                    case 2:
                        messageText="封路了封路了";
                        break;
                    case 3:
                        messageText="闲人止步";
                        break;
                    case 4:
                        messageText="交通管制";
                        break;
                    case 5:
                        messageText="道路施工";
                        break;
                    default:
                        break;
                }
                break;
            default:
                // Card kinds beyond 13, or negative ones, replace the text with the ellipsis. A
                // negative kind never gets this far, because the cardNames lookup above throws
                // first.
                messageText="。。。";
                break;
        }
    }

    // ---- Message for the event kind held in noticeKind ----
    private void selectNoticeMessage(Player player) {
        switch (noticeKind) {
            case 0: {
                // line depends on the player's deity
                switch (player.deity) {
                    // Deity values outside 0 to 6 set nothing, so messageText keeps its previous
                    // line.
                    case 0: switch (player.characterId) {
                        case 1: messageText = "哟喝，发财发财"; break;
                        case 2: messageText = "哟喝，发财发财"; break;
                        case 3: messageText = "哟喝，发财发财"; break;
                        case 4: messageText = "哟喝，发财发财"; break;
                        case 5: messageText = "哟喝，发财发财"; break;
                    } break;
                    case 1: switch (player.characterId) {
                        case 1: messageText = "哈哈，我要破坏"; break;
                        case 2: messageText = "哈哈，我要破坏"; break;
                        case 3: messageText = "哈哈，我要破坏"; break;
                        case 4: messageText = "哈哈，我要破坏"; break;
                        case 5: messageText = "哈哈，我要破坏"; break;
                    } break;
                    case 2: switch (player.characterId) {
                        case 1: messageText = "嘿嘿,事半功倍"; break;
                        case 2: messageText = "嘿嘿,事半功倍"; break;
                        case 3: messageText = "嘿嘿,事半功倍"; break;
                        case 4: messageText = "嘿嘿,事半功倍"; break;
                        case 5: messageText = "嘿嘿,事半功倍"; break;
                    } break;
                    case 3: switch (player.characterId) {
                        case 1: messageText = "噎噎噎,赔钱赔钱"; break;
                        case 2: messageText = "噎噎噎,赔钱赔钱"; break;
                        case 3: messageText = "噎噎噎,赔钱赔钱"; break;
                        case 4: messageText = "噎噎噎,赔钱赔钱"; break;
                        case 5: messageText = "噎噎噎,赔钱赔钱"; break;
                    } break;
                    case 4: switch (player.characterId) {
                        case 1: messageText = "嘿嘿,害你一事无成"; break;
                        case 2: messageText = "嘿嘿,害你一事无成"; break;
                        case 3: messageText = "嘿嘿,害你一事无成"; break;
                        case 4: messageText = "嘿嘿,害你一事无成"; break;
                        case 5: messageText = "嘿嘿,害你一事无成"; break;
                    } break;
                    case 5: switch (player.characterId) {
                        case 1: messageText = "哈利路亚"; break;
                        case 2: messageText = "哈利路亚"; break;
                        case 3: messageText = "哈利路亚"; break;
                        case 4: messageText = "哈利路亚"; break;
                        case 5: messageText = "哈利路亚"; break;
                    } break;
                    case 6: switch (player.characterId) {
                        case 1: messageText = "一切都是我的"; break;
                        case 2: messageText = "一切都是我的"; break;
                        case 3: messageText = "一切都是我的"; break;
                        case 4: messageText = "一切都是我的"; break;
                        case 5: messageText = "一切都是我的"; break;
                    } break;
                }
                break;
            }
            case 1: {
                // player was stopped by a block or hit by a hazard
                if (player.blocked) {
                    // The block check comes first, so a blocked player never gets a hazard line,
                    // whatever itemType holds.
                    switch (player.characterId) {
                        case 1: messageText = "勾破丝袜了拉"; break;
                        case 2: messageText = "干吗挡道啦"; break;
                        case 3: messageText = "有够倒霉！！"; break;
                        case 4: messageText = "我停"; break;
                        case 5: messageText = "被挡住了"; break;
                    }
                } else {
                    // Only itemTypes 0, 1, 2 and 5 have lines. Any other value leaves messageText
                    // unchanged.
                    switch (player.itemType) {
                        case 0: switch (player.characterId) {
                            case 1: messageText = "谁家的狗啊？真讨厌"; break;
                            case 2: messageText = "谁家的狗啊？真讨厌"; break;
                            case 3: messageText = "谁家的狗啊？真讨厌"; break;
                            case 4: messageText = "谁家的狗啊？真讨厌"; break;
                            case 5: messageText = "谁家的狗啊？真讨厌"; break;
                        } break;
                        case 1: switch (player.characterId) {
                            case 1: messageText = "真倒霉！"; break;
                            case 2: messageText = "真倒霉！"; break;
                            case 3: messageText = "真倒霉！"; break;
                            case 4: messageText = "真倒霉！"; break;
                            case 5: messageText = "真倒霉！"; break;
                        } break;
                        case 2: switch (player.characterId) {
                            case 1: messageText = "真倒霉！"; break;
                            case 2: messageText = "真倒霉！"; break;
                            case 3: messageText = "真倒霉！"; break;
                            case 4: messageText = "真倒霉！"; break;
                            case 5: messageText = "真倒霉！"; break;
                        } break;
                        // This is the only hazard with a different line for each character.
                        case 5: switch (player.characterId) {
                            case 1: messageText = "啊,我的脸"; break;
                            case 2: messageText = "谁这么缺德？"; break;
                            case 3: messageText = "谁干的？"; break;
                            case 4: messageText = "人家的衣服脏了拉"; break;
                            case 5: messageText = "没看见"; break;
                        }
                    }
                }
                break;
            }
            case 2: {
                // player got out of danger
                switch (player.characterId) {
                    case 1: messageText = "哈哈，总算脱离危险了"; break;
                    case 2: messageText = "总算脱离危险了"; break;
                    case 3: messageText = "总算脱离危险了"; break;
                    case 4: messageText = "脱离危险了"; break;
                    case 5: messageText = "总算脱离危险了"; break;
                }
                break;
            }
            default: break;
        }
    }

    // ---- Message for the player's current status ----
    private void selectStatusMessage(Player player) {
        // Every branch returns, so exactly one status is handled. Status 0 and anything above 5
        // fall to the default line.
        switch (player.status) {
            case 1: {
                // in hospital
                switch (player.characterId) {
                    case 1: messageText = "咳，真倒霉"; break;
                    case 2: messageText = "我的老天爷"; break;
                    case 3: messageText = "呜呜呜"; break;
                    case 4: messageText = "医生在那里？"; break;
                    case 5: messageText = "我要特别看护！"; break;
                }
                return;
            }
            case 2: {
                // in jail
                switch (player.characterId) {
                    case 1: messageText = "放我出去!!"; break;
                    case 2: messageText = "冤枉啊!"; break;
                    case 3: messageText = "人家是无辜的"; break;
                    case 4: messageText = "乌咪没犯罪!"; break;
                    case 5: messageText = "还剩几天?"; break;
                }
                return;
            }
            case 3: {
                // Statuses 3 and 4 each have two sets of lines, chosen by byOpponent.
                if (player.byOpponent) {
                    switch (player.characterId) {
                        case 1: messageText = "我敢着去约会耶"; break;
                        case 2: messageText = "进无步退无路"; break;
                        case 3: messageText = "我要离开这里"; break;
                        case 4: messageText = "寸步难行"; break;
                        case 5: messageText = "呜，寸步难行"; break;
                    }
                } else {
                    switch (player.characterId) {
                        case 1: messageText = "老娘走不动了"; break;
                        case 2: messageText = "不愿走了"; break;
                        case 3: messageText = "我还不想走"; break;
                        case 4: messageText = "再来一次"; break;
                        case 5: messageText = "喘死了休息下"; break;
                    }
                }
                return;
            }
            case 4: {
                if (player.byOpponent) {
                    switch (player.characterId) {
                        case 1: messageText = "谁来载我一程"; break;
                        case 2: messageText = "欺负老实人"; break;
                        case 3: messageText = "爬呀爬呀过沙河"; break;
                        case 4: messageText = "前途黑暗"; break;
                        case 5: messageText = "散散步也好"; break;
                    }
                } else {
                    switch (player.characterId) {
                        case 1: messageText = "看我的厉害"; break;
                        case 2: messageText = "一步一脚印"; break;
                        case 3: messageText = "步步为营"; break;
                        case 4: messageText = "一块地都不放过"; break;
                        case 5: messageText = "胖子走路比较慢"; break;
                    }
                }
                return;
            }
            case 5: {
                // sleeping
                switch (player.characterId) {
                    case 1: messageText = "zzZZZ"; break;
                    case 2: messageText = "鼾鼾"; break;
                    case 3: messageText = "嗯"; break;
                    case 4: messageText = "zzzZZZ"; break;
                    case 5: messageText = "呼噜呼噜"; break;
                }
                return;
            }
            default:
                messageText = "世界末日了吗？";
                return;
        }
    }

    // ---- Reaction to an amount; false when it is below 100 ----
    private boolean pickTollMessage(Player player, int tollAmount) {
        // Three bands by amount. For example 99 gets no line, 100 and 299 use the lowest band, 300
        // uses the middle band, and 450 or more uses the top band.
        if (tollAmount >= 450) {
            switch (player.characterId) {
                case 1: messageText = "岂有此理"; break;
                case 2: messageText = "我苦!"; break;
                case 3: messageText = "人家付不起拉!"; break;
                case 4: messageText = "为什么会是我?"; break;
                case 5: messageText = "我的心脏病要发作了!"; break;
                // An unknown characterId still returns true, even though messageText is not set.
                default: break;
            }
            return true;
        }
        // The upper bounds repeat what the earlier returns already ensure, so reordering the bands
        // would not change the result.
        if (tollAmount >= 300 && tollAmount < 450) {
            switch (player.characterId) {
                case 1: messageText = "不能打折吗!!"; break;
                case 2: messageText = "真衰!"; break;
                case 3: messageText = "唉!花钱消灾!"; break;
                case 4: messageText = "有没有搞错啊?"; break;
                case 5: messageText = "我会把它赚回来的!"; break;
                default: break;
            }
            return true;
        }
        if (tollAmount >= 100 && tollAmount < 300) {
            switch (player.characterId) {
                case 1: messageText = "为什么?"; break;
                case 2: messageText = "哇!真要命!"; break;
                case 3: messageText = "小意思!"; break;
                case 4: messageText = "不要紧"; break;
                case 5: messageText = "真舍不得!"; break;
                default: break;
            }
            return true;
        }
        // Amounts below 100, including zero and negatives, leave messageText untouched so the
        // caller can skip the reaction.
        return false;
    }

    // ---- Line spoken on losing ----
    private void setLossMessage(Player player) {
        switch (player.characterId) {
            case 1: messageText = "我没有输！"; break;
            case 2: messageText = "我没有输！"; break;
            case 3: messageText = "我没有输！"; break;
            case 4: messageText = "我没有输！"; break;
            case 5: messageText = "我没有输！"; break;
        }
    }

    // ---- Line spoken on winning ----
    private void setWinMessage(Player player) {
        switch (player.characterId) {
            case 1: messageText = "一点挑战也没有！"; break;
            case 2: messageText = "赢的好轻松啊！"; break;
            case 3: messageText = "我真的赢了吗？"; break;
            case 4: messageText = "终于赢啦"; break;
            case 5: messageText = "赢啦！哈哈"; break;
        }
    }

    // ---- Puts the player into status 2 at cell 42 for the given turns and takes it off the board ----
    private void sendToJail(Player player, byte turns) {
        player.status = 2;
        // The byte parameter limits the stored turn count to -128 to 127.
        player.statusTurns = turns;
        // The step fields are zeroed here, which is why the spawn methods do not reset them.
        player.stepsLeft = 0;
        player.stepTimer = 0;
        player.stepOffset = 0;
        // waypoint must be assigned before the screen position is read from mapView.nodes.
        // mapView.nodes needs at least 43 entries for this, and 84 for the right-hand methods.
        player.waypoint = 42;
        player.posX = mapView.nodes[player.waypoint].posX;
        player.posY = mapView.nodes[player.waypoint].posY;
        player.onBoard = false;
        // Called only after waypoint and the screen position are updated, and before the player
        // leaves the list.
        computeTarget(player);
        updatePlayerFacing(player);
        ActorManager.actors.removeElement(player);  // remove from the board's player list
    }

    // ---- Puts the player into status 1 at cell 83 for the given turns and takes it off the board ----
    private void sendToHospital(Player player, byte turns) {
        player.status = 1;
        player.statusTurns = turns;
        player.stepsLeft = 0;
        player.stepTimer = 0;
        player.stepOffset = 0;
        player.waypoint = 83;
        player.posX = mapView.nodes[player.waypoint].posX;
        player.posY = mapView.nodes[player.waypoint].posY;
        player.onBoard = false;
        computeTarget(player);
        updatePlayerFacing(player);
        ActorManager.actors.removeElement(player);  // remove from the board's player list
    }

    // ---- Clears the status and puts the player back on the board at cell 42 ----
    private void releaseFromJail(Player player) {
        player.status = 0;
        player.statusTurns = 0;
        // Direction is reset to 1 on return, because despawning leaves it as it was.
        player.direction = 1;
        player.waypoint = 42;
        player.posX = mapView.nodes[player.waypoint].posX;
        player.posY = mapView.nodes[player.waypoint].posY;
        player.onBoard = true;
        computeTarget(player);
        updatePlayerFacing(player);
        // The player is added to the list only once every field has been restored.
        ActorManager.addPlayer(player);  // add back to the board's player list
    }

    // ---- Clears the status and puts the player back on the board at cell 83 ----
    private void dischargeFromHospital(Player player) {
        player.status = 0;
        player.statusTurns = 0;
        player.direction = 1;
        player.waypoint = 83;
        player.posX = mapView.nodes[player.waypoint].posX;
        player.posY = mapView.nodes[player.waypoint].posY;
        player.onBoard = true;
        computeTarget(player);
        updatePlayerFacing(player);
        ActorManager.addPlayer(player);  // add back to the board's player list
    }

	// The NPC sorts its cards by priority and picks the first one that has a usable target.
	private void npcChooseCard() {
		// An empty hand ends the NPC's card phase at once: nothing is chosen and the screen
		// returns to state 0.
		byte totalCardNum = collectCards();
		// Cases 5 and 10 below read this cell, so it must be set before the card checks run.
		currentLand = ActorManager.landAt(players[currentPlayer]);
		if (totalCardNum <= 0) {
			this.npcCardChosen = false;
			this.mayUseCard = false;
			changeState((byte) 0);
			return;
		}
		// card priority order of each NPC
		byte cardOrder[];
		switch (currentPlayer) {
			case 1:
				cardOrder = new byte[]{4, 3, 2, 0, 6, 11, 10, 13, 7, 9, 8, 1, 5, 12};
				break;
			case 2:
				cardOrder = new byte[]{0, 5, 1, 3, 4, 12, 11, 8, 7, 9, 2, 6, 10, 13};
				break;
			default:
				cardOrder = new byte[]{13, 6, 2, 1, 5, 10, 12, 9, 8, 7, 3, 4, 11, 0};
				break;
		}
		System.out.println("\u5bf9\u5361\u7247\u8fdb\u884c\u6392\u5e8f\uff01");
		// ranks[i] holds the rank of handCards[i] within cardOrder. For player 1, hand {0, 4}
		// gives ranks {3, 0}.
		byte ranks[] = new byte[this.handCards.length];
		for (int i = 0; i < this.handCards.length; i++) {
			for (byte k = 0; k < cardOrder.length; k++) {
				if (this.handCards[i] == cardOrder[k]) {
					ranks[i] = k;
				}
			}
		}
		// sort the ranks[] array in non_decreasing order
		for (int i = 0; i < ranks.length - 1; i++) {
			for (int j = i + 1; j < ranks.length; j++) {
				if (ranks[i] > ranks[j]) {
					byte temp = ranks[i];
					ranks[i] = ranks[j];
					ranks[j] = temp;
				}
			}
		}

		// The sorted ranks are mapped back to card ids, so the hand is rewritten best-first. Ranks
		// {0, 3} give hand {4, 0} for player 1.
		for (int p = 0; p < this.handCards.length; p++) {
			this.handCards[p] = cardOrder[ranks[p]];
			System.out.println("\u5361\u7247 \uff1a" + this.handCards[p]);
		}

		Player landCell;
		this.npcCardChosen = false;
		byte handIndex = 0;
		// board position shared by all card checks below
		int cell = players[currentPlayer].waypoint;
		do {
			if (this.npcCardChosen) {
				return;
			}
			System.out.println("NPC \u5224\u65ad " + cardNames[this.handCards[handIndex]] + " \u5361\u7247\u662f\u5426\u53ef\u7528\uff01");
			// Cases that allocate new boolean[3] start with every target false. The remaining
			// cases start with every target true and clear the excluded players.
			this.canTarget = new boolean[]{true, true, true};
			switch (this.handCards[handIndex]) {
				case 0:
					this.canTarget[currentPlayer] = false;
					byte blocknum = 0;
					while (true) {
						if (blocknum >= 3) {
							break;
						} else if (players[blocknum].status == 1 || players[blocknum].status == 2 || players[blocknum].status == 5 || players[blocknum].bankrupt) {
							this.canTarget[blocknum] = false;
						}
						blocknum = (byte) (blocknum + 1);
					}
					break;
				case 1:
					this.canTarget = new boolean[3];
					int freeCells = 0;
					// The current player qualifies only if the next three cells are all free or
					// belong to its own faction.
					if (!(players[currentPlayer].status == 4 || players[currentPlayer].status == 3)) {
						for (int k = 0; k < 3; k++) {
							landCell = ActorManager.getCell(cell);
							if (landCell.tier == 0) {
								freeCells++;
								cell = MathUtil.cycle(cell, players[currentPlayer].direction, waypointOwner.length);
							} else if (landCell.tier == 1 || landCell.tier == 2 || landCell.tier == 3 || landCell.tier == 4) {
								if (landCell.landFaction == players[currentPlayer].faction) {
									freeCells++;
									cell = MathUtil.cycle(cell, players[currentPlayer].direction, waypointOwner.length);
								} else {
									this.canTarget[currentPlayer] = false;
									break;
								}
							} else {
								cell = MathUtil.cycle(cell, players[currentPlayer].direction, waypointOwner.length);
							}
						}
						if (freeCells == 3) {
							this.canTarget[currentPlayer] = true;
						}
					} else {
						this.canTarget[currentPlayer] = false;
					}
					if (!this.canTarget[currentPlayer]) {
						// counted over all other players together
						int otherFreeCells = 0;
						for (int p = 0; p < 3; p++) {
							cell = players[p].waypoint;
							if (p == currentPlayer) {
								continue;
							}
							if (!(players[p].status == 4 || players[p].status == 3 || players[p].bankrupt || players[p].status == 5)) {
								for (int k = 0; k < 3; k++) {
									landCell = ActorManager.getCell(cell);
									if (landCell.tier == 0) {
										otherFreeCells++;
										cell = MathUtil.cycle(cell, players[p].direction, waypointOwner.length);
									} else if (landCell.tier == 1 || landCell.tier == 2 || landCell.tier == 3 || landCell.tier == 4) {
										if (landCell.landFaction == players[p].faction) {
											otherFreeCells++;
											cell = MathUtil.cycle(cell, players[p].direction, waypointOwner.length);
										} else {
											this.canTarget[p] = false;
											break;
										}
									} else {
										cell = MathUtil.cycle(cell, players[p].direction, waypointOwner.length);
									}
								}
								if (otherFreeCells < 2) {
									this.canTarget[p] = true;
								}
							} else {
								this.canTarget[p] = false;
							}
						}
					}
					break;
				case 2:
					this.canTarget[currentPlayer] = false;
					byte blockIdx = 0;
					while (true) {
						if (blockIdx >= 3) {
							break;
						} else if (players[blockIdx].status == 1 || players[blockIdx].status == 2 || players[blockIdx].status == 5 || players[blockIdx].bankrupt) {
							this.canTarget[blockIdx] = false;
						}
						blockIdx = (byte) (blockIdx + 1);
					}
					break;
				case 3:
					this.canTarget = new boolean[3];
					// This card applies to the current player only when its deity is not 0, 2, 5
					// or 6 and findNearestGod finds a god.
					if (!(players[currentPlayer].deity == 2 || players[currentPlayer].deity == 5 || players[currentPlayer].deity == 6 || players[currentPlayer].deity == 0 || findNearestGod(players[currentPlayer]) < 0)) {
						this.canTarget[currentPlayer] = true;
					} else {
						this.canTarget[currentPlayer] = false;
					}
					break;
				case 4:
					this.canTarget = new boolean[3];
					int playerIdx = 0;
					while (true) {
						if (playerIdx >= 3) {
							break;
						} else {
							// Only the current player can be a target, and only with deity 1, 3
							// or 4.
							if (playerIdx == currentPlayer && (players[playerIdx].deity == 3 || players[playerIdx].deity == 4 || players[playerIdx].deity == 1)) {
								this.canTarget[playerIdx] = true;
							}
							playerIdx = playerIdx + 1;
						}
					}
					break;
				case 5:
					this.canTarget = new boolean[3];
					// The player must be standing on land owned by someone else, and that land
					// must be above level 0.
					if ((currentLand.tier == 1 || currentLand.tier == 2 || currentLand.tier == 3 || currentLand.tier == 4) && currentLand.ownerIndex != currentPlayer && currentLand.level > 0 && currentLand.ownerIndex != -1) {
						this.canTarget[currentPlayer] = true;
					} else {
						this.canTarget[currentPlayer] = false;
					}
					break;
				case 6:
					this.canTarget = new boolean[3];
					if (canPlaceItem(players[currentPlayer])) {
						cell = players[currentPlayer].waypoint;
						landCell = ActorManager.getCell(cell);
						if (landCell.ownerIndex != currentPlayer) {
							this.canTarget[currentPlayer] = true;
							break;
						} else {
							this.canTarget[currentPlayer] = false;
							break;
						}
					} else {
						this.canTarget[currentPlayer] = false;
					}
					break;
				case 7:
					this.canTarget = new boolean[3];
					if (canPlaceItem(players[currentPlayer])) {
						this.canTarget[currentPlayer] = true;
					} else {
						this.canTarget[currentPlayer] = false;
					}
					break;
				case 8:
					this.canTarget = new boolean[3];
					if (canPlaceItem(players[currentPlayer])) {
						cell = players[currentPlayer].waypoint;
						landCell = ActorManager.getCell(cell);
						if (landCell.ownerIndex != currentPlayer) {
							this.canTarget[currentPlayer] = true;
							break;
						} else {
							this.canTarget[currentPlayer] = false;
							break;
						}
					} else {
						this.canTarget[currentPlayer] = false;
					}
					break;
				case 9:
					this.canTarget = new boolean[3];
					int stepCount = 0;
					if (!(players[currentPlayer].status == 4 || players[currentPlayer].status == 3)) {
						cell = players[currentPlayer].waypoint;
						// This check writes dice1 and dice2 so that their sum lands on the chosen
						// cell. It does so even if the card is not picked in the end.
						if (players[currentPlayer].doubleDice) {
							while (true) {
								if (stepCount >= 12) {
									break;
								} else {
									landCell = ActorManager.getCell(cell);
									// With two dice the move is at least 2, so the starting cell
									// (step 0) is never a landing spot.
									if (stepCount > 0) {
										if (landCell.tier == 0) {
											this.canTarget[currentPlayer] = true;
											// The two dice split a move of stepCount + 1 cells.
											// For stepCount 4, dice1 = 5 >> 1 = 2 and dice2 = 5 -
											// 2 = 3.
											players[currentPlayer].dice1 = (byte) (stepCount + 1 >> 1);
											players[currentPlayer].dice2 = (byte) (stepCount + 1 - players[currentPlayer].dice1);
											break;
										} else if (landCell.tier == 1 || landCell.tier == 2 || landCell.tier == 3 || landCell.tier == 4) {
											if (landCell.ownerIndex == currentPlayer && landCell.level < 2) {
												this.canTarget[currentPlayer] = true;
												players[currentPlayer].dice1 = (byte) (stepCount + 1 >> 1);
												players[currentPlayer].dice2 = (byte) (stepCount + 1 - players[currentPlayer].dice1);
												break;
											}
										}
									}
									cell = MathUtil.cycle(cell, players[currentPlayer].direction, waypointOwner.length);
									stepCount++;
								}
							}
						} else {
							while (true) {
								if (stepCount >= 6) {
									break;
								} else {
									landCell = ActorManager.getCell(cell);
									if (landCell.tier == 0) {
										this.canTarget[currentPlayer] = true;
										// With one die the move covers the starting cell too, so
										// step 0 is a move of 1.
										players[currentPlayer].dice1 = (byte) (stepCount + 1);
										break;
									} else if (landCell.tier == 1 || landCell.tier == 2 || landCell.tier == 3 || landCell.tier == 4) {
										if (landCell.ownerIndex == currentPlayer && landCell.level < 2) {
											this.canTarget[currentPlayer] = true;
											players[currentPlayer].dice1 = (byte) (stepCount + 1);
											break;
										}
									}
									cell = MathUtil.cycle(cell, players[currentPlayer].direction, waypointOwner.length);
									stepCount++;
								}
							}
						}
					} else {
						this.canTarget[currentPlayer] = false;
					}
					break;
				case 10:
					// The current player stays a target only on a cell it owns that is not type 6
					// and not level-2 land.
					if (currentLand.ownerIndex != currentPlayer || currentLand.tier == 6 || ((currentLand.tier == 1 || currentLand.tier == 2 || currentLand.tier == 3 || currentLand.tier == 4) && currentLand.level == 2)) {
						this.canTarget[currentPlayer] = false;
					}
					for (int p = 0; p < 3; p++) {
						if (players[p].status == 1 || players[p].status == 2 || players[p].status == 3 || players[p].status == 4 || players[p].status == 5 || players[p].bankrupt) {
							this.canTarget[p] = false;
						} else if (!(p == currentPlayer || ActorManager.landAt(players[p]).ownerIndex != p)) {
							this.canTarget[p] = false;
						}
					}
					break;
				case 11:
					cell = players[currentPlayer].waypoint;
					for (int k = 0; k < 6; k++) {
						landCell = ActorManager.getCell(cell);
						// The current player is dropped if any of the six cells ahead is free, or
						// is its own land below level 2.
						if (landCell.tier == 0 || ((landCell.tier == 1 || landCell.tier == 2 || landCell.tier == 3 || landCell.tier == 4) && landCell.ownerIndex == currentPlayer && landCell.level < 2)) {
							this.canTarget[currentPlayer] = false;
						}
						cell = MathUtil.cycle(cell, players[currentPlayer].direction, waypointOwner.length);
					}
					int nearFreeCells = 0;
					for (int p = 0; p < 3; p++) {
						if (p != currentPlayer) {
							cell = players[p].waypoint;
							for (int k = 0; k < 6; k++) {
								landCell = ActorManager.getCell(cell);
								if (landCell.tier == 0 || ((landCell.tier == 1 || landCell.tier == 2 || landCell.tier == 3 || landCell.tier == 4) && landCell.ownerIndex == p && landCell.level < 2)) {
									// This count is not reset between opponents, so later
									// opponents see the total of those checked before.
									nearFreeCells++;
								}
								cell = MathUtil.cycle(cell, players[currentPlayer].direction, waypointOwner.length);
							}
							if (nearFreeCells > 3) {
								this.canTarget[p] = false;
							}
						}
						if (players[p].status == 1 || players[p].status == 2 || players[p].bankrupt) {
							this.canTarget[p] = false;
						}
					}
					break;
				case 12:
					this.canTarget = new boolean[3];
					int bankruptCount = 0;
					// players with more than 2000 above the current player's money
					int richerCount = 0;
					for (byte idx = 0; idx < 3; idx = (byte) (idx + 1)) {
						// For example, with the current player at 1000, an opponent counts only
						// above 3000.
						if (idx != currentPlayer && players[idx].money > players[currentPlayer].money + 2000) {
							richerCount++;
						}
						if (players[idx].bankrupt) {
							bankruptCount++;
						}
					}
					// With one bankrupt player, a single richer opponent is enough. Otherwise two
					// are needed.
					if (bankruptCount == 1 ? richerCount >= 1 : richerCount >= 2) {
						this.canTarget[currentPlayer] = true;
					} else {
						this.canTarget[currentPlayer] = false;
					}
					break;
				case 13:
					this.canTarget = new boolean[3];
					if (canPlaceItem(players[currentPlayer])) {
						cell = players[currentPlayer].waypoint;
						landCell = ActorManager.getCell(cell);
						if (landCell.ownerIndex == currentPlayer) {
							this.canTarget[currentPlayer] = true;
							break;
						} else {
							this.canTarget[currentPlayer] = false;
							break;
						}
					} else {
						this.canTarget[currentPlayer] = false;
					}
					break;
				default:
					break;
			}
			switch (this.handCards[handIndex]) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
				case 13:
					// The card is usable if any player is still marked as a target.
					for (byte p = 0; p < 3; p = (byte) (p + 1)) {
						if (this.canTarget[p]) {
							this.npcCardChosen = true;
						}
					}
					break;
			}
			if (this.npcCardChosen) {
				// The index refers to the re-sorted handCards, not the order the cards were
				// collected in.
				this.selectedCard = handIndex;
				return;
			}
		} while (++handIndex < this.handCards.length);
	}

    // the computer player plays the card at selectedCard
    private void useCard() {
        System.out.println("NPC 使用 " + cardNames[handCards[selectedCard]] + " 卡片");
        // handCards holds card ids copied from the hand by collectCards, so selectedCard must index
        // it and the switch picks the action by card id.
        switch(handCards[selectedCard]) {
        case 0: // '\0'
            // Starts below any balance so a usable player with 0 money can still be picked. Only
            // indices 0 to 2 are checked. On a tie the lower index wins because the comparison is
            // strict. If no index is usable, cardTarget keeps its previous value.
            int wealth = -1;
            for(int i = 0; i < 3; i++) {
                if(canTarget[i] && wealth < players[i].money) {
                    wealth = players[i].money;
                    cardTarget = (byte)i;
                }
            }
            // Takes a tenth, rounded down. For example, 250 loses 25, and 9 loses 0.
            int steal = players[cardTarget].money / 10;
            players[cardTarget].money -= steal;
            // Must run before selectedCard or handCards change, because removeCard looks up the
            // played card through them.
            removeCard();
            players[currentPlayer].setExpression((byte)1);
            messageText = (new StringBuffer(String.valueOf(getTypeName(currentPlayer)))).append("對").append(getTypeName(cardTarget)).append("使用查稅卡").toString();
            break;

        case 1: // '\001'
            // Targets the player itself when it is usable. Otherwise it targets the first other
            // usable index. If none is found, cardTarget is left as it was.
            if(!canTarget[currentPlayer])
            {
                for(int i = 0; i < canTarget.length; i++)
                    if(i != currentPlayer && canTarget[i])
                    {
                        cardTarget = (byte)i;
                        break;
                    }
            } else
                cardTarget = currentPlayer;
            players[cardTarget].status = 4;
            players[cardTarget].statusTurns = 3;
            removeCard();
            players[currentPlayer].setExpression((byte)1);
            if(currentPlayer == cardTarget)
            {
                messageText = (new StringBuffer(String.valueOf(getTypeName(currentPlayer)))).append("對自己使用烏龜卡").toString();
                players[currentPlayer].usedOnOther = false;
            } else
            {
                messageText = (new StringBuffer(String.valueOf(getTypeName(currentPlayer)))).append("對").append(getTypeName(cardTarget)).append("使用烏龜卡").toString();
                players[currentPlayer].usedOnOther = true;
            }
            break;

        case 2: // '\002'
            // This covers every usable player, including the one playing the card.
            for(int i = 0; i < players.length; i++)
                if(canTarget[i])
                {
                    players[i].status = 5;
                    players[i].statusTurns = 3;
                }

            removeCard();
            players[currentPlayer].setExpression((byte)1);
            messageText = (new StringBuffer(String.valueOf(getTypeName(currentPlayer)))).append("對大家使用冬眠卡").toString();
            break;

        case 3: // '\003'
            claimNearestGod(players[currentPlayer]);
            removeCard();
            players[currentPlayer].setExpression((byte)1);
            messageText = (new StringBuffer(String.valueOf(getTypeName(currentPlayer)))).append("使用请神卡").toString();
            break;

        case 4: // '\004'
            clearGod(players[currentPlayer]);
            removeCard();
            players[currentPlayer].setExpression((byte)1);
            messageText = (new StringBuffer(String.valueOf(getTypeName(currentPlayer)))).append("使用送神卡").toString();
            break;

        case 5: // '\005'
            cardTarget = currentLand.ownerIndex;
            currentLand.demolish();
            removeCard();
            players[currentPlayer].setExpression((byte)1);
            messageText = (new StringBuffer(String.valueOf(getTypeName(currentPlayer)))).append("使用导弹卡").toString();
            break;

        case 6: // '\006'
            placeItem(5);
            removeCard();
            players[currentPlayer].setExpression((byte)1);
            messageText = (new StringBuffer(String.valueOf(getTypeName(currentPlayer)))).append("使用陷阱卡").toString();
            break;

        case 7: // '\007'
            placeItem(2);
            removeCard();
            players[currentPlayer].setExpression((byte)1);
            messageText = (new StringBuffer(String.valueOf(getTypeName(currentPlayer)))).append("使用定时炸弹").toString();
            break;

        case 8: // '\b'
            placeItem(1);
            removeCard();
            players[currentPlayer].setExpression((byte)1);
            messageText = (new StringBuffer(String.valueOf(getTypeName(currentPlayer)))).append("使用地雷卡").toString();
            break;

        case 9: // '\t'
            cardTarget = currentPlayer;
            removeCard();
            players[currentPlayer].setExpression((byte)1);
            messageText = (new StringBuffer(String.valueOf(getTypeName(currentPlayer)))).append("使用骰子卡").toString();
            break;

        case 10: // '\n'
            if(!canTarget[currentPlayer])
            {
                for(int i = 0; i < canTarget.length; i++)
                    if(i != currentPlayer && canTarget[i])
                    {
                        cardTarget = (byte)i;
                        break;
                    }
            } else
                cardTarget = currentPlayer;
            players[cardTarget].status = 3;
            players[cardTarget].statusTurns = 1;
            removeCard();
            players[currentPlayer].setExpression((byte)1);
            if(cardTarget == currentPlayer)
            {
                messageText = (new StringBuffer(String.valueOf(getTypeName(currentPlayer)))).append("對自己使用停留卡").toString();
                players[currentPlayer].usedOnOther = false;
            } else
            {
                messageText = (new StringBuffer(String.valueOf(getTypeName(currentPlayer)))).append("對").append(getTypeName(cardTarget)).append("使用停留卡").toString();
                players[currentPlayer].usedOnOther = true;
            }
            break;

        case 11: // '\013'
            if(!canTarget[currentPlayer])
            {
                for(int i = 0; i < canTarget.length; i++)
                    if(i != currentPlayer && canTarget[i])
                    {
                        cardTarget = (byte)i;
                        break;
                    }
            } else
                cardTarget = currentPlayer;
            players[currentPlayer].setExpression((byte)1);
            removeCard();
            if(currentPlayer == cardTarget)
            {
                messageText = (new StringBuffer(String.valueOf(getTypeName(currentPlayer)))).append("對自己使用轉向卡").toString();
                players[currentPlayer].usedOnOther = false;
            } else
            {
                messageText = (new StringBuffer(String.valueOf(getTypeName(currentPlayer)))).append("對").append(getTypeName(cardTarget)).append("使用轉向卡").toString();
                players[currentPlayer].usedOnOther = true;
            }
            break;

        case 12: // '\f'
            int sum = 0;
            int count = 0;
            for(int i = 0; i < players.length; i++)
                if(!players[i].bankrupt)
                {
                    sum += players[i].money;
                    count++;
                }

            // Needs at least one player who is not bankrupt, since count 0 makes this division
            // throw. The remainder is dropped: 100, 200 and 301 become 200 each, so the total
            // falls from 601 to 600.
            int av = sum / count;
            for(int i = 0; i < players.length; i++)
                if(!players[i].bankrupt)
                    players[i].money = av;

            removeCard();
            messageText = (new StringBuffer(String.valueOf(getTypeName(currentPlayer)))).append("使用均富卡").toString();
            break;

        case 13: // '\r'
            placeItem(3);
            removeCard();
            players[currentPlayer].setExpression((byte)1);
            messageText = (new StringBuffer(String.valueOf(getTypeName(currentPlayer)))).append("使用障碍卡").toString();
            break;
        }
    }

    // copies the current player's held cards into handCards and returns their number
    private byte collectCards() {
        // There are two passes: the first counts held slots to size the array, and the second
        // copies them in slot order. A negative slot value means empty. cardCount doubles as the
        // write index and ends equal to the count.
        cardCount = 0;
        for(byte i = 0; i < 5; i++)
            if(players[currentPlayer].cards[i] >= 0)
                cardCount++;

        System.out.println("******卡片数量 = " + cardCount + "*******");
        handCards = new byte[cardCount];
        cardCount = 0;
        for(byte j = 0; j < 5; j++)
            if(players[currentPlayer].cards[j] >= 0)
            {
                System.out.println("卡片ID : " + players[currentPlayer].cards[j]);
                handCards[cardCount] = players[currentPlayer].cards[j];
                cardCount++;
            }

        return cardCount;
    }

    // puts the card into the first free slot; false when all five slots are taken
    private static boolean addCard(Player player, byte cardId)
    {
        // A negative value marks a free slot. The card goes into the lowest free one of the five.
        for(byte i = 0; i < 5; i++)
        {
            if(player.cards[i] >= 0)
                continue;
            player.cards[i] = cardId;
            return true;
        }

        return false;
    }

    private void removeCard()
    {
        // Clears only the first slot with a matching id, so a duplicate of the same card stays in
        // the hand.
        for(byte i = 0; i < 5; i++)
            if(players[currentPlayer].cards[i] == handCards[selectedCard])
            {
                players[currentPlayer].cards[i] = -1;
                return;
            }

    }

    public static int randomInt(int bound)
    {
        // The remainder lies strictly between -bound and bound, so abs gives 0 to bound-1 even for
        // Integer.MIN_VALUE. bound must not be 0.
        return Math.abs(RandomUtil.random.nextInt() % bound);
    }

    private static void drawMessage(Graphics g, String str, int mode)
    {
        if(str == null)
        {
            System.out.println("str == null err!!!");
            return;
        }
        // Mode 0 draws just above the vertical centre, mode 1 just below it, and mode 2 centred on
        // it. Other modes draw nothing.
        switch(mode)
        {
        case 0: // '\0'
            drawText(g, str, (BaseScreen.screenWidth - BaseScreen.stringWidth(str)) >> 1, (BaseScreen.screenHeight >> 1) - BaseScreen.lineHeight() - 2);
            break;

        case 1: // '\001'
            drawText(g, str, (BaseScreen.screenWidth - BaseScreen.stringWidth(str)) >> 1, (BaseScreen.screenHeight >> 1) + 2);
            break;

        case 2: // '\002'
            // >> binds looser than -, so this is (screenHeight - lineHeight) / 2.
            drawText(g, str, (BaseScreen.screenWidth - BaseScreen.stringWidth(str)) >> 1, BaseScreen.screenHeight - BaseScreen.lineHeight() >> 1);
            break;
        }
    }

    private void drawMessageBox(Graphics g, String str, int mode)
    {
        // Draws and advances the panel frame every call, but the text appears only once the panel
        // has fully expanded.
        openPanel(g);
        if(!panelOpen)
            return;
        switch(mode)
        {
        case 0: // '\0'
            drawLeftPanel(g);
            break;

        case 1: // '\001'
            drawRightPanel(g);
            break;

        case 2: // '\002'
            drawLeftPanel(g);
            drawRightPanel(g);
            break;
        }
        g.setFont(font);
        g.setColor(0xffffff);
        // Clips to a band bandHeight high centred vertically, (screenHeight - bandHeight) / 2 being
        // its top.
        g.setClip(0, BaseScreen.screenHeight - bandHeight >> 1, BaseScreen.screenWidth, bandHeight);
        int strWidth;
        if((strWidth = font.stringWidth(str)) > BaseScreen.screenWidth - 40)
        {
            // too wide: break the text in two lines near its middle
            int split = 0;
            int w;
            // split ends at the shortest prefix whose width reaches half the full width. Both
            // lines share the first line's x, so the second line is left-aligned with it rather
            // than centred.
            for(w = 0; w < strWidth >> 1; w = font.substringWidth(str, 0, split))
                split++;

            textLine = str.substring(0, split);
            textLineX = (BaseScreen.screenWidth - BaseScreen.stringWidth(textLine)) >> 1;
            drawText(g, textLine, textLineX, (BaseScreen.screenHeight >> 1) - BaseScreen.lineHeight() - 2);
            textLine = str.substring(split, str.length());
            drawText(g, textLine, textLineX, (BaseScreen.screenHeight >> 1) + 2);
        } else
        {
            drawText(g, str, (BaseScreen.screenWidth - BaseScreen.stringWidth(str)) >> 1, (BaseScreen.screenHeight - BaseScreen.lineHeight()) >> 1);
        }
    }

    private void drawQuizPanel(Graphics g)
    {
        openPanel(g);
        if(!panelOpen)
            return;
        drawLeftPanel(g);
        g.setFont(font);
        g.setColor(0xffffff);
        int strWidth;
        // Same two-line split as in drawMessageBox, placed at a quarter and a half of the band.
        if((strWidth = font.stringWidth(questionText)) > BaseScreen.screenWidth - 40)
        {
            // too wide: break the text in two lines near its middle
            int split = 0;
            int w;
            for(w = 0; w < strWidth >> 1; w = font.substringWidth(questionText, 0, split))
                split++;

            textLine = questionText.substring(0, split);
            textLineX = (BaseScreen.screenWidth - BaseScreen.stringWidth(textLine)) >> 1;
            drawText(g, textLine, textLineX, panelY + (bandHeight >> 2) - (BaseScreen.lineHeight() >> 1));
            textLine = questionText.substring(split, questionText.length());
            drawText(g, textLine, textLineX, panelY + bandHeight / 2 - (BaseScreen.lineHeight() >> 1));
        } else
        {
            drawText(g, questionText, (BaseScreen.screenWidth - BaseScreen.stringWidth(questionText)) >> 1, panelY + bandHeight / 3 - (BaseScreen.lineHeight() >> 1));
        }
        dialogText = (new StringBuffer("1，")).append(answerA).toString();
        int leftX = ((BaseScreen.screenWidth >> 1) - BaseScreen.stringWidth(dialogText)) >> 1;
        int optionY = (panelY + (bandHeight * 3) / 4) - (BaseScreen.lineHeight() >> 1);
        // Records the x of each option and the row below them. The cursor is drawn from these
        // values, so chosenAnswer must be 0 or 1.
        answerX[0] = leftX + 10;
        answerCursorY = optionY + BaseScreen.lineHeight();
        drawText(g, dialogText, leftX, optionY);
        dialogText = (new StringBuffer("2，")).append(answerB).toString();
        int rightX = (((BaseScreen.screenWidth >> 1) - BaseScreen.stringWidth(dialogText)) >> 1) + (BaseScreen.screenWidth >> 1);
        answerX[1] = rightX + 10;
        drawText(g, dialogText, rightX, optionY);
        // Frame 1 is shown while an action is pending, and frame 0 otherwise.
        cursorSprite.setFrame(0, actionPending != false ? 1 : 0);
        cursorSprite.draw(g, answerX[chosenAnswer], answerCursorY);
    }

    private static void drawLeftPanel(Graphics g)
    {
        // Evaluates as (screenHeight + bandHeight) / 2, the bottom edge of the band.
        drawLeftCorner(g, 0, BaseScreen.screenHeight + bandHeight >> 1);
    }

    private static void drawRightPanel(Graphics g)
    {
        drawRightCorner(g, BaseScreen.screenWidth, BaseScreen.screenHeight + bandHeight >> 1);
    }

    /**
     * Negative bands are ignored. panelStepY is recomputed so the vertical step stays proportional.
     * For example, band 90 on a 176-wide screen gives 20*90/176 = 10.
     */
    private static void setPanelBand(int band)
    {
        if(band < 0)
        {
            return;
        } else
        {
            bandHeight = band;
            panelStepY = panelStepX * bandHeight / BaseScreen.screenWidth;
            return;
        }
    }

    private void resetPanel()
    {
        panelX = BaseScreen.screenWidth >> 1;
        panelY = BaseScreen.screenHeight >> 1;
        panelWidth = 0;
        panelHeight = 0;
        panelOpen = false;
        panelClosed = false;
        setPanelBand(90);
    }

    private void expandPanel()
    {
        // Moves the corner outwards by panelStepX horizontally and panelStepY vertically, clamped
        // at the left edge and the band top. panelOpen becomes true only when both clamps are
        // reached.
        panelX -= panelStepX;
        if(panelX <= 0)
            panelX = 0;
        panelWidth = BaseScreen.screenWidth - panelX * 2;
        panelY -= panelStepY;
        if(panelY <= (BaseScreen.screenHeight - bandHeight) / 2)
            panelY = BaseScreen.screenHeight - bandHeight >> 1;
        panelHeight = BaseScreen.screenHeight - panelY * 2;
        panelOpen = panelX <= 0 && panelY <= (BaseScreen.screenHeight - bandHeight) / 2;
    }

    private void collapsePanel()
    {
        // Moves the corner back towards the screen centre. panelClosed becomes true once width and
        // height are both 0.
        panelX += panelStepX;
        if(panelX >= centerX)
            panelX = centerX;
        panelWidth = BaseScreen.screenWidth - panelX * 2;
        panelY += panelStepY;
        if(panelY >= centerY)
            panelY = centerY;
        panelHeight = BaseScreen.screenHeight - panelY * 2;
        panelClosed = panelX >= centerX && panelY >= centerY;
    }

    private boolean openPanel(Graphics g)
    {
        g.setColor(7488204);
        // Paints a 4-pixel border of that colour around a black interior. The step happens after
        // painting, so what is drawn lags one step behind.
        g.fillRect(panelX - 4, panelY - 4, panelWidth + 8, panelHeight + 8);
        g.setColor(0);
        g.fillRect(panelX, panelY, panelWidth, panelHeight);
        expandPanel();
        return panelOpen;
    }

    private boolean closePanel(Graphics g)
    {
        // Nothing is painted once the panel has collapsed to the centre.
        if(panelX < centerX || panelY < centerY)
        {
            g.setColor(7488204);
            g.fillRect(panelX - 4, panelY - 4, panelWidth + 8, panelHeight + 8);
            g.setColor(0);
            g.fillRect(panelX, panelY, panelWidth, panelHeight);
        }
        collapsePanel();
        return panelClosed;
    }

    // draws the number right-aligned at x, one digit per 9 pixels
    public static void drawNumber(Graphics g, int number, int x, int y)
    {
        // Negative numbers draw nothing. For example, 47 draws 7 at x and 4 at x-9. Larger numbers
        // recurse on number/10, so every extra digit shifts another 9 pixels left. lastDigit and
        // leadingDigits are shared scratch that each call overwrites.
        if(number < 0)
            return;
        if(number < 10)
        {
            digitSprite.setFrame(0, number);
            digitSprite.draw(g, x, y);
            return;
        } else
        {
            int value = number;
            lastDigit = value % 10;
            drawNumber(g, lastDigit, x, y);
            value /= 10;
            leadingDigits = value;
            drawNumber(g, leadingDigits, x - 9, y);
            return;
        }
    }

    public static void drawAmount(Graphics g, int bankAmount)
    {
        if(bankAmount < 0)
            return;
        int value = bankAmount;
        // Always draws five digits with leading zeros and the units at x 149, stepping 13 left per
        // digit. 1234 draws 4 at 149 and 0 at 97. Digits past the fifth are not shown.
        for(int j = 0; j < 5; j++)
        {
            int digit = value % 10;
            value /= 10;
            drawDigit(g, digit, amountDigitX[j], amountY + 15);
        }

    }

    public static void drawSmallNumber(Graphics g, int number, int x, int y)
    {
        if(number < 0)
            return;
        int value = number;
        // Three digits, 10 pixels apart leftwards from x, with leading zeros: 7 draws as 007.
        for(int i = 0; i < 3; i++)
        {
            int digit = value % 10;
            value /= 10;
            drawDigit(g, digit, x - i * 10, y);
        }

    }

    public static void drawDigit(Graphics g, int digit, int x, int y)
    {
        // Values outside 0 to 9 draw nothing.
        if(digit < 0 || digit > 9)
        {
            return;
        } else
        {
            digitSprite.setFrame(0, digit);
            digitSprite.draw(g, x, y);
            return;
        }
    }
}
