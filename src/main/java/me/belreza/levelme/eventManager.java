package me.belreza.levelme;

import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Listens to block breaks, kills and joins. Keeps per-player stats and per-class level and exp
 * under Users.<uuid> in the data file.
 */
public class eventManager implements Listener{
	//storage for config objects
	protected Plugin plugin;
	protected CustomConfig data;
	FileConfiguration dataFile;
	protected FileConfiguration config;
	protected double Z;
	protected double X;
	protected double Y;
	protected double L;
	protected List<String> nonAirItems;
	protected boolean xpCapEnabled;
	protected String expGainMessage;
	protected String levelUpMessage;
	protected String capReachMessage;
	
	/**
	 * Messages and formula constants are read once here, so config changes made later are not
	 * picked up by this instance.
	 */
	public eventManager(CustomConfig data, FileConfiguration config, JavaPlugin plugin) {
		this.data = data;
		this.dataFile = this.data.getConfig();
		this.config = config;
		this.plugin = plugin;
		this.xpCapEnabled = config.getBoolean("Server.capEnabled");
		this.expGainMessage = config.getString("Server.exp gain message");
		this.levelUpMessage = config.getString("Server.level up message");
		this.capReachMessage = config.getString("Server.exp cap reached message");
		this.nonAirItems = config.getStringList("items not to consider air");
		
		// Exp needed for the next level = X^(level+Z) + Y, minus L with levelup.lowerExpNeeded.
		// With X=2, Z=1, Y=10, L=5 at level 3, that is 2^4+10 = 26, or 21 with the permission.
		this.Z = config.getDouble("expFormula.Z");
		this.X = config.getDouble("expFormula.X");
		this.Y = config.getDouble("expFormula.Y");
		this.L = config.getDouble("expFormula.L");
	}
	
	
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent p) {
		Player player = p.getPlayer();
		UUID id = player.getUniqueId();
		//write username to file
		this.dataFile.set("Users." + id.toString() + ".username", p.getPlayer().getName());
		
		//retrieve list of enabledClasses from config
		List<String> enabledClasses = this.config.getStringList("enabledClasses");
		// Only filled in when missing, so a choice made with /stfu survives rejoining.
		if(!this.dataFile.isSet("Users." + id + ".Exp Messages"))
			this.dataFile.set("Users." + id + ".Exp Messages", true);
		
		//interates through enabledClasses and adds a space in their config for each class in config.yml
		int currentLevel;
		for(int i = 0; i < enabledClasses.size(); i++) {
			String className = enabledClasses.get(i);
			
			String writePath = "Users." + id + ".classes." + className;
			//sets class.level to value, or returns 0 (0=level which is invalid)
			currentLevel = this.dataFile.getInt(writePath + ".level");
			
			//writes whether or not the player has been reminded (message to player when they go over the xp cap for this time frame)
			this.dataFile.set("Users." + id + ".classes." + className + ".capReminded", false);
		
			//if there's no value for level
			if(currentLevel == 0) {
				// getInt returns 0 for a missing key, so 0 is treated as a new class entry and
				// starts at level 1.
				currentLevel = 1;
				this.dataFile.set(writePath + ".level", 1);
			}
			
			
			//retrieve the exp needed for the next level and save that to record
			double xpNeeded = getExpNeeded(player, className);
			// Computed after the level fix above, because getExpNeeded reads the stored level.
			this.dataFile.set(writePath + ".Exp needed", xpNeeded);
		}
	}
	
	@EventHandler
	public void onBlockMine(BlockBreakEvent b) {
		Player player = b.getPlayer();
		// Upper-cased so it matches the material keys under classes.<class>.blocks.
		String block = b.getBlock().getType().name().toUpperCase();
		// Cancelled breaks give no exp and are not counted.
		if(player == null || b.isCancelled())
			return;
		
		UUID id = b.getPlayer().getUniqueId();
		List<String> enabledClasses = this.config.getStringList("enabledClasses");
		
		for(int i = 0; i < enabledClasses.size(); i++) {
			String className = enabledClasses.get(i);
			List<String> permissions = this.config.getStringList("classes." + className + ".requiredPermissions");
			//checks to see if player has permission to earn exp in class
			boolean hasPermission = true;
			// The player needs every listed permission. Once one is missing the rest are not
			// checked. An empty list lets everyone earn.
			for(int j = 0; j < permissions.size(); j++) {
				if(hasPermission)
					hasPermission = player.hasPermission(permissions.get(j));
			}
			
			if(hasPermission) {
				String searchLocation = "classes." + className;
				//exp for this block type from config (0 if not set)
				double points = this.config.getDouble(searchLocation + ".blocks." + block);
				
				//Passes xp onto the checkExpCap function to check if the xp gained will exceed the time limit
				if(this.xpCapEnabled)
					points = checkExpCap(player, className, points);
				//skip when no exp is gained
				if(points != 0) {
					this.addExp(player, points, enabledClasses.get(i));
					//Send players exp gain message
					boolean toggle = this.dataFile.getBoolean("Users." + id + ".Exp Messages");
					if(toggle) {
						String message = this.expGainMessage;
						message = customMessage(message, player, className, points);
						player.sendMessage(message);
					}
				}
			}
		}
		
		// Breaks are counted even when no class gave exp: a total at count and a per-material
		// total at <BLOCK>.Count.
		int breakCount = this.dataFile.getInt("Users." + id.toString() + ".Mined Blocks.count");
		//adds one to break count
		breakCount += 1;
		this.dataFile.set("Users." + id.toString() + ".Mined Blocks.count", breakCount);
		
		String writePath = "Users." + id.toString() + ".Mined Blocks." + block + ".Count";
		int brokenCount = this.dataFile.getInt(writePath);
		brokenCount += 1;
		
		this.dataFile.set(writePath, brokenCount);
		
	}
	
	@EventHandler
	public void onMobKill(EntityDeathEvent d) {
		Player player = d.getEntity().getKiller();
		String EntityName = null;
		if(player == null)	//if no player killed the target, exit
			return;
		// Any held item not listed in items not to consider air is recorded as AIR. A class's
		// weapons list must therefore name AIR to earn from those kills.
		String causeOfDeath = player.getItemInHand().getType().name().toUpperCase();
		if(!this.nonAirItems.contains(causeOfDeath))
			causeOfDeath = Material.AIR.toString().toUpperCase();
		
		UUID id = player.getUniqueId();
		String writePath = "Users." + id + "." + "Kills";
		
		boolean isPlayer = false;
		if (d.getEntityType().equals(EntityType.PLAYER)) {
			writePath += ".PlayerKills";
			EntityName = ((Player) d.getEntity()).getName();
			// Player kills are keyed by the victim's name rather than UUID.
			int victimKills = this.dataFile.getInt(writePath + "." + causeOfDeath + "." + EntityName);
			this.dataFile.set(writePath + "." + causeOfDeath + "." + EntityName, victimKills + 1);
			isPlayer = true;
		}else{
			writePath += ".MobKills";
			String mobKillPath = writePath + "." + causeOfDeath + "." + d.getEntityType().toString();
			this.dataFile.set(mobKillPath, this.dataFile.getInt(mobKillPath) + 1);
		}
		
		//.counts total player or mob kills
		writePath += ".Count";
		int killCount = this.dataFile.getInt(writePath);
		killCount += 1;
		this.dataFile.set(writePath, killCount);

		List<String> enabledClasses = this.config.getStringList("enabledClasses");
		for(int j = 0; j < enabledClasses.size(); j++) {
			String className = enabledClasses.get(j);
			List<String> weaponsAllowed = this.config.getStringList("classes." + className + ".weapons");
			String mobOrPlayer;
			// Player kills use the lowercase key player. Mob kills use the entity type name, such
			// as ZOMBIE.
			if(isPlayer)
				mobOrPlayer = "player";
			else
				mobOrPlayer = d.getEntityType().toString();
			
			// Only classes whose weapons list holds the recorded item earn exp for this kill.
			if(weaponsAllowed.contains(causeOfDeath)) {
				//If they can use weapon, add exp, check exp cap, check levelup, etc
				//gets exp earned for given mobtype
				double exp = this.config.getDouble("classes." + className + ".kills." + mobOrPlayer);
				if(this.xpCapEnabled)
					exp = checkExpCap(player, className, exp);
				if(exp!=0) {
					this.addExp(player, exp, className);
					boolean toggle = this.dataFile.getBoolean("Users." + id + ".Exp Messages");
					if(toggle && exp != 0) {
						String message = this.expGainMessage;
						message = customMessage(message, player, className, exp);
						player.sendMessage(message);
					}
				}
			}
		}
	}
	
	/**
	 * Returns how much of points may still be granted in the current cap time frame, and updates
	 * the stored running total.
	 */
	private double checkExpCap(Player player, String className, double points) {
		UUID id = player.getUniqueId();
		//Checks if player is above the specified exp cap for that class
		//gets cap from config file for that class
		double classExpCap = this.config.getDouble("classes." + className + ".xpCap");
		//get xp gained so far this timeframe
		double currentExpGained = this.dataFile.getDouble("Users." + id + ".classes." + className + ".xpGainedThisTimeFrame");
		//gets the server set time when the cap will be (re)set
		long serverCapTime = this.dataFile.getLong("Server.xpCapResetTime");
		//get the last recorded cap reset time -> used to check if need to reset xp
		long playerCapTime = this.dataFile.getLong("Users." + id + ".classes." + className + ".xpCapTime");
		
		// Matching reset times mean the player is still in the same time frame. Unset values on
		// both sides read as 0 and also match.
		if(playerCapTime == serverCapTime) {
			//if the player time is equal to the server time, the last update to the cap has happened
			if((currentExpGained + points) > classExpCap) {
				//the gain would go over the cap, so only the remainder up to the cap is given
				points = Math.max(0, classExpCap - currentExpGained);
				currentExpGained = classExpCap;
				//send a message to the user, once per exceeding the cap
				boolean reminded = this.dataFile.getBoolean("Users." + id + ".classes." + className + ".capReminded"); 
				if(!reminded) {
					String message = this.customMessage(capReachMessage, player, className, points);
					player.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
					this.dataFile.set("Users." + id + ".classes." + className + ".capReminded", true);
				}
			}
			else
				currentExpGained = currentExpGained + points;
			this.dataFile.set("Users." + id + ".classes." + className + ".xpGainedThisTimeFrame", currentExpGained);
		}else {
			//be sure to /reset/ how much xp gained so far and, set the cap time to match the last set cap time
			//this sets how much xp gained to be the amount gained this session
			this.dataFile.set("Users." + id + ".classes." + className + ".xpCapTime", serverCapTime);
			//all the xp gained this time frame, up to the cap
			points = Math.min(points, classExpCap);
			currentExpGained = points;
			this.dataFile.set("Users." + id + ".classes." + className + ".xpGainedThisTimeFrame", points);
			this.dataFile.set("Users." + id + ".classes." + className + ".capReminded", false);	//resets flag for reminder
		}
		return points;
	}
	
	
	
	/**
	 * Only the level is written. Stored Exp and Exp needed are left unchanged.
	 */
	public void setLevel(Player player, int level, String className) {
		String id = player.getUniqueId().toString();
		String writePath = "Users." + id + ".classes." + className + ".level";
		this.dataFile.set(writePath, level);
	}
	
	public double addExp(Player player, double exp, String className) {
		String id = player.getUniqueId().toString();
		String writePath = "Users." + id + ".classes." + className + ".Exp";
		double currentExp = this.dataFile.getDouble(writePath);
		this.dataFile.set(writePath, currentExp+exp);
		// Level ups are applied right after each gain. The returned value is the total before any
		// exp is spent on level ups.
		this.checkLevelUp(player, className);
		return currentExp+exp;
	}
	
	public double getExpNeeded(Player player, String className) {
		String writePath = "Users." + player.getUniqueId() + ".classes." + className;
		// A missing level reads as 0, which gives X^Z + Y.
		int currentLevel = this.dataFile.getInt(writePath + ".level");
		double xpNeeded = currentLevel+this.Z;
		xpNeeded = Math.pow(this.X, xpNeeded);
		//Y is added; L is subtracted for players with levelup.lowerExpNeeded
		xpNeeded += this.Y;
		if(player.hasPermission("levelup.lowerExpNeeded"))
			xpNeeded -= this.L;
		return xpNeeded;
	}
	
	
	
	//applies level ups for the stored exp - returns true if a level has been gained, false otherwise
	public boolean checkLevelUp(Player player, String className) {
		//gets ready to properly write to the database
		UUID id = player.getUniqueId();
		String writePath = "Users." + id + ".classes." + className;
		//pulls experience out of database
		double currentExp = this.dataFile.getDouble(writePath + ".Exp");
		//pulls current level out of database
		int currentLevel = this.dataFile.getInt(writePath + ".level");
		//determines how much xp until the next level
		double xpNeeded = getExpNeeded(player, className);
		boolean leveled = false;
		// Exp equal to the amount needed levels too. The loop can grant several levels from one gain.
		while(currentExp >= xpNeeded) {
			leveled = true;
			currentExp = currentExp - xpNeeded;	//removes amount of xp needed to level
			currentLevel++;
			this.dataFile.set(writePath + ".level", currentLevel);
			this.dataFile.set(writePath + ".Exp", currentExp);
			//run the configured level up reward commands
			List<String> commands = this.config.getStringList("classes." + className + ".levelRewards." + currentLevel);
			for(int i=0; i < commands.size(); i++) {
				String currentCommand = commands.get(i);
				// The level is written above, so <level> and <expNeeded> here show the level just reached.
				currentCommand = customMessage(currentCommand, player, className, 0);
				try {
					Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(), currentCommand);
				}catch(Exception e) {
					Bukkit.getLogger().warning(ChatColor.RED+"Error with command for "+className+" " + currentCommand);
				}
			}
			//get next level exp needed
				xpNeeded = currentLevel+this.Z;
				xpNeeded = Math.pow(this.X, xpNeeded);
				//Y is added; L is subtracted for players with levelup.lowerExpNeeded
				xpNeeded += this.Y;
				if(player.hasPermission("levelup.lowerExpNeeded"))
					xpNeeded -= this.L;
				String levelMessage = this.levelUpMessage;
				levelMessage = customMessage(levelMessage, player, className, 0);
				player.sendMessage(levelMessage);
		}
		//writes new back into file
		this.dataFile.set(writePath + ".level", currentLevel);
		this.dataFile.set(writePath + ".Exp", currentExp);
		// Keeps the stored Exp needed in step with the new level, matching what the join handler
		// writes.
		this.dataFile.set(writePath + ".Exp needed", xpNeeded);
		return leveled;
	}
	
	public String customMessage(String message, Player player, String className, double expGained) {
		
		message = message.replace("<player>", player.getDisplayName());
		message = message.replaceAll("<expGained>", String.valueOf(expGained));
		message = message.replaceAll("<level>", String.valueOf(getLevel(player, className)));
		message = message.replaceAll("<expNeeded>", String.valueOf(getExpNeeded(player, className)));
		message = message.replaceAll("<totalExp>", String.valueOf(getExp(player, className)));
		message = message.replaceAll("<class>", className);
		// Needed minus current exp: with 26 needed and 20 held, this gives 6.
		message = message.replaceAll("<expRemaining>", String.valueOf(-(getExp(player, className) - getExpNeeded(player, className))));
		// Done last, so & codes in placeholder values such as display names are translated too.
		message = ChatColor.translateAlternateColorCodes('&', message);		//translates & color codes
		return message;
	}
	
	
	public int getLevel(Player player, String className) {
		
		// Returns 0 when the class has no stored level.
		return this.dataFile.getInt("Users." + player.getUniqueId() + ".classes." + className + ".level");
	}
	
	public double getExp(Player player, String className) {
		
		return this.dataFile.getDouble("Users." + player.getUniqueId() + ".classes." + className + ".Exp");
	}
	
}
