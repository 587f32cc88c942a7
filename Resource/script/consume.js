// An item whose whole work is being used up (the server then applies what the item id gives, e.g. the chat film).
function OnUse(js, item, player, parm)
{
	var k = js.GetKernel();
	js.GetContainerSystem().RemoveItemByPos(k.Parent(item), k.GetPos(item), 1);
}
