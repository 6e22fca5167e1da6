// Stand-in for FML's FMLCommonSetupEvent: the mod-bus common setup event, with enqueueWork.
package net.neoforged.fml.event.lifecycle;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
}
