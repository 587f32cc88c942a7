package com.d2.serv.game.EquipModule;

import com.d2.serv.game.Public.BaseModule;

/**
 * A module that Main registers but that nothing in this code reaches yet: it loads nothing and
 * registers no handler.
 */
public class PlainModule extends BaseModule
{
}
