/*
 * Looks up dozens of game subsystems from the kernel by name, caches them in static fields and
 * hands them out through getters, so a single object gives access to every subsystem. Initialize
 * must run before ThreadInitialize, because ThreadInitialize reads the kernel stored by Initialize
 * rather than its own argument. ThreadInitialize builds the class, property and record index
 * tables and then registers OnDomainAdd with the kernel. Each later domain announcement passes
 * through OnDomainAdd, which records the domain's server id and its named field handles in
 * DomainDefine's static slots before handing the domain to DomainRecordDefine. The rest are small
 * helpers that create and fill lists, truncate doubles to int and write key=value trace lines.
 */
package com.d2.serv.game.CommonModule;

import com.d2.serv.game.Interface.IArenaSystem;
import com.d2.serv.game.Interface.IBuffSystem;
import com.d2.serv.game.Interface.ICapitalSystem;
import com.d2.serv.game.Interface.ICompeteSystem;
import com.d2.serv.game.Interface.IContainerSystem;
import com.d2.serv.game.Interface.IDropSystem;
import com.d2.serv.game.Interface.IEnergySystem;
import com.d2.serv.game.Interface.IEquipSystem;
import com.d2.serv.game.Interface.IFightSystem;
import com.d2.serv.game.Interface.IFixedDropSystem;
import com.d2.serv.game.Interface.IGiftSystem;
import com.d2.serv.game.Interface.IHomeSystem;
import com.d2.serv.game.Interface.IIdentifySystem;
import com.d2.serv.game.Interface.IItemBaseSystem;
import com.d2.serv.game.Interface.IJsScriptSystem;
import com.d2.serv.game.Interface.ILevelSystem;
import com.d2.serv.game.Interface.ILookSystem;
import com.d2.serv.game.Interface.IMailSystem;
import com.d2.serv.game.Interface.INationMatchSystem;
import com.d2.serv.game.Interface.INpcShopSystem;
import com.d2.serv.game.Interface.IOpenBoxSystem;
import com.d2.serv.game.Interface.IOutSearchSystem;
import com.d2.serv.game.Interface.IPackSystem;
import com.d2.serv.game.Interface.IPetSystem;
import com.d2.serv.game.Interface.IPubMonsterFightSystem;
import com.d2.serv.game.Interface.IRefreshShopSystem;
import com.d2.serv.game.Interface.IRefreshSystem;
import com.d2.serv.game.Interface.IRingExchangeSystem;
import com.d2.serv.game.Interface.IRoleBaseSystem;
import com.d2.serv.game.Interface.ISceneSystem;
import com.d2.serv.game.Interface.ISingleGateSystem;
import com.d2.serv.game.Interface.ISkillSystem;
import com.d2.serv.game.Interface.ITailBeastSystem;
import com.d2.serv.game.Interface.ITaskSystem;
import com.d2.serv.game.Interface.ITeamSystem;
import com.d2.serv.game.Interface.ITollGateSystem;
import com.d2.serv.game.Interface.ITrainSystem;
import com.d2.serv.game.Interface.IWorldCupSystem;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.IKernel;
import com.d2.serv.game.Kernel.Tools.VarList;
import com.d2.serv.game.Public.ClassIndex;
import com.d2.serv.game.Public.ClientCustomDefine;
import com.d2.serv.game.Public.DomainDefine;
import com.d2.serv.game.Public.DomainRecordDefine;
import com.d2.serv.game.Public.PlaceItemInfo;
import com.d2.serv.game.Public.PropertyIndex;
import com.d2.serv.game.Public.RecordIndex;

import java.util.ArrayList;
import java.util.List;

public class JsScriptSystem implements IJsScriptSystem {

    /**
     * All references are static, so every instance shares them and the latest Initialize call
     * overwrites them; until then each holds null, which is also what every getter below returns.
     */
    static IKernel m_Kernel;
    static ISceneSystem m_SceneSystem;
    static ILevelSystem m_LevelSystem;
    static IFightSystem m_FightSystem;
    static ISkillSystem m_SkillSystem;
    static ITaskSystem m_TaskSystem;
    static IContainerSystem m_ContainerSystem;
    static IPetSystem m_PetSystem;
    static IMailSystem m_MailSystem;
    static INpcShopSystem m_NpcShopSystem;
    static IRefreshShopSystem m_RefreshShopSystem;
    static ICompeteSystem m_CompeteSystem;
    static IEquipSystem m_EquipSystem;
    static IIdentifySystem m_IdentifySystem;
    static IDropSystem m_DropSystem;
    static IHomeSystem m_HomeSystem;
    static ICapitalSystem m_CapitalSystem;
    static IBuffSystem m_BuffSystem;
    static IPackSystem m_PackSystem;
    static ITollGateSystem m_TollGateSystem;
    static ISingleGateSystem m_SingleGateSystem;
    static IWorldCupSystem m_WorldCupSystem;
    static IEnergySystem m_EnergySystem;
    static IRoleBaseSystem m_RoleBaseSystem;
    static IRefreshSystem m_RefreshSystem;
    static INationMatchSystem m_NationMatchSystem;
    static IGiftSystem m_GiftSystem;
    static IOutSearchSystem m_OutSearchSystem;
    static IFixedDropSystem m_FixedDropSystem;
    static IPubMonsterFightSystem m_PubMonsterFightSystem;
    static ITrainSystem m_TrainSystem;
    static ILookSystem m_LookSystem;
    static ITeamSystem m_TeamSystem;
    static IRingExchangeSystem m_RingExchangeSystem;
    static IOpenBoxSystem m_OpenBoxSystem;
    static IArenaSystem m_ArenaSystem;
    static IItemBaseSystem m_ItemBaseSystem;
    static ITailBeastSystem m_TailBeastSystem;

    /**
     * Each thread gets its own array slot here, which starts as null for a thread until that
     * thread sets it.
     */
    static ThreadLocal<Object[]> m_LocalParameters = new ThreadLocal<Object[]>();
    @Override
    public boolean Initialize(IKernel kernel) {

        // Stored first because every lookup below goes through this field.
        m_Kernel = kernel;
        // Each lookup casts the module found under its name to the expected interface, so a module
        // of another type makes Initialize fail with a ClassCastException.
        m_SceneSystem = (ISceneSystem) m_Kernel.FindModule("SceneSystem");
        m_LevelSystem = (ILevelSystem) m_Kernel.FindModule("LevelSystem");
        m_FightSystem = (IFightSystem) m_Kernel.FindModule("FightSystem");
        m_SkillSystem = (ISkillSystem) m_Kernel.FindModule("SkillSystem");
        m_TaskSystem = (ITaskSystem) m_Kernel.FindModule("TaskSystem");
        m_ContainerSystem = (IContainerSystem) m_Kernel.FindModule("ContainerSystem");
        m_PetSystem = (IPetSystem) m_Kernel.FindModule("PetSystem");
        m_NpcShopSystem = (INpcShopSystem) m_Kernel.FindModule("NpcShopSystem");
        m_RefreshShopSystem = (IRefreshShopSystem) m_Kernel.FindModule("RefreshShopSystem");
        m_CompeteSystem = (ICompeteSystem) m_Kernel.FindModule("CompeteSystem");
        m_EquipSystem =(IEquipSystem) m_Kernel.FindModule("EquipSystem");
        m_IdentifySystem = (IIdentifySystem) m_Kernel.FindModule("IdentifySystem");
        m_DropSystem = (IDropSystem) m_Kernel.FindModule("DropSystem");
        m_HomeSystem = (IHomeSystem) m_Kernel.FindModule("HomeSystem");
        m_MailSystem = (IMailSystem) m_Kernel.FindModule("MailSystem");
        m_CapitalSystem = (ICapitalSystem) m_Kernel.FindModule("CapitalSystem");
        m_BuffSystem = (IBuffSystem) m_Kernel.FindModule("BuffSystem");
        m_PackSystem = (IPackSystem) m_Kernel.FindModule("PackSystem");
        m_TollGateSystem = (ITollGateSystem) m_Kernel.FindModule("TollGateSystem");
        m_SingleGateSystem = (ISingleGateSystem) m_Kernel.FindModule("SingleGateSystem");
        m_WorldCupSystem = (IWorldCupSystem) m_Kernel.FindModule("WorldCupSystem");
        m_EnergySystem = (IEnergySystem) m_Kernel.FindModule("EnergySystem");
        m_RoleBaseSystem = (IRoleBaseSystem) m_Kernel.FindModule("RoleBaseSystem");
        m_RefreshSystem = (IRefreshSystem) m_Kernel.FindModule("RefreshSystem");
        m_NationMatchSystem = (INationMatchSystem) m_Kernel.FindModule("NationMatchSystem");
        m_GiftSystem = (IGiftSystem) m_Kernel.FindModule("GiftSystem");
        m_OutSearchSystem = (IOutSearchSystem) m_Kernel.FindModule("OutSearchSystem");
        m_FixedDropSystem = (IFixedDropSystem) m_Kernel.FindModule("FixedDropSystem");
        m_PubMonsterFightSystem = (IPubMonsterFightSystem) m_Kernel.FindModule("PubMonsterFightSystem");
        m_TrainSystem = (ITrainSystem)m_Kernel.FindModule("TrainSystem");
        m_LookSystem = (ILookSystem) m_Kernel.FindModule("LookSystem");
        m_TeamSystem = (ITeamSystem) m_Kernel.FindModule("TeamSystem");
        m_RingExchangeSystem = (IRingExchangeSystem) m_Kernel.FindModule("RingExchangeSystem");
        m_OpenBoxSystem = (IOpenBoxSystem)m_Kernel.FindModule("OpenBoxSystem");
        m_ArenaSystem = (IArenaSystem)m_Kernel.FindModule("ArenaSystem");
        // Uses the kernel parameter instead of the field, but both refer to the same object at
        // this point, so the result is the same.
        m_ItemBaseSystem=(IItemBaseSystem)kernel.FindModule("ItemBaseSystem");
        m_TailBeastSystem = (ITailBeastSystem)kernel.FindModule("TailBeastSystem") ;

        // Returns true whatever the lookups yielded; no reference is checked for null here.
        return true;
    }

    @Override
    public boolean ThreadInitialize(IKernel kernel) {
        // Runs before the callback is registered, so the index tables are already built by the
        // time the first domain event reaches OnDomainAdd.
        InitPropertyIndex();
        // The callback is bound by class and method name, so OnDomainAdd must keep this exact name
        // and stay static with its current signature for the kernel to reach it; the integer is
        // passed through unchanged.
        m_Kernel.AddCallBack("GameWorld", "OnDomainAdd", 3, this.getClass(), "OnDomainAdd");
        return true;
    }

    @Override
    public boolean Destroy() {
        // Reports false and releases nothing; the cached static references stay set.
        return false;
    }

    /**
     * Expects the domain name at index 0 and its server id at index 1 of args. Each branch stores
     * the id before resolving field handles, because every FindDomainField call takes that id.
     * Example: args ("mail", 5) sets SERVER_MAIL to 5, then MAIL_FIELD_MAIL to FindDomainField(5,
     * "mail"). A name that matches no branch changes no DomainDefine slot but still reaches
     * InitDomainRecord. A null name throws on the first equals call. The method returns 1 on every
     * path that completes.
     */
    public static int OnDomainAdd(FIXEDNESSID self, FIXEDNESSID player, VarList args) {
        String domain = args.StringValue(0);
        // Matching is exact and case-sensitive, so mixed-case names such as "tollGate" and
        // "cardHome" must arrive spelled exactly as written here.
        if (domain.equals("fight")) {
            DomainDefine.SERVER_FIGHT = args.IntValue(1);
        } else if (domain.equals("compete")) {
            DomainDefine.SERVER_COMPETE = args.IntValue(1);
            // A compete domain carries three fields, each resolved separately against the same
            // server id.
            DomainDefine.COMPETE_FIELD_COMPETE = m_Kernel.FindDomainField(DomainDefine.SERVER_COMPETE, "compete");
            DomainDefine.COMPETE_FIELD_NMATCH = m_Kernel.FindDomainField(DomainDefine.SERVER_COMPETE, "nmatch");
            DomainDefine.COMPETE_FIELD_LEITAI = m_Kernel.FindDomainField(DomainDefine.SERVER_COMPETE, "leitai");
        } else if (domain.equals("mail")) {
            DomainDefine.SERVER_MAIL = args.IntValue(1);
            DomainDefine.MAIL_FIELD_MAIL = m_Kernel.FindDomainField(DomainDefine.SERVER_MAIL, "mail");
        } else if(domain.equals("home")){
            DomainDefine.SERVER_HOME = args.IntValue(1);
            // Field names are looked up as literal strings; "TaskBoard" and "VisitorBoard" keep
            // their capitals, while the other home fields are lower case.
            DomainDefine.HOME_FIELD_SLAVE = m_Kernel.FindDomainField(DomainDefine.SERVER_HOME, "slave");
            DomainDefine.HOME_FIELD_GARDEN = m_Kernel.FindDomainField(DomainDefine.SERVER_HOME, "garden");
            DomainDefine.HOME_FIELD_TASKBOARD = m_Kernel.FindDomainField(DomainDefine.SERVER_HOME, "TaskBoard");
            DomainDefine.HOME_FIELD_VISITORBOARD = m_Kernel.FindDomainField(DomainDefine.SERVER_HOME, "VisitorBoard");
            DomainDefine.HOME_FIELD_FRIEND = m_Kernel.FindDomainField(DomainDefine.SERVER_HOME, "friend");
        } else if(domain.equals("mart")){
            DomainDefine.SERVER_MART = args.IntValue(1);
            DomainDefine.MART_FIELD_MART = m_Kernel.FindDomainField(DomainDefine.SERVER_MART,"mart");
            DomainDefine.MART_FIELD_SMART = m_Kernel.FindDomainField(DomainDefine.SERVER_MART,"smart");
        } else if(domain.equals("tollGate")){
            DomainDefine.SERVER_TOLLGATE = args.IntValue(1);
            DomainDefine.TOLLGATE_FIELD_TAILBEAST = m_Kernel.FindDomainField(DomainDefine.SERVER_TOLLGATE,"tailbeast");
        } else if(domain.equals("worldcup")){
            DomainDefine.SERVER_WORLDCUP = args.IntValue(1);
            DomainDefine.WORLDCUP_FIELD_WORLDCUP = m_Kernel.FindDomainField(DomainDefine.SERVER_WORLDCUP,"worldcup");
        } else if(domain.equals("mixinfo")){
            DomainDefine.SERVER_MIXINFO = args.IntValue(1);
            // Mixinfo is the widest domain, with seven field handles; the last of them is stored
            // in REACH_CHANGE_ITEM, which has no MIXINFO_FIELD_ prefix.
            DomainDefine.MIXINFO_FIELD_VIRTUALSHOP = m_Kernel.FindDomainField(DomainDefine.SERVER_MIXINFO,"virtualshop");
            DomainDefine.MIXINFO_FIELD_NATIONDATA = m_Kernel.FindDomainField(DomainDefine.SERVER_MIXINFO,"nation");
            DomainDefine.MIXINFO_FIELD_GAMEWORLDCFG = m_Kernel.FindDomainField(DomainDefine.SERVER_MIXINFO,"worldconfig");
            DomainDefine.MIXINFO_FIELD_GIFT = m_Kernel.FindDomainField(DomainDefine.SERVER_MIXINFO,"gift");
            DomainDefine.MIXINFO_FIELD_ITEMINFO = m_Kernel.FindDomainField(DomainDefine.SERVER_MIXINFO,"iteminfo");
            DomainDefine.MIXINFO_FIELD_OPENBOXCONFIG=m_Kernel.FindDomainField(DomainDefine.SERVER_MIXINFO,"openboxconfig");
            DomainDefine.REACH_CHANGE_ITEM=m_Kernel.FindDomainField(DomainDefine.SERVER_MIXINFO,"reachchangeitem");
        }else if(domain.equals("top")){
            DomainDefine.SERVER_TOP = args.IntValue(1);
            DomainDefine.TOP_FIELD_TOP = m_Kernel.FindDomainField(DomainDefine.SERVER_TOP,"top");
            DomainDefine.TOP_FIELD_DAYGOAL = m_Kernel.FindDomainField(DomainDefine.SERVER_TOP,"daygoal");
            DomainDefine.TOP_FIELD_TURNCARD = m_Kernel.FindDomainField(DomainDefine.SERVER_TOP,"TurnCardGame");
        }else if(domain.equals("train")){
            DomainDefine.SERVER_TRAIN = args.IntValue(1);
            DomainDefine.TRAIN_FIELD_ROOM=m_Kernel.FindDomainField(DomainDefine.SERVER_TRAIN,"room");
        }else if(domain.equals("findfriend")){
            // Only the server id is recorded for findfriend; no field handle is looked up.
            DomainDefine.SERVER_FINDFRIEND = args.IntValue(1);
        }else if(domain.equals("cardHome")){
            DomainDefine.SERVER_CARDHOME = args.IntValue(1);
            DomainDefine.CARDHOME_FIELD_CARD=m_Kernel.FindDomainField(DomainDefine.SERVER_CARDHOME,"card");
        }
        // Runs for every announced domain, including names no branch above recognized, after that
        // domain's DomainDefine slots have been filled.
        DomainRecordDefine.InitDomainRecord(m_Kernel,domain);
        return 1;
    }


    /**
     * Builds the class, property and record tables in that order, then sets the client frequency;
     * all four calls read the kernel stored by Initialize.
     */
    void InitPropertyIndex() {
        ClassIndex.Init(m_Kernel);
        PropertyIndex.Init(m_Kernel);
        RecordIndex.Init(m_Kernel);
        ClientCustomDefine.SetFrequency(m_Kernel);
    }

    /**
     * Each getter below returns the cached static reference without a lookup, so it reflects the
     * most recent Initialize call.
     */
    @Override
    public IKernel GetKernel() {
        return m_Kernel;
    }

    @Override
    public ISceneSystem GetSceneSystem() {
        return m_SceneSystem;
    }

    @Override
    public ILevelSystem GetLevelSystem() {
        return m_LevelSystem;
    }

    @Override
    public IFightSystem GetFightSystem() {
        return m_FightSystem;
    }

    @Override
    public ISkillSystem GetSkillSysetm() {
        return m_SkillSystem;
    }

    @Override
    public ITaskSystem GetTaskSystem() {
        return m_TaskSystem;
    }

    @Override
    public IContainerSystem GetContainerSystem() {
        return m_ContainerSystem;
    }

    @Override
    public IPetSystem GetPetSystem() {
        return m_PetSystem;
    }

    public IMailSystem GetMailSystem() {
        return m_MailSystem;
    }

    public INpcShopSystem GetNpcShopSystem() {
        return m_NpcShopSystem;
    }

    public IRefreshShopSystem GetRefreshShopSystem(){
        return m_RefreshShopSystem;
    }

    public ICompeteSystem GetCompeteSystem() {
        return m_CompeteSystem;
    }

    public IEquipSystem GetEquipSystem() {
        return m_EquipSystem;
    }

    public IIdentifySystem GetIdentifySystem() {
        return m_IdentifySystem;
    }

    @Override
    public IDropSystem GetDropSystem() {
        return m_DropSystem;
    }

    @Override
    public IHomeSystem GetHomeSystem() {
        return m_HomeSystem;
    }

    public ICapitalSystem GetCapitalSystem() {
        return m_CapitalSystem;
    }

    public IBuffSystem GetBuffSystem() {
        return m_BuffSystem;
    }

    /**
     * Returns the module found under "TollGateSystem".
     */
    @Override
    public ITollGateSystem GetTollgateCloneScene() {
        return m_TollGateSystem;
    }

    public ISingleGateSystem GetSingleGateSystem() {
        return m_SingleGateSystem;
    }

    @Override
    public IPackSystem GetPackSystem() {
        return m_PackSystem;
    }

    @Override
    public IWorldCupSystem GetWorldCupSystem() {
        return m_WorldCupSystem;
    }

    @Override
    public IEnergySystem GetEnergySystem() {
        return m_EnergySystem;
    }

    @Override
    public IRoleBaseSystem GetRoleBaseSystem() {
        return m_RoleBaseSystem;
    }

    public IRefreshSystem GetRefreshSystem() {
        return m_RefreshSystem;
    }

    @Override
    public INationMatchSystem GetNationMatchSystem() {
        return m_NationMatchSystem;
    }

    @Override
    public IGiftSystem GetGiftSystem() {
        return m_GiftSystem;
    }

    @Override
    public IOutSearchSystem GetOutSearchSystem() {
        return m_OutSearchSystem;
    }
    public IOpenBoxSystem GetOpenBoxSystem() {
        return m_OpenBoxSystem;
    }

    public IArenaSystem GetArenaSystem() {
        return m_ArenaSystem;
    }

    @Override
    public IFixedDropSystem GetFixedDropSystem() {
        return m_FixedDropSystem;
    }

    @Override
    public IItemBaseSystem GetItemBaseSystem() {
        return m_ItemBaseSystem;
    }

    @Override
    public ITailBeastSystem GetTailBeastSystem() {
        return m_TailBeastSystem;
    }

    @Override
    public IPubMonsterFightSystem GetPubMonsterFightSystem() {
        return m_PubMonsterFightSystem;
    }

    @Override
    public ITrainSystem GetTrainSystem() {
        return m_TrainSystem;
    }

    public ILookSystem GetLookSystem() {
        return m_LookSystem;
    }

    @Override
    public ITeamSystem GetTeamSystem() {
        return m_TeamSystem;
    }

    @Override
    public IRingExchangeSystem GetRingExchangeSystem() {
        return m_RingExchangeSystem;
    }

    /**
     * Boxing then intValue truncates toward zero: 3.9 gives 3 and -3.9 gives -3. NaN gives 0, and
     * values beyond the int range clamp to Integer.MAX_VALUE or Integer.MIN_VALUE.
     */
    @Override
    public int Int(double value) {
        Double d = value;
        return d.intValue();
    }

    /**
     * A new empty list is made on every call, so two callers never share one.
     */
    @Override
    public ArrayList<Integer> GetIntAyyayList() {
        return new ArrayList<Integer>();
    }

    /**
     * The list parameter is a raw type, so the int is boxed to Integer and added without a generic
     * type check.
     */
    @Override
    public void ArrayListAddInt(ArrayList list, int value) {
        list.add(value);
    }

    /**
     * The list is declared as List but is always an ArrayList, and a fresh one is made on every
     * call.
     */
    @Override
    public List<FIXEDNESSID> GetDropArrayList() {
        return new ArrayList<FIXEDNESSID>();
    }

    /**
     * Appends at the end, so the list keeps the order in which objects were added.
     */
    @Override
    public void ArrayListAddObj(List<FIXEDNESSID> list, FIXEDNESSID obj) {
        list.add(obj);
    }

    /**
     * Each call returns a separate empty list for PlaceItemInfo entries.
     */
    @Override
    public ArrayList<PlaceItemInfo> GetPlaceItemList() {
        return new ArrayList<PlaceItemInfo>();
    }

    /**
     * Appends in call order and does not check for duplicates or null entries.
     */
    @Override
    public void ItemListAddItemPlaceInfo(ArrayList<PlaceItemInfo> ItemInfoList, PlaceItemInfo itemInfo) {
        ItemInfoList.add(itemInfo);
    }

    /**
     * Builds a single trace line by concatenation: print("hp", 10) traces "hp=10", and a null
     * value traces "hp=null".
     */
    @Override
    public void print(String key, Object value) {
        m_Kernel.Trace(key+"="+value);
    }
    /**
     * Returns 1 for any argument, null included, and never reads obj.
     */
    @Override
    public int TestFun(FIXEDNESSID obj) {
        return 1;
    }
}
