/**
 * Game screen that picks speech-bubble text for card plays and player encounters. Every picker
 * writes its result into messageText rather than returning it.
 */
public class ScreenP00_Game extends BaseScreen {

    public Sprite bannerSprite;
    public Button exitCounter;
    public String messageText;
    /**
     * Read through cardIndex, each entry is a card kind, not an amount. The value selects the
     * branch in pickReaction and playCardDialogue and indexes cardNames, so it must be
     * non-negative and inside that array.
     */
    public byte[] cardCosts;
    /**
     * Static, so every instance of this screen shares the player list and the turn index.
     */
    public static Player[] players;
    /**
     * Indexes players, so it must stay below players.length. It starts at 0, the first player.
     */
    public static byte currentPlayer=0;
    private byte cardIndex;
    /**
     * A byte, so -1 can mark "no target". Only the kind-5 branch of pickReaction checks for -1.
     * The kind-0 and kind-11 branches index players with it directly, so it must be a real player
     * index before those run.
     */
    private byte targetIndex;

    // Line spoken by p2 depending on the kind of p1; mood values outside 1..5 keep the current text
    private void setDialogue(Player p1,Player p2){
        // Both players must be non-null. Only p1's kind and p2's mood are read; p2's kind and p1's
        // mood play no part. Kinds 4 and 5 give one line for every mood in 1..5, but a mood
        // outside that range still leaves the old text.
        switch(p1.kind) {
            case 0:
                switch(p2.mood) {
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
                switch(p2.mood) {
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
                switch(p2.mood) {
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
                switch(p2.mood) {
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
                switch(p2.mood) {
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
                switch(p2.mood) {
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
                switch(p2.mood) {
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
                // An unknown kind overwrites the text with the ellipsis, unlike an unknown mood
                // under a known kind.
                messageText="。。。";
                break;
        }
    }

    // Reaction of the targeted player to the card just played
    private void pickReaction(){
        // Cleared first, so a mood outside 1..5 leaves messageText null here. setDialogue and
        // playCardDialogue keep the previous text in that case instead, so anything drawing this
        // text must handle null.
        messageText=null;
        // Only card kinds 0, 5 and 11 draw a reaction. Every other kind yields the ellipsis.
        switch(cardCosts[cardIndex]){
            case 0:
                switch(players[targetIndex].mood) {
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
                if(targetIndex==-1){
                    // The new targetIndex persists after the call, so later steps of the same play
                    // see the current player as the target. For example, with currentPlayer 2, a
                    // -1 target becomes 2. The break also skips the self-target check below, so a
                    // played card with no target gets this line, not the self-target one.
                    targetIndex=currentPlayer;
                    messageText="我不要，别人也别想要";
                    break;
                }
                // Tested before the mood switch, so a player who targets their own property always
                // gets this line, whatever their mood.
                if(targetIndex==currentPlayer){
                    messageText="自己的房子，脑袋被驴踢了？";
                    break;
                }
                switch(players[targetIndex].mood) {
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
                switch(players[targetIndex].mood) {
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
        System.out.println("获得使用 "+cardNames[cardCosts[cardIndex]]+"卡片的对话");
        // The state is set before any text is chosen and for every card kind, including unknown
        // kinds that fall through to the ellipsis.
        players[currentPlayer].setState((byte)1);

        // messageText is not reset here. For a known kind with a mood outside 1..5, the previous
        // text stays. Kinds 0 through 13 each have their own lines.
        switch(cardCosts[cardIndex]){
            case 0:
                switch(players[currentPlayer].mood){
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
                switch(players[currentPlayer].mood){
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
                switch(players[currentPlayer].mood){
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
                switch(players[currentPlayer].mood){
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
                switch(players[currentPlayer].mood){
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
                switch(players[currentPlayer].mood){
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
                switch(players[currentPlayer].mood){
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
                switch(players[currentPlayer].mood){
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
                switch(players[currentPlayer].mood){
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
                switch(players[currentPlayer].mood){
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
                switch(players[currentPlayer].mood){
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
                // aimed it at someone else or at themselves. targetIndex is compared as the caller
                // left it, with no -1 remapping, so a -1 target takes this first branch.
                if(targetIndex!=currentPlayer){
                    switch(players[currentPlayer].mood){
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
                    switch(players[currentPlayer].mood){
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
                switch(players[currentPlayer].mood){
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
                switch(players[currentPlayer].mood){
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

}
