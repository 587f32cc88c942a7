/*
 * Routes domain messages by id range to seven data handlers, all initialized with the same domain
 * in InitServer, which must run before DomainMessage. Ids 9996, 9997 and 9999 are generic admin
 * commands handled here directly. They address a field and a record or property by name, and
 * either write a value parsed according to the stored type or clear a record. OnClearRecord is the
 * only one that reports its outcome back to the sender.
 */
package com.d2.serv.pubdata.MixInfo;

import com.d2.serv.game.Kernel.Tools.VarList;
import com.d2.serv.pubdata.Domain.IDomain;
import com.d2.serv.pubdata.Domain.IDomainServer;

public class MixInfoServer implements IDomainServer {
	IDomain m_Domain;
	
	GiftData m_GiftData = new GiftData();
	NationData m_NationData = new NationData();
	VirtualShopData m_VirtualShopData = new VirtualShopData();
	GameWorldConfig m_GameWorldConfig = new GameWorldConfig();
	SaveItemInfo m_PullRocker = new SaveItemInfo();
	OpenBoxConfig m_OpenBoxConfig = new OpenBoxConfig();
	ReachInfo m_ReachInfo = new ReachInfo();
	
	public void InitServer(IDomain domain) {
		m_Domain = domain;
		m_GiftData.Init(domain);
		m_NationData.Init(domain);
		m_VirtualShopData.Init(domain);
		m_GameWorldConfig.Init(domain);
		m_PullRocker.Init(domain);
		m_OpenBoxConfig.Init(domain);
		m_ReachInfo.Init(domain);
	}

	public void DomainMessage(IDomain domain, int id, String from, VarList msg) {
		// Every range excludes both bounds, so ids such as 0, 10 to 50, 100, 101, 120 and 121
		// reach no handler.
		if( id > 50 && id < 100 )
		{
			m_GiftData.ProcessMessage(id, from, msg);
		}
		else if (id > 0 && id < 10) {
            m_VirtualShopData.ProcessMessage(id, from, msg);
        }else if( id > 101 && id < 120 )
		{
			m_NationData.ProcessMessage(id, from, msg);
		}
		else if (id > 121 && id < 130) {
            m_GameWorldConfig.ProcessMessage(id, from, msg);
        }
		else if (id > 150 && id < 160) {
            m_PullRocker.ProcessMessage(id, from, msg);
        }
		else if (id > 170 && id < 180) {
            m_OpenBoxConfig.ProcessMessage(id, from, msg);
        }
		else if (id > 190 && id < 200) {
            m_ReachInfo.ProcessMessage(id, from, msg);
        }
		else if( id>=9996 && id <=9999)
		{
			// 9998 falls into this range but takes the default branch and does nothing.
			switch( id )
			{
			case 9999:	// 设置某个表格的某个属性值，通用gm功能
				this.OnSetProp(msg);
				break;
			case 9997:  // 设置某个记录的某个值，通用gm功能
				this.OnSetRecValue(msg);
			break;
			case 9996:  // 清除某个记录，通用gm功能
				this.OnClearRecord(msg);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * The message carries field name, record name, row, column and the new value as text; an
	 * unknown field or record, or a row or column past the end, is silently ignored.
	 */
	void OnSetRecValue(VarList msg)
	{
		String field  = msg.StringValue(0);
		String rec = msg.StringValue(1);
		int row = msg.IntValue(2);
		int clo = msg.IntValue(3);
		String value = msg.StringValue(4);
		
		int fieldindex = m_Domain.FindField(field);
		if( fieldindex == -1 ) return;
		int recindex = m_Domain.FindRecIndex(fieldindex, rec);
		if( recindex == -1 ) return;
		
		int rows = m_Domain.GetRecordRows(fieldindex, recindex);
		// With 5 rows, rows 0 to 4 pass and row 5 returns.
		if( rows <= row )return;
		
		int clos = m_Domain.GetRecordClos(fieldindex, recindex);
		if( clos <= clo ) return;
		
		// The column type decides the parse: 1 is int, 2 is float, 3 is string, and any other code
		// writes nothing.
		switch( m_Domain.GetRecordCloType(fieldindex, recindex, clo))
		{
		case 1:
			// Integer.valueOf throws NumberFormatException for text like "abc", which propagates
			// out of DomainMessage.
			m_Domain.SetRecordInt(fieldindex, recindex, row, clo, Integer.valueOf(value));
			break;
		case 2:
			m_Domain.SetRecordFloat(fieldindex, recindex, row, clo, Float.valueOf(value));
			break;
		case 3:
			m_Domain.SetRecordString(fieldindex, recindex, row, clo, value);
			break;
		default:
			break;
		}
	}
	
	/**
	 * The message carries field name, property name and value text, using the same type codes as
	 * record columns.
	 */
	void OnSetProp(VarList msg)
	{
		String field = msg.StringValue(0);
		String prop=  msg.StringValue(1);
		String value = msg.StringValue(2);
		
		int fieldIndex = m_Domain.FindField(field);
		if( fieldIndex == -1 ) return;
		int propIndex = m_Domain.FindPropertyIndex(fieldIndex, prop);
		if( propIndex == -1 ) return;
		
		int type = m_Domain.GetPropertyType(fieldIndex, propIndex);
		if( type == 3 ) m_Domain.SetString(fieldIndex, propIndex, value);
		else if(type == 1 ) m_Domain.SetInt(fieldIndex, propIndex, Integer.valueOf(value));
		else if(type == 2 ) m_Domain.SetFloat(fieldIndex, propIndex, Float.valueOf(value));
	}
	
	void OnClearRecord(VarList msg)
	{
		// Entry 0 names the player who receives the error or success notice.
		String gmName = msg.StringValue(0);
		String fieldName = msg.StringValue(1);
		String recName = msg.StringValue(2);
		
		int fieldIndex = m_Domain.FindField(fieldName);
		if( fieldIndex == -1 )
		{
			m_Domain.SysInfoByPlayerName(gmName, 10, "--!!!error: fieldIndex == -1" ,null);
			return ;
		}
		
		int recIndex = m_Domain.FindRecIndex(fieldIndex, recName);
		if( recIndex == -1 )
		{
			m_Domain.SysInfoByPlayerName(gmName, 10, "--!!!error: recIndex == -1" ,null);
			return ;
		}
		
		m_Domain.ClearRecord(fieldIndex, recIndex);
		// Clearing record "r" of field "f" sends "|mixinfo|f|r| clear success!!!".
		m_Domain.SysInfoByPlayerName(gmName, 10, "|mixinfo|" + fieldName +"|"+ recName+"| clear success!!!" , null);
	}

}
