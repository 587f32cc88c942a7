package com.d2.serv.game.EquipModule;

/**
 * Nothing in this code reaches this module yet: Main only registers it.
 */
public class InscribeSystem extends PlainModule
{
}
