/*
 * Keeps, for each player, a table listing the players who removed them as a friend, inside the
 * domain's "friend" field. InitServer must run first: it binds the domain, creates the field if
 * absent and sets the field index, table suffix and key column that the other methods rely on.
 * DomainMessage then appends a name (232), creating the target's table on first use, or empties a
 * player's table (233).
 */
package com.d2.serv.pubdata.Home.SubBlock;

import com.d2.serv.game.Kernel.Tools.VarList;
import com.d2.serv.pubdata.Domain.IDomain;

public class FriendBlock extends BlockBase{

	public FriendBlock(){		
	}
	public void InitServer(IDomain domain)
	{
		m_Domain = domain;
		String F_Friend = "friend";
		// The field is created only when the lookup misses; if creation fails, this method returns
		// before assigning the field index, suffix or key column.
		if( m_Domain.FindField(F_Friend) == -1)
			if( !m_Domain.CreateField(F_Friend) )
				return;
		
		m_FieldIndex = m_Domain.FindField( F_Friend);
		m_TableSuffix = "delFriends";
		m_PrimaryKeyIndex = 0;
	}

    public void AddDependBlock() {}
	
	public void DomainMessage(IDomain domain, int msgid, String p_name, VarList var)
	{
		switch( msgid )
		{
		case 232:{	// record that playername deleted friendname
			String playername = var.StringValue(0);
			String friendname = var.StringValue(1);
			// On first use no table exists yet, so one is created and then looked up again to
			// obtain its index.
			int index = this.GetTableIndex(friendname);
			if( -1 == index )
			{
				if( !CreateRecord(friendname)) return;
				index = this.GetTableIndex(friendname);
			}

			// Searching column 0 for the remover keeps each name at most once, so a repeated 232
			// for the same pair changes nothing.
			int row = m_Domain.FindRecordString(m_FieldIndex, index, 0, playername);
			if( -1 != row ) return;
			
			VarList fields = new VarList();
			fields.AddString(playername);
			m_Domain.AddRecordRows(m_FieldIndex, index, -1, fields);
			}break;
		case 233:{	// clear the deleted-by list of playername
			String playername = var.StringValue(0);
			int index = this.GetTableIndex(playername);
			// A player who was never removed by anyone has no table, so there is nothing to clear.
			if( -1 == index ) return;
			m_Domain.ClearRecord(m_FieldIndex, index);
			}break;			
		}
	}
	
	private final boolean CreateRecord(String name) {
		// For friend "bob" the table is named "bobdelFriends".
		String tableName = name + m_TableSuffix;

		// Type code 3 is the same string code that MixInfoServer maps to SetString.
		int[] cols = { 3 };	// single string column
		return m_Domain.CreateRecord(m_FieldIndex, tableName, 99999, true, true, cols);
	}
}
