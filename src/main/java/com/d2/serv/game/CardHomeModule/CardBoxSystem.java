/*
 * Manages each player's card box: a container created on login whose usable slots are limited by
 * an opened-slot count, together with the client requests that sell, sort, swap, compose and
 * exchange cards and open more slots. Static handlers registered in ThreadInitialize receive
 * client messages and check them against the box and the CardHomeCache tables. They then either
 * act locally or forward a request to the card-home domain server, whose replies arrive as
 * commands that finish the move. Cards enter and leave the box through putInCardBox and the
 * removeCard helpers, which keep the per-type menu record's held-card count in step with the box.
 * Initialize must run first, because the handlers use the module references and m_This it stores;
 * ThreadInitialize then loads the tuning values that the handlers read from CardHomeConfig.
 */
package com.d2.serv.game.CardHomeModule;

import com.d2.serv.ServerPublic.PlatObject;
import com.d2.serv.game.CardHomeModule.CardHomeDefine.Card;
import com.d2.serv.game.CardHomeModule.CardHomeDefine.CardHomeCache;
import com.d2.serv.game.CardHomeModule.CardHomeDefine.CardHomeConfig;
import com.d2.serv.game.CardHomeModule.CardHomeDefine.CardType;
import com.d2.serv.game.CardHomeModule.CardHomeDefine.PrizeItem;
import com.d2.serv.game.CardHomeModule.CardHomeDefine.RecordClosDefine;
import com.d2.serv.game.DropModule.DropInfo.ItemDropProbabilityRound;
import com.d2.serv.game.Interface.ICapitalSystem;
import com.d2.serv.game.Interface.ICardBoxSystem;
import com.d2.serv.game.Interface.ICardHomeSystem;
import com.d2.serv.game.Interface.IContainerSystem;
import com.d2.serv.game.Interface.IItemBaseSystem;
import com.d2.serv.game.Interface.IPackSystem;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID_INIT;
import com.d2.serv.game.Kernel.KernelPublic.IKernel;
import com.d2.serv.game.Kernel.Tools.Ini;
import com.d2.serv.game.Kernel.Tools.VarList;
import com.d2.serv.game.Public.ClassIndex;
import com.d2.serv.game.Public.DomainDefine;
import com.d2.serv.game.Public.LogicTool;
import com.d2.serv.game.Public.LogDefine;
import com.d2.serv.game.Public.MsgBoxDefine;
import com.d2.serv.game.Public.PlaceItemInfo;
import com.d2.serv.game.Public.PropertyIndex;
import com.d2.serv.game.Public.RecordIndex;

import java.util.ArrayList;
import java.util.List;

/**
 * 卡牌背包模块
 * 
 */
public class CardBoxSystem implements ICardBoxSystem {

	/**
	 * Kernel and module references are static because the kernel calls the registered handlers as
	 * static methods; they are filled in Initialize.
	 */
	private static IKernel m_Kernel = null;
	private static IContainerSystem m_ContainerSystem = null;
	/**
	 * Instance through which the static handlers reach the private helpers.
	 */
	private static CardBoxSystem m_This = null;
	private static ICardHomeSystem m_CardHomeSystem = null;
	private static ICapitalSystem m_CapitalSystem = null;
	private static IPackSystem m_PackSystem = null;
	private static IItemBaseSystem m_ItemBaseSystem = null;

	/**
	 * Looks up the collaborating modules by name; a handler run before this would find null
	 * references.
	 */
	public boolean Initialize(IKernel kernel) {
		m_Kernel = kernel;
		m_This = this;
		m_CardHomeSystem = (ICardHomeSystem) m_Kernel.FindModule("CardHomeSystem");
		m_CapitalSystem = (ICapitalSystem) m_Kernel.FindModule("CapitalSystem");
		m_PackSystem = (IPackSystem) m_Kernel.FindModule("PackSystem");
		m_ContainerSystem = (IContainerSystem) m_Kernel.FindModule("ContainerSystem");
		m_ItemBaseSystem = (IItemBaseSystem) m_Kernel.FindModule("ItemBaseSystem");
		return true;
	}

	/**
	 * Uses m_Kernel stored by Initialize rather than the kernel argument, so it must run after
	 * Initialize.
	 */
	public boolean ThreadInitialize(IKernel kernel) {
		//角色加载后
		m_Kernel.AddCallBack("Player", "OnLoadAfter", 3, getClass(), "OnPlayerLoadAfter");

		//客户端响应返回
		m_Kernel.AddCommand("Player", 320, 3, getClass(), "OnCommandPutCardInSwapBoxReturn");
		// Commands 320 to 322 carry the domain server's replies; handlers are given by name as
		// strings, so these strings must match the method names below.
		m_Kernel.AddCommand("Player", 321, 3, getClass(), "OnCommandPutCardInCardBoxReturn");
		m_Kernel.AddCommand("Player", 322, 3, getClass(), "OnCommandSwapCardReturn");

		//客户端自定义消息
		m_Kernel.AddCustom(665, 3, getClass(), "OnCustomSwapCard");
		m_Kernel.AddCustom(663, 3, getClass(), "OnCustomPutCartInSwapBox");
		m_Kernel.AddCustom(664, 3, getClass(), "OnCustomPutCardInCardBox");
		m_Kernel.AddCustom(666, 3, getClass(), "OnCustomSellCard");
		m_Kernel.AddCustom(667, 3, getClass(), "OnCustomActPos");
		m_Kernel.AddCustom(668, 3, getClass(), "OnCustomActAllPos");
		m_Kernel.AddCustom(669, 3, getClass(), "OnCustomRefreshCardBox");
		m_Kernel.AddCustom(677, 3, getClass(), "OnCustomReqCardInfo");
		m_Kernel.AddCustom(674, 3, getClass(), "OnCustomReqPrize");
		m_Kernel.AddCustom(675, 3, getClass(), "OnCustomResetPrize");
		m_Kernel.AddCustom(678, 3, getClass(), "OnCustomRefreshSwapTimeSpace");
		m_Kernel.AddCustom(679, 3, getClass(), "OnCustomCardCompose");

		//初始化资源文件信息
		if (!LoadResource()) {
			// A failure to read the ini file fails thread setup as a whole.
			return false;
		}

		return true;
	}

	public boolean Destroy() {
		return true;
	}

	/**
	 * 角色加载后创建卡牌背包
	 * @param self 非固定ID
	 * @param send 非固定ID
	 * @param args 参数
	 * @return int
	 */
	public static int OnPlayerLoadAfter(final FIXEDNESSID self, final FIXEDNESSID send, final VarList args) {

		// The box is created only for a player who has none, so INIT_CAPACITY is applied once;
		// later loads do not reset OwnCardCount here.
		int cardBoxIndex = m_Kernel.FindBoxIndex(self, "CardBox");
		if (cardBoxIndex == -1) {
			// The container is sized to MAX_CAPACITY up front; OwnCardCount (for example 20 of 40
			// with the ini defaults) is what limits the usable slots.
			m_Kernel.CreateBox(self, "CardBox", "CardBox", CardHomeConfig.MAX_CAPACITY);

			m_Kernel.SetInt(self, PropertyIndex.OwnCardCount, CardHomeConfig.INIT_CAPACITY);
		}

		// Adds the box as view 66 only when that view is missing, so repeated loads do not add it
		// twice.
		if (!m_Kernel.FindView(self, 66)) {
			FIXEDNESSID box = m_ContainerSystem.GetBox(self, "CardBox");
			if (m_Kernel.Exists(box)) {
				m_Kernel.AddView(self, box, 66);
			}
		}
		return 1;
	}

	/**
	 * 交换卡牌
	 * @param self 非固定ID
	 * @param send 非固定ID
	 * @param args 参数
	 * @return int
	 */
	public static int OnCustomSwapCard(final FIXEDNESSID self, final FIXEDNESSID send, final VarList args) {

		// On success the six checked arguments plus the sender's name go to the card-home domain;
		// the local card move happens later in OnCommandSwapCardReturn.
		if (!m_This.checkCanSwap(self, args)) {
			return 0;
		}
		// Appending makes the forwarded list seven entries, with the name last.
		args.AddString(m_Kernel.QueryString(self, PropertyIndex.Name));
		m_Kernel.SendToDomain(DomainDefine.SERVER_CARDHOME, 4, args);
		return 1;
	}

	/**
	 * @param self 非固定ID
	 * @param args 参数
	 * @return boolean
	 */
	private boolean checkCanSwap(final FIXEDNESSID self, final VarList args) {

		// Expects exactly six arguments: swap source, other index, other config, other name, own
		// index, own config.
		if (args == null || args.Size() != 6) {
			return false;
		}

		//间隔时间
		int lasttime = m_Kernel.QueryInt(self, PropertyIndex.SwapCardStartTime);
		// Cooldown check: with REFRESH_TIME 300, a last swap at 1000 and a current time of 1100
		// give passtime 100, so the player is told 200 remains.
		int passtime = m_Kernel.GetGameWorldNow() - lasttime;
		if (passtime < CardHomeConfig.REFRESH_TIME) {
			int needtime = CardHomeConfig.REFRESH_TIME - passtime;
			VarList arg = new VarList();
			arg.AddInt(needtime);
			m_Kernel.ShowMsgBox(self, MsgBoxDefine.MSGBOX_NORMAL, 1, "lg_Card_ExCard_Time02", arg, null);
			return false;
		}

		int swapType = args.IntValue(0);
		int otherIndex = args.IntValue(1);
		String otherConfig = args.StringValue(2);
		String otherName = args.StringValue(3);
		int myIndex = args.IntValue(4);
		String myConfig = args.StringValue(5);

		// Only the two source kinds are accepted; any other value is reported as a bad request.
		if (swapType != CardHomeConfig.FROM_CARD_BOX && swapType != CardHomeConfig.FROM_SWAP_BOX) {
			m_Kernel.ShowMsgBox(self, MsgBoxDefine.MSGBOX_NORMAL, 1, "lg_Card_CardBug02", null, null);
			return false;
		}

		if (otherName.length() <= 0) {
			return false;
		}

		// From the card box the own index must be an opened slot whose card still exists and
		// matches the claimed config; from the swap box only the index range is checked here.
		if (swapType == CardHomeConfig.FROM_CARD_BOX) {
			if (myIndex < 0 || myIndex >= m_Kernel.QueryInt(self, PropertyIndex.OwnCardCount)) {
				m_Kernel.ShowMsgBox(self, MsgBoxDefine.MSGBOX_NORMAL, 1, "lg_Card_CardBug02", null, null);
				return false;
			}
			//判断我方是否有此卡
			FIXEDNESSID cardItem = m_This.getCardItemByPos(self, myIndex);
			if (!m_Kernel.Exists(cardItem)) { //检测是否还存在该物品
				m_Kernel.ShowMsgBox(self, MsgBoxDefine.MSGBOX_NORMAL, 1, "lg_Card_CardOld", null, null);
				return false;
			}

			if (!myConfig.equals(m_Kernel.GetConfig(cardItem))) {
				m_Kernel.ShowMsgBox(self, MsgBoxDefine.MSGBOX_NORMAL, 1, "lg_Card_CardBug01", null, null);
				return false;
			}

		} else {
			if (myIndex < CardHomeConfig.MIN_SWAP_INDEX || myIndex > CardHomeConfig.MAX_SWAP_INDEX) {
				m_Kernel.ShowMsgBox(self, MsgBoxDefine.MSGBOX_NORMAL, 1, "lg_Card_CardBug02", null, null);
				return false;
			}

		}

		// The other player's card is always addressed by a swap-box index.
		if (otherIndex < CardHomeConfig.MIN_SWAP_INDEX || otherIndex > CardHomeConfig.MAX_SWAP_INDEX) {
			m_Kernel.ShowMsgBox(self, MsgBoxDefine.MSGBOX_NORMAL, 1, "lg_Card_CardBug02", null, null);
			return false;
		}

		if (!m_This.isCardItem(myConfig)) {
			m_Kernel.ShowMsgBox(self, MsgBoxDefine.MSGBOX_NORMAL, 1, "lg_Card_ItemBug01", null, null);
			return false;
		}

		if (!m_This.isCardItem(otherConfig)) {
			m_Kernel.ShowMsgBox(self, MsgBoxDefine.MSGBOX_NORMAL, 1, "lg_Card_ExCardFail02", null, null);
			return false;
		}

		// Both cards must share a card type; sameCardType looks both configs up in the cache,
		// which the isCardItem checks just above precede.
		if (!m_This.sameCardType(myConfig, otherConfig)) {
			m_Kernel.ShowMsgBox(self, MsgBoxDefine.MSGBOX_NORMAL, 1, "lg_Card_ExCardFail", null, null);
			return false;
		}

		return true;
	}

	/**
	 * 请求卡牌信息
	 * @param self 非固定ID
	 * @param send 非固定ID
	 * @param args 参数
	 * @return int
	 */
	public static int OnCustomReqCardInfo(final FIXEDNESSID self, final FIXEDNESSID send, final VarList args) {

		// Expects a single card type argument.
		if (args == null || args.Size() != 1) {
			return 0;
		}
		int type = args.IntValue(0);
		if (!m_This.existCardType(type)) {
			m_Kernel.ShowMsgBox(self, MsgBoxDefine.MSGBOX_NORMAL, 1, "lg_Card_ItemBug02", null, null);
			return 0;
		}

		FIXEDNESSID cardBox = m_ContainerSystem.GetBox(self, "CardBox");
		if (!m_Kernel.Exists(cardBox)) {
			return 0;
		}
		// Sends the card counts, the exchange counter and the prize pool for that type.
		m_This.sendCardInfoToClient(self, cardBox, type);
		return 1;

	}

	/**
	 * 请求兑换
	 * @param self 非固定ID
	 * @param send 非固定ID
	 * @param args 参数
	 * @return int
	 */
	public static int OnCustomReqPrize(final FIXEDNESSID self, final FIXEDNESSID send, final VarList args) {

		if (args == null || args.Size() != 1) {
			return 0;
		}
		int type = args.IntValue(0);
		if (!m_This.existCardType(type)) {
			m_Kernel.ShowMsgBox(self, MsgBoxDefine.MSGBOX_NORMAL, 1, "lg_Card_ItemBug02", null, null);
			return 0;
		}

		FIXEDNESSID cardBox = m_ContainerSystem.GetBox(self, "CardBox");
		if (!m_Kernel.Exists(cardBox)) {
			return 0;
		}

		// When it returns true, canReqPrize has already consumed one of every card of the type, so
		// nothing after this point undoes the exchange.
		if (!m_This.canReqPrize(self, cardBox, type)) {
			return 0;
		}

		// The per-type counter is raised before prizeItem because prizeItem reads it to decide the
		// special prize.
		int propertyIndex = m_CardHomeSystem.getPropertyIndex(type);
		m_Kernel.IncInt(self, propertyIndex, 1);
		//完成一次卡牌兑换
		VarList EffortVar = new VarList();
		// Command 261 with argument 17 is sent once per completed exchange.
		EffortVar.AddInt(17);
		m_Kernel.Command(self, 261, EffortVar);

		// prizeItem draws from the current pool, so the pool is rebuilt only afterwards, and then
		// the refreshed state is sent.
		m_This.prizeItem(self, type);
		//需要刷新
		m_This.resetPrize(self, type);
		m_This.sendCardInfoToClient(self, cardBox, type);

		return 1;

	}

	/**
	 * 检查是否能兑换
	 * @param self 非固定ID
	 * @param cardBox 非固定ID
	 * @param type 卡牌类型
	 * @return boolean
	 */
	private boolean canReqPrize(final FIXEDNESSID self, final FIXEDNESSID cardBox, final int type) {

		// Pack space is checked before any card is taken, so a full pack refuses the exchange
		// without touching the box.
		ArrayList<Integer> list = new ArrayList<Integer>();
		list.add(Integer.valueOf(4));
		list.add(Integer.valueOf(4));
		if (!m_PackSystem.CheckPlacePackItemList(self, list)) { //检查背包是否能放下该物品
			m_Kernel.SysInfo(self, 1, "lg_CardPrize_Max", null);
			return false;
		}

		// Every card of the type is counted first and removed only in a second pass, so a missing
		// card leaves the box untouched; a type of five cards with one count at 0 fails without
		// removing the other four.
		CardType cardType = CardHomeCache.getCardType(type);
		int count = 0;
		for (Card c : cardType.getCardList()) {
			count = m_ContainerSystem.GetItemCount(cardBox, c.getConfig());
			if (count < 1) {
				m_Kernel.ShowMsgBox(self, MsgBoxDefine.MSGBOX_NORMAL, 1, "lg_Card_ExReward_Fail", null, null);
				return false;
			}
		}

		// Removes exactly one copy of each card; extra copies stay.
		for (Card c : cardType.getCardList()) {
			m_This.removeCardByConfig(self, cardBox, c.getConfig());
		}
		return true;
	}

	/**
	 * 请求重置卡池
	 * @param self 非固定ID
	 * @param send 非固定ID
	 * @param args 参数
	 * @return int
	 */
	public static int OnCustomResetPrize(final FIXEDNESSID self, final FIXEDNESSID send, final VarList args) {

		// Expects a single card type argument.
		if (args == null || args.Size() != 1) {
			return 0;
		}
		int type = args.IntValue(0);
		if (!m_This.existCardType(type)) {
			m_Kernel.ShowMsgBox(self, MsgBoxDefine.MSGBOX_NORMAL, 1, "lg_Card_ItemBug02", null, null);
			return 0;
		}

		// The cost is RESET_PRIZE_GOLD of capital type 2; a CanDecCapital result below the cost
		// refuses the reset.
		int needType = 2;
		int needValue = CardHomeConfig.RESET_PRIZE_GOLD;
		//金币不足
		if (m_CapitalSystem.CanDecCapital(self, needType, needValue, 140) < needValue) {
			m_Kernel.ShowMsgBox(self, MsgBoxDefine.MSGBOX_NORMAL, 1, "lg_Card_NoGold", null, null);
			return 0;
		}
		String note = "reset cardhome prize :" + type;
		// Charged here before the rebuild; resetPrize itself never charges, which lets
		// OnCustomReqPrize call it without cost.
		m_CapitalSystem.DecCapital(self, needType, needValue, 140, "reset cardhome prize", note);

		m_This.resetPrize(self, type);

		// The rebuilt pool goes out with message 314, one string per row holding item config and
		// count, the same layout sendCardInfoToClient uses.
		int prizeIndex = m_CardHomeSystem.getRecordIndex(type);
		VarList sendToClient = new VarList();
		for (int i = 0; i < m_Kernel.GetRecordRows(self, prizeIndex); i++) {
			VarList var = new VarList();
			var.AddString(m_Kernel.QueryRecordString(self, prizeIndex, i, RecordClosDefine.Record_Prize_Item));
			var.AddInt(m_Kernel.QueryRecordInt(self, prizeIndex, i, RecordClosDefine.Record_Prize_Count));
			sendToClient.AddString(var.varToString());
		}
		m_Kernel.Custom(self, 314, sendToClient);
		VarList vars = new VarList();
		vars.AddInt(needValue);
		m_Kernel.SysInfo(self, 1, "lg_Card_Reward_Break01", vars);

		return 1;

	}

	/**
	 * 请求出售
	 * @param self 固定ID
	 * @param send 非固定ID
	 * @param args 参数
	 * @return int
	 */
	public static int OnCustomSellCard(final FIXEDNESSID self, final FIXEDNESSID send, final VarList args) {

		// Two arguments: the slot position and the config the client believes is in it.
		if (args == null || args.Size() != 2) {
			return 0;
		}

		int pos = args.IntValue(0);
		String config = args.StringValue(1);

		// Only opened slots, 0 to OwnCardCount-1, can be sold from.
		if (pos < 0 || pos >= m_Kernel.QueryInt(self, PropertyIndex.OwnCardCount)) {
			m_Kernel.ShowMsgBox(self, MsgBoxDefine.MSGBOX_NORMAL, 1, "lg_Card_CardBug02", null, null);
			return 0;
		}

		FIXEDNESSID cardBox = m_ContainerSystem.GetBox(self, "CardBox");
		if (!m_Kernel.Exists(cardBox)) {
			return 0;
		}

		FIXEDNESSID cardItem = m_Kernel.GetBoxItem(cardBox, pos);
		if (!m_Kernel.Exists(cardItem)) { //检测是否还存在该物品
			m_Kernel.ShowMsgBox(self, MsgBoxDefine.MSGBOX_NORMAL, 1, "lg_Card_CardOld", null, null);
			return 0;
		}

		// The config must match the item at pos, so a stale client view cannot sell a different
		// card.
		if (!config.equals(m_Kernel.GetConfig(cardItem))) { //检测物品是否错误
			m_Kernel.ShowMsgBox(self, MsgBoxDefine.MSGBOX_NORMAL, 1, "lg_Card_CardBug01", null, null);
			return 0;
		}

		if (!m_This.isCardItem(config)) {
			m_Kernel.ShowMsgBox(self, MsgBoxDefine.MSGBOX_NORMAL, 1, "lg_Card_ItemBug01", null, null);
			return 0;
		}

		if (!m_ItemBaseSystem.CanSell(cardItem)) { //是否可出售
			return 0;
		}

		// Price and name are read before the removal, while the item is still in the box.
		int cost = m_Kernel.QueryInt(cardItem, PropertyIndex.ItemPrice);
		String itemName = m_Kernel.QueryString(cardItem, PropertyIndex.ItemName);

		// A failed removal ends the sale before any capital is credited.
		if (!m_This.removeCardByPos(self, cardBox, pos)) {
			return 0;
		}

		VarList arg = new VarList();
		arg.AddString(itemName);
		arg.AddInt(cost);
		m_Kernel.SysInfo(self, 2, "FeedBack_Common_008", arg);

		String note = "sell to shop:";
		note += config;
		note += "::";
		note += 1;
		// The item's stored price is credited as capital type 0, with the config and a count of 1
		// in the log note.
		m_CapitalSystem.IncCapital(self, 0, cost, 60, note);

		return 1;
	}

	/**
	 * 开启单个卡牌栏位
	 * @param self 非固定ID
	 * @param send 非固定ID
	 * @param args 参数
	 * @return int
	 */
	public static int OnCustomActPos(final FIXEDNESSID self, final FIXEDNESSID send, final VarList args) {

		// Expects one argument: the slot to open.
		if (args == null || args.Size() != 1) {
			return 0;
		}

		int pos = args.IntValue(0);
		int curPos = m_Kernel.QueryInt(self, PropertyIndex.OwnCardCount);

		// Slots open strictly in order, so pos must equal the current count: with 20 opened and
		// MAX_CAPACITY 40, only pos 20 is accepted, and at 40 every request is refused.
		if (pos < 0 || curPos + 1 > CardHomeConfig.MAX_CAPACITY || pos != curPos) {
			m_Kernel.SysInfo(self, 1, "lg_Card_OpenFail01", null);
			return 0;
		}

		int needType = 2;
		int needValue = CardHomeConfig.ACT_SINGLE_GOLD;
		//金币不足
		if (m_CapitalSystem.CanDecCapital(self, needType, needValue, 139) < needValue) {
			m_Kernel.ShowMsgBox(self, MsgBoxDefine.MSGBOX_NORMAL, 1, "lg_Card_NoGold", null, null);
			return 0;
		}
		String note = "act single pos :" + pos;
		// Charged before the count is raised; each request opens one slot.
		m_CapitalSystem.DecCapital(self, needType, needValue, 139, "act single pos", note);
		m_Kernel.IncInt(self, PropertyIndex.OwnCardCount, 1);
		VarList vars = new VarList();
		vars.AddInt(needValue);
		m_Kernel.SysInfo(self, 1, "lg_CardBox_OneOpenOk", vars);

		return 1;
	}

	/**
	 * 开启全部卡牌栏位
	 * @param self 非固定ID
	 * @param send 固定ID
	 * @param args 参数
	 * @return int
	 */
	public static int OnCustomActAllPos(final FIXEDNESSID self, final FIXEDNESSID send, final VarList args) {

		// Refused when every slot is already open.
		if (m_Kernel.QueryInt(self, PropertyIndex.OwnCardCount) >= CardHomeConfig.MAX_CAPACITY) {
			m_Kernel.ShowMsgBox(self, MsgBoxDefine.MSGBOX_NORMAL, 1, "lg_Card_BoxFull", null, null);
			return 0;
		}

		int needType = 2;
		// The price is ACT_SINGLE_GOLD per unopened slot: with the defaults, 30 × (40 − 20) = 600.
		int needValue = CardHomeConfig.ACT_SINGLE_GOLD
				* (CardHomeConfig.MAX_CAPACITY - m_Kernel.QueryInt(self, PropertyIndex.OwnCardCount));
		//金币不足
		if (m_CapitalSystem.CanDecCapital(self, needType, needValue, 139) < needValue) {
			m_Kernel.ShowMsgBox(self, MsgBoxDefine.MSGBOX_NORMAL, 1, "lg_Card_NoGold", null, null);
			return 0;
		}
		String note = "act all pos";
		m_CapitalSystem.DecCapital(self, needType, needValue, 139, "act all pos", note);
		// Sets the count straight to MAX_CAPACITY rather than adding to it.
		m_Kernel.SetInt(self, PropertyIndex.OwnCardCount, CardHomeConfig.MAX_CAPACITY);
		VarList vars = new VarList();
		vars.AddInt(needValue);
		m_Kernel.SysInfo(self, 1, "lg_CardBox_AllOpenOk", vars);

		return 1;
	}

	/**
	 * 整理卡牌
	 * @param self 固定ID
	 * @param send 非固定ID
	 * @param args 参数
	 * @return int
	 */
	public static int OnCustomRefreshCardBox(final FIXEDNESSID self, final FIXEDNESSID send, final VarList args) {
		// Sorts the box; the result of arrangeCardBox is ignored and the handler returns 1.
		m_This.arrangeCardBox(self);
		return 1;
	}

	/**
	 * 进入交换栏
	 * @param self 固定ID
	 * @param send 非固定ID
	 * @param args 参数
	 * @return int
	 */
	public static int OnCustomPutCartInSwapBox(final FIXEDNESSID self, final FIXEDNESSID send, final VarList args) {

		if (args == null || args.Size() != 2) {
			return 0;
		}

		int index = args.IntValue(0);
		String config = args.StringValue(1);

		// The card must sit in an opened slot and still match the claimed config.
		if (index < 0 || index >= m_Kernel.QueryInt(self, PropertyIndex.OwnCardCount)) {
			m_Kernel.ShowMsgBox(self, MsgBoxDefine.MSGBOX_NORMAL, 1, "lg_Card_CardBug02", null, null);
			return 0;
		}
		//判断我方是否有此卡
		FIXEDNESSID cardItem = m_This.getCardItemByPos(self, index);
		if (!m_Kernel.Exists(cardItem)) { //检测是否还存在该物品
			m_Kernel.ShowMsgBox(self, MsgBoxDefine.MSGBOX_NORMAL, 1, "lg_Card_CardOld", null, null);
			return 0;
		}

		if (!config.equals(m_Kernel.GetConfig(cardItem))) { //检测物品是否错误
			m_Kernel.ShowMsgBox(self, MsgBoxDefine.MSGBOX_NORMAL, 1, "lg_Card_CardBug01", null, null);
			return 0;
		}

		if (!m_This.isCardItem(config)) {
			m_Kernel.ShowMsgBox(self, MsgBoxDefine.MSGBOX_NORMAL, 1, "lg_Card_ItemBug01", null, null);
			return 0;
		}

		VarList var = new VarList();
		var.AddString(m_Kernel.QueryString(self, PropertyIndex.Name));
		var.AddInt(index);
		var.AddString(config);
		// The card stays in the box until the domain replies through
		// OnCommandPutCardInSwapBoxReturn with the index to remove.
		m_Kernel.SendToDomain(DomainDefine.SERVER_CARDHOME, 2, var);

		return 1;
	}

	/**
	 * 请求放回卡牌栏
	 * @param self 固定ID
	 * @param send 非固定ID
	 * @param args 参数
	 * @return int
	 */
	public static int OnCustomPutCardInCardBox(final FIXEDNESSID self, final FIXEDNESSID send, final VarList args) {

		if (args == null || args.Size() != 2) {
			return 0;
		}

		// A free opened slot is checked before asking the domain, and again when the reply comes,
		// since the box can fill in between.
		if (!m_This.checkPutInCardBox(self)) {
			m_Kernel.ShowMsgBox(self, MsgBoxDefine.MSGBOX_NORMAL, 1, "lg_Card_CardFull01", null, null);
			return 0;
		}

		int swapIndex = args.IntValue(0);
		String config = args.StringValue(1);

		if (swapIndex < CardHomeConfig.MIN_SWAP_INDEX || swapIndex > CardHomeConfig.MAX_SWAP_INDEX) {
			m_Kernel.ShowMsgBox(self, MsgBoxDefine.MSGBOX_NORMAL, 1, "lg_Card_CardBug02", null, null);
			return 0;
		}
		if (!m_This.isCardItem(config)) {
			m_Kernel.ShowMsgBox(self, MsgBoxDefine.MSGBOX_NORMAL, 1, "lg_Card_ItemBug01", null, null);
			return 0;
		}

		VarList var = new VarList();
		var.AddString(m_Kernel.QueryString(self, PropertyIndex.Name));
		var.AddInt(swapIndex);
		var.AddString(config);
		// The card is added only when OnCommandPutCardInCardBoxReturn arrives with its config.
		m_Kernel.SendToDomain(DomainDefine.SERVER_CARDHOME, 3, var);

		return 1;
	}

	/**
	 * 请求放回卡牌栏返回
	 * @param self 非固定ID
	 * @param player 非固定ID
	 * @param args 参数
	 * @return int
	 */
	public static int OnCommandPutCardInCardBoxReturn(final FIXEDNESSID self, final FIXEDNESSID player,
			final VarList args) {

		if (args == null || args.Size() != 1) {
			return 0;
		}
		String config = args.StringValue(0);

		// Re-check at reply time; when no opened slot is free, the returned config is not placed.
		if (!m_This.checkPutInCardBox(self)) {
			return 0;
		}

		m_This.putInCardBox(self, config);
		return 1;
	}

	/**
	 * 请求进入交换栏返回
	 * @param self 非固定ID
	 * @param player 非固定ID
	 * @param args 参数
	 * @return int
	 */
	public static int OnCommandPutCardInSwapBoxReturn(final FIXEDNESSID self, final FIXEDNESSID player,
			final VarList args) {

		if (args == null || args.Size() != 1) {
			return 0;
		}

		int index = args.IntValue(0);

		FIXEDNESSID cardBox = m_ContainerSystem.GetBox(self, "CardBox");
		if (!m_Kernel.Exists(cardBox)) {
			return 0;
		}

		// The index comes from the domain reply, matching the one sent by
		// OnCustomPutCartInSwapBox.
		m_This.removeCardByPos(self, cardBox, index);
		return 1;
	}

	/**
	 * 请求交换卡牌返回
	 * @param self 固定ID
	 * @param player 非固定ID
	 * @param args 参数
	 * @return int
	 */
	public static int OnCommandSwapCardReturn(final FIXEDNESSID self, final FIXEDNESSID player,
			final VarList args) {

		// The cooldown restarts and success is reported before the arguments are checked, so a
		// reply with no card to move still counts as a swap.
		m_Kernel.SetInt(self, PropertyIndex.SwapCardStartTime, m_Kernel.GetGameWorldNow());

		m_Kernel.SysInfo(self, 1, "lg_Card_ExCardOk", null);
		// A reply that is not exactly two entries ends here with 1 and moves nothing locally.
		if (args == null || args.Size() != 2) {
			return 1;
		}

		// Two entries: the local slot that gave up its card and the config of the card received.
		int index = args.IntValue(0);
		String config = args.StringValue(1);

		if (index < 0 || index >= m_Kernel.QueryInt(self, PropertyIndex.OwnCardCount)) {
			return 0;
		}
		if (!m_This.isCardItem(config)) {
			return 0;
		}
		FIXEDNESSID cardBox = m_ContainerSystem.GetBox(self, "CardBox");
		if (!m_Kernel.Exists(cardBox)) {
			return 0;
		}

		FIXEDNESSID cardItem = m_Kernel.GetBoxItem(cardBox, index);
		if (!m_Kernel.Exists(cardItem)) {
			return 0;
		}
		// The config is read before removal so the log can name the card that left.
		String removeConfig = m_Kernel.GetConfig(cardItem);
		m_This.removeCardByPos(self, cardBox, index);

		// Removing first frees a slot; the received card then goes to the first free opened slot,
		// which need not be index.
		if (!m_This.checkPutInCardBox(self)) {
			return 0;
		}
		m_This.putInCardBox(self, config);

		// The log records the type of the received card, the config removed and the config added.
		m_Kernel.SavePlayerLog(self, LogDefine.LOG_TYPE_CARD_SWAP, String.valueOf(CardHomeCache.getCard(config).getType()),
				removeConfig, config, m_Kernel.GetUID(self), "", "card swap");
		return 1;
	}

	/**
	 * 刷新交换卡牌间隔时间
	 * @param self 固定ID
	 * @param player 非固定ID
	 * @param args 参数
	 * @return int
	 */
	public static int OnCustomRefreshSwapTimeSpace(final FIXEDNESSID self, final FIXEDNESSID player,
			final VarList args) {

		// Charges only while the cooldown is still running; otherwise it returns 1 at no cost.
		int lasttime = m_Kernel.QueryInt(self, PropertyIndex.SwapCardStartTime);
		int passtime = m_Kernel.GetGameWorldNow() - lasttime;

		if (passtime < CardHomeConfig.REFRESH_TIME) {

			if (m_CapitalSystem.CanDecCapital(self, 2, CardHomeConfig.REFRESH_GOLD, 141)
					< CardHomeConfig.REFRESH_GOLD) {
				m_Kernel.SysInfo(self, 1, "lg_Card_NoGold", null);
				return 0;
			}
			String note = "refresh swap time";
			m_CapitalSystem.DecCapital(self, 2, CardHomeConfig.REFRESH_GOLD, 141, "swap time refresh", note);
			// Zeroing the start time makes the next swap check count the whole current world time
			// as elapsed.
			m_Kernel.SetInt(self, PropertyIndex.SwapCardStartTime, 0);
			VarList var = new VarList();
			var.AddInt(CardHomeConfig.REFRESH_GOLD);
			m_Kernel.SysInfo(self, 1, "lg_Card_ExCard_Break01", var);
		}
		return 1;
	}

	/**
	 * 卡牌合成
	 * @param self 固定ID
	 * @param send 非固定ID
	 * @param args 参数
	 * @return int
	 */
	public static int OnCustomCardCompose(final FIXEDNESSID self, final FIXEDNESSID send, final VarList args) {

		// Expects five card configs; every exit returns 1, failures included.
		if (args == null || args.Size() != 5) {
			return 1;
		}

		// Capital type 0 must cover COMPOSE_NEED_STONE (800 by default); it is deducted only after
		// the new card is placed.
		if (m_CapitalSystem.CanDecCapital(self, 0, CardHomeConfig.COMPOSE_NEED_STONE, 146)
				< CardHomeConfig.COMPOSE_NEED_STONE) {
			m_Kernel.ShowMsgBox(self, MsgBoxDefine.MSGBOX_NORMAL, 1, "lg_Card_CpStoneFail", null, null);
			return 1;
		}

		FIXEDNESSID cardBox = m_ContainerSystem.GetBox(self, "CardBox");
		if (!m_Kernel.Exists(cardBox)) {
			return 1;
		}
		String config1 = args.StringValue(0);
		String config2 = args.StringValue(1);
		String config3 = args.StringValue(2);
		String config4 = args.StringValue(3);
		String config5 = args.StringValue(4);

		// All five configs must be green cards according to CardHomeCache.
		if (!CardHomeCache.isGreenCard(config1) || !CardHomeCache.isGreenCard(config2)
				|| !CardHomeCache.isGreenCard(config3) || !CardHomeCache.isGreenCard(config4)
				|| !CardHomeCache.isGreenCard(config5)) {
			return 1;
		}
		// Duplicate configs are merged so the box must hold as many copies as were named: A, A, B,
		// C, C becomes A×2, B×1, C×2.
		List<Exchange> ex = new ArrayList<Exchange>();
		m_This.addExchangeCard(ex, config1);
		m_This.addExchangeCard(ex, config2);
		m_This.addExchangeCard(ex, config3);
		m_This.addExchangeCard(ex, config4);
		m_This.addExchangeCard(ex, config5);

		for (Exchange e : ex) {
			if (m_ContainerSystem.GetItemCount(cardBox, e.config) < e.count) {
				return 1;
			}
		}

		// The prize is drawn before any card is removed, so an empty draw leaves the box
		// untouched.
		String prizeCard = CardHomeCache.getRandomBlueCard();
		if (prizeCard == null || prizeCard.equals("")) {
			return 1;
		}
		// Each call removes one copy, so a config named twice loses two.
		m_This.removeCardByConfig(self, cardBox, config1);
		m_This.removeCardByConfig(self, cardBox, config2);
		m_This.removeCardByConfig(self, cardBox, config3);
		m_This.removeCardByConfig(self, cardBox, config4);
		m_This.removeCardByConfig(self, cardBox, config5);

		// putInCardBox places the new card in the first free opened slot and updates the menu
		// count for its type.
		m_This.putInCardBox(self, prizeCard);

		VarList var = new VarList();
		var.AddString(prizeCard);
		// Message 316 tells the client which card was made.
		m_Kernel.Custom(self, 316, var);

		m_CapitalSystem.DecCapital(self, 0, CardHomeConfig.COMPOSE_NEED_STONE, 146, "compose card",
				"compose card");
		var = new VarList();
		var.AddInt(CardHomeConfig.COMPOSE_NEED_STONE);
		var.AddString(CardHomeCache.getCard(prizeCard).getCardName());
		m_Kernel.SysInfo(self, 1, "lg_Card_CpSuccess", var);

		m_Kernel.SavePlayerLog(self, LogDefine.LOG_TYPE_CARD_COMPOSE, m_Kernel.GetUID(self),
				config1 + "_" + config2 + "_" + config3 + "_" + config4 + "_" + config5, prizeCard, "", "",
				"prizeCard");

		return 1;
	}

	/**
	 * 自动放入卡牌容器中
	 * @param cardBox 非固定ID
	 * @param item 非固定ID
	 * @param curPos 当前卡牌栏位
	 * @return int
	 */
	private int autoPlaceItemToBox(final FIXEDNESSID cardBox, final FIXEDNESSID item, final int curPos) {
		// An item that is not of the card class is not placed and -1 is returned.
		int pos = -1;

		//检测是否为卡牌
		if (m_Kernel.GetClassIndex(item) != ClassIndex.CLASS_CARDITEM) {
			return pos;
		}

		//检测能否自动放入容器中返回容器中的位置
		pos = m_ContainerSystem.CheckItemAutoToBox(cardBox, 1);
		if (pos > -1 && pos < curPos) {
			// Returns the result of PlaceItemToPos; this overload never destroys the item, so an
			// unplaced item remains the caller's.
			pos = m_ContainerSystem.PlaceItemToPos(cardBox, item, pos, false);
			return pos;
		}

		return -1;
	}

	/**
	 * 自动放入卡牌容器中
	 * @param cardBox 非固定ID
	 * @param config 物品类型
	 * @param curPos 当前卡牌背包栏位
	 * @return int
	 */
	private int autoPlaceItemToBox(final FIXEDNESSID cardBox, final String config, final int curPos) {
		int pos = -1;
		// Creates a new item from the config; each path that does not place it destroys it, so no
		// stray object remains.
		FIXEDNESSID item = m_Kernel.Create(config);

		if (!m_Kernel.Exists(item)) {
			return pos;
		}
		//检测是否为卡牌
		if (m_Kernel.GetClassIndex(item) != ClassIndex.CLASS_CARDITEM) {
			return pos;
		}
		//检测能否自动放入容器中返回容器中的位置
		pos = m_ContainerSystem.CheckItemAutoToBox(cardBox, 1);
		if (pos > -1 && pos < curPos) {
			pos = m_ContainerSystem.PlaceItemToPos(cardBox, item, pos, false);

			if (pos <= -1) {
				m_Kernel.DestroySelf(item);
			}
			return pos;
		}
		m_Kernel.DestroySelf(item);
		return -1;
	}

	/**
	 * 根据位置得到卡牌
	 * @param self 非固定ID
	 * @param pos 位置
	 * @return FIXEDNESSID
	 */
	private FIXEDNESSID getCardItemByPos(final FIXEDNESSID self, final int pos) {

		// Returns the initial id when the box or the slot is empty, so callers must test Exists on
		// the result.
		FIXEDNESSID cardBox = m_ContainerSystem.GetBox(self, "CardBox");
		if (!m_Kernel.Exists(cardBox)) {
			return FIXEDNESSID_INIT.FIXEDNESSID_INIT();
		}

		FIXEDNESSID cardItem = m_Kernel.GetBoxItem(cardBox, pos);
		if (!m_Kernel.Exists(cardItem)) {
			return FIXEDNESSID_INIT.FIXEDNESSID_INIT();
		}
		return cardItem;
	}

	/**
	 * 刷新菜单集合
	 * @param self 非固定ID
	 * @param type 卡牌类型
	 * @param isAdd 是否需要增加
	 * @return void
	 */
	private void refreshMenuRecord(final FIXEDNESSID self, final int type, final boolean isAdd) {

		// The CardMenu record keeps, per card type, how many distinct cards of that type the
		// player holds; a type without a row is left alone.
		int row = m_Kernel.FindRecordInt(self, RecordIndex.CardMenu, RecordClosDefine.Record_Menu_Type, type);
		if (row == -1) {
			return;
		}
		// Adjusts by one only; callers decide when a card is the first or the last copy.
		if (isAdd) {
			int count = m_Kernel.QueryRecordInt(self, RecordIndex.CardMenu, row, RecordClosDefine.Record_Menu_Have_Count);
			m_Kernel.SetRecordInt(self, RecordIndex.CardMenu, row, RecordClosDefine.Record_Menu_Have_Count, count + 1);
		} else {
			int count = m_Kernel.QueryRecordInt(self, RecordIndex.CardMenu, row, RecordClosDefine.Record_Menu_Have_Count);
			m_Kernel.SetRecordInt(self, RecordIndex.CardMenu, row, RecordClosDefine.Record_Menu_Have_Count, count - 1);
		}
	}

	/**
	 * 自动放卡牌进卡牌背包
	 * @param curPos 当前卡牌栏位
	 * @param cardBox 非固定ID
	 * @param PlaceItemList 物品集合
	 * @return void
	 */
	private void autoPlaceCardItems(final int curPos, final FIXEDNESSID cardBox,
			final List<FIXEDNESSID> PlaceItemList) {

		// Each item goes to the first free opened slot in list order, so the order of the list
		// becomes the order in the box.
		if (PlaceItemList == null || PlaceItemList.size() == 0) {
			return;
		}
		for (FIXEDNESSID Item : PlaceItemList) {
			//自动放入卡牌背包中
			m_This.autoPlaceItemToBox(cardBox, Item, curPos);
		}
		return;
	}

	/**
	 * 判断是否为卡牌
	 * @param config 物品类型
	 * @return boolean
	 */
	public boolean isCardItem(final String config) {
		// True only when the cache knows the config as a card.
		return CardHomeCache.isCardItem(config);
	}

	/**
	 * @param cardItem 非固定ID
	 * @return boolean
	 */
	public boolean isCardItem(final FIXEDNESSID cardItem) {
		// An item that no longer exists is never a card.
		if (!m_Kernel.Exists(cardItem)) {
			return false;
		}
		return CardHomeCache.isCardItem(m_Kernel.GetConfig(cardItem));
	}

	/**
	 * 检测是否能放入容器中
	 * @param self 非固定ID
	 * @return boolean
	 */
	public boolean checkPutInCardBox(final FIXEDNESSID self) {

		// Only free slots below OwnCardCount count; on failure this also sends the full notice
		// itself.
		FIXEDNESSID cardBox = m_ContainerSystem.GetBox(self, "CardBox");
		if (!m_Kernel.Exists(cardBox)) {
			return false;
		}

		int curPos = m_Kernel.QueryInt(self, PropertyIndex.OwnCardCount);
		int pos = m_ContainerSystem.CheckItemAutoToBox(cardBox, 1);
		if (pos > -1 && pos < curPos) { //检测能否自动放入容器中

			return true;
		}

		m_Kernel.SysInfo(self, 1, "lg_Card_CardFull02", null);
		return false;
	}

	/**
	 * 把卡牌放入卡牌容器中
	 * @param self 非固定ID
	 * @param item 非固定ID
	 * @return int
	 */
	public int putInCardBox(final FIXEDNESSID self, final FIXEDNESSID item) {
		// Places an existing item and returns its slot, or -1 when it is missing, not a card, or
		// no opened slot is free.
		int pos = -1;

		if (!m_Kernel.Exists(item)) {
			return pos;
		}

		if (!m_This.isCardItem(item)) {
			return pos;
		}

		FIXEDNESSID cardBox = m_ContainerSystem.GetBox(self, "CardBox");
		if (!m_Kernel.Exists(cardBox)) {
			return pos;
		}

		String config = m_Kernel.GetConfig(item);
		// The count is taken before placing: 0 means this is the first copy, so the menu count for
		// its type rises.
		int count = m_ContainerSystem.GetItemCount(cardBox, config);

		int curPos = m_Kernel.QueryInt(self, PropertyIndex.OwnCardCount);

		pos = m_This.autoPlaceItemToBox(cardBox, item, curPos);
		if (pos > -1) {

			if (count == 0) { //以前无该卡现在新增则刷新栏位

				Card card = CardHomeCache.getCard(config);
				m_This.refreshMenuRecord(self, card.getType(), true);
			}

			// Filling the last opened slot (slot 19 when 20 are open) sends a box-full notice.
			if (pos == curPos - 1) {
				m_Kernel.SysInfo(self, 1, "lg_CardBox_Max", null);
			}
			return pos;
		}

		return pos;
	}

	/**
	 * 放入卡牌背包中
	 * @param self 非固定ID
	 * @param config 物品类型
	 * @return int
	 */
	public int putInCardBox(final FIXEDNESSID self, final String config) {
		// Same flow as the item overload, but the item is created from its config and destroyed if
		// it cannot be placed.
		int pos = -1;
		if (!m_This.isCardItem(config)) {
			return pos;
		}
		FIXEDNESSID cardBox = m_ContainerSystem.GetBox(self, "CardBox");
		if (!m_Kernel.Exists(cardBox)) {
			return pos;
		}

		int count = m_ContainerSystem.GetItemCount(cardBox, config);

		int curPos = m_Kernel.QueryInt(self, PropertyIndex.OwnCardCount);
		pos = m_This.autoPlaceItemToBox(cardBox, config, curPos);

		if (pos > -1) {

			if (count == 0) { //以前无该卡现在新增则刷新栏位
				Card card = CardHomeCache.getCard(config);
				m_This.refreshMenuRecord(self, card.getType(), true);
			}

			if (pos == curPos - 1) {
				m_Kernel.SysInfo(self, 1, "lg_CardBox_Max", null);
			}

			return pos;
		}
		return pos;

	}

	/**
	 * 从卡牌容器中移除卡牌
	 * @param self 非固定ID
	 * @param cardBox 卡牌容器 非固定ID
	 * @param pos 位置
	 * @return boolean
	 */
	private boolean removeCardByPos(final FIXEDNESSID self, final FIXEDNESSID cardBox, final int pos) {

		// The count is taken before removal: 1 means the last copy is going, so the menu count for
		// its type drops.
		FIXEDNESSID cardItem = m_Kernel.GetBoxItem(cardBox, pos);
		if (!m_Kernel.Exists(cardItem)) { //检测是否还存在该物品
			return false;
		}
		String config = m_Kernel.GetConfig(cardItem);
		int count = m_ContainerSystem.GetItemCount(cardBox, config);
		// Removes one from the stack at pos.
		if (!m_ContainerSystem.RemoveItemByPos(cardBox, pos, 1)) {
			return false;
		}

		if (count == 1) { //刷新栏位
			Card card = CardHomeCache.getCard(config);
			m_This.refreshMenuRecord(self, card.getType(), false);
		}

		return true;
	}

	/**
	 * 从卡牌容器中移除卡牌
	 * @param self 非固定ID
	 * @param cardBox 卡牌容器 非固定ID
	 * @param config 卡牌类型
	 * @return boolean
	 */
	private boolean removeCardByConfig(final FIXEDNESSID self, final FIXEDNESSID cardBox, final String config) {

		// Removes one copy wherever it sits; a RemoveItemCount result of 0 or less means nothing
		// was removed, and the menu is left as it was.
		int count = m_ContainerSystem.GetItemCount(cardBox, config);
		if (m_ContainerSystem.RemoveItemCount(cardBox, config, 1) <= 0) {
			return false;
		}
		if (count == 1) { //刷新栏位
			Card card = CardHomeCache.getCard(config);
			m_This.refreshMenuRecord(self, card.getType(), false);
		}
		return true;
	}

	/**
	 * 整理卡牌背包
	 * @param self 非固定ID
	 * @return boolean
	 */
	private boolean arrangeCardBox(final FIXEDNESSID self) {

		// Sorts by detaching every card in the opened slots, ordering them, and placing them back
		// from the first free slot.
		FIXEDNESSID cardBox = m_ContainerSystem.GetBox(self, "CardBox");
		if (!m_Kernel.Exists(cardBox)) {
			return false;
		}
		int curPos = m_Kernel.QueryInt(self, PropertyIndex.OwnCardCount);
		List<FIXEDNESSID> items = m_This.getAllCardItems(cardBox, curPos);
		// With no cards, nothing is moved and no notice is sent.
		if (items.size() == 0) {
			return false;
		}

		//重新放入容器
		m_This.autoPlaceCardItems(curPos, cardBox, items);

		m_Kernel.SysInfo(self, 1, "lg_CardBox_ArrOk", null);
		return false;
	}

	/**
	 * 得到卡牌容器内所有卡牌
	 * @param cardBox 固定ID
	 * @param curPos 当前栏位
	 * @return List<FIXEDNESSID>
	 */
	private List<FIXEDNESSID> getAllCardItems(final FIXEDNESSID cardBox, final int curPos) {

		// Builds the list by insertion sort, ascending by quality, then type, then index.
		List<FIXEDNESSID> items = new ArrayList<FIXEDNESSID>();

		for (int i = 0; i < curPos; i++) {
			FIXEDNESSID destItem = m_Kernel.GetBoxItem(cardBox, i);
			if (!m_Kernel.Exists(destItem)) {
				continue;
			}
			// Detaches the item from slot i so that slot is free for re-placing; the item is kept
			// in the list.
			m_Kernel.RemoveChild(cardBox, i);

			// The copy fixes the loop bound at the size before insertion; each insertion is
			// followed by break.
			List<FIXEDNESSID> tempItems = new ArrayList<FIXEDNESSID>(items);
			for (int j = 0; j < tempItems.size(); j++) {
				Card destCard = CardHomeCache.getCard(m_Kernel.GetConfig(destItem));
				Card tempCard = CardHomeCache.getCard(m_Kernel.GetConfig(items.get(j)));

				//品质优先
				if (destCard.getQuality() < tempCard.getQuality()) {
					items.add(j, destItem);
					break;
				} else if (destCard.getQuality() == tempCard.getQuality()) {
					if (destCard.getType() < tempCard.getType()) { //类型优先
						items.add(j, destItem);
						break;
					} else if (destCard.getType() == tempCard.getType()) {
						// An equal index counts as earlier, so a duplicate card goes before its
						// existing copy.
						if (destCard.getIndex() <= tempCard.getIndex()) { //索引优先
							items.add(j, destItem);
							break;
						}
					}
				}
			}

			// When no earlier position was found the item sorts after everything, so it is
			// appended.
			if (!items.contains(destItem)) {
				items.add(destItem);
			}
			tempItems.clear();
		}
		return items;
	}

	/**
	 * 发送卡牌兑换奖励
	 * @param self 非固定ID
	 * @param type 卡牌类型
	 * @return void
	 */
	private void prizeItem(final FIXEDNESSID self, final int type) {

		// The special prize is given when the type has a special count and the exchange counter is
		// a positive multiple of it; with a special count of 5, counters 5, 10 and 15 qualify.
		CardType cardType = CardHomeCache.getCardType(type);
		String specialPrizeConfig = "";
		if (cardType.getSpecialCount() > 0) {
			int propertyIndex = m_CardHomeSystem.getPropertyIndex(type);
			int value = m_Kernel.QueryInt(self, propertyIndex);
			if (value > 0 && value % cardType.getSpecialCount() == 0) {
				specialPrizeConfig = cardType.getSpecialPrize();
				m_This.getItem(self, specialPrizeConfig, 1); //放入背包
			}
		}
		int prizeIndex = m_CardHomeSystem.getRecordIndex(type);
		if (prizeIndex < 0) {
			return;
		}
		int prizeRows = m_Kernel.GetRecordRows(self, prizeIndex);
		if (prizeRows < 0) {
			return;
		}
		// The common prize is one random row of the pool; a pool of one row, or none, uses row 0.
		int row = 0;
		if (prizeRows > 1) {
			row = LogicTool.RandInt(0, prizeRows - 1);
		}
		String commonPrizeConfig = m_Kernel.QueryRecordString(self, prizeIndex, row, RecordClosDefine.Record_Prize_Item);
		int commonPrizeCount = m_Kernel.QueryRecordInt(self, prizeIndex, row, RecordClosDefine.Record_Prize_Count);

		//把奖励道具放入背包中
		m_This.getItem(self, commonPrizeConfig, commonPrizeCount);

		String commonPrizeName = m_Kernel.QueryConfigString(commonPrizeConfig, PropertyIndex.ItemName);
		String specialPrizeName = m_Kernel.QueryConfigString(specialPrizeConfig, PropertyIndex.ItemName);

		// The message chosen depends on whether a special prize was set above.
		if (specialPrizeConfig.length() > 0) { //兑换到特殊奖励
			VarList svar = new VarList();
			svar.AddString(cardType.getName());
			svar.AddString(commonPrizeName);
			svar.AddInt(commonPrizeCount);
			svar.AddString(specialPrizeName);
			m_Kernel.SysInfo(self, 1, "lg_Card_Log_Exchange02", svar);

		} else {
			VarList svar = new VarList();
			svar.AddString(cardType.getName());
			svar.AddString(commonPrizeName);
			svar.AddInt(commonPrizeCount);
			m_Kernel.SysInfo(self, 1, "lg_Card_Log_Exchange01", svar);

		}
		m_Kernel.SavePlayerLog(self, LogDefine.LOG_TYPE_CARD_PRIZE, String.valueOf(type), commonPrizeConfig,
				String.valueOf(commonPrizeCount), specialPrizeConfig, "1", "card prize");

		// A summary of the exchange, including the player's name and both prize names, is sent to
		// the card-home domain with code 9.
		VarList var = new VarList();
		var.AddString(m_Kernel.QueryString(self, PropertyIndex.Name));
		var.AddInt(type);
		var.AddString(cardType.getName());
		var.AddString(commonPrizeName);
		var.AddInt(commonPrizeCount);
		var.AddString(specialPrizeName);
		m_Kernel.SendToDomain(DomainDefine.SERVER_CARDHOME, 9, var);
	}

	/**
	 * 把奖励道具放入背包中
	 * @param self 非固定ID
	 * @param config 物品类型
	 * @param count 数量
	 * @return void
	 */
	private void getItem(final FIXEDNESSID self, final String config, final int count) {

		// Nothing is given for an empty config or a count of 0 or less; a failed pack placement
		// returns without a broadcast.
		if (config.length() > 0 && count > 0) {
			ArrayList<PlaceItemInfo> prizeItem = new ArrayList<PlaceItemInfo>();
			prizeItem.add(new PlaceItemInfo(config, count));

			if (!m_PackSystem.PlacePackItemList(self, prizeItem)) { //false 表示添加失败
				return;
			}
			String itemname = m_Kernel.QueryConfigString(config, PropertyIndex.ItemName);
			int isBroadCast = m_Kernel.QueryConfigInt(config, PropertyIndex.ItemIsBroadcast);
			// Items flagged with broadcast value 1 are announced to the whole world.
			if (isBroadCast == 1) { //广播
				VarList var = new VarList();
				var.AddString(m_Kernel.QueryString(self, PropertyIndex.Name));
				var.AddString(itemname);
				var.AddInt(count);
				m_Kernel.SysInfoByWorld(5, "lg_Card_Log_Exchange03", var);
			}
		}
	}

	/**
	 * 重置卡牌卡池
	 * @param self 非固定ID
	 * @param type 卡牌类型
	 * @return void
	 */
	public void resetPrize(final FIXEDNESSID self, final int type) {

		// The pool record is cleared first, so a type with a prize count of 0 ends with an empty
		// pool.
		int prizeIndex = m_CardHomeSystem.getRecordIndex(type);
		m_Kernel.ClearRecord(self, prizeIndex);
		CardType cardType = CardHomeCache.getCardType(type);
		int maxCount = cardType.getPrizeCount();
		if (maxCount <= 0) {
			return;
		}

		List<PrizeItem> prizeList = new ArrayList<PrizeItem>();
		// Works on a copy so that removing drawn items does not change the cached list.
		List<PrizeItem> tempList = new ArrayList<PrizeItem>(cardType.getPrizeItemList());

		//从奖池组中抽出maxCount个不同的物品
		for (int i = 0; i < maxCount; i++) {
			int itemCount = tempList.size();
			ArrayList<ItemDropProbabilityRound> prizeItemRoundList = new ArrayList<ItemDropProbabilityRound>();
			int TotalRand = 0;

			//生成概率区间
			for (int j = 0; j < itemCount; j++) {
				ItemDropProbabilityRound tempRound = new ItemDropProbabilityRound();
				PrizeItem rewardItem = tempList.get(j);
				tempRound.begin = TotalRand;
				TotalRand += rewardItem.getPro();
				tempRound.end = TotalRand;
				tempRound.ItemConfig = rewardItem.getConfig();
				tempRound.count = rewardItem.getCount();
				prizeItemRoundList.add(tempRound);
			}

			//随机
			int random = LogicTool.RandInt(0, TotalRand - 1);
			for (int j = 0; j < prizeItemRoundList.size(); j++) {
				ItemDropProbabilityRound tempRound = prizeItemRoundList.get(j);
				if (random >= tempRound.begin && random < tempRound.end) {
					prizeList.add(new PrizeItem(tempRound.ItemConfig, tempRound.count));
					tempList.remove(j);
					break;
				}
			}

			prizeItemRoundList.clear();
		}
		tempList.clear();

		//把卡池写入record
		VarList var = null;
		for (int i = 0; i < prizeList.size(); i++) {
			var = new VarList();
			var.AddString(prizeList.get(i).getConfig());
			var.AddInt(prizeList.get(i).getCount());
			// Rows are appended in draw order.
			m_Kernel.AddRecordRows(self, prizeIndex, -1, var);
		}
		prizeList.clear();
	}

	/**
	 * 发送卡牌信息至客户端
	 * @param self 固定ID
	 * @param cardBox 卡牌背包容器 非固定ID
	 * @param type 卡牌类型
	 * @return void
	 */
	private void sendCardInfoToClient(final FIXEDNESSID self, final FIXEDNESSID cardBox, final int type) {
		//发送卡牌信息至客户端
		VarList sendToClient = new VarList();

		// An unknown type sends nothing.
		CardType cardType = CardHomeCache.getCardType(type);
		if (cardType == null) {
			return;
		}
		// Message 311 carries the type first, then one string per card of that type with its
		// config and the count held.
		sendToClient.AddInt(type);
		for (Card c : cardType.getCardList()) {
			VarList var = new VarList();
			var.AddString(c.getConfig());
			var.AddInt(m_ContainerSystem.GetItemCount(cardBox, c.getConfig()));
			sendToClient.AddString(var.varToString());
		}
		m_Kernel.Custom(self, 311, sendToClient);

		//私有属性
		int propertyIndex = m_CardHomeSystem.getPropertyIndex(type);
		VarList var = new VarList();
		var.AddInt(m_Kernel.QueryInt(self, propertyIndex));
		// Message 312 carries the per-type exchange counter.
		m_Kernel.Custom(self, 312, var);

		//存入record的奖池信息
		int prizeIndex = m_CardHomeSystem.getRecordIndex(type);
		sendToClient = new VarList();
		for (int i = 0; i < m_Kernel.GetRecordRows(self, prizeIndex); i++) {
			var = new VarList();
			var.AddString(m_Kernel.QueryRecordString(self, prizeIndex, i, RecordClosDefine.Record_Prize_Item));
			var.AddInt(m_Kernel.QueryRecordInt(self, prizeIndex, i, RecordClosDefine.Record_Prize_Count));
			sendToClient.AddString(var.varToString());
		}

		// Message 314 carries the pool rows in the same string layout that OnCustomResetPrize
		// sends.
		m_Kernel.Custom(self, 314, sendToClient);
	}

	/**
	 * 判断是否存在此卡牌类型
	 * @param type 卡牌类型
	 * @return boolean
	 */
	private boolean existCardType(final int type) {
		// A type exists when the cache holds a CardType for it.
		return CardHomeCache.getCardType(type) != null;
	}

	/**
	 * 是否相同种类
	 * @param config1 物品类型
	 * @param config2 物品类型
	 * @return boolean
	 */
	private boolean sameCardType(final String config1, final String config2) {
		// Both configs must be in the cache; the callers check isCardItem before calling this.
		return CardHomeCache.getCard(config1).getType() == CardHomeCache.getCard(config2).getType();
	}

	/**
	 * @param custom 客户端自定义消息号
	 * @param args 参数
	 * @return void
	 */
	private void print(final int custom, final VarList args) {
		// Writes the message id and each argument, keyed by position, as one trace line.
		PlatObject po = new PlatObject();
		po.put("customid", custom);
		PlatObject propertyjs = new PlatObject();
		if (args != null) {
			for (int i = 0; i < args.Size(); i++) {
				propertyjs.put(i, args.GetValue(i));
			}
		}
		po.put("parm", propertyjs.toString());
		m_Kernel.Trace("= test data = " + po.toString());
		po.clear();
		po = null;
	}

	/**
	 * One distinct config and the number of times it was named in a compose request.
	 */
	private static class Exchange {
		String config;
		int count;
	}

	/**
	 * @param ex 兑换列表
	 * @param config 物品类型
	 * @return void
	 */
	private void addExchangeCard(final List<Exchange> ex, final String config) {

		// Increments an existing entry for the config or adds a new entry with a count of 1.
		boolean isExist = false;
		for (Exchange e : ex) {
			if (e.config.equals(config)) {
				isExist = true;
				e.count += 1;
				break;
			}
		}

		if (!isExist) {
			Exchange e = new Exchange();
			e.config = config;
			e.count = 1;
			ex.add(e);
		}
	}

	/**
	 * 加载配置
	 * @return boolean
	 */
	private boolean LoadResource() {

		// Reads the tuning values from Resource/cardhome/cardConfig.ini under the work path; each
		// missing key falls back to its default, for example 40 slots at most and 20 opened at
		// first.
		String workpath = m_Kernel.GetWorkPath();
		String cardConfigPath = workpath + "/Resource/cardhome/cardConfig.ini";

		Ini cardConfigIni = new Ini(cardConfigPath);
		if (!cardConfigIni.LoadIniFile()) {
			m_Kernel.Trace("com.d2.serv.game.CardHomeModule.CardBoxSystem.LoadResource:" + cardConfigPath
					+ " load err!!");
			return false;
		}
		// Integer.valueOf throws NumberFormatException when a value in the file is not a number.
		CardHomeConfig.MAX_CAPACITY = Integer.valueOf(cardConfigIni.GetKeyValue("CardConfig", "maxCapacity",
				"40"));
		CardHomeConfig.INIT_CAPACITY = Integer.valueOf(cardConfigIni.GetKeyValue("CardConfig", "initCapacity",
				"20"));
		CardHomeConfig.ACT_SINGLE_GOLD = Integer.valueOf(cardConfigIni.GetKeyValue("CardConfig", "actSingleGold",
				"30"));
		CardHomeConfig.ACT_ALL_GOLD = Integer.valueOf(cardConfigIni.GetKeyValue("CardConfig", "actAllGold",
				"600"));
		CardHomeConfig.REFRESH_TIME = Integer.valueOf(cardConfigIni.GetKeyValue("CardConfig", "refreshTime",
				"300"));
		CardHomeConfig.REFRESH_GOLD = Integer.valueOf(cardConfigIni.GetKeyValue("CardConfig", "refreshGold",
				"10"));
		CardHomeConfig.RESET_PRIZE_GOLD = Integer.valueOf(cardConfigIni.GetKeyValue("CardConfig", "resetPrizeGold",
				"1"));
		CardHomeConfig.COMPOSE_NEED_STONE = Integer.valueOf(cardConfigIni.GetKeyValue("CardConfig",
				"composeNeedStone", "800"));
		return true;
	}

}
