// Login gift items (AdultSystem): each one used gives [type, amount]: experience (type -1) or capital of that
// type (0 money, 2 gold). Batch use (395) opens several at once.
var Gift = { i995001: [-1, 300], i995002: [0, 500], i995003: [2, 10], i995004: [-1, 19000] };

function OnBatchUse(js, item, player, count)
{
	var k = js.GetKernel();
	var cfg = k.GetConfig(item), gift = Gift[cfg];
	if (gift[0] < 0)
		js.GetLevelSystem().AddExp(player, js.Int(gift[1] * count));
	else
		js.GetCapitalSystem().IncCapital(player, gift[0], js.Int(gift[1] * count), 104, cfg);
	js.GetContainerSystem().RemoveItemByPos(k.Parent(item), k.GetPos(item), count);
}

function OnUse(js, item, player, parm)
{
	OnBatchUse(js, item, player, 1);
}
