/*
 * Runs a server-side tail-beast challenge area: players enter a scene, spend items or currency to
 * fight a beast shared through the tollgate domain, feed a village with time items, and claim
 * weekly rank and nation rewards. Initialize stores the kernel and sibling modules, and it must
 * run before ThreadInitialize, which uses that kernel to bind handlers by name and then loads the
 * INI files into static maps. Client customs are checked against domain records and player
 * properties, and most requests are forwarded to the tollgate domain. Fight results come back as a
 * domain message, which is turned into player command 331 to award honour. The domain answers
 * reward requests with commands 332 and 333, and each claim is tracked per player in the
 * TailRewardFlag bitmask, which CleanWeekData clears weekly.
 */
package com.d2.serv.game.TailBeastModule;

import com.d2.serv.ServerPublic.ResourcePubObject.tailbeast.ShapeGroup;
import com.d2.serv.ServerPublic.ResourcePubObject.tailbeast.TailBeastGroup;
import com.d2.serv.ServerPublic.ResourcePubObject.tailbeast.TailBeastInfo;
import com.d2.serv.game.DropModule.DropSystem;
import com.d2.serv.game.Interface.ICapitalSystem;
import com.d2.serv.game.Interface.IDropLogSystem;
import com.d2.serv.game.Interface.IDropSystem;
import com.d2.serv.game.Interface.IFightSystem;
import com.d2.serv.game.Interface.IIdentifySystem;
import com.d2.serv.game.Interface.ILevelSystem;
import com.d2.serv.game.Interface.IPackSystem;
import com.d2.serv.game.Interface.IRookieTaskSystem;
import com.d2.serv.game.Interface.ISceneSystem;
import com.d2.serv.game.Interface.IStateSystem;
import com.d2.serv.game.Interface.ITailBeastSystem;
import com.d2.serv.game.Interface.ITopSystem;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.IKernel;
import com.d2.serv.game.Kernel.Tools.Ini;
import com.d2.serv.game.Kernel.Tools.VarList;
import com.d2.serv.game.Public.DomainDefine;
import com.d2.serv.game.Public.DomainRecordDefine;
import com.d2.serv.game.Public.Fight;
import com.d2.serv.game.Public.FightReason;
import com.d2.serv.game.Public.HeartDefine;
import com.d2.serv.game.Public.LogDefine;
import com.d2.serv.game.Public.LogicTool;
import com.d2.serv.game.Public.MsgBoxDefine;
import com.d2.serv.game.Public.PropertyIndex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//
//    实验场
//
public class TailBeastSystem implements ITailBeastSystem {

    // 奖励类型
    final static int REWARD_STATE_NATION_WINNER = 1;    // 国家最大贡献奖励
    /**
     * Each REWARD_STATE value maps to bit (value - 1) of TailRewardFlag: 1 is bit 0, 2 is bit 1, 3
     * is bit 2, as read by IsGetReward and written by SetRewardState.
     */
    final static int REWARD_STATE_TOP500 = 2;           // 500名内玩家奖励
    final static int REWARD_STATE_TOP20 = 3;            // 战神排行奖励

    // 可否被突破
    final static int FIGHTCD_EXCEED_YES = 1;
    final static int FIGHTCD_EXCEED_NO = 2;

    // 本系统内使用的奖励类型
    final static int REWARD_TYPE_NATION_WINNER = 1;
    final static int REWARD_TYPE_TOP_PLAYER = 2;

    // 广播类型
    final static int BOARDCAST_TYPE_WIN = 1;
    /**
     * The broadcast type fills the first slot of custom 329 sent on channel 12; the village-HP
     * broadcast puts 9 in that slot instead.
     */
    final static int BOARDCAST_TYPE_FAIL = 2;

    // groupID -> 尾兽组 映射
    static Map<Integer, TailBeastGroup> m_GroupMap = new HashMap<>();
    // 尾兽资源名称 -> 战斗数据映射
    static Map<String, Fight> m_TBeastFightMap = new HashMap<>();

    // 尾兽形态
    static List<Integer> m_ShapeList = new ArrayList<>();
    // 玩家排名 -> 经验映射
    static Map<Integer, Integer> m_TopRewardMap = new HashMap<>();

    // 实验场的场景ID
    static int m_TailSceneID = -1;
    // 普通战斗CD时间
    static int m_FightCDTime = -1;
    // 金钱突破战斗CD的金钱数
    static int m_DirectFightMoney = -1;
    // 增加村子生命的时间道具名
    static String m_VillageAddTimeItem = null;
    // 自我恢复时间
    static int m_SelfRecoveryTime = -1;
    // 自我恢复花费
    static int m_SelfRecoveryCost = -1;
    // 自己最大可增加血量的次数
    static int m_MaxAddTimeCount = -1;
    // 单位时间扣除的hp
    static int m_VillageHPDecUnit = -1;
    // 尾兽奖励的称号道具名称
    static String m_HeroRewardTitleItem = null;
    // 使用单个时间道具增加的荣誉值
    static int m_VillageAddTimeHonor = -1;
    // 尾兽奖励的领取条件：尾兽最大贡献方周赢次数
    static int m_RewardMinWinDays = -1;
    // 村子存活时间
    static int m_VillageLiveTime = -1;
    // 国家英杰的套装名字
    static List<String> m_SuitItemList = new ArrayList<>();
    // 战神排行奖励物品列表
    static List<String> m_Top3RewardItems = new ArrayList<>();
    /**
     * Ranks 0-2 receive every item in m_Top3RewardItems, while ranks 3-9 and 10-19 each receive
     * one item picked at random from these two lists.
     */
    static List<String> m_Top4_10RewardItems = new ArrayList<>();
    static List<String> m_Top11_20RewardItems = new ArrayList<>();

    /**
     * Set in Initialize and read by every static handler, so no handler may run before Initialize.
     */
    static IKernel m_Kernel;
    /**
     * Static callbacks reach the private instance helpers through this reference.
     */
    static TailBeastSystem m_This = null;
    
    /**
     * Each module reference is looked up once by name in Initialize and shared by all handlers of
     * this class.
     */
    static IPackSystem m_PackSystem = null;
    static IFightSystem m_FightSystem = null;
    static ITopSystem m_TopSystem = null;
    static IDropSystem m_DropSystem = null;
    static ILevelSystem m_LevelSystem = null;
    static ICapitalSystem m_CapitalSystem = null;
    static IDropLogSystem m_DropLogSystem = null;
    static ISceneSystem m_SceneSystem = null;
    static IStateSystem m_StateSystem = null;
    static IRookieTaskSystem m_RookieTaskSystem = null;
    static IIdentifySystem m_IdentifySystem = null;

    //
    // 系统初始化接口函数
    //
    @Override
    public boolean Initialize(IKernel pKernel)
    {
	// ThreadInitialize registers handlers through m_Kernel, so this assignment must happen first.
	m_Kernel = pKernel;
	m_This = this;

	m_PackSystem = (IPackSystem)m_Kernel.FindModule("PackSystem");
	m_FightSystem = (IFightSystem) m_Kernel.FindModule("FightSystem");
	m_TopSystem = (ITopSystem)m_Kernel.FindModule("TopSystem");
	m_DropSystem = (DropSystem)m_Kernel.FindModule("DropSystem");
	m_LevelSystem = (ILevelSystem)m_Kernel.FindModule("LevelSystem");
	m_CapitalSystem = (ICapitalSystem)m_Kernel.FindModule("CapitalSystem");
	m_DropLogSystem = (IDropLogSystem)m_Kernel.FindModule("DropLogSystem");
	m_SceneSystem = (ISceneSystem)m_Kernel.FindModule("SceneSystem");
	m_StateSystem = (IStateSystem)m_Kernel.FindModule("StateSystem");
	m_RookieTaskSystem = (IRookieTaskSystem)m_Kernel.FindModule("RookieTaskSystem");
	m_IdentifySystem = (IIdentifySystem)m_Kernel.FindModule("IdentifySystem");
	// Returns true without checking whether any FindModule lookup returned a module.
	return true;
    }

    //
    // 在一个服务器进程中使用的初始化
    //
    @Override
    public boolean ThreadInitialize(IKernel pKernel)
    {
	// Handlers are bound by class and method-name string, so renaming a handler method means
	// changing the matching string here. The commands 331-334 registered next are reached through
	// CommandByName or through request codes sent to the domain, and ThreadInitialize returns
	// whatever LoadResource returns.
	m_Kernel.AddCallBack("GameWorld", "OnDomainMessage", 3, this.getClass(), "OnDomainMessage" );
	m_Kernel.AddCallBack( "Player", "OnLoadAfter", 5, this.getClass(), "OnPlayerLoadAfter" );
	// OnOffLine sends the player home if they disconnect while inside the challenge scene.
	m_Kernel.AddCallBack( "Player", "OnOffLine", 3, this.getClass(), "OnOffLine" );

	// 战斗胜利之后的服务端命令
	m_Kernel.AddCommand( "Player", 331, 3, this.getClass(), "OnCommandAfterFightWin" );
	// 战神排行奖励物品
	m_Kernel.AddCommand( "Player", 332, 3, this.getClass(), "OnCommandRewardTop20" );
	// 领取500名内玩家排名经验奖励
	m_Kernel.AddCommand( "Player", 333, 3, this.getClass(), "OnCommandRewardExp" );
	// 设置个人战神排名
	m_Kernel.AddCommand( "Player", 334, 3, this.getClass(), "OnCommandSetSelfRank" );
    

	// 进入实验场命令
	m_Kernel.AddCustom( 690, 3, this.getClass(), "OnCustomOpenMap" );
	// 请求挑战尾兽
	m_Kernel.AddCustom( 691, 3, this.getClass(), "OnCustomReqFight" );
	// 领取经验命令
	m_Kernel.AddCustom( 692, 3, this.getClass(), "OnCustomRewardExp" );
	// 领取尾兽奖励
	m_Kernel.AddCustom( 693, 3, this.getClass(), "OnCustomGetReward" );
	// 使用道具增加村子的HP
	m_Kernel.AddCustom( 694, 3, this.getClass(), "OnCustomAddVillageHP" );
	// 退出实验场
	m_Kernel.AddCustom( 695, 3, this.getClass(), "OnCustomCloseMap" );
	// 查询村子对应的尾兽分组冠军信息
	m_Kernel.AddCustom( 696, 3, this.getClass(), "OnCustomGetWinners" );
	// 查询尾兽道具数目
	m_Kernel.AddCustom( 697, 3, this.getClass(), "OnCustomGetItemNum" );
	// 自我恢复
	m_Kernel.AddCustom( 698, 3, this.getClass(), "OnCustomSelfRecover" );
	// 查询排行
	m_Kernel.AddCustom( 699, 3, this.getClass(), "OnCustomQueryTop" );
	// 重置战斗CD，使用金钱
	m_Kernel.AddCustom( 700, 3, this.getClass(), "OnCustomResetFightCD" );
	// 挑战尾兽失败结束
	m_Kernel.AddCustom( 702, 3, this.getClass(), "OnCustomFightFailEnd" );
	// 查询玩家的战神排名
	m_Kernel.AddCustom( 703, 3, this.getClass(), "OnCustomQuerySelfRank" );
	// 查询周排名
	m_Kernel.AddCustom( 704, 3, this.getClass(), "OnCustomQueryWeekResult" );

	// 进入实验场确认
	m_Kernel.AddMsgBoxCallBack( MsgBoxDefine.MSGBOX_ENTRY_TAIL, this.getClass(), "OnMessageEntryTailScene" );
        
	// 心跳，提示玩家前往实验场
	m_Kernel.DeclareHeart( HeartDefine.H_TAILBEAST_SHOWMSGBOX, this.getClass(), "H_SHOW_MSGBOX" );


	// 加载资源文件
	return LoadResource();
    }

    //
    // 系统析构函数
    //
    @Override
    public boolean Destroy()
    {
	// There is nothing to release, and the static maps and lists stay filled.
	return true;
    }

    //
    // 服务器端通信消息的处理函数
    //
    public static int OnDomainMessage(final FIXEDNESSID self, final FIXEDNESSID player, final VarList args)
    {
	// Slot 0 names the source domain, and only SERVER_FIGHT results are processed. Every path
	// returns 1.
	int domainindex = args.IntValue( 0 );

	if ( domainindex == DomainDefine.SERVER_FIGHT )
	{
            
	    int type = args.IntValue( 1 );
	    // Only type 0 fight messages carry a finished result that this module acts on.
	    if ( type != 0 )
	    {
		return 1;
	    }

	    // 收到了战斗结果，判断战斗ID
	    int reason = args.IntValue(3);
	    // Fights started for other reasons are ignored, so only fights launched by
	    // OnCustomReqFight are handled here.
	    if ( reason == FightReason.FIGHT_REASON_TAILBEAST )
	    {
		String atkrolename = args.StringValue( 7 );
		// An empty attacker name leaves no player to notify, so the result is dropped.
		if ( atkrolename.length() > 0 )
		{
		    m_This.OnAfterAtkTailBeast( self, args );

		}
	    }
	}
	return 1;
    }

    //
    // 上线之后的处理函数
    //
    public static int OnPlayerLoadAfter( final FIXEDNESSID self, final FIXEDNESSID player, final VarList args )
    {
	// 增加心跳
	int activesSwitch = m_Kernel.QueryDomainInt( DomainDefine.SERVER_TOLLGATE, DomainDefine.TOLLGATE_FIELD_TAILBEAST, DomainRecordDefine.TOLLGATE_TAILBEAST_SWITCH );
	// A switch value of 1 means the activity is open. Only players who finished the rookie task
	// get a single heartbeat tick at interval 5000, which fires H_SHOW_MSGBOX once to offer entry.
	if(activesSwitch == 1)
	{
	    if(m_RookieTaskSystem.IsCompleteRookieTask(self))
	    {    	
		m_Kernel.AddClientHeartBeatCount( self, HeartDefine.H_TAILBEAST_SHOWMSGBOX, 5000, 1 );
	    }
	}

 
	// 清理周数据
	m_This.CleanWeekData( self );
	// Weekly fields are reset at login, before any other handler of this class reads them.
	return 1;
    }

    //
    // 玩家下线后的处理函数
    //
    public static int OnOffLine( final FIXEDNESSID self, final FIXEDNESSID player, final VarList args )
    {
	int reason = args.IntValue( 0 );
	// Offline reason 2 skips the scene handling.
	if ( 2 == reason )
	{
	    return 1;
	}

	// 下线时候，如果处在实验场中，则直接回家
	if ( m_TailSceneID ==  m_Kernel.QueryInt( self, PropertyIndex.LogicSceneID ) )
	{
	    // A player who drops while in the scene is sent home, and the recovery CD restarts.
	    // Re-entering within m_SelfRecoveryTime therefore costs currency in OnCustomOpenMap.
	    m_SceneSystem.OfflineGoHome( self );

	    int now = m_Kernel.GetGameWorldNow();
	    m_Kernel.SetInt( self, PropertyIndex.TailSelfRecoverCD, now + m_SelfRecoveryTime );
	}
	return 1;
    }

    //
    // 一场战斗结束后的处理
    //
    private void OnAfterAtkTailBeast( final FIXEDNESSID self, final VarList args )
    {
	// Slots 11-16 hold the values OnCustomReqFight packed into the fight args, in the same order:
	// group, base damage, base honour, item damage, item honour, beast config. Slots 2, 4 and 7
	// hold the replay file, the win flag and the attacker's name.
	String filename = args.StringValue( 2 );
	int win = args.IntValue( 4 );
	String selfName = args.StringValue( 7 );
	int groupId = args.IntValue( 11 );
	int damage = args.IntValue( 12 );
	int honour = args.IntValue( 13 );
	int addDamage = args.IntValue( 14 );
	int addHonour = args.IntValue( 15 );
	String tailConfig = args.StringValue( 16 );

	// 立即发送本场战斗的录像给客户端进行播放
	VarList file = new VarList();
	file.AddString( filename );
	// The replay is sent before the outcome is checked, so both a win and a loss get it.
	m_Kernel.CustomByName( selfName, 3, file );

	VarList bVar = new VarList();
	// A loss gives no honour. It only records the result and removes the player from broadcast
	// channel 12.
	if ( 0 == win ){
	    // 失败
	    m_DropLogSystem.UpDataFightWin( self, win, 1 );
	    // 自动离开对应频道

	    m_Kernel.RemoveChannelRole( 12, self );
	    return;
	}

	VarList var = new VarList();
	var.AddInt( groupId );
	// Base and item bonus are summed before forwarding. For example, honour 100 with addHonour 40
	// sends 140 in slot 2, which OnCommandAfterFightWin reads as the honour to add.
	var.AddInt( damage + addDamage );
	var.AddInt( honour + addHonour );
	var.AddString( tailConfig );
	// Command 331 runs OnCommandAfterFightWin on the attacking player.
	m_Kernel.CommandByName( selfName, 331, var );   

	bVar.AddInt(BOARDCAST_TYPE_WIN);
	bVar.AddString(selfName);
	bVar.AddInt(groupId);
	bVar.AddInt(honour + addHonour);
	// Everyone in channel 12 sees the win: type, name, group and total honour.
	m_Kernel.CustomByChannel( 12, 329, bVar );
	
    }

    //
    // 进入实验场的方法
    //
    public static int OnCustomOpenMap( final FIXEDNESSID self, final FIXEDNESSID send, final VarList args )
    {

	int activesSwitch = m_Kernel.QueryDomainInt( DomainDefine.SERVER_TOLLGATE, DomainDefine.TOLLGATE_FIELD_TAILBEAST, DomainRecordDefine.TOLLGATE_TAILBEAST_SWITCH );
	// A switch value of 0 means the activity is closed, and only a notice box is shown.
	if(activesSwitch == 0){
	    m_Kernel.ShowMsgBox( self, MsgBoxDefine.MSGBOX_NORMAL, 1, "Tail_Title_002", null, null );
	    return 1;
	}

	int now = m_Kernel.GetGameWorldNow();
	final int recoverCD = m_Kernel.QueryInt( self, PropertyIndex.TailSelfRecoverCD );
	// Entering before the recovery CD ends costs m_SelfRecoveryCost of capital type 2. If
	// CanDecCapital returns less than the cost, for example 30 against a cost of 50, the request
	// is dropped with no message.
	if ( now < recoverCD )
	{
	    // 需要TB
	    if ( m_SelfRecoveryCost > m_CapitalSystem.CanDecCapital( self, 2, m_SelfRecoveryCost, 145 )){
		return 1; 
	    }else{
		m_CapitalSystem.DecCapital( self, 2, m_SelfRecoveryCost, 145, null );
		VarList var = new  VarList();
		var.AddInt( m_SelfRecoveryCost );
		m_Kernel.SysInfo(self,  1,  "TailGoldCost",
			var );
	    }

	}

	// The recovery CD restarts on every successful entry, paid or free.
	m_Kernel.SetInt( self, PropertyIndex.TailSelfRecoverCD, now + m_SelfRecoveryTime );

	// 请求排名数据
	VarList var = new VarList();
	var.AddString( m_Kernel.QueryString( self, PropertyIndex.Name ) );
	// Message 73 with the player's name asks the tollgate domain for ranking data. The same
	// request is also sent when the beast is already dead.
	m_Kernel.SendToDomain( DomainDefine.SERVER_TOLLGATE, 73, var );

	// 发送国家荣誉值给玩家
	m_This.SendNationHonour( self );

	// 分配频道
	m_Kernel.CreateChannel( 12 );
	// The channel is created before the player is added, so broadcasts 329 reach them while in the
	// area.
	m_Kernel.AddChannelRole( 12, self );
	return 1;
    }


    public static int OnCustomReqFight( final FIXEDNESSID self, final FIXEDNESSID send, final VarList args )
    {
	// Exactly four values are expected: attack type, group ID, difficulty and item count.
	if ( 4 != args.Size() ){
	    return 1;
	}
	int type = args.IntValue( 0 );
	int groupId = args.IntValue( 1 );
	int diffType = args.IntValue( 2 );
	int useCount = args.IntValue( 3 );
	int activesSwitch = m_Kernel.QueryDomainInt( DomainDefine.SERVER_TOLLGATE, DomainDefine.TOLLGATE_FIELD_TAILBEAST, DomainRecordDefine.TOLLGATE_TAILBEAST_SWITCH );
	if(activesSwitch == 0){
	    m_Kernel.Custom(self, 345,  null );
	    return 1;
	}
	// Type 1 is a normal attack blocked by the CD, and type 2 pays to attack during the CD. Any
	// other value is ignored.
	if ( 2 != type && 1 != type ){
	    return 1;
	}
	// 检测对应的尾兽组是否存在
	int rowIdx = m_Kernel.FindDomainRecordInt( DomainDefine.SERVER_TOLLGATE, DomainDefine.TOLLGATE_FIELD_TAILBEAST, DomainRecordDefine.TOLLGATE_TAILBEAST_REC, 0, groupId );
	if ( -1 == rowIdx ){
	    return 1;
	}
	// 检测是否是可攻打的形态
	int shapeID = m_Kernel.QueryDomainRecordInt( DomainDefine.SERVER_TOLLGATE, DomainDefine.TOLLGATE_FIELD_TAILBEAST, DomainRecordDefine.TOLLGATE_TAILBEAST_REC, rowIdx, 2 );
	// The domain's current shape must be listed in ShapeList.ini before it can be attacked.
	if ( -1 == m_ShapeList.indexOf( shapeID ) )
	{
	    return 1;
	}
	// 尾兽是否还存活
	int remain = m_Kernel.QueryDomainRecordInt( DomainDefine.SERVER_TOLLGATE, DomainDefine.TOLLGATE_FIELD_TAILBEAST, DomainRecordDefine.TOLLGATE_TAILBEAST_REC, rowIdx, 1 );
	// A beast with nothing remaining cannot be fought. The player sees a notice and the ranking is
	// refreshed instead.
	if ( remain <= 0 ){
	    m_Kernel.ShowMsgBox( self, MsgBoxDefine.MSGBOX_NORMAL, 1, "Tail_Title_005", null, null );

	    // 请求排名并返回给客户端
	    VarList var = new VarList();
	    var.AddString( m_Kernel.QueryString( self, PropertyIndex.Name ) );
	    m_Kernel.SendToDomain( DomainDefine.SERVER_TOLLGATE, 73, var );
	    return 1;
	}
	// 检测周数据是否提前重置
	m_This.CleanWeekData( self );
	// 找到战斗对应的资源配置
	TailBeastInfo tailObj = m_GroupMap.get( groupId ).shapeMap.get( shapeID ).diffLevelMap.get( diffType );
	// An unknown difficulty for this group and shape ends the request before anything is spent.
	if ( null == tailObj ){
	    return 1;
	}
	String reqItemCfg = tailObj.atkItemCfg;
	String npcCfg = tailObj.configID;
	int damage = tailObj.damage;
	int honour = tailObj.honour;
	int useUnitCount = tailObj.itemUseUnit;
	int itemDamage = tailObj.itemDamage;
	int itemHonour = tailObj.itemHonour;
	// 请求攻打时消耗的道具是否正确
	int remainCount = m_PackSystem.GetPackItemCount( self, reqItemCfg );
	// A negative count is rejected, and a positive count larger than the stack held is rejected.
	// With a nonzero unit, the count must also be a multiple: unit 5 with count 7 leaves 7 % 5 = 2
	// and is rejected, while count 0 always passes.
	if ( useCount < 0 || useCount > 0 && remainCount < useCount || useUnitCount != 0 && 0 != useCount % useUnitCount )
	{
	    return 1;
	}

	// The item bonus counts per unit: 10 items with a unit of 5 add two itemDamage and two
	// itemHonour. With no unit (0), any nonzero useCount adds exactly one of each.
	int units = ( useCount == 0 ? 0 : ( useUnitCount == 0 ? 1 : useCount / useUnitCount ) );
	int addDamage = itemDamage * units;
	int addHonour = itemHonour * units;

	// 检测CD时间
	int now = m_Kernel.GetGameWorldNow();
	// TailAtkCDTime holds the absolute game time when the next free attack is allowed.
	int atkTime = m_Kernel.QueryInt( self, PropertyIndex.TailAtkCDTime );
	// During the CD, type 2 pays m_DirectFightMoney (capital type 2, reason 143) and then carries
	// on to the fight.
	if ( now < atkTime && 2 == type ) 
	{
	    // 花钱突破CD
	    if ( m_DirectFightMoney > m_CapitalSystem.CanDecCapital( self, 2, m_DirectFightMoney, 143 ) )
	    {
	        return 1;
	    }
	    else
	    {
	        m_CapitalSystem.DecCapital( self, 2, m_DirectFightMoney, 143, null );
                VarList var = new  VarList();
                var.AddInt( m_DirectFightMoney );
                m_Kernel.SysInfo(self,  1,  "TailGoldCost",
                        var );
	    }
	}

	// During the CD, type 1 only shows the seconds left: atkTime 1000 and now 940 display 60.
	if ( now < atkTime && 1 == type ) 
	{
	    VarList var = new VarList();
	    var.AddInt( atkTime - now );
	    m_Kernel.ShowMsgBox( self, MsgBoxDefine.MSGBOX_NORMAL, 1, "Tail_FightCD", var, null );
	    return 1;
	}
	// The CD and the item cost are both committed here, before the fight source is looked up.
	m_Kernel.SetInt( self, PropertyIndex.TailAtkCDTime, now + m_FightCDTime );


	// 消耗道具
	m_PackSystem.RemoveItemCount( self, reqItemCfg, useCount );
	// 攻击尾兽
	args.Clear();
	// The client args list is reused as the fight payload. OnAfterAtkTailBeast reads these six
	// values back at slots 11-16, so their order must not change.
	args.AddInt( groupId );
	args.AddInt( damage );
	args.AddInt( honour );
	args.AddInt( addDamage );
	args.AddInt( addHonour );
	args.AddString( npcCfg );
	// Fight sources are keyed by TailBeastList.ini section name, which is the same string as the
	// difficulty's configID.
	Fight tailFight = m_TBeastFightMap.get( npcCfg );
	if ( null == tailFight ){
	    return 1;
	}
	FIXEDNESSID[] selfs = new FIXEDNESSID[1];
	selfs[0] = self;
	Fight[] other = new Fight[1];
	other[0] = tailFight;
	// The returned win flag is only logged here. Honour is awarded when the SERVER_FIGHT domain
	// message arrives.
	int win = m_FightSystem.Fight( selfs, other, FightReason.FIGHT_REASON_TAILBEAST, args );
	// 记录玩家挑战尾兽次数
	m_Kernel.SavePlayerLog( self, LogDefine.LOG_TYPE_TAIL_ATTACK, Integer.toString(groupId), 
	        Integer.toString(diffType), Integer.toString(win),
	        "", "", "");

	return 1;
    }

    //
    // 尾兽领取经验
    //
    public static int OnCustomRewardExp( final FIXEDNESSID self, final FIXEDNESSID send, final VarList args )
    {
	// The incoming args list is emptied and reused as the request to the domain.
	args.Clear();
	// 尾兽主人一周赢满指定次数才能获得奖励
	int winDays = m_Kernel.QueryDomainRecordInt( DomainDefine.SERVER_TOLLGATE, DomainDefine.TOLLGATE_FIELD_TAILBEAST, DomainRecordDefine.TOLLGATE_TAILBEAST_OTHER_REC, 0, 0 );
	// Row 0, column 0 of OTHER_REC holds the weekly win count, which must reach m_RewardMinWinDays
	// before any reward is requested.
	if ( winDays < m_RewardMinWinDays ){
	    return 1;
	}

	// 触发尾兽个人领取奖励
	args.AddInt( 333 );
	args.AddString( m_Kernel.QueryString( self, PropertyIndex.Name ) );
	m_Kernel.SendToDomain( DomainDefine.SERVER_TOLLGATE, 70, args );
	return 1;
    }

    //
    // 尾兽相关奖励：1：国家最大贡献值玩家奖励 2：战神排行奖励
    //
    public static int OnCustomGetReward( final FIXEDNESSID self, final FIXEDNESSID send, final VarList args )
    {
	// Rewards can only be claimed when GetWeekDay returns 0 for the current game time.
	int week = LogicTool.GetWeekDay( m_Kernel.GetGameWorldNow() );
	if ( 0 != week ){
	    return 1;
	}
	int winDays = m_Kernel.QueryDomainRecordInt( DomainDefine.SERVER_TOLLGATE, DomainDefine.TOLLGATE_FIELD_TAILBEAST, DomainRecordDefine.TOLLGATE_TAILBEAST_OTHER_REC, 0, 0 );
	if ( winDays < m_RewardMinWinDays ){
	    m_Kernel.ShowMsgBox( self, MsgBoxDefine.MSGBOX_NORMAL, 1, "Tail_Title_009", null, null );
	    return 1;
	}

	int type = args.IntValue( 0 );
	String name = m_Kernel.QueryString( self, PropertyIndex.Name );
	int nation = m_Kernel.QueryInt( self, PropertyIndex.Nation );
	// Type 1 is handled locally for the nation's top contributor. Type 2 hands the request to the
	// domain with code 332, the command registered for OnCommandRewardTop20.
	if ( REWARD_STATE_NATION_WINNER == type )
	{
	    if ( args.Size() != 2 ){
		return 1;
	    }
	    if ( m_This.IsGetReward( self, REWARD_STATE_NATION_WINNER ) )
	    {
		return 1;
	    }

	    // 是否是本国的最大贡献者本人
	    int index = m_Kernel.FindDomainRecordInt( DomainDefine.SERVER_TOLLGATE, DomainDefine.TOLLGATE_FIELD_TAILBEAST, DomainRecordDefine.TOLLGATE_TAILBEAST_LASTWINNER_REC, 0, nation );
	    // The player's nation must have a row in the last-winner record.
	    if ( -1 == index ){
		return 1;
	    }
	    // Column 1 of the last-winner row holds the winner's name, and only that exact player may
	    // claim.
	    String winner = m_Kernel.QueryDomainRecordString( DomainDefine.SERVER_TOLLGATE, DomainDefine.TOLLGATE_FIELD_TAILBEAST, DomainRecordDefine.TOLLGATE_TAILBEAST_LASTWINNER_REC, index, 1 );
	    if ( !name.equals( winner ) )
	    {
		return 1;
	    }

	    // The client picks which suit item to take, and it must appear in m_SuitItemList.
	    String itemCfg = args.StringValue( 1 );
	    // 是否是可以领取的道具
	    if ( -1 == m_SuitItemList.indexOf( itemCfg ) )
	    {
		return 1;
	    }

	    ArrayList<FIXEDNESSID> list = new ArrayList<>();
	    // 一件套装+一个称号
	    FIXEDNESSID equipItem = m_Kernel.Create(itemCfg);
	    list.add( equipItem );
	    list.add( m_Kernel.Create( m_HeroRewardTitleItem ) );
	    // Room for both items is checked before the claim flag is set, so a full pack leaves the
	    // reward unclaimed.
	    if ( !m_PackSystem.CheckPackPlaceItems( self, list ) )
	    {
		return 1;
	    }

	    // The flag is set before the items are placed, so a second request is refused by
	    // IsGetReward.
	    m_This.SetRewardState( self, REWARD_STATE_NATION_WINNER );
	    m_PackSystem.AutoPlacePackItems( self, list );
	    
	    VarList cVar = new VarList();
            // The placed suit item is then given its maximum identify-entry count for its config.
            cVar.AddInt(m_IdentifySystem.GetEquipIdentifyMaxCount(itemCfg));
            // 设置装备可鉴定的词条数量
            m_IdentifySystem.SetEquipIdentifyPropCount(equipItem, cVar);
            
	    VarList var = new VarList();
	    // The client receives the item count followed by each config ID as custom 331. The Top20
	    // reward uses the same format.
	    var.AddInt( list.size() );
	    for(FIXEDNESSID item : list)
	    {
		var.AddString(m_Kernel.GetConfig(item));
	    }
	    m_Kernel.Custom( self, 331, var );
	}
	else if ( 2 == type )
	{
	    // 由domain搜索满足条件的所有玩家进行发奖
	    VarList var = new VarList();
	    // Code 332 tells the domain to answer with command 332 for each player who qualifies.
	    var.AddInt( 332 );
	    var.AddString( name );
	    m_Kernel.SendToDomain( DomainDefine.SERVER_TOLLGATE, 70, var );
	}
	return 1;
    }

    /**
     * Tests bit (type - 1). For flags 5 (binary 101), type 3 gives 5 >> 2 & 1 = 1 and returns
     * true, while type 2 gives 5 >> 1 & 1 = 0 and returns false.
     */
    private boolean IsGetReward( final FIXEDNESSID self, int type )
    {
	int allFlags = m_Kernel.QueryInt( self, PropertyIndex.TailRewardFlag );

	int index = type - 1;
	int flag = allFlags >> index & 1;

	return flag == 1;
    }

    /**
     * ORs in bit (type - 1), so calling it again has no further effect. Flags 1 with type 3 become
     * 1 | 4 = 5.
     */
    private void SetRewardState( final FIXEDNESSID self, int type )
    {
	int bit = 1 << ( type - 1 );

	int oldFlags = m_Kernel.QueryInt( self, PropertyIndex.TailRewardFlag );
	m_Kernel.SetInt( self, PropertyIndex.TailRewardFlag, oldFlags | bit );
    }

    //
    // 使用道具增加指定村一段时间的HP
    //
    public static int OnCustomAddVillageHP( final FIXEDNESSID self, final FIXEDNESSID send, final VarList args )
    {
	int activesSwitch = m_Kernel.QueryDomainInt( DomainDefine.SERVER_TOLLGATE, DomainDefine.TOLLGATE_FIELD_TAILBEAST, DomainRecordDefine.TOLLGATE_TAILBEAST_SWITCH );
	// The village-HP feature is refused with custom 345 while the activity is closed.
	if(activesSwitch == 0){
	    m_Kernel.Custom(self, 345, null );
	    return 1;
	}
	int groupId = args.IntValue( 0 );
	// The group must be configured locally and must also have a domain record.
	if ( !m_GroupMap.containsKey( groupId ) ){
	    return 1;
	}
	// 道具不足
	if ( m_PackSystem.GetPackItemCount( self, m_VillageAddTimeItem ) < 1 )
	{
	    return 1;
	}
	int index = m_Kernel.FindDomainRecordInt( DomainDefine.SERVER_TOLLGATE, DomainDefine.TOLLGATE_FIELD_TAILBEAST, DomainRecordDefine.TOLLGATE_TAILBEAST_REC, 0, groupId );
	if ( -1 == index ){
	    return 1;
	}

	// 对该村的使用此道具次数达到上限
	int incTimes = m_Kernel.QueryDomainRecordInt( DomainDefine.SERVER_TOLLGATE, DomainDefine.TOLLGATE_FIELD_TAILBEAST, DomainRecordDefine.TOLLGATE_TAILBEAST_REC, index, 4 );
	// Column 4 counts how many time items have been used on this village, capped at
	// m_MaxAddTimeCount.
	if ( incTimes >= m_MaxAddTimeCount )
	{
	    m_Kernel.ShowMsgBox( self, MsgBoxDefine.MSGBOX_NORMAL, 1, "Tail_Title_006", null, null );
	    return 1;
	}

	int now = m_Kernel.GetGameWorldNow();
	int oldHP = m_Kernel.QueryDomainRecordInt( DomainDefine.SERVER_TOLLGATE, DomainDefine.TOLLGATE_FIELD_TAILBEAST, DomainRecordDefine.TOLLGATE_TAILBEAST_REC, index, 3 );
	int refTime = m_Kernel.QueryDomainRecordInt( DomainDefine.SERVER_TOLLGATE, DomainDefine.TOLLGATE_FIELD_TAILBEAST, DomainRecordDefine.TOLLGATE_TAILBEAST_REC, index, 5 );
	// Stored HP (column 3) falls by one for every m_VillageHPDecUnit elapsed since column 5. With
	// oldHP 600, refTime 1000, now 1300 and unit 10, nowHP is 600 - 30 = 570, and the integer
	// division drops partial units.
	int nowHP = oldHP - ( now - refTime ) / m_VillageHPDecUnit;
	// 不能加血
	if ( nowHP <= 0 )
	{
	    m_Kernel.ShowMsgBox( self, MsgBoxDefine.MSGBOX_NORMAL, 1, "Tail_Title_003", null, null );
	    return 1;
	}
	// 已经加至最大
	if ( m_VillageLiveTime == nowHP )
	{
	    // A village counts as full only when its current HP exactly equals m_VillageLiveTime.
	    m_Kernel.ShowMsgBox( self, MsgBoxDefine.MSGBOX_NORMAL, 1, "Tail_Title_010", null, null );
	    return 1;
	}


	// The item is taken by lowering the fold count of the first available stack by one, not
	// through RemoveItemCount.
	ArrayList<FIXEDNESSID> itemList = m_PackSystem.GetAvailableTimeItem( self, m_VillageAddTimeItem );
	if ( 0 == itemList.size() )
	{
	    return 1;
	}
	FIXEDNESSID item = itemList.get( 0 );
	m_Kernel.IncInt( item, PropertyIndex.ItemFoldNum, -1 );
	// 增加村子生命
	String name = m_Kernel.QueryString( self, PropertyIndex.Name );
	// The HP added comes from the item config's AddBlood value. The domain applies it through
	// message 69, and the record is not changed locally.
	int addHP = m_Kernel.QueryConfigInt( m_VillageAddTimeItem, PropertyIndex.AddBlood );
	args.Clear();
	args.AddInt( groupId );
	args.AddInt( addHP );
	args.AddString( name );
	m_Kernel.SendToDomain( DomainDefine.SERVER_TOLLGATE, 69, args );
	// 广播至频道
	VarList var = new VarList();
	// Slot type 9 marks this broadcast as a village HP increase, followed by name, group, HP added
	// and honour gained.
	var.AddInt( 9 );
	var.AddString( name );
	var.AddInt( groupId );
	var.AddInt( addHP );
	var.AddInt( m_VillageAddTimeHonor );

	m_Kernel.CustomByChannel( 12, 329, var );
	// Using the item earns the player m_VillageAddTimeHonor, pushed to the personal ranking (71)
	// and, with the player's nation, to message 76.
	m_This.IncPlayerHonour( self, m_VillageAddTimeHonor );
	m_This.UpdateHonourTop( self );

	// 更新至top
	VarList cVar = new VarList();
	cVar.AddInt( m_Kernel.QueryInt( self, PropertyIndex.Nation ) );
	cVar.AddInt( m_VillageAddTimeHonor );
	cVar.AddString( name );
	m_Kernel.SendToDomain( DomainDefine.SERVER_TOLLGATE, 76, cVar );

	m_Kernel.SaveItemLog( item, LogDefine.LOG_TYPE_TAIL_ADDHP, name, "", "" );
	return 1;
    }

    //
    // 关闭地图
    //
    public static int OnCustomCloseMap( final FIXEDNESSID self, final FIXEDNESSID send, final VarList args )
    {
	// Leaving the area also restarts the recovery CD, the same as disconnecting inside it.
	int now = m_Kernel.GetGameWorldNow();
	m_Kernel.SetInt( self, PropertyIndex.TailSelfRecoverCD, now + m_SelfRecoveryTime );

	// 自动从频道中离开
	m_Kernel.RemoveChannelRole( 12, self );
	return 1;
    }

    //
    // 从中心服务器查询分组冠军信息
    //
    public static int OnCustomGetWinners( final FIXEDNESSID self, final FIXEDNESSID send, final VarList args )
    {
	// The client's type is kept and sent after the player's name as domain message 67.
	int type = args.IntValue( 0 );
	args.Clear();
	args.AddString( m_Kernel.QueryString( self, PropertyIndex.Name ) );
	args.AddInt( type );
	m_Kernel.SendToDomain( DomainDefine.SERVER_TOLLGATE, 67, args );
	return 1;
    }

    // 搜索玩家的各种尾兽道具数目，返回给客户端
    public static int OnCustomGetItemNum( final FIXEDNESSID self, final FIXEDNESSID send, final VarList args )
    {

	// The group must be configured locally and present in the domain record.
	int groupId = args.IntValue( 0 );
	if ( !m_GroupMap.containsKey( groupId ) ){
	    return 1;
	}
	int index = m_Kernel.FindDomainRecordInt( DomainDefine.SERVER_TOLLGATE, DomainDefine.TOLLGATE_FIELD_TAILBEAST, DomainRecordDefine.TOLLGATE_TAILBEAST_REC, 0, groupId );
	if ( -1 == index ){
	    return 1;
	}
	// 尾兽当前形态
	int shapeID = m_Kernel.QueryDomainRecordInt( DomainDefine.SERVER_TOLLGATE, DomainDefine.TOLLGATE_FIELD_TAILBEAST, DomainRecordDefine.TOLLGATE_TAILBEAST_REC, index, 2 );

	args.Clear();
	Map<Integer, TailBeastInfo> diffMap = m_GroupMap.get( groupId ).shapeMap.get( shapeID ).diffLevelMap;
	// Sends one pack count per difficulty of the current shape. The order follows diffLevelMap's
	// iteration order and carries no difficulty IDs.
	for( Map.Entry<Integer, TailBeastInfo> entry : diffMap.entrySet() )
	{
	    String itemCfg = entry.getValue().atkItemCfg;
	    int count = m_PackSystem.GetPackItemCount( self, itemCfg );
	    args.AddInt( count );
	}

	// 将包裹信息发送给客户端
	m_Kernel.Custom( self, 327, args );

	return 1;
    }

    //
    // 自我恢复血量法力并清理状态
    //
    public static int OnCustomSelfRecover( final FIXEDNESSID self, final FIXEDNESSID send, final VarList args )
    {
	// Recovery is free once the CD has passed. Before that it costs m_SelfRecoveryCost with reason
	// 144, and the request is dropped if the player cannot pay.
	int selfRecoverCD = m_Kernel.QueryInt( self, PropertyIndex.TailSelfRecoverCD );
	int now = m_Kernel.GetGameWorldNow();
	if ( now < selfRecoverCD )
	{
	    if ( m_SelfRecoveryCost > m_CapitalSystem.CanDecCapital( self, 2, m_SelfRecoveryCost, 144 ) )
	    {
	        return 1;
	    }
	    m_CapitalSystem.DecCapital( self, 2, m_SelfRecoveryCost, 144, null );
            
            args.Clear();
            args.AddInt( m_SelfRecoveryCost );
            m_Kernel.SysInfo( self, 1,  "TailGoldCost",
                    args );
	}

	// HP and MP are set to their current maximums.
	int maxHP = m_Kernel.QueryInt( self, PropertyIndex.MaxHP );
	int maxMP = m_Kernel.QueryInt( self, PropertyIndex.MaxMP );
	m_Kernel.SetInt( self, PropertyIndex.HP, maxHP );
	m_Kernel.SetInt( self, PropertyIndex.MP, maxMP );
	// 清理所有状态
	m_StateSystem.ChangeState( self, 0 );
	// Each recovery restarts the CD, so a second recovery right away must be paid for.
	m_Kernel.SetInt( self, PropertyIndex.TailSelfRecoverCD, now + m_SelfRecoveryTime );
	return 1;
    }


    public static int OnCustomQueryTop( final FIXEDNESSID self, final FIXEDNESSID send, final VarList args )
    {
	args.IntValue( 0 );
	int pageIndex = args.IntValue( 1 );

	// 只接受满足条件的
	if ( pageIndex < 0 || args.Size() != 2 ){
	    return 1;
	}

	args.AddString( m_Kernel.QueryString( self, PropertyIndex.Name ) );
	m_Kernel.SendToDomain( DomainDefine.SERVER_TOLLGATE, 72, args );
	return 1;
    }

    public static int OnCustomResetFightCD( final FIXEDNESSID self, final FIXEDNESSID send, final VarList args )
    {
	// Always charges, even if no CD is running. Setting TailAtkCDTime to now makes the next type 1
	// check (now < atkTime) false.
	if ( m_DirectFightMoney > m_CapitalSystem.CanDecCapital( self, 2, m_DirectFightMoney, 143 ) )
	{
	    return 1;
	}
	m_CapitalSystem.DecCapital( self, 2, m_DirectFightMoney, 143, null );
	
        args.Clear();
        args.AddInt( m_DirectFightMoney );
        m_Kernel.SysInfo( self, 1,  "TailGoldCost",
                args );
	
	int now = m_Kernel.GetGameWorldNow();
	m_Kernel.SetInt( self, PropertyIndex.TailAtkCDTime, now );
	return 1;
    }


    //
    // 返回旅馆
    //
    public static int OnCustomFightFailEnd( final FIXEDNESSID self, final FIXEDNESSID send, final VarList args )
    {
	// Only a player left at 0 HP by the failed fight is moved to their nation's home scene,
	// without the checks SwitchScene applies.
	if ( 0 == m_Kernel.QueryInt( self, PropertyIndex.HP ) )
	{
	    // 如果是死亡了，直接回到旅馆
	    int homeSceneID = m_SceneSystem.GetHomeSceneId( m_Kernel.QueryInt( self, PropertyIndex.Nation ) );
	    m_SceneSystem.SwitchSceneUnCheck( self, homeSceneID );

	    int now = m_Kernel.GetGameWorldNow();
	    // Like leaving the area, this restarts the recovery CD.
	    m_Kernel.SetInt( self, PropertyIndex.TailSelfRecoverCD, now + m_SelfRecoveryTime );
	}
	return 1;
    }


    public static int OnCustomQuerySelfRank( final FIXEDNESSID self, final FIXEDNESSID send, final VarList args )
    {
	args.Clear();
	args.AddString( m_Kernel.QueryString( self, PropertyIndex.Name ) );
	// Message 74 asks the domain for this player's rank. The answer is stored through command 334.
	m_Kernel.SendToDomain( DomainDefine.SERVER_TOLLGATE, 74, args );
	return 1;
    }
    // 玩家主动请求获得周数据
    public static int OnCustomQueryWeekResult( final FIXEDNESSID self, final FIXEDNESSID send, final VarList args )
    {
	args.Clear();
	args.AddString( m_Kernel.QueryString( self, PropertyIndex.Name ) );
	// Weekly data is cleared before the figures are read. In OTHER_REC column 0, row 0 is wins,
	// row 2 is fails and row 1 is the kill count, and they are sent in that order as custom 330.
	m_This.CleanWeekData( self );
	int winDays = m_Kernel.QueryDomainRecordInt( DomainDefine.SERVER_TOLLGATE, DomainDefine.TOLLGATE_FIELD_TAILBEAST, DomainRecordDefine.TOLLGATE_TAILBEAST_OTHER_REC, 0, 0 );
	int failDays = m_Kernel.QueryDomainRecordInt( DomainDefine.SERVER_TOLLGATE, DomainDefine.TOLLGATE_FIELD_TAILBEAST, DomainRecordDefine.TOLLGATE_TAILBEAST_OTHER_REC, 2, 0 );
	int killCount = m_Kernel.QueryDomainRecordInt( DomainDefine.SERVER_TOLLGATE, DomainDefine.TOLLGATE_FIELD_TAILBEAST, DomainRecordDefine.TOLLGATE_TAILBEAST_OTHER_REC, 1, 0 );

	VarList var = new VarList();
	var.AddInt( winDays );
	var.AddInt( failDays );
	var.AddInt( killCount );
	m_Kernel.Custom( self, 330, var );
	return 1;
    }


    public static int OnMessageEntryTailScene( final FIXEDNESSID self, Integer msgType, Integer result, final VarList args )
    {
	// Only a confirm result of 1 on the entry box moves the player. Any other answer is ignored.
	if ( msgType == MsgBoxDefine.MSGBOX_ENTRY_TAIL && result == 1 )
	{
	    // 弹框选择确定之后，进入实验场
	    m_This.EntryTailScene( self );

	    return 1;
	}
	return 1;
    }

    public static void H_SHOW_MSGBOX( final FIXEDNESSID self, Long time, Integer count )
    {
	// Fired by the single heartbeat set at login, and it opens the entry box whose answer reaches
	// OnMessageEntryTailScene.
	m_Kernel.ShowMsgBox( self, MsgBoxDefine.MSGBOX_ENTRY_TAIL, 259, "Tail_Title_004", null, null );
    }

    //
    // 战斗胜利之后的命令，增加荣誉并同步至domain
    //
    public static int OnCommandAfterFightWin( final FIXEDNESSID self, final FIXEDNESSID target, final VarList args )
    {
	args.IntValue( 0 );
	args.IntValue( 1 );
	// Slot 2 is the summed honour packed by OnAfterAtkTailBeast. The reads of slots 0, 1 and 3
	// discard their values.
	int honour = args.IntValue( 2 );
	args.StringValue( 3 );

	m_This.IncPlayerHonour( self, honour );
	
         // 更新至domain通信服务器上
        String selfName = m_Kernel.QueryString( self, PropertyIndex.Name );
        int nation = m_Kernel.QueryInt( self, PropertyIndex.Nation );
        int clothing = m_Kernel.QueryInt( self, PropertyIndex.Clothing );
        int level = m_Kernel.QueryInt( self, PropertyIndex.Level );
        int weekHonour = m_Kernel.QueryInt( self, PropertyIndex.TailWeekHonour );

	// The ranking update runs after IncPlayerHonour, so it sends the new weekly and total honour.
	m_This.UpdateHonourTop( self );

	// After Pop, the player's identity and weekly honour are appended and the list is forwarded as
	// domain message 68.
	args.Pop();
	args.AddString( selfName );
	args.AddInt( nation );
	args.AddInt( clothing );
	args.AddInt( level );
	args.AddInt( weekHonour );
	m_Kernel.SendToDomain( DomainDefine.SERVER_TOLLGATE, 68, args );

	return 1;
    }

    // 领取尾兽前20名的奖励，包括物品，须提前检测包裹空间
    public static int OnCommandRewardTop20( final FIXEDNESSID self, final FIXEDNESSID target, final VarList args )
    {
	int rank = args.IntValue(0);
	// Rank is 0-based, and -1 means unranked. Values 0-19 qualify, so rank 5 falls in the 3-9
	// branch.
	if ( -1 == rank || rank >= 20 )
	{
	    return 1;
	}
	if ( m_This.IsGetReward( self, REWARD_STATE_TOP20 ) )
	{
	    return 1;
	}

	ArrayList<FIXEDNESSID> list = new ArrayList<>();
	if ( rank >= 0 && rank < 3 )
	{
	    for(String item : m_Top3RewardItems )
	    {
		list.add( m_Kernel.Create( item ) );
	    }
	    // Room is checked before the flag is set, so a full pack keeps the reward claimable.
	    if ( !m_PackSystem.CheckPackPlaceItems( self, list ) )
	    {
		return 1;
	    }

	    m_This.SetRewardState( self, REWARD_STATE_TOP20 );
	    m_PackSystem.AutoPlacePackItems( self, list );
	}
	else if ( rank >= 3 && rank < 10 )
	{
	    int index = LogicTool.RandInt( 0, m_Top4_10RewardItems.size() - 1 );
	    String itemCfg = m_Top4_10RewardItems.get( index );
	    FIXEDNESSID item = m_Kernel.Create( itemCfg );
	    list.add( item );
	
	    if ( !m_PackSystem.CheckPackPlaceItems( self, list ) )
	    {
		return 1;
	    }

	    m_This.SetRewardState( self, REWARD_STATE_TOP20 );
	    m_PackSystem.AutoPlacePackItems( self, list );
	}
	else if ( rank >= 10 && rank < 20 )
	{
	    int index = LogicTool.RandInt( 0, m_Top11_20RewardItems.size() - 1 );
	    String itemCfg = m_Top11_20RewardItems.get( index );
	    FIXEDNESSID item = m_Kernel.Create( itemCfg );
	    list.add( item );
	
	    if ( !m_PackSystem.CheckPackPlaceItems( self, list ) )
	    {
		return 1;
	    }

	    m_This.SetRewardState( self, REWARD_STATE_TOP20 );
	    m_PackSystem.AutoPlacePackItems( self, list );
	}

	// 提示客户端
	VarList var = new VarList();
	// A rank below -1 passes the first check but matches no branch, so the client is told 0 items.
	var.AddInt( list.size() );
	for(FIXEDNESSID item : list)
	{
	    var.AddString( m_Kernel.GetConfig( item ) );
	}
	m_Kernel.Custom( self, 331, var );
	return 1;
    }

    // 领取尾兽前500名的经验奖励
    public static int OnCommandRewardExp( final FIXEDNESSID self, final FIXEDNESSID target, final VarList args )
    {
	int rank = args.IntValue(0);
	// Rank is 0-based and limited to below 500.
	if ( -1 == rank || rank >= 500 )
	{
	    return 1;
	}
	if ( m_This.IsGetReward( self, REWARD_STATE_TOP500 ) )
	{
	    return 1;
	}
	// TopPlayerReward.ini sections are 1-based ranks, so rank 0 reads key 1. A missing key gives
	// no reward and leaves the flag clear.
	Integer baseExp = m_TopRewardMap.get( rank + 1 );
	if ( null == baseExp )
	{
	    return 1;
	}
	// The flag is set before experience is added.
	m_This.SetRewardState( self, REWARD_STATE_TOP500 );

	// 获得经验访问domain数据库
	int killCount = m_Kernel.QueryDomainRecordInt( DomainDefine.SERVER_TOLLGATE, DomainDefine.TOLLGATE_FIELD_TAILBEAST, DomainRecordDefine.TOLLGATE_TAILBEAST_OTHER_REC, 1, 0 );
	// Multiplication happens before the integer division: baseExp 540 with killCount 5 gives 2700
	// / 27 = 100 experience.
	m_LevelSystem.AddExp( self, baseExp * killCount / 27 );
	return 1;
    }

    // 更新当前个人的战神排名
    public static int OnCommandSetSelfRank( final FIXEDNESSID self, final FIXEDNESSID target, final VarList args )
    {
	int rank = args.IntValue(0);
	// Stored exactly as the domain sends it. CleanWeekData sets it back to 0.
	m_Kernel.SetInt( self, PropertyIndex.TailSelfRank, rank );
	return 1;
    }


    //
    // 将国家荣誉值发送给玩家
    //
    private void SendNationHonour( final FIXEDNESSID self )
    {
	VarList var = new VarList();

	// Each nation honour row adds a nation ID and honour pair. The row count is added last,
	// through the index-taking AddInt with index 0.
	int rows = m_Kernel.GetDomainRecordRows( DomainDefine.SERVER_TOLLGATE, DomainDefine.TOLLGATE_FIELD_TAILBEAST, DomainRecordDefine.TOLLGATE_TAILBEAST_NHONOUR_REC );
	for ( int i = 0; i < rows; ++i )
	{
	    int nationID = m_Kernel.QueryDomainRecordInt( DomainDefine.SERVER_TOLLGATE, DomainDefine.TOLLGATE_FIELD_TAILBEAST, DomainRecordDefine.TOLLGATE_TAILBEAST_NHONOUR_REC, i, 0 );
	    int honour = m_Kernel.QueryDomainRecordInt( DomainDefine.SERVER_TOLLGATE, DomainDefine.TOLLGATE_FIELD_TAILBEAST, DomainRecordDefine.TOLLGATE_TAILBEAST_NHONOUR_REC, i, 1 );
	    var.AddInt( nationID );
	    var.AddInt( honour );
	}
	var.AddInt( 0, rows );
	m_Kernel.Custom( self, 324, var );
    }

    //
    // 进入尾兽实验场
    //
    public final void EntryTailScene( final FIXEDNESSID id )
    {
	// Moves the player into the scene ID read from TailBeastCfg.ini.
	m_SceneSystem.SwitchScene( id, m_TailSceneID );
    }

    //
    // 判断是否处在尾兽场景内
    //
    public boolean IsInTailScene( final FIXEDNESSID self )
    {
	// Compares against the player's LogicSceneID, the same test OnOffLine uses.
	return m_TailSceneID == m_Kernel.QueryInt( self, PropertyIndex.LogicSceneID );
    }

    //
    // 增加玩家的周荣誉和历史荣誉
    //
    private final void IncPlayerHonour( final FIXEDNESSID self, int incVal )
    {
	// 周荣誉
	m_Kernel.IncInt( self, PropertyIndex.TailWeekHonour, incVal );
	// 历史荣誉
	m_Kernel.IncInt( self, PropertyIndex.TailBeastHonour, incVal );
	// Command 225 is sent only after both honour counters have changed.
	m_Kernel.Command( self, 225, null );
    }

    //
    // 将玩家荣誉值更新至排行榜
    //
    private final void UpdateHonourTop( final FIXEDNESSID self )
    {
	// 更新至domain通信服务器上
	String selfName = m_Kernel.QueryString( self, PropertyIndex.Name );
	int nation = m_Kernel.QueryInt( self, PropertyIndex.Nation );
	int level = m_Kernel.QueryInt( self, PropertyIndex.Level );
	int weekHonour = m_Kernel.QueryInt( self, PropertyIndex.TailWeekHonour );
	int allHonour = m_Kernel.QueryInt( self, PropertyIndex.TailBeastHonour );

	VarList var = new VarList();
	// Message 71 expects name, level, sex, nation, weekly honour and total honour in this order.
	var.AddString( selfName );
	var.AddInt( level );
        var.AddInt(m_Kernel.QueryInt(self,PropertyIndex.Sex));
	var.AddInt( nation );
	var.AddInt( weekHonour );
	var.AddInt( allHonour );
	m_Kernel.SendToDomain( DomainDefine.SERVER_TOLLGATE, 71, var );

	
    }

    //
    // 周荣誉，玩家上次攻击时间离现在超过7*24*3600秒，清零周荣誉值
    //
    private void CleanWeekData( final FIXEDNESSID self )
    {
	// More than 604800 seconds (7 * 24 * 3600) since TailLastFightTime triggers a reset. Storing
	// this week's Monday means the next reset comes once now passes that Monday plus 604800.
	int now = m_Kernel.GetGameWorldNow();
	int lastFightTime = m_Kernel.QueryInt( self, PropertyIndex.TailLastFightTime );
	// 时间没超出，直接返回
	if ( now - lastFightTime <= 7 * 24 * 3600 ){
	    return;
	}

	int monday = LogicTool.GetWeekMonday( now );

	m_Kernel.SetInt( self, PropertyIndex.TailLastFightTime, monday );
	m_Kernel.SetInt( self, PropertyIndex.TailWeekHonour, 0 );
	// Clearing the flags allows every reward type to be claimed again in the new week.
	m_Kernel.SetInt( self, PropertyIndex.TailRewardFlag, 0 );
	// 清零周荣誉值的同时，清零保存在本地的排名数据
	m_Kernel.SetInt( self, PropertyIndex.TailSelfRank, 0 );
    }

    //
    // 加载资源文件
    //
    private boolean LoadResource()
    {
	// Groups must load first. Each TailBeastList.ini section's GroupID and ShapeID must name a
	// group and a shape from TailBeastGroup.ini, because the entries are attached into those
	// existing maps.
	String workPath = m_Kernel.GetWorkPath();
	//
	// 加载尾兽分组数据
	//
	String path = workPath + "/Resource/tailbeast/TailBeastGroup.ini";
	
	Ini groupIni = new Ini( path );
	if(!groupIni.LoadIniFile()){
	    m_Kernel.Trace( "TailBeastGroup.ini load err!" );
	    return false;
	}
	int secCount = groupIni.GetSectionCount();
	for ( int i = 0; i < secCount; ++i )
	{
	    // Section names are parsed as integer group IDs. A ChangeShapeCondition such as
	    // 3:101|5:102 creates shape 101 with remainCount 3 and shape 102 with remainCount 5.
	    int groupId = Integer.valueOf( groupIni.GetSectionName( i ) );
	    String shapeCondition = groupIni.GetKeyValue( i, "ChangeShapeCondition", "" );
	    String[] shapeArr = shapeCondition.split("\\|");

	    TailBeastGroup group = new TailBeastGroup();
	    for(final String shapeStr : shapeArr)
	    {
		String[] shapeSubArr = shapeStr.split(":");
		int count = Integer.valueOf(shapeSubArr[0]);
		int shapeID = Integer.valueOf(shapeSubArr[1]);

		ShapeGroup sg = new ShapeGroup();
		sg.remainCount = count;
		group.shapeMap.put(shapeID, sg); 
	    } 
	    m_GroupMap.put( groupId, group );
	}


	//
	// 加载尾兽形态数据
	//
	path = workPath + "/Resource/tailbeast/ShapeList.ini";

	Ini shapeIni = new Ini( path );
	if(!shapeIni.LoadIniFile()){
	    m_Kernel.Trace( "ShapeList.ini load err!" );
	    return false;
	}
	secCount = shapeIni.GetSectionCount();
	for ( int i = 0; i < secCount; ++i )
	{
	    // A section without an ID adds -1. The list is then sorted.
	    m_ShapeList.add( Integer.valueOf( shapeIni.GetKeyValue( i, "ID", "-1" ) ) );
	}
	Collections.sort( m_ShapeList );

	//
	// 尾兽战斗源
	//
	path = workPath + "/Resource/tailbeast/TailBeastList.ini";

	Ini tailIni = new Ini( path );
	if(!tailIni.LoadIniFile()){
	    m_Kernel.Trace( "TailBeastList.ini load err!" );
	    return false;
	}
	secCount = tailIni.GetSectionCount();
	for ( int i = 0; i < secCount; ++i )
	{
	    // The section name is the configID, later used to find the Fight in m_TBeastFightMap.
	    String tailCfgId = tailIni.GetSectionName( i );
	    int shapeID = Integer.valueOf( tailIni.GetKeyValue( i, "ShapeID", "0" ) );
	    int diffLevel = Integer.valueOf( tailIni.GetKeyValue( i, "DiffLevel", "0" ) );
	    int honour = Integer.valueOf( tailIni.GetKeyValue( i, "Honour", "0" ) );
	    int groupID = Integer.valueOf( tailIni.GetKeyValue( i, "GroupID", "0" ) );
	    String atkItemCfg = tailIni.GetKeyValue( i, "AtkItem", "0" );
	    int damage = Integer.valueOf( tailIni.GetKeyValue( i, "Damage", "0" ) );
	    int itemUseUnit = Integer.valueOf( tailIni.GetKeyValue( i, "ItemUseUnit", "0" ) );
	    int addDamage = Integer.valueOf( tailIni.GetKeyValue( i, "AddDamage", "0" ) );
	    int addHonour = Integer.valueOf( tailIni.GetKeyValue( i, "AddHonour", "0" ) );

	    TailBeastInfo tailObj = new TailBeastInfo();
	    tailObj.configID = tailCfgId;
	    tailObj.shapeId = shapeID;
	    tailObj.diffLevel = diffLevel;
	    tailObj.honour = honour;
	    tailObj.groupId = groupID;
	    tailObj.atkItemCfg = atkItemCfg;
	    tailObj.damage = damage;
	    tailObj.itemUseUnit = itemUseUnit;
	    tailObj.itemDamage = addDamage;
	    tailObj.itemHonour = addHonour;

	    m_GroupMap.get( groupID ).shapeMap.get( shapeID ).diffLevelMap.put( diffLevel, tailObj );
	}

	//
	// 尾兽战斗源
	//
	path = workPath + "/Resource/tailbeast/TailBeastList.ini";

	Ini tailBeastIni = new Ini( path );
	if(!tailBeastIni.LoadIniFile()){
	    m_Kernel.Trace( "TailBeastList.ini load err!" );
	    return false;
	}
	secCount = tailBeastIni.GetSectionCount();
	for ( int i = 0; i < secCount; ++i )
	{
	    // Each TailBeastList.ini section also gets a Fight object keyed by its section name.
	    String tBeastCfg = tailBeastIni.GetSectionName( i );
	    m_TBeastFightMap.put( tBeastCfg, new Fight( m_Kernel, tBeastCfg ) );
	}

	//
	// 加载排行经验映射
	//
	path = workPath + "/Resource/tailbeast/TopPlayerReward.ini";
	Ini topRewardIni = new Ini( path );
	if(!topRewardIni.LoadIniFile()){
	    m_Kernel.Trace( "TopPlayerReward.ini load err!" );
	    return false;
	}
	secCount = topRewardIni.GetSectionCount();
	for ( int i = 0; i < secCount; ++i )
	{
	    // Section names are 1-based ranks, read back by OnCommandRewardExp as rank + 1.
	    int rank = Integer.valueOf( topRewardIni.GetSectionName( i ) );
	    int baseExp = Integer.valueOf( topRewardIni.GetKeyValue( i, "BaseExp", "0" ) );

	    m_TopRewardMap.put( rank, baseExp );
	}
	//
	// 实验场配置
	//
	path = workPath + "/Resource/tailbeast/TailBeastCfg.ini";
	Ini cfgIni = new Ini( path );
	if(!cfgIni.LoadIniFile()){
	    m_Kernel.Trace( "TailBeastCfg.ini load err!" );
	    return false;
	}
	// SceneID and FightCDTime default to an empty string, so Integer.valueOf throws if either key
	// is absent.
	m_TailSceneID = Integer.valueOf( cfgIni.GetKeyValue( "TailBeastCfg", "SceneID", "" ) );
	m_FightCDTime = Integer.valueOf( cfgIni.GetKeyValue( "TailBeastCfg", "FightCDTime", "" ) );
	m_DirectFightMoney = Integer.valueOf( cfgIni.GetKeyValue( "TailBeastCfg", "DirectFightMoney", "0" ) );
	m_VillageAddTimeItem = cfgIni.GetKeyValue( "TailBeastCfg", "VillageAddTimeItem", "" );
	m_SelfRecoveryTime = Integer.valueOf( cfgIni.GetKeyValue( "TailBeastCfg", "SelfRecoveryTime", "0" ) );
	m_SelfRecoveryCost = Integer.valueOf( cfgIni.GetKeyValue( "TailBeastCfg", "SelfRecoveryCost", "0" ) );
	m_MaxAddTimeCount = Integer.valueOf( cfgIni.GetKeyValue( "TailBeastCfg", "MaxAddTimeCount", "0" ) );
	m_VillageHPDecUnit = Integer.valueOf( cfgIni.GetKeyValue( "TailBeastCfg", "VillageHPDecUnit", "0" ) );
	m_HeroRewardTitleItem = cfgIni.GetKeyValue( "TailBeastCfg", "HeroRewardTitleItem", "0" );
	m_VillageAddTimeHonor = Integer.valueOf( cfgIni.GetKeyValue( "TailBeastCfg", "VillageAddTimeHonor", "0" ) );
	m_RewardMinWinDays = Integer.valueOf( cfgIni.GetKeyValue( "TailBeastCfg", "RewardMinWinDays", "0" ) );
	// VillageLiveTime defaults to 600 and is the full village HP checked in OnCustomAddVillageHP.
	m_VillageLiveTime = Integer.valueOf( cfgIni.GetKeyValue( "TailBeastCfg", "VillageLiveTime", "600" ) );

	// 国家贡献第一奖励的物品
	String suitItems = cfgIni.GetKeyValue( "TailBeastCfg", "HeroRwardSuitItems", "" );
	// 战神排名前列奖励
	String top3RewardItems = cfgIni.GetKeyValue( "TailBeastCfg", "Top3RewardItems", "" );
	String top4_10RewardItems = cfgIni.GetKeyValue( "TailBeastCfg", "Top4_10RewardItems", "" );
	String top11_20RewardItems = cfgIni.GetKeyValue( "TailBeastCfg", "Top11_20RewardItems", "" );
	// Each item list is a semicolon-separated string of item config IDs, kept in file order.
	String[] suitArray = suitItems.split( ";" );
	for(final String item : suitArray)
	{
	    m_SuitItemList.add( item );
	}
	String[] top3Array = top3RewardItems.split( ";" );
	for(final String item : top3Array)
	{
	    m_Top3RewardItems.add( item );
	}
	String[] top4_10Array = top4_10RewardItems.split( ";" );
	for(final String item : top4_10Array)
	{
	    m_Top4_10RewardItems.add( item );
	}
	String[] top11_20Array = top11_20RewardItems.split( ";" );
	for(final String item : top11_20Array)
	{
	    m_Top11_20RewardItems.add( item );
	}


	// Reached only when every INI file has loaded, and this value becomes ThreadInitialize's
	// result.
	return true;
    }
}
