/*
 * Drives the plugin in target/classes through the stub server's main by feeding it scripted join,
 * hit, death and quit lines on standard input, then compares the commands it prints. clear empties
 * every file under target/KillCommands, so each test starts with no config and no counts. run
 * swaps standard output for a buffer for one server run. playerData finds a player's count file by
 * the same name-based UUID that the stub Player uses.
 */
package com.ixledex.killcommands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;
import java.util.stream.Stream;

import org.bukkit.Bukkit;
import org.junit.Before;
import org.junit.Test;

public class KillCommandsTest {

	private static final Path FOLDER = Path.of("target/KillCommands");

	@Before
	public void clear() throws Exception {
		// Creating playerdata first keeps the walk from failing on a missing folder; only files
		// are deleted, so the folders stay.
		Files.createDirectories(FOLDER.resolve("playerdata"));
		try (Stream<Path> paths = Files.walk(FOLDER)) {
			paths.map(Path::toFile).filter(File::isFile).forEach(File::delete);
		}
	}

	/**
	 * Writes the config unless it is null and gives back what the server printed on the events.
	 */
	private static String run(String config, String... events) throws Exception {
		if (config != null) {
			Files.writeString(FOLDER.resolve("config.yml"), config);
		}
		System.setIn(new ByteArrayInputStream(String.join("\n", events).getBytes()));
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			Bukkit.main(new String[] {"target/classes"});
		} finally {
			System.setOut(out);
		}
		return printed.toString();
	}

	private static Path playerData(String name) {
		return FOLDER.resolve("playerdata/" + UUID.nameUUIDFromBytes(name.getBytes()) + ".yml");
	}

	@Test
	public void enableWritesTheDefaultConfigOnlyWhereNoneIs() throws Exception {
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		StreamHandler handler = new StreamHandler(log, new SimpleFormatter());
		// The plugin's logger is named after the plugin and passes its records up to the root
		// logger, where this handler collects the enable and disable lines.
		Logger.getLogger("").addHandler(handler);
		assertEquals("CONSOLE runs: say V died, death 1\nCONSOLE runs: say K killed V, kill 1\n", run(null, "join K killcommands.count", "join V killcommands.count", "death V K"));
		handler.flush();
		assertTrue(log.toString().matches("(?s).*KillCommands v1.0 enabled.*KillCommands v1.0 disabled.*"));

		String own = "permissions: [p]\ncommands: [{permission: p, death: true, command: own}]\n";
		// With a config already present, the default must not replace it, so the file reads back
		// unchanged.
		assertEquals("CONSOLE runs: own\n", run(own, "join A p", "death A"));
		assertEquals(own, Files.readString(FOLDER.resolve("config.yml")));
	}

	@Test
	public void deathsAreCountedAndRunTheMatchingDeathCommands() throws Exception {
		// V holds p and q among the listed permissions, so each death counts for both. The first
		// death, with K as killer, runs q K. The second reaches deaths 2 for p and has no killer,
		// so <killer> stays as written. r is not held, and kills 1 is never met because V kills no
		// one.
		assertEquals("CONSOLE runs: q K\nV runs: V 2 <killer>\n" + "CONSOLE runs: no killer\n".repeat(2), run("permissions: [p, q, r]\ncommands:\n"
				+ "- {permission: p, death: true, deaths: 2, executor: dead, command: '<dead> <deaths> <killer>'}\n"
				+ "- {permission: q, death: true, killer: true, command: 'q <killer>'}\n"
				+ "- {permission: q, death: true, killer: false, command: no killer}\n"
				+ "- {permission: r, death: true, command: r}\n"
				+ "- {permission: p, death: true, kills: 1, command: kills}\n", "join V p q s", "join K", "death V K", "death V", "death V"));
		assertEquals("deaths: {p: 3, q: 3}\n", Files.readString(playerData("V")));
		// An unparsable count file is left as it is rather than overwritten with new counts.
		Files.writeString(playerData("V"), "[");
		run(null, "join V p", "death V");
		assertEquals("[", Files.readString(playerData("V")));
	}

	@Test
	public void killsAreCountedAndRunTheMatchingKillCommands() throws Exception {
		// The dotted permission a.b is saved as one key, so the counts are not split into nested
		// sections at the dot.
		assertEquals("K runs: K 2 V\n", run("permissions: [a.b, c]\ncommands:\n"
				+ "- {permission: a.b, kill: true, kills: 2, executor: killer, command: '<killer> <kills> <dead>'}\n", "join K a.b", "join V", "death V K", "death V K", "death V K"));
		assertEquals("kills: {a.b: 3}\n", Files.readString(playerData("K")));
		Files.writeString(playerData("K"), "[");
		run(null, "join K a.b", "join V", "death V K");
		assertEquals("[", Files.readString(playerData("K")));
	}

	@Test
	public void lastDamagerOrTheGamesKillerIsCredited() throws Exception {
		String commands = "permissions: [p]\ncommands: [{permission: p, death: true, command: '<dead> <killer>'}]\n";
		// B is credited even though a zombie hit A later. A death clears the credit, and so does A
		// quitting or the damager C having quit.
		assertEquals("CONSOLE runs: A B\n" + "CONSOLE runs: A <killer>\n".repeat(3), run("killer-recognition: last-damager\n" + commands,
				"join A p", "join B", "join C", "hit A B", "hit A zombie", "death A", "death A",
				"hit A B", "quit A", "join A p", "death A",
				"hit A C", "quit C", "death A"));
		assertEquals("CONSOLE runs: A <killer>\nCONSOLE runs: A B\n", run("killer-recognition: game\n" + commands, "join A p", "join B", "hit A B", "death A", "death A B"));
	}
}
