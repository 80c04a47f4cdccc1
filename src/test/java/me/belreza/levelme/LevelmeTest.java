/*
 * Drives the plug-in through the stub server's console lines and checks both what it prints and
 * the data configuration it keeps. Each test starts in enable(), which sends System.out into a
 * buffer, enables the plug-in in a fresh temporary folder, waits for the exp cap reset task, and
 * joins Steve with the mining permission. count() then measures how often a text was printed, and
 * restore() gives back the real stdout.
 */
package me.belreza.levelme;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.block.BlockBreakEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Enables the plug-in as the server start does, in a temporary server folder with the shipped
 * config.yml, and runs the start's console lines. Steve has levelup.mining; players' messages print as [NAME] text.
 */
class LevelmeTest {
	/**
	 * Each test gets an empty folder, so config.yml and data.yml are written anew every time.
	 */
	@TempDir
	File folder;
	Server server;
	Levelme plugin;
	FileConfiguration data;
	String steve;
	/**
	 * Collects everything printed during one test; stdout keeps the real stream for restore().
	 */
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	PrintStream stdout = System.out;
	
	@BeforeEach
	void enable() throws Exception {
		// Autoflush is on so each line is in the buffer as soon as it is printed, before count()
		// reads it.
		System.setOut(new PrintStream(out, true));
		server = new Server(folder);
		// Set before enabling, because the plug-in and the scheduler's tasks reach the server
		// through the static Bukkit.getServer().
		Bukkit.setServer(server);
		plugin = (Levelme) server.enable(getClass().getClassLoader());
		// The live data configuration; the tests read it without saving, and the field is reused
		// across calls.
		data = plugin.dataFile;
		// the cap reset task starts at once on its own thread; gains are counted in the frame it sets
		for(int i = 0; i < 500 && !data.isSet("Server.xpCapResetTime"); i++)
			Thread.sleep(10);
		run("join Steve", "perm Steve levelup.mining");
		// The UUID comes from the name, so the same record prefix holds after Steve rejoins.
		steve = "Users." + server.getPlayer("Steve").getUniqueId() + ".";
	}
	
	@AfterEach
	void restore() {
		System.setOut(stdout);
	}
	
	void run(String... lines) {
		for(String line : lines)
			server.run(line);
	}
	
	int count(String text) {
		// A limit of -1 keeps trailing empty pieces, so a match at the very end still counts: "ab"
		// split on "b" gives ["a", ""], which is 1. Pattern.quote is needed because texts hold
		// regex characters such as [.
		return out.toString().split(Pattern.quote(text), -1).length - 1;
	}
	
	@Test
	void enableWritesFilesAndDisableSavesData() {
		File dir = new File(folder, "plugins/Levelme");
		assertTrue(new File(dir, "config.yml").exists());
		plugin.onDisable();
		// Reading data.yml back from disk shows that onDisable saved it.
		assertEquals("Steve", YamlConfiguration.loadConfiguration(new File(dir, "data.yml")).getString(steve + "username"));
	}
	
	@Test
	void joinWritesRecord() {
		assertTrue(data.getBoolean(steve + "Exp Messages"));
		assertEquals(1, data.getInt(steve + "classes.mining.level"));
		assertEquals(14.0, data.getDouble(steve + "classes.combat.Exp needed"));
	}
	
	@Test
	void miningGivesExpAndCountsBlocks() {
		run("break Steve COAL_ORE", "break Steve DIRT");
		assertEquals(5.0, data.getDouble(steve + "classes.mining.Exp"));
		// 9.0 is 14 needed less the 5 gained; DIRT gives no exp but is still counted, which makes
		// the count 2.
		assertEquals(1, count("[Steve] §b+5.0 mining exp (5.0/14.0), 9.0 to the next level"));
		assertEquals(2, data.getInt(steve + "Mined Blocks.count"));
		assertEquals(1, data.getInt(steve + "Mined Blocks.DIRT.Count"));
	}
	
	@Test
	void killsGiveExpForListedWeaponsAndCount() {
		// The BOW kill gives no exp but is still counted, so mob kills are 2 and player kills 1.
		run("join Alex", "kill Steve ZOMBIE IRON_SWORD", "kill Steve Alex DIAMOND_SWORD", "kill Steve CREEPER BOW");
		assertEquals(1, count("[Steve] §b+10.0 combat exp"));
		assertEquals(1, count("[Steve] §b+25.0 combat exp"));
		assertEquals(0, count("+15.0"));
		assertEquals(1, data.getInt(steve + "Kills.MobKills.BOW.CREEPER"));
		assertEquals(2, data.getInt(steve + "Kills.MobKills.Count"));
		assertEquals(1, data.getInt(steve + "Kills.PlayerKills.DIAMOND_SWORD.Alex"));
		assertEquals(1, data.getInt(steve + "Kills.PlayerKills.Count"));
	}
	
	@Test
	void levelUpAcrossLevelsRunsRewardWithNewLevel() {
		// 50 exp: 14 to reach level 2, 18 to reach level 3, 18 of the 26 for level 4 left
		run("break Steve DIAMOND_ORE");
		assertEquals(3, data.getInt(steve + "classes.mining.level"));
		assertEquals(18.0, data.getDouble(steve + "classes.mining.Exp"));
		assertEquals(1, count("[Steve] §6Steve reached mining level 2!"));
		assertEquals(1, count("[Steve] §6Steve reached mining level 3!"));
		// the level 2 reward: addexp <player> combat <level>
		assertEquals(2.0, data.getDouble(steve + "classes.combat.Exp"));
	}
	
	@Test
	void exactlyTheNeededExpLevelsAndLowerExpNeededTakesL() {
		// Exactly 14, the exp needed at level 1, is already enough to level up.
		run("addexp Steve combat 14");
		assertEquals(2, data.getInt(steve + "classes.combat.level"));
		// With levelup.lowerExpNeeded, 9 exp reaches level 2 and level 3 then needs 13, where 14
		// and 18 are needed without it, 5 less each time.
		run("perm Steve levelup.lowerExpNeeded", "addexp Steve mining 9");
		assertEquals(2, data.getInt(steve + "classes.mining.level"));
		assertEquals(0.0, data.getDouble(steve + "classes.mining.Exp"));
		assertEquals(13.0, data.getDouble(steve + "classes.mining.Exp needed"));
	}
	
	@Test
	void expCapCutsGainsUntilTheNextFrame() {
		assertEquals(1, count("[broadcast] §6The exp cap has been reset!"));
		// The new frame ends about an hour ahead, more than 3,590,000 ms from now.
		assertTrue(data.getLong("Server.xpCapResetTime") > System.currentTimeMillis() + 3590000);
		// IRON_ORE gives 10 and the first diamond 50 (60). The second diamond is cut to 40,
		// reaching the cap of 100. The third gives nothing and prints no second reminder.
		run("break Steve IRON_ORE", "break Steve DIAMOND_ORE", "break Steve DIAMOND_ORE", "break Steve DIAMOND_ORE");
		assertEquals(100.0, data.getDouble(steve + "classes.mining.xpGainedThisTimeFrame"));
		assertEquals(1, count("exp cap for now"));
		assertEquals(1, count("[Steve] §cYou reached the mining exp cap for now: 40.0 more exp given"));
		// a new frame, as the reset task sets it
		data.set("Server.xpCapResetTime", 1L);
		run("break Steve STONE");
		// 1.0 is the STONE gain alone, counted from zero again.
		assertEquals(1.0, data.getDouble(steve + "classes.mining.xpGainedThisTimeFrame"));
		assertFalse(data.getBoolean(steve + "classes.mining.capReminded"));
		// a first gain above the cap is cut to it, and the next gain takes nothing away
		data.set("Server.xpCapResetTime", 2L);
		// The live config is changed, so the cap of 30 applies without a reload.
		plugin.config.set("classes.mining.xpCap", 30);
		run("break Steve DIAMOND_ORE", "break Steve STONE");
		assertEquals(30.0, data.getDouble(steve + "classes.mining.xpGainedThisTimeFrame"));
		assertEquals(1, count("[Steve] §b+30.0 mining exp"));
		assertEquals(1, count(": 0.0 more exp given"));
	}
	
	@Test
	void commands() {
		// Level 3 needs 26, so /level shows 0.0/26.0 after setlevel.
		run("addexp Steve mining 5", "setlevel Steve combat 3", "as Steve /level combat", "as Steve /classes", "as Steve /levelup");
		assertEquals(5.0, data.getDouble(steve + "classes.mining.Exp"));
		assertEquals(1, count("§6Exp Added"));
		assertEquals(1, count("§6Level set"));
		assertEquals(1, count("[Steve] §bLevel: 3 Exp: 0.0/26.0"));
		assertEquals(1, count("[Steve] [mining, combat]"));
		assertEquals(1, count("[Steve] §6Commands:"));
		// /stfu turns the messages off, also after rejoining, and on again
		run("as Steve /stfu", "join Steve", "perm Steve levelup.mining", "break Steve STONE", "as Steve /stfu", "break Steve STONE");
		assertEquals(1, count("[Steve] §6Exp Messages: false"));
		// Only the STONE broken after messages are back on prints a gain.
		assertEquals(1, count("mining exp"));
		assertEquals(1, count("[Steve] §6Exp Messages: true"));
	}
	
	@Test
	void eventRules() {
		// The event is built by hand, because no console line can cancel it.
		BlockBreakEvent cancelled = new BlockBreakEvent(new Block(Material.STONE), server.getPlayer("Steve"));
		cancelled.setCancelled(true);
		server.getPluginManager().callEvent(cancelled);
		// A cancelled break is not counted at all.
		assertEquals(0, data.getInt(steve + "Mined Blocks.count"));
		// Alex lacks levelup.mining: the block counts, with no exp
		run("join Alex", "break Alex STONE");
		String alex = "Users." + server.getPlayer("Alex").getUniqueId() + ".";
		assertEquals(1, data.getInt(alex + "Mined Blocks.count"));
		assertEquals(0.0, data.getDouble(alex + "classes.mining.Exp"));
		// DIRT is not in items not to consider air, so it counts as AIR, which combat lists
		run("kill Steve ZOMBIE DIRT");
		assertEquals(1, data.getInt(steve + "Kills.MobKills.AIR.ZOMBIE"));
		// 10 is the same exp as for the ZOMBIE killed with IRON_SWORD in the kills test.
		assertEquals(10.0, data.getDouble(steve + "classes.combat.Exp"));
	}
	
	@Test
	void commandErrors() {
		// These four lines lack the amount, give a non-number, name an unknown class and name an
		// offline player; all four print the usage text.
		run("addexp Steve mining", "addexp Steve mining abc", "addexp Steve fishing 5", "addexp Bob mining 5");
		assertEquals(4, count("Correct use: /addexp <playername> <class> <amount>"));
		// Only setlevel reports an unknown class as "Invalid class"; /level prints its usage
		// instead.
		run("setlevel Steve fishing 3", "setlevel Bob mining 3", "as Steve /level fishing");
		assertEquals(1, count("Invalid class"));
		assertEquals(1, count("Correct use: /setlevel <playername> <class> <level>"));
		assertEquals(1, count("[Steve] Correct use: /level <class>"));
		// Alex lacks both permissions, and stfu and level are refused to the console as
		// player-only.
		run("join Alex", "as Alex /addexp Steve mining 5", "as Alex /setlevel Steve mining 5", "stfu", "level mining");
		assertEquals(2, count("[Alex] §cYou lack the permissions to do this!"));
		assertEquals(2, count("This command is for players only!"));
		// Steve's record is unchanged, so none of the refused commands took effect.
		assertEquals(0.0, data.getDouble(steve + "classes.mining.Exp"));
		assertEquals(1, data.getInt(steve + "classes.mining.level"));
	}
}
