package com.d2.serv.game.SceneModule;

import com.d2.serv.game.Interface.ISceneSystem;
import com.d2.serv.game.Kernel.GameKernel;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID_INIT;
import com.d2.serv.game.Kernel.KernelPublic.IKernel;
import com.d2.serv.game.Kernel.Tools.Ini;
import com.d2.serv.game.Kernel.Tools.VarList;
import com.d2.serv.game.Public.PropertyIndex;
import com.d2.serv.game.Public.RecordIndex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 场景模块: 场景、各国主城和场景中的 npc 来自 Resource/scene; 玩家所在场景为 LogicSceneID
public class SceneSystem implements ISceneSystem
{
	static IKernel m_Kernel = null;
	// 场景 id -> 场景中的 npc
	static Map<Integer, List<FIXEDNESSID>> m_SceneNpc = new HashMap<>();
	// 国家 -> 主城场景 id
	static Map<Integer, Integer> m_HomeScene = new HashMap<>();

	@Override
	public boolean Initialize(IKernel kernel)
	{
		m_Kernel = kernel;
		return true;
	}

	@Override
	public boolean ThreadInitialize(IKernel kernel)
	{
		m_Kernel.AddCallBack("Player", "OnFirstLogin", 2, getClass(), "OnPlayerFirstLogin");
		return LoadResource();
	}

	@Override
	public boolean Destroy()
	{
		return true;
	}

	// Scene.ini: 节为场景 id, Nation 为以它为主城的国家, Npc 为放入的 npc 配置;
	// NpcRec.ini: 节为 npc 配置, BrotherObjRec 为一起出战的兄弟 npc 配置(也放入场景), LevelAttackRec 为 等级:等级:战斗配置 的行, 以 | 分隔
	boolean LoadResource()
	{
		Ini scene = new Ini(m_Kernel.GetWorkPath() + "/Resource/scene/Scene.ini");
		Ini rec = new Ini(m_Kernel.GetWorkPath() + "/Resource/scene/NpcRec.ini");
		if (!scene.LoadIniFile() || !rec.LoadIniFile())
			return false;
		for (int i = 0; i < scene.GetSectionCount(); i++)
		{
			int id = Integer.parseInt(scene.GetSectionName(i));
			String nation = scene.GetKeyValue(i, "Nation", "");
			if (!nation.isEmpty())
				m_HomeScene.put(Integer.valueOf(nation), id);
			List<FIXEDNESSID> npcs = new ArrayList<>();
			m_SceneNpc.put(id, npcs);
			for (String config : scene.GetKeyValue(i, "Npc", "").split(","))
				if (!config.isEmpty())
					Place(npcs, config.trim(), rec);
		}
		return true;
	}

	static FIXEDNESSID Place(List<FIXEDNESSID> npcs, String config, Ini rec)
	{
		FIXEDNESSID npc = m_Kernel.Create(config);
		npcs.add(npc);
		for (String brother : rec.GetKeyValue(config, "BrotherObjRec", "").split(","))
		{
			if (brother.isEmpty())
				continue;
			VarList row = new VarList();
			row.AddObject(Place(npcs, brother.trim(), rec));
			m_Kernel.AddRecordRows(npc, RecordIndex.BrotherObjRec, -1, row);
		}
		for (String line : rec.GetKeyValue(config, "LevelAttackRec", "").split("\\|"))
		{
			String[] v = line.split(":");
			if (v.length < 3)
				continue;
			VarList row = new VarList();
			row.AddInt(Integer.parseInt(v[0].trim()));
			row.AddInt(Integer.parseInt(v[1].trim()));
			row.AddString(v[2].trim());
			m_Kernel.AddRecordRows(npc, RecordIndex.LevelAttackRec, -1, row);
		}
		return npc;
	}

	// 场景中某配置的 npc, 没有时为无效对象
	public FIXEDNESSID FindNpc(int sceneId, String config)
	{
		for (FIXEDNESSID npc : m_SceneNpc.getOrDefault(sceneId, new ArrayList<>()))
			if (m_Kernel.GetConfig(npc).equals(config))
				return npc;
		return FIXEDNESSID_INIT.FIXEDNESSID_INIT();
	}

	// 首次登录进入本国主城
	public static int OnPlayerFirstLogin(FIXEDNESSID self, FIXEDNESSID sender, VarList args)
	{
		if (args.IntValue(0) == 2)
			m_Kernel.SetInt(self, PropertyIndex.LogicSceneID, m_HomeScene.getOrDefault(m_Kernel.QueryInt(self, PropertyIndex.Nation), -1));
		return 1;
	}

	@Override
	public int GetHomeSceneId(int nation)
	{
		return m_HomeScene.getOrDefault(nation, -1);
	}

	// 场景存在且玩家活着才能进入
	@Override
	public void SwitchScene(FIXEDNESSID player, int sceneId)
	{
		if (m_SceneNpc.containsKey(sceneId) && m_Kernel.QueryInt(player, PropertyIndex.HP) > 0)
			SwitchSceneUnCheck(player, sceneId);
	}

	// 不做检查, 进入场景(OnEntry)
	@Override
	public void SwitchSceneUnCheck(FIXEDNESSID player, int sceneId)
	{
		m_Kernel.SetInt(player, PropertyIndex.LogicSceneID, sceneId);
		((GameKernel) m_Kernel).FireEvent("Player", "OnEntry", player, player, new VarList());
	}

	// 下线的玩家回到本国主城
	@Override
	public void OfflineGoHome(FIXEDNESSID player)
	{
		m_Kernel.SetInt(player, PropertyIndex.LogicSceneID, GetHomeSceneId(m_Kernel.QueryInt(player, PropertyIndex.Nation)));
	}
}
