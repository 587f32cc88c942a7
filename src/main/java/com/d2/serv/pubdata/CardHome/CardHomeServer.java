/*
 * Runs a shared card-trading area where each named role owns a swap box of up to 3 cards and a log
 * of up to 24 entries, stored as records in the domain's "card" and "cardlog" fields. InitServer
 * must run first: it creates any missing fields and records, loads the card type and card .ini
 * files into CardHomeCache, and rebuilds the name-to-record-index map in m_RoleData from the role
 * list record. Later, DomainMessage routes each numbered message to a handler. Handlers validate
 * the VarList, read or change records through m_Domain using the cached indices, and push updated
 * views back to players by name.
 */
package com.d2.serv.pubdata.CardHome;

import com.d2.serv.ServerPublic.PlatObject;
import com.d2.serv.game.CardHomeModule.CardHomeDefine.Card;
import com.d2.serv.game.CardHomeModule.CardHomeDefine.CardHomeConfig;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.Tools.Ini;
import com.d2.serv.game.Kernel.Tools.VarList;
import com.d2.serv.game.Public.MsgBoxDefine;
import com.d2.serv.pubdata.CardHome.CardHomeDefine.CardHomeCache;
import com.d2.serv.pubdata.CardHome.CardHomeDefine.CardLogHandle;
import com.d2.serv.pubdata.Domain.IDomain;
import com.d2.serv.pubdata.Domain.IDomainServer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardHomeServer implements IDomainServer{

	/**
	 * Set once in InitServer and then used by every handler, so no handler may run before
	 * InitServer.
	 */
	private static IDomain m_Domain;
	/**
	 * Index of the "card" field, which holds the role list, the composite counts and every role's
	 * swap box record.
	 */
	private static int m_CardHomeFieldIndex = 0;	
	/**
	 * Index of the "cardlog" field, which holds each role's log record.
	 */
	private static int m_CardHomeFieldLogIndex = 0;
	private static int m_RoleRecIndex = 0;
	private static int m_CardCompositeRecIndex = 0;
	private static final String FIELD_NAME = "card";
	private static final String FIELD_LOG_NAME = "cardlog";
	private static final String ROLE_REC_NAME = "RoleInfo";
	private static final String CARD_COMPOSITE_REC_NAME = "CardCompositeRec";
	private static final String SWAP_RECORD_SUFFIX = "_SwapCard";
	private static final String CARD_LOG_SUFFIX = "_Log";
	private static final int CARD_TIME_SPACE = 120;
	private static final int SAVE_LOG_MAX_COUNT = 24;
	private static final int SWAP_MAX_COUNT = 3;
	/**
	 * Maps a role name to the indices of its swap box and log records. An entry is added once a
	 * role's records exist, so any lookup for a name that is not here returns -1.
	 */
	private static Map<String, RoleData> m_RoleData = new HashMap<String, RoleData>();
	/**
	 * Column types of a swap box record, using the codes listed in onQueryRecord: column 0 is the
	 * card config string and column 1 is the time the card was last placed by a swap.
	 */
	private static int[] m_SwapCard = new int[2];
	/**
	 * Column types of a log record: column 0 is the game-world time and column 1 is the rendered
	 * log text.
	 */
	private static int[] m_SwapCardLog = new int[2];
	/**
	 * A value of -1 in either index means the role has no such record, and getSwapRecIndex and
	 * getLogRecIndex report that case as -1.
	 */
	private static class RoleData {
		int SwapBoxIndex;
		int CardLogIndex;
		
		RoleData() {
			SwapBoxIndex = -1;
			CardLogIndex = -1;
		}
	}
	
	@Override
	public void InitServer( IDomain domain ) {
		
		m_Domain = domain;
		
		// FindField is called again after CreateField because the new field's index is not
		// returned by the create call.
		if ( m_Domain.FindField( FIELD_NAME ) == -1 ) {
			m_Domain.CreateField( FIELD_NAME );
		}		
		m_CardHomeFieldIndex = domain.FindField( FIELD_NAME );	
		
		if ( m_Domain.FindField( FIELD_LOG_NAME ) == -1 ) {
			m_Domain.CreateField( FIELD_LOG_NAME );
		}		
		m_CardHomeFieldLogIndex = m_Domain.FindField( FIELD_LOG_NAME );	
		
		
		// The role list has a single string column holding role names. Its rows are read back by
		// initRoleData on start-up.
		m_RoleRecIndex = m_Domain.FindRecIndex( m_CardHomeFieldIndex, ROLE_REC_NAME );
		
		if ( -1 == m_RoleRecIndex ) {
			int[] roleRecordclos = {3};
			m_Domain.CreateRecord(m_CardHomeFieldIndex, ROLE_REC_NAME, 99999, true, false, roleRecordclos);
			m_RoleRecIndex = m_Domain.FindRecIndex( m_CardHomeFieldIndex, ROLE_REC_NAME );
		}
		
		// Each composite row is an int card type in column 0 and an int counter in column 1.
		// saveCompositeMsg increments the counter.
		m_CardCompositeRecIndex = m_Domain.FindRecIndex( m_CardHomeFieldIndex, CARD_COMPOSITE_REC_NAME );
		
		if ( -1 == m_CardCompositeRecIndex ) {
			int[] rClos = {1,1};
			m_Domain.CreateRecord(m_CardHomeFieldIndex, CARD_COMPOSITE_REC_NAME, 50, true, true, rClos);
			m_CardCompositeRecIndex = m_Domain.FindRecIndex( m_CardHomeFieldIndex, CARD_COMPOSITE_REC_NAME );
		}
		
		m_SwapCard[0] = 3;
		m_SwapCard[1] = 1;
		
		m_SwapCardLog[0] = 1;
		m_SwapCardLog[1] = 3;
		
		// If loading the resources fails, initRoleData is skipped. The role map then stays empty,
		// so swap box and log lookups return -1 until createSwapBox adds a role.
		if ( !LoadResource() ) {
			return;
		}
		
		initRoleData();
		
	}

	/**
	 * Rebuilds m_RoleData from the persisted role list and reapplies the row caps to swap box and
	 * log records that already exist. It then makes sure every loaded card type has a composite
	 * row, starting at count 0. Duplicate or empty names in the role list are skipped, so the
	 * first row for a name wins.
	 */
	private void initRoleData() {
		String name = "";
		String recName = "";
		int  recIndex = 0;
		for (int i = 0; i < m_Domain.GetRecordRows(m_CardHomeFieldIndex, m_RoleRecIndex); ++i) {
			name = m_Domain.QueryRecordString(m_CardHomeFieldIndex, m_RoleRecIndex, i, 0);
			if (name.length() > 0 && !m_RoleData.containsKey(name)) {
				RoleData rd = new RoleData();
				
				recName = name + SWAP_RECORD_SUFFIX;
				recIndex = m_Domain.FindRecIndex(m_CardHomeFieldIndex, recName);
				// A role can be listed without a swap record. In that case -1 is stored, and the
				// role is treated as having no box.
				if (recIndex != -1) {
					m_Domain.SetRecordMaxRows(m_CardHomeFieldIndex, recIndex, SWAP_MAX_COUNT);
				}
				rd.SwapBoxIndex = recIndex;
				
				recName = name + CARD_LOG_SUFFIX;
				recIndex = m_Domain.FindRecIndex(m_CardHomeFieldLogIndex, recName);
				if (recIndex != -1) {
					m_Domain.SetRecordMaxRows(m_CardHomeFieldLogIndex, recIndex, SAVE_LOG_MAX_COUNT);
				}
				rd.CardLogIndex = recIndex;
				
				m_RoleData.put(name, rd);
			}
		}
		
		List<Integer> cardTypeList = CardHomeCache.getCardTypeList();
		if (cardTypeList != null) {
			int row = 0;
			for (int type : cardTypeList) {
				// Adds a composite row with count 0 only for types that have none yet, so a
				// restart keeps the counts already stored.
				row = m_Domain.FindRecordInt(m_CardHomeFieldIndex, m_CardCompositeRecIndex, 0, type);
				if (row < 0) {
					VarList rows = new VarList();
					rows.AddInt(type);
					rows.AddInt(0);
					m_Domain.AddRecordRows(m_CardHomeFieldIndex, m_CardCompositeRecIndex, -1, rows);
				}
			}
		}
	}

	@Override
	public void DomainMessage(IDomain domain,  int type,  String from,  VarList msg ) {

		switch (type) {
			case 1:
				if (msg == null || msg.Size() != 1) return;

				String name = msg.StringValue(0);
				createSwapBox(name);
				break;
			case 2:
				putCardInSwapBox(msg);
				break;
			case 3:
				putCardInCardBox(msg);
				break;
			case 4:
				swapCard(msg);
				break;
			case 11:
				onDelCardInfo(msg);
				break;
			case 7:
				lookMySwapBox(msg);
				break;
			case 6:
				lookOtherSwapBox(msg);
				break;
			case 8:
				OnShowFriendsList(msg);
				break;
			case 9:
				saveCompositeMsg(msg);
				break;
			case 10:
				onShowLogList(msg);
				break;
			default:
				// GM record tools
				if (type >= 9996 && type <= 9999) {
					switch (type) {
					case 9998:
						onQueryRecord(msg);
						break;
					case 9997:
						onSetRecValue(msg);
						break;
					case 9996:
						onClearRecord(msg);
						break;
					default:
							break;
					}
				}
				break;
		}
	}

	/**
	 * Removes every trace of a role: its row in the role list, its swap box record, its log record
	 * and its map entry. Nothing happens if the name is not in m_RoleData.
	 */
	private void onDelCardInfo(VarList msg) {
		if (msg == null || msg.Size() != 1) return;

		String delName = msg.StringValue(0);
		if (delName.length() <= 0)
			return;

		if (m_RoleData.containsKey(delName)) {
			RoleData rd = m_RoleData.get(delName);
			int row = m_Domain.FindRecordString(m_CardHomeFieldIndex, m_RoleRecIndex, 0, delName);
			if (row >= 0) {
				m_Domain.RemoveRecordRows(m_CardHomeFieldIndex, m_RoleRecIndex, row);//remove role name from role rec.
			}

			if (rd.SwapBoxIndex >= 0)
				m_Domain.RemoveRecord(m_CardHomeFieldIndex, rd.SwapBoxIndex);//remove rec from card field.

			if (rd.CardLogIndex >= 0)
				m_Domain.RemoveRecord(m_CardHomeFieldLogIndex, rd.CardLogIndex);//remove rec from card log field.

			m_RoleData.remove(delName);
		}
	}

	/**
	 * Sends the named player that player's log as custom message 315. Each entry is a VarList of
	 * time and text flattened with varToString. Rows are sent in stored order, which is newest
	 * first. A role with no log gets an empty list.
	 */
	private void onShowLogList(VarList msg) {
		if (msg == null || msg.Size() != 1) return;

		String name = msg.StringValue(0);
		if (name.length() <= 0)
			return;
		
		VarList logList = new VarList();
		int logRecIndex = getLogRecIndex(name);				
		if (logRecIndex >= 0) {
			for (int i = 0; i < m_Domain.GetRecordRows(m_CardHomeFieldLogIndex, logRecIndex); i++) {
				VarList var = new VarList();
				int time = m_Domain.QueryRecordInt(m_CardHomeFieldLogIndex, logRecIndex, i, 0);
				String content = m_Domain.QueryRecordString(m_CardHomeFieldLogIndex, logRecIndex, i, 1);
				var.AddInt(time);
				var.AddString(content);
				logList.AddString(var.varToString());
			}
		}
		m_Domain.CustomByPlayerName(name, 315, logList);
	}

	/**
	 * Expects exactly 6 values: role name, card type, type name, common prize, common count and
	 * special prize. An unknown card type is ignored. Otherwise the type's counter goes up by 1,
	 * or a row with count 1 is added, and an exchange log entry is written for the role.
	 */
	private void saveCompositeMsg(VarList msg) {
		if (msg == null || msg.Size() != 6) return;

		String selfName = msg.StringValue(0);
		int cardType = msg.IntValue(1);
		String cardTypeName = msg.StringValue(2);
		String commonPrize = msg.StringValue(3);
		int commonCount = msg.IntValue(4);
		String specialPrize = msg.StringValue(5);

		if (!CardHomeCache.existCardType(cardType)) return;

		int row = m_Domain.FindRecordInt(m_CardHomeFieldIndex, m_CardCompositeRecIndex, 0, cardType);
		if (row < 0) {
			VarList rows = new VarList();
			rows.AddInt(cardType);
			rows.AddInt(1);
			m_Domain.AddRecordRows(m_CardHomeFieldIndex, m_CardCompositeRecIndex, -1, rows);
		} else {
			int count = m_Domain.QueryRecordInt(m_CardHomeFieldIndex, m_CardCompositeRecIndex, row, 1);
			m_Domain.SetRecordInt(m_CardHomeFieldIndex, m_CardCompositeRecIndex, row, 1, count + 1);
		}

		saveCardLog(1, selfName, "", cardTypeName, commonPrize, specialPrize, commonCount);
	}

	// logType 1: exchange log, 2: deal log; each log value is preceded by its type tag
	private void saveCardLog(int logType, String selfName, String targetName, String parm1, String parm2, String parm3, int parm4) {
		String strId = "";
		// Each branch renders a text through CardLogHandle.SetLogContent. An empty result writes
		// nothing. Entries are inserted at row 0, so the log is kept newest first. At 24 rows the
		// last, oldest row is removed before the insert. For example, with 24 entries, row 23 is
		// dropped and the new entry becomes row 0, so the count stays at 24.
		VarList parm = null;
		String content = "";
		int now = m_Domain.GetGameWorldNow();

		switch (logType) {
		case 1:
			// A non-empty special prize selects the Exchange04 template with four values.
			// Otherwise the Exchange01 template is used with three.
			if (parm3.length() > 0) { //第三个参数有值时 特殊奖励
				strId = "lg_Card_Log_Exchange04";
				parm = new VarList();
				parm.AddInt(2);
				parm.AddString(parm1);
				parm.AddInt(2);
				parm.AddString(parm2);
				parm.AddInt(1);
				parm.AddInt(parm4);
				parm.AddInt(2);
				parm.AddString(parm3);
			} else { //第三个参数没值时 普通奖励
				strId = "lg_Card_Log_Exchange01";
				parm = new VarList();
				parm.AddInt(2);
				parm.AddString(parm1);
				parm.AddInt(2);
				parm.AddString(parm2);
				parm.AddInt(1);
				parm.AddInt(parm4);
			}

			content = CardLogHandle.SetLogContent(strId, parm);

			if (content.length() > 0) {
				int logRecIndex = getLogRecIndex(selfName);
				if (logRecIndex >= 0) {
					int rows = m_Domain.GetRecordRows(m_CardHomeFieldLogIndex, logRecIndex);
					if (rows >= SAVE_LOG_MAX_COUNT) {
						m_Domain.RemoveRecordRows(m_CardHomeFieldLogIndex, logRecIndex, rows - 1);
					}
					VarList row = new VarList();
					row.AddInt(now);
					row.AddString(content);
					m_Domain.AddRecordRows(m_CardHomeFieldLogIndex, logRecIndex, 0, row);
				}
			}

			break;
		case 2:
			// In a deal, parm1 and parm2 arrive as card config keys and are replaced by display
			// names from the cache before formatting. The same names are then used in both logs.
			parm1 = CardHomeCache.getCard(parm1).getCardName();
			parm2 = CardHomeCache.getCard(parm2).getCardName();

			strId = "lg_Card_Log_Deal01";
			parm = new VarList();
			parm.AddInt(2);
			parm.AddString(parm1);
			parm.AddInt(1);
			parm.AddString(targetName);
			parm.AddInt(2);
			parm.AddString(parm2);

			content = CardLogHandle.SetLogContent(strId, parm);

			if (content.length() > 0) {
				int selfLogRecIndex = getLogRecIndex(selfName);
				if (selfLogRecIndex >= 0) {
					int rows = m_Domain.GetRecordRows(m_CardHomeFieldLogIndex, selfLogRecIndex);
					if (rows >= SAVE_LOG_MAX_COUNT) {
						m_Domain.RemoveRecordRows(m_CardHomeFieldLogIndex, selfLogRecIndex, rows - 1);
					}

					VarList row = new VarList();
					row.AddInt(now);
					row.AddString(content);
					m_Domain.AddRecordRows(m_CardHomeFieldLogIndex, selfLogRecIndex, 0, row);
				}
			}

			// The counterpart gets a mirrored entry naming the initiator. It is trimmed to 24 rows
			// in the same way, and it is skipped if the counterpart has no log record.
			strId = "lg_Card_Log_Deal02";
			parm = new VarList();
			parm.AddInt(1);
			parm.AddString(selfName);
			parm.AddInt(2);
			parm.AddString(parm1);
			parm.AddInt(2);
			parm.AddString(parm2);

			content = CardLogHandle.SetLogContent(strId, parm);

			if (content.length() > 0) {
				int otherLogRecIndex = getLogRecIndex(targetName);
				if (otherLogRecIndex >= 0) {
					int rows = m_Domain.GetRecordRows(m_CardHomeFieldLogIndex, otherLogRecIndex);
					if (rows >= SAVE_LOG_MAX_COUNT) {
						m_Domain.RemoveRecordRows(m_CardHomeFieldLogIndex, otherLogRecIndex, rows - 1);
					}

					VarList row = new VarList();
					row.AddInt(now);
					row.AddString(content);
					m_Domain.AddRecordRows(m_CardHomeFieldLogIndex, otherLogRecIndex, 0, row);
				}
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Expects the requester's name, a friend count and then that many friend names. For example,
	 * Size 5 allows a count of up to 3, and any larger count is rejected. The requester first
	 * receives their own box as message 308. They then receive message 310, which holds the count
	 * followed by one string per non-empty friend name: the name and then the quality of each card
	 * in that friend's box.
	 */
	private void OnShowFriendsList(VarList msg) {
		if (msg == null || msg.Size() < 2) return;

		String selfName = msg.StringValue(0);
		int count = msg.IntValue(1);
		if (selfName.length() <= 0 || count < 0 || count > msg.Size() - 2)
			return;

		VarList sendToClient = new VarList();
		// The count in the reply is the requested count even when some names are empty and left
		// out, so the client may get fewer entries than the count says.
		sendToClient.AddInt(count);

		String roleName = "";
		int recIndex, i, j;
		VarList cVars;
		Card card = null;
		for (i = 0; i < count; i++) {
			roleName = msg.StringValue(2 + i);
			if (roleName.length() > 0) {
				recIndex = getSwapRecIndex(roleName);
				cVars = new VarList();
				cVars.AddString(roleName);
				if (recIndex >= 0) {
					for (j = 0; j < m_Domain.GetRecordRows(m_CardHomeFieldIndex, recIndex); j++) {
						String config = m_Domain.QueryRecordString(m_CardHomeFieldIndex, recIndex, j, 0);

						card = CardHomeCache.getCard(config);
						// Configs with no entry in the card cache are left out, so a friend's
						// entry can list fewer qualities than the cards in the box.
						if (card != null) {
							cVars.AddInt(card.getQuality());
						}
					}
				}
				sendToClient.AddString(cVars.varToString());
			}
		}
		
		sendMySwapBoxMessageToClient(selfName);
		m_Domain.CustomByPlayerName(selfName, 310, sendToClient);
	}

	private void lookOtherSwapBox(VarList msg) {
		if (msg == null || msg.Size() != 2) return;

		String myName = msg.StringValue(0);
		String otherName = msg.StringValue(1);
		if (myName.length() <= 0 || otherName.length() <= 0)
			return;

		sendOtherSwapBoxMessageToClient(myName, otherName);
	}

	/**
	 * Opening your own box creates it on first use, so this is one path by which a role gets its
	 * swap and log records.
	 */
	private void lookMySwapBox(VarList msg) {
		if (msg == null || msg.Size() != 1) return;

		String name = msg.StringValue(0);
		if (name.length() <= 0)
			return;
		
		if (!m_RoleData.containsKey(name)) {
			createSwapBox(name);
		}
		sendMySwapBoxMessageToClient(name);
	}

	/**
	 * Expects 7 values: swap type, the other player's row and config, the other player's name,
	 * then the requester's row, config and name. Both players must already have swap boxes. After
	 * the attempt the requester's views are refreshed whether or not the swap happened.
	 */
	private void swapCard(VarList msg) {
		if (msg == null || msg.Size() != 7) return;

		int swapType = msg.IntValue(0);
		int otherIndex = msg.IntValue(1);
		String otherConfig = msg.StringValue(2);
		String otherName = msg.StringValue(3);
		int myIndex = msg.IntValue(4);
		String myConfig = msg.StringValue(5);
		String myName = msg.StringValue(6);
		if (myName.length() <= 0 || otherName.length() <= 0)
			return;
		
		int myRecIndex = getSwapRecIndex(myName);
		int otherRecIndex = getSwapRecIndex(otherName);
		if (myRecIndex < 0 || otherRecIndex < 0)
			return;

		// swapType 0: swap between both swap boxes, 1: my card from the card box
		if (CardHomeConfig.FROM_SWAP_BOX == swapType) {
			// Both slots are checked against the configs the client saw, and the other slot is
			// also checked for cooldown. Every message box goes to the requester.
			if (testIsCanSwap(myName, myRecIndex, myIndex, myConfig, true) && testIsCanSwap(myName, otherRecIndex, otherIndex, otherConfig, false)) {
				int now = m_Domain.GetGameWorldNow();

				// Exchanges the two configs and stamps both rows with the current time. This
				// starts the cooldown for both cards, so neither can be taken again for
				// CARD_TIME_SPACE.
				m_Domain.SetRecordString(m_CardHomeFieldIndex, myRecIndex, myIndex, 0, otherConfig);
				m_Domain.SetRecordString(m_CardHomeFieldIndex, otherRecIndex, otherIndex, 0, myConfig);

				m_Domain.SetRecordInt(m_CardHomeFieldIndex, myRecIndex, myIndex, 1, now);
				m_Domain.SetRecordInt(m_CardHomeFieldIndex, otherRecIndex, otherIndex, 1, now);

				m_Domain.CommandByPlayerName(myName, 322, null);

				saveCardLog(2, myName, otherName, myConfig, otherConfig, "", 0);
			}

			sendOtherSwapBoxMessageToClient(myName, otherName);
			sendMySwapBoxMessageToClient(myName);
		} else if (CardHomeConfig.FROM_CARD_BOX == swapType) {
			// Here the requester's card comes from outside the swap box, so only the other
			// player's slot is checked. That slot receives myConfig, and the card taken from it is
			// returned to the requester in command 322 together with myIndex.
			if (testIsCanSwap(myName, otherRecIndex, otherIndex, otherConfig, false)) {
				int now = m_Domain.GetGameWorldNow();

				m_Domain.SetRecordString(m_CardHomeFieldIndex, otherRecIndex, otherIndex, 0, myConfig);					

				m_Domain.SetRecordInt(m_CardHomeFieldIndex, otherRecIndex, otherIndex, 1, now);

				VarList var = new VarList();
				var.AddInt(myIndex);
				var.AddString(otherConfig);
				m_Domain.CommandByPlayerName(myName, 322, var);

				saveCardLog(2, myName, otherName, myConfig, otherConfig, "", 0);
			}

			sendOtherSwapBoxMessageToClient(myName, otherName);
		}
	}

	/**
	 * Returns false and shows the player a message when the row is out of range or holds a config
	 * other than swapConfig, so changes made since the client's view was sent are rejected. The
	 * cooldown applies only when isSelf is false. Example: a card stamped at 1000 is refused at
	 * 1050 because the elapsed 50 lies between 0 and 120, and it is allowed at 1120.
	 */
	private boolean testIsCanSwap(String name, int recIndex, int row, String swapConfig, boolean isSelf) {
		if (row < 0 || m_Domain.GetRecordRows(m_CardHomeFieldIndex, recIndex) <= row) {
			if (isSelf) {
				m_Domain.ShowMsgBoxByPlayerName(name, MsgBoxDefine.MSGBOX_NORMAL, 1, "lg_Card_CardOld", null, null);
			} else {
				m_Domain.ShowMsgBoxByPlayerName(name, MsgBoxDefine.MSGBOX_NORMAL, 1, "lg_Card_MyCardFail", null, null);
			}
			return false;
		}

		String oldConfig = m_Domain.QueryRecordString(m_CardHomeFieldIndex, recIndex, row, 0);			
		if (!swapConfig.equals(oldConfig)) {
			if (isSelf) {
				m_Domain.ShowMsgBoxByPlayerName(name, MsgBoxDefine.MSGBOX_NORMAL, 1, "lg_Card_CardBug01", null, null);
			} else {
				m_Domain.ShowMsgBoxByPlayerName(name, MsgBoxDefine.MSGBOX_NORMAL, 1, "lg_Card_MyCardOld", null, null);
			}
			return false;
		}

		if (isSelf) {
			return true;
		}

		int time = m_Domain.QueryRecordInt(m_CardHomeFieldIndex, recIndex, row, 1);
		if (m_Domain.GetGameWorldNow() - time > 0 && m_Domain.GetGameWorldNow() - time < CARD_TIME_SPACE) {
			m_Domain.ShowMsgBoxByPlayerName(name, MsgBoxDefine.MSGBOX_NORMAL, 1, "lg_Card_ExCardClose", null, null);
			return false;
		}

		return true;
	}

	/**
	 * Expects a name, a swap box row and the config the client expects there. On success the row
	 * is removed, so any later rows move up by one. The box is re-sent and the card goes back to
	 * the owner through command 321. On failure only the refreshed box is sent.
	 */
	private void putCardInCardBox(VarList msg) {
		if (msg == null || msg.Size() != 3) return;

		String name = msg.StringValue(0);
		int swapIndex = msg.IntValue(1);
		String swapConfig = msg.StringValue(2);
		if (name.length() <= 0)
			return;
		if (!isCanPutCardInCardBox(name, swapIndex, swapConfig)) {
			sendMySwapBoxMessageToClient(name);
			return;
		}

		int recIndex = getSwapRecIndex(name);
		m_Domain.RemoveRecordRows(m_CardHomeFieldIndex, recIndex, swapIndex);
		sendMySwapBoxMessageToClient(name);

		VarList var = new VarList();
		var.AddString(swapConfig);
		m_Domain.CommandByPlayerName(name, 321, var);
	}

	private boolean isCanPutCardInCardBox(String name, int swapIndex, String swapConfig) {
		int recIndex = getSwapRecIndex(name);
		if (recIndex < 0) {
			m_Domain.ShowMsgBoxByPlayerName(name, MsgBoxDefine.MSGBOX_NORMAL, 1, "lg_Card_CardBug02", null, null);
			return false;
		}

		if (swapIndex < 0 || m_Domain.GetRecordRows(m_CardHomeFieldIndex, recIndex) <= swapIndex) {
			m_Domain.ShowMsgBoxByPlayerName(name, MsgBoxDefine.MSGBOX_NORMAL, 1, "lg_Card_CardOld", null, null);
			return false;
		}

		String oldConfig = m_Domain.QueryRecordString(m_CardHomeFieldIndex, recIndex, swapIndex, 0);
		if (!swapConfig.equals(oldConfig)) {
			m_Domain.ShowMsgBoxByPlayerName(name, MsgBoxDefine.MSGBOX_NORMAL, 1, "lg_Card_CardBug01", null, null);
			return false;
		}
		return true;
	}

	/**
	 * Appends the name to the role list, creates the swap box with a 3-row cap and the log with a
	 * 24-row cap, caches their indices and tells the player through command 324. A name that
	 * already exists or is empty is ignored, so calling it twice creates nothing new.
	 */
	private void createSwapBox(String name) {
		if (name.length() <= 0)
			return;
		
		if (!m_RoleData.containsKey(name)) {
			VarList var = new VarList();
			var.AddString(name);
			m_Domain.AddRecordRows(m_CardHomeFieldIndex, m_RoleRecIndex, -1, var);
			
			RoleData rd = new RoleData();
			String recName = name + SWAP_RECORD_SUFFIX;
			m_Domain.CreateRecord(m_CardHomeFieldIndex, recName, SWAP_MAX_COUNT, true, false, m_SwapCard);
			
			int recIndex = m_Domain.FindRecIndex(m_CardHomeFieldIndex, recName);
			m_Domain.SetRecordMaxRows(m_CardHomeFieldIndex, recIndex, SWAP_MAX_COUNT);
			rd.SwapBoxIndex = recIndex;
			
			recName = name + CARD_LOG_SUFFIX;
			m_Domain.CreateRecord(m_CardHomeFieldLogIndex, recName, SAVE_LOG_MAX_COUNT, true, false, m_SwapCardLog);
			recIndex = m_Domain.FindRecIndex(m_CardHomeFieldLogIndex, recName);
			m_Domain.SetRecordMaxRows(m_CardHomeFieldLogIndex, recIndex, SAVE_LOG_MAX_COUNT);
			rd.CardLogIndex = recIndex;
			
			m_RoleData.put(name, rd);			
			
			m_Domain.CommandByPlayerName(name, 324, null);
		}
	}

	/**
	 * Returns -1 for an unknown name or a name stored without a swap record. Callers treat any
	 * negative value as having no box.
	 */
	private int getSwapRecIndex(String name) {
		int recIndex = -1;
		if (!m_RoleData.containsKey(name)) {
			return recIndex;
		}

		recIndex = m_RoleData.get(name).SwapBoxIndex;

		return (recIndex >= 0) ? recIndex : -1;
	}

	private int getLogRecIndex(String name) {
		int recIndex = -1;
		if (!m_RoleData.containsKey(name)) {
			return recIndex;
		}
		recIndex = m_RoleData.get(name).CardLogIndex;

		return (recIndex >= 0) ? recIndex : -1;
	}

	/**
	 * Expects a name, the card's index on the owner's side and its config. The new row has time 0,
	 * so it is never on cooldown. The owner is told through command 320 to remove cardIndex only
	 * if AddRecordRows reports success.
	 */
	private void putCardInSwapBox(VarList msg) {
		if (msg == null || msg.Size() != 3) return;

		String name = msg.StringValue(0);
		int cardIndex = msg.IntValue(1);
		String config = msg.StringValue(2);
		if (name.length() <= 0)
			return;

		if (!isCanPutCardInSwapBox(name, config)) {
			sendMySwapBoxMessageToClient(name);
			return;
		}

		int recIndex = getSwapRecIndex(name);
		VarList var = new VarList();
		var.AddString(config);
		var.AddInt(0);
		if (m_Domain.AddRecordRows(m_CardHomeFieldIndex, recIndex, -1, var)) {
			sendMySwapBoxMessageToClient(name);

			var = new VarList();
			var.AddInt(cardIndex);
			m_Domain.CommandByPlayerName(name, 320, var);
		}
	}

	private boolean isCanPutCardInSwapBox(String name, String config) {
		int recIndex = getSwapRecIndex(name);
		if (recIndex < 0) {
			m_Domain.ShowMsgBoxByPlayerName(name, MsgBoxDefine.MSGBOX_NORMAL, 1, "lg_Card_ExBoxFail", null, null);
			return false;
		}

		// The box is full at 3 rows. For example, with 3 cards already in the box, a fourth is
		// refused with the full-box message.
		if (m_Domain.GetRecordRows(m_CardHomeFieldIndex, recIndex) >= SWAP_MAX_COUNT) {
			m_Domain.ShowMsgBoxByPlayerName(name, MsgBoxDefine.MSGBOX_NORMAL, 1, "lg_Card_ExBoxFull", null, null);
			return false;
		}
		return true;
	}

	/**
	 * Sends player name the contents of otherName's box as message 309. Each row carries the
	 * config and the cooldown time left, which is 120 minus elapsed when elapsed is between 0 and
	 * 120 and 0 otherwise. For example, a card swapped 30 units ago shows 90.
	 */
	private void sendOtherSwapBoxMessageToClient(String name, String otherName) {
		VarList sendToClient = new VarList();

		int now = m_Domain.GetGameWorldNow();

		int recIndex = getSwapRecIndex(otherName);
		if (recIndex >= 0) {
			for (int i = 0; i < m_Domain.GetRecordRows(m_CardHomeFieldIndex, recIndex); i++) {
				VarList var = new VarList();
				var.AddString(m_Domain.QueryRecordString(m_CardHomeFieldIndex, recIndex, i, 0));

				int elapsed = now - m_Domain.QueryRecordInt(m_CardHomeFieldIndex, recIndex, i, 1);
				if (elapsed <= CARD_TIME_SPACE && elapsed >= 0) {
					var.AddInt(CARD_TIME_SPACE - elapsed);
				} else {
					var.AddInt(0);
				}

				sendToClient.AddString(var.varToString());
			}
		}

		m_Domain.CustomByPlayerName(name, 309, sendToClient);
	}

	/**
	 * Sends the owner their own box as message 308. Each row carries the config and a fixed 0 for
	 * time left, because cooldown is only shown when viewing another player's box.
	 */
	private void sendMySwapBoxMessageToClient(String name) {
		VarList sendToClient = new VarList();
		int recIndex = getSwapRecIndex(name);
		
		if (recIndex >= 0) {
			for (int i = 0; i < m_Domain.GetRecordRows(m_CardHomeFieldIndex, recIndex); i++) {
				VarList var = new VarList();
				var.AddString(m_Domain.QueryRecordString(m_CardHomeFieldIndex, recIndex, i, 0));
				var.AddInt(0);

				sendToClient.AddString(var.varToString());
			}
		}
		
		m_Domain.CustomByPlayerName(name, 308, sendToClient);
	}

	/**
	 * Takes a requesting name, a field name and a record name, and prints each row to that player
	 * as "row | value | value | ". The header line is sent before the record lookup, so an unknown
	 * record produces only the header.
	 */
	private void onQueryRecord( VarList msg )
	{
		if (msg == null || msg.Size() != 3) return;

		String name = msg.StringValue(0);

		String field = msg.StringValue(1);
		String rec = msg.StringValue(2);

		int fieldIndex = m_Domain.FindField(field);
		if ( fieldIndex == -1 )	return;		

		// 列出rows列表
		m_Domain.SysInfoByPlayerName( name, 10, "-----rows list-----------", null );

		int recIndex = m_Domain.FindRecIndex( fieldIndex, rec);
		if ( recIndex == -1 ) return;

		int rows = m_Domain.GetRecordRows(fieldIndex, recIndex);

		if ( rows > 0 )
		{
			String rowinfo;
			VarList varList;
			int count ;
			for ( int i = 0; i < rows; i ++)
			{
				varList = m_Domain.QueryRecordRows(fieldIndex, recIndex, i);
				rowinfo = "";
				rowinfo += i;
				rowinfo += " |   ";

				for ( count =0; count < varList.Size(); count ++)
				{
					// value types: 1 int, 2 float, 3 string, 5 object
					switch ( varList.Type(count)) {
					case 1:
						rowinfo += varList.IntValue(count);
						rowinfo += " | ";
						break;
					case 2:
						rowinfo += varList.FloatValue(count);
						rowinfo += " | ";
						break;
					case 3:
						rowinfo += varList.StringValue(count);
						rowinfo += " | ";
						break;
					case 5:
						FIXEDNESSID objid = varList.ObjectValue(count);
						rowinfo += objid.m_Tier;
						rowinfo += ":";
						rowinfo += objid.m_Index;
						rowinfo += ":";
						rowinfo += objid.m_Serial;
						rowinfo += " | ";
					default:
						break;
					}

				}
				m_Domain.SysInfoByPlayerName( name, 10, rowinfo, null );

			}
		}

		m_Domain.SysInfoByPlayerName( name, 10, "-----rows end list----------------------------------", null );
	}

	/**
	 * Takes a field name, a record name, a row, a column and a value string. The value is parsed
	 * according to the column's type code, so "42" in an int column sets 42. A non-numeric value
	 * for an int or float column makes valueOf throw NumberFormatException. Object columns are not
	 * changed.
	 */
	private void onSetRecValue( VarList msg )
	{
		if (msg == null || msg.Size() != 5) return;

		String field = msg.StringValue(0);
		String rec = msg.StringValue(1);
		int row = msg.IntValue(2);
		int clo = msg.IntValue(3);
		String value = msg.StringValue(4);

		int fieldindex = m_Domain.FindField( field );
		if ( fieldindex == -1 )	return;	

		int recindex = m_Domain.FindRecIndex( fieldindex, rec);
		if ( recindex == -1 ) return;		

		int rows = m_Domain.GetRecordRows(fieldindex,recindex);
		if ( rows <= row )	return;

		int  clos  = m_Domain.GetRecordClos(fieldindex,recindex);
		if ( clos <= clo ) return;

		switch ( m_Domain.GetRecordCloType( fieldindex,recindex,clo)) {
		case 1:
			m_Domain.SetRecordInt(fieldindex,recindex,row,clo,Integer.valueOf(value));
			break;
		case 2:
			m_Domain.SetRecordFloat(fieldindex,recindex,row,clo,Float.valueOf(value));
			break;
		case 3:
			m_Domain.SetRecordString(fieldindex,recindex,row,clo,value);
			break;
		default:
			break;
		}
	}

	/**
	 * Clears all rows of the named record and reports the outcome to the named player, including
	 * which lookup failed.
	 */
	private void onClearRecord( VarList msg )
	{
		if (msg == null || msg.Size() != 3) return;

		String gmName = msg.StringValue(0);
		String fieldName = msg.StringValue(1);
		String recName = msg.StringValue(2);
		
		int fieldIndex = m_Domain.FindField(fieldName);
		if (fieldIndex == -1) {
			m_Domain.SysInfoByPlayerName(gmName, 10, "--!!!error: fieldIndex == -1", null);
			return;
		}
		int recIndex = m_Domain.FindRecIndex(fieldIndex, recName);
		if (recIndex == -1) {
			m_Domain.SysInfoByPlayerName(gmName, 10, "--!!!error: recIndex == -1", null);
			return;
		}
		
		m_Domain.ClearRecord(fieldIndex, recIndex);		
		m_Domain.SysInfoByPlayerName(gmName, 10, "|cardHome|"+fieldName+"|"+recName+"| clear success!!!", null);
	}

	/**
	 * Writes the custom id and the args, keyed by their position, to the domain trace as one text
	 * line.
	 */
	private void print(int custom, VarList args) {
		PlatObject po = new PlatObject();
		po.put("customid", custom);

		PlatObject propertyjs = new PlatObject();
		if (args != null) {
			for (int i = 0; i < args.Size(); i++) {
				propertyjs.put(i, args.GetValue(i));
			}
		}
		po.put("parm", propertyjs.toString());
		m_Domain.Trace("= test data = " + po.toString());
		po.clear();
		po = null;
	}

	/**
	 * Both files are read from Resource/cardhome under the work path. Any load or section failure
	 * returns false, and the types or cards added before that point stay in the cache.
	 */
	private boolean LoadResource() {
		String workpath	= m_Domain.GetWorkPath();

		String cardTypePath = workpath + "/Resource/cardhome/cardType.ini";
		Ini cardTypeIni = new Ini(cardTypePath);

		if (!cardTypeIni.LoadIniFile()) {
			m_Domain.Trace("com.d2.serv.pubdata.CardHome.CardHomeServer.LoadResource  : load cardType.ini err!");
			return false;
		}

		// Card type sections must be named "1" to N with no gaps. For example, with sections 1, 2
		// and 4, the lookup of "3" fails after types 1 and 2 were already added.
		for (int i = 1; i <= cardTypeIni.GetSectionCount(); i++) {
			int section = cardTypeIni.FindSection(String.valueOf(i));

			if (section == -1) {
				m_Domain.Trace("com.d2.serv.pubdata.CardHome.CardHomeServer.LoadResource :cardType.ini no fin section: " + i);
				return false;
			}

			CardHomeCache.addCardType(i);
		}

		String cardPath = workpath + "/Resource/cardhome/cardConstants.ini";
		Ini cardIni = new Ini(cardPath);
		if (!cardIni.LoadIniFile()) {
			m_Domain.Trace("com.d2.serv.pubdata.CardHome.CardHomeServer.LoadResource : load cardConstants.ini err!");
			return false;
		}

		Card card = null;
		for (int i = 0; i < cardIni.GetSectionCount(); i++) {
			card = new Card();

			// The section name becomes the card's config key, which swap box rows store and
			// getCard looks up. A non-numeric index, quality or type value makes Integer.valueOf
			// throw.
			String cardConfig = cardIni.GetSectionName(i);
			int index = Integer.valueOf(cardIni.GetKeyValue(i, "index", "0"));
			String name = cardIni.GetKeyValue(i, "name", "");
			int quality = Integer.valueOf(cardIni.GetKeyValue(i, "quality", "0"));
			int type = Integer.valueOf(cardIni.GetKeyValue(i, "type", "0"));

			card.setConfig(cardConfig);
			card.setCardName(name);
			card.setIndex(index);
			card.setQuality(quality);
			card.setType(type);

			CardHomeCache.addCard(card);
		}

		return true;
	}

}
