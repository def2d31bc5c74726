package net.milkbowl.vault.economy;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the Vault API's economy and the economy plug-in behind it: balances by player name, in memory. */
public class Economy {

	private final Map<String, Double> balances = new HashMap<>();

	public String getName() {
		return "Economy stand-in";
	}

	public String currencyNamePlural() {
		return "Dollars";
	}

	public EconomyResponse depositPlayer(String player, double amount) {
		if (amount < 0) return new EconomyResponse("Cannot deposit a negative amount");
		double balance = balances.merge(player, amount, Double::sum);
		System.out.println("[Economy] " + player + " got " + amount + ", balance " + balance);
		return new EconomyResponse(null);
	}
}
