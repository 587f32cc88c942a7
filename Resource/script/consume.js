// An item whose whole work is being used up (the server then applies what the item id gives, e.g. the chat film).
var P = Java.type("com.d2.serv.game.Public.PropertyIndex");

function OnUse(js, item, player, parm)
{
	var k = js.GetKernel();
	if (k.QueryInt(item, P.ItemFoldNum) > 1)
		k.IncInt(item, P.ItemFoldNum, -1);
	else
		k.DestroySelf(item);
}
