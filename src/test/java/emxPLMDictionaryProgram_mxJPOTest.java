/*
 * Checks that the dictionary program keeps its definition stream until its cache is invalidated,
 * and that its multi-value attribute migration writes an MQL script once, records its status and
 * refuses bad starts. Before each test, java.io.tmpdir points at a JUnit temporary folder so the
 * script lands there; it is restored after each test. A helper opens a Context on schema lines
 * written to a fresh file.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import matrix.db.Context;
import matrix.util.MatrixException;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class emxPLMDictionaryProgram_mxJPOTest {
	static private final String SAMPLE = "stubs/schema.txt";
	/**
	 * The comma-joined members that the definition stream must hold for the SAMPLE schema.
	 */
	static private final String SAMPLE_MEMBERS = "type VPLMtyp/Part,interface VPLMitf/Finish,relationship VPLMrel/Link";

	@Rule
	public TemporaryFolder _folder = new TemporaryFolder();
	/**
	 * Keeps the previous java.io.tmpdir so that later code does not write into a folder JUnit has
	 * already deleted.
	 */
	private String _tmpDir;

	@Before
	public void pointTmpDirAtFolder() {
		_tmpDir = System.getProperty("java.io.tmpdir");
		System.setProperty("java.io.tmpdir", _folder.getRoot().getPath());
	}

	@After
	public void restoreTmpDir() {
		System.setProperty("java.io.tmpdir", _tmpDir);
	}

	/**
	 * Each argument is one schema line, "KIND NAME ITEM,ITEM,...".
	 */
	private Context context(String... schemaLines) throws Exception {
		File schema = _folder.newFile();
		Files.write(schema.toPath(), Arrays.asList(schemaLines));
		return new Context(schema.getPath());
	}

	@Test
	public void definitionStreamIsKeptUntilInvalidateCache() throws Exception {
		Context sample = new Context(SAMPLE);
		// Its package lists different members, so the stream shows which Context it was built
		// from.
		Context other = context("package VPLMpac/Other type VPLMtyp/Other");
		emxPLMDictionaryProgram_mxJPO program = new emxPLMDictionaryProgram_mxJPO(sample, new String[0]);
		// The dictionary is one static instance shared by every program and test, so a definition
		// cached earlier must be dropped first.
		program.invalidateCache(sample, new String[0]);
		assertEquals(SAMPLE_MEMBERS, new String(program.buildDefinitionstream(sample, new String[0])));
		// Still the sample's members: the cached definition is reused whatever Context is passed.
		assertEquals(SAMPLE_MEMBERS, new String(program.buildDefinitionstream(other, new String[0])));
		assertEquals(0, program.invalidateCache(other, new String[0]));
		// Rebuilt from the other Context: its package value "type VPLMtyp/Other" has no commas, so
		// the stream equals it.
		assertEquals("type VPLMtyp/Other", new String(program.buildDefinitionstream(other, new String[0])));
	}

	@Test
	public void migrationWritesScriptOnceThenIsFinished() throws Exception {
		Context context = new Context(SAMPLE);
		emxPLMDictionaryProgram_mxJPO program = new emxPLMDictionaryProgram_mxJPO(context, new String[0]);
		assertEquals("NOT_STARTED", emxPLMDictionaryProgram_mxJPO.getMigrationStatus(context));
		assertEquals(0, program.migrMValAttributes(context, new String[0]));
		File script = new File(_folder.getRoot(), "KWDDMAMValMigr/KWDDMAMigrMVal.mql");
		String statements = new String(Files.readAllBytes(script.toPath()));
		assertTrue(statements.contains("mod type VPLMtyp/Part remove attribute VPLMatt/Part/Colors;\n"));
		assertTrue(statements.contains("transition attribute from temp_VPLMatt/Part/Colors relationship VPLMrel/Part/Colors orderby VPLMsys/RANK to VPLMatt/Part/Colors cleanup;\n"));
		assertTrue(statements.contains("delete rel VPLMrel/Part/Colors;\n"));
		assertTrue(statements.contains("mod interface VPLMitf/Finish add attribute VPLMatt/Finish/Coatings;\n"));
		assertTrue(statements.contains("mod relationship VPLMrel/Link add attribute VPLMatt/Link/Notes;\n"));
		assertFalse(statements.contains("Weight"));
		assertEquals("FINISHED", emxPLMDictionaryProgram_mxJPO.getMigrationStatus(context));

		assertTrue(script.delete());
		// Once the status is FINISHED, a second run returns 0 without writing the script again.
		assertEquals(0, program.migrMValAttributes(context, new String[0]));
		assertFalse(script.exists());

		// Both owners carry an attribute ending in Colors, each with its own relationship.
		Context sameName = context("package VPLMpac/Same type VPLMtyp/Part,interface VPLMitf/Finish", "type VPLMtyp/Part VPLMatt/Part/Colors",
				"interface VPLMitf/Finish VPLMatt/Finish/Colors", "relationship VPLMrel/Part/Colors", "relationship VPLMrel/Finish/Colors");
		// The run writes the script to the same path, recreating the file deleted above.
		assertEquals(0, program.migrMValAttributes(sameName, new String[0]));
		statements = new String(Files.readAllBytes(script.toPath()));
		assertTrue(statements.contains("mod type VPLMtyp/Part add attribute VPLMatt/Part/Colors;\n"));
		assertTrue(statements.contains("mod interface VPLMitf/Finish add attribute VPLMatt/Finish/Colors;\n"));
	}

	@Test
	public void migrationFailures() throws Exception {
		Context started = new Context(SAMPLE);
		emxPLMDictionaryProgram_mxJPO program = new emxPLMDictionaryProgram_mxJPO(started, new String[0]);
		// Only sets the transaction flag, which the migration checks before doing anything.
		started.start(true, true, true);
		try {
			program.migrMValAttributes(started, new String[0]);
			fail();
		} catch (Exception e) {
			assertEquals("TRANSACTION MUST NOT BE ALREADY STARTED!! ", e.getMessage());
		}

		// Its type name does not start with VPLMtyp/.
		Context foreign = context("package VPLMpac/Foreign type Other/Part", "type Other/Part VPLMatt/Part/Colors", "relationship VPLMrel/Part/Colors");
		try {
			program.migrMValAttributes(foreign, new String[0]);
			fail();
		} catch (MatrixException e) {
			// The status stays ON_GOING after the failure, so a failed run is never reported as
			// FINISHED.
			assertEquals("ON_GOING", emxPLMDictionaryProgram_mxJPO.getMigrationStatus(foreign));
		}
	}
}
