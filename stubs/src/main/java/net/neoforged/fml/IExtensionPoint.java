// Stand-in for FML's IExtensionPoint: the marker of extension objects a mod hands its container.
package net.neoforged.fml;

public interface IExtensionPoint {
}
