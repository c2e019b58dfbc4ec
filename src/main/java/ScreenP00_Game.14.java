/**
 * Picks the line a character speaks into messageText for events, statuses, amounts, winning and
 * losing, and moves players off and back onto the board. CharacterIds 1 to 5 have lines; any other
 * id leaves messageText as it was.
 */
public class ScreenP00_Game extends BaseScreen {
    public Board board;
    public String label;
    public int value;
    public ScreenGame screen;
    public String messageText;
    /**
     * Event kind for selectBudgetMessage: 0 is the deity line, 1 is a block or hazard, 2 is
     * getting out of danger. Any other value leaves messageText unchanged.
     */
    public int budget;

    // ---- Message for the event kind held in budget ----
    private void selectBudgetMessage(Player player) {
        switch (budget) {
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
                    // whatever trapType holds.
                    switch (player.characterId) {
                        case 1: messageText = "勾破丝袜了拉"; break;
                        case 2: messageText = "干吗挡道啦"; break;
                        case 3: messageText = "有够倒霉！！"; break;
                        case 4: messageText = "我停"; break;
                        case 5: messageText = "被挡住了"; break;
                    }
                } else {
                    // Only trapTypes 0, 1, 2 and 5 have lines. Any other value leaves messageText
                    // unchanged.
                    switch (player.trapType) {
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
    private void selectPhaseMessage(Player player) {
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
    private boolean pickScoreMessage(Player player, int score) {
        // Three bands by amount. For example 99 gets no line, 100 and 299 use the lowest band, 300
        // uses the middle band, and 450 or more uses the top band.
        if (score >= 450) {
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
        if (score >= 300 && score < 450) {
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
        if (score >= 100 && score < 300) {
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
    private void despawnLeft(Player player, byte nextState) {
        player.status = 2;
        // The byte parameter limits the stored turn count to -128 to 127.
        player.statusTurns = nextState;
        // The step fields are zeroed here, which is why the spawn methods do not reset them.
        player.stepsLeft = 0;
        player.stepTimer = 0;
        player.stepOffset = 0;
        // cellIndex must be assigned before the screen position is read from board.cells.
        // Board.cells needs at least 43 entries for this, and 84 for the right-hand methods.
        player.cellIndex = 42;
        player.screenX = board.cells[player.cellIndex].x;
        player.screenY = board.cells[player.cellIndex].y;
        player.onBoard = false;
        // Called only after cellIndex and the screen position are updated, and before the player
        // leaves the list.
        calcActorIndex(player);
        layoutActor(player);
        Board.players.removeElement(player);  // remove from the board's player list
    }

    // ---- Puts the player into status 1 at cell 83 for the given turns and takes it off the board ----
    private void despawnRight(Player player, byte nextState) {
        player.status = 1;
        player.statusTurns = nextState;
        player.stepsLeft = 0;
        player.stepTimer = 0;
        player.stepOffset = 0;
        player.cellIndex = 83;
        player.screenX = board.cells[player.cellIndex].x;
        player.screenY = board.cells[player.cellIndex].y;
        player.onBoard = false;
        calcActorIndex(player);
        layoutActor(player);
        Board.players.removeElement(player);  // remove from the board's player list
    }

    // ---- Clears the status and puts the player back on the board at cell 42 ----
    private void spawnLeft(Player player) {
        player.status = 0;
        player.statusTurns = 0;
        // Direction is reset to 1 on return, because despawning leaves it as it was.
        player.direction = 1;
        player.cellIndex = 42;
        player.screenX = board.cells[player.cellIndex].x;
        player.screenY = board.cells[player.cellIndex].y;
        player.onBoard = true;
        calcActorIndex(player);
        layoutActor(player);
        // The player is added to the list only once every field has been restored.
        Board.addPlayer(player);  // add back to the board's player list
    }

    // ---- Clears the status and puts the player back on the board at cell 83 ----
    private void spawnRight(Player player) {
        player.status = 0;
        player.statusTurns = 0;
        player.direction = 1;
        player.cellIndex = 83;
        player.screenX = board.cells[player.cellIndex].x;
        player.screenY = board.cells[player.cellIndex].y;
        player.onBoard = true;
        calcActorIndex(player);
        layoutActor(player);
        Board.addPlayer(player);  // add back to the board's player list
    }
}
