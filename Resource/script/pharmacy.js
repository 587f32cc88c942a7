// Energy potion: each one adds its ItemSP energy, up to what EnergySystem still allows, and leaves the stack.
var P = Java.type("com.d2.serv.game.Public.PropertyIndex");

function OnBatchUse(js, item, player, count)
{
	var k = js.GetKernel();
	var add = Math.min(k.QueryInt(item, P.ItemSP) * count, js.GetEnergySystem().CanIncEnergy(player));
	k.IncInt(player, P.Energy, js.Int(add));
	js.GetContainerSystem().RemoveItemByPos(k.Parent(item), k.GetPos(item), count);
}

function OnUse(js, item, player, parm)
{
	OnBatchUse(js, item, player, 1);
}
