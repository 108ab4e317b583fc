/*
 * Static helpers for processor crafting: they normalize type and code strings, map a code to one
 * of three CPU items, and test ingredients for plastic or silicon plate through the ore dictionary
 * and IC2. IC2 lookups run at most once each and are cached in static fields.
 */
package com.belvelio.main;

import ic2.api.Items;

import java.util.ArrayList;

import net.minecraftforge.oredict.OreDictionary;

import unnamed.ur;

public class ProcessorRecipes {
	public static final String TYPE_Z8 = "z8";
	public static final String TYPE_Z16 = "z16";
	public static final String TYPE_DAN200 = "dan200";

	/**
	 * The flags record that a lookup already ran, so a null result stays cached instead of
	 * repeating Items.getItem on every call.
	 */
	private static boolean lookedUpIc2Plastic = false;
	private static boolean lookedUpIc2Rubber = false;
	private static ur ic2Plastic = null;
	private static ur ic2Rubber = null;

	public static String normalizeType(String type) {
		return type == null ? "" : type.trim().toLowerCase();
	}

	public static String normalizeCode(String code) {
		return code == null ? "" : code.trim().toUpperCase();
	}

	public static ur getProcessorForCode(String code) {
		// Trimming and uppercasing first lets " 5a38 " match "5A38"; any other code, including
		// null (which becomes ""), returns null.
		String normalized = normalizeCode(code);
		if ("5A38".equals(normalized)) {
			return new ur(Main.z8Cpu, 1, 0);
		}
		if ("5A3136".equals(normalized)) {
			return new ur(Main.z16Cpu, 1, 0);
		}
		if ("44414E323030".equals(normalized)) {
			return new ur(Main.dan200Cpu, 1, 0);
		}
		return null;
	}

	public static boolean isPlastic(ur stack) {
		if (stack == null) {
			return false;
		}
		if (matchesOre(stack, "itemPlastic") || matchesOre(stack, "plastic")) {
			return true;
		}
		// Order is ore names, then IC2 plastic, then IC2 rubber, so rubber is also accepted as
		// plastic.
		if (!lookedUpIc2Plastic) {
			ic2Plastic = Items.getItem("plastic");
			lookedUpIc2Plastic = true;
		}
		if (ic2Plastic != null && OreDictionary.itemMatches(ic2Plastic, stack, false)) {
			return true;
		}
		if (!lookedUpIc2Rubber) {
			ic2Rubber = Items.getItem("rubber");
			lookedUpIc2Rubber = true;
		}
		return ic2Rubber != null && OreDictionary.itemMatches(ic2Rubber, stack, false);
	}

	public static boolean isSiliconPlate(ur stack) {
		if (stack == null) {
			return false;
		}
		if (matchesOre(stack, "plateSilicon")) {
			return true;
		}
		// A negative ID means the stack has no ore name; otherwise any name containing both
		// "plate" and "silicon" in any case passes, such as a "SiliconPlate" entry.
		int id = OreDictionary.getOreID(stack);
		if (id < 0) {
			return false;
		}
		String name = OreDictionary.getOreName(id);
		return name != null && name.toLowerCase().indexOf("plate") >= 0 && name.toLowerCase().indexOf("silicon") >= 0;
	}

	private static boolean matchesOre(ur stack, String oreName) {
		ArrayList ores = OreDictionary.getOres(oreName);
		for (int i = 0; i < ores.size(); ++i) {
			ur target = (ur) ores.get(i);
			// The false argument selects Forge's non-strict comparison; the first matching ore
			// entry ends the loop.
			if (OreDictionary.itemMatches(target, stack, false)) {
				return true;
			}
		}
		return false;
	}
}
