/*
 * Registers the mod's blocks, tile entities, items, display names and shaped recipes during FML
 * initialization, and hands the SMS queue to SimLib when a server starts and stops. init first
 * runs the proxy's renderer setup, binds the GUI handler and registers ChatRelay on the event bus,
 * then builds every block and item into static fields that the registration calls and
 * registerRecipes read, so those fields stay null until init runs. Recipe ingredients come from
 * IC2 when it supplies them and otherwise fall back to other ingredients.
 */
package com.belvelio.main;

import com.belvelio.blocks.BlockCable;
import com.belvelio.blocks.BlockComputer;
import com.belvelio.blocks.BlockGSM;
import com.belvelio.blocks.BlockMachine;
import com.belvelio.blocks.BlockMonitor;
import com.belvelio.blocks.BlockSimProgrammer;
import com.belvelio.blocks.BlockZ32;
import com.belvelio.blocks.BlockZ8;
import com.belvelio.blocks.TileEntityCdBurner;
import com.belvelio.blocks.TileEntityComputer;
import com.belvelio.blocks.TileEntityMonitor;
import com.belvelio.blocks.TileEntityPressPrinter;
import com.belvelio.blocks.TileEntitySiliconPrinter;
import com.belvelio.blocks.TileEntitySimProgrammer;
import com.belvelio.blocks.TileEntityZ32;
import com.belvelio.blocks.TileEntityZ8;
import com.belvelio.computer.ChatRelay;
import com.belvelio.computer.SimLib;
import com.belvelio.gui.GuiHandler;
import com.belvelio.items.ItemFloppy;
import com.belvelio.items.ItemHardDisk;
import com.belvelio.items.ItemProcessor;
import com.belvelio.items.ItemProcessorPress;
import com.belvelio.items.ItemSimCard;
import com.belvelio.items.ItemTelephone;
import com.belvelio.items.ItemZ32Storage;
import com.belvelio.network.PacketHandler;

import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.SidedProxy;
import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.event.FMLPostInitializationEvent;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.common.event.FMLServerStartingEvent;
import cpw.mods.fml.common.event.FMLServerStoppingEvent;
import cpw.mods.fml.common.network.NetworkMod;
import cpw.mods.fml.common.network.NetworkRegistry;
import cpw.mods.fml.common.registry.GameRegistry;
import cpw.mods.fml.common.registry.LanguageRegistry;

import ic2.api.Items;

import java.io.File;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.oredict.ShapedOreRecipe;

import unnamed.amq;
import unnamed.tj;
import unnamed.up;
import unnamed.ur;

@Mod(name = "Digital Electronics", version = "1.1.8", modid = "de")
@NetworkMod(clientSideRequired = true, serverSideRequired = false, channels = { "DEMonitor", "deComputer", "dePhone" }, packetHandler = PacketHandler.class)
public class Main {
	// Filled by FML with the loaded mod object; init passes it to registerGuiHandler.
	@Mod.Instance("de")
	public static Main instance;

	// Block fields, each null until init constructs it.
	public static amq computer;
	public static amq cable;
	public static amq monitor;
	public static amq z8;
	public static amq z32;
	public static amq gsm;
	public static amq simProgrammer;
	public static amq pressPrinter;
	public static amq siliconPrinter;
	public static amq cdBurner;
	// Item fields, also null before init; registerRecipes and ProcessorRecipes.getProcessorForCode
	// read them, so neither may run earlier.
	public static up hardDisk;
	public static up floppy;
	public static up telephone;
	public static up simCard;
	public static up processorPress;
	public static up z8Cpu;
	public static up z16Cpu;
	public static up dan200Cpu;
	public static up z32HardDisk;
	public static up blankCd;
	public static up z32CdRom;

	// FML injects ClientProxy on the client and CommonProxy on the server side, so
	// registerRenderers does real work only on the client.
	@SidedProxy(clientSide = "com.belvelio.main.ClientProxy", serverSide = "com.belvelio.main.CommonProxy")
	public static CommonProxy proxy;

	@Mod.PreInit
	public void preInit(FMLPreInitializationEvent event) {
	}

	@Mod.Init
	public void init(FMLInitializationEvent event) {
		// Renderer setup runs before any block is built; on the server proxy it does nothing.
		proxy.registerRenderers();

		// The GUI handler is tied to this mod instance, so instance must already be set.
		NetworkRegistry.instance().registerGuiHandler(instance, new GuiHandler());

		MinecraftForge.EVENT_BUS.register(new ChatRelay());

		// Each block gets a fixed numeric ID, and the value returned by a(tj.d) is what gets
		// stored and registered.
		computer = new BlockComputer(3214).a(tj.d);
		z8 = new BlockZ8(3219).a(tj.d);
		z32 = new BlockZ32(3370).a(tj.d);
		cable = new BlockCable(3215).a(tj.d);
		monitor = new BlockMonitor(3216).a(tj.d);
		gsm = new BlockGSM(3220).a(tj.d);
		simProgrammer = new BlockSimProgrammer(3222).a(tj.d);
		// The three machines share BlockMachine and differ in the second argument 0, 1, 2, a name
		// and a final number.
		pressPrinter = new BlockMachine(3224, 0, "pressPrinter", 3).a(tj.d);
		siliconPrinter = new BlockMachine(3225, 1, "siliconPrinter", 4).a(tj.d);
		cdBurner = new BlockMachine(3371, 2, "cdBurner", 6).a(tj.d);

		// Only hardDisk goes through a(tj.d); the other items are stored exactly as constructed.
		hardDisk = new ItemHardDisk(3217).a(tj.d);
		floppy = new ItemFloppy(3218);
		telephone = new ItemTelephone(3221);
		simCard = new ItemSimCard(3223);
		processorPress = new ItemProcessorPress(3226);
		// The three CPUs share ItemProcessor and differ only in ID and ProcessorRecipes type
		// string; all pass 17.
		z8Cpu = new ItemProcessor(3227, ProcessorRecipes.TYPE_Z8, 17);
		z16Cpu = new ItemProcessor(3228, ProcessorRecipes.TYPE_Z16, 17);
		dan200Cpu = new ItemProcessor(3229, ProcessorRecipes.TYPE_DAN200, 17);
		// Storage items share ItemZ32Storage and are told apart by the variant argument 0, 1 or 2.
		z32HardDisk = new ItemZ32Storage(3232, 0, "z32HardDisk", 18);
		blankCd = new ItemZ32Storage(3233, 1, "blankCd", 19);
		z32CdRom = new ItemZ32Storage(3234, 2, "z32CdRom", 20);

		// Registration comes after construction because these calls take the static fields; run
		// earlier, they would receive null.
		GameRegistry.registerBlock(gsm, "gsm");
		GameRegistry.registerBlock(simProgrammer, "simProgrammer");
		GameRegistry.registerBlock(pressPrinter, "pressPrinter");
		GameRegistry.registerBlock(siliconPrinter, "siliconPrinter");
		GameRegistry.registerBlock(cdBurner, "cdBurner");
		GameRegistry.registerBlock(monitor, "monitor");
		GameRegistry.registerBlock(cable, "dataCable");
		GameRegistry.registerBlock(computer, "deComputer");
		GameRegistry.registerBlock(z8, "deZ8");
		GameRegistry.registerBlock(z32, "deZ32");

		// Tile entity classes get their own string keys; "deComputer", "deZ8" and "deZ32" repeat
		// block names in the separate tile entity registry.
		GameRegistry.registerTileEntity(TileEntityMonitor.class, "deMonitor");
		GameRegistry.registerTileEntity(TileEntityComputer.class, "deComputer");
		GameRegistry.registerTileEntity(TileEntityZ8.class, "deZ8");
		GameRegistry.registerTileEntity(TileEntityZ32.class, "deZ32");
		GameRegistry.registerTileEntity(TileEntitySimProgrammer.class, "deSimProgrammer");
		GameRegistry.registerTileEntity(TileEntityPressPrinter.class, "dePressPrinter");
		GameRegistry.registerTileEntity(TileEntitySiliconPrinter.class, "deSiliconPrinter");
		GameRegistry.registerTileEntity(TileEntityCdBurner.class, "deCdBurner");

		GameRegistry.registerItem(floppy, "floppy");
		GameRegistry.registerItem(hardDisk, "hardDisk");
		GameRegistry.registerItem(telephone, "telephone");
		GameRegistry.registerItem(simCard, "simCard");
		GameRegistry.registerItem(processorPress, "processorPress");
		GameRegistry.registerItem(z8Cpu, "z8Cpu");
		GameRegistry.registerItem(z16Cpu, "z16Cpu");
		GameRegistry.registerItem(dan200Cpu, "dan200Cpu");
		GameRegistry.registerItem(z32HardDisk, "z32HardDisk");
		GameRegistry.registerItem(blankCd, "blankCd");
		GameRegistry.registerItem(z32CdRom, "z32CdRom");

		// Display names do not always follow field names: computer shows as Z16 and telephone as
		// Z3310.
		LanguageRegistry.addName(gsm, "GSM");
		LanguageRegistry.addName(simProgrammer, "SIM Programmer");
		LanguageRegistry.addName(pressPrinter, "Press Printer");
		LanguageRegistry.addName(siliconPrinter, "Silicon Laser Printer");
		LanguageRegistry.addName(monitor, "Monitor");
		LanguageRegistry.addName(cable, "Cable");
		LanguageRegistry.addName(computer, "Z16");
		LanguageRegistry.addName(z8, "Z8");
		LanguageRegistry.addName(z32, "Z32");
		LanguageRegistry.addName(cdBurner, "CD Burner");

		LanguageRegistry.addName(hardDisk, "Hard Disk");
		LanguageRegistry.addName(floppy, "Floppy Disk");
		LanguageRegistry.addName(telephone, "Z3310");
		LanguageRegistry.addName(simCard, "SIM Card");
		LanguageRegistry.addName(processorPress, "Processor Press");
		LanguageRegistry.addName(z8Cpu, "Z8 CPU");
		LanguageRegistry.addName(z16Cpu, "Z16 CPU");
		LanguageRegistry.addName(dan200Cpu, "DAN200 CPU");
		LanguageRegistry.addName(z32HardDisk, "Z32 Hard Disk");
		LanguageRegistry.addName(blankCd, "Blank CD");
		LanguageRegistry.addName(z32CdRom, "CD-ROM");

		// Recipes come last because they use the blocks and items built above as outputs and
		// ingredients.
		this.registerRecipes();
	}

	// Resolves shared ingredients once, then adds recipes; fallbacks chain, so if IC2 lacks
	// advancedCircuit but has electronicCircuit, advancedCircuit becomes that IC2 circuit rather
	// than the plain fallback.
	private void registerRecipes() {
		ur circuit = this.ic2Item("electronicCircuit", new ur(up.aC));
		ur advancedCircuit = this.ic2Item("advancedCircuit", circuit);
		ur machine = this.ic2Item("machine", new ur(amq.aE));
		ur advancedMachine = this.ic2Item("advancedMachine", machine);
		ur battery = this.ic2Item("chargedReBattery", new ur(up.aC));
		ur cableItem = this.ic2Item("insulatedCopperCableItem", new ur(up.aC));
		ur rubber = this.ic2Item("rubber", new ur(up.aF));
		// plastic falls back to rubber, which falls back to ur(up.aF), so without either IC2 item
		// both letters stand for the same ingredient.
		ur plastic = this.ic2Item("plastic", rubber);
		ur refinedIron = this.ic2Item("refinedIronIngot", new ur(up.o));
		ur frequencyTransmitter = this.ic2Item("frequencyTransmitter", new ur(up.aQ));
		ur miningLaser = this.ic2Item("miningLaser", new ur(up.n));

		// Each recipe lists three row strings and then character-ingredient pairs, in
		// ShapedOreRecipe form; a space in a row leaves that cell empty, as in the blankCd ring.
		this.addRecipe(new ur(cable, 6), "RRR", "CCC", "RRR", 'R', rubber, 'C', cableItem);
		// hardDisk and z32HardDisk share a layout; only the centre ingredient changes, to
		// advancedCircuit for the Z32 disk.
		this.addRecipe(new ur(hardDisk), "III", "RDR", "III", 'I', refinedIron, 'R', up.aC, 'D', up.n);
		this.addRecipe(new ur(z32HardDisk), "III", "RAR", "III", 'I', refinedIron, 'R', up.aC, 'A', advancedCircuit);
		this.addRecipe(new ur(floppy), "PPP", "PRP", "PIP", 'P', up.aK, 'R', up.aC, 'I', up.o);
		this.addRecipe(new ur(blankCd), " G ", "GPG", " G ", 'G', amq.P, 'P', plastic);
		this.addRecipe(new ur(simCard), "PPP", "RGR", "PPP", 'P', plastic, 'R', up.aC, 'G', up.p);

		this.addRecipe(new ur(monitor), "GGG", "GCG", "IRI", 'G', amq.P, 'C', circuit, 'I', up.o, 'R', up.aC);
		// Items built in init, such as z8Cpu here and monitor below, serve as ingredients, so
		// those fields must be set before this runs.
		this.addRecipe(new ur(z8), "IRI", "CPC", "IMI", 'I', up.o, 'R', up.aC, 'C', circuit, 'P', z8Cpu, 'M', machine);
		// computer and z32 share layout and ingredients except 'H', which is hardDisk for one and
		// z32HardDisk for the other.
		this.addRecipe(new ur(computer), "IMI", "CPC", "IHI", 'I', refinedIron, 'M', monitor, 'C', advancedCircuit, 'P',
				z16Cpu, 'H', hardDisk);
		this.addRecipe(new ur(z32), "IMI", "CPC", "IHI", 'I', refinedIron, 'M', monitor, 'C', advancedCircuit, 'P', z16Cpu, 'H', z32HardDisk);

		this.addRecipe(new ur(telephone), "GPG", "CBC", "IRI", 'G', amq.bt, 'P', z8Cpu, 'C', circuit, 'B',
				battery, 'I', up.o, 'R', up.aC);
		this.addRecipe(new ur(gsm), " F ", "CPC", "IMI", 'F', frequencyTransmitter, 'C', cable, 'P', z8Cpu, 'I',
				refinedIron, 'M', machine);

		this.addRecipe(new ur(simProgrammer), "PPP", "CPC", "IMI", 'P', plastic, 'C', circuit, 'I', up.o,
				'M', machine);

		// Each machine-block recipe from gsm on ends in the row IMI with M bound to machine.
		this.addRecipe(new ur(pressPrinter), "PPP", "CLC", "IMI", 'P', plastic, 'C', circuit, 'L', amq.ac,
				'I', refinedIron, 'M', machine);
		// Without IC2, advancedMachine falls back to machine's value, so 'A' and 'M' resolve to
		// the same ingredient here.
		this.addRecipe(new ur(siliconPrinter), "DLD", "CAC", "IMI", 'D', up.n, 'L', miningLaser,
				'C', advancedCircuit, 'A', advancedMachine, 'I', refinedIron, 'M', machine);
		this.addRecipe(new ur(cdBurner), "PGP", "CLC", "IMI", 'P', plastic, 'G', amq.P, 'C', circuit, 'L',
				miningLaser, 'I', refinedIron, 'M', machine);
	}

	// Wraps the pattern and ingredient pairs in Forge's ShapedOreRecipe, which also accepts ore
	// dictionary names as ingredients, then registers it.
	private void addRecipe(ur output, Object... recipe) {
		GameRegistry.addRecipe(new ShapedOreRecipe(output, recipe));
	}

	// When Items.getItem finds the name, its result passed through l() is returned; a null lookup
	// returns fallback unchanged.
	private ur ic2Item(String name, ur fallback) {
		ur stack = Items.getItem(name);
		return stack == null ? fallback : stack.l();
	}

	@Mod.PostInit
	public void postInit(FMLPostInitializationEvent event) {
	}

	@Mod.ServerStarting
	public void serverStarting(FMLServerStartingEvent event) {
		// SimLib gets the queue file each time a server starts; serverStopping calls saveQueue
		// without a file argument.
		SimLib.loadQueue(this.getSmsQueueFile(event.getServer()));
	}

	@Mod.ServerStopping
	public void serverStopping(FMLServerStoppingEvent event) {
		SimLib.saveQueue();
	}

	private File getSmsQueueFile(MinecraftServer server) {
		// The file name is fixed and resolved against the File that server.e(".") returns.
		File root = server.e(".");
		return new File(root, "digital_electronics_sms_queue.dat");
	}
}
