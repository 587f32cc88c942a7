// Login gift items (AdultSystem): i995001 gives 300 experience, i995002 500 money (capital 0), i995003 10 gold (capital 2); each use takes one.
var P = Java.type("com.d2.serv.game.Public.PropertyIndex");

function OnUse(js, item, player, parm)
{
	var k = js.GetKernel();
	var cfg = k.GetConfig(item);
	if (cfg == "i995001")
		js.GetLevelSystem().AddExp(player, 300);
	else
		js.GetCapitalSystem().IncCapital(player, cfg == "i995002" ? 0 : 2, cfg == "i995002" ? 500 : 10, 104, cfg);
	if (k.QueryInt(item, P.ItemFoldNum) > 1)
		k.IncInt(item, P.ItemFoldNum, -1);
	else
		k.DestroySelf(item);
}
