/*
 * Supplies relations for a fixed set of report tables, chosen by case-insensitive table name. Some
 * tables get a filter-only relation that limits a type column to the values in that column's
 * info:value attribute; others get a join to a parent table on one column plus AccountId. The
 * number of relations built is recorded per lowercased table name in relationCounts, including
 * zero for unlisted tables.
 */
package RalraTia;

import java.util.ArrayList;

public class ReportRelationBuilder extends RelationProvider
{
  public ReportRelationBuilder(Catalog catalog, Session session)
  {
    super(catalog, session);
    this.supportsRelations = true;
  }

  @Override
  public ArrayList<RelationProvider.Relation> getRelations(QueryHints hints, String jobName, String jobType, String tableName, String alias)
    throws QueryException
  {
    // Column metadata read here feeds buildInFilter's info:value lookups for this table.
    TableInfo table = FilterUtil.getTableInfo(this.catalog, tableName);

    ArrayList joins = new ArrayList();
    if (Strings.equalsIgnoreCase(tableName, "Campaigns")) {
      joins.add(new RelationProvider.Relation("CampaignType", null, 
        "CampaignType", buildInFilter(table, "CampaignType")));
    } else if (Strings.equalsIgnoreCase(tableName, "BidOpportunities")) {
      joins.add(new RelationProvider.Relation("OpportunityType", null, 
        "OpportunityType", buildInFilter(table, "OpportunityType")));
    } else if (Strings.equalsIgnoreCase(tableName, "AdGroups")) {
      // AdGroups joins to Campaigns on CampaignId = Id plus AccountId, unless isFiltered reports
      // CampaignId as already filtered on this alias.
      addRelation(joins, alias, "CampaignId", "Campaigns", "Id");
    } else if (Strings.equalsIgnoreCase(tableName, "Ads")) {
      joins.add(new RelationProvider.Relation("Type", null, 
        "Type", buildInFilter(table, "Type")));
      addRelation(joins, alias, "AdGroupId", "AdGroups", "Id");
    }
    else if (Strings.equalsIgnoreCase(tableName, "AdAssets")) {
      joins.add(new RelationProvider.Relation("AdType", null, 
        "AdType", buildInFilter(table, "AdType")));
      addRelation(joins, alias, "AdGroupId", "AdGroups", "Id");
    } else if (Strings.equalsIgnoreCase(tableName, "Audiences")) {
      joins.add(new RelationProvider.Relation("Type", null, 
        "Type", buildInFilter(table, "Type")));
    } else if (Strings.equalsIgnoreCase(tableName, "Keywords")) {
      addRelation(joins, alias, "AdGroupId", "AdGroups", "Id");
    } else if (Strings.equalsIgnoreCase(tableName, "KeywordPerformance")) {
      joins.add(new RelationProvider.Relation("MatchType", null, 
        "MatchType", buildInFilter(table, "MatchType")));
    } else if (Strings.containsIgnoreCase(new String[] { "AssetGroups", 
      "AssetGroupAssets" }, tableName)) {
      // Both asset tables join to Campaigns with a CampaignType = PerformanceMax comparison
      // attached as the relation's condition.
      addRelation(joins, alias, "CampaignId", "Campaigns", "Id", 
        new Comparison(new ColumnRef("CampaignType"), FilterOperator.EQUAL, new Literal(LiteralType.STRING, "PerformanceMax")));
    }
    else if (Strings.equalsIgnoreCase("AdExtensionIds", tableName)) {
      joins.add(new RelationProvider.Relation("Type", null, 
        "Type", buildInFilter(table, "Type")));
    } else if (Strings.equalsIgnoreCase("AdExtensions", tableName)) {
      joins.add(new RelationProvider.Relation("Type", null, 
        "Type", buildInFilter(table, "Type")));

      // AdExtensions also joins its Id to AdExtensionIds.Id, with Type and AccountId passed as
      // that relation's column list.
      joins.add(new RelationProvider.Relation("Id", "AdExtensionIds", "Id", new String[] { "Type", "AccountId" }));
    } else if (Strings.equalsIgnoreCase("AdExtensionAssets", tableName)) {
      joins.add(new RelationProvider.Relation("AdExtensionType", null, 
        "AdExtensionType", buildInFilter(table, "AdExtensionType")));

      joins.add(new RelationProvider.Relation("AdExtensionId", "AdExtensionIds", "Id", new String[] { "Type", "AccountId" }));
    }

    // An unlisted table name produces an empty list and is recorded with a count of 0.
    this.relationCounts.put(tableName.toLowerCase(), joins.size());

    return joins;
  }

  /**
   * Builds name IN (values) from the column's comma-separated info:value attribute, so
   * Search,Display gives Type IN ('Search', 'Display'); returns null when the split yields null,
   * leaving the relation without a filter.
   */
  private FilterNode buildInFilter(TableInfo table, String name) throws QueryException
  {
    String valueList = FilterUtil.getColumnInfo(name, table).getAttribute("info:value");
    String[] values = Strings.split(valueList, true, ",", true);
    if (values == null) {
      return null;
    }
    ColumnRef column = new ColumnRef(name);
    FilterNode[] list = new FilterNode[values.length];
    for (int i = 0; i < list.length; ++i) {
      list[i] = new Literal(LiteralType.STRING, values[i]);
    }
    ValueList valueSet = new ValueList(list);

    return new Comparison(column, FilterOperator.IN, valueSet);
  }

  private void addRelation(ArrayList<RelationProvider.Relation> relations, String alias, String column, String parentTable, String parentColumn) {
    addRelation(relations, alias, column, parentTable, parentColumn, null);
  }

  /**
   * Skips the join when isFiltered reports the child column as already filtered on this alias;
   * otherwise matches the column to the parent column and AccountId to AccountId.
   */
  private void addRelation(ArrayList<RelationProvider.Relation> relations, String alias, String column, String parentTable, String parentColumn, Comparison condition) {
    if (isFiltered(alias, column, new FilterOperator[0])) {
      return;
    }

    RelationProvider.Relation r = new RelationProvider.Relation(new String[] { column, "AccountId" }, 
      parentTable, new String[] { parentColumn, "AccountId" }, 
      new String[] { "AccountId" });
    r.condition = condition;
    relations.add(r);
  }
}
