// Energy potion: each one adds its ItemSP energy, up to what EnergySystem still allows, and leaves the stack.
var P = Java.type("com.d2.serv.game.Public.PropertyIndex");

function Drink(js, item, player, count)
{
	var k = js.GetKernel();
	var add = Math.min(k.QueryInt(item, P.ItemSP) * count, js.GetEnergySystem().CanIncEnergy(player));
	k.IncInt(player, P.Energy, js.Int(add));
	if (k.QueryInt(item, P.ItemFoldNum) > count)
		k.IncInt(item, P.ItemFoldNum, -count);
	else
		k.DestroySelf(item);
}

function OnUse(js, item, player, parm)
{
	Drink(js, item, player, 1);
}

function OnBatchUse(js, item, player, count)
{
	Drink(js, item, player, count);
}
