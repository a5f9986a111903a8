// Stand-in for Forge's IEventBus: nothing here posts mod events.
package net.minecraftforge.eventbus.api;

public interface IEventBus {}
