package RalraTia;

import java.util.ArrayList;

public class ReportRelationBuilder extends RelationProvider
{
  public ReportRelationBuilder(Catalog databaseName, Session connection)
  {
    super(databaseName, connection);
    this.supportsRelations = true;
  }

  @Override
  public ArrayList<RelationProvider.Relation> getRelations(QueryHints hints, String jobName, String jobType, String tableName, String alias)
    throws QueryException
  {
    TableInfo tableOptions = FilterUtil.getTableInfo((Catalog) this.catalog, tableName);

    ArrayList joins = new ArrayList();
    if (Strings.equalsIgnoreCase(tableName, "Campaigns")) {
      joins.add(new RelationProvider.Relation("CampaignType", null, 
        "CampaignType", buildInFilter(tableOptions, "CampaignType")));
    } else if (Strings.equalsIgnoreCase(tableName, "BidOpportunities")) {
      joins.add(new RelationProvider.Relation("OpportunityType", null, 
        "OpportunityType", buildInFilter(tableOptions, "OpportunityType")));
    } else if (Strings.equalsIgnoreCase(tableName, "AdGroups")) {
      addRelation(joins, alias, "CampaignId", "Campaigns", "Id");
    } else if (Strings.equalsIgnoreCase(tableName, "Ads")) {
      joins.add(new RelationProvider.Relation("Type", null, 
        "Type", buildInFilter(tableOptions, "Type")));
      addRelation(joins, alias, "AdGroupId", "AdGroups", "Id");
    }
    else if (Strings.equalsIgnoreCase(tableName, "AdAssets")) {
      joins.add(new RelationProvider.Relation("AdType", null, 
        "AdType", buildInFilter(tableOptions, "AdType")));
      addRelation(joins, alias, "AdGroupId", "AdGroups", "Id");
    } else if (Strings.equalsIgnoreCase(tableName, "Audiences")) {
      joins.add(new RelationProvider.Relation("Type", null, 
        "Type", buildInFilter(tableOptions, "Type")));
    } else if (Strings.equalsIgnoreCase(tableName, "Keywords")) {
      addRelation(joins, alias, "AdGroupId", "AdGroups", "Id");
    } else if (Strings.equalsIgnoreCase(tableName, "KeywordPerformance")) {
      joins.add(new RelationProvider.Relation("MatchType", null, 
        "MatchType", buildInFilter(tableOptions, "MatchType")));
    } else if (Strings.containsIgnoreCase(new String[] { "AssetGroups", 
      "AssetGroupAssets" }, tableName)) {
      addRelation(joins, alias, "CampaignId", "Campaigns", "Id", 
        new Comparison(new ColumnRef("CampaignType"), FilterOperator.EQUAL, new Literal(LiteralType.STRING, "PerformanceMax")));
    }
    else if (Strings.equalsIgnoreCase("AdExtensionIds", tableName)) {
      joins.add(new RelationProvider.Relation("Type", null, 
        "Type", buildInFilter(tableOptions, "Type")));
    } else if (Strings.equalsIgnoreCase("AdExtensions", tableName)) {
      joins.add(new RelationProvider.Relation("Type", null, 
        "Type", buildInFilter(tableOptions, "Type")));

      joins.add(new RelationProvider.Relation("Id", "AdExtensionIds", "Id", new String[] { "Type", "AccountId" }));
    } else if (Strings.equalsIgnoreCase("AdExtensionAssets", tableName)) {
      joins.add(new RelationProvider.Relation("AdExtensionType", null, 
        "AdExtensionType", buildInFilter(tableOptions, "AdExtensionType")));

      joins.add(new RelationProvider.Relation("AdExtensionId", "AdExtensionIds", "Id", new String[] { "Type", "AccountId" }));
    }

    this.relationCounts.put(tableName.toLowerCase(), joins.size());

    return joins;
  }

  private FilterNode buildInFilter(TableInfo jsonNode, String name) throws QueryException
  {
    String levelsSerialized = FilterUtil.getColumnInfo(name, jsonNode).getAttribute("info:value");
    String[] valueTokens = Strings.split(levelsSerialized, true, ",", true);
    if (valueTokens == null) {
      return null;
    }
    ColumnRef propertyName = new ColumnRef(name);
    FilterNode[] list = new FilterNode[valueTokens.length];
    for (int i = 0; i < list.length; ++i) {
      list[i] = new Literal(LiteralType.STRING, valueTokens[i]);
    }
    ValueList arraySet = new ValueList(list);

    return new Comparison(propertyName, FilterOperator.IN, arraySet);
  }

  private void addRelation(ArrayList<RelationProvider.Relation> relations, String alias, String path1, String path2, String path3) {
    addRelation(relations, alias, path1, path2, path3, null);
  }

  private void addRelation(ArrayList<RelationProvider.Relation> relations, String alias, String path1, String path2, String path3, Comparison condition) {
    if (isFiltered(alias, path1, new FilterOperator[0])) {
      return;
    }

    RelationProvider.Relation r = new RelationProvider.Relation(new String[] { path1, "AccountId" }, 
      path2, new String[] { path3, "AccountId" }, 
      new String[] { "AccountId" });
    r.condition = condition;
    relations.add(r);
  }
}
