package net.milkbowl.vault.economy;

/** Stand-in for the Vault API: the outcome of a transaction; an error message means it failed. */
public class EconomyResponse {

	public final String errorMessage;

	public EconomyResponse(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public boolean transactionSuccess() {
		return errorMessage == null;
	}
}
