// Rookie gift bags: a bag opens into its contents when the pack, without the bag, has room for them all.
// An entry is [config, count] or [config, 1, identify count]: that item is made identified (IdentifySystem).
var PlaceItemInfo = Java.type("com.d2.serv.game.Public.PlaceItemInfo");
var VarList = Java.type("com.d2.serv.game.Kernel.Tools.VarList");
var Contents = {
	i159110: [["i996001", 10], ["i996002", 4], ["i996005", 1], ["i996003", 1], ["i190245", 1], ["i996004", 1], ["i148018", 3], ["i995002", 3], ["i995003", 10], ["i160050", 1], ["i159104", 1]],
	i160050: [["i996001", 5], ["i993003", 1], ["i993102", 1, 2]],
	i159104: [["i996002", 5], ["i991001", 3], ["i991002", 2], ["i991011", 1], ["i990001", 10], ["i990002", 3], ["i159065", 1], ["i159066", 1]] };

function OnUse(js, item, player, parm)
{
	var k = js.GetKernel();
	var list = js.GetPlaceItemList(), all = js.GetPlaceItemList();
	var contents = Contents[k.GetConfig(item)];
	for (var i = 0; i < contents.length; i++)
	{
		js.ItemListAddItemPlaceInfo(all, new PlaceItemInfo(contents[i][0], contents[i][1]));
		if (contents[i].length < 3)
			js.ItemListAddItemPlaceInfo(list, new PlaceItemInfo(contents[i][0], contents[i][1]));
	}
	var bag = js.GetPlaceItemList();
	js.ItemListAddItemPlaceInfo(bag, new PlaceItemInfo(k.GetConfig(item), 1));
	if (!js.GetPackSystem().CheckPlacePackItemList(player, all, bag))
	{
		k.SysInfo(player, 2, "lg_Pack_Full", null);
		return;
	}
	k.DestroySelf(item);
	js.GetPackSystem().PlacePackItemList(player, list);
	for (var i = 0; i < contents.length; i++)
	{
		if (contents[i].length < 3)
			continue;
		var made = k.Create(contents[i][0]), count = new VarList();
		count.AddInt(contents[i][2]);
		js.GetIdentifySystem().SetEquipIdentifyPropCount(made, count);
		js.GetIdentifySystem().FlushEquipIdentifyProp(made);
		js.GetPackSystem().AutoPlaceItemToBox(player, made);
	}
}
