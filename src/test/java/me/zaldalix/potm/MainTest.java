/*
 * Runs the plug-in end to end on the stub server: each test loads it into a fresh temporary
 * plugins folder, feeds it command lines through dispatch, and checks what the senders print to
 * standard output. Every message is printed as "[name] text", so assertions look for a line by its
 * sender prefix and not for the exact output.
 */
package me.zaldalix.potm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.bukkit.Server;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainTest {

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	@TempDir
	File plugins;
	private File config;
	private Server server;
	private JavaPlugin plugin;

	@BeforeEach
	void start() throws ReflectiveOperationException {
		// Every CommandSender prints to System.out, so capturing it here is how the tests see
		// messages; autoflush keeps the buffer current after each println.
		System.setOut(new PrintStream(out, true));
		// The op: prefix makes alice an operator with every permission, while bob and carol get
		// only the permissions whose plugin.yml default is true.
		server = new Server("op:alice", "bob", "carol");
		plugin = server.load(plugins);
		config = new File(plugins, "PotM/config.yml");
	}

	private String run(String... lines) {
		// Clearing the buffer first means the result holds only these lines' output, not the
		// output of enabling or of earlier runs.
		out.reset();
		for (String line : lines) server.dispatch(line);
		return out.toString();
	}

	private static void assertGot(String sender, String text, String output) {
		assertTrue(output.lines().anyMatch(line -> line.startsWith("[" + sender + "] ") && line.contains(text)), output);
	}

	private void edit(String from, String to) throws Exception {
		Files.writeString(config.toPath(), Files.readString(config.toPath()).replace(from, to));
	}

	@Test
	void enableWritesConfigThatReloadAndTheNextEnableKeep() throws Exception {
		assertTrue(Files.readString(config.toPath()).matches("(?s)VoteStartBroadcastMessage: A new .*\nWinnerRank: PotM\nWinnerCashPrize: 500\n"));
		// With its newline, PotM matches only the WinnerRank value that ends a line in the pattern
		// above.
		edit("PotM\n", "Star\n");
		String output = run("alice potm reload", "alice potm start", "alice potm vote bob", "alice potm stop");
		assertGot("alice", "Configuration reloaded", output);
		assertGot("bob", "awarded with the rank of Star", output);
		// Enabling again on the same folder must keep the edited value and not write back the
		// default.
		new Server().load(plugins);
		assertTrue(Files.readString(config.toPath()).contains("WinnerRank: Star"));

		server = new Server("op:alice");
		// With Vault gone, the absent data folder and the unknown-command reply show that the
		// plug-in was disabled during enable before it wrote its config; the stub reports unknown
		// only for a plug-in that is not enabled.
		server.plugins.remove("Vault");
		server.load(new File(plugins, "none"));
		assertFalse(new File(plugins, "none").exists());
		assertTrue(run("alice potm help").startsWith("Unknown sender or command"));
	}

	@Test
	void helpShowsOnlyTheLinesTheSenderMayUse() {
		assertEquals(7, run("alice potm").lines().count());
		String player = run("bob potm help");
		assertEquals(3, player.lines().count(), player);
		assertGot("bob", "/PotM vote <player>", player);
	}

	@Test
	void theMostVotedPlayerWinsAndTheNextSessionStartsClean() {
		// bob gets two votes, from carol and alice, against carol's one, so bob wins; the second
		// start is refused while the session runs.
		String output = run("alice potm start", "bob potm vote carol", "carol potm vote bob", "alice potm vote bob", "alice potm start", "alice potm stop");
		assertGot("bob", "A new voting session has been started!", output);
		assertGot("alice", "There is already a voting session active!", output);
		assertTrue(output.contains("[Permission] bob added to group PotM") && output.contains("[Economy] bob got 500.0"), output);
		assertGot("alice", "The prizes have been awarded.", output);
		assertGot("console", "The winner was: bob!", output);
		// The currency name comes straight before the amount, with no space.
		assertGot("carol", "bob has been awarded with the rank of PotM and a cash prize of Dollars500!", output);

		// bob can vote again, so the earlier session's votes must have been cleared; the second
		// stop finds no session.
		output = run("alice potm start", "bob potm vote alice", "alice potm stop", "alice potm stop");
		assertGot("carol", "The winner was: alice!", output);
		assertGot("alice", "There is no voting session active.", output);
	}

	@Test
	void aFixedSessionIsWonByTheNamedPlayer() {
		assertGot("alice", "That player was not recognised!", run("alice potm startfix dave"));
		assertGot("alice", "Correct Syntax: /PotM startfix [player]", run("alice potm startfix"));
		// The lookup ignores case, so Bob is accepted; carol's two votes do not change the fixed
		// winner.
		run("alice potm startfix Bob", "bob potm vote carol", "alice potm vote carol");
		// Taking bob offline checks that the group and the cash still reach a winner who is not
		// online.
		server.players.remove("bob");
		String output = run("alice potm stop");
		assertGot("carol", "The winner was: bob!", output);
		assertTrue(output.contains("[Permission] bob added to group PotM") && output.contains("[Economy] bob got 500.0"), output);
	}

	@Test
	void invalidVotesAreRefused() {
		assertGot("bob", "There is no voting session active.", run("bob potm vote carol"));
		String output = run("alice potm start", "bob potm vote carol", "bob potm vote alice", "carol potm vote dave", "carol potm vote carol", "carol potm vote");
		assertGot("bob", "You have already voted!", output);
		assertGot("carol", "That player was not recognised!", output);
		assertGot("carol", "You cannot vote for yourself!", output);
		assertGot("carol", "Correct Syntax: /PotM vote [player]", output);
	}

	@Test
	void aStopThatCannotRewardIsReportedAndEndsTheSession() throws Exception {
		assertGot("alice", "Nobody voted, so the voting session ended without a winner.", run("alice potm start", "alice potm stop"));
		// A negative prize makes the stub economy refuse the deposit.
		edit("500", "-5");
		String output = run("alice potm reload", "alice potm start", "bob potm vote carol", "alice potm stop");
		assertGot("alice", "Voting session started.", output);
		assertGot("alice", "An error occured whilst awarding the cash prize: Cannot deposit a negative amount", output);

		server = new Server("op:alice", "bob");
		// Clearing the services removes the economy and permission providers; the winner message
		// then shows the amount with no currency name.
		server.services.clear();
		server.load(new File(plugins, "bare"));
		output = run("alice potm start", "alice potm vote bob", "alice potm stop");
		assertGot("alice", "An error occured whilst awarding the cash prize: You do not have an Economy plugin!", output);
		assertGot("bob", "bob has been awarded with the rank of PotM and a cash prize of 500!", output);
	}

	@Test
	void theConsoleIsRefusedAndDisableEndsTheSession() {
		// A console sender is refused silently, so nothing at all is printed.
		assertEquals("", run("console potm start"));
		run("alice potm start");
		// Calling onDisable directly leaves the plug-in in the stub's enabled set, so the next
		// start reaches it and succeeds only if disabling ended the session.
		plugin.onDisable();
		assertGot("alice", "Voting session started.", run("alice potm start"));
	}
}
