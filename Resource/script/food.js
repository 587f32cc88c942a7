// Food: each one adds the HP of its config's AddBlood and leaves the stack.
var P = Java.type("com.d2.serv.game.Public.PropertyIndex");

function OnBatchUse(js, item, player, count)
{
	var k = js.GetKernel();
	k.IncInt(player, P.HP, js.Int(k.QueryConfigInt(k.GetConfig(item), P.AddBlood) * count));
	js.GetContainerSystem().RemoveItemByPos(k.Parent(item), k.GetPos(item), count);
}

function OnUse(js, item, player, parm)
{
	OnBatchUse(js, item, player, 1);
}
