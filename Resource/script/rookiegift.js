// Rookie gift bags: a bag opens into its contents when the pack, without the bag, has room for them all.
var PlaceItemInfo = Java.type("com.d2.serv.game.Public.PlaceItemInfo");
var Contents = { i160050: [["i996001", 5]], i159104: [["i996002", 5]], i159110: [["i996001", 5], ["i996002", 5]] };

function OnUse(js, item, player, parm)
{
	var k = js.GetKernel();
	var list = js.GetPlaceItemList();
	var contents = Contents[k.GetConfig(item)];
	for (var i = 0; i < contents.length; i++)
		js.ItemListAddItemPlaceInfo(list, new PlaceItemInfo(contents[i][0], contents[i][1]));
	var bag = js.GetPlaceItemList();
	js.ItemListAddItemPlaceInfo(bag, new PlaceItemInfo(k.GetConfig(item), 1));
	if (!js.GetPackSystem().CheckPlacePackItemList(player, list, bag))
	{
		k.SysInfo(player, 2, "lg_Pack_Full", null);
		return;
	}
	k.DestroySelf(item);
	js.GetPackSystem().PlacePackItemList(player, list);
}
