/*
 * Runs the local SQL store classes against in-memory H2 databases, each seeded with its own
 * ten-row table. It covers statement processing with affected-row counts, loaders with repeated
 * labels and session closing, and the query jobs with their row range, filters and sort. It also
 * covers the columns added for sync tracking and the key/value pair helpers. Each test names its
 * own database so their tables never meet. The helpers pass the store and a parsed statement
 * through QueryParameters, then drain one column of a RowSource and close it.
 */
package RalraTia;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.*;
import java.sql.*;
import java.util.*;
import org.junit.jupiter.api.Test;

class LocalStoreTest
{
	/**
	 * DB_CLOSE_DELAY=-1 keeps an in-memory database alive after its last connection closes, so the
	 * table seeded in store() is still there when the DataConnection opens it later.
	 */
	static String url(String name)
	{
		return "jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1";
	}

	/** A store with t(Id, Name, Rank): (i, 'ri', 10 - i) for i in 0..9. */
	static DataConnection store(String name, Query query) throws Exception
	{
		// The seeding connection closes before return. Each row i gets Rank 10 - i, so Rank runs
		// opposite to Id: Id 2 has Rank 8 and Id 4 has Rank 6.
		try (Connection c = DriverManager.getConnection(url(name))) {
			c.createStatement().execute("CREATE TABLE t (Id INT, Name VARCHAR, Rank INT)");
			for (int i = 0; i < 10; i++)
				c.createStatement().execute("INSERT INTO t VALUES (" + i + ", 'r" + i + "', " + (10 - i) + ")");
		}
		return new DataConnection(url(name), query);
	}

	static QueryParameters run(DataConnection store, String sql) throws Exception
	{
		QueryParameters p = new QueryParameters();
		p.setObject("connection", store);
		p.setObject("query", Query.parse(sql));
		new RowProcessor().execute(p);
		return p;
	}

	/**
	 * Reads index i of every row until next() is false, then closes the source.
	 */
	static List<Object> column(RowSource rows, int i) throws Exception
	{
		List<Object> result = new ArrayList<>();
		while (rows.next())
			result.add(rows.getObject(i));
		rows.close();
		return result;
	}

	/** "name=value" for each column of the first row; a DateValue shows as "now". */
	static List<String> firstRow(RowSource rows) throws Exception
	{
		// Columns are fetched before next(), so each value printed below is paired with the name
		// at the same index.
		ColumnDefinition[] columns = rows.getColumns();
		List<String> result = new ArrayList<>();
		rows.next();
		for (int c = 0; c < columns.length; c++)
			result.add(columns[c].getName() + "=" + (rows.getObject(c) instanceof DateValue ? "now" : rows.getObject(c)));
		rows.close();
		return result;
	}

	@Test
	void rowProcessorCreatesMissingTableThenRuns() throws Exception
	{
		// The "load" database is never seeded, so the first INSERT meets no Campaigns table and
		// the test expects it to be created from the metadata definition.
		DataConnection store = new DataConnection(url("load"), null);
		for (int id = 1; id <= 2; id++) {
			QueryParameters p = run(store, "INSERT INTO Campaigns (Id, Name) VALUES (" + id + ", 'x')");
			// Each single-row INSERT reports "1" as text and emits one result.
			assertEquals("1", p.get("@affectedrows"));
			assertEquals(1, p.emitted.size());
		}
		RowSource rows = new QueryRunner(store, new Query("SELECT * FROM Campaigns", null, StatementType.SELECT)).open();
		List<String> names = new ArrayList<>();
		for (ColumnDefinition c : rows.getColumns())
			names.add(c.getName());
		List<String> expected = new ArrayList<>();
		// Names come back upper-cased, in the order the metadata lists them.
		for (ColumnDefinition c : new MetadataStore().getTable("Campaigns").getColumns())
			expected.add(c.getName().toUpperCase());
		assertEquals(expected, names);
		// Ids read back as Long here, while the INT column of t reads back as Integer in
		// memoryQueryTaskRunsContextQueryText.
		assertEquals(List.of(1L, 2L), column(rows, 0));
	}

	@Test
	void loaderBranches() throws Exception
	{
		DataConnection store = store("branches", null);
		// Ids 0, 1 and 2 are below 3, so three rows change.
		assertEquals("3", run(store, "UPDATE T SET Rank = 0 WHERE Id < 3").get("@affectedrows"));
		QueryException missing = assertThrows(QueryException.class, () -> run(store, "DELETE FROM NoSuchView"));
		assertTrue(missing.getMessage().contains("NoSuchView"), missing.getMessage());
		// a row of columns that share a label, and the session closed after each run, failed or not
		AbstractTableLoader loader = new AbstractTableLoader() {
			// Filling rows is all this subclass does, so the emitted row shows the loader's own
			// handling of the repeated Id label.
			protected void processResult(RowSource rows) throws Exception { fillRows(rows); }
		};
		QueryParameters p = new QueryParameters();
		p.setObject("connection", store);
		p.setObject("query", Query.parse("SELECT Id, Name, Id FROM t WHERE Id = 4"));
		loader.execute(p);
		// Id 4 has Name r4, and all three values arrive as strings in select order.
		assertEquals(List.of("4", "r4", "4"), p.emitted.get(0).getRow());
		assertTrue(loader.session.connection.isClosed());
		p.setObject("query", Query.parse("SELECT Id FROM NoSuchView"));
		assertThrows(QueryException.class, () -> loader.execute(p));
		assertTrue(loader.session.connection.isClosed());
	}

	@Test
	void simpleQueryExecutorCreatesFolderAndRunsConnectionQuery() throws Exception
	{
		SimpleQueryExecutor job = new SimpleQueryExecutor();
		job.connection = store("sqe", Query.parse("SELECT Name FROM t"));
		// A nanoTime-named parent gives a fresh path each run, so isDirectory can pass only if
		// start() created both nested levels.
		Path folder = Paths.get("target", "cache" + System.nanoTime(), "data");
		job.settings.getOptions().folder = folder.toString();
		// The connection's own query selects all ten names.
		assertEquals(10, column(job.start(), 0).size());
		assertTrue(Files.isDirectory(folder));
	}

	@Test
	void memoryQueryTaskRunsContextQueryText() throws Exception
	{
		MemoryQueryTask job = new MemoryQueryTask();
		job.connection = store("mqt", null);
		job.context = new QueryParameters();
		// The query comes from the context, since the connection is built with none.
		job.context.setObject("query", Query.parse("SELECT Id FROM t WHERE Id IN (3, 5)"));
		job.recording = true;
		// Only Ids 3 and 5 match, read back as Integer from the INT column.
		assertEquals(List.of(3, 5), column(job.start(), 0));
		// With recording on, this run leaves exactly one entry.
		assertEquals(List.of("128 MEMORYQUERY"), job.records);
	}

	@Test
	void reportJobReadsRangeThenFiltersAndSorts() throws Exception
	{
		ReportJob job = new ReportJob();
		job.connection = store("report", null);
		job.context = new QueryParameters();
		job.context.setObject("query", Query.parse("SELECT Name, Rank FROM t"));
		// Rows 2 to 4, counted from 0 in table order and inclusive at both ends, give three names.
		job.startRow = 2;
		job.endRow = 4;
		assertEquals(List.of("r2", "r3", "r4"), column(job.start(), 0));
		ColumnFilter filter = new ColumnFilter();
		filter.setColumn(new ColumnDefinition("Name", null));
		filter.setOperator(FilterOperator.IN);
		// The IN list has spaces after its commas.
		filter.setValue("r2, r4, r6");
		job.filters = new Hashtable<>(Map.of("Name", filter));
		job.sortOrder = List.of("Rank");
		// Traced with the range still set: rows 2–4 are r2, r3 and r4. The filter keeps r2 and r4,
		// and r6 never appears because it lies outside the range. Sorting by Rank puts r4 (Rank 6)
		// before r2 (Rank 8).
		assertEquals(List.of("r4", "r2"), column(job.start(), 0));
	}

	@Test
	void deletedMarkerAddsFalseColumnThroughDriver() throws Exception
	{
		SimpleQueryExecutor job = new SimpleQueryExecutor();
		// Only Ids 0 and 1 pass the WHERE, so there are two rows.
		job.connection = store("deleted", new Query("SELECT Id, Name FROM t WHERE Id < 2", null, StatementType.SELECT));
		job.settings.getOptions().markDeleted = true;
		RowSource rows = job.start();
		assertEquals(3, rows.getColumnCount());
		// 16 is java.sql.Types.BOOLEAN, the type of the added marker column.
		assertEquals(16, rows.getColumns()[2].getSqlType());
		// Neither row is marked deleted.
		assertEquals(List.of(false, false), column(rows, 2));
	}

	@Test
	void addedColumnsAnswerIsNull() throws Exception
	{
		SimpleQueryExecutor job = new SimpleQueryExecutor();
		job.connection = store("isnull", new Query("SELECT Id, Name FROM t WHERE Id = 1", null, StatementType.SELECT));
		job.settings.getOptions().markDeleted = true;
		job.settings.getOptions().syncKey = "id";
		job.settings.getOptions().withOperation = true;
		// The three options together add six columns after Id and Name.
		RowSource rows = job.start();
		rows.getColumns();
		rows.next();
		List<Boolean> nulls = new ArrayList<>();
		for (int c = 0; c < rows.getColumnCount(); c++)
			nulls.add(rows.isNull(c));
		assertEquals(List.of(false, false, false, false, false, true, false, true), nulls); // Id, Name, deleted, active, start, end, operation, version
	}

	@Test
	void columnSyncWrapperModes() throws Exception
	{
		DataConnection store = store("sync", new Query("SELECT Id, Name FROM t WHERE Id = 1", null, StatementType.SELECT));
		String[][] expected = {
			{ "ID=1", "NAME=r1", "_cdatasync_active=true", "_cdatasync_start=now", "_cdatasync_end=null" },
			{ "ID=1", "NAME=r1", "_cdatasync_active=true", "_cdatasync_start=now", "_cdatasync_end=null", "_cdatasync_operation=I", "_cdatasync_version=null" },
			{ "ID=1", "NAME=r1", "_cdatasync_active=true", "_cdatasync_start=1", "_cdatasync_end=null" },
			{ "ID=1", "NAME=r1", "_cdatasync_operation=I", "_cdatasync_version=null", "_cdatasync_start=now" },
			{ "ID=1", "NAME=r1", "_cdatasync_active=true", "_cdatasync_start=1", "_cdatasync_end=null" } };
		boolean[][] flags = { { false, false, false }, { true, false, false }, { true, true, false }, { false, false, true }, { false, true, true } };
		for (int m = 0; m < flags.length; m++) {
			// A null query makes the runner use the connection's query, which selects Id 1.
			RowSource rows = new ColumnSyncWrapper(new QueryRunner(store, null).open(), flags[m][0], "id", false, flags[m][1], flags[m][2]);
			assertEquals(List.of(expected[m]), firstRow(rows), "mode " + m);
		}
	}

	@Test
	void paramUtils()
	{
		// A key already in the list keeps its place and takes the table's value (b: 2 becomes 3).
		// Keys not in the list are appended as pairs in Hashtable order, hence the set comparison
		// for the tail.
		Hashtable<String, String> bc = new Hashtable<>(Map.of("b", "3", "c", "4"));
		List<String> merged = ParamUtils.mergePairs(List.of("a", "1", "b", "2"), bc);
		assertEquals(List.of("a", "1", "b", "3"), merged.subList(0, 4));
		assertEquals(Set.of("c", "4"), new HashSet<>(merged.subList(4, 6)));
		// Matching ignores case and keeps the list's spelling: B replaces b's value, but the key
		// stays b.
		assertEquals(List.of("a", "1", "b", "9"), ParamUtils.mergePairs(List.of("a", "1", "b", "2"), new Hashtable<>(Map.of("B", "9"))));
		// A null list yields just the table's pairs, four entries; with both null the result is
		// null.
		assertEquals(4, ParamUtils.mergePairs(null, bc).size());
		assertNull(ParamUtils.mergePairs(null, null));
		List<String> attrs = List.of("title", "AdAssets", "other:returnAdditionalFields", "X");
		// Keys match case-insensitively, and the stored key's prefix up to the colon may be left
		// out of the name sought. A prefix in the name sought must be in the stored key, so
		// OTHER:a finds nothing. The result is the entry after the key.
		assertEquals("X", ParamUtils.lookupPair(attrs, "returnadditionalfields"));
		assertEquals("X", ParamUtils.lookupPair(attrs, "OTHER:RETURNADDITIONALFIELDS"));
		assertNull(ParamUtils.lookupPair(List.of("a", "1"), "OTHER:a"));
		// Keys are the entries at even positions; null gives an empty array.
		assertArrayEquals(new String[] { "a", "b" }, ParamUtils.keysOf(List.of("a", "1", "b", "2")));
		assertEquals(0, ParamUtils.keysOf(null).length);
		PairSource source = new PairSource() {
			public String[] getKeys() { return new String[] { "x", "y" }; }
			public String getValue(String key) { return key.toUpperCase(); }
		};
		// Each key from getKeys is followed by getValue(key), in getKeys order.
		assertEquals(List.of("x", "X", "y", "Y"), ParamUtils.toPairList(source));
		assertEquals(49, ParamUtils.packFlags(true, false, true, false, false, false, true));
		// All seven flags set gives 127, the seven lowest bits.
		assertEquals(127, ParamUtils.packFlags(true, true, true, true, true, true, true));
		ColumnValue kept = ColumnValue.create("k", 12, 12, "v", "w", null);
		ColumnValue[] converted = ParamUtils.convertAll(new ColumnDefinition[] { kept, new ColumnDefinition("n", "N") });
		// A ColumnValue comes back as the same object, a plain definition is converted keeping its
		// label, and null gives an empty array.
		assertSame(kept, converted[0]);
		assertEquals("N", converted[1].getLabel());
		assertEquals(0, ParamUtils.convertAll(null).length);
	}
}
