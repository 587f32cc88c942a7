/*
 * Mutable public statics holding domain and field numbers. Callers pass them as the domainId and
 * field arguments of the domain methods in IKernel and IDomainAccess. Each stays -1 until set, so
 * a read before then lands in the unknown-domain case.
 */
package com.d2.serv.game.Public;

/**
 * Domain 编号与其中的 field 编号。都从 -1 开始(未知), 由 JsScriptSystem.OnDomainAdd 在 domain 公布时填写。
 */
public class DomainDefine
{
	/**
	 * The SERVER_ entries are domain ids, passed as domainId.
	 */
	public static int SERVER_FIGHT = -1;
	public static int SERVER_COMPETE = -1;
	public static int SERVER_MAIL = -1;
	public static int SERVER_HOME = -1;
	public static int SERVER_MART = -1;
	public static int SERVER_TOLLGATE = -1;
	public static int SERVER_WORLDCUP = -1;
	public static int SERVER_MIXINFO = -1;
	public static int SERVER_TOP = -1;
	public static int SERVER_TRAIN = -1;
	public static int SERVER_FINDFRIEND = -1;
	public static int SERVER_CARDHOME = -1;
	/**
	 * The FIELD entries are field numbers within a domain, passed as field together with a domain
	 * id. They are not final, so any code can overwrite them.
	 */
	public static int COMPETE_FIELD_COMPETE = -1;
	public static int COMPETE_FIELD_NMATCH = -1;
	public static int COMPETE_FIELD_LEITAI = -1;
	public static int MAIL_FIELD_MAIL = -1;
	public static int HOME_FIELD_SLAVE = -1;
	public static int HOME_FIELD_GARDEN = -1;
	public static int HOME_FIELD_TASKBOARD = -1;
	public static int HOME_FIELD_VISITORBOARD = -1;
	public static int HOME_FIELD_FRIEND = -1;
	public static int MART_FIELD_MART = -1;
	public static int MART_FIELD_SMART = -1;
	public static int TOLLGATE_FIELD_TAILBEAST = -1;
	public static int WORLDCUP_FIELD_WORLDCUP = -1;
	public static int MIXINFO_FIELD_VIRTUALSHOP = -1;
	public static int MIXINFO_FIELD_NATIONDATA = -1;
	public static int MIXINFO_FIELD_GAMEWORLDCFG = -1;
	public static int MIXINFO_FIELD_GIFT = -1;
	public static int MIXINFO_FIELD_ITEMINFO = -1;
	public static int MIXINFO_FIELD_OPENBOXCONFIG = -1;
	public static int REACH_CHANGE_ITEM = -1;
	public static int TOP_FIELD_TOP = -1;
	public static int TOP_FIELD_DAYGOAL = -1;
	public static int TOP_FIELD_TURNCARD = -1;
	public static int TRAIN_FIELD_ROOM = -1;
	public static int CARDHOME_FIELD_CARD = -1;
}
