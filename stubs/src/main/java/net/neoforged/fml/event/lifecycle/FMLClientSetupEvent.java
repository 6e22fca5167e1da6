// Stand-in for FML's FMLClientSetupEvent: the mod-bus client setup event, with enqueueWork.
package net.neoforged.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
}
