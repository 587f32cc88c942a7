// A card item: using it from the pack puts it into the player's card box, when an open slot is free
// (checkPutInCardBox tells the player when the box is full).
function OnUse(js, item, player, parm)
{
	var box = js.GetKernel().FindModule("CardBoxSystem");
	if (box.checkPutInCardBox(player))
		box.putInCardBox(player, item);
}
