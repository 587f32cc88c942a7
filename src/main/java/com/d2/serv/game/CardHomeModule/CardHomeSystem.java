/*
 * Serves the card-home screens. On player load it syncs a per-category menu record with how many
 * distinct cards of each category sit in the player's card box. It turns client requests into
 * messages to the card-home domain server or into direct client replies. All handlers are static
 * and reach the kernel, this instance and the two looked-up modules through static fields, which
 * Initialize fills and ThreadInitialize relies on, so Initialize must run first. ThreadInitialize
 * registers the handlers and then loads five ini files into CardHomeCache, returning false if any
 * load fails; the menu, type, card, prize and tab data read at run time all come from that load.
 */
package com.d2.serv.game.CardHomeModule;

import com.d2.serv.game.CardHomeModule.CardHomeDefine.Card;
import com.d2.serv.game.CardHomeModule.CardHomeDefine.CardHomeCache;
import com.d2.serv.game.CardHomeModule.CardHomeDefine.CardType;
import com.d2.serv.game.CardHomeModule.CardHomeDefine.Menu;
import com.d2.serv.game.CardHomeModule.CardHomeDefine.PrizeItem;
import com.d2.serv.game.CardHomeModule.CardHomeDefine.RecordClosDefine;
import com.d2.serv.game.Interface.ICardBoxSystem;
import com.d2.serv.game.Interface.ICardHomeSystem;
import com.d2.serv.game.Interface.IContainerSystem;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.IKernel;
import com.d2.serv.game.Kernel.Tools.Ini;
import com.d2.serv.game.Kernel.Tools.VarList;
import com.d2.serv.game.Public.DomainDefine;
import com.d2.serv.game.Public.DomainRecordDefine;
import com.d2.serv.game.Public.MsgBoxDefine;
import com.d2.serv.game.Public.PropertyIndex;
import com.d2.serv.game.Public.RecordIndex;

import java.util.ArrayList;
import java.util.List;

public class CardHomeSystem implements ICardHomeSystem {
	/**
	 * Set once in Initialize and read by every static handler; null until then.
	 */
	private static IKernel m_Kernel;
	private static CardHomeSystem m_This;
	private static ICardBoxSystem m_CardBoxSystem;
	private static IContainerSystem m_ContainerSystem = null;
	
	public boolean Initialize(IKernel kernel) {
		m_Kernel = kernel;
		m_This = this;
		m_CardBoxSystem = (ICardBoxSystem)m_Kernel.FindModule("CardBoxSystem");
		m_ContainerSystem = (IContainerSystem)m_Kernel.FindModule("ContainerSystem");
		return true;
	}

	public boolean ThreadInitialize(IKernel kernel) {
		// Each handler is given as class plus method name, so these strings follow the static
		// method names below. Registration happens before LoadResource, so a failed load returns
		// false after the handlers are already added.
		m_Kernel.AddCallBack("Player", "OnLoadAfter", 3, this.getClass(), "OnPlayerLoadAfter");
		//添加事件返回
		m_Kernel.AddCommand("Player", 324, 3, this.getClass(), "OnCommandCreateSwapBoxReturn");
		
		// 客户端消息 : 查看别人交易盒
		m_Kernel.AddCustom(670, 3, this.getClass(), "OnCustomLookOtherSwapBox");
		// 客户端消息 : 查看自己交易盒
		m_Kernel.AddCustom(671, 3, this.getClass(), "OnCustomLookMySwapBox");
		//请求好友列表 
		m_Kernel.AddCustom(676, 3, this.getClass(), "OnCustomReqFriend");
		//客户端请求打开界面
		m_Kernel.AddCustom(672, 3, this.getClass(), "OnCustomShowCardHome");
		//客户端请求打开感交日志
		m_Kernel.AddCustom(673, 3, this.getClass(), "OnCustomShowCardHomeLog");

		if(!LoadResource()) {
			return false;
		}
		return true;
	}
	
	public boolean EnterCardHome(FIXEDNESSID self) {
		return false;
	}

	public boolean Destroy() {
		return true;
	}

	public static int OnPlayerLoadAfter(FIXEDNESSID self, FIXEDNESSID send, VarList args) {
		List<Menu> list = CardHomeCache.getMenuList();
		int type = 0;
		int row = 0;
		// Position of the current menu in the cached list, used as the insert row so new rows
		// follow menu order; e.g. the third menu with no row inserts at row 2.
		int j = 0;
		for(Menu m: list) {
			type = m.getType();
			row = m_Kernel.FindRecordInt(self, RecordIndex.CardMenu, RecordClosDefine.Record_Menu_Type, type);
			if(row < 0) {
				VarList var = new VarList();
				var.AddInt(type);
				var.AddInt(m_This.getCardCount(self, type));
				// A missing row is inserted at the menu's position; every row gets the real count.
				m_Kernel.AddRecordRows(self, RecordIndex.CardMenu, j, var);
				m_Kernel.GetPlayer("");
			}else {
				int count = m_This.getCardCount(self, type);
				m_Kernel.SetRecordInt(self, RecordIndex.CardMenu, row, RecordClosDefine.Record_Menu_Have_Count, count);
			}
			
			//兑换表为空重置
			int recIndex = m_This.getRecordIndex(type);
			// getRecordIndex returns -1 for types outside 1..11, so such menus never trigger a
			// prize reset.
			if(recIndex >= 0) {
				int rows = m_Kernel.GetRecordRows(self, recIndex);
				// Only an empty exchange record is reset; one that already has rows is left as is.
				if(rows <= 0) {
					m_CardBoxSystem.resetPrize(self, type);
				}
			}
			j = j + 1;
		}
		//上线后数据从Domain更新
		if(m_Kernel.QueryInt(self, PropertyIndex.InitCardHome) == 0) {
			VarList var = new VarList();
			var.AddString(m_Kernel.QueryString(self, PropertyIndex.Name));
			m_Kernel.SendToDomain(DomainDefine.SERVER_CARDHOME, 1, var);
		}
		return 1;
	}
	
	
	
	public void DelCardInfo(String name) {
		// An empty name sends nothing; a null name throws here.
		if(name.length() <= 0) {
			return;
		}
		VarList var = new VarList();
		var.AddString(name);
		m_Kernel.SendToDomain(DomainDefine.SERVER_CARDHOME, 11, var);
	}

	public static int OnCommandCreateSwapBoxReturn(FIXEDNESSID self, FIXEDNESSID send, VarList args) {
		// Only sets the flag that stops OnPlayerLoadAfter from asking the domain again; the args
		// are not read.
		m_Kernel.SetInt(self, PropertyIndex.InitCardHome, 1);
		return 1;
	}
	
	public static int OnCustomLookOtherSwapBox(FIXEDNESSID self, FIXEDNESSID send, VarList args) {
		// Expects exactly one argument, the other player's name; anything else is dropped with 0.
		if(args == null || args.Size() != 1 ) {
			return 0;
		}
		String otherName = args.StringValue(0);
		if(otherName.length() <= 0) {
			return 0;
		}
		//被查看感交盒
		VarList var = new VarList();
		// Message 6 carries the viewer's name first and the viewed name second.
		var.AddString(m_Kernel.QueryString(self, PropertyIndex.Name));
		var.AddString(otherName);
		m_Kernel.SendToDomain(DomainDefine.SERVER_CARDHOME, 6, var);
		return 1;
	}
	
	public static int OnCustomLookMySwapBox(FIXEDNESSID self, FIXEDNESSID send, VarList args) {
		//查看自己感交盒
		VarList var = new VarList();
		var.AddString(m_Kernel.QueryString(self, PropertyIndex.Name));
		m_Kernel.SendToDomain(DomainDefine.SERVER_CARDHOME, 7, var);
		return 1;
	}
	
	public static int OnCustomReqFriend(FIXEDNESSID self, FIXEDNESSID send, VarList args) {
		//查询好友列表
		m_This.QuerySelfFriendList(self);
		return 1;
	}
	
	public static int OnCustomShowCardHome(FIXEDNESSID self, FIXEDNESSID send, VarList args) {
		if(args == null || args.Size() != 1) {
			return 0;
		}
		int index = args.IntValue(0);
		// Tabs are numbered from 1, so valid indexes are 1..getTabsSize(); e.g. with 3 tabs, 0 or
		// 4 shows the error box.
		if(index <= 0 || index > CardHomeCache.getTabsSize()) {
			m_Kernel.ShowMsgBox(self, MsgBoxDefine.MSGBOX_NORMAL, 1, "lg_Card_CardBug02", null, null);
			return 0;
		}
		
		List<Integer> qualityList = CardHomeCache.getQualityList(index);
		// A tab that was skipped during loading, or that has no qualities, gets no reply.
		if(qualityList == null || qualityList.isEmpty()) {
			return 0;
		}
		
		// Reply 313 holds one header string, made of the tab index followed by its qualities, then
		// one string per quality.
		VarList sendToClient = new VarList();
		VarList var = new VarList();
		var.AddInt(index);
		for(int quality: qualityList) {
			var.AddInt(quality);
		}
		sendToClient.AddString(var.varToString());
		List<Integer> cardTypeList = null;
		int compositeCount = 0;
		for(int quality: qualityList) {
			var = new VarList();
			cardTypeList = CardHomeCache.getCardTypeList(quality);
			// Each card type adds four ints: type, open flag, server-wide total, own count.
			for(int type: cardTypeList) {
				compositeCount = m_Kernel.QueryInt(self, m_This.getPropertyIndex(type));
				var.AddInt(type);
				// Open when the own count reaches the threshold: with effortCount 5, a count of 5
				// gives 1 and a count of 4 gives 0.
				var.AddInt(compositeCount >= CardHomeCache.getEffortCount(type) ? 1: 0);//是否开放兑换
				var.AddInt(m_This.getTotalCountFromDomain(type));//全服感交数
				var.AddInt(compositeCount);//自己感交数
			}
			sendToClient.AddString(var.varToString());
		}
		m_Kernel.Custom(self, 313, sendToClient);
		return 1;
	}

	public static int OnCustomShowCardHomeLog(FIXEDNESSID self, FIXEDNESSID send, VarList args) {
		//请求感交记录
		VarList var = new VarList();
		var.AddString(m_Kernel.QueryString(self, PropertyIndex.Name));
		m_Kernel.SendToDomain(DomainDefine.SERVER_CARDHOME, 10, var);
		return 1;
	}
	
	/**
	 * Maps card types 1..11 to their per-type count property; any other type gives -1.
	 */
	public int getPropertyIndex(int type) {
		switch (type) {
			case 1:
				return PropertyIndex.CardExchange01;
			case 2:
				return PropertyIndex.CardExchange02;
			case 3:
				return PropertyIndex.CardExchange03;
			case 4:
				return PropertyIndex.CardExchange04;
			case 5:
				return PropertyIndex.CardExchange05;
			case 6:
				return PropertyIndex.CardExchange06;
			case 7:
				return PropertyIndex.CardExchange07;
			case 8:
				return PropertyIndex.CardExchange08;
			case 9:
				return PropertyIndex.CardExchange09;
			case 10:
				return PropertyIndex.CardExchange10;
			case 11:
				return PropertyIndex.CardExchange11;
			default:
				break;
		}
		return -1;
	}
	
	/**
	 * Same 1..11 mapping, this time to the per-type exchange record; -1 otherwise, which
	 * OnPlayerLoadAfter uses to skip the reset.
	 */
	public int getRecordIndex(int type) {
		switch (type) {
			case 1:
				return RecordIndex.CardExchange01;
			case 2:
				return RecordIndex.CardExchange02;
			case 3:
				return RecordIndex.CardExchange03;
			case 4:
				return RecordIndex.CardExchange04;
			case 5:
				return RecordIndex.CardExchange05;
			case 6:
				return RecordIndex.CardExchange06;
			case 7:
				return RecordIndex.CardExchange07;
			case 8:
				return RecordIndex.CardExchange08;
			case 9:
				return RecordIndex.CardExchange09;
			case 10:
				return RecordIndex.CardExchange10;
			case 11:
				return RecordIndex.CardExchange11;
			default:
				break;
		}
		return -1;
	}
	
	private int getTotalCountFromDomain(int type) {
		// Looks up the domain composite record row whose type column equals type.
		int row = m_Kernel.FindDomainRecordInt(DomainDefine.SERVER_CARDHOME, DomainDefine.CARDHOME_FIELD_CARD,
				DomainRecordDefine.CARDHOME_COMPOSITE_REC, RecordClosDefine.CardHome_Composite_Type, type);
		if(row >= 0) {
			return m_Kernel.QueryDomainRecordInt(DomainDefine.SERVER_CARDHOME, DomainDefine.CARDHOME_FIELD_CARD, 
					DomainRecordDefine.CARDHOME_COMPOSITE_REC, row, RecordClosDefine.CardHome_Composite_Count);
		}
		// No row for the type counts as 0.
		return 0;
	}
	
	private void QuerySelfFriendList(FIXEDNESSID self) {
		int rows = m_Kernel.GetRecordRows(self, RecordIndex.FriendRecord);
		VarList dVars = new VarList();
		dVars.AddString(m_Kernel.QueryString(self, PropertyIndex.Name));
		// Placeholder for the friend count; it is overwritten at index 1 once the flagged friends
		// are counted.
		dVars.AddInt(rows);
		int isHomeReg = 0;
		int homeFriendCount = 0;
		for(int i = 0; i < rows; i++) {
			// Column 7 flags a friend for the card home, and column 0 holds the friend's name.
			isHomeReg = m_Kernel.QueryRecordInt(self, RecordIndex.FriendRecord, i, 7);
			if(1 == isHomeReg) {
				dVars.AddString(m_Kernel.QueryRecordString(self, RecordIndex.FriendRecord, i, 0));
				homeFriendCount++;
			}
		}
		
		// With no flagged friend, the client gets reply 310 with a 0 and the domain is not
		// contacted.
		if(homeFriendCount <= 0) {
			VarList var = new VarList();
			var.AddInt(0);
			//310 客户端消息：服务器返回好友列表
			m_Kernel.Custom(self, 310, var);
			return;
		}
		
		// E.g. with 5 friends of whom 2 are flagged, message 8 becomes the name, 2, then the two
		// names.
		dVars.SetInt(1, homeFriendCount);
		m_Kernel.SendToDomain(DomainDefine.SERVER_CARDHOME, 8, dVars);
		return;
		
	}
	
	/**
	 * 统计该分类下卡牌盒中已拥有的卡牌种数
	 */
	private int getCardCount(FIXEDNESSID self, int type) {
		// Without a card box, every category counts 0.
		FIXEDNESSID cardBox = m_ContainerSystem.GetBox(self, "CardBox");
		if(!m_Kernel.Exists(cardBox)) {
			return 0;
		}
		CardType cardType =  CardHomeCache.getCardType(type);
		int count = 0;
		// Counts distinct cards held, not copies: two copies of one card and none of another count
		// 1.
		for(Card c: cardType.getCardList()) {
			if(m_ContainerSystem.GetItemCount(cardBox, c.getConfig()) > 0) {
				count++;
			}
		}
		return count;
	}
	
	@SuppressWarnings("unused")
	private void print(int custom, VarList args) {
	}
	
	private boolean LoadResource() {
		String workpath = m_Kernel.GetWorkPath();
		//加载选项卡资源
		String cardMenupath = workpath + "/Resource/cardhome/cardMenu.ini";
		Ini cardMenuIni = new Ini(cardMenupath);
		if (!cardMenuIni.LoadIniFile()) {
			m_Kernel.Trace("com.d2.serv.game.CardHomeModule.CardBoxSystem.LoadResource : load cardMenu.ini err!");
			return false;
		}
		Menu menu = null;
		int type = 0;
		int quality = 0;
		int maxCount = 0;
		String config = "";
		// Sections must be named 1..N in order; a missing number aborts the whole load with false.
		for(int i = 1; i <= cardMenuIni.GetSectionCount(); i++) {
			menu = new Menu();
			int section = cardMenuIni.FindSection(String.valueOf(i));
			if (section == -1) {
				m_Kernel.Trace("com.d2.serv.game.CardHomeModule.CardBoxSystem.LoadResource : cardMenu.ini no fin section: " + i);
				return false;
			}
			
			// Missing keys fall back to the default text; a value that is not an integer makes
			// Integer.valueOf throw NumberFormatException.
			type = Integer.valueOf(cardMenuIni.GetKeyValue(section, "cardType", "0"));
			quality = Integer.valueOf(cardMenuIni.GetKeyValue(section, "quality", "0"));
			maxCount = Integer.valueOf(cardMenuIni.GetKeyValue(section, "maxCount", "0"));
			config = cardMenuIni.GetKeyValue(section, "config", "");
			menu.setType(type);
			menu.setQuality(quality);
			menu.setMaxCount(maxCount);
			menu.setConfig(config);
			CardHomeCache.addMenu(menu);
		}
		
		//加载卡牌分类资源
		String cardTypePath = workpath + "/Resource/cardhome/cardType.ini";
		Ini cardTypeIni = new Ini(cardTypePath);
		if (!cardTypeIni.LoadIniFile()) {
			m_Kernel.Trace("com.d2.serv.game.CardHomeModule.CardBoxSystem.LoadResource : load cardType.ini err!");
			return false;
		}
		CardType cardType = null;
		String name = "";
		int prizeCount = 0;
		int effortCount = 0;
		for(int i = 1; i <= cardTypeIni.GetSectionCount(); i++) {
			cardType = new CardType();
			int section = cardTypeIni.FindSection(String.valueOf(i));
			if (section == -1) {
				m_Kernel.Trace("com.d2.serv.game.CardHomeModule.CardBoxSystem.LoadResource : cardType.ini no fin section: " + i);
				return false;
			}
			name = cardTypeIni.GetKeyValue(section, "name", "");
			quality = Integer.valueOf(cardTypeIni.GetKeyValue(section, "quality", "0"));
			maxCount = Integer.valueOf(cardTypeIni.GetKeyValue(section, "maxCount", "0"));
			prizeCount = Integer.valueOf(cardTypeIni.GetKeyValue(section, "prizeCount", "0"));
			effortCount = Integer.valueOf(cardTypeIni.GetKeyValue(section, "effortCount", "0"));
			String specialPrize = cardTypeIni.GetKeyValue(section, "specialPrize", "");
			int specialCount = Integer.valueOf(cardTypeIni.GetKeyValue(section, "specialPrizeCount", "0"));
			// The card type number is the section number, not a key, so reordering sections
			// renumbers types. addQuality groups each type under its quality for getCardTypeList.
			cardType.setType(i);
			cardType.setName(name);
			cardType.setQuality(quality);
			cardType.setMaxCount(maxCount);
			cardType.setPrizeCount(prizeCount);
			cardType.setEffortCount(effortCount);
			cardType.setSpecialPrize(specialPrize);
			cardType.setSpecialCount(specialCount);
			CardHomeCache.addCardType(cardType);
			CardHomeCache.addQuality(quality, i);
		}
		
		//加载每个卡牌的信息
		String cardPath = workpath + "/Resource/cardhome/cardConstants.ini";
		Ini cardIni = new Ini(cardPath);
		if (!cardIni.LoadIniFile()) {
			m_Kernel.Trace("com.d2.serv.game.CardHomeModule.CardBoxSystem.LoadResource : load cardConstants.ini err!");
			return false;
		}
		Card card = null;
		String cardConfig = "";
		int index = 0;
		// Sections are read by position, and each section name becomes the card's config, the key
		// that getCardCount later passes to GetItemCount.
		for(int i = 0; i < cardIni.GetSectionCount(); i++) {
			card = new Card();
			cardConfig = cardIni.GetSectionName(i);
			index = Integer.valueOf(cardIni.GetKeyValue(i, "index", "0"));
			name = cardIni.GetKeyValue(i, "name", "");
			quality = Integer.valueOf(cardIni.GetKeyValue(i, "quality", "0"));
			type = Integer.valueOf(cardIni.GetKeyValue(i, "type", "0"));
			card.setConfig(cardConfig);
			card.setCardName(name);
			card.setIndex(index);
			card.setQuality(quality);
			card.setType(type);
			
			CardHomeCache.addCard(card);
		}

		//加载奖励物品资源
		String prizeItemPath = workpath + "/Resource/cardhome/prizeItem.ini";
		Ini prizeItemIni = new Ini(prizeItemPath);
		if (!prizeItemIni.LoadIniFile()) {
			m_Kernel.Trace("com.d2.serv.game.CardHomeModule.CardBoxSystem.LoadResource : load prizeItem.ini err!");
			return false;
		}
		PrizeItem prizeItem = null;
		String itemConfig = "";
		int pro = 0;
		int count = 0;
		for(int i = 0; i < prizeItemIni.GetSectionCount(); i++) {
			prizeItem = new PrizeItem();
			itemConfig = prizeItemIni.GetKeyValue(i, "config", "");
			pro = Integer.valueOf(prizeItemIni.GetKeyValue(i, "pro", "0"));
			type = Integer.valueOf(prizeItemIni.GetKeyValue(i, "type", "0"));
			// Unlike the other keys, count defaults to 1 when absent.
			count = Integer.valueOf(prizeItemIni.GetKeyValue(i, "count", "1"));
			prizeItem.setConfig(itemConfig);
			prizeItem.setPro(pro);
			prizeItem.setType(type);
			prizeItem.setCount(count);
			CardHomeCache.addPrizeItem(prizeItem);
		}
		
		
		//加载选项卡对应的品质列表
		String cardTabPath = workpath + "/Resource/cardhome/cardTab.ini";
		Ini cardTabIni = new Ini(cardTabPath);
		if (!cardTabIni.LoadIniFile()) {
			m_Kernel.Trace("com.d2.serv.game.CardHomeModule.CardBoxSystem.LoadResource : load cardTab.ini err!");
			return false;
		}
	
		int tab = 0;
		String[] qualitys = null;
		List<Integer> list = null;
		for(int i = 0; i < cardTabIni.GetSectionCount(); i++) {
			// Tab sections are named by their tab number, which must parse as an integer.
			tab = Integer.valueOf(cardTabIni.GetSectionName(i));
			qualitys = cardTabIni.GetKeyValue(i, "quality", "").split(",");
			// A tab may list one or two comma-separated qualities; a section with more is skipped,
			// which leaves that tab out of the cache.
			if(qualitys == null || qualitys.length <= 0 || qualitys.length > 2) {
				continue;
			}
			list = new ArrayList<Integer>();
			for(String e: qualitys) {
				// Each entry must be an integer; a blank quality value splits into one empty
				// entry, so it throws NumberFormatException here.
				list.add(Integer.valueOf(e));
			}
			CardHomeCache.addTabs(tab, list);
		}
		return true;
	}
}
