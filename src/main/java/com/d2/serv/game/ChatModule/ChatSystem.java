/*
 * Routes player chat messages from a client custom message to the right audience: private target,
 * nation channel, the whole world, team members, nearby players, the compete channel or the train
 * channel. Each send path first runs a per-channel gate on a timestamp property stored on the
 * player, where a future value means muted and a recent one means too frequent. It then builds the
 * same payload: rank, VIP flag, packed rich-list flags, chat type, name, text, and three icon
 * flags from AddICO. Minimum intervals come from Chat.ini, loaded into m_ChatMap during
 * ThreadInitialize. Nation channels are joined on load and left on logout.
 */
package com.d2.serv.game.ChatModule;

import com.d2.serv.game.Interface.IChatSystem;
import com.d2.serv.game.Interface.IPackSystem;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.IKernel;
import com.d2.serv.game.Kernel.Tools.Ini;
import com.d2.serv.game.Kernel.Tools.VarList;
import com.d2.serv.game.Public.DomainDefine;
import com.d2.serv.game.Public.DomainRecordDefine;
import com.d2.serv.game.Public.PropertyIndex;
import com.d2.serv.game.Public.RecordIndex;

import java.util.HashMap;
import java.util.Map;

//聊天系统
public class ChatSystem implements IChatSystem
{
	/**
	 * Shared by the static kernel callbacks, which reach instance methods only through m_This;
	 * Initialize must run before ThreadInitialize and any callback, or these stay null.
	 */
	static IKernel m_Kernel=null;
	static ChatSystem m_This=null;
	static IPackSystem m_PackSystem=null;
	/**
	 * Item config ids whose pack counts AddICO turns into the first two icon flags.
	 */
	static final String ItemConfigNew="i159065";
	static final String ItemConfigOrgan="i159066";
	//通道
	private class Chat
	{
		/**
		 * Minimum game-time gap between two sends on this channel, read from the TimeSpace key
		 * with default 2.
		 */
		int m_TimeSpace;
		/**
		 * Read from the VIPTimeSpace key with default 2.
		 */
		int m_VIPTimeSpace;
	}
	//索引 频道号
	Map<Integer, Chat> m_ChatMap=new HashMap<Integer, Chat>();
		
	public ChatSystem()
	{
	}
	
	public boolean Initialize(IKernel kernel)
	{
		m_Kernel=kernel;
		m_PackSystem=(IPackSystem)m_Kernel.FindModule("PackSystem");
		m_This=this;
		return true;
	}
		
	public boolean ThreadInitialize(IKernel kernel)
	{
		// Registers custom message 40 to OnCustomChat, plus player load and offline callbacks,
		// then loads the interval table that the send gates need.
		m_Kernel.AddCustom(40, 3,this.getClass(), "OnCustomChat");
		m_Kernel.AddCallBack("Player","OnLoadAfter",3,this.getClass(), "OnPlayerLoadAfter");
		m_Kernel.AddCallBack("Player","OnOffLine",3,this.getClass(),"OnPlayerOffLine");
		
		LoadResource();
		
		return true;
	}
	
	public boolean Destroy()
	{
		return false;
	}
	
	/**
	 * Maps nation 0..4 to channel 1..5 (nation n joins channel n+1), creating the channel before
	 * adding the player; any other nation joins no channel.
	 */
	public static int OnPlayerLoadAfter(FIXEDNESSID self,FIXEDNESSID send,VarList args)
	{
		int nation=m_Kernel.QueryInt(self,PropertyIndex.Nation);
		switch(nation)
		{
		case 0:
			m_Kernel.CreateChannel(1);//创建频道
			m_Kernel.AddChannelRole(1,self);//加入频道			
			break;
		case 1:
			m_Kernel.CreateChannel(2);//创建频道
			m_Kernel.AddChannelRole(2,self);//加入频道			
			break;
		case 2:
			m_Kernel.CreateChannel(3);//创建频道
			m_Kernel.AddChannelRole(3,self);//加入频道			
			break;
		case 3:
			m_Kernel.CreateChannel(4);//创建频道
			m_Kernel.AddChannelRole(4,self);//加入频道			
			break;
		case 4:
			m_Kernel.CreateChannel(5);//创建频道
			m_Kernel.AddChannelRole(5,self);//加入频道			
			break;
		}
		return 1;
	}
	
	//玩家下线时调用
	public static int OnPlayerOffLine(FIXEDNESSID self,FIXEDNESSID send,VarList args)
	{
		int nation=m_Kernel.QueryInt(self,PropertyIndex.Nation);
		switch(nation)
		{
		case 0:
			m_Kernel.RemoveChannelRole(1,self);//脱离频道
			break;
		case 1:
			m_Kernel.RemoveChannelRole(2,self);//脱离频道
			break;
		case 2:
			m_Kernel.RemoveChannelRole(3,self);//脱离频道
			break;
		case 3:
			m_Kernel.RemoveChannelRole(4,self);//脱离频道
			break;
		case 4:
			m_Kernel.RemoveChannelRole(5,self);//脱离频道
			break;
		}
		return 1;
	}
	
	/**
	 * Argument 0 is the chat type and 1 the text; only type 1 reads argument 2 as the target name,
	 * and an empty name drops the message silently.
	 */
	public static int OnCustomChat(FIXEDNESSID self,FIXEDNESSID send,VarList args)
	{
		int type=args.IntValue(0);
		String chatInfo=args.StringValue(1);
		if( type == 1 )
		{
			String name=args.StringValue(2);
			if(name.length() !=0 ){
				m_This.SendWhister(self, chatInfo, name);
			}
			
		}else
		{
			
			m_This.SendChat(self, type, chatInfo);
		}
		
		return 1;
	}
	
	//给自己管辖下玩家聊天	self 服务器管辖的一个玩家
	public boolean SendChat(FIXEDNESSID self, int type, String chatinfo)
	{
		switch (type)
		{
		case 1:		//私人聊天
			break;
		case 2:		//本国聊天
			return SendNation(self,chatinfo);
		case 3:		//全服聊天
			return SendWorld(self,chatinfo);
		case 4:		//组队聊天
			return SendTeam(self,chatinfo);
		case 5:		//附近聊天
			return SendScene(self,chatinfo);
		case 6:		//竞聘频道
			return SendCompete(self,chatinfo);
		case 10:	//训练聊天
			return SendTrain(self,chatinfo);
		case 102:	
			return SendSystem(self,chatinfo);
		case 103:
			return SendGM(self,chatinfo);
		}
		return false;
	}
	
	//广播消息给附近的人
	private boolean SendScene(FIXEDNESSID self,String chatinfo)
	{
		// The timestamp holds the last send time, or a future time set by KillChat while muted, so
		// oldTime > nowTime means muted.
		int oldTime=m_Kernel.QueryInt(self,PropertyIndex.SceneTimeSpace);
		int nowTime=m_Kernel.GetGameWorldNow();
	
		if(oldTime > nowTime)
		{
			m_Kernel.SysInfo(self,2,"FeedBack_Common_162",null);//该玩家处于被禁言状态
			return false;
		}
		// Needs a section "5" in Chat.ini. With TimeSpace 2 and a last send at 100, a send at 101
		// is refused and one at 102 passes.
		if(nowTime-oldTime<m_ChatMap.get(5).m_TimeSpace)
		{
			m_Kernel.SysInfo(self,2,"FeedBack_Common_075",null);//发送的太过于频繁,慢下来吧
			return false;
		}
		// Stored only after both checks pass, so refused attempts don't restart the interval.
		m_Kernel.SetInt(self,PropertyIndex.SceneTimeSpace,nowTime);
		
		String selfName=m_Kernel.QueryString(self,PropertyIndex.Name);
		//首先打包
		int isRich0=0;
		int isRich2=0;
		// FindDomainRecordString gives the row where the name appears in a top list, or a negative
		// value when it is absent; the steps below turn that into row+1, or 0 for absent.
		isRich0 =m_Kernel.FindDomainRecordString(DomainDefine.SERVER_TOP, 
				DomainDefine.TOP_FIELD_TOP, 
				DomainRecordDefine.TOP_RICH0, 
				0, selfName);
		isRich2 = m_Kernel.FindDomainRecordString(DomainDefine.SERVER_TOP, 
				DomainDefine.TOP_FIELD_TOP, 
				DomainRecordDefine.TOP_RICH2, 
				0, selfName);
		if(isRich0>=0)
			isRich0++;
		else
			isRich0=0;
		if(isRich2>=0)
			isRich2++;
		else
			isRich2=0;
		
		// Packs both ranks into one int as rich0 | rich2<<4; for example rows 0 and 1 give 1 |
		// (2<<4) = 33, and absence from both gives 0.
		isRich0 = isRich0 | (isRich2<<4); 
		
		VarList arg=new VarList();
		// Only players whose CompeteRank is at least 2 show their compete index; everyone else
		// sends -1 in this slot.
		if(m_Kernel.QueryInt(self, PropertyIndex.CompeteRank)>=2)
		{
			arg.AddInt(m_Kernel.QueryInt(self, PropertyIndex.CompeteIndex));		//排名
		}
		else
		{
			arg.AddInt(-1);
		}
		arg.AddInt(m_Kernel.QueryInt(self, PropertyIndex.IsVip));
		arg.AddInt(isRich0);
		// Chat type code placed after the rich flags; receivers see the same layout in every
		// sender, with only this code and the audience differing.
		arg.AddInt(5);							//聊天方式:频道
		arg.AddString(selfName);									//姓名
		arg.AddString(chatinfo);
		
		AddICO(self,arg);
		
		// CustomByKen delivers message 6 to players around self.
		m_Kernel.CustomByKen(self, 6, arg);
		return true;
	}
	
	/**
	 * Appends three 0/1 flags to the payload: holds the organ item, holds the new item, and holds
	 * an unexpired timed item.
	 */
	private void AddICO(FIXEDNESSID self,VarList arg)
	{
		int isOrgan=0;
		int isNew=0;
		int isFilm=0;
		isOrgan =m_PackSystem.GetPackItemCount(self, ItemConfigOrgan);
		isNew = m_PackSystem.GetPackItemCount(self, ItemConfigNew);
		// A count of -1 or 0 both give 0; any positive count gives 1.
		if(isOrgan==-1||isOrgan==0)
		{
			isOrgan=0;
		}
		else
			isOrgan=1;
		
		if(isNew==-1||isNew==0)
		{
			isNew=0;
		}
		else
			isNew=1;
		
		int rows = m_Kernel.GetRecordRows(self, RecordIndex.AutoDelItemRecord);
		if(rows!=-1)
		{
			for(int i=0;i<rows;i++)
			{
				String config = m_Kernel.QueryRecordString(self, RecordIndex.AutoDelItemRecord,i,0);
				// Only rows whose column 0 matches this config are checked; column 1 holds their
				// end time.
				if(config.equals("i190245"))
				{
					int endTime = m_Kernel.QueryRecordInt(self, RecordIndex.AutoDelItemRecord,i,1);
					if(endTime>=m_Kernel.GetGameWorldNow())
					{
						isFilm=1;
					}
					else
					{
							// Expired rows are deleted here. Stepping i back and shrinking rows
							// makes the row that shifts into slot i get checked next; for example,
							// with 3 rows, deleting row 1 rechecks slot 1 and stops after 2 rows.
							m_Kernel.DelRecordRows(self, RecordIndex.AutoDelItemRecord, i--);
							rows--;
					}
				}
			}
		}
		
		arg.AddInt(isOrgan);
		arg.AddInt(isNew);
		arg.AddInt(isFilm);
	}
	
	private boolean SendNation(FIXEDNESSID self,String chatinfo)
	{
		int oldTime=m_Kernel.QueryInt(self,PropertyIndex.NationTimeSpace);
		int nowTime=m_Kernel.GetGameWorldNow();
		
		if(oldTime> nowTime)
		{
			m_Kernel.SysInfo(self,2,"FeedBack_Common_162",null);//该玩家处于被禁言状态
			return false;
		}
		
		// Unlike the scene gate, a refusal here reports the remaining wait; with TimeSpace 5 and 2
		// units elapsed the player is told 3.
		if(nowTime-oldTime<m_ChatMap.get(2).m_TimeSpace)
		{
			VarList svar=new VarList();
			svar.AddInt(m_ChatMap.get(2).m_TimeSpace-(nowTime-oldTime));
			m_Kernel.SysInfo(self,2,"FeedBack_Common_077",svar);//发送太过于频繁，还需要多少时间
			return false;
		}
		m_Kernel.SetInt(self,PropertyIndex.NationTimeSpace,nowTime);

		String name=m_Kernel.QueryString(self,PropertyIndex.Name);
		int nation=m_Kernel.QueryInt(self,PropertyIndex.Nation);	
		int isRich0=0;
		int isRich2=0;
		isRich0 =m_Kernel.FindDomainRecordString(DomainDefine.SERVER_TOP, 
				DomainDefine.TOP_FIELD_TOP, 
				DomainRecordDefine.TOP_RICH0, 
				0, name);
		isRich2 = m_Kernel.FindDomainRecordString(DomainDefine.SERVER_TOP, 
				DomainDefine.TOP_FIELD_TOP, 
				DomainRecordDefine.TOP_RICH2, 
				0, name);
		if(isRich0>=0)
			isRich0++;
		else
			isRich0=0;
		if(isRich2>=0)
			isRich2++;
		else
			isRich2=0;
		
		isRich0 = isRich0 | (isRich2<<4); 
		
		VarList args=new VarList();
		if(m_Kernel.QueryInt(self, PropertyIndex.CompeteRank)>=2)
		{
			args.AddInt(m_Kernel.QueryInt(self, PropertyIndex.CompeteIndex));		//排名
		}
		else
		{
			args.AddInt(-1);
		}
		args.AddInt(m_Kernel.QueryInt(self, PropertyIndex.IsVip));
		args.AddInt(isRich0);
		args.AddInt(2);					//聊天方式:频道
		args.AddString(name);							//姓名
		args.AddString(chatinfo);
		
		AddICO(self,args);
		
		// Sends to the same channel, nation+1, that OnPlayerLoadAfter joined; a nation outside
		// 0..4 still passes the gate and returns true without sending.
		switch(nation)
		{
		case 0:
			m_Kernel.CustomByChannel(1, 6, args);
			break;
		case 1:
			m_Kernel.CustomByChannel(2, 6, args);
			break;
		case 2:
			m_Kernel.CustomByChannel(3, 6, args);
			break;
		case 3:
			m_Kernel.CustomByChannel(4, 6, args);
			break;
		case 4:
			m_Kernel.CustomByChannel(5, 6, args);
			break;
		}
		return true;
	}
	
	//组队聊天
	private boolean SendTeam(FIXEDNESSID self,String chatinfo)
	{
		// An empty team record means the player has no team; that check runs before the gate, so
		// it neither consumes nor touches the timestamp.
		int rows=m_Kernel.GetRecordRows(self, RecordIndex.TeamRec);
		if(rows==0)
		{
			VarList arg=new VarList();
			m_Kernel.SysInfo(self,2,"Common_NoTeam",arg);//没有队伍不能发送该类型聊天
			return false;
		}
		int oldTime=m_Kernel.QueryInt(self,PropertyIndex.TeamTimeSpace);
		int nowTime=m_Kernel.GetGameWorldNow();
				
		if(oldTime>nowTime)
		{
			m_Kernel.SysInfo(self,2,"FeedBack_Common_162",null);//该玩家处于禁言状态
			return false;
		}
		
		if(nowTime-oldTime<m_ChatMap.get(4).m_TimeSpace)
		{
			m_Kernel.SysInfo(self,2,"FeedBack_Common_075",null);//发送太过于频繁,等会儿发吧
			return false;
		}
		m_Kernel.SetInt(self,PropertyIndex.TeamTimeSpace,nowTime);
		
		String selfName=m_Kernel.QueryString(self,PropertyIndex.Name);
		int isRich0=0;
		int isRich2=0;
		isRich0 =m_Kernel.FindDomainRecordString(DomainDefine.SERVER_TOP, 
				DomainDefine.TOP_FIELD_TOP, 
				DomainRecordDefine.TOP_RICH0, 
				0, selfName);
		isRich2 = m_Kernel.FindDomainRecordString(DomainDefine.SERVER_TOP, 
				DomainDefine.TOP_FIELD_TOP, 
				DomainRecordDefine.TOP_RICH2, 
				0, selfName);
		if(isRich0>=0)
			isRich0++;
		else
			isRich0=0;
		if(isRich2>=0)
			isRich2++;
		else
			isRich2=0;
		
		isRich0 = isRich0 | (isRich2<<4); 
		// Each team record row's column 0 is a member name, and each member gets its own freshly
		// built payload, so AddICO runs once per member.
		for(int i=0;i<rows;i++)
		{
			String name=m_Kernel.QueryRecordString(self, RecordIndex.TeamRec, i, 0);
			VarList argt=new VarList();
			if(m_Kernel.QueryInt(self, PropertyIndex.CompeteRank)>=2)
			{
				argt.AddInt(m_Kernel.QueryInt(self, PropertyIndex.CompeteIndex));		//排名
			}
			else
			{
				argt.AddInt(-1);
			}
			argt.AddInt(m_Kernel.QueryInt(self, PropertyIndex.IsVip));
			argt.AddInt(isRich0);
			argt.AddInt(4);					//聊天方式:频道			
			argt.AddString(selfName);							//姓名
			argt.AddString(chatinfo);
			
			AddICO(self,argt);
			
			m_Kernel.CustomByName(name, 6, argt);
		}
		return true;
	}
	
	private boolean SendWorld(FIXEDNESSID self,String chatinfo)
	{
		int level=m_Kernel.QueryInt(self,PropertyIndex.Level);
		// World chat needs level 10 or higher; the level check comes before the timestamp gate.
		if(level < 10)
		{
			m_Kernel.SysInfo(self,2,"FeedBack_Common_076",null);//您的等级还不能发表言论,请升级后再来吧
			return false;
		}
		
		int oldTime=m_Kernel.QueryInt(self,PropertyIndex.WorldTimeSpace);
		int nowTime=m_Kernel.GetGameWorldNow();
		
		if(oldTime>nowTime)
		{
			m_Kernel.SysInfo(self,2,"FeedBack_Common_162",null);//该玩家处于被禁言的状态
			return false;
		}
		
		if(nowTime-oldTime<m_ChatMap.get(3).m_TimeSpace)
		{
			VarList svar=new VarList();
			svar.AddInt(m_ChatMap.get(3).m_TimeSpace-(nowTime-oldTime));
			m_Kernel.SysInfo(self,2,"FeedBack_Common_077",svar);//发送太过于频繁，还需要多少时间
			return false;
		}
		m_Kernel.SetInt(self,PropertyIndex.WorldTimeSpace,nowTime);

		String name=m_Kernel.QueryString(self,PropertyIndex.Name);
		int isRich0=0;
		int isRich2=0;
		isRich0 =m_Kernel.FindDomainRecordString(DomainDefine.SERVER_TOP, 
				DomainDefine.TOP_FIELD_TOP, 
				DomainRecordDefine.TOP_RICH0, 
				0, name);
		isRich2 = m_Kernel.FindDomainRecordString(DomainDefine.SERVER_TOP, 
				DomainDefine.TOP_FIELD_TOP, 
				DomainRecordDefine.TOP_RICH2, 
				0, name);
		if(isRich0>=0)
			isRich0++;
		else
			isRich0=0;
		if(isRich2>=0)
			isRich2++;
		else
			isRich2=0;
		
		isRich0 = isRich0 | (isRich2<<4); 
		VarList args=new VarList();
		if(m_Kernel.QueryInt(self, PropertyIndex.CompeteRank)>=2)
		{
			args.AddInt(m_Kernel.QueryInt(self, PropertyIndex.CompeteIndex));		//排名
		}
		else
		{
			args.AddInt(-1);
		}
		args.AddInt(m_Kernel.QueryInt(self, PropertyIndex.IsVip));
		args.AddInt(isRich0);
		args.AddInt(3);					//聊天方式:频道		
		args.AddString(name);							//姓名
		args.AddString(chatinfo);
		
		AddICO(self,args);
		
		// Broadcasts message 6 to every player on the server.
		m_Kernel.CustomByWorld(6, args);
		return true;
	}
	
	//系统聊天全服广播
	private boolean SendSystem(FIXEDNESSID self,String chatinfo)
	{
		return true;
	}

	//GM聊天
	private boolean SendGM(FIXEDNESSID self,String chatinfo)
	{
		return true;
	}

	//竞聘频道
	private boolean SendCompete(FIXEDNESSID self,String chatinfo)
	{
		// Shares the scene timestamp and the section "5" interval, so a compete send and a nearby
		// send hold back each other; KillChat mutes both through the same property.
		int oldTime=m_Kernel.QueryInt(self,PropertyIndex.SceneTimeSpace);
		int nowTime=m_Kernel.GetGameWorldNow();
		
		if(oldTime >nowTime)
		{
			m_Kernel.SysInfo(self,2,"FeedBack_Common_162",null);//该玩家处于禁言的状态
			return false;
		}
		
		if(nowTime-oldTime <m_ChatMap.get(5).m_TimeSpace)
		{
			m_Kernel.SysInfo(self,2,"FeedBack_Common_075",null);//"发送的太过于频繁，等发送吧！"
			return false;
		}
		m_Kernel.SetInt(self,PropertyIndex.SceneTimeSpace,nowTime);
		
		String name=m_Kernel.QueryString(self,PropertyIndex.Name);
		
		int isRich0=0;
		int isRich2=0;
		isRich0 =m_Kernel.FindDomainRecordString(DomainDefine.SERVER_TOP, 
				DomainDefine.TOP_FIELD_TOP, 
				DomainRecordDefine.TOP_RICH0, 
				0, name);
		isRich2 = m_Kernel.FindDomainRecordString(DomainDefine.SERVER_TOP, 
				DomainDefine.TOP_FIELD_TOP, 
				DomainRecordDefine.TOP_RICH2, 
				0, name);
		if(isRich0>=0)
			isRich0++;
		else
			isRich0=0;
		if(isRich2>=0)
			isRich2++;
		else
			isRich2=0;
		
		isRich0 = isRich0 | (isRich2<<4); 
		
		VarList args=new VarList();
		if(m_Kernel.QueryInt(self, PropertyIndex.CompeteRank)>=2)
		{
			args.AddInt(m_Kernel.QueryInt(self, PropertyIndex.CompeteIndex));		//排名
		}
		else
		{
			args.AddInt(-1);
		}
		args.AddInt(m_Kernel.QueryInt(self, PropertyIndex.IsVip));
		args.AddInt(isRich0);
		args.AddInt(6);	//聊天方式:频道		
		args.AddString(name);					//姓名			
		args.AddString(chatinfo);
		
		AddICO(self,args);
		
		// Channel 0 is never joined by OnPlayerLoadAfter, which only uses channels 1..5.
		m_Kernel.CustomByChannel(0, 6, args);		
		return true;
	}
	
	//私人聊天
	public boolean SendWhister(FIXEDNESSID self,String chatinfo,String target)
	{
		int oldTime=m_Kernel.QueryInt(self,PropertyIndex.WhisterTimeSpace);
		int nowTime=m_Kernel.GetGameWorldNow();
		
		if(oldTime>nowTime)
		{
			m_Kernel.SysInfo(self,2,"FeedBack_Common_162",null);//该玩家处于被禁言的状态
			return false;
		}
		
		// Uses <=, unlike the scene, team, nation and world gates: with TimeSpace 2 and a last
		// send at 100, a send at 102 is still refused and one at 103 passes.
		if(nowTime-oldTime<=m_ChatMap.get(1).m_TimeSpace)
		{
			m_Kernel.SysInfo(self,2,"FeedBack_Common_075",null);//发送太过于频繁
			return false;
		}
		m_Kernel.SetInt(self,PropertyIndex.WhisterTimeSpace,nowTime);
		
		String selfname=m_Kernel.QueryString(self,PropertyIndex.Name);
		int isRich0=0;
		int isRich2=0;
		isRich0 =m_Kernel.FindDomainRecordString(DomainDefine.SERVER_TOP, 
				DomainDefine.TOP_FIELD_TOP, 
				DomainRecordDefine.TOP_RICH0, 
				0, selfname);
		isRich2 = m_Kernel.FindDomainRecordString(DomainDefine.SERVER_TOP, 
				DomainDefine.TOP_FIELD_TOP, 
				DomainRecordDefine.TOP_RICH2, 
				0, selfname);
		if(isRich0>=0)
			isRich0++;
		else
			isRich0=0;
		if(isRich2>=0)
			isRich2++;
		else
			isRich2=0;
		
		isRich0 = isRich0 | (isRich2<<4);
		
		VarList argt=new VarList();
		if(m_Kernel.QueryInt(self, PropertyIndex.CompeteRank)>=2)
		{
			argt.AddInt(m_Kernel.QueryInt(self, PropertyIndex.CompeteIndex));		//排名
		}
		else
		{
			argt.AddInt(-1);
		}
		argt.AddInt(m_Kernel.QueryInt(self, PropertyIndex.IsVip));
		argt.AddInt(isRich0);
		argt.AddInt(1);	//聊天方式:频道
		argt.AddString(selfname);	//姓名
		argt.AddString(chatinfo);
		
		AddICO(self,argt);
		
		// A true result from CustomByName means the target received the message; the sender then
		// gets an echo.
		if(m_Kernel.CustomByName(target, 6, argt))
		{
			//服务器反馈说明该玩家仍然在线
			VarList args=new VarList();
			// The echo sets rank to -1 and type to 101, and puts the target's name in the name
			// slot, so the sender's client can show it as an outgoing private message.
			args.AddInt(-1);

			args.AddInt(m_Kernel.QueryInt(self, PropertyIndex.IsVip));
			args.AddInt(isRich0);
			args.AddInt(101);		//聊天方式:私聊
			args.AddString(target);
			args.AddString(chatinfo);
			
			AddICO(self,args);
			
			m_Kernel.Custom( self, 6, args);
		}else
		{
			VarList arg=new VarList();
			// Sends the offline notice, but the method still returns true, and the timestamp set
			// above stays consumed.
			m_Kernel.SysInfo(self,2,"Common_PlayOutLine",arg);//该玩家已经下线
		}
		return true;
	}
	
	//训练聊天
	public boolean SendTrain(FIXEDNESSID self,String chatinfo)
	{
		int oldTime=m_Kernel.QueryInt(self,PropertyIndex.TrainTimeSpace);
		int nowTime=m_Kernel.GetGameWorldNow();
	
		if(oldTime >nowTime)
		{
			m_Kernel.SysInfo(self,2,"FeedBack_Common_162",null);//该玩家处于禁言的状态
			return false;
		}
		
		// Uses <= like the private gate and needs a section "10" in Chat.ini; it sends on channel
		// 10, which this class never creates or joins.
		if(nowTime-oldTime <=m_ChatMap.get(10).m_TimeSpace)
		{
			m_Kernel.SysInfo(self,2,"FeedBack_Common_075",null);//发送的太过于频繁,等发送吧
			return false;
		}
		m_Kernel.SetInt(self,PropertyIndex.TrainTimeSpace,nowTime);
		
		String selfname=m_Kernel.QueryString(self,PropertyIndex.Name);
		
		int isRich0=0;
		int isRich2=0;
		isRich0 =m_Kernel.FindDomainRecordString(DomainDefine.SERVER_TOP, 
				DomainDefine.TOP_FIELD_TOP, 
				DomainRecordDefine.TOP_RICH0, 
				0, selfname);
		isRich2 = m_Kernel.FindDomainRecordString(DomainDefine.SERVER_TOP, 
				DomainDefine.TOP_FIELD_TOP, 
				DomainRecordDefine.TOP_RICH2, 
				0, selfname);
		if(isRich0>=0)
			isRich0++;
		else
			isRich0=0;
		if(isRich2>=0)
			isRich2++;
		else
			isRich2=0;
		
		isRich0 = isRich0 | (isRich2<<4); 
		
		VarList args=new VarList();
		if(m_Kernel.QueryInt(self, PropertyIndex.CompeteRank)>=2)
		{
			args.AddInt(m_Kernel.QueryInt(self, PropertyIndex.CompeteIndex));		//排名
		}
		else
		{
			args.AddInt(-1);
		}
		args.AddInt(m_Kernel.QueryInt(self, PropertyIndex.IsVip));
		args.AddInt(isRich0); //- 富X信息.
		args.AddInt(10);				//聊天方式:频道		
		args.AddString(selfname);				//姓名
		args.AddString(chatinfo);
		
		AddICO(self,args);
		
		m_Kernel.CustomByChannel( 10, 6, args );	
		return true;
	}
	
	/**
	 * Mutes by setting a channel's timestamp to now+time, which the send gates read as oldTime >
	 * nowTime until that moment. For example, now 500 with time 60 blocks until 500 < 560 no
	 * longer holds, then the normal interval from 560 applies.
	 */
	public boolean KillChat(FIXEDNESSID self,int channel,int time)
	{
		switch(channel)
		{
		case 1:	//私聊
			int now=m_Kernel.GetGameWorldNow();
			m_Kernel.SetInt(self,PropertyIndex.WhisterTimeSpace,now+time);
			break;
		case 2: //国家聊天
			now=m_Kernel.GetGameWorldNow();
			m_Kernel.SetInt(self,PropertyIndex.NationTimeSpace,now+time);
			break;
		case 3: //世界聊天
			now=m_Kernel.GetGameWorldNow();
			m_Kernel.SetInt(self,PropertyIndex.WorldTimeSpace,now+time);
			break;
		case 4:	//组队
			now=m_Kernel.GetGameWorldNow();
			m_Kernel.SetInt(self,PropertyIndex.TeamTimeSpace,now+time);
			break;
		case 5:	//附近
			now=m_Kernel.GetGameWorldNow();
			m_Kernel.SetInt(self,PropertyIndex.SceneTimeSpace,now+time);
			break;
		// Compete shares the scene timestamp, so muting either channel mutes both.
		case 6://竞聘
			now=m_Kernel.GetGameWorldNow();
			m_Kernel.SetInt(self,PropertyIndex.SceneTimeSpace,now+time);
			break;
		// Sets the scene, nation, team, world and private timestamps; the train timestamp is not
		// among them.
		case 100://所有
			now=m_Kernel.GetGameWorldNow();
			m_Kernel.SetInt(self,PropertyIndex.SceneTimeSpace,now+time);
			m_Kernel.SetInt(self,PropertyIndex.NationTimeSpace,now+time);
			m_Kernel.SetInt(self,PropertyIndex.TeamTimeSpace,now+time);
			m_Kernel.SetInt(self,PropertyIndex.WorldTimeSpace,now+time);
			m_Kernel.SetInt(self,PropertyIndex.WhisterTimeSpace,now+time);
			break;
			
		// Unknown channel numbers change nothing and return false.
		default:
			return false;
		}
		return true;
	}
	
	boolean LoadResource()//遍历
	{
		String workpath=m_Kernel.GetWorkPath();
		// Chat.ini is read from the Resource/role folder under the kernel work path.
		final String path=workpath + "/Resource/role/" + "Chat.ini";
		Ini ini = new Ini(path);
		if(!ini.LoadIniFile()){
			m_Kernel.Trace(ini + " load err!!");
			return false;
		}
		for(int i=0;i<ini.GetSectionCount();i++){
			// Each section name must be an integer channel number, because Integer.parseInt throws
			// on anything else; the numbers map onto the type codes used by the senders.
			int type=Integer.parseInt(ini.GetSectionName(i));//获取大节点名 int
			// A repeated section number reuses the existing entry, so the last section's values
			// win.
			if(!m_ChatMap.containsKey(type))
			{
				Chat chat=new Chat();
				m_ChatMap.put(type, chat);
			}
			Chat chat=m_ChatMap.get(type);
			// Missing keys fall back to "2", but a present, non-numeric value makes parseInt
			// throw.
			chat.m_TimeSpace=Integer.parseInt(ini.GetKeyValue(i, "TimeSpace", "2"));
			chat.m_VIPTimeSpace =Integer.parseInt(ini.GetKeyValue(i, "VIPTimeSpace", "2"));
		}
		return true;
	}
}
