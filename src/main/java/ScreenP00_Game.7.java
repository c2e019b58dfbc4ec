import javax.microedition.lcdui.Graphics;

public class ScreenP00_Game extends BaseScreen {
   public static Sprite boatIcon;
   public static boolean soundOn = true;
   public static boolean isPaused = false;
   public static boolean paused = false;
   public String title;
   public Button cardIconA;
   public Sprite diceSheet;
   public Button frameH;
   public Button backdrop;
   public static Sprite bannerSprite;
   public static Sprite bgSprite;
   public static byte currentPlayer = 0;
   public byte humanPlayer = 0;
   public String messageText;
   public boolean actionPending;
   public int choiceIndex;
   public int phase;
   public int questionIndex;
   public String cardName;
   public String cardDesc;
   public String cardCost;
   public int correctAnswer;
   public String explanation;
   public int pendingIndex;
   public static boolean hasCard = false;
   public static int cardSelected = -1;
   public Button okButton;
   public static Player[] players;
   public boolean canAct;
   public Button cancelButton2;

   private static void loadQuestionBank() {
      // Emptied first so calling this again does not duplicate the questions. Each entry's answer
      // index is 0 for the first option and 1 for the second, matching the value pendingIndex
      // cycles through.
      QuizQuestion.questions.removeAllElements();
      QuizQuestion question0 = new QuizQuestion("A和C比高低,谁低?", "A", "C", 0, "AB(比)CD(低)");
      QuizQuestion.questions.addElement(question0);
      QuizQuestion question1 = new QuizQuestion("两人掉陷阱,死的人叫死人,活的人叫什么？", "活人", "救命", 1, "当然喊救命拉");
      QuizQuestion.questions.addElement(question1);
      QuizQuestion question2 = new QuizQuestion("大富翁手机版,制作公司", "蓝海科技", "云峰互动", 1, "看游戏帮助是好习惯");
      QuizQuestion.questions.addElement(question2);
      QuizQuestion question3 = new QuizQuestion("大富翁五,策划？", "林海", "陈星", 1, "看游戏帮助是好习惯");
      QuizQuestion.questions.addElement(question3);
      QuizQuestion question4 = new QuizQuestion("大富翁五,程序？", "林海", "陈星", 0, "看游戏帮助是好习惯");
      QuizQuestion.questions.addElement(question4);
      QuizQuestion question5 = new QuizQuestion("猪从猪圈跑了出来,怎么办？打一明星", "罗志祥", "王力宏", 1, "往里轰(王力宏)");
      QuizQuestion.questions.addElement(question5);
      QuizQuestion question6 = new QuizQuestion("小白长得很像他的哥哥，打一句成语", "真相大白", "大白于天下", 0, "真的像大白");
      QuizQuestion.questions.addElement(question6);
      QuizQuestion question7 = new QuizQuestion("胖子从12楼掉下来会变什么？", "瘦子", "死胖子", 1, "当然是死胖子");
      QuizQuestion.questions.addElement(question7);
      QuizQuestion question8 = new QuizQuestion("小白 + 小白 = ？", "2个小白", "小白兔", 1, "小白two(兔)");
      QuizQuestion.questions.addElement(question8);
      QuizQuestion question9 = new QuizQuestion("猩猩最讨厌什么线？", "平行线", "交叉线", 0, "平行线没有相交(香蕉)");
      QuizQuestion.questions.addElement(question9);
      QuizQuestion question10 = new QuizQuestion("历史上哪个人跑的最快？", "曹操", "马超", 0, "说曹操曹操到");
      QuizQuestion.questions.addElement(question10);
      QuizQuestion question11 = new QuizQuestion("橡皮、老虎皮、哪一个最不好？", "橡皮", "老虎皮", 0, "橡皮擦(橡皮差)");
      QuizQuestion.questions.addElement(question11);
      QuizQuestion question12 = new QuizQuestion("小白,小黄坐车,谁会晕车？", "小白", "小黄", 0, "小白会吐(小白兔 )");
      QuizQuestion.questions.addElement(question12);
      QuizQuestion question13 = new QuizQuestion("芹菜粪是什么颜色的？", "绿色", "黄色", 1, "因为秦始皇(芹屎黄)");
      QuizQuestion.questions.addElement(question13);
      QuizQuestion question14 = new QuizQuestion("世界上什么鸡跑的快？", "肯德鸡", "飞机", 0, "肯德鸡块（快）");
      QuizQuestion.questions.addElement(question14);
      QuizQuestion question15 = new QuizQuestion("张飞的母亲姓什么？", "吴", "刘", 0, "无（吴）事（氏）生非（飞）");
      QuizQuestion.questions.addElement(question15);
      QuizQuestion question16 = new QuizQuestion("小狗、小猫一起背书，老师会让谁先背？", "小狗", "小猫", 0, "小狗（旺旺鲜贝）");
      QuizQuestion.questions.addElement(question16);
   }

   private void enterState() {
      // Cleared on every entry so an animation flag left by an earlier event cannot replay after
      // this one.
      hasCard = false;
      cardSelected = -1;
      switch(this.choiceIndex) {
      // 问号事件
      case 0:
         System.out.println("切换到事件状态 ： 问号");
         this.questionIndex = QuizQuestion.randomIndex();
         this.cardName = QuizQuestion.getQuestion(this.questionIndex);
         this.cardDesc = QuizQuestion.getOptionA(this.questionIndex);
         this.cardCost = QuizQuestion.getOptionB(this.questionIndex);
         this.correctAnswer = QuizQuestion.getAnswer(this.questionIndex);
         this.explanation = QuizQuestion.getExplanation(this.questionIndex);
         // A human starts with the first option highlighted; the computer's pick is set below.
         this.pendingIndex = 0;
         if (currentPlayer != this.humanPlayer) {
            // The computer player picks the right option when the roll is under 70 and otherwise
            // guesses between the two, so it can still be right by chance on the guess.
            if (randomInt(100) < 70) {
               this.pendingIndex = this.correctAnswer;
            } else {
               this.pendingIndex = randomInt(2);
            }
         }
      default:
         break;
      case 1:
         // 惊叹号事件
         System.out.println("切换到事件状态 ： 感叹号");

         Player target;
         byte mood;
         // Cases that break out of this block set target and mood for the single setMood call
         // after it. Cases that return early set mood themselves and also set hasCard and
         // cardSelected, which makes rendering play the detention or hospital animation.
         label506:
         {
            switch(randomInt(40)) {
            case 0:
               ActorManager.destroyProperty(3);
               this.messageText = "矿洞违规作业，没收所有经营权";
               target = players[currentPlayer];
               mood = 2;
               break label506;
            case 1:
               ActorManager.destroyProperty(2);
               this.messageText = "海啸肆虐，船只全部受损";
               target = players[currentPlayer];
               mood = 2;
               break label506;
            case 2:
               ActorManager.destroyProperty(1);
               this.messageText = "乱丢烟头，引发森林大火，农场全部受灾被毁";
               target = players[currentPlayer];
               mood = 2;
               break label506;
            case 3:
               players[currentPlayer].payMoney(2000);
               this.messageText = "酒驾，严重违反交规，罚款２０００，拘留３回合";
               detain(players[currentPlayer], (byte)3);
               players[currentPlayer].setMood((byte)2);
               hasCard = true;
               cardSelected = 2;
               return;
            case 4:
               byte cardSlot = 0;

               while(true) {
                  if (cardSlot >= 5) {
                     this.messageText = "丢失所有卡片道具";
                     target = players[currentPlayer];
                     mood = 2;
                     break label506;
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
               break label506;
            case 8:
            case 9:
            case 10:
               players[currentPlayer].payMoney(300);
               this.messageText = "大声唱歌,制造噪音公害，罚款３００";
               target = players[currentPlayer];
               mood = 3;
               break label506;
            case 11:
            case 12:
            case 13:
               players[currentPlayer].payMoney(500);
               this.messageText = "遗失钱包损失５００";
               target = players[currentPlayer];
               mood = 2;
               break label506;
            case 14:
               // Status 1 is the state the mass discharge event looks for. stayTurns is written
               // after hospitalize, so 3 is the value left, whatever hospitalize set.
               players[currentPlayer].status = 1;
               hospitalize(players[currentPlayer], (byte)3);
               players[currentPlayer].stayTurns = 3;
               this.messageText = "高空坠物，中“头彩”，住院３回合";
               players[currentPlayer].setMood((byte)2);
               hasCard = true;
               cardSelected = 3;
               return;
            case 15:
               // Integer division rounds the loss down; with 2501 money the player pays 1250.
               players[currentPlayer].payMoney(players[currentPlayer].money / 2);
               this.messageText = "炒房引发通货膨胀，你的资产减半";
               target = players[currentPlayer];
               mood = 2;
               break label506;
            case 16:
               players[currentPlayer].addMoney(1000);
               this.messageText = "跟爱人分手获得分手费１０００元";
               target = players[currentPlayer];
               mood = 1;
               break label506;
            case 17:
               players[currentPlayer].addMoney(500);
               this.messageText = "参加动物选美大赛，获最异类大奖，奖金５００";
               target = players[currentPlayer];
               mood = 1;
               break label506;
            case 18:
            case 19:
               players[currentPlayer].addMoney(500);
               this.messageText = "跟狗打架惨败,获陪医疗费５００";
               target = players[currentPlayer];
               mood = 1;
               break label506;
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
               break label506;
            case 21:
               addCard(players[currentPlayer], (byte)10);
               this.messageText = "迎接上海世博会,赠送停留卡一张";
               target = players[currentPlayer];
               mood = 1;
               break label506;
            case 22:
               // Visits indices 0 to 2 only, so players must hold at least three entries.
               for(int playerIndex = 0; playerIndex < 3; ++playerIndex) {
                  if (players[playerIndex].status == 1) {
                     this.dischargePatient(players[playerIndex]);
                  }
               }

               this.messageText = "接消费者投诉，健康病人全体出院";
               target = players[currentPlayer];
               mood = 1;
               break label506;
            case 23:
               // Status 2 is the detained state; only those players are released.
               for(int playerIndex = 0; playerIndex < 3; ++playerIndex) {
                  if (players[playerIndex].status == 2) {
                     this.releasePrisoner(players[playerIndex]);
                  }
               }

               this.messageText = "监狱罢工，释放所有囚犯";
               target = players[currentPlayer];
               mood = 1;
               break label506;
            case 24:
            case 25:
            case 26:
            case 27:
               players[currentPlayer].addMoney(100);
               this.messageText = "发票中奖，获得１００";
               target = players[currentPlayer];
               mood = 1;
               break label506;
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
               break label506;
            case 29:
            case 30:
               hospitalize(players[currentPlayer], (byte)2);
               this.messageText = "感冒发烧，住院二天";
               players[currentPlayer].setMood((byte)2);
               hasCard = true;
               cardSelected = 3;
               return;
            case 31:
               detain(players[currentPlayer], (byte)3);
               this.messageText = "随地吐痰，拘留三天";
               players[currentPlayer].setMood((byte)2);
               hasCard = true;
               cardSelected = 2;
               return;
            case 32:
               detain(players[currentPlayer], (byte)5);
               this.messageText = "在公共场所吸烟，拘留五天";
               players[currentPlayer].setMood((byte)2);
               hasCard = true;
               cardSelected = 2;
               return;
            case 33:
               players[currentPlayer].addMoney(3000);
               this.messageText = "彩票中奖，获得３０００";
               target = players[currentPlayer];
               mood = 1;
               break label506;
            case 34:
            case 35:
            case 36:
               players[currentPlayer].addMoney(800);
               this.messageText = "投资成功，获得８００";
               target = players[currentPlayer];
               mood = 1;
               break label506;
            case 37:
            case 38:
            case 39:
               players[currentPlayer].addMoney(500);
               this.messageText = "意外之财，获得５００";
               target = players[currentPlayer];
               mood = 1;
               break label506;
            default:
               // Any roll outside 0 to 39 leaves messageText unchanged and sets no mood.
               return;
            }
         }

         target.setMood(mood);
      }

   }

   private void handleInput2() {
      if (this.canAct) {
         switch(this.choiceIndex) {
         // 问号事件
         case 0:
            if (currentPlayer == this.humanPlayer) {
               switch(this.phase) {
               // 阶段0: 选择A,B
               case 0:
                  if (isKeyPressed(16384) || isKeyPressed(16)) {
                     // The choice wraps between 0 and 1, so moving past either option lands on the
                     // other.
                     this.pendingIndex = MathUtil.cycle(this.pendingIndex, -1, 2);
                  }

                  if (isKeyPressed(32768) || isKeyPressed(64)) {
                     this.pendingIndex = MathUtil.cycle(this.pendingIndex, 1, 2);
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

   private void renderState2(Graphics renderBuffer) {
      switch(this.choiceIndex) {
      case 0:
         // 问号事件
         if (currentPlayer == this.humanPlayer) {
            switch(this.phase) {
            // 玩家正在答题
            case 0:
               drawPanelClosing(renderBuffer);
               drawTitlePanel(renderBuffer);
               break;
            // 等待结果
            case 1:
               drawTitlePanel(renderBuffer);
               // The state advances inside rendering: each frame may clear actionPending at
               // random, and the following frame moves to phase 2, so the result appears after a
               // random delay during which input is ignored.
               if (this.phase == 1) {
                  if (this.actionPending) {
                     if (RandomUtil.chance(5)) {
                        this.actionPending = false;
                     }
                  } else {
                     this.phase = 2;
                  }
               }
               break;
            // 等待玩家点OK
            case 2:
               drawPanelClosing(renderBuffer);
               drawLeftPanel(renderBuffer);
               if (this.pendingIndex == this.correctAnswer) {
                  drawMessage(renderBuffer, "回答正确，奖励２００", 0);
               } else {
                  drawMessage(renderBuffer, "回答错误，扣除２００", 0);
               }

               drawMessage(renderBuffer, this.explanation, 1);
               break;
            // 弹框结束
            case 3:
               // Money changes only when the closing panel reports it is done, and the same call
               // then leaves this state, so the ±200 is applied once per question.
               if (this.drawPanelOpening(renderBuffer)) {
                  if (this.pendingIndex == this.correctAnswer) {
                     players[currentPlayer].addMoney(200);
                  } else {
                     players[currentPlayer].payMoney(200);
                  }

                  // A loss that bankrupts the player leads to state 9 instead of the normal end of
                  // turn.
                  if (players[currentPlayer].bankrupt) {
                     this.changeState((byte)9);
                  } else {
                     this.finishAction();
                  }
               }
            }
         // 非人类玩家
         } else {
            switch(this.phase) {
            case 0:
               if (this.drawPanelClosing(renderBuffer)) {
                  if (this.pendingIndex == this.correctAnswer) {
                     this.drawMessage(renderBuffer, "回答问题正确", 0);
                     this.drawMessage(renderBuffer, "奖励２００", 1);
                  } else {
                     this.drawMessage(renderBuffer, "回答问题错误", 0);
                     this.drawMessage(renderBuffer, "扣除２００", 1);
                  }

                  // Holds the result on screen for a random number of frames before closing.
                  if (RandomUtil.chance(25)) {
                     this.phase = 1;
                  }
               }
               break;
            case 1:
               if (this.drawPanelOpening(renderBuffer)) {
                  if (this.pendingIndex == this.correctAnswer) {
                     players[currentPlayer].addMoney(200);
                  } else {
                     players[currentPlayer].payMoney(200);
                  }

                  if (players[currentPlayer].bankrupt) {
                     this.changeState((byte)9);
                  } else {
                     this.finishAction();
                  }
               }
            }
         }
      default:
         break;
      case 1:
         switch(this.phase) {
         case 0:
            this.drawMessageBox(renderBuffer, this.messageText, 0);
            // With an animation pending and sound on, the animation runs before the closing panel;
            // otherwise the panel closes straight away.
            if (this.canAct && RandomUtil.chance(25)) {
               if (hasCard && soundOn) {
                  this.phase = 2;
               } else {
                  this.phase = 1;
               }
            }
            break;
         case 1:
            if (this.drawPanelOpening(renderBuffer)) {
               // Money events can bankrupt the player, so this is checked before the turn ends
               // normally.
               if (players[currentPlayer].bankrupt) {
                  this.changeState((byte)9);
               } else {
                  this.finishAction();
               }
            }
            break;
         case 2:
            // Only runs while an animation was chosen by the event (cardSelected 2 after
            // detention, 3 after hospitalisation); the phase moves on once updateStage reports it
            // finished at the screen centre.
            if (hasCard && this.updateStage(renderBuffer, cardSelected, screenWidth >> 1, screenHeight >> 1)) {
               this.phase = 1;
            }
         }
      }

   }
}
