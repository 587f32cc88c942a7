/*
 * Keeps the card-home configuration in static tables shared by the whole process: card types by
 * id, cards by config string, menus, card types grouped by quality, tab lists, and the green and
 * blue card configs. Loaders fill the tables through the add methods. addCard and addPrizeItem
 * only link entries to a CardType that is already registered, so card types must be added first.
 * Getters return the live collections, so callers see and share later changes.
 */
package com.d2.serv.game.CardHomeModule.CardHomeDefine;

import com.d2.serv.game.Public.LogicTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardHomeCache {
	
	
	private static Map<Integer, CardType> m_CardTypes = new HashMap<Integer, CardType>();
	
	private static Map<String, Card> m_Cards = new HashMap<String, Card>();
	
	private static List<Menu> m_MenuList = new ArrayList<Menu>();
	
	/**
	 * Quality mapped to its card type ids; addQuality keeps each list ascending and free of
	 * duplicates.
	 */
	private static Map<Integer, List<Integer>> m_Qualitys = new HashMap<Integer, List<Integer>>();
	
	private static Map<Integer, List<Integer>> m_Tabs = new HashMap<Integer, List<Integer>>();
	
	private static List<String> m_GreenCards = new ArrayList<String>();
	
	private static List<String> m_BlueCards = new ArrayList<String>();
	
	private  CardHomeCache() {
		
	}
	public static CardType getCardType(int cardType){
		return m_CardTypes.get(cardType);
	}
	
	public static Card getCard(String config){
		return m_Cards.get(config);
	}
	
	public static Map<Integer, CardType> getCardTypeInfo(){
		return m_CardTypes;
	}
	
	public static List<Menu>  getMenuList(){
		return m_MenuList;
	}
	
	/**
	 * Looks up m_Tabs by tab index, not m_Qualitys; an unknown tab gives null.
	 */
	public static List<Integer>  getQualityList(int index){
		return m_Tabs.get(index);
	}
	
	public static int getTabsSize() {
		return m_Tabs.size();
	}
	
	public static List<Integer> getCardTypeList(int quality) {
		return m_Qualitys.get(quality);
	}
	
	public static void addMenu(Menu menu){
		// The duplicate check relies on Menu's equals.
		if(!m_MenuList.contains(menu)){
			m_MenuList.add(menu);
		}
	}
	
	public static void addCardType(CardType cardType) {
		if (!m_CardTypes.containsKey(cardType.getType())) {
			
		}
		m_CardTypes.put(cardType.getType(), cardType);
	}
	
	/**
	 * Inserts before the first larger id. For example, [2, 5, 9] plus 6 gives [2, 5, 6, 9], and an
	 * id larger than all of them is appended.
	 */
	public static void addQuality (int quality, int cardType) {
		if (!m_Qualitys.containsKey(quality)) {
			List<Integer>cardTypeList = new ArrayList<Integer>();
			cardTypeList.add(cardType);
			m_Qualitys.put(quality, cardTypeList);
		} else {
			List<Integer>cardTypeList = m_Qualitys.get(quality);
			if (cardTypeList.contains(cardType)) {
				return;
			}
			List<Integer>tmpList = new ArrayList<Integer>(cardTypeList);
			for (int i = 0; i < tmpList.size(); i ++) {
				if (cardType < tmpList.get(i)) {
					cardTypeList.add(i, cardType);
					return;
				}
			}
			if (!cardTypeList.contains(cardType)) {
				cardTypeList.add(cardType);
			}
		}
	}
	
	public static void addCard (Card card) {
		// The first card with a config keeps the map slot, but a later duplicate is still passed
		// to its CardType and the colour lists below.
		if (!m_Cards.containsKey(card.getConfig())) {
			m_Cards.put(card.getConfig(), card);
		}
		CardType cardType = m_CardTypes.get(card.getType());
		if (cardType != null) {
			cardType.addCard(card);
		}
		
		//向绿色和蓝色集合中添加数据
		if (card.getQuality() == CardHomeConfig.GREEN_QUALITY) {
			if (!m_GreenCards.contains(card.getConfig())) {
				m_GreenCards.add(card.getConfig());
			}
		} else if (card.getQuality() == CardHomeConfig.BLUE_QUALITY) {
			if (!m_BlueCards.contains(card.getConfig())) {
				m_BlueCards.add(card.getConfig());
			}
		}
		
		
	}
	
	public static void addPrizeItem(PrizeItem prizeItem) {
		CardType cardType = m_CardTypes.get(prizeItem.getType());
		if (cardType != null) {
			 cardType.addPrizeItem(prizeItem);
		}
	}
	
	public static void addTabs(int tab, List<Integer> list) {
		// The first list given for a tab wins, and it is stored by reference.
		if (!m_Tabs.containsKey(tab)) {
			m_Tabs.put(tab, list);
		}
	}
	
	//判断这个实例集合中是否有实体卡牌
	public static boolean isCardItem(String config) {
		return m_Cards.containsKey(config);
	}
	
	//获取成就最大值
	public static int getEffortCount(int type) {
		// Throws NullPointerException when the type was never registered.
		return m_CardTypes.get(type).getEffortCount();
	}
	
	//判断是否为绿色卡牌
	public static boolean isGreenCard (String config){
		return m_GreenCards.contains(config);
	}
	//随机获取蓝色卡牌
	public static String getRandomBlueCard() {
		if (m_BlueCards.isEmpty()) {
			return null;
		}
		
		// The bounds are the list's first and last indices; the empty check above keeps the upper
		// bound from going negative.
		int rand = LogicTool.RandInt(0, m_BlueCards.size() - 1);
		return m_BlueCards.get(rand);
	}
}
