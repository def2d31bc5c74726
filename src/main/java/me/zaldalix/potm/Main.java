/*
 * Runs a Player of the Month vote as a Bukkit plugin command. onEnable hooks Vault's economy and
 * permission services and writes default settings. onCommand then dispatches /potm subcommands
 * that share four in-memory fields: the vote tally, the players who have voted, whether a session
 * is open, and an optional fixed winner. A session must be opened with start or startfix before
 * vote is accepted. stop picks the winner, grants the configured group and cash, broadcasts, and
 * resets all four fields; nothing is persisted, so an open session is lost when the plugin is
 * disabled.
 */
package me.zaldalix.potm;

import java.util.HashMap;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {

	/**
	 * Stays null when no economy provider is registered; stop checks it before depositing and when
	 * naming the currency.
	 */
	private Economy economy = null;
	/**
	 * Stays null when no permission provider is registered; stop then skips granting the rank.
	 */
	private Permission permission = null;
	private final String tag1 = "["+ChatColor.DARK_AQUA+"PotM"+ChatColor.WHITE+"] "+ChatColor.AQUA;
	/**
	 * Votes per candidate name, created on a candidate's first vote and emptied only by stop and
	 * onDisable.
	 */
	private Map<String, Integer> PlayerVotes = new HashMap<String, Integer>();
	/**
	 * Names of players who voted this session; only the keys are read.
	 */
	private Map<String, Boolean> HasPlayerVoted = new HashMap<String, Boolean>();
	/**
	 * Must be false for start and startfix, and true for vote and stop.
	 */
	private boolean ActiveVotingSession = false;
	/**
	 * Set only by startfix; while non-null, stop ignores the tally and rewards this name.
	 */
	private String FixedVoteWinner = null;
	
	public void onDisable() {
		PlayerVotes.clear();
		HasPlayerVoted.clear();
		ActiveVotingSession = false;
		FixedVoteWinner = null;
		this.getLogger().info("[PotM] Plugin disabled");
	}
	
	public void onEnable() {
		this.getLogger().info("[PotM] Enabling plugin.");
		
		this.getLogger().info("[PotM] Hooking into Vault");
		// Vault is checked first because both setup methods use Vault types; without it the plugin
		// disables itself and skips config loading.
		if (this.getServer().getPluginManager().getPlugin("Vault") == null) {
			this.getLogger().severe("[PotM] Plugin disabled! Make sure you have the Vault plugin.");
			getServer().getPluginManager().disablePlugin(this);
			return;
		}
		// A missing economy or permission provider only warns, because stop tolerates either field
		// being null.
		if (!setupEconomy()) {
			this.getLogger().warning("[PotM] You do not have an Economy plugin! Some features of PotM will not work.");
		} else {
			this.getLogger().info("[PotM] Hooked into: "+economy.getName());
		}
		if (!setupPermission()) {
			this.getLogger().warning("[PotM] You do not have a Permission plugin! Some features of PotM will not work.");
		} else {
			this.getLogger().info("[PotM] Hooked into: "+permission.getName());
		}
		
		loadConfiguration();
		
		this.getLogger().info("[PotM] Plugin enabled. Have a nice day :)");
	}
	
	public boolean setupEconomy() {
		RegisteredServiceProvider<net.milkbowl.vault.economy.Economy> rsp = getServer().getServicesManager().getRegistration(net.milkbowl.vault.economy.Economy.class);
		if (rsp == null) return false;
		economy = rsp.getProvider();
		// Returns false when a registration exists but yields no provider, leaving the field null.
		return economy != null;
	}
	
	public boolean setupPermission() {
		RegisteredServiceProvider<Permission> rsp = getServer().getServicesManager().getRegistration(Permission.class);
		if (rsp == null) return false;
		permission = rsp.getProvider();
		return permission != null;
	}
	
	public void loadConfiguration() {
		//Do config loading here
		this.getConfig().addDefault("VoteStartBroadcastMessage", "A new voting session has been started! Vote for who you want to be Player of the Month with /potm vote [player]! Get voting");
		this.getConfig().addDefault("WinnerRank", "PotM");
		this.getConfig().addDefault("WinnerCashPrize", 500);
		
		// addDefault only registers values in memory; copying defaults and saving writes any
		// missing keys into config.yml while keeping values already set there.
		this.getConfig().options().copyDefaults(true);
		this.saveConfig();
	}
	
	public boolean onCommand(CommandSender sender, Command command, String commandLabel, String[] args) {
		// Non-player senders are rejected here, which the Player cast in vote relies on; every
		// path returns true, so Bukkit never prints the command's usage text.
		if (!(sender instanceof Player)) {
			this.getLogger().info("[PotM] This command cannot be run from the console.");
			return true;
		}
		if (commandLabel.equalsIgnoreCase("potm")) {
			ChatColor aqua = ChatColor.AQUA;
			ChatColor italic = ChatColor.ITALIC;
			ChatColor red = ChatColor.RED;
			// Help lists only the subcommands the sender has permission for.
			if (args.length == 0 || args[0].equalsIgnoreCase("help")) {
				sender.sendMessage(aqua+"          Player of the Month Help          ");
				sender.sendMessage(aqua+"- /PotM help "+italic+"Displays the PotM Help Page");
				if (sender.hasPermission("PotM.start")) sender.sendMessage(aqua+"- /PotM start "+italic+"Starts a new voting session");
				if (sender.hasPermission("PotM.startfix")) sender.sendMessage(aqua+"- /PotM startfix <player> "+italic+"Starts a fixed voting session. The chosen player will win");
				if (sender.hasPermission("PotM.stop")) sender.sendMessage(aqua+"- /PotM stop "+italic+"Stops a voting session, broadcasts the winner and rewards them");
				if (sender.hasPermission("PotM.vote")) sender.sendMessage(aqua+"- /PotM vote <player> "+italic+"Votes for a player if their is an active voting session");
				if (sender.hasPermission("PotM.reload")) sender.sendMessage(aqua+"- /PotM reload "+italic+"Reloads the config.yml");
			} else {
				//Start a PotM vote.
				if (args[0].equalsIgnoreCase("start") && sender.hasPermission("PotM.start")) {
					if (ActiveVotingSession) 
						sender.sendMessage(tag1+red+"There is already a voting session active!");
					else {
						ActiveVotingSession = true;
						sender.sendMessage(tag1+aqua+"Voting session started. Stop it with /potm stop");
						this.getServer().broadcastMessage(tag1+aqua+this.getConfig().getString("VoteStartBroadcastMessage"));
					}
					return true;
				}
				
				//Start a voting session that has a fixed target.
				if (args[0].equalsIgnoreCase("startfix") && sender.hasPermission("PotM.startfix")) {
					if (args.length == 2) {
						if (ActiveVotingSession) { 
							sender.sendMessage(tag1+red+"There is already a voting session active!");
							return true;
						}
						// The stored winner is the resolved player's own name, not the typed
						// argument.
						Player tempVoteWinner = Bukkit.getPlayer(args[1]);
						if (tempVoteWinner == null) {
							sender.sendMessage(tag1+red+"That player was not recognised! Are they online?");
							return true;
						}
						FixedVoteWinner = tempVoteWinner.getName();
						ActiveVotingSession = true;
						sender.sendMessage(tag1+aqua+"Fixed voting session started. Stop it with /potm stop");
						this.getServer().broadcastMessage(tag1+aqua+this.getConfig().getString("VoteStartBroadcastMessage"));
						return true;
					}
					sender.sendMessage(tag1+red+"Correct Syntax: /PotM startfix [player]");
					return true;
				}
				
				//Stop / finish a voting session
				if (args[0].equalsIgnoreCase("stop") && sender.hasPermission("PotM.stop")) {
					if (!ActiveVotingSession) {
						sender.sendMessage(tag1+aqua+"There is no voting session active.");
						return true;
					}
					
					String winner = null;
					if (FixedVoteWinner == null) {
						Map.Entry<String, Integer> maxEntry = null;
						// Keeps the entry with the most votes; with the strict comparison, a tie
						// keeps whichever entry the HashMap iterates first.
						for (Map.Entry<String, Integer> entry : PlayerVotes.entrySet()) {
							if (maxEntry == null || entry.getValue() > maxEntry.getValue()) {
								maxEntry = entry;
							}
						}
						// A vote always fills both maps together, so with no votes both are
						// already empty and only the flag needs resetting.
						if (maxEntry == null) {
							ActiveVotingSession = false;
							sender.sendMessage(tag1+aqua+"Nobody voted, so the voting session ended without a winner.");
							return true;
						}
						winner = maxEntry.getKey();
					} else
						winner = FixedVoteWinner;
					sender.sendMessage(tag1+aqua+"Stopping active voting session...");
					
					//Reward winner
					if (permission != null) permission.playerAddGroup((String) null, winner, this.getConfig().getString("WinnerRank"));
					// The integer prize is passed as the deposit amount; er stays null when there
					// is no economy, which the message below reports.
					EconomyResponse er = economy == null ? null : economy.depositPlayer(winner, this.getConfig().getInt("WinnerCashPrize"));
					if (er != null && er.transactionSuccess())
						sender.sendMessage(tag1+aqua+"The prizes have been awarded.");
					else
						sender.sendMessage("An error occured whilst awarding the cash prize: "+(er == null ? "You do not have an Economy plugin!" : er.errorMessage));
					
					//Broadcast
					this.getServer().broadcastMessage(tag1+aqua+"The vote is over! The winner was: "+winner+"!");
					// The plural currency name is prefixed to the amount, or nothing when no
					// economy is hooked.
					this.getServer().broadcastMessage(tag1+aqua+winner+" has been awarded with the rank of "+this.getConfig().getString("WinnerRank")+" and a cash prize of "+(economy == null ? "" : economy.currencyNamePlural())+this.getConfig().getInt("WinnerCashPrize")+"!");
					
					// Session state is reset after the rewards and broadcasts, so a new
					// session starts with no votes, no voters and no fixed winner.
					ActiveVotingSession = false;
					PlayerVotes.clear();
					HasPlayerVoted.clear();
					FixedVoteWinner = null;
					
					return true;
				}
				
				if (args[0].equalsIgnoreCase("vote") && sender.hasPermission("PotM.vote")) {
					if (args.length == 2) {
						if (!ActiveVotingSession) {
							sender.sendMessage(tag1+aqua+"There is no voting session active.");
							return true;
						}
						Player sentFrom = (Player) sender;
						// One vote per player per session, keyed by name; votes are still counted
						// during a fixed session, though stop ignores them.
						if (HasPlayerVoted.containsKey(sentFrom.getName())) {
							sender.sendMessage(tag1+ChatColor.RED+"You have already voted!");
							return true;
						}
						Player votedFor = Bukkit.getServer().getPlayer(args[1]);
						if (votedFor == null) {
							sender.sendMessage(tag1+ChatColor.RED+"That player was not recognised! Are they online?");
							return true;
						}
						if (votedFor.getName() == sentFrom.getName()) {
							sender.sendMessage(tag1+ChatColor.RED+"You cannot vote for yourself!");
							return true;
						}
						// Example: two votes for Bob and one for Eve give {Bob=2, Eve=1}; a first
						// vote finds null and stores 0+1.
						Integer currentVotes = PlayerVotes.get(votedFor.getName());
						PlayerVotes.put(votedFor.getName(), (currentVotes == null ? 0 : currentVotes)+1);
						HasPlayerVoted.put(sentFrom.getName(), true);
						sentFrom.sendMessage(tag1+aqua+"You have sucessfully voted for "+votedFor.getName());
						return true;
					}
					sender.sendMessage(tag1+ChatColor.RED+"Correct Syntax: /PotM vote [player]");
					return true;
				}
				
				if (args[0].equalsIgnoreCase("reload") && sender.hasPermission("PotM.reload")) {
					// Rereads config.yml without touching session state; new values apply the next
					// time a branch reads them, such as the next start broadcast.
					this.reloadConfig();
					sender.sendMessage(aqua+"Configuration reloaded");
					return true;
				}
			}
		}
		return true;
	}
	
}
