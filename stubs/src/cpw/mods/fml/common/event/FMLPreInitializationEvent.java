// Stand-in: FML's lifecycle event.
package cpw.mods.fml.common.event;

public class FMLPreInitializationEvent {
}
