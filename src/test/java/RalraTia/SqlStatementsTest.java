/*
 * Exercises SQL statement parsing and rewriting, and the relation builder for report tables. It
 * covers COMMIT with an optional name, aggregate functions over text values, and POSITION
 * rewritten to LOCATE. It also covers foreign-key constraints, the relations derived for
 * Campaigns, AdGroups and AdExtensions, and the inputs each of these turns away.
 */
package RalraTia;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class SqlStatementsTest
{
	/**
	 * Runs sql through ReportQuery with a connection string naming every credential, requires a
	 * QueryException and returns its message.
	 */
	static String error(String sql)
	{
		QueryParameters params = new QueryParameters();
		params.put("connection", "OAuthAccessToken=t;DeveloperToken=d;CustomerId=1;AccountId=2");
		params.put("sql", sql);
		return assertThrows(QueryException.class, () -> new ReportQuery().execute(params)).getMessage();
	}

	static SelectItem item(String sql) throws Exception
	{
		// The first select item of a parsed SELECT, as input for the rewriter and filter checks.
		return Query.parse(sql).getQuery().getItems().get(0);
	}

	@Test
	void commitParsesAndIsRefusedByBingAds() throws Exception
	{
		assertNull(((CommitStatement)Query.parse("COMMIT").getQuery()).getName());
		// The name follows COMMIT; a trailing semicolon and lower case are accepted.
		assertEquals("tx1", ((CommitStatement)Query.parse("commit tx1;").getQuery()).getName());
		assertEquals("The SQL statement 'COMMIT' is not supported.", error("COMMIT"));
	}

	@Test
	void averageAndMinimum() throws Exception
	{
		assertEquals("1.5", new AverageFunction().evaluate(new String[] { "1", "2" }, null));
		// (1 + 1 + 2) / 3 comes out as a long decimal expansion rather than a double's rounded
		// digits; no inputs give null.
		assertEquals("1.333333333333333333333333333333333", new AverageFunction().evaluate(new String[] { "1", "1", "2" }, null));
		assertNull(new AverageFunction().evaluate(new String[0], null));
		assertEquals("-2", new MinFunction().evaluate(new String[] { "3", "-2" }, null));
	}

	@Test
	void positionBecomesLocate() throws Exception
	{
		FunctionCall call = (FunctionCall)new PositionLocateRewriter().rewrite(item("SELECT position('a', Name) AS p FROM Campaigns"));
		// LOCATE keeps the alias and POSITION's two arguments in the same order.
		assertEquals(List.of("LOCATE", "p", "a", "Name"),
			List.of(call.getName(), call.getAlias(), call.getArguments().get(0).getName(), call.getArguments().get(1).getName()));
	}

	@Test
	void foreignKeyGivesItsColumnsAndTable()
	{
		CloneableArrayList<SelectItem> columns = new CloneableArrayList<SelectItem>();
		columns.add(new ColumnRef("CampaignId"));
		ForeignKeyConstraint key = new ForeignKeyConstraint(columns, TableRef.fromName("Campaigns").build());
		assertEquals("CampaignId", key.getColumns().get(0).getName());
		assertEquals("Campaigns", key.getReferencedTable().getName());
	}

	@Test
	void relationsOfReportTables() throws Exception
	{
		MetadataStore store = new MetadataStore();
		ReportRelationBuilder builder = new ReportRelationBuilder(new Catalog(store), null);
		ArrayList<RelationProvider.Relation> relations = builder.getRelations(null, null, null, "Campaigns", "Campaigns");
		Comparison in = (Comparison)relations.get(0).condition;
		assertEquals(1, relations.size());
		assertEquals(FilterOperator.IN, in.getOperator());
		// The IN list must equal the CampaignType column's info:value attribute as split by
		// Strings.split and rejoined with plain commas.
		assertEquals(String.join(",", Strings.split(store.getTable("Campaigns").getColumns().get("CampaignType").getAttribute("info:value"), true, ",", true)),
			in.getValueText());

		RelationProvider.Relation parent = builder.getRelations(null, null, null, "AdGroups", "AdGroups").get(0);
		// AdGroups points to Campaigns through two column pairs: CampaignId to Id, and AccountId
		// to AccountId.
		assertEquals(List.of("CampaignId", "AccountId", "Campaigns", "Id", "AccountId"),
			List.of(parent.columns[0], parent.columns[1], parent.parentTable, parent.parentColumns[0], parent.parentColumns[1]));
		assertEquals(2, builder.getRelations(null, null, null, "AdExtensions", "AdExtensions").size());
		// Counts are kept under the lower-cased table name.
		assertEquals(2, builder.relationCounts.get("adextensions"));
	}

	@Test
	void refusedCases() throws Exception
	{
		QueryException wrongToken = assertThrows(QueryException.class, () -> Query.parse("COMMIT a b"));
		// A second word after COMMIT's name is refused, and the message names that token.
		assertEquals("Unexpected token encountered: [b].", wrongToken.getMessage());

		PositionLocateRewriter rewriter = new PositionLocateRewriter();
		// Only POSITION with two arguments can be rewritten; one argument, another function or a
		// plain column cannot.
		assertFalse(rewriter.canRewrite(item("SELECT POSITION(a) FROM t")));
		assertFalse(rewriter.canRewrite(item("SELECT SUM(a) FROM t")));
		assertFalse(rewriter.canRewrite(item("SELECT a FROM t")));

		ReservedWordFilter filter = new ReservedWordFilter();
		// Each excluded name is refused even in lower case, while SUM is allowed.
		for (String name : FunctionNames.excludedNames)
			assertFalse(filter.supports(null, (FunctionCall)item("SELECT " + name.toLowerCase() + "(a) FROM t"), false));
		assertTrue(filter.supports(null, (FunctionCall)item("SELECT SUM(a) FROM t"), false));

		ReportRelationBuilder builder = new ReportRelationBuilder(new Catalog(new MetadataStore()), null);
		builder.setWhere(Query.parse("SELECT Id FROM AdGroups WHERE AccountId = 2 AND CampaignId = 5").getQuery().getWhere());
		// A WHERE fixing both AccountId and CampaignId leaves AdGroups no relation, and the count
		// records 0 rather than having no entry.
		assertEquals(0, builder.getRelations(null, null, null, "AdGroups", "AdGroups").size());
		assertEquals(0, builder.relationCounts.get("adgroups"));
	}
}
