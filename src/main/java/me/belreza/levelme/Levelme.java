/*
 * Bootstraps the leveling plugin: it loads config.yml, opens data.yml through CustomConfig,
 * registers permissions and hands both configs to an eventManager listener that does all exp and
 * level bookkeeping. The data file lives in memory and is written to disk by a repeating task and
 * again on disable, so edits made by commands and events persist only after one of those saves.
 * When the cap is enabled, a second timer moves the server-wide cap reset time forward, which the
 * listener compares against each player's stored time. Commands validate their arguments here and
 * then delegate to the listener.
 */
package me.belreza.levelme;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Levelme extends JavaPlugin implements Listener{
	public eventManager event;
	public CustomConfig data;
	
	
	public CustomConfig getData() {
		return data;
	}
	public Logger log = Bukkit.getLogger();
	public PluginManager pluginManager=Bukkit.getServer().getPluginManager();
	public long xpTimeCap;
	public long saveTime;
	FileConfiguration config;
	FileConfiguration dataFile;
	private boolean xpCapEnabled;
	
	
	public void onEnable(){
		saveDefaultConfig();
		config = this.getConfig();
		xpCapEnabled = config.getBoolean("Server.capEnabled");
		// The configured value is multiplied by 20, the server's ticks per second, so a setting of
		// 300 gives a save every 6000 ticks.
		this.saveTime = config.getLong("saveTime")*20;
		
		try(InputStream resource = getResource("data.yml")){
		}catch(IOException e){}
		// The data file is opened only after the default config is saved, and dataFile is taken
		// from it for the commands below.
		data = new CustomConfig(this, "data.yml");
		dataFile = this.data.getConfig();
		
		// Each configured permission is registered first, then the three fixed nodes that the
		// commands and the exp formula check.
		List<String> permissions = config.getStringList("enabledPermissions");
		for(int i = 0; i < permissions.size(); i++) {
			pluginManager.addPermission(new Permission(permissions.get(i)));
		}
		pluginManager.addPermission(new Permission("levelup.addxp"));
		pluginManager.addPermission(new Permission("levelup.setlevel"));
		pluginManager.addPermission(new Permission("levelup.lowerExpNeeded"));
		
		
		// The listener must be built after config and data are loaded, because its constructor
		// reads messages and formula constants from them at once.
		event = new eventManager(this.data, this.config, this);
		pluginManager.registerEvents(this.event, this);
		
		
		//saves the data file on the main thread every saveTime ticks, so no change is made while it is written
		this.getServer().getScheduler().runTaskTimer(this, new Runnable() {
			public void run() {
				data.saveConfig();
			}
		}, saveTime, saveTime);
		
		
		//exp cap reset - on each period sets the next reset time in the data file and announces the reset
		if(xpCapEnabled) {
			long xpCapTime = config.getLong("Server.remove xp cap every")*20;
			long currentSetTime = dataFile.getLong("Server.xpCapResetTime");
			// The stored reset time is in milliseconds, so dividing by 50 gives ticks. For
			// example, a reset 60000 ms away gives a first delay of 1200 ticks. An unset time
			// reads as 0, which makes the delay negative.
			long timeToReset = (currentSetTime) - System.currentTimeMillis();
			timeToReset = timeToReset / 50;
			this.getServer().getScheduler().runTaskTimer(this, new Runnable(){
				public void run() {
					long time = System.currentTimeMillis();
					//adds time the next time it should be reset to /in millis/ to the time setting
					dataFile.set("Server.xpCapResetTime", time + (1000*config.getLong("Server.remove xp cap every")));
					getServer().broadcastMessage(ChatColor.translateAlternateColorCodes('&', config.getString("Server.exp cap reset message")));
				}
			}, timeToReset, xpCapTime);
		}
	
		
	}
	
	
	public void onDisable(){
		this.data.saveConfig();
	}
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String lable, String[] args){
		Player player;
		if(cmd.getName().equalsIgnoreCase("addexp")){
			if(args.length == 3){
				if(!sender.hasPermission("levelup.addxp")) {
					sender.sendMessage(ChatColor.RED + "You lack the permissions to do this!");
					return true;
				}
				double xp;
				try{
					player = Bukkit.getServer().getPlayer(args[0]);
					// A bad number or a class not in enabledClasses both fall back to the usage
					// message. An offline name gives a null player, which is caught just below.
					xp = Double.parseDouble(args[2]);
					if(!config.getStringList("enabledClasses").contains(args[1])){
						sender.sendMessage("Correct use: /addexp <playername> <class> <amount>");
						return true;
					}
				}catch(Exception e){
					sender.sendMessage("Correct use: /addexp <playername> <class> <amount>");
					return true;
				};
				if(player == null){
					sender.sendMessage("Correct use: /addexp <playername> <class> <amount>");
					return true;
				}
				
				// addExp also runs the level-up loop, so this can grant several levels and run
				// their reward commands.
				event.addExp(player, xp, args[1]);
				sender.sendMessage(ChatColor.GOLD + "Exp Added");
			}else{
				sender.sendMessage("Correct use: /addexp <playername> <class> <amount>");
			}
			
		}else if(cmd.getName().equalsIgnoreCase("setlevel")){
			
			// Unlike addexp, the argument count is checked before the permission.
			if(args.length != 3){
				sender.sendMessage("Correct use: /setlevel <playername> <class> <level>");
				return true;
			}
			
			if(!sender.hasPermission("levelup.setlevel")) {
				sender.sendMessage(ChatColor.RED + "You lack the permissions to do this!");
				return true;
			}
			
			int level;
			try{
				player = Bukkit.getServer().getPlayer(args[0]);
				level = Integer.parseInt(args[2]);
				if(!config.getStringList("enabledClasses").contains(args[1])){
					sender.sendMessage("Invalid class");
					return true;
				}
				
			}catch(Exception e){
				sender.sendMessage("Correct use: /setlevel <playername> <class> <level>");
				return true;
			};
			if(player == null){
				sender.sendMessage("Correct use: /setlevel <playername> <class> <level>");
				return true;
			}
			// Only the level is written. Stored exp and the cached "Exp needed" stay as they were
			// until the next gain or join.
			event.setLevel(player, level, args[1]);
			sender.sendMessage(ChatColor.GOLD + "Level set");;
		// <--- STFU ---!>
		}else if(cmd.getName().equalsIgnoreCase("stfu")){
			if(args.length == 0){
				if(sender instanceof Player)
					player = Bukkit.getServer().getPlayer(sender.getName());
				else{
					sender.sendMessage("This command is for players only!");
					return true;
				}
				// A missing key reads as false, so the first toggle turns messages on. Joining
				// sets the key to true when it is absent.
				boolean toggle = dataFile.getBoolean("Users." + player.getUniqueId().toString() + ".Exp Messages");
				dataFile.set("Users." + player.getUniqueId().toString() + ".Exp Messages", !toggle);
				sender.sendMessage(ChatColor.GOLD + "Exp Messages: " + Boolean.toString(!toggle));
			}
		}else if(cmd.getName().equalsIgnoreCase("levelUp")){
			sender.sendMessage(ChatColor.GOLD + "Commands:");
			sender.sendMessage(ChatColor.AQUA + "/stfu - toggles exp messages");
			sender.sendMessage(ChatColor.AQUA + "/level <class> displays users level and exp");
			sender.sendMessage(ChatColor.AQUA + "/classes shows user list of classes");
			sender.sendMessage(ChatColor.AQUA + "/addExp <player> <class> <amount>- gives xp to user");
			sender.sendMessage(ChatColor.AQUA + "/setLevel <player> <class> <level> sets users level");
			return true;
		}else if(cmd.getName().equalsIgnoreCase("level")){
			if(!(sender instanceof Player)){
				sender.sendMessage("This command is for players only!");
				return true;
			}
			if(args.length != 1){
				sender.sendMessage("Correct use: /level <class>");
				return true;
			}else if(!config.getStringList("enabledClasses").contains(args[0])){
				sender.sendMessage("Correct use: /level <class>");
				return true;
			}else{
				try{
					player = Bukkit.getPlayer(sender.getName());
					// The values are read from the in-memory data, so they can be newer than what
					// is saved on disk.
					double exp = event.getExp(player, args[0]);
					double expNeeded = event.getExpNeeded(player, args[0]);
					int level = event.getLevel(player, args[0]);
					sender.sendMessage(ChatColor.AQUA + "Level: " + level + " Exp: " + exp + "/" + expNeeded);
				}catch(Exception E){
					sender.sendMessage("Uhh somethin broke");
					return true;
				}
			}
			
		}else if(cmd.getName().equalsIgnoreCase("classes")){
			// The list is printed in List.toString form, for example [miner, fighter].
			sender.sendMessage(config.getStringList("enabledClasses").toString());
		}
		
		
		return true;
	}
}
