// Food: each one adds the HP of its config's AddBlood and leaves the stack.
var P = Java.type("com.d2.serv.game.Public.PropertyIndex");

function Eat(js, item, player, count)
{
	var k = js.GetKernel();
	k.IncInt(player, P.HP, js.Int(k.QueryConfigInt(k.GetConfig(item), P.AddBlood) * count));
	if (k.QueryInt(item, P.ItemFoldNum) > count)
		k.IncInt(item, P.ItemFoldNum, -count);
	else
		k.DestroySelf(item);
}

function OnUse(js, item, player, parm)
{
	Eat(js, item, player, 1);
}

function OnBatchUse(js, item, player, count)
{
	Eat(js, item, player, count);
}
