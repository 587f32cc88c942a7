/*
 * Maps a card type to a property index and a record index.
 */
package com.d2.serv.game.Interface;

import com.d2.serv.game.Kernel.KernelPublic.IModule;

public interface ICardHomeSystem extends IModule
{
	int getPropertyIndex(int cardType);

	int getRecordIndex(int cardType);
}
